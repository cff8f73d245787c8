package kd.bos.service.botp.metadata;

import java.util.HashSet;

/**
 * 跨租户转换规则元数据DAO插件
 */
public interface ICtConvertRuleMetaDaoPlugin {

    /** The ids among extObjectIds whose rule is disabled. */
    HashSet<String> loadDisableExtend(HashSet<String> extObjectIds);
}
