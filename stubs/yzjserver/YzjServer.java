/*
 * 云之家服务端替身：远程通讯录服务（云之家开放接口）不可得，这里在本机（127.0.0.1）用JDK自带的
 * com.sun.net.httpserver提供它的一个小型实现。人员、兼职、部门负责人和直接上级关系都保存在内存中，
 * 每个接口都按请求修改或读取这些数据。每个接口同时以旧路径和新路径（/gateway前缀）提供。
 * 启动：YzjServer <端口> <eid> <secret> <只读secret> [与yzjkey私钥配对的RSA公钥，X.509格式的Base64]
 */
package yzjserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * In-memory imitation of the remote address-book service. Each request passes through one
 * synchronized handler that decodes the form body. The token path checks eid and either secret and
 * issues a random token. Every other path needs a matching eid and then either a known accessToken
 * in the query or `data` decrypted with the RSA public key. The handler dispatches by path to a
 * method that reads or changes the shared people, part-time job, department-head and relation
 * collections. Every response is HTTP 200 with a success/error/errorCode/data JSON envelope.
 */
public class YzjServer {

    private static final String TOKEN_API = "/gateway/oauth2/token/getAccessToken";
    private static final String GATEWAY = "/gateway";
    private static final String PREFIX = "/openaccess/input/";
    /** person/get与person/getall返回的人员属性 */
    private static final String[] PERSON_KEYS = {"openId", "name", "phone", "email", "photoUrl", "department",
        "jobNo", "jobTitle", "gender", "status", "orgUserType"};
    /** person/updateInfo与person/updateStatus可修改的属性；手机、邮箱、工号和主职部门各有接口 */
    private static final String[] INFO_KEYS = {"name", "photoUrl", "department", "jobTitle", "gender", "status",
        "birthday", "weights", "isHidePhone"};

    private final ObjectMapper mapper = new ObjectMapper();
    private final String eid;
    private final String secret;
    private final String readSecret;
    private final PublicKey publicKey;
    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Map<String, Object>> people = new LinkedHashMap<>();
    private final List<Map<String, Object>> partJobs = new ArrayList<>();
    private final List<Map<String, Object>> admins = new ArrayList<>();
    private final List<Map<String, Object>> relations = new ArrayList<>();

