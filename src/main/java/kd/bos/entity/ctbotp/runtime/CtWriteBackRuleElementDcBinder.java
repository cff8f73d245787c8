package kd.bos.entity.ctbotp.runtime;

import kd.bos.dataentity.serialization.DcBinder;

/**
 * 反写规则运行时序列化绑定: the binding rooted at CtWriteBackRuleElement.
 */
public class CtWriteBackRuleElementDcBinder extends DcBinder {

    public CtWriteBackRuleElementDcBinder() {
        super(CtWriteBackRuleElement.class);
    }
}
