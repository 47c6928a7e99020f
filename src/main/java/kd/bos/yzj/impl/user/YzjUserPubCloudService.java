/*
 * Synchronises personnel records with a remote directory over its HTTP API. It queries users,
 * adds, updates and deletes them, and maintains department heads, direct superiors, phones,
 * emails, job numbers and weights. Each operation builds a parameter map and posts it through
 * genResponse, then parses the JSON reply into YzjUsersResponseModel and writes per-user success
 * flags and messages back onto the caller's YzjUserModel objects. Those models are the shared
 * state: later steps, such as job and superior sync, only act on models that earlier steps left
 * marked successful. Add and update work in batches of 500 and then reconcile master jobs,
 * part-time jobs and superiors in a fixed order. Most write paths do nothing unless
 * config.getSyncMode() returns 3.
 */
package kd.bos.yzj.impl.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import kd.bos.base.utils.BaseBatchHandler;
import kd.bos.base.utils.IBaseBatchHandler;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.JSONUtils;
import kd.bos.yzj.impl.YzjApiEnum;
import kd.bos.yzj.impl.YzjService;
import kd.bos.yzj.interfaces.IYzjUserService;
import kd.bos.yzj.model.YzjApiRes;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.YzjData;
import kd.bos.yzj.model.user.YzjEmailParam;
import kd.bos.yzj.model.user.YzjJobParam;
import kd.bos.yzj.model.user.YzjJobQueryResult;
import kd.bos.yzj.model.user.YzjPhoneParam;
import kd.bos.yzj.model.user.YzjUserAccount;
import kd.bos.yzj.model.user.YzjUserModel;
import kd.bos.yzj.model.user.YzjUsersResponseModel;
import kd.bos.yzj.util.YzjUtils;

/**
 * 人员及部门相关服务
 */
public class YzjUserPubCloudService extends YzjService implements IYzjUserService {
    private final static Log logger = LogFactory.getLog(YzjUserPubCloudService.class);
    /**
     * Resource project key passed to every ResManager.loadKDString call in this class, so all
     * localized messages here resolve from the same bundle.
     */
    private final static String SYSTEM_TYPE = "bos-yunzhijia";
    private final static String PARAM_PERSONS = "persons";
    private final static String KEY_JOB_TITLE = "jobTitle";
    private final static String KEY_DEPARTMENT = "department";
    private final static String KEY_EMAIL = "email";
    private final static String KEY_PHONE = "phone";
    private final static String KEY_OPEN_ID = "openId";
    private final static String KEY_LEADER_OPEN_ID = "leaderOpenId";
    private final static String KEY_ORG_ID = "orgId";
    private final static String KEY_COMMIT_ID = "commitId";
    private final static String KEY_MSG_ID = "msgId";
    /**
     * Placeholder gender used in both directions: a blank gender is sent out as this value, and
     * this value read back from a query becomes an empty string, so the two directions round-trip.
     */
    private final static String UNKNOWN_GENDER = "0";

    /**
     * The config field read throughout this class comes from YzjService; every method consults it
     * for the enable flag, sync mode, tenant id and API addresses.
     */
    public YzjUserPubCloudService(YzjConfig config) {
        super(config);
    }

    /**
     * 查询单个人员，type为0时按手机号码查询，否则按openId查询
     */
    @Override
    public Map<String, Object> getUser(int type, String userkey) {
        // A blank key returns an empty map rather than null and sends no request, so callers can
        // read the result without a null check.
        if (StringUtils.isBlank(userkey)) {
            return new HashMap<>(0);
        }
        List<YzjUserModel> userList = new ArrayList<>(1);
        YzjUserModel userModel = new YzjUserModel();
        // Type 0 places the key in phone and any other value places it in openId, but getUsers
        // then rejects types other than 0 and 1; for example, type 2 fills openId and still yields
        // an empty map.
        if (type == 0) {
            userModel.setPhone(userkey);
        } else {
            userModel.setOpenId(userkey);
        }
        userList.add(userModel);
        List<Map<String, Object>> yzjUserList = getUsers(type, userList);
        if (yzjUserList != null && !yzjUserList.isEmpty()) {
            // Only the first returned record is used; further matches from the remote side are
            // dropped.
            return yzjUserList.get(0);
        } else {
            return new HashMap<>(0);
        }
    }

    /**
     * 批量查询人员
     */
    @Override
    public List<Map<String, Object>> getUsers(int type, List<YzjUserModel> userList) {
        // The disabled check comes before type validation and only logs. The result is
        // Collections.emptyList(), which is immutable, so callers must not add to it.
        if (!config.isEnable()) {
            logger.warn("系统未启用云之家");
            return Collections.emptyList();
        }
        if (type != 0 && type != 1) {
            logger.error("云之家查询人员的类型type只能是0：手机号码，1：openId");
            return Collections.emptyList();
        }
        if (CollectionUtils.isEmpty(userList)) {
            return Collections.emptyList();
        }
        // getUserInfoFromYzj skips blank keys, so a list whose entries all lack the key still
        // sends a request, just with an empty array.
        String sHttpResponse = getUserInfoFromYzj(type, userList);
        // A blank string here means genResponse has already marked every model in userList failed,
        // with either the transport message or the empty-reply message.
        if (StringUtils.isBlank(sHttpResponse)) {
            return Collections.emptyList();
        }
        try {
            // First parsed loosely as a plain map, only to confirm that a non-blank "data" entry
            // exists; when it is missing, every requested model is marked failed with a localized
            // message and an empty list is returned.
            Map<String, Object> mpGetUser = JSONUtils.cast(sHttpResponse, HashMap.class, true);
            if (mpGetUser == null || StringUtils.isBlank(mpGetUser.get("data"))) {
                String msg = ResManager.loadKDString("云之家人员查询失败: 返回信息为空。", "YzjUserPubCloudService_8",
                    SYSTEM_TYPE);
                for (YzjUserModel userModel : userList) {
                    userModel.setOperSuccess(false);
                    userModel.setOperMsg(msg);
                }
                return Collections.emptyList();
            }
            // A second, typed parse of the same text gives access to the success flag, the error
            // and the data rows.
            YzjUsersResponseModel yzjmdl =
                JSONUtils.cast(sHttpResponse, YzjUsersResponseModel.class, true);
            // A reply the server flags as failed copies its error onto every requested model, not
            // just the ones that were not found.
            if (!yzjmdl.isSuccess()) {
                for (YzjUserModel userModel : userList) {
                    userModel.setOperSuccess(false);
                    userModel.setOperMsg(yzjmdl.getError());
                }
                return Collections.emptyList();
            }
            logger.info("@.........云之家人员查询成功。");
            List<Map<String, Object>> dataList = yzjmdl.getData();
            // Phones in the returned maps are rewritten in place to the local format before being
            // handed back, so callers can compare them with values produced by
            // formatToCosmicPhone.
            formatToCosmicPhone(dataList);
            return dataList;
        } catch (Exception e) {
            // Any parse or cast failure becomes a KDBizException whose message carries both the
            // exception text and the raw response.
            throw new KDBizException(getExceptionMessage(e.getMessage(), sHttpResponse));
        }
    }

    /**
     * Builds the body {eid, type, array}. For type 0 each phone is converted to the remote format
     * with formatToYzjPhone before sending, and blank keys are left out.
     */
    private String getUserInfoFromYzj(int type, List<YzjUserModel> userList) {
        List<String> lstUsers = new ArrayList<>(userList.size());
        for (YzjUserModel userModel : userList) {
            if (type == 0) {
                String phone = userModel.getPhone();
                if (StringUtils.isNotBlank(phone)) {
                    lstUsers.add(YzjUtils.formatToYzjPhone(phone));
                }
            } else {
                String openId = userModel.getOpenId();
                if (StringUtils.isNotBlank(openId)) {
                    lstUsers.add(openId);
                }
            }
        }
        Map<String, Object> mpUsers = new HashMap<>(3);
        mpUsers.put("eid", config.getEid());
        mpUsers.put("type", type);
        mpUsers.put("array", lstUsers);
        return genResponse(getApi(config, YzjApiEnum.YZJ_USER_GET.name()), mpUsers, userList);
    }

