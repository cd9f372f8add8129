package cn.zenrevik.base.log.sevicelevel.bean.cgi;

public enum CgiSubType {
    LOGIN;

    public CgiLoginMode mode;

    public void c(CgiLoginMode mode) {
        this.mode = mode;
    }
}
