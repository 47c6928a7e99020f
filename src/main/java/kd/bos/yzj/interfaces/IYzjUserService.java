/*
 * Declares the user-side sync contract. It holds relative endpoint paths for person, part-time
 * job, organization admin, superior relation and job number operations. Its batch methods take
 * YzjUserModel lists or phone and email parameter lists. Read methods return raw YzjData or lists
 * of maps, while the batch phone and email updates return YzjApiRes results. getJobByOpenIds is
 * the only method with a body, so everything else comes from the implementing class.
 */
package kd.bos.yzj.interfaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.yzj.model.YzjApiRes;
import kd.bos.yzj.model.YzjData;
import kd.bos.yzj.model.user.YzjEmailParam;
import kd.bos.yzj.model.user.YzjJobQueryResult;
import kd.bos.yzj.model.user.YzjPhoneParam;
import kd.bos.yzj.model.user.YzjUserModel;

/**
 * Extends IYzjService, so implementations also provide getConfig, post, getData, getBatchData and
 * parseResponse, and they inherit getApi.
 */
public interface IYzjUserService extends IYzjService {
	/** 新增人员 */
	String YZJ_USER_ADD = "/openaccess/input/person/add";
	/** 更新人员属性 */
	String YZJ_USER_UPDATE_INFO = "/openaccess/input/person/updateInfo";
	/** 更新人员机构 */
	String YZJ_USER_UPDATE_ORG = "/openaccess/input/person/updateDept";
	/** 更新用户状态 */
	String YZJ_USER_UPDATE_STATUS = "/openaccess/input/person/updateStatus";
	/** 删除人员 */
	String YZJ_USER_DEL = "/openaccess/input/person/delete";
	/** 根据时间获取最新数据 */
	String YZJ_USER_GETATTIME = "/openaccess/input/person/getAtTime";
	/** 批量获得人员信息 */
	String YZJ_USER_GET = "/openaccess/input/person/get";
	/** 删除兼职关系与汇报关系 */
	String YZJ_USER_DELPARTJOB = "/openaccess/input/company/deletePartTimeJobs";
	/** 给人员添加兼职部门 */
	String YZJ_USER_ADDPARTJOB = "/openaccess/input/company/addPartTimeJobs";
	/** 更新兼职部门的职位与积分 */
	String YZJ_USER_SET_PART_TIME_JOBS = "/openaccess/input/company/setPartTimeJobs";
	/** 更新用户手机号 */
	String YZJ_USER_UPDATEMOBILE = "/openaccess/input/person/updatePhone";
	/** 更新用户邮箱 */
	String YZJ_USER_UPDATEEMAIL = "/openaccess/input/person/updateEmailUnbound";
	/** 设置为组织管理员 */
	String YZJ_USER_SET_ORG_ADMINS = "/openaccess/input/company/setOrgAdmins";
	/** 删除管理员 */
	String YZJ_USER_DEL_ORG_ADMINS = "/openaccess/input/company/deleteOrgAdmins";
	/** 根据部门id更新部门内用户信息 */
	String YZJ_USER_UPDATE_DEPT_BY_DEPTID = "/openaccess/input/person/updateDeptByDeptId";
	/** 获取云之家全量数据 */
	String YZJ_USER_GETALL = "/openaccess/input/person/getall";
	/** 查询组织管理员 */
	String YZJ_ORG_GETADMIN = "/openaccess/input/company/queryOrgAdmins";
	/** 查询指定兼职用户信息 */
	String YZJ_USER_GETPARTJOB = "/openaccess/input/company/queryPartTimeJobs";
	/** 设置直接上级于直接下级 */
	String YZJ_USER_ADDRELATIONS = "/openaccess/input/company/addRelations";
	/** 删除直接上级于直接下级 */
	String YZJ_USER_DELETERELATIONS = "/openaccess/input/company/deleteRelations";
	/** 查询直接上级于直接下级 */
	String YZJ_USER_QUERYRELATIONS = "/openaccess/input/company/queryRelations";
	/** 根据openid批量更新用户工号 */
	String YZJ_USER_UPDATE_JOBNO_BY_OPENIDS = "/openaccess/input/person/updateJobNoByOpenIds";
	/** 根据openid批量查询人员的主职、兼职信息 */
	String YZJ_USER_QUERY_PERSON_ORG_JOB_INFO = "/openaccess/input/person/queryPersonOrgJobInfo";

	/**
	 * 批量新增云之家人员数据
	 * 
	 * @param users
	 */
	public void add(List<YzjUserModel> users);

	/**
	 * 批量更新云之家人员数据
	 * 
	 * @param users
	 */
	public void update(List<YzjUserModel> users);

	/**
	 * 批量删除云之家人员数据
	 * 
	 * @param users
	 */
	public void delete(List<YzjUserModel> users);

	/**
	 * 批量更新云之家人员手机号
	 * 
	 * @param params
	 */
	public boolean updatePhone(List<Map<String, String>> params);

	/**
	 * 根据云之家人员openId获取用户数据
	 * 
	 * @param bosKey
	 * @param openid
	 * @return
	 */
	public Map<String, Object> getUser(int bosKey, String openid);

	/**
	 * 批量根据openid获得用户信息
	 * 
	 * @param users
	 * @return
	 */
	public List<Map<String, Object>> getUsers(int bosKey, List<YzjUserModel> users);

	/**
	 * 批量根据openid获得用户信息，包含所有返回信息
	 * 
	 * @param users
	 */
	public void getUser(int bosKey, List<YzjUserModel> users);

	/**
	 * 获取全部用户信息
	 * 
	 * @return
	 */
	public YzjData getAll();

	/**
	 * The getAll* reads return YzjData like getAll(). The methods that follow take YzjUserModel
	 * batches and return nothing, so the caller gets no result object from them.
	 */
	public YzjData getAllCharge();

	public YzjData getAllPartJob();

	public YzjData getAllSuperior();

	public void addSuperior(List<YzjUserModel> users);

	public void deleteSuperior(List<YzjUserModel> users);

	public void addOrgAdmin(List<YzjUserModel> users);

	public void deleteOrgAdmin(List<YzjUserModel> users);

	public void updateStatus(List<YzjUserModel> users);

	public void updateOrgById(List<YzjUserModel> users);

	/**
	 * 批量更新云之家人员手机号
	 *
	 * @param models
	 *            手机号
	 */
	List<YzjApiRes> batchUpdatePhone(List<YzjPhoneParam> models);

	/**
	 * 批量更新云之家人员邮箱
	 *
	 * @param models
	 *            邮箱
	 */
	List<YzjApiRes> batchUpdateEmail(List<YzjEmailParam> models);

	/**
	 * 根据oppenId 批量更新人员工号
	 * 
	 * @param users
	 */
	void updateJobNoByOpenIds(List<YzjUserModel> users);

	/**
	 * 更新积分
	 * 
	 * @param users
	 */
	void updateWeights(List<YzjUserModel> users);

	/**
	 * 批量根据用户openId查询云之家人员岗位信息
	 *
	 * @param openIds 云之家人员openId集合
	 * @return 岗位查询结果列表（默认返回空列表，需具体实现类重写）
	 */
	default List<YzjJobQueryResult> getJobByOpenIds(Set<String> openIds) {
		// This default returns a fresh mutable empty list, never null, for any openIds including
		// null or empty. An implementation that doesn't override it reports no job data for
		// anyone.
		return new ArrayList<>(0);
	}
}
