/*
 * Resolves the ISV identifier for the current environment. A custom parameter read from the
 * parameter cache takes precedence, and the ISVService info id is the fallback. isKindeeIsv
 * compares the result with a fixed name by exact, case-sensitive match.
 */
package kd.bos.metadata.ctbotp.common;

import com.google.common.collect.Sets;

import java.util.Map;

import kd.bos.entity.param.CustomParam;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.impl.ParameterReaderServiceImpl;

import org.apache.commons.lang3.StringUtils;

public class CtRuleIsvHelper {
    private static final Log log = LogFactory.getLog(CtRuleIsvHelper.class);
    public final static String KEY_EXTCONTROL_ISV_NAME = "BOS_EXTCONTROL_ISV_NAME";
    private final static String ISV_NAME_KINGDEE = "kingdee";

    private static ParameterReaderServiceImpl parameterReaderService = new ParameterReaderServiceImpl();

    /**
     * A blank custom value falls through to the ISVService id. Blank means null, empty or
     * whitespace only, and includes the empty string returned when the lookup failed.
     */
    public static String getUserIsv() {
        String isvName = getIsvName();
        if (StringUtils.isNotBlank(isvName)) {
            return isvName;
        }
        return ISVService.getISVInfo().getId();
    }

    public static boolean isKindeeIsv() {
        return StringUtils.equals(getUserIsv(), ISV_NAME_KINGDEE);
    }

    /**
     * Any exception from the cache lookup is logged and turned into an empty string, so callers
     * fall back instead of failing. An absent key yields null from the map.
     */
    private static String getIsvName() {
        try {
            CustomParam customParam = new CustomParam();
            customParam.setSearchKeySet(Sets.newHashSet(KEY_EXTCONTROL_ISV_NAME));
            Map<String, String> customParamResult = parameterReaderService.loadCustomParameterFromCache(customParam);
            return customParamResult.get(KEY_EXTCONTROL_ISV_NAME);
        } catch (Exception e) {
            log.error(e);
        }
        return "";
    }
}