    public YzjServer(int port, String eid, String secret, String readSecret, String publicKeyBase64)
        throws Exception {
        this.eid = eid;
        this.secret = secret;
        this.readSecret = readSecret;
        this.publicKey = publicKeyBase64 == null ? null : KeyFactory.getInstance("RSA")
            .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyBase64)));
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        YzjServer yzjServer = new YzjServer(Integer.parseInt(args[0]), args[1], args[2], args[3],
            args.length > 4 ? args[4] : null);
        System.out.println("云之家服务端替身已启动：http://127.0.0.1:" + yzjServer.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(),
            StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> reply;
        try {
            reply = TOKEN_API.equals(path) ? token(form)
                : call(path, parseForm(exchange.getRequestURI().getRawQuery()), form);
        } catch (Exception e) {
            reply = reply(false, "请求数据有误：" + e.getMessage(), null);
        }
        byte[] body = mapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                form.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private Map<String, Object> token(Map<String, String> form) {
        String given = form.get("secret");
        if (!eid.equals(form.get("eid")) || given == null
            || !(given.equals(secret) || given.equals(readSecret))) {
            return reply(false, "eid或secret不正确", null);
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.add(accessToken);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessToken", accessToken);
        data.put("expireIn", 7200);
        return reply(true, "", data);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String path, Map<String, String> query, Map<String, String> form)
        throws Exception {
        if (!eid.equals(form.get("eid"))) {
            Map<String, Object> reply = reply(false, "103", null);
            reply.put("errorCode", 103);
            return reply;
        }
        String json;
        String accessToken = query.get("accessToken");
        if (accessToken != null) {
            if (!tokens.contains(accessToken)) {
                return reply(false, "accessToken无效", null);
            }
            json = form.get("data");
        } else {
            try {
                json = decrypt(form.get("data"));
            } catch (Exception e) {
                Map<String, Object> reply = reply(false, "104", null);
                reply.put("errorCode", 104);
                return reply;
            }
        }
        Object data = mapper.readValue(json, Object.class);
        String api = path.startsWith(GATEWAY + PREFIX) ? path.substring(GATEWAY.length()) : path;
        switch (api.startsWith(PREFIX) ? api.substring(PREFIX.length()) : api) {
            case "person/get":
                return getPersons((Map<String, Object>) data);
            case "person/add":
                return addPersons(persons(data));
            case "person/updateInfo":
            case "person/updateStatus":
                return updateInfo(persons(data));
            case "person/delete":
                return deletePersons((List<String>) ((Map<String, Object>) data).get("openIds"));
            case "person/updatePhone":
                return updateUnique(persons(data), "phone");
            case "person/updateEmailUnbound":
                return updateUnique(persons(data), "email");
            case "person/updateJobNoByOpenIds":
                return updateJobNo(persons(data));
            case "person/updateDeptByDeptId":
                return updateDept(persons(data));
            case "person/queryPersonOrgJobInfo":
                return queryJobs((List<String>) ((Map<String, Object>) data).get("openIds"));
            case "company/addPartTimeJobs":
            case "company/deletePartTimeJobs":
            case "company/setPartTimeJobs":
                return changePartJobs((List<Map<String, Object>>) data, api);
            case "company/setOrgAdmins":
                return setAdmins((List<Map<String, Object>>) data);
            case "company/deleteOrgAdmins":
                return deleteAdmins((Map<String, Object>) data);
            case "company/addRelations":
            case "company/deleteRelations":
                return changeRelations((List<Map<String, Object>>) data, api.endsWith("addRelations"));
            case "person/getall":
                List<Map<String, Object>> views = new ArrayList<>();
                people.values().forEach(person -> views.add(view(person)));
                return page(views, data);
            case "company/queryPartTimeJobs":
                return page(partJobs, data);
            case "company/queryOrgAdmins":
                return page(admins, data);
            case "company/queryRelations":
                return page(relations, data);
            default:
                return reply(false, "接口不存在：" + path, null);
        }
    }

    /**
     * 用公钥按密钥长度分块解密Base64数据
     */
    private String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        int blockSize = (((RSAKey) publicKey).getModulus().bitLength() + 7) / 8;
        byte[] bytes = Base64.getDecoder().decode(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < bytes.length; offset += blockSize) {
            out.write(cipher.doFinal(bytes, offset, Math.min(blockSize, bytes.length - offset)));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, Object> reply(boolean success, String error, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        reply.put("error", error);
        reply.put("errorCode", success ? 0 : 1);
        reply.put("data", data);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> persons(Object data) {
        return (List<Map<String, Object>>) ((Map<String, Object>) data).get("persons");
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    /**
     * 除openId本人外是否有人的该属性等于value
     */
    private boolean heldByOther(String key, String value, String openId) {
        return !value.isEmpty() && people.values().stream()
            .anyMatch(person -> value.equals(text(person.get(key))) && !person.get("openId").equals(openId));
    }

    private static Map<String, Object> view(Map<String, Object> person) {
        Map<String, Object> view = new LinkedHashMap<>();
        for (String key : PERSON_KEYS) {
            if (person.get(key) != null) {
                view.put(key, person.get(key));
            }
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getPersons(Map<String, Object> data) {
        String key = "0".equals(text(data.get("type"))) ? "phone" : "openId";
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object value : (List<Object>) data.get("array")) {
            for (Map<String, Object> person : people.values()) {
                if (text(value).equals(text(person.get(key)))) {
                    result.add(view(person));
                }
            }
        }
        return reply(true, "", result);
    }

    private Map<String, Object> addPersons(List<Map<String, Object>> persons) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> given : persons) {
            String phone = text(given.get("phone"));
            String email = text(given.get("email"));
            String msg = phone.isEmpty() && email.isEmpty() ? "手机号码和邮箱不能都为空"
                : heldByOther("phone", phone, null) ? "手机号码已被其他人员使用"
                : heldByOther("email", email, null) ? "邮箱已被其他人员使用" : "";
            if (!msg.isEmpty()) {
                rows.add(row("openId", "", "msgId", phone.isEmpty() ? email : phone, "phone", phone, "email",
                    email, "msg", msg, "msgCode", "1"));
                continue;
            }
            String openId = UUID.randomUUID().toString();
            Map<String, Object> person = new LinkedHashMap<>();
            person.put("openId", openId);
            for (String key : new String[] {"name", "photoUrl", "department", "jobNo",
                "jobTitle", "gender", "status", "birthday", "weights", "isHidePhone", "orgUserType"}) {
                person.put(key, given.get(key));
            }
            person.put("phone", phone);
            person.put("email", email);
            person.put("orgId", given.get("yzjOrgId"));
            people.put(openId, person);
            rows.add(row("openId", openId, "msgId", openId, "phone", phone, "email", email, "msg", "",
                "msgCode", "0"));
        }
        return reply(true, "", rows);
    }

    private Map<String, Object> updateInfo(List<Map<String, Object>> persons) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> given : persons) {
            String openId = text(given.get("openId"));
            Map<String, Object> person = people.get(openId);
            if (person == null) {
                rows.add(row("openId", openId, "msgId", "", "msg", "人员不存在：" + openId));
                continue;
            }
            for (String key : INFO_KEYS) {
                if (given.get(key) != null) {
                    person.put(key, given.get(key));
                }
            }
            rows.add(row("openId", openId, "msgId", openId, "msg", ""));
        }
        return reply(true, "", rows);
    }

    private Map<String, Object> deletePersons(List<String> openIds) {
        for (String openId : openIds) {
            if (!people.containsKey(openId)) {
                return reply(false, "人员不存在：" + openId, null);
            }
        }
        for (String openId : openIds) {
            people.remove(openId);
            partJobs.removeIf(job -> openId.equals(job.get("openId")));
            admins.removeIf(admin -> openId.equals(admin.get("openId")));
            relations.removeIf(relation -> openId.equals(relation.get("openId"))
                || openId.equals(relation.get("leaderOpenId")));
        }
        return reply(true, "", null);
    }

    /**
     * 更新手机号或邮箱，已被他人使用时失败
     */
    private Map<String, Object> updateUnique(List<Map<String, Object>> persons, String key) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> given : persons) {
            String openId = text(given.get("openId"));
            String value = text(given.get(key));
            Map<String, Object> person = people.get(openId);
            String msg = person == null ? "人员不存在：" + openId
                : heldByOther(key, value, openId) ? value + "已被其他人员使用" : "";
            if (msg.isEmpty()) {
                person.put(key, value);
            }
            rows.add(row("msgId", openId, "success", msg.isEmpty(), "msg", msg));
        }
        return reply(true, "", rows);
    }

    private Map<String, Object> updateJobNo(List<Map<String, Object>> persons) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> given : persons) {
            String openId = text(given.get("openId"));
            String jobNo = text(given.get("jobNo"));
            Map<String, Object> person = people.get(openId);
            String msg = person == null ? "人员不存在：" + openId
                : heldByOther("jobNo", jobNo, openId) ? "工号" + jobNo + "已被其他人员使用" : "";
            if (msg.isEmpty()) {
                person.put("jobNo", jobNo);
            }
            rows.add(row("commitId", given.get("commitId"), "msgCode", msg.isEmpty() ? "0" : "1", "msg", msg));
        }
        return reply(true, "", rows);
    }

    private Map<String, Object> updateDept(List<Map<String, Object>> persons) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> given : persons) {
            String openId = text(given.get("openId"));
            String orgId = text(given.get("orgId"));
            Map<String, Object> person = people.get(openId);
            String msg = person == null ? "人员不存在：" + openId : orgId.isEmpty() ? "部门ID不能为空" : "";
            if (msg.isEmpty()) {
                person.put("orgId", orgId);
                // 主职变更时一并给出的职位
                if (given.get("jobTitle") != null) {
                    person.put("jobTitle", given.get("jobTitle"));
                }
            }
            rows.add(row("msgId", openId, "msg", msg));
        }
        return reply(true, "", rows);
    }

    private Map<String, Object> queryJobs(List<String> openIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String openId : openIds) {
            Map<String, Object> person = people.get(openId);
            if (person == null) {
                continue;
            }
            List<Map<String, Object>> slaveInfos = new ArrayList<>();
            for (Map<String, Object> job : partJobs) {
                if (openId.equals(job.get("openId"))) {
                    slaveInfos.add(row("orgId", job.get("orgId"), "jobTitle", job.get("jobTitle"), "weights",
                        job.get("weights")));
                }
            }
            result.add(row("openId", openId, "masterInfo", row("orgId", person.get("orgId"), "jobTitle",
                person.get("jobTitle"), "weights", person.get("weights")), "slaveInfos", slaveInfos));
        }
        return reply(true, "", result);
    }

    /**
     * 新增、删除兼职，或修改兼职的职位与积分；返回失败的项
     */
    private Map<String, Object> changePartJobs(List<Map<String, Object>> jobs, String api) {
        List<Map<String, Object>> failed = new ArrayList<>();
        for (Map<String, Object> given : jobs) {
            String openId = text(given.get("openId"));
            String orgId = text(given.get("orgId"));
            Map<String, Object> job = find(partJobs,
                item -> openId.equals(item.get("openId")) && orgId.equals(item.get("orgId")));
            boolean adding = api.endsWith("addPartTimeJobs");
            String msg = !people.containsKey(openId) ? "人员不存在：" + openId
                : orgId.isEmpty() ? "部门ID不能为空"
                : adding && job != null ? "兼职已存在"
                : !adding && job == null ? "兼职不存在" : "";
            if (!msg.isEmpty()) {
                failed.add(row("commitId", given.get("commitId"), "msg", msg));
            } else if (adding) {
                partJobs.add(row("openId", openId, "orgId", orgId, "jobTitle", given.get("jobTitle"), "weights",
                    given.get("weights")));
            } else if (api.endsWith("deletePartTimeJobs")) {
                partJobs.remove(job);
            } else {
                job.put("jobTitle", given.get("jobTitle"));
                job.put("weights", given.get("weights"));
            }
        }
        return reply(true, "", failed);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, Predicate<Map<String, Object>> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    private Map<String, Object> setAdmins(List<Map<String, Object>> list) {
        List<Map<String, Object>> failed = new ArrayList<>();
        for (Map<String, Object> given : list) {
            String openId = text(given.get("openId"));
            Object department = given.get("department");
            if (!people.containsKey(openId)) {
                failed.add(row("commitId", given.get("commitId"), "errorMsg", "人员不存在：" + openId));
                continue;
            }
            Map<String, Object> admin = find(admins,
                item -> openId.equals(item.get("openId")) && Objects.equals(department, item.get("department")));
            if (admin == null) {
                admins.add(row("openId", openId, "department", department, "weights", given.get("weights")));
            } else {
                admin.put("weights", given.get("weights"));
            }
        }
        return reply(true, "", failed);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> deleteAdmins(Map<String, Object> data) {
        if (Boolean.TRUE.equals(data.get("deleteAll"))) {
            admins.clear();
        }
        List<Map<String, Object>> failed = new ArrayList<>();
        for (Map<String, Object> given : (List<Map<String, Object>>) data.get("list")) {
            Map<String, Object> admin = find(admins, item -> Objects.equals(given.get("openId"), item.get("openId"))
                && Objects.equals(given.get("department"), item.get("department")));
            if (admin == null) {
                failed.add(row("commitId", given.get("commitId"), "error", "该人员不是此部门的负责人"));
            } else {
                admins.remove(admin);
            }
        }
        return reply(true, "", failed);
    }

    private Map<String, Object> changeRelations(List<Map<String, Object>> list, boolean add) {
        List<Map<String, Object>> failed = new ArrayList<>();
        for (Map<String, Object> given : list) {
            String openId = text(given.get("openId"));
            String leaderOpenId = text(given.get("leaderOpenId"));
            if (!people.containsKey(openId) || !people.containsKey(leaderOpenId)) {
                failed.add(row("commitId", given.get("commitId"), "errorMsg",
                    "人员不存在：" + (people.containsKey(openId) ? leaderOpenId : openId)));
                continue;
            }
            Map<String, Object> relation = find(relations,
                item -> openId.equals(item.get("openId")) && leaderOpenId.equals(item.get("leaderOpenId")));
            if (add && relation == null) {
                relations.add(row("openId", openId, "leaderOpenId", leaderOpenId, "relationType",
                    given.get("relationType")));
            } else if (!add && relation != null) {
                relations.remove(relation);
            }
        }
        return failed.isEmpty() ? reply(true, "", failed) : reply(false, "部分直接上级关系处理失败", failed);
    }

    /**
     * 全量数据按begin、count分页
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> page(List<Map<String, Object>> all, Object data) {
        Map<String, Object> params = (Map<String, Object>) data;
        int begin = Math.min(Integer.parseInt(text(params.get("begin"))), all.size());
        int count = Integer.parseInt(text(params.get("count")));
        return reply(true, "", new ArrayList<>(all.subList(begin, Math.min(begin + count, all.size()))));
    }
}
