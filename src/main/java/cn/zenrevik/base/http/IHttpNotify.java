package cn.zenrevik.base.http;

/** Callbacks of one HttpSession request, all on the main thread. */
public interface IHttpNotify {

    void IHttpNotifyStart(HttpSession session, int total, HttpResult result);

    void IHttpNotifyProgress(HttpSession session, int current, int total, byte[] data, int delta);

    void IHttpNotifyFinish(HttpSession session, HttpResult result);

    void IHttpNotifyFailed(HttpSession session, HttpResult result);
}
