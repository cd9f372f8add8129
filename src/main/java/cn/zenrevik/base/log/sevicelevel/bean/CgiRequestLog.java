package cn.zenrevik.base.log.sevicelevel.bean;

import android.util.Log;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.log.sevicelevel.bean.cgi.CgiSubType;

/** A log line for one request to the server. */
public class CgiRequestLog {

    public static void send(Properties properties) {
        Log.i("CgiRequestLog", properties.text);
    }

    public static class Properties {

        private String text;

        public Properties(CgiSubType type) {
            text = type + " " + type.mode;
        }

        /** Adds the request's outcome; the body itself is left out (it may carry a session). */
        public void putResult(HttpResult result) {
            text += " " + result.url.replaceAll("\\?.*", "") + " status " + result.code + " bytes "
                    + (result.data == null ? 0 : result.data.length);
        }
    }
}
