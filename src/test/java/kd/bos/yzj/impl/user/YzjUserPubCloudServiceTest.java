/*
 * Tests YzjUserPubCloudService end to end through the YzjTestSupport helpers. Each test calls
 * service(), writes people through add, update, delete and the narrower update calls, then reads
 * them back through getUser, getJobByOpenIds, readBack and the getAll* lists. Writes report their
 * outcome in two ways: per model through isOperSuccess/getOperMsg, or as a YzjApiRes list in input
 * order. The assertions therefore check both the stored data and which item a failure lands on.
 * The last tests change the syncmode setting and stop the server, to show what happens when
 * writing is off, reading is off, or the server cannot be reached.
 */
package kd.bos.yzj.impl.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.yzj.YzjTestSupport;
import kd.bos.yzj.model.YzjApiRes;
import kd.bos.yzj.model.user.YzjEmailParam;
import kd.bos.yzj.model.user.YzjJobQueryResult;
import kd.bos.yzj.model.user.YzjPhoneParam;
import kd.bos.yzj.model.user.YzjUserModel;

class YzjUserPubCloudServiceTest extends YzjTestSupport {

    /**
     * Adds one person in department D1 and stops the test with the service's message unless the
     * add succeeded. A successful add fills the model's openId, which callers then use as the key
     * for later calls.
     */
    private YzjUserModel added(YzjUserPubCloudService service, String name, String phone) {
        YzjUserModel model = person(name, phone, "D1");
        service.add(list(model));
        assertTrue(model.isOperSuccess(), model.getOperMsg());
        return model;
    }

    /**
     * Asks for the jobs of a single openId and takes the first result, so it throws if the service
     * returns no entry for that person.
     */
    private static YzjJobQueryResult jobs(YzjUserPubCloudService service, String openId) {
        return service.getJobByOpenIds(Set.of(openId)).get(0);
    }

    /**
     * Filters the full superior list down to the leaders of one person, in list order. Each row of
     * that list is a map holding openId and leaderOpenId; an absent leaderOpenId would appear as
     * the text "null".
     */
    private static List<String> leaders(YzjUserPubCloudService service, String openId) {
        List<String> leaders = new ArrayList<>();
        for (Map<String, Object> relation : service.getAllSuperior().getDataList()) {
            if (openId.equals(relation.get("openId"))) {
                leaders.add(String.valueOf(relation.get("leaderOpenId")));
            }
        }
        return leaders;
    }

    @Test
    void readsPeople() {
        YzjUserPubCloudService service = service();
        YzjUserModel first = person("张三", "86-13800000001", "D1");
        first.setEmail("zs@example.com");
        YzjUserModel second = person("李四", "13800000002", "D1");
        service.add(list(first, second));

        // Lookup type 0 searches by phone and type 1 by openId. The phone comes back in the same
        // 86-... form it was added with.
        Map<String, Object> byPhone = service.getUser(0, "86-13800000001");
        assertEquals(first.getOpenId(), byPhone.get("openId"));
        assertEquals("86-13800000001", byPhone.get("phone"));
        assertEquals("李四", service.getUser(1, second.getOpenId()).get("name"));
        assertEquals(2, service.getUsers(1, list(first, second)).size());
        // An empty openId gives an empty map rather than an error, and getUsers with type 2 finds
        // nothing even for a person who exists.
        assertTrue(service.getUser(1, "").isEmpty());
        assertTrue(service.getUsers(2, list(first)).isEmpty());

        // The list form of getUser fills each model in place. Both models are matched by phone,
        // and the second one picks up the email stored for first.
        YzjUserModel byPhoneModel = new YzjUserModel();
        byPhoneModel.setPhone("13800000002");
        YzjUserModel byEmailModel = new YzjUserModel();
        byEmailModel.setPhone("86-13800000001");
        service.getUser(0, list(byPhoneModel, byEmailModel));
        assertEquals(second.getOpenId(), byPhoneModel.getOpenId());
        assertEquals("李四", byPhoneModel.getName());
        // second was added without a status or gender and reads back with status "1" and an empty
        // gender.
        assertEquals("1", byPhoneModel.getStatus());
        assertEquals("", byPhoneModel.getGender());
        assertEquals("zs@example.com", byEmailModel.getEmail());
    }

