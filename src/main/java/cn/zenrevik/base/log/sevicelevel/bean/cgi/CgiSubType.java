/*
 * Request kinds for logging, each carrying one shared, settable login mode.
 */
package cn.zenrevik.base.log.sevicelevel.bean.cgi;

public enum CgiSubType {
    LOGIN;

    public CgiLoginMode mode;

    public void setLoginMode(CgiLoginMode mode) {
        this.mode = mode;
    }
}
