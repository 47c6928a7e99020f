/*
 * 宿主平台替身：当前请求的上下文，只给出租户ID。
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getTenantId() {
        return System.getProperty("kd.tenantId", "");
    }
}
