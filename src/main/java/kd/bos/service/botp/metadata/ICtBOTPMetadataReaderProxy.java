/*
 * A read service for cross-tenant convert rules that returns rules as text, either one rule or
 * several. The tests obtain it through BOTPServiceFactory.getSingletonService.
 */
package kd.bos.service.botp.metadata;

import java.util.List;

/**
 * 跨租户转换规则元数据读取服务
 */
public interface ICtBOTPMetadataReaderProxy {

    String loadCtConvertRule(String ruleId);

    /**
     * The tests pass an empty extVerId for a base rule. They expect null for a version pair that
     * was never saved.
     */
    String loadCtConvertRuleByVerId(String ruleId, String verId, String extVerId);

    List<String> loadCtConvertRules(String sourceTenant, String sourceDataCenter, String sourceEntityNumber,
            String targetTenant, String targetDataCenter, String targetEntityNumber);

    List<String> loadCtConvertRuleIds(String sourceTenant, String sourceDataCenter, String sourceEntityNumber,
            String targetTenant, String targetDataCenter, String targetEntityNumber);

    void clearAllCtConvertRuleCache();
}
