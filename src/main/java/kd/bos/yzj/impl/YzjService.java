/*
 * Base of the Yzj sync services. It keeps the configuration, posts calls through YzjUtils, reads
 * single and paged replies into the call's data list, and writes per-item outcomes of a reply
 * onto the caller's results.
 */
package kd.bos.yzj.impl;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.JSONUtils;
import kd.bos.yzj.interfaces.IYzjService;
import kd.bos.yzj.model.YzjApiRes;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.YzjData;
import kd.bos.yzj.model.user.YzjUsersResponseModel;
import kd.bos.yzj.util.YzjUtils;

/**
 * One instance keeps one config for its life, and every post, page read and reply parse done
 * through it uses that same config.
 */
public abstract class YzjService implements IYzjService {

    /**
     * Protected and not final, so subclasses read it directly and nothing stops it from being
     * replaced.
     */
    protected YzjConfig config;

    public YzjService(YzjConfig config) {
        this.config = config;
    }

    @Override
    public YzjConfig getConfig() {
        return config;
    }

    @Override
    public void post(YzjData res) {
        YzjUtils.post(config, res);
    }

    @Override
    public void getData(YzjData res) {
        // Rows from the reply are appended to res's data list, which is not cleared first, so rows
        // from an earlier call on the same res remain ahead of them.
        post(res);
        readData(res);
    }

    /**
     * 分页获取全部数据：每页DEFAULT_BATCH_SIZE条，直到某页不满一页为止
     */
    @Override
    public void getBatchData(YzjData res) {
        // Set before the first post so every page request goes out as a get-all call.
        res.setGetAll(true);
        int begin = 0;
        int pageSize;
        do {
            // Params are rebuilt for each page and replace any params the caller set on res, so
            // only eid, begin and count are sent.
            Map<String, Object> params = new HashMap<>(3);
            params.put("eid", config.getEid());
            params.put("begin", begin);
            params.put("count", DEFAULT_BATCH_SIZE);
            res.setParams(params);
            post(res);
            // The data list grows across pages, so a page's size is the count after reading minus
            // the count before; with a batch size of N, pages of N, N and 0 rows make three calls,
            // and paging stops at the first page holding fewer than N rows.
            int before = res.getDataList().size();
            if (!readData(res)) {
                // A failed page stops paging with res marked failed while the rows from earlier
                // pages stay in its data list.
                return;
            }
            pageSize = res.getDataList().size() - before;
            begin += DEFAULT_BATCH_SIZE;
        } while (pageSize >= DEFAULT_BATCH_SIZE);
    }

    /**
     * 把返回的data加入数据列表；调用或返回失败时置为失败并记下原因
     */
    private boolean readData(YzjData res) {
        if (!res.isSuccess()) {
            // When the post itself failed, res keeps whatever msg the post left on it and nothing
            // is parsed.
            return false;
        }
        try {
            YzjUsersResponseModel response = JSONUtils.cast(res.getResponse(), YzjUsersResponseModel.class);
            if (!response.isSuccess()) {
                res.setSuccess(false);
                res.setMsg(response.getError());
                return false;
            }
            // A reply without data counts as zero rows, which also ends paging in getBatchData.
            if (response.getData() != null) {
                res.getDataList().addAll(response.getData());
            }
            return true;
        } catch (IOException e) {
            res.setSuccess(false);
            res.setMsg(e.getMessage());
            return false;
        }
    }

    @Override
    public void parseResponse(String responseMsg, List<YzjApiRes> result) {
        if (StringUtils.isBlank(responseMsg)) {
            // A blank reply marks every result failed with the same message, because no msgId can
            // be matched.
            setFailed(result, ResManager.loadKDString("云之家返回信息为空，请重试。", "YzjService_0", "bos-yunzhijia"));
            return;
        }
        YzjUsersResponseModel response;
        try {
            response = JSONUtils.cast(responseMsg, YzjUsersResponseModel.class);
        } catch (IOException e) {
            setFailed(result, e.getMessage());
            return;
        }
        if (!response.isSuccess()) {
            setFailed(result, response.getError());
            return;
        }
        if (response.getData() == null) {
            return;
        }
        // Every data row is compared with every result by msgId, and a missing msgId compares as
        // "null"; a result whose msgId appears in no row keeps its earlier values, and when
        // several rows share a msgId the last one wins.
        for (Map<String, Object> data : response.getData()) {
            for (YzjApiRes res : result) {
                if (String.valueOf(data.get("msgId")).equals(res.getMsgId())) {
                    // parseBoolean gives true only for the text "true" in any letter case, so a
                    // missing success field reads as false.
                    res.setSuccess(Boolean.parseBoolean(String.valueOf(data.get("success"))));
                    res.setMsg(StringUtils.isBlank(data.get("msg")) ? "" : data.get("msg").toString());
                }
            }
        }
    }

    /**
     * Writes the same failure and message onto every result in the list; an empty list is left
     * unchanged.
     */
    private void setFailed(List<YzjApiRes> result, String msg) {
        for (YzjApiRes res : result) {
            res.setSuccess(false);
            res.setMsg(msg);
        }
    }
}
