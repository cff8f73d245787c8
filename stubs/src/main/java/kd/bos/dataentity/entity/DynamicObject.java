// Stand-in for the host platform: one entity row, its field values keyed by field name and the pk under "id".
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.EntityDefinition;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values;

    public DynamicObject(String entityName, Map<String, Object> values) {
        this.entityName = entityName;
        this.values = new LinkedHashMap<>(values);
    }

    public Object getPkValue() {
        return values.get(EntityDefinition.PK_FIELD);
    }

    /**
     * Returns the stored value of the field; for a field referring to another entity, returns the
     * referred row loaded by the stored id, or null when that id is blank or no row has it.
     */
    public Object get(String field) {
        String refEntity = EntityDefinition.get(entityName).getRefEntity(field);
        Object value = values.get(field);
        if (refEntity == null) {
            return value;
        }
        if (isBlankId(value)) {
            return null;
        }
        QFilter[] filters = new QFilter[]{new QFilter(EntityDefinition.PK_FIELD, "=", value)};
        return BusinessDataServiceHelper.loadSingle(refEntity, filters);
    }

    /** Returns the stored value as a String (for a referring field, the stored id); null stays null. */
    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String field) {
        return (DynamicObject) get(field);
    }

    /** An id is blank when null, an empty or whitespace string, or numeric zero. */
    private static boolean isBlankId(Object id) {
        if (id == null) {
            return true;
        }
        if (id instanceof Number) {
            return ((Number) id).longValue() == 0L;
        }
        return id.toString().trim().isEmpty();
    }
}
