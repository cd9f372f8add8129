/*
 * Message ids that observers attach to through MessageManager.
 */
package cn.zenrevik.core.messagemgr;

public class MessageID {
    public static final int OBSERVER_PLAYCONTROL = 1;
    public static final int OBSERVER_USERINFO = 2;
    public static final int OBSERVER_VIP = 3;
}
