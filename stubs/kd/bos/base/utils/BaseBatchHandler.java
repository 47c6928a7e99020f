/*
 * 宿主平台替身：把列表按批大小切分，依次交给处理者。
 */
package kd.bos.base.utils;

import java.util.List;

public class BaseBatchHandler {

    public static <T> void handle(List<T> list, int batchSize, IBaseBatchHandler<T> handler) {
        for (int start = 0; start < list.size(); start += batchSize) {
            handler.Handle(list.subList(start, Math.min(start + batchSize, list.size())));
        }
    }
}
