/*
 * Groups one employee's openId with a main-department YzjJobParam and a list of further
 * YzjJobParam entries kept apart from it.
 */
package kd.bos.yzj.model.user;

import java.util.List;

public class YzjJobQueryResult {

    /**
     * 员工openId
     */
    private String openId;

    /**
     * 主部门
     */
    private YzjJobParam masterInfo;

    /**
     * 兼职信息（除主部门外的信息）
     */
    private List<YzjJobParam> slaveInfos;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public YzjJobParam getMasterInfo() {
        return masterInfo;
    }

    public void setMasterInfo(YzjJobParam masterInfo) {
        this.masterInfo = masterInfo;
    }

    /**
     * slaveInfos has no default, so this returns null until setSlaveInfos is called. The list is
     * returned by reference.
     */
    public List<YzjJobParam> getSlaveInfos() {
        return slaveInfos;
    }

    public void setSlaveInfos(List<YzjJobParam> slaveInfos) {
        this.slaveInfos = slaveInfos;
    }
}
