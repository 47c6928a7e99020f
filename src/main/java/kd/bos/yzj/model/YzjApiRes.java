/*
 * The outcome of one item of a batch call, keyed by msgId.
 */
package kd.bos.yzj.model;

public class YzjApiRes {

    private boolean success;

    private String msgId;

    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
