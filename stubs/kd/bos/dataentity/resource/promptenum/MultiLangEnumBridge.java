/*
 * 宿主平台替身：多语言文本的引用（文本、资源ID、项目）。
 */
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {

    private final String text;

    public MultiLangEnumBridge(String text, String resId, String project) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
