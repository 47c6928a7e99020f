/*
 * 宿主平台替身：系统集成服务的缓存。Eid与KeyData两项取自系统参数文件（见BaseAppParameterServiceHelper）。
 */
package kd.bos.login;

import java.util.HashMap;
import java.util.Map;

import kd.bos.common.BaseAppParameterServiceHelper;

public class CacheLoginData {

    private static final String EID = "Eid";
    private static final String KEY_DATA = "KeyData";

    public static String getType4YzjEKey(String acctId) {
        return "yzj_ekey_" + acctId;
    }

    /**
     * 缓存中没有Eid和KeyData时返回null
     */
    public static Map<String, String> getCache(String type) {
        Map<String, Object> paramMap = BaseAppParameterServiceHelper.getParameterFromCache();
        if (paramMap == null || (paramMap.get(EID) == null && paramMap.get(KEY_DATA) == null)) {
            return null;
        }
        Map<String, String> cache = new HashMap<>(2);
        cache.put(EID, (String) paramMap.get(EID));
        cache.put(KEY_DATA, (String) paramMap.get(KEY_DATA));
        return cache;
    }
}
