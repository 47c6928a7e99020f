/*
 * Computes job-assignment differences between new job data keyed by openId and a previously
 * fetched list, and sorts them into four output lists: master-department updates, and part-time
 * jobs to add, delete or update. The constructor only stores the inputs and allocates empty lists.
 * compare() builds an openId lookup over the old list and walks every new entry. It either treats
 * the person as new or diffs their master and part-time jobs, and the getters then expose the
 * filled lists. Part-time jobs are matched by orgId, titles are compared as unordered
 * comma-separated sets, and weights count only when syncWeights is set.
 */
package kd.bos.yzj.impl.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.yzj.model.user.YzjJobParam;
import kd.bos.yzj.model.user.YzjJobQueryResult;

/**
 * 云之家岗位差量比对器<br/>
 * 纯逻辑类，以 openId 为 key 比对新旧岗位数据：
 * 主部门岗位比较 orgId，兼职岗位比较 orgId 是否存在以及岗位名/积分是否变化。
 *
 * <p>使用方式（两步调用）：
 * <pre>
 *   JobComparator cmp = new JobComparator(userJobMap, oldJobList, syncWeights);
 *   cmp.compare();
 *   cmp.getUpdateMasterJobs() // 主部门有变化的岗位
 *   cmp.getAddPartJobs()      // 需新增的兼职岗位
 *   cmp.getDeletePartJobs()   // 需删除的兼职岗位
 *   cmp.getUpdatePartJobs()   // 岗位名/积分有变化的兼职岗位
 * </pre>
 */
public class JobComparator {

    /**
     * New job data keyed by openId. Only people in this map are ever examined, so someone present
     * only in oldJobList produces no output at all.
     */
    private final Map<String, YzjJobQueryResult> userJobMap;

    /**
     * Previous job data. compare() turns it into an openId map, dropping entries with a blank
     * openId.
     */
    private final List<YzjJobQueryResult> oldJobList;

    /**
     * When false, a weights difference alone never puts a part-time job into updatePartJobs. Added
     * and updated jobs still copy the new weights.
     */
    private final boolean syncWeights;

    /**
     * 需要更新主部门的岗位列表
     *
     * <p>注意：主部门对比仅比较 orgId，与 jobTitle 无关，即使 jobTitle 发生变化
     * 也不会将主岗位纳入更新列表。兼职岗位场景则通过 updatePartJobs 处理 jobTitle 变化。
     */
    private final List<YzjJobParam> updateMasterJobs;

    /**
     * 需要新增的兼职岗位列表
     */
    private final List<YzjJobParam> addPartJobs;

    /**
     * 需要删除的兼职岗位列表
     */
    private final List<YzjJobParam> deletePartJobs;

    /**
     * 需要更新（岗位名/积分变化）的兼职岗位列表
     */
    private final List<YzjJobParam> updatePartJobs;

    /**
     * Null inputs become empty collections. Non-null ones are stored as given, not copied, so
     * changes made to them before compare() are seen.
     */
    public JobComparator(Map<String, YzjJobQueryResult> userJobMap, List<YzjJobQueryResult> oldJobList,
                         boolean syncWeights) {
        // userJobMap 为 null 时退化为空集合，避免NPE
        this.userJobMap = userJobMap == null ? new HashMap<>(0) : userJobMap;
        // oldJobList 为 null 时退化为空集合
        this.oldJobList = oldJobList == null ? new ArrayList<>(0) : oldJobList;
        // This is only a capacity hint of one slot per person. The lists grow when someone has
        // several part-time jobs.
        int initSize = this.userJobMap.size();
        this.updateMasterJobs = new ArrayList<>(initSize);
        this.addPartJobs = new ArrayList<>(initSize);
        this.deletePartJobs = new ArrayList<>(initSize);
        this.updatePartJobs = new ArrayList<>(initSize);
        this.syncWeights = syncWeights;
    }

    /**
     * 执行岗位差量比对（两步调用之第一步）。
     * 调用后通过 get*() 方法获取各类操作列表。
     */
    public void compare() {
        // The map is rebuilt on every call, but the output lists are never cleared, so calling
        // compare() twice appends every result a second time.
        Map<String, YzjJobQueryResult> oldResultMap = buildOldResultMap();

        for (Map.Entry<String, YzjJobQueryResult> entry : userJobMap.entrySet()) {
            String openId = entry.getKey();
            YzjJobQueryResult newResult = entry.getValue();
            YzjJobQueryResult oldResult = oldResultMap.get(openId);

            // With no old record for this openId, every part-time job is an addition and the
            // master department is left alone, so nothing is deleted or updated for this person.
            if (oldResult == null) {
                handleNewPerson(openId, newResult);
                continue;
            }

            compareOne(openId, newResult, oldResult);
        }
    }

