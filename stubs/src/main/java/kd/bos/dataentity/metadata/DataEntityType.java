// Stand-in for the host platform: the ORM type read from a class's annotations.
package kd.bos.dataentity.metadata;

import java.lang.reflect.InvocationTargetException;

public class DataEntityType implements IDataEntityType, Cloneable {
    private final Class<?> objectType;
    private String alias;
    private final String dbRouteKey;
    private final DataEntityPropertyCollection properties;

    public DataEntityType(Class<?> objectType, String alias, String dbRouteKey, DataEntityPropertyCollection properties) {
        this.objectType = objectType;
        this.alias = alias;
        this.dbRouteKey = dbRouteKey;
        this.properties = properties;
    }

    public Class<?> getObjectType() {
        return objectType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public ISimpleProperty getPrimaryKey() {
        for (ISimpleProperty p : properties.getSimpleProperties(false)) {
            if (p.isPrimaryKey()) {
                return p;
            }
        }
        return null;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public Object createInstance() {
        try {
            var ctor = objectType.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new IllegalStateException(objectType.getName(), e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
