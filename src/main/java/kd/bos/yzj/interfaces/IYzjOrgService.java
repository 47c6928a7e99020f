/*
 * Declares the contract for syncing organization data with the Yzj service. It collects the local
 * entity identifiers, the full-name separators and the relative endpoint paths used by
 * implementations. Its batch methods take YzjOrgParam lists to add, delete, update, move or
 * re-weight departments, and the query methods return raw YzjData or lists of maps. It extends
 * IYzjService, so implementations also supply configuration, posting and response parsing, and
 * they inherit getApi to pick the endpoint variant. No method has a body, so all behaviour comes
 * from the implementing class.
 */
package kd.bos.yzj.interfaces;

import java.util.List;
import java.util.Map;

import kd.bos.yzj.model.YzjData;
import kd.bos.yzj.model.org.YzjOrgParam;

/**
 * <h1>云之家组织相关接口</h1>
 */
public interface IYzjOrgService extends IYzjService {
	/** 上层组织id */
	long ROOT_ORG_ID = 100000L;
	/** 组织实体标识 */
	String ENTITY_ORG = "bos_org";
	/** 组织拓扑结构实体标识 */
	String ENTITY_ORG_STRUCTURE = "bos_org_structure";
	/** 全名相关分割符 */
	String SPLIT_YZJ_FULL_NAME = "\\";
	/**
	 * This is the separator for local full names. SPLIT_YZJ_FULL_NAME above is a single backslash
	 * character, because the Java literal escapes it. transferOrgFullnameToYzjFormat's description
	 * names these two as the separators to convert between, and says Yzj full names omit the root
	 * organization name.
	 */
	String SPLIT_FULL_NAME = "_";

	/** 撞库新增接口 */
	String YZJ_ORG_ADD = "/openaccess/input/dept/add";
	/** 撞库删除 */
	String YZJ_ORG_DEL = "/openaccess/input/dept/delete";
	/** 撞库删除-根据deptId删除 */
	String YZJ_ORG_DELETEBYID = "/openaccess/input/dept/deleteById";
	/** 撞库更新 */
	String YZJ_ORG_UPDATE = "/openaccess/input/dept/update";
	/** 撞库拉取全量数据 */
	String YZJ_ORG_GETALL = "/openaccess/input/dept/getall";
	/** 撞库获取同步时间以来的数据 */
	String YZJ_ORG_GETATTIME = "/openaccess/input/dept/getAtTime";
	/** 撞库组织移动 */
	String YZJ_ORG_MOVE = "/openaccess/input/dept/moveOrg";
	/** 撞库更新-根据deptId */
	String YZJ_ORG_UPDATE_NAME_BY_ID = "/openaccess/input/dept/updateById";
	/** 更新组织积分 */
	String YZJ_ORG_UPDATE_WEIGTH = "/openaccess/input/dept/updateWeightsById";
	/** 获取组织数据 */
	String YZJ_ORG_GET = "/openaccess/input/dept/get";

	/**
	 * 批量新增云之家组织数据
	 * 
	 * @param orgParams
	 */
	void add(List<YzjOrgParam> orgParams);

	/**
	 * 批量删除云之家组织数据
	 * 
	 * @param orgParams
	 */
	void delete(List<YzjOrgParam> orgParams);

	/**
	 * 批量删除云之家组织数据
	 * 
	 * @param orgParams
	 */
	void deleteById(List<YzjOrgParam> orgParams);

	/**
	 * 批量更新云之家组织数据
	 * 
	 * @param orgParams
	 */
	void update(List<YzjOrgParam> orgParams);

	/**
	 * 批量移动组织
	 * 
	 * @param orgParams
	 */
	void move(List<YzjOrgParam> orgParams);

	/**
	 * 实现组织唯一性
	 * 
	 * @param orgParams
	 */
	void moveUniqueness(List<YzjOrgParam> orgParams);

	/**
	 * 批量根据部门Id更新部门名称
	 * 
	 * @param orgParams
	 */
	void updateNameById(List<YzjOrgParam> orgParams);

	/**
	 * 只更新组织积分
	 * 
	 * @param orgParams
	 */
	void updateWeightById(List<YzjOrgParam> orgParams);

	/**
	 * 获取云之家全量组织
	 * 
	 * @return
	 */
	YzjData getAll();

	/**
	 * 根据云之家组织名称批量查询云之家组织信息
	 * 
	 * @param orgParams
	 * @return
	 */
	List<Map<String, Object>> getByFullname(int code, List<YzjOrgParam> orgParams);

	/**
	 * 根据云之家组织Id批量查询云之家组织信息
	 * 
	 * @param orgParams
	 * @return
	 */
	List<Map<String, Object>> get(int code, List<YzjOrgParam> orgParams);

	/**
	 * <b>处理组织全名</b>
	 * <p>
	 * 云之家组织全名字符串分割符为\，金蝶分割符为_。同时，云之家组织全名不存在根组织名称
	 * </p>
	 * 
	 * @param fullname
	 *            云之家或金蝶组织全名
	 * @param startString
	 *            分割符
	 * 
	 * @return 转换后的全名字符串
	 **/
	String transferOrgFullnameToYzjFormat(String fullname, String startString);

	/**
	 * <b>获得集群的根组织名称</b>
	 * 
	 * @return 根组织名称
	 **/
	String getRootOrgName();

	/**
	 * <b>获得集群的根组织id</b>
	 * 
	 * @return 根组织id
	 **/
	String getRootOrgId();

}
