// Stand-in for the host platform: JSON of an object's annotated properties, and back.
package kd.bos.dataentity.serialization;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return new DcJsonSerializer(new DcBinder(obj.getClass())).serializeToString(obj, null);
    }

    public static Object fromJsonString(String json, Class<?> type) {
        return new DcJsonSerializer(new DcBinder(type)).deserializeFromString(json, null);
    }
}
