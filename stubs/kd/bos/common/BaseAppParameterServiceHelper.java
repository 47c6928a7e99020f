/*
 * 宿主平台替身：应用系统参数服务。从系统属性 yzj.settings 指定的 UTF-8 properties 文件读取云之家的系统参数。
 */
package kd.bos.common;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BaseAppParameterServiceHelper {

    /** 指向系统参数文件的系统属性 */
    public static final String SETTINGS_PROPERTY = "yzj.settings";

    /**
     * 未配置参数文件时返回null
     */
    public static Map<String, Object> getParameterFromCache() {
        String path = System.getProperty(SETTINGS_PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            return null;
        }
        Map<String, Object> paramMap = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            paramMap.put(key, properties.getProperty(key));
        }
        return paramMap;
    }
}
