/*
 * Implements ICtBOTPMetadataReaderProxy by forwarding each call to the static methods of
 * CtBOTPMetadataReader, so callers that hold the interface reach the same queries. The class keeps
 * no state of its own. Only the version lookup adapts its result: it unwraps the data string from
 * the returned version object and drops the FID.
 */
package kd.bos.service.metadata;

import java.util.List;

import kd.bos.metadata.ctbotp.CtConvertRuleVer;
import kd.bos.service.botp.metadata.ICtBOTPMetadataReaderProxy;

/**
 * 转化依赖元数据读取服务代理
 */
public class CtBOTPMetadataReaderProxy implements ICtBOTPMetadataReaderProxy {
    @Override
    public String loadCtConvertRule(String ruleId) {
        return CtBOTPMetadataReader.loadCtConvertRule(ruleId);
    }

    @Override
    public String loadCtConvertRuleByVerId(String ruleId, String verId, String extVerId) {
        // A missing version gives back an unpopulated CtConvertRuleVer rather than null, so
        // getData returns that object's unset value instead of throwing.
        CtConvertRuleVer ruleVer = CtBOTPMetadataReader.loadCtConvertRuleByVerId(ruleId, verId, extVerId);
        return ruleVer.getData();
    }

    @Override
    public List<String> loadCtConvertRules(String sourceTenant, String sourceDataCenter, String sourceEntityNumber, String targetTenant, String targetDataCenter, String targetEntityNumber) {
        return CtBOTPMetadataReader.loadCtConvertRules(sourceTenant, sourceDataCenter, sourceEntityNumber, targetTenant, targetDataCenter, targetEntityNumber);
    }

    @Override
    public List<String> loadCtConvertRuleIds(String sourceTenant, String sourceDataCenter, String sourceEntityNumber, String targetTenant, String targetDataCenter, String targetEntityNumber) {
        return CtBOTPMetadataReader.loadCtConvertRuleIds(sourceTenant, sourceDataCenter, sourceEntityNumber, targetTenant, targetDataCenter, targetEntityNumber);
    }

    @Override
    public void clearAllCtConvertRuleCache() {
        CtBOTPMetadataReader.clearAllCtConvertRuleCache();
    }
}
