/*
 * Builds and shows the app's dialogs: yes/no confirms, a login form, an image viewer and quality
 * pickers. The login tip dialog leads into the login dialog, which registers a one-shot observer
 * before it calls login and then toasts the outcome. The quality pickers store the chosen index
 * under a setting key.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.util.KwToastUtil;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.service.DownloadProxy;

/** The app's dialogs. */
public class DialogUtils {

    /** The names of the DownloadProxy.Quality values, in their order. */
    private static final String[] QUALITY_NAMES = {"流畅", "标准", "高品", "超品", "无损"};

    public static Dialog showConfirmDialog(Context context, String title, String message, String positive,
                                           String negative, DialogInterface.OnClickListener listener) {
        // One listener serves both buttons and tells them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE); the shown dialog is returned so callers can
        // dismiss it later.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, listener).setNegativeButton(negative, listener).show();
    }

    /**
     * Accepts null, so callers may pass a dialog they never created.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Asks for name and password, logs in and shows the result. */
    public static void showLoginDialog(Context context) {
        // Inflated without a parent because the AlertDialog hosts the form.
        View form = LayoutInflater.from(context).inflate(R.layout.dialog_login, null);
        new AlertDialog.Builder(context).setTitle("登录").setView(form)
                .setPositiveButton("登录", (dialog, which) -> {
                    // The observer is attached before login is called, so a result cannot arrive
                    // while nobody is listening.
                    MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, new UserInfoMgrObserver() {
                        @Override
                        public void IUserInfoMgrObserver_OnLogin(boolean success, String msg, String code) {
                            // Detaches itself on its first login result, so each tap of the button
                            // produces one toast.
                            MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, this);
                            KwToastUtil.show(success ? "登录成功" : "登录失败：" + msg);
                        }
                    });
                    UserInfoHelper.login(((EditText) form.findViewById(R.id.et_username)).getText().toString(),
                            ((EditText) form.findViewById(R.id.et_password)).getText().toString());
                })
                .setNegativeButton("取消", null).show();
    }

    public static void showCarVipLoginDialog(Activity activity) {
        showLoginTipDialog(activity, "您是车载会员，登录后即可享受会员权益");
    }

    /** Tells why a login is needed; its button opens the login dialog. */
    public static void showLoginTipDialog(Activity activity, String text) {
        // Only the positive button opens the login form; the negative one just closes the dialog.
        showConfirmDialog(activity, activity.getString(R.string.dialog_title), text, "登录", "取消", (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                showLoginDialog(activity);
            }
        });
    }

    public static void showImageDialog(Activity activity, String url) {
        ImageView imageView = new ImageView(activity);
        // Glide fills the view asynchronously, so the dialog may appear before the image does.
        Glide.with(activity).load(url).into(imageView);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(imageView);
        dialog.show();
    }

    public static void showPlayQualityDialog(Activity activity) {
        showQualityDialog(activity, "试听音质", "play_quality");
    }

    public static void showDownloadQualityDialog(Context context) {
        showQualityDialog(context, "下载音质", "download_quality");
    }

    /** Lets the user pick a DownloadProxy.Quality, kept by its ordinal in the setting key. */
    private static void showQualityDialog(Context context, String title, String key) {
        // Reads the saved index and falls back to Q_HIGH's ordinal; the value indexes
        // QUALITY_NAMES, so it has to lie in 0..4.
        int checked = KwSettingMgr.getInstance().getSettingInt(key, DownloadProxy.Quality.Q_HIGH.ordinal());
        new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(QUALITY_NAMES, checked, (dialog, which) -> {
            // Saves the tapped index (e.g. 3 for the fourth name) and closes at once, with no
            // confirm button.
            KwSettingMgr.getInstance().setSettingInt(key, which);
            dialog.dismiss();
        }).show();
    }
}
