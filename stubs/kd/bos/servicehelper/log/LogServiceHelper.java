/*
 * 宿主平台替身：操作日志服务，把每条操作日志写入日志。
 */
package kd.bos.servicehelper.log;

import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class LogServiceHelper {

    private static final Log logger = LogFactory.getLog(LogServiceHelper.class);

    public static void addLog(OpLogAppInfo appLogInfo) {
        logger.info("操作日志：" + appLogInfo);
    }
}
