// Stand-in for the host platform: service that updates write-back-rule versions and caches.
package kd.bos.service.botp.metadata;

public interface IWriteBackRuleWriterProxy {

    void updateInheritRuleVer(String ruleId);

    void clearCache(String[] ids);
}
