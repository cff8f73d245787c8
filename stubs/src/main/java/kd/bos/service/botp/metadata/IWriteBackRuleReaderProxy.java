// Stand-in for the host platform: service that builds write-back-rule XML.
package kd.bos.service.botp.metadata;

public interface IWriteBackRuleReaderProxy {

    String buildXml(String ruleId, boolean runtime, boolean onlyLocaleValue);
}
