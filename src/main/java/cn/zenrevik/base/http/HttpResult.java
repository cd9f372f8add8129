package cn.zenrevik.base.http;

import java.nio.charset.StandardCharsets;

/** The outcome of one request: status code b, body data, error message i. */
public class HttpResult {

    public int b;
    public String i;
    public String url;
    public byte[] data;

    /** The body as text, "" when there is none. */
    public String a() {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }
}
