// Stand-in for the host platform: service that builds convert-rule XML.
package kd.bos.service.botp.metadata;

public interface IConvertRuleReaderProxy {

    String buildXml(String ruleId, boolean runtime, boolean onlyLocaleValue);
}
