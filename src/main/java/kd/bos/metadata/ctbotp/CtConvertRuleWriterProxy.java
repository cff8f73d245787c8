/*
 * Implements IConvertRuleWriterProxy's cache clearing by handing the given rule ids unchanged to
 * the static CtConvertRuleWriter.clearCache.
 */
package kd.bos.metadata.ctbotp;

import kd.bos.service.botp.metadata.IConvertRuleWriterProxy;

/**
 * 跨租户转换规则元数据：元数据写入代理实现
 */
public class CtConvertRuleWriterProxy implements IConvertRuleWriterProxy {

	/**
	 * 清除转换规则缓存
	 * 
	 * @param ids 需要清除缓存的转换规则ID
	 */
	@Override
	public void clearCache(String[] ids) {
		CtConvertRuleWriter.clearCache(ids);
	}

}