    /**
     * 通过应用公开码查询人员；通过手机号码查询人员
     */
    @Override
    public void getUser(int type, List<YzjUserModel> userList) {
        // Fills the caller's models in place from a query. Each returned record is matched,
        // case-insensitively, to the first model with an equal openId, an equal phone after both
        // are put in local format, or an equal email. Models that match nothing keep their
        // previous values and flags.
        List<Map<String, Object>> resultList = getUsers(type, userList);
        if (CollectionUtils.isEmpty(resultList)) {
            return;
        }
        for (Iterator<Map<String, Object>> iterator = resultList.iterator(); iterator.hasNext();) {
            Map<String, Object> userMap = iterator.next();
            // String.valueOf turns a missing value into the text "null", which is not blank, so
            // the isNotBlank checks below only skip values that are actually empty.
            String openId = String.valueOf(userMap.get(KEY_OPEN_ID));
            String phone = YzjUtils.formatToCosmicPhone(String.valueOf(userMap.get(KEY_PHONE)));
            String email = String.valueOf(userMap.get(KEY_EMAIL));
            for (YzjUserModel userModel : userList) {
                if ((StringUtils.isNotBlank(openId) && openId.equalsIgnoreCase(userModel.getOpenId()))
                    || (StringUtils.isNotBlank(phone)
                        && ((phone).equalsIgnoreCase(YzjUtils.formatToCosmicPhone(userModel.getPhone()))))
                    || (StringUtils.isNotBlank(email) && (email.equalsIgnoreCase(userModel.getEmail())))) {
                    userModel.setOperSuccess(true);
                    userModel.setOpenId(openId);
                    userModel.setName(String.valueOf(userMap.get("name")));
                    userModel.setPhotoUrl(String.valueOf(userMap.get("photoUrl")));
                    userModel.setPhone(phone);
                    userModel.setEmail(email);
                    userModel.setDepartment(String.valueOf(userMap.get(KEY_DEPARTMENT)));
                    userModel.setJobNo(String.valueOf(userMap.get("jobNo")));
                    userModel.setJobTitle(String.valueOf(userMap.get(KEY_JOB_TITLE)));
                    String gender = String.valueOf(userMap.get("gender"));
                    // A gender of "0" is stored as an empty string, and any status other than "1"
                    // is stored as "0"; for example, status "2" becomes "0".
                    userModel.setGender(UNKNOWN_GENDER.equals(gender) ? "" : gender);
                    String status = String.valueOf(userMap.get("status"));
                    userModel.setStatus("1".equals(status) ? status : "0");
                    // Requires orgUserType in every matched record to be present and numeric,
                    // because Integer.parseInt throws on anything else.
                    userModel
                        .setOrgUserType(Integer.parseInt(String.valueOf(userMap.get("orgUserType"))));
                    // Stops at the first matching model, so when userList holds two models for the
                    // same person, only the first is filled from this record.
                    break;
                }
            }
        }
    }

    /**
     * 新增人员
     */
    @Override
    public void add(List<YzjUserModel> userList) {
        // Runs only in sync mode 3. BaseBatchHandler splits the list into chunks of at most 500,
        // and each chunk becomes its own request; for example, 1200 users become requests of 500,
        // 500 and 200.
        if (YzjConfig.SYNCMODE_TO_CLOUDHUB != config.getSyncMode()) {
            return;
        }
        if (CollectionUtils.isEmpty(userList)) {
            return;
        }
        BaseBatchHandler.handle(userList, DEFAULT_BATCH_SIZE, batchList -> {
            batchAdd(batchList);
        });
    }

    @SuppressWarnings("unchecked")
    private void batchAdd(List<YzjUserModel> userList) {
        // Passes a null job-number list and false, so existing operSuccess flags are kept and no
        // job-number update is prepared during an add.
        formatParameter(userList, null, false);
        Map<String, Object> mpUsers = new HashMap<>();
        // The models themselves are serialized as the persons payload, so the remote side receives
        // exactly what formatParameter produced: remote-format phones, cleared jobNo "0", non-null
        // birthday, default gender and merged job title.
        mpUsers.put(PARAM_PERSONS, userList);
        String sHttpResponse =
            genResponse(getApi(config, YzjApiEnum.YZJ_USER_ADD.name()), mpUsers, userList);
        if (StringUtils.isBlank(sHttpResponse)) {
            return;
        }
        try {
            YzjUsersResponseModel yzjmdl =
                JSONUtils.cast(sHttpResponse, YzjUsersResponseModel.class);
            logger.info("@.........云之家人员创建成功。");
            // A reply that parses to null ends the batch without changing any model flag.
            if (null == yzjmdl) {
                return;
            }
            boolean bUpdateUserPartJobs = false;
            // On success, the per-record results decide which models succeed and receive their
            // openId. Job sync runs only if at least one model succeeded.
            if (yzjmdl.isSuccess()) {
                ArrayList<Map<String, Object>> dataList = yzjmdl.getData();
                bUpdateUserPartJobs = isUpdateUserPartJobs(userList, dataList);
            } else {
                String msg = yzjmdl.getError();
                for (YzjUserModel erpUser : userList) {
                    erpUser.setOperSuccess(false);
                    erpUser.setOperMsg(msg);
                }
            }
            logger.info("@.........是否同步更新人员的兼职部门分析完成。");
            if (bUpdateUserPartJobs) {
                // addNew=true skips fetching current jobs, so every job built from the models is
                // compared against an empty list.
                updateUserPartJob(userList, true);
            }
        } catch (Exception e) {
            throw new KDBizException(getExceptionMessage(e.getMessage(), sHttpResponse));
        }
    }

    /**
     * Normalizes models in place before they are sent. When defaultOperSuccess is true, every
     * model is first reset to success. Each model whose jobNo is not "0" is added to userJobNoList
     * when a list is given, including models with a blank jobNo. For example, jobNo "0" becomes ""
     * and is not collected, while "E01" is collected.
     */
    private void formatParameter(List<YzjUserModel> userList, List<YzjUserModel> userJobNoList,
        boolean defaultOperSuccess) {
        // When "sortnumber" is in the ignore list, weights are nulled on every model so that no
        // weight goes out with the persons payload.
        boolean syncIgnoreWeights =
            config.getUserToYzjIgnoreProperties().contains("sortnumber");
        for (YzjUserModel user : userList) {
            if (defaultOperSuccess) {
                user.setOperSuccess(true);
            }
            if (syncIgnoreWeights) {
                user.setWeights(null);
            }
            // Converts both the main phone and the account mobile to the remote format; the mobile
            // is touched only when both the account and the mobile are non-null.
            user.setPhone(YzjUtils.formatToYzjPhone(user.getPhone()));
            YzjUserAccount account = user.getAccount();
            if (account != null && account.getMobile() != null) {
                account.setMobile(YzjUtils.formatToYzjPhone(account.getMobile()));
            }
            if ("0".equals(user.getJobNo())) {
                user.setJobNo("");
            } else if (userJobNoList != null) {
                userJobNoList.add(user);
            }
            // A null birthday is sent as an empty string, and a blank gender is replaced with the
            // placeholder value.
            if (user.getBirthday() == null) {
                user.setBirthday("");
            }
            if (StringUtils.isBlank(user.getGender())) {
                user.setGender(UNKNOWN_GENDER);
            }
            mergeMasterJobTitle(user);
        }
    }

    /**
     * 把分组织ID和主职组织ID一样的，当作主职的职位
     */
    private void mergeMasterJobTitle(YzjUserModel user) {
        // Appends to jobTitle the title of every part job whose orgId equals the user's own org
        // id, with Objects.equals so two nulls also match. For example, "Manager" with a same-org
        // part job "Lead" becomes "Manager,Lead". Blank titles and titles already in jobTitle are
        // skipped, and a blank jobTitle becomes the part job's title. The part-job entries
        // themselves stay in the list.
        String yzjOrgId = user.getYzjOrgId();
        List<Map<String, String>> partJobList = user.getPartJob();
        if (CollectionUtils.isEmpty(partJobList)) {
            return;
        }
        for (Map<String, String> jobMap : partJobList) {
            String partJobOrgId = jobMap.get(KEY_ORG_ID);
            String partJobTitle = jobMap.get(KEY_JOB_TITLE);
            if (Objects.equals(yzjOrgId, partJobOrgId) && StringUtils.isNotBlank(partJobTitle)) {
                String jobTitle = user.getJobTitle();
                if (StringUtils.isBlank(jobTitle)) {
                    user.setJobTitle(partJobTitle);
                } else if (!Arrays.asList(jobTitle.split(",")).contains(partJobTitle)) {
                    user.setJobTitle(jobTitle + "," + partJobTitle);
                }
            }
        }
    }