    @Test
    void addsPeopleWithPartJobsAndSuperiors() {
        YzjUserPubCloudService service = service();
        YzjUserModel leader = person("张三", "13800000001", "D1");
        // Part jobs in the person's own department D1 merge into the main title. The 职员 from
        // person(...) plus 组长 and the repeated 职员 give "职员,组长", and only the D2 job stays a part
        // job.
        leader.setPartJob(List.of(partJob("D2", "顾问"), partJob("D1", "组长"), partJob("D1", "职员")));
        service.add(list(leader));
        assertTrue(leader.isOperSuccess(), leader.getOperMsg());
        assertEquals("职员,组长", readBack(service, leader.getOpenId()).getJobTitle());

        YzjUserModel member = person("李四", "13800000002", "D1");
        // With no main title, the D1 part job 组长 becomes the whole title and no part job is left.
        // That is why the part-job list below holds only leader's D2 entry.
        member.setJobTitle(null);
        member.setPartJob(List.of(partJob("D1", "组长")));
        // Superiors listed at add time are linked in the same call, so leaders(...) below finds
        // exactly leader.
        member.setAddSuperiorList(new ArrayList<>(List.of(leader.getOpenId())));
        service.add(list(member));
        assertTrue(member.isOperSuccess(), member.getOperMsg());
        assertEquals("组长", readBack(service, member.getOpenId()).getJobTitle());

        List<Map<String, Object>> partJobs = service.getAllPartJob().getDataList();
        assertEquals(1, partJobs.size());
        assertEquals(leader.getOpenId(), partJobs.get(0).get("openId"));
        assertEquals("D2", partJobs.get(0).get("orgId"));
        assertEquals("顾问", partJobs.get(0).get("jobTitle"));
        assertEquals(List.of(leader.getOpenId()), leaders(service, member.getOpenId()));
    }

    @Test
    void updatesInfoJobNoDepartmentPartJobsAndSuperiors() {
        YzjUserPubCloudService service = service();
        YzjUserModel oldLeader = added(service, "王五", "13800000003");
        YzjUserModel newLeader = added(service, "赵六", "13800000004");
        YzjUserModel model = person("张三", "13800000001", "D1");
        model.setPartJob(List.of(partJob("D2", "顾问"), partJob("D3", "讲师")));
        model.setAddSuperiorList(new ArrayList<>(List.of(oldLeader.getOpenId())));
        service.add(list(model));

        model.setName("张三丰");
        model.setJobNo("E01");
        model.setJobTitle("经理");
        model.setYzjOrgId("D9");
        // The two D2 titles join in the given order, and the D9 job merges into the new main
        // department D9. D3 is not listed here and is dropped. The expected result is a main job
        // of D9 "经理,组长" and part jobs D2 "讲师,顾问" and D4.
        model.setPartJob(List.of(partJob("D2", "讲师"), partJob("D2", "顾问"), partJob("D4", "教练"),
            partJob("D9", "组长")));
        // Update replaces the superior list: oldLeader is gone afterwards even though no delete
        // list was set.
        model.setAddSuperiorList(new ArrayList<>(List.of(newLeader.getOpenId())));
        service.update(list(model));
        assertTrue(model.isOperSuccess(), model.getOperMsg());

        YzjUserModel read = readBack(service, model.getOpenId());
        assertEquals("张三丰", read.getName());
        assertEquals("E01", read.getJobNo());
        YzjJobQueryResult jobs = jobs(service, model.getOpenId());
        assertEquals("D9", jobs.getMasterInfo().getOrgId());
        assertEquals("经理,组长", jobs.getMasterInfo().getJobTitle());
        assertEquals(2, jobs.getSlaveInfos().size());
        assertEquals("D2", jobs.getSlaveInfos().get(0).getOrgId());
        assertEquals("讲师,顾问", jobs.getSlaveInfos().get(0).getJobTitle());
        assertEquals("D4", jobs.getSlaveInfos().get(1).getOrgId());
        assertEquals(List.of(newLeader.getOpenId()), leaders(service, model.getOpenId()));
    }

