/*
 * Starts a new YzjServer before each test and stops it afterwards, then writes a settings file
 * pointing at that server and sets the yzj.settings system property to it, which is where the
 * configuration helper reads its settings. The server and the settings share EID, SECRET,
 * READ_SECRET and the public half of one RSA key pair made once per class load, and privateKey()
 * gives tests the matching private half. The static helpers build persons, part jobs, mutable
 * lists and services from whichever settings file was written last.
 */
package kd.bos.yzj;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import kd.bos.yzj.config.YzjConfigServiceHelper;
import kd.bos.yzj.impl.user.YzjUserPubCloudService;
import kd.bos.yzj.model.user.YzjUserModel;
import yzjserver.YzjServer;

/**
 * 每个测试启动一个新的云之家服务端替身，并写出指向它的系统参数文件
 */
public abstract class YzjTestSupport {

    protected static final String EID = "20001";
    protected static final String SECRET = "test-secret";
    protected static final String READ_SECRET = "test-readsecret";
    /**
     * Generated once when the class loads and shared by every test, so the cost of making a
     * 2048-bit key is paid only once.
     */
    protected static final KeyPair KEY_PAIR = newKeyPair();

    protected YzjServer server;
    protected String url;

    /**
     * Checked exceptions are wrapped so a static field initializer can call this; a failure then
     * surfaces as an error when the class is initialised.
     */
    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 of the key's standard encoding, which for an RSA private key is PKCS#8.
     */
    protected static String privateKey() {
        return Base64.getEncoder().encodeToString(KEY_PAIR.getPrivate().getEncoded());
    }

    @BeforeEach
    void startServer() throws Exception {
        // Asks for port 0, then reads the port actually used back with getPort to build the URL.
        server = new YzjServer(0, EID, SECRET, READ_SECRET,
            Base64.getEncoder().encodeToString(KEY_PAIR.getPublic().getEncoded()));
        url = "http://127.0.0.1:" + server.getPort();
        // With no arguments the defaults alone are written, so every test starts from working
        // settings.
        settings();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * 写出系统参数：默认指向服务端替身、同步模式3；参数成对给出，值为null时去掉该项
     */
    protected void settings(String... keyValues) throws IOException {
        // A LinkedHashMap keeps insertion order, so an override replaces a value where its key
        // already stands and a new key is added at the end.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("yzjurl", url);
        params.put("eid", EID);
        params.put("yzjsecret", SECRET);
        params.put("syncmode", "3");
        // Arguments come in key/value pairs, so an odd count runs past the end of the array; for
        // example ("syncmode", "1") replaces the default "3".
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        StringBuilder text = new StringBuilder();
        params.forEach((key, value) -> {
            // A null value drops its key entirely, so ("yzjsecret", null) writes no yzjsecret line
            // at all.
            if (value != null) {
                text.append(key).append('=').append(value).append('\n');
            }
        });
        // Each call writes a new temporary file, removed when the JVM exits, and the property
        // moves to the newest one.
        Path file = Files.createTempFile("yzj-settings", ".properties");
        file.toFile().deleteOnExit();
        Files.writeString(file, text, StandardCharsets.UTF_8);
        System.setProperty("yzj.settings", file.toString());
    }

    protected static YzjUserPubCloudService service() {
        return new YzjUserPubCloudService(YzjConfigServiceHelper.getConfig());
    }

    protected static YzjUserModel person(String name, String phone, String orgId) {
        YzjUserModel model = new YzjUserModel();
        model.setName(name);
        model.setPhone(phone);
        // For example, orgId D1 gives department 公司\D1, which ties the department path to the
        // master org.
        model.setDepartment("公司\\" + orgId);
        model.setYzjOrgId(orgId);
        model.setJobTitle("职员");
        model.setJobNo("0");
        model.setStatus("1");
        return model;
    }

    protected static Map<String, String> partJob(String orgId, String jobTitle) {
        Map<String, String> partJob = new HashMap<>(2);
        partJob.put("orgId", orgId);
        partJob.put("jobTitle", jobTitle);
        return partJob;
    }

    protected static List<YzjUserModel> list(YzjUserModel... models) {
        // A mutable ArrayList copy, unlike the fixed list that List.of returns.
        return new ArrayList<>(List.of(models));
    }

    /**
     * 按openId读回人员
     */
    protected static YzjUserModel readBack(YzjUserPubCloudService service, String openId) {
        YzjUserModel model = new YzjUserModel();
        model.setOpenId(openId);
        // Starts with operSuccess false instead of the model's default of true, and the model is
        // passed inside a mutable one-item list.
        model.setOperSuccess(false);
        service.getUser(1, list(model));
        return model;
    }
}
