/*
 * One call to the Yzj open API: the api path and params that go out, and the outcome that comes
 * back (success, msg, the raw response and the data rows read from it).
 */
package kd.bos.yzj.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YzjData {

    private String api;

    /**
     * 接口参数，Map或List
     */
    private Object params;

    private boolean success;

    private String msg;

    /**
     * 云之家返回的原始信息
     */
    private String response;

    /**
     * 是否全量获取，全量获取接口使用较长的超时时间
     */
    private boolean getAll;

    private final List<Map<String, Object>> dataList = new ArrayList<>();

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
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

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public boolean isGetAll() {
        return getAll;
    }

    public void setGetAll(boolean getAll) {
        this.getAll = getAll;
    }

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }
}
