/*
 * The envelope of a Yzj reply: success, error, errorCode and the data rows.
 */
package kd.bos.yzj.model.user;

import java.util.ArrayList;
import java.util.Map;

/**
 * YzjService fills this from the reply text with JSONUtils.cast, in both readData and
 * parseResponse.
 */
public class YzjUsersResponseModel {

    /**
     * A primitive, so a reply with no success key reads as false and is treated as a failure.
     */
    private boolean success;

    private String error;

    /**
     * Kept from the reply, but YzjService reads only the success flag, the error text and the data
     * rows.
     */
    private String errorCode;

    /**
     * Null when the reply has no data; both readers in YzjService check for null before using it.
     */
    private ArrayList<Map<String, Object>> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public ArrayList<Map<String, Object>> getData() {
        return data;
    }

    public void setData(ArrayList<Map<String, Object>> data) {
        this.data = data;
    }
}
