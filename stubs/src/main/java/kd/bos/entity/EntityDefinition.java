// Stand-in for the host platform: entity model read from kd/bos/entity/<entityName>.properties (table, pk column, field columns and references).
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class EntityDefinition {

    /** Name of the primary-key property of every entity. */
    public static final String PK_FIELD = "id";

    private static final String TABLE_KEY = "table";
    private static final Map<String, EntityDefinition> CACHE = new ConcurrentHashMap<>();

    private final String table;
    private final String pkColumn;
    private final Map<String, String> columns = new TreeMap<>();
    private final Map<String, String> refEntities = new TreeMap<>();

    private EntityDefinition(Properties props) {
        this.table = required(props, TABLE_KEY);
        this.pkColumn = required(props, PK_FIELD);
        for (String key : props.stringPropertyNames()) {
            if (TABLE_KEY.equals(key) || PK_FIELD.equals(key)) {
                continue;
            }
            String value = props.getProperty(key).trim();
            int arrow = value.indexOf('>');
            if (arrow >= 0) {
                columns.put(key, value.substring(0, arrow).trim());
                refEntities.put(key, value.substring(arrow + 1).trim());
            } else {
                columns.put(key, value);
            }
        }
    }

    /** Returns the definition of the entity, loading it from the classpath on first use. */
    public static EntityDefinition get(String entityName) {
        return CACHE.computeIfAbsent(entityName, EntityDefinition::load);
    }

    private static EntityDefinition load(String entityName) {
        String resource = "kd/bos/entity/" + entityName + ".properties";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = EntityDefinition.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("Unknown entity: " + entityName);
            }
            Properties props = new Properties();
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                props.load(reader);
            }
            return new EntityDefinition(props);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read entity definition " + resource, e);
        }
    }

    private static String required(Properties props, String key) {
        return props.getProperty(key).trim();
    }

    public String getTable() {
        return table;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    /** Names of all fields except the pk "id", in a stable order. */
    public List<String> getFieldNames() {
        return Collections.unmodifiableList(new ArrayList<>(columns.keySet()));
    }

    /** Column of the field; "id" gives the pk column. */
    public String getColumn(String field) {
        if (PK_FIELD.equals(field)) {
            return pkColumn;
        }
        return columns.get(field);
    }

    /** Entity referred to by the field, or null when the field holds a plain value. */
    public String getRefEntity(String field) {
        return refEntities.get(field);
    }
}
