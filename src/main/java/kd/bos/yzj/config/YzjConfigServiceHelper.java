/*
 * Builds a YzjConfig from the cached application parameter map and, for getConfig, completes it
 * with tenant, Eid and key data and an access token. getParameterConfig reads raw values through
 * the parseConfigValue2* helpers, each falling back to a default when the entry is blank.
 * getConfig then runs a fixed sequence on that object: it fills the Eid and key string from the
 * login cache when the Eid is blank, resolves a secret or private key, then requests a token. Each
 * step reads fields the earlier step wrote and sets success and msg. The other public methods are
 * thin readers over a fresh getParameterConfig call, so each call re-reads the cache.
 */
package kd.bos.yzj.config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.common.BaseAppParameterServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.CacheLoginData;
import kd.bos.util.EncryptUtils;
import kd.bos.yzj.model.YzjConfig;

import org.apache.commons.codec.binary.Base64;

public class YzjConfigServiceHelper {

    private static final Log logger = LogFactory.getLog(YzjConfigServiceHelper.class);

    /**
     * Keys looked up in the parameter map returned by BaseAppParameterServiceHelper; each is read
     * once in getParameterConfig.
     */
    public static final String PARAM_SYNC_MODE = "syncmode";
    public static final String PARAM_YZJ_URL = "yzjurl";
    public static final String PARAM_YZJ_SECRET = "yzjsecret";
    private static final String PARAM_IS_AUTO_SYNC = "isautosync";

    private static final String PARAM_IS_AUTO_CLEAR_SYNC_TASK = "isautoclearsynctask";

    private static final String PARAM_KEEP_SYNC_TASK_COUNT = "keepsynctaskcount";
    private static final String PARAM_ORG_DISABLE_LIMIT = "orgdisablelimit";
    private static final String PARAM_USER_DISABLE_LIMIT = "userdisablelimit";
    private static final String PARAM_YZJ_SYNC_ORG_IGNORE_OP = "yzjsyncorgignoreop";
    private static final String PARAM_YZJ_SYNC_USER_IGNORE_OP = "yzjsyncuserignoreop";
    private static final String PARAM_YZJ_SYNC_USER_IGNORE_PRO = "yzjsyncuserignorepro";
    private static final String PARAM_USER_TO_YZJ_IGNORE_OP = "usertoyzjignoreop";
    private static final String PARAM_USER_TO_YZJ_IGNORE_PRO = "usertoyzjignorepro";

    /**
     * Eid is the key for the enterprise id in the login-cache map, while PARAM_EID is its key in
     * the parameter map; KEY_DATA holds the Base64 key string in the same cache map.
     */
    public static final String EID = "Eid";
    public static final String PARAM_EID = "eid";
    private static final String KEY_DATA = "KeyData";

    /**
     * Matched as a plain substring of the configured URL by isPublicCloud(String).
     */
    private static final String YZJ_PUBLIC_DOMAIN_NAME = "w.yunzhijia.c";
    public static final String YZJ_DEPLOYMENT_MODE = "yzjdeploymentmode";
    public static final String YZJ_KEY = "yzjkey";
    public static final String YZJ_READ_KEY = "readkey";
    public static final String YZJ_IM_SERVICE_KEY = "imservicekey";
    public static final String SPLIT_COMMA = ",";
    private static final String DISABLEUSER = "disableuser";

    /**
     * 是否同步组织排序号给云之家的标志参数
     */
    private static final String SYNC_ORG_SORT_NUMBER_TO_YZJ = "syncorgsortnumbertoyzj";
    /**
     * 是否从云之家同步组织排序号到BOS的标志参数
     */
    private static final String SYNC_ORG_SORT_NUMBER_FROM_YZJ = "syncorgsortnumberfromyzj";
    /**
     * 云之家的行政组织根节点名称和BOS的根节点名称不一致的参数
     */
    private static final String YZJ_DIFFERENT_ROOT_ORG_NAME = "yzjdifferentrootorgname";



