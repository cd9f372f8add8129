package cn.zenrevik.base.util;

import cn.zenrevik.base.config.ConfMgr;

/** The search history, kept in the setting "search_history". */
public class SearchHistoryUtils {

    public static void clearHistory() {
        ConfMgr.setString("", "search_history", "", false);
    }
}