    @Test
    void deletesPeople() {
        YzjUserPubCloudService service = service();
        YzjUserModel first = added(service, "张三", "13800000001");
        YzjUserModel second = added(service, "李四", "13800000002");
        service.delete(list(first));
        assertTrue(service.getUser(1, first.getOpenId()).isEmpty());
        assertEquals(1, service.getAll().getDataList().size());

        YzjUserModel unknown = new YzjUserModel();
        unknown.setOpenId("nobody");
        // A batch holding an unknown openId names that openId in its message, and second is still
        // present afterwards.
        service.delete(list(second, unknown));
        assertTrue(unknown.getOperMsg().contains("nobody"), unknown.getOperMsg());
        assertEquals("李四", service.getUser(1, second.getOpenId()).get("name"));
    }

    @Test
    void updatesPhonesAndEmails() {
        YzjUserPubCloudService service = service();
        YzjUserModel first = added(service, "张三", "13800000001");
        YzjUserModel second = added(service, "李四", "13800000002");
        // updatePhone takes openId/phone maps and returns a single boolean. The phone is stored in
        // the 86-... form given.
        assertTrue(service.updatePhone(List.of(Map.of("openId", first.getOpenId(), "phone", "86-13900000001"))));
        assertEquals("86-13900000001", service.getUser(1, first.getOpenId()).get("phone"));

        // Items run in list order. first asks for 13800000002 while second still holds it, so item
        // 0 fails as already used by another person, and item 1 still succeeds. The results line
        // up with the input list.
        List<YzjApiRes> phones = service.batchUpdatePhone(List.of(
            new YzjPhoneParam(first.getOpenId(), "13800000002"), new YzjPhoneParam(second.getOpenId(), "13900000002")));
        assertFalse(phones.get(0).isSuccess());
        assertTrue(phones.get(0).getMsg().contains("已被其他人员使用"), phones.get(0).getMsg());
        assertTrue(phones.get(1).isSuccess(), phones.get(1).getMsg());
        assertEquals("13900000002", service.getUser(1, second.getOpenId()).get("phone"));

        List<YzjApiRes> emails = service.batchUpdateEmail(List.of(new YzjEmailParam(first.getOpenId(), "zs@example.com")));
        assertTrue(emails.get(0).isSuccess(), emails.get(0).getMsg());
        assertEquals("zs@example.com", service.getUser(1, first.getOpenId()).get("email"));
    }

    @Test
    void updatesJobNumbers() {
        YzjUserPubCloudService service = service();
        YzjUserModel model = added(service, "张三", "13800000001");
        model.setJobNo("E01");
        service.updateJobNoByOpenIds(list(model));
        assertTrue(model.isOperSuccess(), model.getOperMsg());
        assertEquals("E01", service.getUser(1, model.getOpenId()).get("jobNo"));
    }

    @Test
    void updatesWeights() {
        YzjUserPubCloudService service = service();
        YzjUserModel model = added(service, "张三", "13800000001");
        // Weights are kept on the main job and read back through getJobByOpenIds; a department
        // change below likewise shows up as the main job's orgId.
        model.setWeights(7);
        service.updateWeights(list(model));
        assertTrue(model.isOperSuccess(), model.getOperMsg());
        assertEquals(7, jobs(service, model.getOpenId()).getMasterInfo().getWeights());
    }

    @Test
    void updatesDepartments() {
        YzjUserPubCloudService service = service();
        YzjUserModel model = added(service, "张三", "13800000001");
        model.setYzjOrgId("D5");
        service.updateOrgById(list(model));
        assertTrue(model.isOperSuccess(), model.getOperMsg());
        assertEquals("D5", jobs(service, model.getOpenId()).getMasterInfo().getOrgId());
    }

    @Test
    void setsAndRemovesDepartmentHeads() {
        YzjUserPubCloudService service = service();
        YzjUserModel model = added(service, "张三", "13800000001");
        // The charge list shows the department as the path 公司\D1, not as the ID 11 set here.
        model.setDepartmentID(11L);
        model.setWeights(3);
        service.addOrgAdmin(list(model));
        List<Map<String, Object>> heads = service.getAllCharge().getDataList();
        assertEquals(1, heads.size());
        assertEquals(model.getOpenId(), heads.get(0).get("openId"));
        assertEquals("公司\\D1", heads.get(0).get("department"));

        // Removing the head succeeds once and empties the charge list. Repeating it fails on the
        // same model with a message that mentions 负责人.
        service.deleteOrgAdmin(list(model));
        assertTrue(model.isOperSuccess(), model.getOperMsg());
        assertTrue(service.getAllCharge().getDataList().isEmpty());
        // 已不是负责人：只有这一项失败
        service.deleteOrgAdmin(list(model));
        assertFalse(model.isOperSuccess());
        assertTrue(model.getOperMsg().contains("负责人"), model.getOperMsg());
    }