    /**
     * Enabled means the sync mode read from parameters is anything but 1; when the parameter map
     * is missing, the flag is whatever YzjConfig defaults to.
     */
    public static boolean isEnable(){
        YzjConfig config = getParameterConfig();
        boolean isEnable = config.isEnable();
        logger.info("云之家是否已启用:" + isEnable);
        return isEnable;
    }

    public static boolean isPublicCloud(){
        YzjConfig config = getParameterConfig();
        return config.isPublicCloud();
    }

    /**
     * Blank or null URLs count as not public; no parsing is done, so a URL containing the fragment
     * anywhere, in path or query too, matches.
     */
    public static boolean isPublicCloud(String yzjUrl){
        boolean isPublicCloud = false;
        if(StringUtils.isNotBlank(yzjUrl) && yzjUrl.contains(YZJ_PUBLIC_DOMAIN_NAME)){
            isPublicCloud = true;
        }
        logger.info("云之家是否已启用公有云:" + isPublicCloud);
        return isPublicCloud;
    }


    /**
     * Trims only on return; the stored config URL keeps any surrounding whitespace, which
     * getConfig later reports as an error.
     */
    public static String getYZJUrl(){
        YzjConfig config = getParameterConfig();
        String yzjUrl = config.getUrl();
        logger.info("云之家URL:" + yzjUrl);
        if(StringUtils.isBlank(yzjUrl)){
            return "";
        }else{
            return yzjUrl.trim();
        }
    }

