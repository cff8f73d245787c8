// Stand-in for the host platform: service that finds extension objects with write-back disabled.
package kd.bos.service.botp.metadata;

import java.util.HashSet;

public interface IWriteBackRuleMetaDaoPlugin {

    HashSet<String> loadDisableExtend(HashSet<String> extObjectIds);
}
