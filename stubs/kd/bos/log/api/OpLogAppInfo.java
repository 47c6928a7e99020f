/*
 * 宿主平台替身：一条操作日志。
 */
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo {

    private String bizAppID;
    private String bizObjID;
    private String opName;
    private String opDesc;
    private String modifyContent;
    private String modifyContentTag;

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOpName(String opName, MultiLangEnumBridge bridge) {
        this.opName = bridge + "(" + opName + ")";
    }

    public void setOpDesc(MultiLangEnumBridge bridge, Object[] args) {
        this.opDesc = String.format(bridge.toString(), args);
    }

    public void setModifyContent(String modifyContent) {
        this.modifyContent = modifyContent;
    }

    public void setModifyContentTag(String modifyContentTag) {
        this.modifyContentTag = modifyContentTag;
    }

    @Override
    public String toString() {
        return "[" + bizAppID + "/" + bizObjID + "] " + opName + " " + opDesc
                + (modifyContent == null ? "" : "\r\n" + modifyContent);
    }
}