    @Test
    void addsAndRemovesSuperiors() {
        YzjUserPubCloudService service = service();
        YzjUserModel leader = added(service, "张三", "13800000001");
        YzjUserModel member = added(service, "李四", "13800000002");
        // addSuperior and deleteSuperior read the add and delete lists on the model. An unknown
        // leader fails with the exact message asserted below.
        member.setAddSuperiorList(List.of(leader.getOpenId()));
        service.addSuperior(list(member));
        assertEquals(List.of(leader.getOpenId()), leaders(service, member.getOpenId()));
        member.setDeleteSuperiorList(List.of(leader.getOpenId()));
        service.deleteSuperior(list(member));
        assertTrue(leaders(service, member.getOpenId()).isEmpty());

        member.setAddSuperiorList(List.of("nobody"));
        service.addSuperior(list(member));
        assertFalse(member.isOperSuccess());
        assertEquals("更新直接上级时，人员不存在：nobody", member.getOperMsg());
    }

    @Test
    void readsWholeListsPageByPage() {
        YzjUserPubCloudService service = service();
        List<YzjUserModel> models = new ArrayList<>();
        // 501 people, each with a D2 part job, must all come back from the whole-list reads. The
        // counts check that no page is lost or read twice.
        for (int i = 0; i < 501; i++) {
            YzjUserModel model = person("人员" + i, String.valueOf(13000000000L + i), "D1");
            model.setPartJob(List.of(partJob("D2", "顾问")));
            models.add(model);
        }
        service.add(models);
        assertEquals(501, service.getAll().getDataList().size());
        assertEquals(501, service.getAllPartJob().getDataList().size());
    }

    @Test
    void readsJobsByOpenIds() {
        YzjUserPubCloudService service = service();
        YzjUserModel model = person("张三", "13800000001", "D1");
        model.setPartJob(List.of(partJob("D2", "顾问")));
        service.add(list(model));
        YzjJobQueryResult jobs = jobs(service, model.getOpenId());
        assertEquals(model.getOpenId(), jobs.getOpenId());
        assertEquals("D1", jobs.getMasterInfo().getOrgId());
        // With no D1 part job, the main title stays the 职员 given by person(...). Each part-job row
        // also carries its owner's openId, and an empty set gives an empty list.
        assertEquals("职员", jobs.getMasterInfo().getJobTitle());
        assertEquals(model.getOpenId(), jobs.getSlaveInfos().get(0).getOpenId());
        assertEquals("D2", jobs.getSlaveInfos().get(0).getOrgId());
        assertTrue(service.getJobByOpenIds(Set.of()).isEmpty());
    }

    @Test
    void updatesStatus() {
        YzjUserPubCloudService service = service();
        YzjUserModel model = added(service, "张三", "13800000001");
        model.setStatus("0");
        // A model without an openId fails with the empty-openId message, while the valid item in
        // the same call still succeeds.
        YzjUserModel blank = new YzjUserModel();
        service.updateStatus(list(model, blank));
        assertTrue(model.isOperSuccess(), model.getOperMsg());
        assertEquals("0", readBack(service, model.getOpenId()).getStatus());
        assertFalse(blank.isOperSuccess());
        assertEquals("云之家公开码不能为空，请输入。", blank.getOperMsg());
    }

