package cn.zenrevik.mod.settings;

/** Settings whose defaults the car maker may change. */
public class SettingsDefualtValueUtls {

    /** What the back key does on the Mine page: 0 asks, 1 exits, 2 goes to the background. */
    public static int getShowExitDialog() {
        return KwSettingMgr.getInstance().getSettingInt("show_exit_dialog", 0);
    }

    /** The columns of the Mine grid on a vertical screen. */
    public static int getVerticalNumber() {
        return KwSettingMgr.getInstance().getSettingInt("vertical_number", 3);
    }
}
