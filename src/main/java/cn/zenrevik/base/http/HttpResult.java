package cn.zenrevik.base.http;

import java.nio.charset.StandardCharsets;

/** The outcome of one request: status code, body data, error message. */
public class HttpResult {

    public int code;
    public String errorMsg;
    public String url;
    public byte[] data;

    /** The body as text, "" when there is none. */
    public String getText() {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }
}
