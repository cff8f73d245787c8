// Stand-in for the host platform: service that clears convert-rule caches.
package kd.bos.service.botp.metadata;

public interface IConvertRuleWriterProxy {

    void clearCache(String[] ids);
}
