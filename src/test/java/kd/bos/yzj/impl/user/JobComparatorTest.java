/*
 * Checks JobComparator, which compares a person's new jobs, keyed by openId, against the old job
 * query results and sorts the differences into master updates and part jobs to add, delete or
 * retitle. Each case builds one person, u1, whose first job is the master and the rest are part
 * jobs, runs compare once, and reads the resulting lists. The syncWeights flag decides whether a
 * change in weights alone counts as a change.
 */
package kd.bos.yzj.impl.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.yzj.model.user.YzjJobParam;
import kd.bos.yzj.model.user.YzjJobQueryResult;

class JobComparatorTest {

    private static YzjJobParam job(String orgId, String jobTitle, Integer weights) {
        YzjJobParam job = new YzjJobParam();
        job.setOrgId(orgId);
        job.setJobTitle(jobTitle);
        job.setWeights(weights);
        return job;
    }

    private static YzjJobQueryResult jobs(YzjJobParam master, YzjJobParam... slaves) {
        YzjJobQueryResult result = new YzjJobQueryResult();
        result.setOpenId("u1");
        result.setMasterInfo(master);
        // Part jobs are copied into a mutable ArrayList.
        result.setSlaveInfos(new ArrayList<>(List.of(slaves)));
        return result;
    }

    private static JobComparator compare(YzjJobQueryResult newJobs, YzjJobQueryResult oldJobs, boolean syncWeights) {
        JobComparator comparator = new JobComparator(Map.of("u1", newJobs),
            oldJobs == null ? null : List.of(oldJobs), syncWeights);
        comparator.compare();
        return comparator;
    }

    @Test
    void aNewPersonGetsEveryPartJobAndKeepsTheMaster() {
        // The part job with a blank orgId is expected to be skipped, leaving only D2 to add, with
        // its commitId set to its orgId and its weights kept at 2; the master is not updated for a
        // new person.
        JobComparator comparator = compare(jobs(job("D1", "A", 1), job("D2", "B", 2), job(" ", "C", 3)), null, true);
        assertTrue(comparator.getUpdateMasterJobs().isEmpty());
        assertEquals(1, comparator.getAddPartJobs().size());
        YzjJobParam added = comparator.getAddPartJobs().get(0);
        assertEquals("u1", added.getOpenId());
        assertEquals("D2", added.getCommitId());
        assertEquals(2, added.getWeights());
    }

    @Test
    void theMasterChangesOnlyWithItsOrg() {
        // Three cases: the same org with a new title gives no master update, a blank new org gives
        // none, and a null old master gives one update to D2.
        assertTrue(compare(jobs(job("D1", "新职位", 1)), jobs(job("D1", "A", 9)), true).getUpdateMasterJobs().isEmpty());
        assertTrue(compare(jobs(job("", "A", 1)), jobs(job("D1", "A", 1)), true).getUpdateMasterJobs().isEmpty());
        List<YzjJobParam> updates = compare(jobs(job("D2", "A", 1)), jobs(null), true).getUpdateMasterJobs();
        assertEquals(1, updates.size());
        assertEquals("D2", updates.get(0).getOrgId());
    }

    @Test
    void partJobsAreAddedDeletedAndRetitled() {
        // Titles are expected to be compared as trimmed sets, so "B, C" matches "C,B,B" and D2 is
        // unchanged; D3 appears only in the new jobs and is added, D4 appears only in the old jobs
        // and is deleted, and D5 changes from "Y,W" to "Y" and is retitled.
        JobComparator comparator = compare(
            jobs(job("D1", "A", 1), job("D2", "B, C", 1), job("D3", "X", 1), job("D5", "Y", 1)),
            jobs(job("D1", "A", 1), job("D2", "C,B,B", 1), job("D4", "Z", 1), job("D5", "Y,W", 1)), true);
        assertEquals("D3", comparator.getAddPartJobs().get(0).getOrgId());
        assertEquals(1, comparator.getAddPartJobs().size());
        assertEquals("D4", comparator.getDeletePartJobs().get(0).getOrgId());
        assertEquals(1, comparator.getDeletePartJobs().size());
        assertEquals(1, comparator.getUpdatePartJobs().size());
        assertEquals("Y", comparator.getUpdatePartJobs().get(0).getJobTitle());
    }

    @Test
    void weightsCountOnlyWhenSynced() {
        YzjJobQueryResult newJobs = jobs(job("D1", "A", 1), job("D2", "B", 5));
        YzjJobQueryResult oldJobs = jobs(job("D1", "A", 1), job("D2", "B", 1));
        // Only the weights differ (5 against 1), so D2 counts as changed only when syncWeights is
        // true, and the update then carries 5.
        assertTrue(compare(newJobs, oldJobs, false).getUpdatePartJobs().isEmpty());
        assertEquals(5, compare(newJobs, oldJobs, true).getUpdatePartJobs().get(0).getWeights());
    }
}
