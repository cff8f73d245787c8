package kd.bos.entity.ctbotp.runtime;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.entity.ctbotp.CtConvertRuleElement;

/**
 * 转换规则运行时序列化: JSON of a convert rule element, as kept in its version rows.
 */
public class CtConvertRuleElementSerializer {

    public static String serializeToString(CtConvertRuleElement element, CtConvertRuleElement base) {
        return new DcJsonSerializer(new DcBinder(CtConvertRuleElement.class)).serializeToString(element, base);
    }
}
