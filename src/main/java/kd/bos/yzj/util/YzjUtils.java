/*
 * Sends requests to the Yunzhijia (云之家) open API and converts phone numbers between the Cosmic and
 * Yunzhijia formats. The public post builds a form body, either plain JSON with an access token or
 * encrypted with the configured key, and postToken sends its params as the body unchanged. Both
 * then go through the private post, which retries the HTTP call and normalises an empty "data"
 * field. It writes the outcome into the YzjData and, for token calls, the YzjConfig, then records
 * an operation log. Phone and email values are masked or dropped in every log line built from
 * request parameters or responses.
 */
package kd.bos.yzj.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.EncryptUtils;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.YzjData;
import kd.bos.yzj.model.user.YzjUserModel;
import kd.bos.yzj.model.user.YzjUsersResponseModel;

public class YzjUtils {

    private static final Log logger = LogFactory.getLog(YzjUtils.class);

    /**
     * 超时时间
     */
    private static final int DEFAULT_CONNECTIONTIMEOUT = 1000 * 60;
    /**
     * A get-all call gets a 60 s connect and 180 s read timeout; any other call gets 10 s and 30
     * s.
     */
    private static final int DEFAULT_READTIMEOUT = 1000 * 60 * 3;
    private static final int DEFAULT_CONNECTIONTIMEOUT_SINGLETON = 1000 * 10;
    private static final int DEFAULT_READTIMEOUT_SINGLETON = 1000 * 30;
    public static final String GLOBAL_PHONE_START = "+";
    public static final String GLOBAL_PHONE_SPLIT = "-";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR = "error";
    /**
     * 全量获取接口的名称后缀
     */
    private static final String API_GET_ALL = "getall";
    private static final String PRIVATE_SYMBOL = "***";

    /**
     * 调用云之家接口
     *
     * @param yzjConfig 云之家配置信息
     * @param yzjData   云之家接口信息
     */
    public static void post(YzjConfig yzjConfig, YzjData yzjData) {
        // With no YzjData nothing is sent and nothing is recorded, since results are reported only
        // through that object.
        if (yzjData == null) {
            return;
        }

        Object paramMap = yzjData.getParams();
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }

        String api = yzjData.getApi();
        String paramJson = "";
        Map<String, Object> body = null;
        try {
            // The body JSON is built before filterPrivateMsg runs. That filter may strip phone and
            // email from the same maps in place, so the request still carries them while the log
            // does not.
            paramJson = JSONUtils.toString(paramMap);
            String paramLog = filterPrivateMsg(paramMap);
            logger.info(String.format("调用云之家接口[%s]，参数：%s", api, paramLog));
            body = getHttpRequestBody(yzjConfig, paramJson);
        } catch (Exception e) {
            yzjData.setSuccess(false);
            // If encryption fails, the call stops here with success false, and no HTTP request or
            // operation log is made.
            yzjData.setMsg(ResManager.loadKDString("加密发送消息到云之家的参数失败，请检查密钥是否正确。",
                    "YzjUtils_0", "bos-yunzhijia"));
            logger.info("加密发送消息到云之家的参数失败：" + api + " 参数：" + yzjData + " 异常：" + e.getMessage());
            return;
        }

