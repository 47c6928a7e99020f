/*
 * README的示例：替宿主平台调用本库。按yzj.settings指向的系统参数取得云之家配置，新增两名人员
 * （第一人带一个兼职，第二人以第一人为直接上级），再按openId读回，并打印每个模型的结果。
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.yzj.config.YzjConfigServiceHelper;
import kd.bos.yzj.impl.user.YzjUserPubCloudService;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.user.YzjUserModel;

public class AddPeopleExample {

    /**
     * The result of getConfig is printed but never checked, so the calls below run with whatever
     * configuration came back, successful or not.
     */
    public static void main(String[] args) {
        YzjConfig config = YzjConfigServiceHelper.getConfig();
        System.out.println("getConfig：success=" + config.isSuccess() + "，msg=" + config.getMsg());
        YzjUserPubCloudService service = new YzjUserPubCloudService(config);

        YzjUserModel first = person("张三", "13800000001", "经理");
        Map<String, String> partJob = new HashMap<>();
        partJob.put("orgId", "D2");
        partJob.put("jobTitle", "顾问");
        // List.of gives an immutable one-item list: a single part job in org D2 titled 顾问, on top
        // of the master job in D1 set by person.
        first.setPartJob(List.of(partJob));
        service.add(List.of(first));
        print("新增", first);

        YzjUserModel second = person("李四", "13800000002", "工程师");
        // The order of the two adds matters, because this reads first's openId only after first
        // has been added; String.valueOf turns a null openId into the text "null" instead of
        // failing, and the ArrayList copy makes the list mutable, unlike List.of.
        second.setAddSuperiorList(new ArrayList<>(List.of(String.valueOf(first.getOpenId()))));
        service.add(List.of(second));
        print("新增", second);

        // Fresh models carry only the openId, so whatever print shows for them after getUser comes
        // from that read rather than from the models built above.
        List<YzjUserModel> readBack = new ArrayList<>();
        for (YzjUserModel added : List.of(first, second)) {
            YzjUserModel model = new YzjUserModel();
            model.setOpenId(added.getOpenId());
            readBack.add(model);
        }
        service.getUser(1, readBack);
        readBack.forEach(model -> print("读回", model));
        System.out.println("兼职：" + service.getAllPartJob().getDataList());
        System.out.println("直接上级：" + service.getAllSuperior().getDataList());
    }

    /**
     * Every person built here has the department path 示例公司\研发部 (one backslash in the string) and
     * master org D1; only the name, phone and job title vary.
     */
    private static YzjUserModel person(String name, String phone, String jobTitle) {
        YzjUserModel model = new YzjUserModel();
        model.setName(name);
        model.setPhone(phone);
        model.setDepartment("示例公司\\研发部");
        model.setYzjOrgId("D1");
        model.setJobTitle(jobTitle);
        model.setJobNo("0");
        model.setStatus("1");
        return model;
    }

    /**
     * operSuccess and operMsg hold the outcome the last call wrote onto this model, so each print
     * line shows the step that just ran.
     */
    private static void print(String step, YzjUserModel model) {
        System.out.println(step + "：" + model.getName() + " openId=" + model.getOpenId() + " phone="
            + model.getPhone() + " jobTitle=" + model.getJobTitle() + " success=" + model.isOperSuccess()
            + " msg=" + model.getOperMsg());
    }
}