    /**
     * 直接获取系统配置。
     *
     * @return YzjConfig - 云之家配置的系统参数
     */
    public static YzjConfig getParameterConfig() {

        // A missing parameter map yields success false with a message and every other field at its
        // YzjConfig default.
        YzjConfig config = new YzjConfig();
        Map<String, Object> paramMap = BaseAppParameterServiceHelper.getParameterFromCache();
        if (paramMap == null) {
            config.setSuccess(false);
            config.setMsg(ResManager.loadKDString("获取云之家的“系统参数”失败，请修改。", "YzjConfigServiceHelper_0", "bos-yunzhijia"));
        } else {
            config.setSuccess(true);

            Object deploymentModeParam = paramMap.get(YZJ_DEPLOYMENT_MODE);
            if (StringUtils.isNotBlank(deploymentModeParam)) {
                // parseInt throws NumberFormatException on a non-numeric value and nothing here
                // catches it, so a malformed entry fails the whole call; publicCloud becomes true
                // only for mode 1, and a blank entry leaves both fields at their defaults.
                int deploymentMode = Integer.parseInt(deploymentModeParam.toString());
                config.setDeploymentMode(deploymentMode);
                config.setPublicCloud(YzjConfig.DEPLOYMENT_MODE_PUBLIC == deploymentMode);
            }
            config.setEid(parseConfigValue2StringType(PARAM_EID, paramMap, config.getEid()));
            config.setKeyStr(parseConfigValue2StringType(YZJ_KEY, paramMap, config.getKeyStr()));
            config.setReadKey(parseConfigValue2StringType(YZJ_READ_KEY, paramMap, config.getReadKey()));
            config.setImServiceKey(parseConfigValue2StringType(YZJ_IM_SERVICE_KEY, paramMap, config.getImServiceKey()));

            // URL and secret default to an empty string rather than the YzjConfig default, so
            // later blank checks see "" when they are unset.
            config.setUrl(parseConfigValue2StringType(PARAM_YZJ_URL, paramMap, ""));
            config.setYzjSecret(parseConfigValue2StringType(PARAM_YZJ_SECRET, paramMap, ""));
            config.setSyncMode(parseConfigValue2IntType(PARAM_SYNC_MODE, paramMap, config.getSyncMode()));
            // Derived from the resolved sync mode, so an absent entry falls back to the YzjConfig
            // default sync mode when deciding enablement.
            config.setEnable(config.getSyncMode() != YzjConfig.SYNCMODE_DISABLE_CLOUDHUB);

            config.setSyncOrgSortNumberToYzj(parseConfigValue2BooleanType(SYNC_ORG_SORT_NUMBER_TO_YZJ, paramMap, Boolean.FALSE));
            config.setSyncOrgSortNumberFromYzj(parseConfigValue2BooleanType(SYNC_ORG_SORT_NUMBER_FROM_YZJ, paramMap, Boolean.FALSE));
            config.setYzjDifferentRootOrgName(parseConfigValue2BooleanType(YZJ_DIFFERENT_ROOT_ORG_NAME, paramMap, Boolean.FALSE));
            // Unlike the other flags, disabling users defaults to true when the parameter is
            // blank; Boolean.parseBoolean turns any value other than "true" (any case) into false.
            config.setDisableuser(parseConfigValue2BooleanType(DISABLEUSER, paramMap, Boolean.TRUE));

            config.setAutoSync(parseConfigValue2BooleanType(PARAM_IS_AUTO_SYNC, paramMap, config.isAutoSync()));
            config.setAutoClearSyncTask(parseConfigValue2BooleanType(PARAM_IS_AUTO_CLEAR_SYNC_TASK, paramMap, config.isAutoClearSyncTask()));
            config.setKeepSyncTaskCount(parseConfigValue2IntType(PARAM_KEEP_SYNC_TASK_COUNT, paramMap, config.getKeepSyncTaskCount()));

            config.setOrgDisableLimit(parseConfigValue2IntType(PARAM_ORG_DISABLE_LIMIT, paramMap, config.getOrgDisableLimit()));
            config.setUserDisableLimit(parseConfigValue2IntType(PARAM_USER_DISABLE_LIMIT, paramMap, config.getUserDisableLimit()));

            // The lists are appended to the collections YzjConfig already holds rather than
            // replacing them.
            config.getOrgIgnoreOperations().addAll(parseConfigValue2CollectionType(PARAM_YZJ_SYNC_ORG_IGNORE_OP, paramMap));
            config.getUserIgnoreOperations().addAll(parseConfigValue2CollectionType(PARAM_YZJ_SYNC_USER_IGNORE_OP, paramMap));
            config.getUserIgnoreProperties().addAll(parseConfigValue2CollectionType(PARAM_YZJ_SYNC_USER_IGNORE_PRO, paramMap));
            config.getUserToYzjIgnoreOperations().addAll(parseConfigValue2CollectionType(PARAM_USER_TO_YZJ_IGNORE_OP, paramMap));
            config.getUserToYzjIgnoreProperties().addAll(parseConfigValue2CollectionType(PARAM_USER_TO_YZJ_IGNORE_PRO, paramMap));
        }
        logger.info("云之家参数[getParameterConfig]：" + config.getSystemParam());
        return config;
    }

    /**
     * Blankness is decided by StringUtils.isBlank on the raw object, so null and whitespace-only
     * entries both give the default; otherwise toString is returned untrimmed.
     */
    private static String parseConfigValue2StringType(String key, Map<String, Object> paramMap, String defaultValue) {

        Object config = paramMap.get(key);
        if (StringUtils.isBlank(config)) {
            return defaultValue;
        } else {
            return config.toString();
        }
    }

    private static boolean parseConfigValue2BooleanType(String key, Map<String, Object> paramMap, boolean defaultValue) {

        Object config = paramMap.get(key);
        if (StringUtils.isBlank(config)) {
            return defaultValue;
        } else {
            return Boolean.parseBoolean(config.toString());
        }
    }

    /**
     * Non-numeric entries throw NumberFormatException to the caller instead of falling back to the
     * default.
     */
    private static int parseConfigValue2IntType(String key, Map<String, Object> paramMap, int defaultValue) {
        Object config = paramMap.get(key);
        if (StringUtils.isBlank(config)) {
            return defaultValue;
        } else {
            return Integer.parseInt(config.toString());
        }
    }