        post(yzjConfig, yzjData, body);
    }

    /**
     * Returns a log-safe JSON of the params. If "persons" holds YzjUserModel objects, only their
     * listed fields are kept, and any other top-level keys are left out of the log. If it holds
     * maps, the work passes to filterPhoneAndEmail. In every other case the params are written out
     * unfiltered.
     */
    private static String filterPrivateMsg(Object paramMap) throws IOException {
        try {
            if (!(paramMap instanceof Map)) {
                return JSONUtils.toString(paramMap);
            }
            Object person = ((Map<?, ?>) paramMap).get("persons");
            if (!(person instanceof List)) {
                return JSONUtils.toString(paramMap);
            }
            List<?> personList = (List<?>) person;
            Map<String, List<Map<String, String>>> logMap = new HashMap<>(((Map) paramMap).size());
            List<Map<String, String>> users = new ArrayList<Map<String, String>>(personList.size());
            for (Object userObj : personList) {
                // The first element that is not a YzjUserModel hands the whole list to
                // filterPhoneAndEmail, which discards the users collected so far.
                if (!(userObj instanceof YzjUserModel)) {
                    return filterPhoneAndEmail(paramMap, personList);
                }
                YzjUserModel user = (YzjUserModel) userObj;
                Map<String, String> userMap = new HashMap<>(2);
                userMap.put("openId", user.getOpenId());
                userMap.put("jobNo", user.getJobNo());
                userMap.put("name", user.getName());
                userMap.put("status", user.getStatus());
                userMap.put("jobTitle", user.getJobTitle());
                userMap.put("isHidePhone", user.getIsHidePhone());
                userMap.put("department", user.getDepartment());
                userMap.put("yzjOrgId", user.getYzjOrgId());
                users.add(userMap);
            }
            logMap.put("persons", users);
            return JSONUtils.toString(logMap);
        } catch (Exception e) {
            logger.error("YzjUtils.filterPrivateMsg ERROR", e);
            // Any failure while filtering falls back to the full, unfiltered params, so logging
            // never stops the request.
            return JSONUtils.toString(paramMap);
        }
    }

    /**
     * 过滤手机和邮箱
     */
    private static String filterPhoneAndEmail(Object paramMap, List<?> personList) throws IOException {
        // Mutates the caller's person maps. If a later element is not a Map, the params are
        // returned as they are, but earlier elements have already lost phone and email.
        for (Object userObj : personList) {
            if (!(userObj instanceof Map)) {
                return JSONUtils.toString(paramMap);
            }
            Map<?, ?> user = (Map<?, ?>) userObj;
            user.remove("phone");
            user.remove("email");
        }
        return JSONUtils.toString(paramMap);
    }

    /**
     * 过滤敏感响应消息
     * 置空敏感信息
     */
    private static String filterPrivateMsgForRes(String response) {
        try {
            Map<?, ?> resMap = JSONUtils.cast(response, Map.class);
            Object dataMsg = resMap.get("data");
            // An empty-string data field cannot be read as a list, so the response is returned
            // unmasked.
            if ("".equals(dataMsg)) {
                return response;
            }
            YzjUsersResponseModel responseModel = JSONUtils.cast(response, YzjUsersResponseModel.class);
            List<Map<String, Object>> dataList = responseModel.getData();
            if (CollectionUtils.isEmpty(dataList)) {
                return response;
            }
            for (Map<String, Object> data : dataList) {
                Optional.ofNullable(data.get("photoUrl")).ifPresent(photoUrl -> data.put("photoUrl", PRIVATE_SYMBOL));
                Optional.ofNullable(data.get("phone")).ifPresent(phone -> data.put("phone", PRIVATE_SYMBOL));
                Optional.ofNullable(data.get("email")).ifPresent(email -> data.put("email", PRIVATE_SYMBOL));
                Object contact = data.get("contact");
                Optional.ofNullable(contact).ifPresent(contactObj -> {
                    String contactStr;
                    try {
                        // The contact field is itself a JSON array string, so it is parsed, masked
                        // and written back as a string.
                        List<Map<String, String>> contactList = JSONUtils.cast(contactObj.toString(), List.class);
                        for (Map<String, String> contactMap : contactList) {
                            contactMap.put("value", PRIVATE_SYMBOL);
                        }
                        contactStr = JSONUtils.toString(contactList);
                    } catch (IOException e1) {
                        logger.error("YzjUtils.filterPrivateMsgForRes.contactStr ERROR", e1.getMessage());
                        contactStr = contactObj.toString();
                    }
                    data.put("contact", contactStr);
                });
            }
            return JSONUtils.toString(responseModel);
        } catch (IOException e) {
            logger.error("YzjUtils.filterPrivateMsgForRes.responseModel ERROR", e.getMessage());
            return response;
        }
    }

    /**
     * 获取accessToken
     *
     * @param yzjConfig 云之家配置信息
     * @param yzjData   云之家接口信息
     */
    public static void postToken(YzjConfig yzjConfig, YzjData yzjData) {
        if (yzjData == null) {
            return;
        }

        Object paramMap = yzjData.getParams();
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }

        logger.info(String.format("调用云之家接口[%s]，参数：%s", yzjData.getApi(), ((Map<?, ?>) paramMap).get("scope")));
        post(yzjConfig, yzjData, (Map<String, Object>) paramMap);
    }

    private static void post(YzjConfig yzjConfig, YzjData yzjData, Map<String, Object> body) {
        String api = yzjData.getApi();
        // The token call is recognised by its exact API path. Its response is never written to the
        // log or the operation log, and a failure is also copied onto yzjConfig.
        boolean isPostToken = "/gateway/oauth2/token/getAccessToken".equals(api);
        Map<String, String> header = getHttpRequestHeader();
        boolean isSuccess = false;
        String response = "";
        String url = yzjConfig.getUrl() + api;
        // In token mode the access token travels as a query parameter on every attempt.
        if (yzjConfig.isApiUseToken()) {
            url += "?accessToken=" + yzjConfig.getToken();
        }
        int tryCount = yzjConfig.getRetryCount();
        long startTime = System.currentTimeMillis();
        int tryTimes;
        String originalResponse = null;
        // Loops up to retryCount times and stops at the first non-blank response. An exception or
        // a blank body moves on to the next attempt. With retryCount 0 or less, no request is made
        // at all.
        for (tryTimes = 1; tryTimes <= tryCount; tryTimes++) {
            try {
                //全量获取接口使用较长的超时时间
                if (yzjData.isGetAll()) {
                    response = HttpClientUtils.post(url, header, body, DEFAULT_CONNECTIONTIMEOUT,
                            DEFAULT_READTIMEOUT);
                } else {
                    response = HttpClientUtils.post(url, header, body, DEFAULT_CONNECTIONTIMEOUT_SINGLETON,
                            DEFAULT_READTIMEOUT_SINGLETON);
                }
                // The raw body, kept before normalisation, is what goes into the operation log.
                originalResponse = response;
                if (isPostToken) {
                    logger.info(String.format("调用云之家接口[%s]成功。", api));
                } else {
                    String responseLog = filterPrivateMsgForRes(response);
                    logger.info(String.format("调用云之家接口[%s]，原始结果：%s", api, responseLog));
                }
                //返回的data为空时替换为空列表，并转换错误信息
                response = nullDataToEmptyList(response);
                // Blank responses pass through nullDataToEmptyList unchanged, so this test is what
                // turns an empty reply into a retry.
                if (StringUtils.isNotBlank(response)) {
                    isSuccess = true;
                    break;
                }
            } catch (Exception e) {
                logger.info("第" + tryTimes + "次尝试发送消息到云之家失败：" + api + " 参数：" + yzjData + " 异常："
                        + e.getMessage());
            }
        }
        long spendTime = System.currentTimeMillis() - startTime;
        logger.debug(String.format("调用云之家通信接口耗时[%s]：%s(ms)", api, spendTime));

        yzjData.setSuccess(isSuccess);
        if (!isSuccess) {
            String error;
            // When every attempt fails, the loop leaves tryTimes at tryCount + 1 (for example, 4
            // after 3 tries), so this branch supplies the message naming the configured URL.
            if (tryTimes >= tryCount) {
                error = ResManager.getKDString("BosYunzhijia_3", "bos-yunzhijia", yzjConfig.getUrl());
            } else {
                error = ResManager.getKDString("YzjUtils_1", "bos-yunzhijia");
            }
            if (isPostToken) {
                yzjConfig.setSuccess(false);
                yzjConfig.setMsg(error);
            }
            yzjData.setMsg(error);
        }

        // Runs after setSuccess so that the log shows the final outcome.
        recordApiOperationLog(yzjData, originalResponse, isPostToken);

        if (!isPostToken) {
            logger.debug(String.format("调用云之家接口[%s]，返回结果：%s", api, response));
        }
        // On failure this holds the last blank response, or an empty string if every attempt
        // threw.
        yzjData.setResponse(response);
    }

    // 记录接口调用操作日志
    private static void recordApiOperationLog(YzjData yzjData, String response, boolean isPostToken) {
        try {
            if (yzjData.getApi().toLowerCase(Locale.ENGLISH).endsWith(API_GET_ALL)) {
                return;
            }
            OpLogAppInfo appLogInfo = new OpLogAppInfo();
            appLogInfo.setBizAppID("83bfebc8000037ac");
            appLogInfo.setBizObjID("bos_yzj_synctask");
            String apiName = StringUtils.substringAfterLast(yzjData.getApi(), "/");
            MultiLangEnumBridge opName = new MultiLangEnumBridge("云之家同步", "YzjUtils_6", "bos-yunzhijia");
            appLogInfo.setOpName(apiName, opName);
            if (!isPostToken) {
                // Request params are serialized again here, so they appear in full. Only the
                // logger output above is filtered.
                String params = yzjData.getParams() == null ? "" :
                        SerializationUtils.toJsonString(yzjData.getParams());
                StringBuilder detail = new StringBuilder();
                detail.append("request: ").append(params);
                detail.append("\r\n");
                detail.append("response: ").append(response);
                appLogInfo.setModifyContent(detail.toString());
                appLogInfo.setModifyContentTag(detail.toString());
            }
            MultiLangEnumBridge opDesc;
            if (yzjData.isSuccess()) {
                opDesc = new MultiLangEnumBridge("接口调用成功：%s", "YzjUtils_4", "bos-yunzhijia");
            } else {
                opDesc = new MultiLangEnumBridge("接口调用失败：%s", "YzjUtils_5", "bos-yunzhijia");
            }
            appLogInfo.setOpDesc(opDesc, new String[]{apiName});

            LogServiceHelper.addLog(appLogInfo);
        } catch (Exception e) {
            logger.error("记录云之家接口调用操作日志出现异常.", e);
        }
    }

    private static Map<String, String> getHttpRequestHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
        return header;
    }

    /**
     * Every request carries eid, a fresh random UUID nonce, and the data. Data is sent as plain
     * JSON when an access token is used, and otherwise as Base64 text encrypted with the
     * configured key.
     */
    private static Map<String, Object> getHttpRequestBody(YzjConfig yzjConfig, String sJSON) throws Exception {
        Map<String, Object> mpBody = new HashMap<>(4);
        mpBody.put("eid", yzjConfig.getEid());
        mpBody.put("nonce", UUID.randomUUID().toString());
        if (yzjConfig.isApiUseToken()) {
            mpBody.put("data", sJSON);
        } else {
            mpBody.put("data", EncryptUtils.encryptWithEncodeBase64UTF8(sJSON, yzjConfig.getKey()));
        }
        return mpBody;
    }

    /**
     * Rewrites a response whose "data" is blank so that it holds an empty list, and turns codes
     * 103 and 104 (in either errorCode or error) into readable messages in "error". The result is
     * re-serialized JSON. A blank or unparsable response comes back unchanged.
     */
    private static String nullDataToEmptyList(String sHttpResponse) {
        if (StringUtils.isBlank(sHttpResponse)) {
            logger.error("云之家响应内容为空。");
            return sHttpResponse;
        }
        try {
            Map<String, Object> resMap = JSONUtils.cast(sHttpResponse, HashMap.class, true);
            if (resMap == null) {
                return sHttpResponse;
            }
            if (StringUtils.isBlank(resMap.get("data"))) {
                resMap.put("data", new ArrayList<>());
                //data为空，错误信息字段名为errorCode或error，error值为数字时当作错误码使用
                String errorCode = String.valueOf(resMap.get(YzjUtils.ERROR_CODE));
                String error = String.valueOf(resMap.get(YzjUtils.ERROR));
                if (StringUtils.isNotBlank(errorCode) || StringUtils.isNotBlank(error)) {
                    if ("103".equals(errorCode) || "103".equals(error)) {
                        resMap.put(YzjUtils.ERROR, ResManager.loadKDString(
                                "非法eid，未在mcloud注册，请在苍穹的系统参数填写正确的工作圈EID。",
                                "YzjUtils_2", "bos-yunzhijia"));
                    } else if ("104".equals(errorCode) || "104".equals(error)) {
                        resMap.put(YzjUtils.ERROR, ResManager.loadKDString(
                                "数据解密出错，请在苍穹的系统参数填写正确的工作圈EID和系统集成密钥。",
                                "YzjUtils_3", "bos-yunzhijia"));
                    }
                }
            }
            return JSONUtils.toString(resMap);
        } catch (IOException e) {
            logger.info(e.getMessage());
        }
        return sHttpResponse;
    }

    /**
     * 转换为云之家手机号
     *
     * @param phone 苍穹手机号
     * @return 格式：+86-110
     */
    public static String formatToYzjPhone(String phone) {
        if (StringUtils.isBlank(phone)) {
            return "";
        }
        if (phone.indexOf(GLOBAL_PHONE_SPLIT) == -1) {
            return phone;
        }
        if (phone.startsWith(GLOBAL_PHONE_START)) {
            return phone;
        }
        return GLOBAL_PHONE_START + phone;
    }

    /**
     * 转换为苍穹手机号
     *
     * @param phone 云之家手机号
     * @return 格式：86-110
     */
    public static String formatToCosmicPhone(String phone) {
        if (StringUtils.isBlank(phone)) {
            return "";
        }
        if (phone.indexOf(GLOBAL_PHONE_SPLIT) == -1) {
            return phone;
        }
        if (phone.startsWith(GLOBAL_PHONE_START)) {
            return StringUtils.substringAfter(phone, GLOBAL_PHONE_START);
        }
        return phone;
    }

}
