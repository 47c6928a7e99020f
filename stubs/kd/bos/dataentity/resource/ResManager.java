/*
 * 宿主平台替身：多语言资源。getKDString从类路径上的“<project>.properties”（UTF-8）按键取文本。
 */
package kd.bos.dataentity.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }

    public static String getKDString(String resId, String project, Object... args) {
        Properties properties = new Properties();
        try (InputStream in = ResManager.class.getResourceAsStream("/" + project + ".properties")) {
            if (in != null) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return resId;
        }
        return loadKDString(properties.getProperty(resId, resId), resId, project, args);
    }
}
