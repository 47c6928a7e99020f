/*
 * One person as sent to and read back from Yzj. The model itself is serialized as the persons
 * payload of add and update, and each call writes its outcome onto operSuccess and operMsg.
 */
package kd.bos.yzj.model.user;

import java.util.List;
import java.util.Map;

/**
 * Every field starts as null except orgUserType, which starts at 0, and operSuccess, which starts
 * at true.
 */
public class YzjUserModel {

    /**
     * 云之家人员公开码
     */
    private String openId;

    /**
     * Set by the example and test helpers on every person they build, along with phone,
     * department, yzjOrgId, jobTitle, jobNo and status.
     */
    private String name;

    /**
     * 手机号码
     */
    private String phone;

    /**
     * Updated on its own through YzjEmailParam, which carries only the openId and the new address.
     */
    private String email;

    private String photoUrl;

    /**
     * 部门全名
     */
    private String department;

    /**
     * 苍穹部门ID，设置部门负责人时作为commitId
     */
    private Long departmentID;

    /**
     * 云之家主职部门ID
     */
    private String yzjOrgId;

    /**
     * 工号
     */
    private String jobNo;

    /**
     * 职位，多个以“,”分隔
     */
    private String jobTitle;

    /**
     * A free-form string; nothing here checks its value.
     */
    private String gender;

    /**
     * 状态，1为启用
     */
    private String status;

    /**
     * Kept as a string, so no date format is enforced here.
     */
    private String birthday;

    /**
     * A String rather than a boolean, which is why the getter is getIsHidePhone and not
     * isHidePhone.
     */
    private String isHidePhone;

    /**
     * A primitive int, so it can never be null and reads as 0 when unset, unlike weights, which
     * stays null.
     */
    private int orgUserType;

    /**
     * 积分（排序号）
     */
    private Integer weights;

    /**
     * The account carries only a mobile, and it stays null unless set.
     */
    private YzjUserAccount account;

    /**
     * 兼职，每项含orgId、jobTitle
     */
    private List<Map<String, String>> partJob;

    /**
     * 需要新增的直接上级openId
     */
    private List<String> addSuperiorList;

    /**
     * 需要删除的直接上级openId
     */
    private List<String> deleteSuperiorList;

    /**
     * 本次操作是否成功，默认成功：新增只给仍为成功的人员回写结果
     */
    private boolean operSuccess = true;

    /**
     * Null until a call writes a message onto this model.
     */
    private String operMsg;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public Long getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(Long departmentID) {
        this.departmentID = departmentID;
    }

    public String getYzjOrgId() {
        return yzjOrgId;
    }

    public void setYzjOrgId(String yzjOrgId) {
        this.yzjOrgId = yzjOrgId;
    }

    public String getJobNo() {
        return jobNo;
    }

    public void setJobNo(String jobNo) {
        this.jobNo = jobNo;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIsHidePhone() {
        return isHidePhone;
    }

    public void setIsHidePhone(String isHidePhone) {
        this.isHidePhone = isHidePhone;
    }

    public int getOrgUserType() {
        return orgUserType;
    }

    public void setOrgUserType(int orgUserType) {
        this.orgUserType = orgUserType;
    }

    public Integer getWeights() {
        return weights;
    }

    public void setWeights(Integer weights) {
        this.weights = weights;
    }

    public YzjUserAccount getAccount() {
        return account;
    }

    public void setAccount(YzjUserAccount account) {
        this.account = account;
    }

    public List<Map<String, String>> getPartJob() {
        return partJob;
    }

    /**
     * Keeps the reference it is given, so changes the caller later makes to the list are seen
     * through this model.
     */
    public void setPartJob(List<Map<String, String>> partJob) {
        this.partJob = partJob;
    }

    public List<String> getAddSuperiorList() {
        return addSuperiorList;
    }

    /**
     * Stores the given list as it is; the example wraps the list in an ArrayList before setting it
     * here.
     */
    public void setAddSuperiorList(List<String> addSuperiorList) {
        this.addSuperiorList = addSuperiorList;
    }

    public List<String> getDeleteSuperiorList() {
        return deleteSuperiorList;
    }

    public void setDeleteSuperiorList(List<String> deleteSuperiorList) {
        this.deleteSuperiorList = deleteSuperiorList;
    }

    public boolean isOperSuccess() {
        return operSuccess;
    }

    /**
     * Because add writes results back only for models still marked successful, setting this to
     * false before add keeps add from writing to that model.
     */
    public void setOperSuccess(boolean operSuccess) {
        this.operSuccess = operSuccess;
    }

    public String getOperMsg() {
        return operMsg;
    }

    public void setOperMsg(String operMsg) {
        this.operMsg = operMsg;
    }
}
