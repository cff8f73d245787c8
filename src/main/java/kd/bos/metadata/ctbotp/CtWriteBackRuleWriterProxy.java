/*
 * Implements IWriteBackRuleWriterProxy by forwarding both operations to CtWriteBackRuleWriter's
 * static methods.
 */
package kd.bos.metadata.ctbotp;

import kd.bos.service.botp.metadata.IWriteBackRuleWriterProxy;

/**
 * CT-反写规则元数据：元数据写入代理实现
 */
public class CtWriteBackRuleWriterProxy implements IWriteBackRuleWriterProxy {

  /**
   * 更新继承指定规则的下级规则的版本信息
   * 
   * @param ruleId 上级单据反写规则ID
   */
  @Override
  public void updateInheritRuleVer(String ruleId) {
    CtWriteBackRuleWriter.updateInheritRuleVer(ruleId);
  }

  /**
   * 清除反写规则缓存
   * 
   * @param ids 需要清除缓存的单据反写规则ID
   */
  @Override
  public void clearCache(String[] ids) {
    // The ids are passed on, but CtWriteBackRuleWriter.clearCache clears all rule caches
    // regardless.
    CtWriteBackRuleWriter.clearCache(ids);

  }

}
