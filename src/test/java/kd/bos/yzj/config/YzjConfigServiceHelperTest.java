/*
 * Checks how the settings file becomes a YzjConfig: how each setting is read, the choice between
 * an access token and a private key for each call, which key sync mode 2 tries first, and the
 * message each kind of bad setting produces. Each test rewrites the settings through settings(),
 * which starts from the defaults pointing at the local server, so only the keys named in that call
 * differ.
 */
package kd.bos.yzj.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.yzj.YzjTestSupport;
import kd.bos.yzj.impl.user.YzjUserPubCloudService;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.user.YzjUserModel;

class YzjConfigServiceHelperTest extends YzjTestSupport {

    @Test
    void readsTheSystemParameters() throws Exception {
        // The URL padded with spaces is expected back trimmed, and the empty item in "a,,b" is
        // expected to be dropped, giving [a, b].
        settings("syncmode", "1", "yzjurl", " https://www.yunzhijia.com ", "yzjsyncuserignorepro", "a,,b");
        YzjConfig config = YzjConfigServiceHelper.getParameterConfig();
        assertTrue(config.isSuccess());
        assertEquals(1, config.getSyncMode());
        assertEquals(List.of("a", "b"), config.getUserIgnoreProperties());
        // Sync mode 1 reads as not enabled, and mode 2 below reads as enabled.
        assertFalse(YzjConfigServiceHelper.isEnable());
        assertEquals("https://www.yunzhijia.com", YzjConfigServiceHelper.getYZJUrl());
        assertTrue(YzjConfigServiceHelper.isPublicCloud(YzjConfigServiceHelper.getYZJUrl()));
        // The local server's URL is expected not to count as the public cloud.
        assertFalse(YzjConfigServiceHelper.isPublicCloud(url));

        settings("syncmode", "2");
        assertTrue(YzjConfigServiceHelper.isEnable());

        // With no yzj.settings property set, both the parameter read and the full config are
        // expected to fail.
        System.clearProperty("yzj.settings");
        assertFalse(YzjConfigServiceHelper.getParameterConfig().isSuccess());
        assertFalse(YzjConfigServiceHelper.getConfig().isSuccess());
    }

    @Test
    void getsATokenWithTheSecret() {
        // The defaults give a secret and sync mode 3, which is expected to lead to token mode with
        // a token fetched.
        YzjConfig config = YzjConfigServiceHelper.getConfig();
        assertTrue(config.isSuccess(), config.getMsg());
        assertTrue(config.isApiUseToken());
        assertNotNull(config.getToken());
        assertEquals(SECRET, config.getYzjSecret());
    }

    @Test
    void syncMode2TriesTheReadKeyFirst() throws Exception {
        // The secret is wrong but the read key is right, so success can only come from the read
        // key, while getYzjSecret still reports "wrong".
        settings("syncmode", "2", "yzjsecret", "wrong", "readkey", READ_SECRET);
        YzjConfig config = YzjConfigServiceHelper.getConfig();
        assertTrue(config.isSuccess(), config.getMsg());
        assertEquals("wrong", config.getYzjSecret());

        // 只读密钥取不到Token时，换用原密钥
        settings("syncmode", "2", "readkey", "wrong");
        config = YzjConfigServiceHelper.getConfig();
        assertTrue(config.isSuccess(), config.getMsg());
        assertEquals("", config.getMsg());
        assertNotNull(config.getToken());
    }

    @Test
    void privateKeyAloneEncryptsEachCall() throws Exception {
        // Dropping the secret and giving only the private key is expected to switch off token
        // mode; adding a person and reading them back by phone still works, because the server
        // holds the matching public key.
        settings("yzjsecret", null, "yzjkey", privateKey());
        YzjConfig config = YzjConfigServiceHelper.getConfig();
        assertTrue(config.isSuccess(), config.getMsg());
        assertFalse(config.isApiUseToken());
        assertNull(config.getToken());

        YzjUserPubCloudService service = new YzjUserPubCloudService(config);
        YzjUserModel model = person("张三", "13800000001", "D1");
        service.add(List.of(model));
        assertTrue(model.isOperSuccess(), model.getOperMsg());
        assertEquals("张三", service.getUser(0, "13800000001").get("name"));
    }

    @Test
    void takesTheEidFromTheIntegrationCache() throws Exception {
        // With eid and yzjsecret removed, the eid and the key are expected to come from the "Eid"
        // and "KeyData" entries instead.
        settings("eid", null, "yzjsecret", null, "Eid", EID, "KeyData", privateKey());
        YzjConfig config = YzjConfigServiceHelper.getConfig();
        assertTrue(config.isSuccess(), config.getMsg());
        assertEquals(EID, config.getEid());
        assertEquals("13800000001", addAndRead(config));
    }

    private static String addAndRead(YzjConfig config) {
        YzjUserPubCloudService service = new YzjUserPubCloudService(config);
        YzjUserModel model = person("张三", "13800000001", "D1");
        service.add(List.of(model));
        // Reads back by the openId that add left on the model and returns the phone as text, so a
        // failed read gives "null".
        return String.valueOf(service.getUser(1, model.getOpenId()).get("phone"));
    }

    @Test
    void failingSettingsSayWhy() throws Exception {
        // A wrong secret is expected to fail with a message about the eid or secret being wrong.
        settings("yzjsecret", "wrong");
        YzjConfig config = YzjConfigServiceHelper.getConfig();
        assertFalse(config.isSuccess());
        assertTrue(config.getMsg().contains("eid或secret不正确"), config.getMsg());

        // Without any secret, the message names the missing integration key in sync mode 3 and the
        // read key in mode 2; a yzjkey that cannot be converted to a key gets its own message.
        settings("yzjsecret", null);
        assertTrue(YzjConfigServiceHelper.getConfig().getMsg().contains("系统集成密钥"));
        settings("yzjsecret", null, "syncmode", "2");
        assertTrue(YzjConfigServiceHelper.getConfig().getMsg().contains("只读密钥"));
        settings("yzjsecret", null, "yzjkey", "bm90IGEga2V5");
        assertTrue(YzjConfigServiceHelper.getConfig().getMsg().contains("密钥转换失败"));

        // The first test expects getYZJUrl to trim a padded URL, yet here getConfig rejects a
        // trailing space and quotes the URL with the space kept.
        settings("yzjurl", url + " ");
        config = YzjConfigServiceHelper.getConfig();
        assertFalse(config.isSuccess());
        assertTrue(config.getMsg().contains("URL“" + url + " ”中含有空白字符"), config.getMsg());

        // A non-numeric eid is expected to be rejected with the eid quoted in the message.
        settings("eid", "E1");
        config = YzjConfigServiceHelper.getConfig();
        assertFalse(config.isSuccess());
        assertTrue(config.getMsg().contains("EID“E1”不是数字"), config.getMsg());
    }

    @Test
    void anUnreachableServerIsNamedAfterTheRetries() throws Exception {
        String closed;
        // The socket is closed when the try block ends, so nothing listens on that port and
        // connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort();
        }
        settings("yzjurl", closed);
        YzjConfig config = YzjConfigServiceHelper.getConfig();
        assertFalse(config.isSuccess());
        // The message is expected to name the URL that could not be reached.
        assertTrue(config.getMsg().contains("无法连接云之家服务器“" + closed + "”"), config.getMsg());
    }
}
