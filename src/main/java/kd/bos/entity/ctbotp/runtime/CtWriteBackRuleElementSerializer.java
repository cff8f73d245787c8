package kd.bos.entity.ctbotp.runtime;

import kd.bos.dataentity.serialization.DcJsonSerializer;

/**
 * 反写规则运行时序列化: JSON of a write-back rule element, as kept in its version rows.
 */
public class CtWriteBackRuleElementSerializer {

    public static String serializeToString(CtWriteBackRuleElement element, CtWriteBackRuleElement base) {
        return new DcJsonSerializer(new CtWriteBackRuleElementDcBinder()).serializeToString(element, base);
    }

    /** Null or empty text gives an empty element. */
    public static CtWriteBackRuleElement deserializeFromString(String json, CtWriteBackRuleElement base) {
        return (CtWriteBackRuleElement) new DcJsonSerializer(new CtWriteBackRuleElementDcBinder())
                .deserializeFromString(json, base);
    }
}
