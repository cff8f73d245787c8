// Stand-in for the host platform: a domain model (its metadata class, design-meta class and DAO
// plug-in), read from the resource kd/bos/metadata/domainmodel/models.properties.
package kd.bos.metadata.domainmodel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.metadata.dao.IMetadataDaoPlugIn;

public class DomainModelType {
    private static final String RESOURCE = "kd/bos/metadata/domainmodel/models.properties";
    private static Properties models;

    private final String name;

    private DomainModelType(String name) {
        this.name = name;
    }

    public static DomainModelType getDomainModelType(String name, boolean reload) {
        if (!models(reload).containsKey(name + ".metadata")) {
            throw new IllegalArgumentException("Unknown domain model: " + name);
        }
        return new DomainModelType(name);
    }

    /** The model whose design meta is the given class. */
    public static DomainModelType getByDesignMeta(Class<?> designMetaType) {
        for (String key : models(false).stringPropertyNames()) {
            if (key.endsWith(".designMeta") && models.getProperty(key).equals(designMetaType.getName())) {
                return new DomainModelType(key.substring(0, key.length() - ".designMeta".length()));
            }
        }
        throw new IllegalArgumentException("No domain model for " + designMetaType.getName());
    }

    private static synchronized Properties models(boolean reload) {
        if (models == null || reload) {
            Properties props = new Properties();
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(RESOURCE)) {
                if (in == null) {
                    throw new IllegalStateException("Missing resource " + RESOURCE);
                }
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            models = props;
        }
        return models;
    }

    public String getName() {
        return name;
    }

    public Class<?> getMetadataType() {
        return classOf("metadata");
    }

    public IMetadataDaoPlugIn createDaoPlugin() {
        try {
            return (IMetadataDaoPlugIn) classOf("daoPlugin").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Class<?> classOf(String part) {
        try {
            return Class.forName(models(false).getProperty(name + "." + part));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
