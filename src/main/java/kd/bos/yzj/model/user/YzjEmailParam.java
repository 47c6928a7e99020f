/*
 * A person's new email, by openId.
 */
package kd.bos.yzj.model.user;

/**
 * An immutable pair set once in the constructor; neither value is checked, so a null openId or
 * email passes through unchanged.
 */
public class YzjEmailParam {

    private final String openId;

    private final String email;

    public YzjEmailParam(String openId, String email) {
        this.openId = openId;
        this.email = email;
    }

    public String getOpenId() {
        return openId;
    }

    public String getEmail() {
        return email;
    }
}
