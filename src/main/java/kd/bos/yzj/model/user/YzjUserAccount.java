/*
 * A person's account, of which only the mobile is sent.
 */
package kd.bos.yzj.model.user;

public class YzjUserAccount {

    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
