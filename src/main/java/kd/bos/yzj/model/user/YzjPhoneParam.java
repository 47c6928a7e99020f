/*
 * A person's new phone, by openId.
 */
package kd.bos.yzj.model.user;

/**
 * An immutable pair set once in the constructor; neither value is checked, so a null openId or
 * phone passes through unchanged.
 */
public class YzjPhoneParam {

    private final String openId;

    private final String phone;

    public YzjPhoneParam(String openId, String phone) {
        this.openId = openId;
        this.phone = phone;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhone() {
        return phone;
    }
}
