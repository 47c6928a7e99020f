/*
 * Mutable settings holder for the Yzj integration, covering deployment and sync mode codes,
 * connection values such as url, eid, keys, token and secret, sync task numbers, separate ignore
 * lists for org and user data, and a success flag with a message. Every field is read and written
 * through a plain getter and setter, with no validation and no cross-field checks, so callers
 * decide what values mean and keep related fields consistent. getSystemParam is the only derived
 * output: it renders a fixed subset of the settings as a single text line.
 */
package kd.bos.yzj.model;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

public class YzjConfig {

    /**
     * Codes for deploymentMode, whose default is 1. Nothing in this class ties them to
     * publicCloud, which is a separate flag set on its own.
     */
    public static final int DEPLOYMENT_MODE_PUBLIC = 1;
    public static final int DEPLOYMENT_MODE_PRIVATE = 2;

    /**
     * Codes for syncMode, which starts at SYNCMODE_FROM_CLOUDHUB (2). The setter accepts any int,
     * so values outside 1 to 3 are stored unchanged.
     */
    public static final int SYNCMODE_DISABLE_CLOUDHUB = 1;
    public static final int SYNCMODE_FROM_CLOUDHUB = 2;
    public static final int SYNCMODE_TO_CLOUDHUB = 3;

    /**
     * Defaults to 0 and never appears in getSystemParam output.
     */
    private int startModel;

    /**
     * 是否启用云之家集成
     */
    private boolean enable;

    /**
     * Independent of enable; it defaults to false and is also left out of getSystemParam.
     */
    private boolean disableuser;

    public boolean isDisableuser() {
        return disableuser;
    }

    public void setDisableuser(boolean disableuser) {
        this.disableuser = disableuser;
    }

    public int getStartModel() {
        return startModel;
    }

    public void setStartModel(int startModel) {
        this.startModel = startModel;
    }

    /**
     * 部署方式，1-公有云，2-私有云
     */
    private int deploymentMode = DEPLOYMENT_MODE_PUBLIC;

    /**
     * 同步模式，1-禁用云之家同步，2-从云之家同步，3-同步到云之家
     */
    private int syncMode = SYNCMODE_FROM_CLOUDHUB;

    /**
     * 是否公有云
     */
    private boolean publicCloud = true;

    /**
     * 访问云之家服务的url
     */
    private String url = "";

    /**
     * Has no default, so it stays null until set, and getSystemParam then prints it as
     * [tenantId]null.
     */
    private String tenantId;

    /**
     * 云之家企业号
     */
    private String eid = "";

    /**
     * 连接云之家服务的key
     */
    private Key key = null;
    /**
     * Held apart from key: setting one never updates the other, so code that reads both depends on
     * both having been set.
     */
    private String keyStr = null;

    private String readKey;

    private String imServiceKey;

    /**
     * 是否自动同步数据
     */
    private boolean autoSync;

    /**
     * 是否自动清理多余的同步任务
     */
    private boolean autoClearSyncTask;

    /**
     * 保留同步任务的数量
     */
    private int keepSyncTaskCount = 20;

    /**
     * 同步失败重试的次数
     */
    private int retryCount = 3;

    /**
     * Defaults are 20 and 100. The setters take any int, including zero or negative values,
     * without checking.
     */
    private int orgDisableLimit = 20;
    private int userDisableLimit = 100;

    /**
     * The flag and the token are independent, so apiUseToken can be true while token is still
     * null, because neither setter looks at the other.
     */
    private boolean apiUseToken;
    private String token;

    private String yzjSecret;

    /**
     * All five ignore lists start empty rather than null, so the getters return a usable list
     * until a setter replaces it. Passing null to a setter makes the matching getter return null.
     */
    private List<String> orgIgnoreOperations = new ArrayList<>();
    private List<String> userIgnoreOperations = new ArrayList<>();
    private List<String> userIgnoreProperties = new ArrayList<>();

    /**
     * These lists are separate from the userIgnore lists above, so an entry placed in one has no
     * effect on the other.
     */
    private List<String> userToYzjIgnoreOperations = new ArrayList<>();
    private List<String> userToYzjIgnoreProperties = new ArrayList<>();
    
    /**
     * 是否将kd中的部门排序号同步到云之家
     */
    private boolean syncOrgSortNumberToYzj;
    
    /**
     * 是否将云之家中的部门排序号同步到kd
     */
    private boolean syncOrgSortNumberFromYzj;

    private boolean yzjDifferentRootOrgName;
    
    /**
     * success starts false and msg starts as an empty string rather than null, so getMsg returns
     * non-null unless setMsg is given null.
     */
    private boolean success;

    private String msg = "";

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getDeploymentMode() {
        return deploymentMode;
    }

    /**
     * Leaves publicCloud unchanged; the two fields change only through their own setters.
     */
    public void setDeploymentMode(int deploymentMode) {
        this.deploymentMode = deploymentMode;
    }

    public int getSyncMode() {
        return syncMode;
    }

    public void setSyncMode(int syncMode) {
        this.syncMode = syncMode;
    }

    public boolean isPublicCloud() {
        return publicCloud;
    }

