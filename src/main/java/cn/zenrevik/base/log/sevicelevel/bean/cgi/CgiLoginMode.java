/*
 * Wraps a login mode name; toString returns that name so it appears in logs.
 */
package cn.zenrevik.base.log.sevicelevel.bean.cgi;

public class CgiLoginMode {

    private final String name;

    public CgiLoginMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