    /** 获取需更新主部门的岗位列表 */
    public List<YzjJobParam> getUpdateMasterJobs() {
        // Returns the internal list itself, which stays empty until compare() has run. All four
        // getters behave the same way.
        return updateMasterJobs;
    }

    /** 获取需新增的兼职岗位列表 */
    public List<YzjJobParam> getAddPartJobs() {
        return addPartJobs;
    }

    /** 获取需删除的兼职岗位列表 */
    public List<YzjJobParam> getDeletePartJobs() {
        return deletePartJobs;
    }

    /** 获取需更新（岗位名/积分变化）的兼职岗位列表 */
    public List<YzjJobParam> getUpdatePartJobs() {
        return updatePartJobs;
    }

    // region 内部方法

    /** 将旧岗位数据转为以 openId 为 key 的 Map，便于 O(1) 查找 */
    private Map<String, YzjJobQueryResult> buildOldResultMap() {
        Map<String, YzjJobQueryResult> map = new HashMap<>(oldJobList.size());
        for (YzjJobQueryResult old : oldJobList) {
            // If two old entries share an openId, the later one replaces the earlier.
            if (StringUtils.isNotBlank(old.getOpenId())) {
                map.put(old.getOpenId(), old);
            }
        }
        return map;
    }

    /**
     * 处理旧数据中不存在的人员：兼职岗位全部视为新增，主岗位不处理
     */
    private void handleNewPerson(String openId, YzjJobQueryResult newResult) {
        List<YzjJobParam> newSlaves = newResult.getSlaveInfos();
        if (CollectionUtils.isEmpty(newSlaves)) {
            return;
        }
        for (YzjJobParam slave : newSlaves) {
            // Blank orgIds are skipped. Unlike toOrgParamMap there is no de-duplication here, so
            // the same orgId listed twice yields two additions.
            if (StringUtils.isBlank(slave.getOrgId())) {
                continue;
            }
            YzjJobParam added = new YzjJobParam();
            added.setOpenId(openId);
            added.setOrgId(slave.getOrgId());
            added.setJobTitle(slave.getJobTitle());
            added.setWeights(slave.getWeights());
            // commitId mirrors orgId in every parameter this class emits.
            added.setCommitId(slave.getOrgId());
            addPartJobs.add(added);
        }
    }

    /**
     * 对单个 openId 的主部门和兼职岗位进行差量比对
     */
    private void compareOne(String openId, YzjJobQueryResult newResult, YzjJobQueryResult oldResult) {
        detectMasterChanges(openId, newResult.getMasterInfo(), oldResult.getMasterInfo());
        detectSlaveChanges(openId, newResult.getSlaveInfos(), oldResult.getSlaveInfos());
    }

    /**
     * 主部门岗位差量对比：新主部门 orgId 与旧值不同 → 需更新
     */
    private void detectMasterChanges(String openId, YzjJobParam newMaster, YzjJobParam oldMaster) {
        // A missing new master or a blank new orgId never produces an update, so this comparison
        // cannot clear a master department.
        if (newMaster == null || StringUtils.isBlank(newMaster.getOrgId())) {
            return;
        }
        String oldOrgId = oldMaster != null ? oldMaster.getOrgId() : null;
        // A null old master gives a null oldOrgId, so equals fails and the new master is queued.
        // For example, old null and new "D1" yields an update to D1, and old "D1" with new "D2"
        // yields an update to D2. Weights are never copied for master updates.
        if (newMaster.getOrgId().equals(oldOrgId)) {
            return;
        }
        YzjJobParam masterUpdate = new YzjJobParam();
        masterUpdate.setOpenId(openId);
        masterUpdate.setOrgId(newMaster.getOrgId());
        masterUpdate.setJobTitle(newMaster.getJobTitle());
        masterUpdate.setCommitId(newMaster.getOrgId());
        updateMasterJobs.add(masterUpdate);
    }

    /**
     * 兼职岗位差量对比：新增/删除 + 名称/积分变化
     */
    private void detectSlaveChanges(String openId, List<YzjJobParam> newSlaves, List<YzjJobParam> oldSlaves) {
        // Both sides are keyed by orgId with blank ids dropped. A null or empty list becomes an
        // empty map, so if there are no old part-time jobs every new one is added, and if there
        // are no new ones every old one is deleted.
        Map<String, YzjJobParam> newSlaveMap = toOrgParamMap(newSlaves);
        Map<String, YzjJobParam> oldSlaveMap = toOrgParamMap(oldSlaves);
        // Additions are queued before deletions and updates, and each scan follows the order of
        // its source list.
        detectAdded(openId, newSlaveMap, oldSlaveMap);
        detectDeletedAndChanged(openId, newSlaveMap, oldSlaveMap);
    }

