/*
 * Base contract for the Yzj sync services, covering configuration access, posting, single and
 * batch fetching, and response parsing, plus a default that picks an endpoint variant from the
 * configuration.
 */
package kd.bos.yzj.interfaces;

import java.util.List;

import kd.bos.yzj.impl.YzjApiEnum;
import kd.bos.yzj.model.YzjApiRes;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.YzjData;

/**
 * <h1>云之家数据同步接口抽象类</h1>
 * 撞库接口已经提供，非撞库接口没有对应接口，提供默认实现
 */
public interface IYzjService {

	/**
	 * Interface fields are implicitly public static final, so every implementing service sees this
	 * same value.
	 */
	public static final int DEFAULT_BATCH_SIZE = 500;

	/**
	 * 获得云之家服务的全局配置信息
	 * 
	 * @return
	 */
	public YzjConfig getConfig();

	/**
	 * 新增或移动同步
	 * 
	 * @param res
	 */
	public void post(YzjData res);

	/**
	 * 单条获取，直接觉调用返回结果
	 * 
	 * @param res
	 */
	public void getData(YzjData res);

	/**
	 * 批量获取
	 * 
	 * @param res
	 */
	public void getBatchData(YzjData res);

	/**
	 * 解析云之家返回参数
	 * 
	 * @param responseMsg
	 */
	public void parseResponse(String responseMsg, List<YzjApiRes> result);

	/**
	 * 根据配置获得api接口
	 * 
	 * @param config
	 * @param apiName
	 * @return
	 */
	default String getApi(YzjConfig config, String apiName) {
		
		// Enum.valueOf needs the exact constant name. An unknown name throws
		// IllegalArgumentException and a null one throws NullPointerException.
		YzjApiEnum api = YzjApiEnum.valueOf(apiName);
		// 根据配置获取api
		if (config.isApiUseToken()) {
			// When isApiUseToken is set the new-style path is returned, otherwise the old one.
			return api.getNewApi();
		} else {
			return api.getOldApi();
		}
	}
}
