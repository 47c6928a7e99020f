/*
 * 宿主平台替身：缓存键工具，给出当前数据中心（账套）的ID。
 */
package kd.bos.entity.cache;

public class CacheKeyUtil {

    public static String getAcctId() {
        return System.getProperty("kd.acctId", "");
    }
}
