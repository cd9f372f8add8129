package cn.zenrevik.statistics;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Where a page was opened from: the chain of page names from the root, for the logs. */
public class SourceType implements Serializable {

    private final List<String> nodes = new ArrayList<>();

    public static SourceType makeSourceTypeWithRoot(String root) {
        return new SourceType().appendChild(root);
    }

    public SourceType appendChild(String child) {
        nodes.add(child);
        return this;
    }

    public String generatePath() {
        return TextUtils.join("->", nodes);
    }

    /** The name, or 未知 when it is empty. */
    public static String makeNoEmptyStr(String name) {
        return TextUtils.isEmpty(name) ? "未知" : name;
    }
}
