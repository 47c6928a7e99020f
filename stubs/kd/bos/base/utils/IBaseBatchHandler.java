/*
 * 宿主平台替身：分批处理中每一批的处理者。
 */
package kd.bos.base.utils;

import java.util.List;

public interface IBaseBatchHandler<T> {

    void Handle(List<T> list);
}
