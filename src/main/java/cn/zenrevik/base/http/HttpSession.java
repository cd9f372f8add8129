/*
 * Performs one HTTP GET or POST per call on a pooled worker thread and reports the outcome on the
 * main thread. get and post both go through request, which hands fetch to KwThreadPool. fetch
 * fills an HttpResult with the status, the whole body and, for a non-2xx status or any exception,
 * an error message. The timeout and headers set beforehand apply to every later request of this
 * session.
 */
package cn.zenrevik.base.http;

import android.os.Handler;
import android.os.Looper;

import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request with HttpURLConnection on a worker thread; the IHttpNotify callbacks run on the
 * main thread. A 2xx answer finishes, anything else (no connection, other status) fails.
 */
public class HttpSession {

    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    private int timeout = 10000;
    /**
     * Insertion-ordered; adding the same header again replaces its value instead of sending it
     * twice.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }

    public void addHeader(String header, String value) {
        headers.put(header, value);
    }

    /** GET. */
    public void get(String url, IHttpNotify notify) {
        request(url, notify, null);
    }

    /** POST of body. */
    public void post(String url, IHttpNotify notify, byte[] body) {
        request(url, notify, body);
    }

    private void request(final String url, final IHttpNotify notify, final byte[] body) {
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new MessageManager.Runner() {
            @Override
            public void call() {
                final HttpResult result = fetch(url, body);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (result.errorMsg == null) {
                        // The total is the full body length because the body is read completely
                        // first; this class does not call IHttpNotifyProgress.
                        notify.IHttpNotifyStart(HttpSession.this, result.data.length, result);
                        notify.IHttpNotifyFinish(HttpSession.this, result);
                    } else {
                        notify.IHttpNotifyFailed(HttpSession.this, result);
                    }
                });
            }
        });
    }

    private HttpResult fetch(String url, byte[] body) {
        HttpResult result = new HttpResult();
        result.url = url;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            result.code = conn.getResponseCode();
            // Below 400 the body comes from the input stream, from 400 up from the error stream,
            // which can be null and leaves data empty.
            InputStream in = result.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            result.data = bytes.toByteArray();
            conn.disconnect();
            // A status outside 200 to 299, such as 304 or 404, sets errorMsg to "HTTP 404" and
            // similar, so the caller gets Failed while data still holds the body.
            if (result.code / 100 != 2) {
                result.errorMsg = "HTTP " + result.code;
            }
        } catch (Exception e) {
            // On an exception, code may still be 0 and data null, which Failed handlers must allow
            // for.
            result.errorMsg = String.valueOf(e);
        }
        return result;
    }
}
