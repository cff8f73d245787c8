// Stand-in for the host platform: loads entity rows from the database as DynamicObjects.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityDefinition;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /** Returns the first matching row (by pk order) with all its fields, or null. */
    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, "", filters);
        return rows.length == 0 ? null : rows[0];
    }

    /** Same as loadSingle: the stand-in keeps no cache and always reads the database. */
    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    /**
     * Loads the rows matching all filters, ordered by pk, with the comma separated fields (blank
     * means all fields); the pk is always loaded.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        EntityDefinition def = EntityDefinition.get(entityName);
        Set<String> fields = new LinkedHashSet<>();
        fields.add(EntityDefinition.PK_FIELD);
        if (selectFields == null || selectFields.trim().isEmpty()) {
            fields.addAll(def.getFieldNames());
        } else {
            for (String field : selectFields.split(",")) {
                if (!field.trim().isEmpty()) {
                    fields.add(field.trim());
                }
            }
        }

        List<DynamicObject> result = new ArrayList<>();
        String algoKey = BusinessDataServiceHelper.class.getName();
        try (DataSet ds = ORM.create().queryDataSet(algoKey, entityName, String.join(",", fields), filters)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Map<String, Object> values = new LinkedHashMap<>();
                for (String field : fields) {
                    values.put(field, row.get(field));
                }
                result.add(new DynamicObject(entityName, values));
            }
        }
        return result.toArray(new DynamicObject[0]);
    }
}