    /**
     * Blank tokens are dropped after splitting on commas, so "a,,b" gives [a, b] whether or not
     * the split keeps empty pieces; a blank entry yields a new empty list.
     */
    private static List<String> parseConfigValue2CollectionType(String key, Map<String, Object> paramMap) {
        Object config = paramMap.get(key);
        if (StringUtils.isBlank(config)) {
            return new ArrayList<>(0);
        } else {
            String[] values = StringUtils.split(config.toString(), SPLIT_COMMA);
            List<String> result = new ArrayList<>(values.length);
            for (String value : values) {
                if (StringUtils.isNotBlank(value)) {
                    result.add(value);
                }
            }
            return result;
        }
    }


    /**
     * 从服务器缓存中取云之家配置的“系统参数”，并在系统参数中解析出Eid、密钥。
     * i、若系统参数没有Eid，则会去系统集成服务的缓存获取。
     * ii、有可用密钥时，向云之家服务器获取AccessToken。
     *
     * @return YzjConfig
     */
    public static YzjConfig getConfig() {

        YzjConfig config = getParameterConfig();
        // Stops before touching the request context or the network when the parameters failed to
        // load or the sync mode is 1.
        if (!config.isSuccess() || !config.isEnable()) {
            return config;
        }
        // 获取数据中心租户ID
        RequestContext requestContext = RequestContext.get();
        String tenantId = requestContext.getTenantId();
        config.setTenantId(tenantId);

        // i.若系统参数没填Eid，则读取系统集成服务缓存的信息。 注意此方法内无异常捕获，以后修改要手动注意
        if (StringUtils.isBlank(config.getEid())) {
            // Must run before getYzjSecret, which reads the key string this may fill from the
            // cache.
            getConfigFromMc(config);
        }
        getYzjSecret(config);
        // The token step only proceeds on a non-blank secret, so when getYzjSecret took the
        // private-key path no token is requested and apiUseToken keeps its default.
        getTokenByYzjSecret(config);
        if (!config.isSuccess()) {
            // Replaces the failure message with a more specific one; whitespace in the untrimmed
            // URL is checked first, so a non-numeric Eid is reported only when the URL is free of
            // whitespace.
            if (StringUtils.containsWhitespace(config.getUrl())) {
                config.setMsg(ResManager.getKDString("BosYunzhijia_1", "bos-yunzhijia", config.getUrl()));
            } else if (!StringUtils.isNumeric(config.getEid())) {
                config.setMsg(ResManager.getKDString("BosYunzhijia_2", "bos-yunzhijia", config.getEid()));
            }
        }

        logger.info("云之家参数[getConfig]：" + config.getSystemParam());
        return config;
    }

    private static void getYzjSecret(YzjConfig config) {

        // An explicitly configured secret wins; otherwise, in sync mode 2, useReadKey copies the
        // read key into the secret as a side effect and the private key is never parsed.
        if (StringUtils.isNotBlank(config.getYzjSecret()) || useReadKey(config)) {
            return;
        }

        // 获取并解析私钥
        String oldBase64Key = config.getKeyStr();
        if (StringUtils.isBlank(oldBase64Key)) {
            String msg;
            // The missing-key message names the read key in mode 2, because that mode reaches here
            // only when the read key is blank too.
            if (YzjConfig.SYNCMODE_FROM_CLOUDHUB == config.getSyncMode()) {
                msg = ResManager.loadKDString("请在“系统参数”配置云之家的“只读密钥”。", "YzjConfigServiceHelper_4", "bos-yunzhijia");
            } else {
                msg = ResManager.loadKDString("请在“系统参数”配置云之家的“系统集成密钥”。", "YzjConfigServiceHelper_1", "bos-yunzhijia");
            }
            logger.info(msg);
            config.setMsg(msg);
            config.setSuccess(false);
        } else {
            // Decoding happens outside the try; only a failure to restore the key is caught and
            // turned into success false with a message.
            byte[] keyByte = Base64.decodeBase64(oldBase64Key.getBytes(StandardCharsets.UTF_8));
            try {
                config.setKey(EncryptUtils.restorePrivateKey(keyByte));
                config.setKeyStr(oldBase64Key);
                config.setSuccess(true);
            } catch (Exception e) {
                String msg = ResManager.loadKDString("密钥转换失败，请检查“系统参数”配置的云之家“系统集成密钥”是否正确。", "YzjConfigServiceHelper_2", "bos-yunzhijia");
                logger.info(msg + e.getMessage());
                config.setMsg(msg);
                config.setSuccess(false);
            }
        }
    }