    public void setPublicCloud(boolean publicCloud) {
        this.publicCloud = publicCloud;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public String getKeyStr() {
        return keyStr;
    }

    public void setKeyStr(String keyStr) {
        this.keyStr = keyStr;
    }

    public String getReadKey() {
        return readKey;
    }

    public String getImServiceKey() {
        return imServiceKey;
    }

    public void setImServiceKey(String imServiceKey) {
        this.imServiceKey = imServiceKey;
    }

    public void setReadKey(String readKey) {
        this.readKey = readKey;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public boolean isAutoClearSyncTask() {
        return autoClearSyncTask;
    }

    public void setAutoClearSyncTask(boolean autoClearSyncTask) {
        this.autoClearSyncTask = autoClearSyncTask;
    }

    public int getKeepSyncTaskCount() {
        return keepSyncTaskCount;
    }

    /**
     * Stored exactly as given, with no check against zero or against autoClearSyncTask.
     */
    public void setKeepSyncTaskCount(int keepSyncTaskCount) {
        this.keepSyncTaskCount = keepSyncTaskCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getOrgDisableLimit() {
        return orgDisableLimit;
    }

    public void setOrgDisableLimit(int orgDisableLimit) {
        this.orgDisableLimit = orgDisableLimit;
    }

    public int getUserDisableLimit() {
        return userDisableLimit;
    }

    public void setUserDisableLimit(int userDisableLimit) {
        this.userDisableLimit = userDisableLimit;
    }

    public boolean isApiUseToken() {
        return apiUseToken;
    }

    public void setApiUseToken(boolean apiUseToken) {
        this.apiUseToken = apiUseToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getYzjSecret() {
        return yzjSecret;
    }

    public void setYzjSecret(String yzjSecret) {
        this.yzjSecret = yzjSecret;
    }

    /**
     * Returns the live list itself, so adding to or removing from the result changes this config
     * directly.
     */
    public List<String> getOrgIgnoreOperations() {
        return orgIgnoreOperations;
    }

    /**
     * Stores the caller's list by reference, not a copy, so later changes the caller makes to that
     * list show up here.
     */
    public void setOrgIgnoreOperations(List<String> orgIgnoreOperations) {
        this.orgIgnoreOperations = orgIgnoreOperations;
    }

    public List<String> getUserIgnoreOperations() {
        return userIgnoreOperations;
    }

    public void setUserIgnoreOperations(List<String> userIgnoreOperations) {
        this.userIgnoreOperations = userIgnoreOperations;
    }

    public List<String> getUserIgnoreProperties() {
        return userIgnoreProperties;
    }

    public void setUserIgnoreProperties(List<String> userIgnoreProperties) {
        this.userIgnoreProperties = userIgnoreProperties;
    }

    public List<String> getUserToYzjIgnoreOperations() {
        return userToYzjIgnoreOperations;
    }

    public void setUserToYzjIgnoreOperations(List<String> userToYzjIgnoreOperations) {
        this.userToYzjIgnoreOperations = userToYzjIgnoreOperations;
    }

    public List<String> getUserToYzjIgnoreProperties() {
        return userToYzjIgnoreProperties;
    }

    public void setUserToYzjIgnoreProperties(List<String> userToYzjIgnoreProperties) {
        this.userToYzjIgnoreProperties = userToYzjIgnoreProperties;
    }
    
    public boolean isSyncOrgSortNumberToYzj() {
        return syncOrgSortNumberToYzj;
    }

    public void setSyncOrgSortNumberToYzj(boolean syncOrgSortNumberToYzj) {
        this.syncOrgSortNumberToYzj = syncOrgSortNumberToYzj;
    }

    public boolean isSyncOrgSortNumberFromYzj() {
        return syncOrgSortNumberFromYzj;
    }

    public void setSyncOrgSortNumberFromYzj(boolean syncOrgSortNumberFromYzj) {
        this.syncOrgSortNumberFromYzj = syncOrgSortNumberFromYzj;
    }

    public boolean isYzjDifferentRootOrgName() {
        return yzjDifferentRootOrgName;
    }

    public void setYzjDifferentRootOrgName(boolean yzjDifferentRootOrgName) {
        this.yzjDifferentRootOrgName = yzjDifferentRootOrgName;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    
    /**
     * Builds one string of [name]value pairs in a fixed order, with no separators between pairs.
     * For example, with enable true, syncMode 2, publicCloud true and url empty, the result begins
     * [isEnable]true[syncMode]2[isPublicCloud]true[url]. Only fourteen settings are included.
     * deploymentMode, retryCount, startModel, disableuser, apiUseToken, the key, token and secret
     * fields and the ignore lists are all left out.
     */
    public String getSystemParam() {
        // %s prints booleans and ints through String.valueOf and prints a null String as null, so
        // no field here can make the formatting throw.
        String format = "[%s]%s";
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(format, "isEnable", enable));
        sb.append(String.format(format, "syncMode", syncMode));
        sb.append(String.format(format, "isPublicCloud", publicCloud));
        sb.append(String.format(format, "url", url));
        sb.append(String.format(format, "tenantId", tenantId));
        sb.append(String.format(format, "eid", eid));
        sb.append(String.format(format, "isAutoSync", autoSync));
        sb.append(String.format(format, "isAutoClearSyncTask", autoClearSyncTask));
        sb.append(String.format(format, "keepSyncTaskCount", keepSyncTaskCount));
        sb.append(String.format(format, "orgDisableLimit", orgDisableLimit));
        sb.append(String.format(format, "userDisableLimit", userDisableLimit));
        sb.append(String.format(format, "syncOrgSortNumberToYzj", syncOrgSortNumberToYzj));
        sb.append(String.format(format, "syncOrgSortNumberFromYzj", syncOrgSortNumberFromYzj));
        // The label written here is differentRootOrgName, not the field name
        // yzjDifferentRootOrgName, which matters when matching this output by name.
        sb.append(String.format(format, "differentRootOrgName", yzjDifferentRootOrgName));
        return sb.toString();
    }
}