    /**
     * Decides each record's outcome and writes it to the matching models. It returns true when at
     * least one model ended up successful, which is the condition for syncing jobs.
     */
    private boolean isUpdateUserPartJobs(List<YzjUserModel> userList,
        ArrayList<Map<String, Object>> dataList) {
        if (CollectionUtils.isEmpty(dataList)) {
            return false;
        }
        boolean bUpdateUserPartJobs = false;
        for (Map<String, Object> mpYzjUser : dataList) {
            String phone = String.valueOf(mpYzjUser.get(KEY_PHONE));
            String openId = mpYzjUser.get(KEY_OPEN_ID).toString();
            String email = String.valueOf(mpYzjUser.get(KEY_EMAIL));
            String msgId = mpYzjUser.get(KEY_MSG_ID).toString();
            String msg = mpYzjUser.get("msg").toString();
            String msgCode = String.valueOf(mpYzjUser.get("msgCode"));
            boolean bSuccess = true;
            // A record counts as successful only when msgId equals its openId and differs from
            // both its phone (in remote format) and its email; for example, openId "u1" with msgId
            // "u1" passes. Any other combination is a failure.
            if ((openId.equalsIgnoreCase(msgId))
                && ((!StringUtils.isNotBlank(phone))
                    || !(YzjUtils.formatToYzjPhone(phone)).equalsIgnoreCase(msgId))
                && ((!StringUtils.isNotBlank(email)) || !(email.equals(msgId)))) {
                // Even a record that passes the id checks is a failure when msgCode is "100029".
                if ("100029".equals(msgCode)) {
                    bSuccess = false;
                }
            } else {
                bSuccess = false;
            }
            // The phone is converted to local format once here, so that it both matches against
            // models and is written back to them in local format.
            phone = YzjUtils.formatToCosmicPhone(phone);
            for (YzjUserModel erpUser : userList) {
                // Models already marked failed, whether by the whole batch or by an earlier
                // record, are skipped, so a later record cannot flip them back to success.
                if (!erpUser.isOperSuccess()) {
                    continue;
                }
                // Matching uses only phone or email, never openId, so a model lacking both cannot
                // be matched by any record and keeps its current flag.
                boolean isSameUser =
                    ((StringUtils.isNotBlank(phone))
                        && phone.equalsIgnoreCase(YzjUtils.formatToCosmicPhone(erpUser.getPhone())))
                        || ((StringUtils.isNotBlank(email)) && (email.equalsIgnoreCase(erpUser.getEmail())));
                if (!isSameUser) {
                    continue;
                }
                if (!bSuccess) {
                    erpUser.setOperSuccess(false);
                    erpUser.setOperMsg(msg);
                    erpUser.setPhone(phone);
                } else {
                    erpUser.setOperSuccess(true);
                    erpUser.setOpenId(openId);
                    erpUser.setPhone(phone);
                    erpUser.setEmail(email);
                    bUpdateUserPartJobs = true;
                }
            }
        }
        return bUpdateUserPartJobs;
    }

