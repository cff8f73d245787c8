// Stand-in for the host platform: reads custom parameters from kd.param.<key> system properties.
package kd.bos.param.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class ParameterReaderServiceImpl {

    public ParameterReaderServiceImpl() {
    }

    /** Returns key to value for every searched key whose property {@code kd.param.<key>} is set. */
    public Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> result = new HashMap<>();
        for (String key : param.getSearchKeySet()) {
            String value = System.getProperty("kd.param." + key);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }
}
