/*
 * 宿主平台替身：字符串工具，交给commons-lang3完成。null或文本只含空白的值视为空。
 */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || org.apache.commons.lang3.StringUtils.isBlank(value.toString());
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean containsWhitespace(String value) {
        return org.apache.commons.lang3.StringUtils.containsWhitespace(value);
    }

    public static boolean isNumeric(String value) {
        return org.apache.commons.lang3.StringUtils.isNumeric(value);
    }

    public static String[] split(String value, String separator) {
        return org.apache.commons.lang3.StringUtils.split(value, separator);
    }

    public static String substringAfterLast(String value, String separator) {
        return org.apache.commons.lang3.StringUtils.substringAfterLast(value, separator);
    }

    public static String substringAfter(String value, String separator) {
        return org.apache.commons.lang3.StringUtils.substringAfter(value, separator);
    }
}
