/*
 * Message ids of this app's own observers, used with MessageManager.
 */
package cn.zenrevik.mod.message;

public class KwMessageID {
    public static final int OBSERVER_LYRICS = 101;
}
