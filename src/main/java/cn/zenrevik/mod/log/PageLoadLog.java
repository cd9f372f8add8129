/*
 * A Properties carries a page name and, after putTime, a load time; send writes both as one KwLog
 * info line.
 */
package cn.zenrevik.mod.log;

import cn.zenrevik.base.log.KwLog;

/** Logs how long a page took to load. */
public class PageLoadLog {

    public static void send(Properties properties) {
        KwLog.info("PageLoadLog", properties.page + " loaded in " + properties.time + " ms");
    }

    public static class Properties {
        private final String page;
        /**
         * Stays 0 until putTime is called.
         */
        private long time;

        public Properties(String page) {
            this.page = page;
        }

        public Properties putTime(long ms) {
            time = ms;
            return this;
        }
    }
}
