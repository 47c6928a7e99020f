/*
 * 宿主平台替身：JSON工具，交给jackson-databind完成；类中没有的属性被忽略。
 */
package kd.bos.util;

import java.io.IOException;
import java.util.Collection;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {

    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toString(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }

    public static <T> T cast(String json, Class<T> clazz) throws IOException {
        return MAPPER.readValue(json, clazz);
    }

    public static <T> T cast(String json, Class<T> clazz, boolean ignoreUnknown) throws IOException {
        return cast(json, clazz);
    }

    /**
     * 转为元素类型为elementClasses[0]的集合
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T cast(String json, Class<T> clazz, Class[] elementClasses) throws IOException {
        return MAPPER.readValue(json,
                MAPPER.getTypeFactory().constructCollectionType((Class<? extends Collection>) clazz, elementClasses[0]));
    }
}