    /**
     * 新数据中存在、旧数据中不存在 → 新增（入队）
     */
    private void detectAdded(String openId, Map<String, YzjJobParam> newSlaveMap,
                             Map<String, YzjJobParam> oldSlaveMap) {
        for (Map.Entry<String, YzjJobParam> entry : newSlaveMap.entrySet()) {
            if (oldSlaveMap.containsKey(entry.getKey())) {
                continue;
            }
            YzjJobParam src = entry.getValue();
            YzjJobParam added = new YzjJobParam();
            added.setOpenId(openId);
            added.setOrgId(src.getOrgId());
            added.setJobTitle(src.getJobTitle());
            added.setWeights(src.getWeights());
            added.setCommitId(src.getOrgId());
            addPartJobs.add(added);
        }
    }

    /**
     * 旧数据中存在但新数据中不存在的岗位 → 删除（入队）/
     * 两端都存在且岗位名/积分有变化 → 更新（入队）
     */
    private void detectDeletedAndChanged(String openId, Map<String, YzjJobParam> newSlaveMap,
                                         Map<String, YzjJobParam> oldSlaveMap) {
        for (Map.Entry<String, YzjJobParam> entry : oldSlaveMap.entrySet()) {
            String orgId = entry.getKey();
            YzjJobParam oldParam = entry.getValue();

            // An old orgId missing from the new side is queued for deletion using the old orgId
            // and title, without weights.
            if (!newSlaveMap.containsKey(orgId)) {
                detectDeleted(openId, oldParam);
                continue;
            }

            detectChanged(openId, oldParam, newSlaveMap.get(orgId));
        }
    }

    /** 将单条被删岗位入队删除列表 */
    private void detectDeleted(String openId, YzjJobParam oldParam) {
        YzjJobParam deleted = new YzjJobParam();
        deleted.setOpenId(openId);
        deleted.setOrgId(oldParam.getOrgId());
        deleted.setJobTitle(oldParam.getJobTitle());
        deleted.setCommitId(oldParam.getOrgId());
        deletePartJobs.add(deleted);
    }

    /**
     * 检测单条岗位变更（岗位名称/积分），有变化则入队更新列表
     */
    private void detectChanged(String openId, YzjJobParam oldParam, YzjJobParam newParam) {
        boolean titleChanged = isTitleChanged(oldParam.getJobTitle(), newParam.getJobTitle());
        // Objects.equals treats two nulls as equal and a null against a value as a change. Because
        // of the short-circuit, weights are not compared at all when syncWeights is false.
        boolean weightsChanged = syncWeights && !Objects.equals(oldParam.getWeights(), newParam.getWeights());
        if (!titleChanged && !weightsChanged) {
            return;
        }
        YzjJobParam changed = new YzjJobParam();
        changed.setOpenId(openId);
        // The update carries the new title and the new weights, even when only the title changed
        // and syncWeights is false.
        changed.setOrgId(newParam.getOrgId());
        changed.setJobTitle(newParam.getJobTitle());
        changed.setWeights(newParam.getWeights());
        changed.setCommitId(newParam.getOrgId());
        updatePartJobs.add(changed);
    }

    /**
     * 将兼职岗位列表转为以 orgId 为 key 的 Map，便于 O(1) 查找
     */
    private Map<String, YzjJobParam> toOrgParamMap(List<YzjJobParam> slaves) {
        if (CollectionUtils.isEmpty(slaves)) {
            return Collections.emptyMap();
        }
        // LinkedHashMap keeps list order. For a repeated orgId, the later element replaces the
        // value but the key keeps the first element's position.
        Map<String, YzjJobParam> map = new LinkedHashMap<>(slaves.size());
        for (YzjJobParam slave : slaves) {
            if (StringUtils.isNotBlank(slave.getOrgId())) {
                map.put(slave.getOrgId(), slave);
            }
        }
        return map;
    }

    /**
     * 比较两个逗号分隔职务字符串的顺序无关集合是否不同
     */
    private boolean isTitleChanged(String oldTitle, String newTitle) {
        // Order, spacing and repeats are ignored: old "A, B" and new "B,A,A" both give {A, B}, so
        // no change is reported. The check is case-sensitive, and null, blank and "," all give the
        // empty set.
        return !splitToSet(oldTitle).equals(splitToSet(newTitle));
    }

    /**
     * 将逗号分隔字符串拆分为 Set，自动 trim 空白字符
     *
     * @param jobTitle 可能为 null 或空，此时返回空 Set
     */
    private Set<String> splitToSet(String jobTitle) {
        if (StringUtils.isBlank(jobTitle)) {
            return Collections.emptySet();
        }
        Set<String> set = new HashSet<>();
        // split drops trailing empty pieces and the check below drops inner ones, so "A,,B," gives
        // {A, B}.
        for (String item : jobTitle.split(",")) {
            String trimmed = item.trim();
            if (!trimmed.isEmpty()) {
                set.add(trimmed);
            }
        }
        return set;
    }

    // endregion
}