    @Test
    void perItemFailuresLandOnTheRightModel() {
        YzjUserPubCloudService service = service();
        YzjUserModel holder = added(service, "张三", "13800000001");
        // taken reuses holder's phone, so it fails and gets no openId, while free in the same
        // batch is added.
        YzjUserModel taken = person("李四", "13800000001", "D1");
        YzjUserModel free = person("王五", "13800000003", "D1");
        service.add(list(taken, free));
        assertFalse(taken.isOperSuccess());
        assertNull(taken.getOpenId());
        assertTrue(taken.getOperMsg().contains("手机号码已被其他人员使用"), taken.getOperMsg());
        assertTrue(free.isOperSuccess(), free.getOperMsg());

        // unknown carries an openId the server doesn't have. Its failure is reported on it alone,
        // and free's rename still goes through.
        YzjUserModel unknown = person("赵六", "13800000004", "D1");
        unknown.setOpenId("nobody");
        free.setName("王五二");
        // 新增后工号"0"已变为""；"0"表示没有工号
        free.setJobNo("0");
        service.update(list(unknown, free));
        assertFalse(unknown.isOperSuccess());
        assertTrue(unknown.getOperMsg().contains("nobody"), unknown.getOperMsg());
        assertTrue(free.isOperSuccess(), free.getOperMsg());
        assertEquals("王五二", readBack(service, free.getOpenId()).getName());

        holder.setJobNo("E01");
        // holder gets E01 first. In the batch below, free asks for E01 before holder's own item,
        // yet holder succeeds because it already owns E01 and free fails as taken. noOpenId was
        // never added, so it fails on the missing openId, and noJobNo's " " counts as an empty job
        // number.
        service.updateJobNoByOpenIds(list(holder));
        free.setJobNo("E01");
        YzjUserModel noOpenId = person("钱七", "13800000005", "D1");
        noOpenId.setJobNo("E02");
        YzjUserModel noJobNo = added(service, "孙八", "13800000006");
        noJobNo.setJobNo(" ");
        service.updateJobNoByOpenIds(list(free, noOpenId, noJobNo, holder));
        assertTrue(holder.isOperSuccess(), holder.getOperMsg());
        assertFalse(free.isOperSuccess());
        assertTrue(free.getOperMsg().contains("工号E01已被其他人员使用"), free.getOperMsg());
        assertEquals("云之家公开码不能为空，请输入。", noOpenId.getOperMsg());
        assertEquals("“工号”不能为空，请输入。", noJobNo.getOperMsg());
    }

    @Test
    void otherSyncModesWriteNothingAndDisabledReadsNothing() throws Exception {
        // existing is added before syncmode is changed.
        YzjUserModel existing = added(service(), "张三", "13800000001");
        // With syncmode 2, a service created afterwards writes nothing. add leaves the openId
        // null, update and updateStatus change nothing, and batchUpdatePhone even reports success.
        // Yet the read-back still shows the old name, status and phone, and reads keep working.
        settings("syncmode", "2");
        YzjUserPubCloudService readOnly = service();
        YzjUserModel model = person("李四", "13800000002", "D1");
        readOnly.add(list(model));
        assertNull(model.getOpenId());
        existing.setName("改名");
        readOnly.update(list(existing));
        existing.setStatus("0");
        readOnly.updateStatus(list(existing));
        assertTrue(readOnly.batchUpdatePhone(List.of(new YzjPhoneParam(existing.getOpenId(), "13900000001")))
            .get(0).isSuccess());
        YzjUserModel read = readBack(readOnly, existing.getOpenId());
        assertEquals("张三", read.getName());
        assertEquals("1", read.getStatus());
        assertEquals("13800000001", read.getPhone());
        assertEquals(1, readOnly.getAll().getDataList().size());

        // With syncmode 1, reads return empty lists too.
        settings("syncmode", "1");
        YzjUserPubCloudService disabled = service();
        assertTrue(disabled.getUsers(1, list(existing)).isEmpty());
        assertTrue(disabled.getAllSuperior().getDataList().isEmpty());
    }

    @Test
    void aServerThatCannotBeReachedFailsEveryItem() {
        YzjUserPubCloudService service = service();
        // With the server stopped, each write reports failure on its item with a cannot-connect
        // message, and getAll reports isSuccess false.
        server.stop();
        YzjUserModel model = person("张三", "13800000001", "D1");
        service.add(list(model));
        assertFalse(model.isOperSuccess());
        assertTrue(model.getOperMsg().contains("无法连接云之家服务器"), model.getOperMsg());
        List<YzjApiRes> results = service.batchUpdatePhone(List.of(new YzjPhoneParam("u1", "13900000001")));
        assertFalse(results.get(0).isSuccess());
        assertFalse(service.getAll().isSuccess());
    }
}