    /**
     * 同步人员的主职、兼职及直接上级
     */
    private void updateUserPartJob(List<YzjUserModel> lstUsers, boolean addNew) {
        // userMap receives every model that has an openId, while userJobMap keeps only the
        // successful ones. With no openIds at all, nothing is sent.
        Map<String, YzjUserModel> userMap = new HashMap<>(lstUsers.size());
        boolean syncWeights =
            !config.getUserToYzjIgnoreProperties().contains("sortnumber");
        Map<String, YzjJobQueryResult> userJobMap = convertUserJobMap(lstUsers, userMap, syncWeights);
        if (CollectionUtils.isEmpty(userMap)) {
            return;
        }
        try {
            // For a fresh add, the remote lookup is skipped and current jobs are taken as empty.
            // For an update, the current master and part-time jobs are fetched for every openId in
            // userMap.
            List<YzjJobQueryResult> oldJobList =
                addNew ? new ArrayList<>(0) : getJobByOpenIds(userMap.keySet());
            // The weights flag is passed in as well, so weights take part in the comparison only
            // when they are being synced.
            JobComparator jobComparator = new JobComparator(userJobMap, oldJobList, syncWeights);
            jobComparator.compare();
            // 移除的兼职信息
            List<YzjJobParam> deletePartJobs = jobComparator.getDeletePartJobs();
            if (!deletePartJobs.isEmpty()) {
                // Each job call goes through genResponse with lstUsers, so a transport failure
                // marks the whole batch failed. The bodies of these replies are not parsed, except
                // in updateOrgById.
                genResponse(getApi(config, YzjApiEnum.YZJ_USER_DELPARTJOB.name()), deletePartJobs, lstUsers);
            }
            // 修改的主职信息
            List<YzjJobParam> updateMasterJobs = jobComparator.getUpdateMasterJobs();
            if (!updateMasterJobs.isEmpty()) {
                updateOrgById(lstUsers, updateMasterJobs);
            }
            // 增加的兼职信息
            List<YzjJobParam> addPartJobs = jobComparator.getAddPartJobs();
            if (!addPartJobs.isEmpty()) {
                genResponse(getApi(config, YzjApiEnum.YZJ_USER_ADDPARTJOB.name()), addPartJobs, lstUsers);
            }
            // 修改的兼职信息
            List<YzjJobParam> updatePartJobs = jobComparator.getUpdatePartJobs();
            if (!updatePartJobs.isEmpty()) {
                genResponse(getApi(config, YzjApiEnum.YZJ_USER_SET_PART_TIME_JOBS.name()),
                    updatePartJobs, lstUsers);
            }
            // 对比直接上级
            Map<String, List<String>> allSuperiorMap = getAllSuperiorMap();
            compareSuperior(allSuperiorMap, userMap);
            // Deletions are sent before additions, using the lists that compareSuperior has just
            // computed on each model.
            deleteSuperior(lstUsers);
            addSuperior(lstUsers);
        } catch (Exception e) {
            logger.error("@.........云之家人员修改兼职部门失败:" + e.getMessage());
            // 兼职及直接上级未同步的人员不再标记为成功
            for (YzjUserModel erpUser : lstUsers) {
                if (erpUser.isOperSuccess()) {
                    erpUser.setOperSuccess(false);
                    erpUser.setOperMsg(e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the desired job layout per successful user. The master job uses yzjOrgId, with its
     * titles taken from jobTitle plus every part-job title in that same org, de-duplicated in
     * insertion order. Part jobs in other orgs are grouped into one slave entry per org. For
     * example, jobTitle "A" with part jobs org1:"B", org2:"C", org2:"D" and masterOrg:"E" gives
     * master "A,E" and slaves org1 "B" and org2 "C,D".
     */
    private Map<String, YzjJobQueryResult> convertUserJobMap(List<YzjUserModel> lstUsers,
        Map<String, YzjUserModel> userMap, boolean syncWeights) {
        Map<String, YzjJobQueryResult> resultMap = new HashMap<>(lstUsers.size());
        for (YzjUserModel erpUser : lstUsers) {
            String openId = erpUser.getOpenId();
            if (StringUtils.isBlank(openId)) {
                continue;
            }
            // userMap is filled before the success check, so failed users still take part in the
            // superior comparison even though they get no job entry.
            userMap.put(openId, erpUser);
            if (!erpUser.isOperSuccess()) {
                continue;
            }
            YzjJobQueryResult queryResult = new YzjJobQueryResult();
            queryResult.setOpenId(openId);
            // 主职
            YzjJobParam masterInfo = new YzjJobParam();
            masterInfo.setOpenId(openId);
            masterInfo.setOrgId(erpUser.getYzjOrgId());
            if (syncWeights) {
                masterInfo.setWeights(erpUser.getWeights());
            }
            // 主职的多个职位以“,”拼接；jobTitle已由mergeMasterJobTitle合并过同组织的兼职职位，
            // 故按“,”拆开后去重
            LinkedHashSet<String> masterTitles = new LinkedHashSet<>();
            if (StringUtils.isNotBlank(erpUser.getJobTitle())) {
                masterTitles.addAll(Arrays.asList(erpUser.getJobTitle().split(",")));
            }
            // 兼职
            Map<String, LinkedHashSet<String>> slaveOrgTitleMap = new LinkedHashMap<>();
            // 同一兼职组织的多个职位合并为一条兼职记录
            List<Map<String, String>> partJobs = erpUser.getPartJob();
            if (!CollectionUtils.isEmpty(partJobs)) {
                for (Map<String, String> partJob : partJobs) {
                    String orgId = partJob.get(KEY_ORG_ID);
                    String jobTitle = partJob.get(KEY_JOB_TITLE);
                    // Part jobs with a blank orgId are dropped entirely.
                    if (StringUtils.isBlank(orgId)) {
                        continue;
                    }
                    if (orgId.equals(erpUser.getYzjOrgId())) {
                        if (StringUtils.isNotBlank(jobTitle)) {
                            masterTitles.add(jobTitle);
                        }
                    } else {
                        // The org entry is created before the title check, so an org whose titles
                        // are all blank still yields a slave job, with an empty jobTitle.
                        slaveOrgTitleMap.computeIfAbsent(orgId, k -> new LinkedHashSet<>());
                        if (StringUtils.isNotBlank(jobTitle)) {
                            slaveOrgTitleMap.get(orgId).add(jobTitle);
                        }
                    }
                }
            }
            // With no titles at all, the master job is sent with an empty jobTitle rather than
            // null.
            masterInfo.setJobTitle(String.join(",", masterTitles));
            queryResult.setMasterInfo(masterInfo);
            if (!slaveOrgTitleMap.isEmpty()) {
                List<YzjJobParam> slaveInfos = new ArrayList<>(slaveOrgTitleMap.size());
                for (Map.Entry<String, LinkedHashSet<String>> entry : slaveOrgTitleMap.entrySet()) {
                    YzjJobParam slave = new YzjJobParam();
                    slave.setOpenId(openId);
                    slave.setOrgId(entry.getKey());
                    slave.setJobTitle(String.join(",", entry.getValue()));
                    // Every slave job takes the user's single weights value, the same one given to
                    // the master job.
                    if (syncWeights) {
                        slave.setWeights(erpUser.getWeights());
                    }
                    slaveInfos.add(slave);
                }
                queryResult.setSlaveInfos(slaveInfos);
            }
            resultMap.put(openId, queryResult);
        }
        return resultMap;
    }

    @SuppressWarnings("unchecked")
    private Map<String, List<String>> getAllSuperiorMap() {
        // Turns the flat relation rows into openId → list of leader openIds. Duplicate rows keep
        // duplicate leaders, and a missing leaderOpenId becomes the text "null" through
        // String.valueOf.
        YzjData allSuperior = getAllSuperior();
        List<Map<String, Object>> dataList = allSuperior.getDataList();
        if (CollectionUtils.isEmpty(dataList)) {
            return new HashMap<>(0);
        }
        Map<String, List<String>> superiorMap = new HashMap<>(dataList.size());
        for (Map<String, Object> yzjDataMap : dataList) {
            String openId = String.valueOf(yzjDataMap.get(KEY_OPEN_ID));
            String leaderOpenId = String.valueOf(yzjDataMap.get(KEY_LEADER_OPEN_ID));
            List<String> leaderOpenIds = superiorMap.get(openId);
            if (leaderOpenIds == null) {
                leaderOpenIds = new ArrayList<>();
                superiorMap.put(openId, leaderOpenIds);
            }
            leaderOpenIds.add(leaderOpenId);
        }
        return superiorMap;
    }

    /**
     * Works out superior changes per user. When the user has no desired list, all current remote
     * superiors are scheduled for deletion. Otherwise, deletions are remote minus desired, and the
     * desired list is reduced to the leaders not yet present. For example, remote [L1,L2] and
     * desired [L2,L3] give delete [L1] and add [L3].
     */
    private void compareSuperior(Map<String, List<String>> allSuperiorMap,
        Map<String, YzjUserModel> userMap) {
        for (Map.Entry<String, YzjUserModel> userModelEntry : userMap.entrySet()) {
            String openId = userModelEntry.getKey();
            List<String> yzjSuperiorOpenIds = allSuperiorMap.get(openId);
            // Users with no remote superiors are skipped, which leaves their delete list as it was
            // and their add list whole.
            if (CollectionUtils.isEmpty(yzjSuperiorOpenIds)) {
                continue;
            }
            YzjUserModel userModel = userModelEntry.getValue();
            List<String> addSuperiorList = userModel.getAddSuperiorList();
            if (CollectionUtils.isEmpty(addSuperiorList)) {
                userModel.setDeleteSuperiorList(yzjSuperiorOpenIds);
                continue;
            }
            List<String> deleteYzjSuperiorOpenIds = new ArrayList<>(yzjSuperiorOpenIds);
            deleteYzjSuperiorOpenIds.removeAll(addSuperiorList);
            userModel.setDeleteSuperiorList(deleteYzjSuperiorOpenIds);
            // Already-present leaders are removed from the list returned by getAddSuperiorList, so
            // the later addSuperior call only sends new relations.
            addSuperiorList.removeAll(yzjSuperiorOpenIds);
        }
    }

    /**
     * 修改人员
     */
    @Override
    public void update(List<YzjUserModel> userList) {
        // Same gating and 500-user batching as add, with each chunk handled by batchUpdate.
        if (YzjConfig.SYNCMODE_TO_CLOUDHUB != config.getSyncMode()) {
            return;
        }
        if (CollectionUtils.isEmpty(userList)) {
            return;
        }
        BaseBatchHandler.handle(userList, DEFAULT_BATCH_SIZE, batchList -> {
            batchUpdate(batchList);
        });
    }

    @SuppressWarnings("unchecked")
    private void batchUpdate(List<YzjUserModel> userList) {
        // formatParameter with true marks every model successful and collects job-number
        // candidates. Job numbers are then updated first, and any model that fails there is left
        // out of the info update below.
        List<YzjUserModel> userJobNoList = new ArrayList<>(userList.size());
        formatParameter(userList, userJobNoList, true);
        updateJobNoByOpenIds(userJobNoList);// 修改工号
        List<YzjUserModel> userUpdateList = new ArrayList<>(userList.size());
        for (YzjUserModel user : userList) {
            if (user.isOperSuccess()) {
                userUpdateList.add(user);
            }
        }
        if (userUpdateList.isEmpty()) {
            return;
        }
        // Only models still marked successful are sent, so the per-record results and the later
        // job sync apply to this filtered list.
        Map<String, Object> mpUsers = new HashMap<>(1);
        mpUsers.put(PARAM_PERSONS, userUpdateList);
        String sHttpResponse = genResponse(getApi(config, YzjApiEnum.YZJ_USER_UPDATE_INFO.name()),
            mpUsers, userUpdateList);
        if (StringUtils.isBlank(sHttpResponse)) {
            return;
        }
        try {
            YzjUsersResponseModel yzjmdl = JSONUtils
                .cast(sHttpResponse, YzjUsersResponseModel.class);
            // A reply that parses to null is logged as success and skips all job and superior
            // work.
            if (yzjmdl == null) {
                logger.info("@.........云之家人员修改成功。");
                return;
            }
            boolean bUpdateDept = false;
            if (yzjmdl.isSuccess()) {
                bUpdateDept = isUpdateDept(userUpdateList, yzjmdl);
            } else {
                String msg = yzjmdl.getError();
                for (YzjUserModel erpUser : userUpdateList) {
                    erpUser.setOperSuccess(false);
                    erpUser.setOperMsg(msg);
                }
            }
            logger.info("@.........是否更新人员的部门和兼职职位分析完成。");
            // When any record succeeded, full job and superior sync runs against the fetched
            // current jobs. Otherwise, including when the whole reply failed, only master-job
            // differences are pushed, and only for models still marked successful.
            if (bUpdateDept) {
                updateUserPartJob(userUpdateList, false);
            } else {
                updateOrgByIdIfChanged(userUpdateList);
            }
            logger.info("@.........云之家人员修改成功。");
        } catch (Exception e) {
            throw new KDBizException(getExceptionMessage(e.getMessage(), sHttpResponse));
        }
    }

    @SuppressWarnings("unchecked")
    private void updateOrgByIdIfChanged(List<YzjUserModel> userUpdateList) {
        Map<String, YzjUserModel> userMap = new HashMap<>(userUpdateList.size());
        Map<String, YzjJobQueryResult> userJobMap =
            convertUserJobMap(userUpdateList, userMap, false);
        if (CollectionUtils.isEmpty(userMap)) {
            return;
        }
        try {
            List<YzjJobQueryResult> oldJobList = getJobByOpenIds(userMap.keySet());
            JobComparator jobComparator = new JobComparator(userJobMap, oldJobList, false);
            jobComparator.compare();
            // 只更新主职有变化的人员
            List<YzjJobParam> updateMasterJobs = jobComparator.getUpdateMasterJobs();
            if (!updateMasterJobs.isEmpty()) {
                logger.info("@.........主职存在差异的人员数量：" + updateMasterJobs.size());
                // The differing YzjJobParam entries are sent directly as the persons payload,
                // matched to models by openId in updateOrgById.
                updateOrgById(userUpdateList, updateMasterJobs);
            } else {
                logger.info("@.........所有人员主职均无变更，跳过更新。");
            }
        } catch (Exception e) {
            logger.error("@.........查询比较主职信息失败，回退为全量更新:" + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private boolean isUpdateDept(List<YzjUserModel> userList, YzjUsersResponseModel yzjmdl) {
        ArrayList<Map<String, Object>> dataList = yzjmdl.getData();
        if (CollectionUtils.isEmpty(dataList)) {
            return false;
        }
        boolean bUpdateDept = false;
        for (Map<String, Object> mpYzjUser : yzjmdl.getData()) {
            String openId = mpYzjUser.get(KEY_OPEN_ID).toString();
            String msgId = mpYzjUser.get(KEY_MSG_ID).toString();
            String msg = mpYzjUser.get("msg").toString();
            boolean bSuccess = (openId.equalsIgnoreCase(msgId));
            for (YzjUserModel erpUser : userList) {
                // Records with a blank openId can never match, and models they would have belonged
                // to keep their current flag.
                if (StringUtils.isBlank(openId) || (!openId.equals(erpUser.getOpenId()))) {
                    continue;
                }
                if (!bSuccess) {
                    erpUser.setOperSuccess(false);
                    erpUser.setOperMsg(msg);
                } else {
                    erpUser.setOperSuccess(true);
                    erpUser.setOpenId(openId);
                    bUpdateDept = true;
                }
            }
        }
        return bUpdateDept;
    }

    /**
     * 删除人员
     */
    @SuppressWarnings("unchecked")
    @Override
    public void delete(List<YzjUserModel> userList) {
        // Sends every model's openId, null ones included. On a reply flagged as failed, only the
        // error message is set and operSuccess is left as is, while a transport failure inside
        // genResponse does mark the models failed.
        if (YzjConfig.SYNCMODE_TO_CLOUDHUB != config.getSyncMode()) {
            return;
        }
        if (CollectionUtils.isEmpty(userList)) {
            return;
        }
        List<String> openIds = new ArrayList<>(userList.size());
        for (YzjUserModel userModel : userList) {
            openIds.add(userModel.getOpenId());
        }
        Map<String, Object> mpUsers = new HashMap<>();
        mpUsers.put("openIds", openIds);
        String sHttpResponse = genResponse(getApi(config, YzjApiEnum.YZJ_USER_DEL.name()), mpUsers, userList);
        if (StringUtils.isBlank(sHttpResponse)) {
            return;
        }
        try {
            YzjUsersResponseModel yzjmdl =
                JSONUtils.cast(sHttpResponse, YzjUsersResponseModel.class);
            if (yzjmdl != null && !yzjmdl.isSuccess()) {
                for (YzjUserModel userModel : userList) {
                    userModel.setOperMsg(yzjmdl.getError());
                }
            }
        } catch (Exception e) {
            throw new KDBizException(getExceptionMessage(e.getMessage(), sHttpResponse));
        }
    }

    /**
     * validateParam throws on a null or empty list before anything else. Returns false as soon as
     * any result is unsuccessful, so with sync mode other than 3 it returns true without sending
     * anything, because batchUpdatePhone pre-fills successes.
     */
    @Override
    public boolean updatePhone(List<Map<String, String>> lstUsers) {
        // 验证参数
        validateParam(lstUsers);
        List<YzjPhoneParam> params = new ArrayList<>(lstUsers.size());
        for (Map<String, String> mp : lstUsers) {
            // Each input map is read by the keys "openId" and "phone"; missing keys give null
            // fields in the parameter.
            params.add(new YzjPhoneParam(mp.get(KEY_OPEN_ID), mp.get(KEY_PHONE)));
        }
        List<YzjApiRes> resList = batchUpdatePhone(params);
        for (YzjApiRes res : resList) {
            if (!res.isSuccess()) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addOrgAdmin(List<YzjUserModel> userList) {
        if (YzjConfig.SYNCMODE_TO_CLOUDHUB != config.getSyncMode()) {
            return;
        }
        if (CollectionUtils.isEmpty(userList) || userList.size() > 1000) {
            return;
        }
        List<Map<String, Object>> adminList = new ArrayList<>(userList.size());
        for (YzjUserModel user : userList) {
            Map<String, Object> mpUsers = new HashMap<>(4);
            mpUsers.put(KEY_DEPARTMENT, user.getDepartment());
            mpUsers.put(KEY_OPEN_ID, user.getOpenId());
            mpUsers.put("weights", user.getWeights());
            mpUsers.put(KEY_COMMIT_ID, user.getDepartmentID());
            adminList.add(mpUsers);
        }
        String sHttpResponse = genResponse(getApi(config, YzjApiEnum.YZJ_USER_SET_ORG_ADMINS.name()),
            adminList, userList);
        if (StringUtils.isBlank(sHttpResponse)) {
            return;
        }
        try {
            YzjUsersResponseModel yzjmdl =
                JSONUtils.cast(sHttpResponse, YzjUsersResponseModel.class);
            // A null reply or empty data is treated as complete success; any returned data row is
            // read as a failure for its commitId.
            if (null == yzjmdl || CollectionUtils.isEmpty(yzjmdl.getData())) {
                logger.info("@.........YzjUsersResponseModel为null或者data数据不存在，云之家批量设置部门负责人成功。");
                return;
            }
            for (Map<String, Object> resultMap : yzjmdl.getData()) {
                for (YzjUserModel user : userList) {
                    if (String.valueOf(user.getDepartmentID())
                        .equalsIgnoreCase(String.valueOf(resultMap.get(KEY_COMMIT_ID)))) {
                        user.setOperSuccess(false);
                        user.setOperMsg(String.valueOf(resultMap.get("errorMsg")));
                    }
                }
            }
            logger.info("@.........云之家批量设置部门负责人成功。");
        } catch (Exception e) {
            throw new KDBizException(getExceptionMessage(e.getMessage(), sHttpResponse));
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void deleteOrgAdmin(List<YzjUserModel> userList) {
        if (YzjConfig.SYNCMODE_TO_CLOUDHUB != config.getSyncMode()) {
            return;
        }
        if (CollectionUtils.isEmpty(userList) || userList.size() > 1000) {
            return;
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("deleteAll", false);
        List<Map<String, Object>> adminList = new ArrayList<>(userList.size());
        for (YzjUserModel user : userList) {
            Map<String, Object> mpUsers = new HashMap<>();
            mpUsers.put(KEY_DEPARTMENT, user.getDepartment());
            mpUsers.put(KEY_OPEN_ID, user.getOpenId());
            mpUsers.put(KEY_COMMIT_ID, user.getDepartmentID());
            adminList.add(mpUsers);
        }
        params.put("list", adminList);
        String sHttpResponse =
            genResponse(getApi(config, YzjApiEnum.YZJ_USER_DEL_ORG_ADMINS.name()), params, userList);
        if (StringUtils.isBlank(sHttpResponse)) {
            return;
        }
        try {
            YzjUsersResponseModel yzjmdl =
                JSONUtils.cast(sHttpResponse, YzjUsersResponseModel.class);
            if (null == yzjmdl || CollectionUtils.isEmpty(yzjmdl.getData())) {
                logger.info("@.........yzjmdl为null或者data为空，云之家批量删除部门负责人成功。");
                return;
            }
            for (Map<String, Object> resultMap : yzjmdl.getData()) {
                for (YzjUserModel user : userList) {
                    if (String.valueOf(user.getDepartmentID())
                        .equalsIgnoreCase(String.valueOf(resultMap.get(KEY_COMMIT_ID)))) {
                        user.setOperSuccess(false);
                        user.setOperMsg(String.valueOf(resultMap.get("error")));
                    }
                }
            }
            logger.info("@.........云之家批量删除部门负责人成功。");
        } catch (Exception e) {
            throw new KDBizException(getExceptionMessage(e.getMessage(), sHttpResponse));
        }

    }

    /**
     * 更新用户状态，只更改状态
     */
    @Override
    public void updateStatus(List<YzjUserModel> userModelList) {
        updatePersonProperty(userModelList, "status", YzjUserModel::getStatus,
            YzjApiEnum.YZJ_USER_UPDATE_STATUS);
    }

    /**
     * 按组织ID更新人员所属组织
     */
    @SuppressWarnings("unchecked")
    @Override
    public void updateOrgById(List<YzjUserModel> userModelList) {
        // Sends each user's openId and current yzjOrgId, without comparing against the remote side
        // first.
        if (YzjConfig.SYNCMODE_TO_CLOUDHUB != config.getSyncMode()) {
            return;
        }
        if (CollectionUtils.isEmpty(userModelList)) {
            logger.warn("人员参数为空");
            return;
        }
        List<Map<String, Object>> userMapList = new ArrayList<>(userModelList.size());
        for (YzjUserModel user : userModelList) {
            Map<String, Object> userMap = new HashMap<>();
            userMap.put(KEY_OPEN_ID, user.getOpenId());
            userMap.put(KEY_ORG_ID, user.getYzjOrgId());
            userMapList.add(userMap);
        }
        updateOrgById(userModelList, userMapList);
    }

    @SuppressWarnings("unchecked")
    private void updateOrgById(List<YzjUserModel> userModelList, Object params) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(PARAM_PERSONS, params);
        String sHttpResponse =
            genResponse(getApi(config, YzjApiEnum.YZJ_USER_UPDATE_DEPT_BY_DEPTID.name()), paramMap,
                userModelList);
        if (StringUtils.isBlank(sHttpResponse)) {
            return;
        }
        try {
            YzjUsersResponseModel yzjmdl =
                JSONUtils.cast(sHttpResponse, YzjUsersResponseModel.class);
            if (null == yzjmdl || CollectionUtils.isEmpty(yzjmdl.getData())) {
                logger.info("@.........YzjUsersResponseModel为null或者data为空，云之家通过组织id更新人员组织成功.");
                return;
            }
            for (Map<String, Object> resultMap : yzjmdl.getData()) {
                if (StringUtils.isBlank(resultMap.get("msg"))) {
                    continue;
                }
                for (YzjUserModel user : userModelList) {
                    if (String.valueOf(user.getOpenId())
                        .equalsIgnoreCase(String.valueOf(resultMap.get(KEY_MSG_ID)))) {
                        user.setOperSuccess(false);
                        user.setOperMsg(String.valueOf(resultMap.get("msg")));
                    }
                }
            }
            logger.info("@.........云之家通过组织id更新人员组织成功.");
        } catch (Exception e) {
            // Unlike most other methods, a parse failure here is only logged and is not rethrown.
            logger.info("@.........云之家通过组织id更新人员组织败:" + sHttpResponse + e.getMessage());
        }
    }

    /**
     * Central request helper. On a failed post or a blank response it marks every model in
     * userList failed and returns "", which callers test with isBlank to stop. A null userList,
     * used by the phone, email and job lookups, records the outcome in no model.
     */
    private String genResponse(String api, Object param, List<YzjUserModel> userList) {
        YzjData yzjData = new YzjData();
        yzjData.setApi(api);
        yzjData.setParams(param);
        // After post, the same YzjData carries the success flag, message and response read below.
        post(yzjData);
        String response = yzjData.getResponse();
        if (!yzjData.isSuccess()) {
            if (userList != null) {
                for (YzjUserModel user : userList) {
                    user.setOperSuccess(false);
                    user.setOperMsg(yzjData.getMsg());
                }
            }
            return "";
        }
        if (StringUtils.isBlank(response)) {
            if (userList != null) {
                for (YzjUserModel user : userList) {
                    user.setOperSuccess(false);
                    user.setOperMsg(ResManager.loadKDString("云之家返回信息为空，请重试。", "YzjUserPubCloudService_1",
                        SYSTEM_TYPE));
                }
            }
            return "";
        }
        return response;
    }

    /**
     * 查询所有人员
     */
    @Override
    public YzjData getAll() {
        // getBatchData fills the data list from the remote side, and phones are then rewritten in
        // place to the local format.
        YzjData yzjData = new YzjData();
        yzjData.setApi(getApi(config, YzjApiEnum.YZJ_USER_GETALL.name()));
        getBatchData(yzjData);
        formatToCosmicPhone(yzjData.getDataList());
        return yzjData;
    }

    /**
     * Rewrites the phone entry of each map in place and skips blank phones. dataList must not be
     * null, since the for-each would throw.
     */
    private void formatToCosmicPhone(List<Map<String, Object>> dataList) {
        for (Map<String, Object> dataMap : dataList) {
            Object phone = dataMap.get(KEY_PHONE);
            if (StringUtils.isBlank(phone)) {
                continue;
            }
            dataMap.put(KEY_PHONE, YzjUtils.formatToCosmicPhone(phone.toString()));
        }
    }

    /**
     * 查询所有部门负责人
     */
    @Override
    public YzjData getAllCharge() {
        // Returned exactly as fetched; unlike getAll, no phone conversion is applied.
        YzjData yzjData = new YzjData();
        yzjData.setApi(getApi(config, YzjApiEnum.YZJ_ORG_GETADMIN.name()));
        getBatchData(yzjData);
        return yzjData;
    }

    /**
     * 查询所有兼职部门、职务
     */
    @Override
    public YzjData getAllPartJob() {
        YzjData yzjData = new YzjData();
        yzjData.setApi(getApi(config, YzjApiEnum.YZJ_USER_GETPARTJOB.name()));
        getBatchData(yzjData);
        return yzjData;
    }

    /**
     * 查询人员的直接上级
     */
    @Override
    public YzjData getAllSuperior() {
        YzjData yzjData = new YzjData();
        // When disabled, the YzjData comes back with no API set and nothing fetched, and
        // getAllSuperiorMap then finds an empty data list.
        if (!config.isEnable()) {
            logger.warn("系统未启用云之家");
            return yzjData;
        }
        yzjData.setApi(getApi(config, YzjApiEnum.YZJ_USER_QUERYRELATIONS.name()));
        getBatchData(yzjData);
        return yzjData;
    }

    /**
     * 添加人员的直接上级
     */
    @Override
    public void addSuperior(List<YzjUserModel> userList) {
        modifySuperior(userList, true);
    }

    /**
     * 删除人员的直接上级
     */
    @Override
    public void deleteSuperior(List<YzjUserModel> userList) {
        modifySuperior(userList, false);
    }

    @SuppressWarnings("unchecked")
    private void modifySuperior(List<YzjUserModel> userList, boolean isAdd) {
        if (YzjConfig.SYNCMODE_TO_CLOUDHUB != config.getSyncMode()) {
            return;
        }
        if (CollectionUtils.isEmpty(userList)) {
            return;
        }
        List<Map<String, Object>> userMapList = new ArrayList<>(userList.size());
        Map<String, String> commitOpenIdMap = new HashMap<>(userList.size());
        for (YzjUserModel user : userList) {
            String openId = user.getOpenId();
            if (StringUtils.isBlank(openId)) {
                continue;
            }
            List<String> superiorList =
                isAdd ? user.getAddSuperiorList() : user.getDeleteSuperiorList();
            if (CollectionUtils.isEmpty(superiorList)) {
                continue;
            }
            for (String leaderOpenId : superiorList) {
                Map<String, Object> userMap = new HashMap<>(8);
                String commitId = openId + "_" + leaderOpenId;
                userMap.put(KEY_COMMIT_ID, commitId);
                userMap.put(KEY_OPEN_ID, openId);
                userMap.put(KEY_LEADER_OPEN_ID, leaderOpenId);
                userMap.put("relationType", "LEADER");
                userMapList.add(userMap);
                commitOpenIdMap.put(commitId, openId);
            }
        }
        // No pairs means no request, and no model flag changes.
        if (userMapList.isEmpty()) {
            return;
        }
        String api =
            isAdd ? YzjApiEnum.YZJ_USER_ADDRELATIONS.name() : YzjApiEnum.YZJ_USER_DELETERELATIONS.name();
        String sHttpResponse = genResponse(getApi(config, api), userMapList, userList);
        if (StringUtils.isBlank(sHttpResponse)) {
            return;
        }
        try {
            YzjUsersResponseModel yzjmdl =
                JSONUtils.cast(sHttpResponse, YzjUsersResponseModel.class);
            if (yzjmdl == null) {
                return;
            }
            // A reply flagged as successful ends here without inspecting per-relation rows.
            if (yzjmdl.isSuccess()) {
                logger.info(api + "@.........云之家修改人员直接上级成功 。");
                return;
            }
            String msg = yzjmdl.getError();
            Map<String, String> errorMsgMap = getErrorMsgByCommitId(yzjmdl, commitOpenIdMap);
            // On failure every model in the list is marked failed, including those that sent no
            // relation. Each gets its own error when one was found for its openId, otherwise the
            // batch error, wrapped in a localized prefix.
            for (YzjUserModel erpUser : userList) {
                erpUser.setOperSuccess(false);
                String errorMsg = errorMsgMap.get(erpUser.getOpenId());
                if (StringUtils.isBlank(errorMsg)) {
                    errorMsg = msg;
                }
                erpUser.setOperMsg(String.format(ResManager.loadKDString("更新直接上级时，%s",
                    "YzjUserPubCloudService_2", SYSTEM_TYPE), errorMsg));
            }
            logger.info(api + "@.........云之家修改人员直接上级失败 。");
        } catch (Exception e) {
            logger.info(getExceptionMessage(e.getMessage(), sHttpResponse));
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> getErrorMsgByCommitId(YzjUsersResponseModel yzjmdl,
        Map<String, String> commitOpenIdMap) {
        Map<String, String> errorMsgMap = new HashMap<>(commitOpenIdMap.size());
        ArrayList<Map<String, Object>> dataList = yzjmdl.getData();
        if (dataList == null) {
            return errorMsgMap;
        }
        for (Map<String, Object> dataMap : dataList) {
            Object errorMsg = dataMap.get("errorMsg");
            if (StringUtils.isBlank(errorMsg)) {
                errorMsg = dataMap.get("error");
            }
            if (StringUtils.isBlank(errorMsg)) {
                continue;
            }
            String openId = commitOpenIdMap.get(dataMap.get(KEY_COMMIT_ID));
            if (openId != null) {
                errorMsgMap.put(openId, errorMsg.toString());
            }
        }
        return errorMsgMap;
    }

    /**
     * 修改人员的手机号码
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<YzjApiRes> batchUpdatePhone(List<YzjPhoneParam> params) {
        validateParam(params);
        List<YzjApiRes> resList = new ArrayList<>(params.size());
        Map<String, Object> personsMap = new HashMap<>(1);
        List<Map<String, String>> personList = new ArrayList<>(params.size());
        for (YzjPhoneParam phoneParam : params) {
            Map<String, String> paramMap = new HashMap<>(2);
            paramMap.put(KEY_OPEN_ID, phoneParam.getOpenId());
            // Phones are converted to the remote format before being sent.
            paramMap.put(KEY_PHONE, YzjUtils.formatToYzjPhone(phoneParam.getPhone()));
            personList.add(paramMap);
            YzjApiRes res = new YzjApiRes();
            res.setSuccess(true);
            res.setMsgId(phoneParam.getOpenId());
            resList.add(res);
        }
        if (YzjConfig.SYNCMODE_TO_CLOUDHUB != config.getSyncMode()) {
            return resList;
        }
        personsMap.put(PARAM_PERSONS, personList);
        // A null model list is passed, so the outcome is recorded only through parseResponse on
        // the pre-filled result list.
        parseResponse(
            genResponse(getApi(config, YzjApiEnum.YZJ_USER_UPDATEMOBILE.name()), personsMap, null),
            resList);
        return resList;
    }

    /**
     * 修改人员的邮箱
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<YzjApiRes> batchUpdateEmail(List<YzjEmailParam> params) {
        // Same flow as batchUpdatePhone, except that emails are sent exactly as given, with no
        // normalization.
        validateParam(params);
        List<YzjApiRes> resList = new ArrayList<>(params.size());
        Map<String, Object> personsMap = new HashMap<>(1);
        List<Map<String, String>> personList = new ArrayList<>(params.size());
        for (YzjEmailParam emailParam : params) {
            Map<String, String> paramMap = new HashMap<>(2);
            paramMap.put(KEY_OPEN_ID, emailParam.getOpenId());
            paramMap.put(KEY_EMAIL, emailParam.getEmail());
            personList.add(paramMap);
            YzjApiRes res = new YzjApiRes();
            res.setSuccess(true);
            res.setMsgId(emailParam.getOpenId());
            resList.add(res);
        }
        if (YzjConfig.SYNCMODE_TO_CLOUDHUB != config.getSyncMode()) {
            return resList;
        }
        personsMap.put(PARAM_PERSONS, personList);
        parseResponse(
            genResponse(getApi(config, YzjApiEnum.YZJ_USER_UPDATEEMAIL.name()), personsMap, null),
            resList);
        return resList;
    }

    /**
     * 按openId修改人员工号
     */
    @SuppressWarnings("unchecked")
    @Override
    public void updateJobNoByOpenIds(List<YzjUserModel> userList) {
        if (YzjConfig.SYNCMODE_TO_CLOUDHUB != config.getSyncMode()) {
            return;
        }
        if (CollectionUtils.isEmpty(userList)) {
            return;
        }
        int count = userList.size();
        ArrayList<YzjUserModel> yzjUserList = new ArrayList<>(count);
        for (YzjUserModel userModel : userList) {
            // Separate query models are used so that getUser's in-place fill does not overwrite
            // the caller's jobNo and other fields.
            YzjUserModel queryUserModel = new YzjUserModel();
            queryUserModel.setOpenId(userModel.getOpenId());
            yzjUserList.add(queryUserModel);
        }
        // Query models that match no returned record keep their openId and a null jobNo, so those
        // users always count as changed.
        getUser(1, yzjUserList);// 查询人员工号
        Map<String, String> openIdJobNoMap = new HashMap<>(count);
        for (YzjUserModel userModel : yzjUserList) {
            openIdJobNoMap.put(userModel.getOpenId(), userModel.getJobNo());
        }
        List<Map<String, String>> params = new ArrayList<>(count);
        Map<String, YzjUserModel> userMap = new HashMap<>(count);
        for (YzjUserModel user : userList) {
            String openId = user.getOpenId();
            if (StringUtils.isBlank(openId)) {
                user.setOperMsg(ResManager.loadKDString("云之家公开码不能为空，请输入。", "YzjUserPubCloudService_3",
                    SYSTEM_TYPE));
                user.setOperSuccess(false);
                continue;
            }
            String jobNo = user.getJobNo();
            if (StringUtils.isBlank(jobNo)) {
                user.setOperMsg(ResManager.loadKDString("“工号”不能为空，请输入。", "YzjUserPubCloudService_4",
                    SYSTEM_TYPE));
                user.setOperSuccess(false);
                continue;
            }
            // A jobNo that is already equal is counted as success here, without waiting for a
            // reply.
            if (jobNo.equals(openIdJobNoMap.get(openId))) {
                user.setOperSuccess(true);
                continue;
            }
            Map<String, String> param = new HashMap<>(3);
            param.put(KEY_COMMIT_ID, openId);
            param.put(KEY_OPEN_ID, openId);
            param.put("jobNo", jobNo);
            params.add(param);
            userMap.put(openId, user);
        }
        if (params.isEmpty()) {
            return;
        }
        Map<String, Object> mpUsers = new HashMap<>(1);
        mpUsers.put(PARAM_PERSONS, params);
        // The full userList is passed, so a transport failure also marks failed the users whose
        // jobNo was already equal.
        String sHttpResponse =
            genResponse(getApi(config, YzjApiEnum.YZJ_USER_UPDATE_JOBNO_BY_OPENIDS.name()), mpUsers,
                userList);
        if (StringUtils.isBlank(sHttpResponse)) {
            return;
        }
        try {
            YzjUsersResponseModel yzjmdl =
                JSONUtils.cast(sHttpResponse, YzjUsersResponseModel.class);
            if (yzjmdl == null) {
                logger.info("@.........云之家人员修改工号失败。");
                return;
            }
            if (yzjmdl.isSuccess()) {
                ArrayList<Map<String, Object>> dataList = yzjmdl.getData();
                if (CollectionUtils.isEmpty(dataList)) {
                    return;
                }
                for (Map<String, Object> dataMap : dataList) {
                    Object commitId = dataMap.get(KEY_COMMIT_ID);
                    // Rows are tied back to models through commitId, which was set to the openId,
                    // and rows without a known commitId are skipped.
                    YzjUserModel user = userMap.get(commitId);
                    if (user == null) {
                        continue;
                    }
                    Object msgCode = dataMap.get("msgCode");
                    // Rows with msgCode "209" are passed over, and any other row with a non-blank
                    // msg marks its model failed.
                    if ("209".equals(String.valueOf(msgCode))) {
                        continue;
                    }
                    Object msg = dataMap.get("msg");
                    if (StringUtils.isNotBlank(msg)) {
                        user.setOperSuccess(false);
                        user.setOperMsg(msg.toString());
                    }
                }
            } else {
                String msg = yzjmdl.getError();
                for (YzjUserModel erpUser : userList) {
                    erpUser.setOperSuccess(false);
                    erpUser.setOperMsg(msg);
                }
            }
            logger.info("@.........云之家人员修改工号成功。");
        } catch (Exception e) {
            throw new KDBizException(getExceptionMessage(e.getMessage(), sHttpResponse));
        }
    }

    /**
     * Fills the localized template with the exception text and the raw response, in that order.
     */
    private String getExceptionMessage(String exceptionMsg, String httpRespMsg) {
        return String.format(
            ResManager.loadKDString("异常信息：%1$s，云之家返回信息：%2$s。", "YzjUserPubCloudService_5",
                SYSTEM_TYPE),
            exceptionMsg, httpRespMsg);
    }

    /**
     * Throws KDBizException for a null or empty collection; callers rely on this to reject empty
     * input before any request is built.
     */
    private void validateParam(Collection<?> params) {
        if (CollectionUtils.isEmpty(params)) {
            throw new KDBizException(ResManager.loadKDString("参数不能为空。", "YzjUserPubCloudService_7",
                SYSTEM_TYPE));
        }
    }

    /**
     * 修改人员权重，只更改权重
     */
    @Override
    public void updateWeights(List<YzjUserModel> userList) {
        updatePersonProperty(userList, "weights", YzjUserModel::getWeights,
            YzjApiEnum.YZJ_USER_UPDATE_INFO);
    }

    /**
     * 按openId只更新人员的一个属性
     */
    @SuppressWarnings("unchecked")
    private void updatePersonProperty(List<YzjUserModel> userList, String key,
        Function<YzjUserModel, Object> getter, YzjApiEnum api) {
        if (YzjConfig.SYNCMODE_TO_CLOUDHUB != config.getSyncMode()) {
            return;
        }
        if (CollectionUtils.isEmpty(userList)) {
            return;
        }
        List<Map<String, Object>> paramList = new ArrayList<>(userList.size());
        for (YzjUserModel user : userList) {
            String openId = user.getOpenId();
            if (StringUtils.isBlank(openId)) {
                user.setOperSuccess(false);
                user.setOperMsg(ResManager.loadKDString("云之家公开码不能为空，请输入。", "YzjUserPubCloudService_3",
                    SYSTEM_TYPE));
                continue;
            }
            user.setOperSuccess(true);
            Map<String, Object> param = new HashMap<>(2);
            param.put(KEY_OPEN_ID, openId);
            param.put(key, getter.apply(user));
            paramList.add(param);
        }
        if (paramList.isEmpty()) {
            return;
        }
        Map<String, Object> mpUsers = new HashMap<>(1);
        mpUsers.put(PARAM_PERSONS, paramList);
        String sHttpResponse = genResponse(getApi(config, api.name()), mpUsers, userList);
        if (StringUtils.isBlank(sHttpResponse)) {
            return;
        }
        try {
            YzjUsersResponseModel yzjmdl =
                JSONUtils.cast(sHttpResponse, YzjUsersResponseModel.class);
            // A reply that parses to null leaves every model as marked above.
            if (yzjmdl == null) {
                logger.info("@.........云之家人员修改成功。");
                return;
            }
            if (!yzjmdl.isSuccess()) {
                String msg = yzjmdl.getError();
                for (YzjUserModel erpUser : userList) {
                    erpUser.setOperSuccess(false);
                    erpUser.setOperMsg(msg);
                }
            }
        } catch (Exception e) {
            throw new KDBizException(getExceptionMessage(e.getMessage(), sHttpResponse));
        }
    }

    /**
     * 按openId批量查询人员的主职、兼职信息
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<YzjJobQueryResult> getJobByOpenIds(Set<String> openIds) {
        if (CollectionUtils.isEmpty(openIds)) {
            return new ArrayList<>(0);
        }
        List<YzjJobQueryResult> userJobList = new ArrayList<>(openIds.size());
        BaseBatchHandler.handle(new ArrayList<>(openIds), 200, new IBaseBatchHandler() {
            @Override
            public void Handle(List list) {
                Map<String, Object> mpUsers = new HashMap<>(1);
                mpUsers.put("openIds", list);
                // A null model list means transport failures mark no model, and the affected chunk
                // simply contributes nothing.
                String sHttpResponse = genResponse(
                    getApi(config, YzjApiEnum.YZJ_USER_QUERY_PERSON_ORG_JOB_INFO.name()), mpUsers,
                    null);
                if (StringUtils.isBlank(sHttpResponse)) {
                    return;
                }
                try {
                    YzjUsersResponseModel yzjUsersResponseModel =
                        JSONUtils.cast(sHttpResponse,
                            YzjUsersResponseModel.class);
                    if (yzjUsersResponseModel == null || !yzjUsersResponseModel.isSuccess()) {
                        logger.info("获取人员职位信息失败：" + sHttpResponse);
                        return;
                    }
                    ArrayList<Map<String, Object>> dataList = yzjUsersResponseModel.getData();
                    if (CollectionUtils.isEmpty(dataList)) {
                        return;
                    }
                    // The data rows are serialized back to JSON and re-read as a list of
                    // YzjJobQueryResult, to turn the generic maps into typed objects.
                    userJobList.addAll((List<YzjJobQueryResult>) JSONUtils.cast(
                        JSONUtils.toString(dataList), ArrayList.class,
                        new Class[] {YzjJobQueryResult.class}));
                    // Walks the whole accumulated list, earlier chunks included, and copies each
                    // result's openId onto its master and slave YzjJobParam entries, so the
                    // remote-side entries carry the same openId field as the locally built ones.
                    for (YzjJobQueryResult yzjJobQueryResult : userJobList) {
                        String openId = yzjJobQueryResult.getOpenId();
                        YzjJobParam masterInfo = yzjJobQueryResult.getMasterInfo();
                        if (masterInfo != null) {
                            masterInfo.setOpenId(openId);
                        }
                        List<YzjJobParam> slaveInfos = yzjJobQueryResult.getSlaveInfos();
                        if (slaveInfos != null) {
                            for (YzjJobParam slaveInfo : slaveInfos) {
                                slaveInfo.setOpenId(openId);
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new KDBizException(getExceptionMessage(e.getMessage(), sHttpResponse));
                }
            }
        });
        return userJobList;
    }
}
