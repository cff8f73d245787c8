/*
 * Serves buildXml through a new CtWriteBackRuleReader per call, which takes the current app group.
 */
package kd.bos.metadata.ctbotp;

import kd.bos.service.botp.metadata.IWriteBackRuleReaderProxy;

public class CtWriteBackRuleReaderProxy implements IWriteBackRuleReaderProxy
{
    public String buildXml(String ruleId, boolean runtime, boolean onlyLocaleValue)
    {
        return new CtWriteBackRuleReader().buildXml(ruleId, runtime, onlyLocaleValue);
    }
}
