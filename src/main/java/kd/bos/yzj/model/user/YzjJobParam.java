/*
 * One job of a person in one organization: sent to add, delete or change part-time jobs and to
 * move the master department, and read back from the job queries.
 */
package kd.bos.yzj.model.user;

public class YzjJobParam {

    private String openId;

    private String orgId;

    /**
     * 职位，多个以“,”分隔
     */
    private String jobTitle;

    private Integer weights;

    private String commitId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public Integer getWeights() {
        return weights;
    }

    public void setWeights(Integer weights) {
        this.weights = weights;
    }

    public String getCommitId() {
        return commitId;
    }

    public void setCommitId(String commitId) {
        this.commitId = commitId;
    }
}