    /**
     * Mutates config: on true, the secret field now holds the read key, which callers rely on.
     */
    private static boolean useReadKey(YzjConfig config) {
        if (YzjConfig.SYNCMODE_FROM_CLOUDHUB == config.getSyncMode() && StringUtils.isNotBlank(config.getReadKey())) {
            config.setYzjSecret(config.getReadKey());
            return true;
        }
        return false;
    }

    private static void getTokenByYzjSecret(YzjConfig config) {

        String yzjSecret = config.getYzjSecret();
        if (StringUtils.isBlank(yzjSecret)) {
            return;
        }

        //如果使用只读密钥，先使用只读密钥去获取accessToken,如果拿不到Token，那么再换用原密钥来获取AccessToken
        boolean useReadKey = useReadKey(config);
        // Example with configured secret S, mode 2 and read key R: useReadKey swaps the secret to
        // R, so this first request uses R.
        config.setToken(YzjTokenHelper.getToken(config, "resGroupSecret"));

        //如果是使用只读密钥，那么重置密钥，重置状态和错误信息，重新获取Token
        config.setYzjSecret(yzjSecret);
        if (useReadKey && StringUtils.isBlank(config.getToken())) {
            config.setSuccess(true);
            config.setMsg("");
            config.setToken(YzjTokenHelper.getToken(config, "resGroupSecret"));
        }

        // Whatever message the last attempt left is wrapped into the failure text; with none, a
        // generic message is used.
        if (StringUtils.isBlank(config.getToken())) {
            String error = config.getMsg();
            String msg;
            if (StringUtils.isBlank(error)) {
                msg = ResManager.loadKDString("获取云之家的AccessToken失败，请确认云之家的系统参数是否正确。",
                        "YzjConfigServiceHelper_3", "bos-yunzhijia");
            } else {
                msg = ResManager.loadKDString("获取云之家的AccessToken失败，原因是“%s”。",
                        "YzjConfigServiceHelper_5", "bos-yunzhijia", error);
            }
            config.setMsg(msg);
            config.setSuccess(false);
        } else {
            config.setApiUseToken(true);
        }
    }

    private static void getConfigFromMc(YzjConfig config) {

        // Recomputed from the URL substring, overriding the value getParameterConfig took from the
        // deployment mode, but only on this blank-Eid path.
        config.setPublicCloud(isPublicCloud(config.getUrl()));
        //从系统集成服务的缓存获取
        // The cache is keyed per account: the account id selects a cache type, and that type
        // selects the map of Eid and key data.
        String cacheKey = CacheKeyUtil.getAcctId();
        String cacheType = CacheLoginData.getType4YzjEKey(cacheKey);
        Map<String, String> mpEidKey = CacheLoginData.getCache(cacheType);
        // With no cached map, the Eid stays blank and keyStr keeps the parameter value.
        if (mpEidKey == null) {
            return;
        }
        // Both fields are overwritten from the map, replacing any key string set in the
        // parameters.
        config.setEid(mpEidKey.get(EID));
        config.setKeyStr(mpEidKey.get(KEY_DATA));
    }
}
