// Stand-in for the host platform: one row of a DataSet, values keyed by the selected field names.
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }
}
