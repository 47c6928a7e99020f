/*
 * Gets a Yzj access token with the configured secret. A failed reply's error is left in the
 * config's msg, which getConfig wraps into its failure message.
 */
package kd.bos.yzj.config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.util.JSONUtils;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.YzjData;
import kd.bos.yzj.util.YzjUtils;

public class YzjTokenHelper {

    /** 获取AccessToken的接口 */
    public static final String API_GET_ACCESS_TOKEN = "/gateway/oauth2/token/getAccessToken";

    /**
     * 获取AccessToken，失败时返回null
     */
    @SuppressWarnings("unchecked")
    public static String getToken(YzjConfig config, String scope) {
        // Four entries go into a map sized for four; the timestamp is the current time in
        // milliseconds when the request is built.
        Map<String, Object> params = new HashMap<>(4);
        params.put("eid", config.getEid());
        params.put("secret", config.getYzjSecret());
        params.put("timestamp", System.currentTimeMillis());
        params.put("scope", scope);
        YzjData yzjData = new YzjData();
        yzjData.setApi(API_GET_ACCESS_TOKEN);
        yzjData.setParams(params);
        // Only the outcome recorded on yzjData is checked afterwards; when it is unsuccessful this
        // returns null without setting anything on config's msg.
        YzjUtils.postToken(config, yzjData);
        if (!yzjData.isSuccess()) {
            return null;
        }
        try {
            Map<String, Object> response = JSONUtils.cast(yzjData.getResponse(), HashMap.class);
            // Both conditions must hold: success must be exactly Boolean.TRUE, so a string "true"
            // fails, and data must be a map; otherwise the reply's error field goes into config's
            // msg, and String.valueOf turns a missing error into "null".
            if (!Boolean.TRUE.equals(response.get("success")) || !(response.get("data") instanceof Map)) {
                config.setMsg(String.valueOf(response.get(YzjUtils.ERROR)));
                return null;
            }
            Object token = ((Map<String, Object>) response.get("data")).get("accessToken");
            // A data map without accessToken also yields null, but leaves config's msg untouched.
            return token == null ? null : token.toString();
        } catch (IOException e) {
            // A reply that cannot be parsed as JSON puts the parser's message into config's msg.
            config.setMsg(e.getMessage());
            return null;
        }
    }
}
