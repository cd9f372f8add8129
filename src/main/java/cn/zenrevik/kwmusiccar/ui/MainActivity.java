/*
 * Hosts the app's single navigation screen and wires startup, lifecycle, key handling and
 * play-failure feedback around it. onCreate publishes the activity through a static instance,
 * finds the nav host, starts login or local scanning depending on whether this process already
 * launched once, and attaches the play-control observer and the car-play link. onResume reconnects
 * services and consumes whatever links or requests the current launch intent carries, while
 * onNewIntent only stores the new intent for that next resume. The observer turns each playback
 * error code into a toast or a dialog, tracking VIP failures per radio station to choose which
 * dialog to show.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.KwLog;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.permission.Permission;
import cn.zenrevik.base.uilib.kwnavigation.KwNavHostFragment;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ExDeviceUtils;
import cn.zenrevik.base.util.KwFileUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.ad.AdOpenActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.util.KwPlayController;
import cn.zenrevik.kwmusiccar.util.KwToastUtil;
import cn.zenrevik.kwmusiccar.util.LocalMusicScanUtils;
import cn.zenrevik.mod.ModMgr;
import cn.zenrevik.mod.log.XpmFpsLog;
import cn.zenrevik.mod.mediaSession.KwMediaSessionService;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.unkeep.mod.userinfo.UserInfoHelperimp;
import cn.zenrevik.unkeep.vip.web.WebPayActivity;

import com.qqmusic.xpm.XpmManager;
import com.qqmusic.xpm.interfaces.IClientServiceProvider;
import com.qqmusic.xpm.util.XpmReportParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "KwMainActivity";

    /**
     * Static, so it survives activity recreation within one process: false only for the first
     * onCreate, which runs auto-login, and true afterwards, which runs a local music scan instead.
     */
    private static volatile boolean hasLaunched = false;

    KwNavHostFragment navHostFragment;
    /**
     * Holds the intent still to be handled; onCreate and onNewIntent set it, onResume clears it
     * once KwCarPlay reports it handled.
     */
    private Intent launchIntent = null;
    /**
     * The one dialog this activity keeps track of; every path that shows a new one dismisses this
     * first, so at most one tracked dialog is open.
     */
    private Dialog dialog;
    private static MainActivity instance;

    /**
     * VIP-failure counts keyed by radio id; it is cleared whenever the station changes, so it
     * holds an entry for the current station only.
     */
    private Map<Integer, Integer> radioPlayCounts = new HashMap<>();
    private int lastRadioId;
    /**
     * Counts distinct tracks that failed with NEED_VIP on the current station; reset to 0 on a
     * station change and copied into radioPlayCounts.
     */
    private int radioPlayCount = 0;
    /**
     * Last track counted, so repeated failures of the same track do not raise radioPlayCount.
     */
    private Music lastMusic;
    /**
     * Returns the latest created activity, or null before any onCreate and after that activity's
     * onDestroy.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Finishes the current activity if there is one, then asks the application object to exit.
     */
    public static void exitApp() {
        if (instance != null) {
            instance.finish();
        }
        KwApp.getInstance().exitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KwLog.info(TAG, " onCreate ");

        // Set before anything else so callbacks started below, such as the delayed login check,
        // can reach the activity through getInstance.
        instance = this;

        ImmerseStatusBarUtils.setImmersive(this);
        setContentView(R.layout.activity_main);
        setFullScreen(ExDeviceUtils.isFullScreen());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initNavController();

        launchIntent = getIntent();

        DeviceUtils.init(this);

        // On first launch auto-login and auto-play are requested, and a check is scheduled 60000
        // ms later; on later creations only a local music scan is started.
        if (!hasLaunched) {
            // 第一次进入程序
            // 触发自动登录
            UserInfoHelper.autoLogin();
            // 设置自动播放
            PlayerStateManager.getInstance().setAutoPlay(true);
            // 一分钟后，若未登录且为车机会员，弹出提示
            MessageManager.getInstance().asyncRun(60000,
                    new MessageManager.Runner() {
                        @Override
                        public void call() {
                            // Evaluated when the timer fires, not at scheduling time, so a login
                            // completed during that minute, or a destroyed activity (getInstance
                            // null), suppresses the dialog.
                            if (!UserInfoHelper.isUserLogon()) {
                                if (UserInfoHelper.isCarVipUser() && MainActivity.getInstance() != null) {
                                    DialogUtils.dismiss(dialog);
                                    DialogUtils.showCarVipLoginDialog(MainActivity.getInstance());
                                }
                            }
                        }
                    });

        } else {
            LocalMusicScanUtils.getInstance().startScan();
        }
        // Registration is undone in onDestroy, as are the observer and the car-play attachment
        // below.
        LocalMusicScanUtils.getInstance().register(this);

        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);

        hasLaunched = true;
        // Needs navHostFragment, which initNavController assigned earlier in this method.
        KwCarPlay.attach(this, navHostFragment.getNavController());

        XpmManager xpmManager = XpmManager.g;
        xpmManager.f(15);
        // The callback forwards each report params object it receives to XpmFpsLog.send.
        xpmManager.e(new IClientServiceProvider() {
            @Override
            public void a(@NonNull XpmReportParams params) {
                XpmFpsLog.send(params);
            }
        });
        KwMediaSessionService.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the permission helper can process results of screens it launched from this
        // activity.
        Permission.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 设置是否全屏
     */
    private void setFullScreen(boolean fullscreen) {
        // Changes a copy of the window attributes and writes it back with setAttributes; without
        // that call the flag change would not apply.
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();

        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // In full-screen mode the decor view is also told to lay out as if the status and
            // navigation bars were hidden; the non-full-screen branch only clears FLAG_FULLSCREEN
            // and leaves these visibility flags as they are.
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setAttributes(attrs);
    }

    private void initNavController() {
        // The nav host is declared in activity_main, so this must run after setContentView; if it
        // is not found the method returns and no destination logging is added.
        navHostFragment = (KwNavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        if(navHostFragment == null){
            return;
        }
        navHostFragment.getNavController().addOnDestinationChangedListener((controller, destination, arguments) -> {
            KwLog.info(TAG, "destination=" + destination.toString());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        KwLog.info(TAG, " onResume ");
        // The remote service connection is re-established on each resume if it was lost while the
        // activity was in the background.
        if(!MainService.isRemoteServiceConnected()) {
            KwLog.info(TAG, " isRemoteServiceConnected:" + MainService.isRemoteServiceConnected());
            MainService.connect();
        }
        LocalMusicScanUtils.getInstance().checkScan(null);
        KwApp.setForeground(true);
        KwCarPlay.refresh();
        // Link extras are consumed before the intent is handed to KwCarPlay; if handleIntent
        // returns false, launchIntent is kept and both steps run again on the next resume.
        handlePendingLinks();
        // intent has been handled
        if (KwCarPlay.handleIntent(launchIntent)) {
            launchIntent = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        KwLog.info(TAG, " onPause ");
        KwApp.setForeground(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KwLog.info(TAG, " onDestroy ");
        LocalMusicScanUtils.getInstance().unregister(this);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
        KwCarPlay.detach(this);
        Permission.onDestroy(this);
        DialogUtils.dismiss(dialog);
        // A newer instance may already have replaced the static reference during recreation, so it
        // is cleared only while it still points at this activity.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        KwLog.info(TAG, " onNewIntent ");
        super.onNewIntent(intent);
        // Only stored here; onResume, which follows onNewIntent, does the actual handling.
        this.launchIntent = intent;
    }

    /**
     * Maps each PlayDelegate error code to user feedback; most codes show a fixed toast, while the
     * purchase-related ones also notify KwCarPlay with a restriction code (1 for NEED_VIP, 2 for
     * NEED_SING_SONG, 3 for NEED_ALBUM).
     */
    private PlayControlObserver playControlObserver = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errorCode) {
            switch (errorCode) {
                case NETWORK_ERROR:
                    KwToastUtil.show("网络连接失败，请检查网络或wifi设置");
                    break;
                case NETWORK_ERROR_OOT_START:
                    KwToastUtil.show("播放超时");
                    break;
                case NETWORK_ERROR_OOT_BUFFER:
                    KwToastUtil.show("播放缓存超时 playing buffer timeout");
                    break;
                case NETWORK_ERROR_ANTISTEALING:
                    KwToastUtil.show("服务器忙,资源连接失败，请稍后重试");
                    break;
                case NETWORK_ERROR_DOWNERR:
                    KwToastUtil.show("下载网络错误，请稍后重试");
                    break;
                case FILENOTEXIST:
                    KwToastUtil.show("本地文件不存在");
                    break;
                case DECODE_FAILE:
                    KwToastUtil.show("播放器错误，解码错误，请稍后重试");
                    break;
                case NO_DECODER:
                    KwToastUtil.show("播放器错误，无法解码，请稍后重试");
                    break;
                case NO_HTTP_URL:
                    KwToastUtil.show("获取文件url为空，请稍后重试");
                    break;
                case NO_SDCARD:
                    KwToastUtil.show("资源无法缓冲至本地，请检查sd卡");
                    break;
                case LIMIT_SPACE_DOWNERR:
                    // The "isLimitDownload" setting, default 0, is shown as the download folder
                    // limit in megabytes.
                    int boxLimit = KwSettingMgr.getInstance().getSettingInt("isLimitDownload", 0);
                    KwToastUtil.show("您的内存卡下载目录限制为" + boxLimit + "M，请清理下载目录后再试");
                    break;
                case NO_SPACE:
                    KwToastUtil.show(getString(R.string.no_space_tip));
                    break;
                case IO_ERROR:
                    KwToastUtil.show("资源无法缓冲至本地，请检查本地读写权限设置");
                    break;
                case OTHERDOWNERR:
                    KwToastUtil.show("未知下载错误");
                    break;
                case NO_NETWORK:
                    KwToastUtil.show("没有网络，请检查网络或wifi设置");
                    break;
                case UNKNOWN:
                    KwToastUtil.show("未知错误，请稍后重试");
                    break;
                case ONLYWIFI:
                    KwToastUtil.show("当前是仅在WiFi下联网，请在设置中设置使用2G/3G/4G网络播放~");
                    break;
                case DOWNWHENPLAY:
                    KwToastUtil.show("没有网络，且没有播放缓存");
                    break;
                case NEED_VIP:
                    Music music = ModMgr.getPlayControl().getNowPlayingMusic();
                    KwCarPlay.notifyPlayRestricted(music, 1);
                    // For radio lists the dialog depends on how many distinct tracks failed on
                    // this station. Example: switching to station 7 resets the counter and map;
                    // the first failed track stores 7→1 and shows the open-VIP dialog with a
                    // cancel button; each new track adds one, and after the fifth the stored 5
                    // sends the next failure to the dialog offering to leave the station.
                    if (ModMgr.getPlayControl().getNowPlayingList().getType() == ListType.LIST_RADIO) {
                        int radioId = ModMgr.getPlayControl().getNowPlayingList().getRadioId();
                        if (radioId != lastRadioId) {
                            lastRadioId = radioId;
                            radioPlayCount = 0;
                            radioPlayCounts.clear();
                        }
                        if (radioPlayCounts.get(radioId) == null){
                            radioPlayCounts.put(radioId, 0);
                        }
                        int curCount = radioPlayCounts.get(radioId);
                        if (curCount >= 0 && curCount < 5) {
                            // A repeat failure of the same track still shows the dialog but does
                            // not advance the count.
                            if (!music.equals(lastMusic)){
                                lastMusic = music;
                                radioPlayCount ++;
                                radioPlayCounts.put(radioId, radioPlayCount);
                            }
                            DialogUtils.dismiss(dialog);
                            dialog = DialogUtils.showConfirmDialog(MainActivity.this,
                                    getString(R.string.dialog_title),
                                    getString(R.string.dialog_vip_open_down_music_tips),
                                    "立即开通",
                                    "取消",
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            MainActivity.getInstance().openWebPay();
                                        }
                                    });
                        }else {
                            DialogUtils.dismiss(dialog);
                            dialog = DialogUtils.showConfirmDialog(MainActivity.this,
                                    getString(R.string.dialog_title),
                                    getString(R.string.dialog_vip_radio_quality_tips),
                                    "立即开通",
                                    "退出此电台",
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            MainActivity.getInstance().openWebPay();
                                        }
                                    });
                        }
                    }else {
                        String dialogDownTips = MainActivity.this.getString(R.string.dialog_vip_open_down_music_tips);
                        // Music type 1 gets the vinyl-specific text; every other type keeps the
                        // open-download-VIP text.
                        if (music.getMusicType() == 1){
                            dialogDownTips = MainActivity.this.getString(R.string.dialog_vip_vinyl_music_tips);
                        }
                        DialogUtils.dismiss(dialog);
                        dialog = DialogUtils.showConfirmDialog(MainActivity.this,
                                getString(R.string.dialog_title),
                                dialogDownTips,
                                "立即开通",
                                "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            MainActivity.this.openWebPay();
                                        }
                                    }
                                });
                    }
                    break;
                case NOCOPYRIGHT:
                case NO_COPYRIGHT_LOCATION:
                    KwToastUtil.show(getString(R.string.nocopyright));
                    break;
                case NEED_ALBUM:
                    KwCarPlay.notifyPlayRestricted(ModMgr.getPlayControl().getNowPlayingMusic(), 3);
                    KwToastUtil.show(getString(R.string.tips_need_buy_alum));
                    break;
                case NEED_SING_SONG:
                    KwCarPlay.notifyPlayRestricted(ModMgr.getPlayControl().getNowPlayingMusic(), 2);
                    KwToastUtil.show(getString(R.string.tips_need_buy_song));
                    break;
                case VINYL_NEED_LOGIN:
                    // The login-tip dialog is not stored in the dialog field, so it is not
                    // dismissed later through that field.
                    DialogUtils.dismiss(dialog);
                    // 黑胶歌曲需要登录
                    DialogUtils.showLoginTipDialog(MainActivity.this, getString(R.string.login_tip_dialog));
                default:
                    break;
            }
        }
    };

    /**
     * Returns whether the back key was consumed; false lets onKeyDown hand it to the framework.
     */
    private boolean handleBackKey(int keyCode, KeyEvent event) {
        if(navHostFragment == null){
            return false;
        }
        List<Fragment> childFragmentList = navHostFragment.getChildFragmentManager().getFragments();
        //没子fragment
        if (childFragmentList == null) {
            return false;
        }
        // With more than one child fragment, the topmost (last added) one decides, and its
        // onKeyDown result is returned as is.
        if (childFragmentList.size() > 1) {
            BaseKuwoFragment baseKuwoFragment = (BaseKuwoFragment) childFragmentList.get(childFragmentList.size() - 1);
            //先让子类处理
            return baseKuwoFragment.onKeyDown(keyCode, event);
        } else if(childFragmentList.size() == 1) {
            // On the root fragment the exit-dialog setting picks the action: 1 exits the app, 2
            // sends the task to the background, any other value asks the user.
            int whichDefault = SettingsDefualtValueUtls.getShowExitDialog();
            if (whichDefault == 1) {
                exitApp();
            } else if (whichDefault == 2) {
                moveTaskToBack(true);
            } else {
                showExitDialog();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //监听返回键
            case KeyEvent.KEYCODE_BACK:
                // When handleBackKey returns false, control falls through to default so the
                // framework gets the key.
                if (handleBackKey(keyCode, event)){
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void showExitDialog() {
        String title = getString(R.string.dialog_title);
        String content = getString(R.string.exit_message);
        String cancel = getString(R.string.enter_background);
        String confirm = getString(R.string.exit);

        DialogUtils.dismiss(dialog);
        // The variable named cancel (enter-background text) goes in the slot whose click arrives
        // as BUTTON_POSITIVE, as with the "立即开通" label elsewhere; positive therefore backgrounds
        // the task and negative exits.
        dialog = DialogUtils.showConfirmDialog(this, title, content, cancel, confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                moveTaskToBack(true);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                exitApp();
                                break;
                        }
                    }
                });
    }

    /**
     * Starts the home screen as a new task; this activity is not finished, only covered.
     */
    public void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN,null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Resolves a file path from a file, content or other URI and plays it; null input, or a path
     * that cannot be found, returns without playing anything.
     */
    public void playUri(Uri data) {
        if (data == null)
            return;
        String path = null;
        String scheme = data.getScheme();

        if("file".equals(scheme)) {
            path = data.getPath();
        }else if("content".equals(scheme)) {
            // On Android N and later the content URI is not queried directly; instead the decoded
            // URI's file name is matched against every audio entry in external storage, and the
            // first entry with the same file name wins, even if other folders hold files of that
            // name.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String uri = Uri.decode(data.toString());
                LogMgr.debug("MainPath" ,"uri: " + uri);
                String pathfilename = KwFileUtil.getFileName(uri);
                LogMgr.debug("MainPath" ,"pathfilename: " + pathfilename);
                String[] proj = {MediaStore.Audio.Media.DATA};
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                try {
                    if(cursor != null) {
                        while (cursor.moveToNext()) {
                            String str = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            if(KwFileUtil.getFileName(str).equals(pathfilename)) {
                                path = str;
                                break;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }else {
                Cursor cursor = getContentResolver().query(data, new String[] { MediaStore.Audio.Media.DATA },
                        null, null, null);
                if(cursor == null)
                    return;
                // The cursor is read only when it has rows or the device is at least Ice Cream
                // Sandwich; otherwise it is closed and the method returns.
                if(cursor.getCount() > 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if(cursor.moveToNext()) {
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    }
                    cursor.close();
                } else {
                    cursor.close();
                    return;
                }
            }
            // When neither query produced a path, the URI is resolved through the file utility
            // instead.
            if(TextUtils.isEmpty(path)) {
                path = KwFileUtil.getPathFromUri(this, data);
            }
        }else {
            path = data.getPath();
        }
        LogMgr.debug(TAG, "path: " + path);
        if (TextUtils.isEmpty(path))
            return;

        //将 /sdcard 替换为实际的外部存储路径
        if(path.startsWith("/sdcard")) {
            String externalRoot = Environment.getExternalStorageDirectory().getPath();
            if(!externalRoot.equalsIgnoreCase("/sdcard")) {
                path = path.replace("/sdcard", externalRoot);
            }
        }

        Uri uri = Uri.parse(path);
        KwPlayController.getInstance().play(uri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the permission helper can deliver grant results for its own requests.
        Permission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 处理 intent 中携带的网页或图片链接
     */
    private void handlePendingLinks() {
        if (launchIntent == null) {
            return;
        }

        // A web URL takes priority: while web_url is present the image URL is ignored; each extra
        // is removed once used, so a kept intent with both shows the ad page first and the image
        // dialog on a later resume.
        String url = launchIntent.getStringExtra("web_url");
        String imgUrl = launchIntent.getStringExtra("img_url");
        if (TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(imgUrl)) {
                DialogUtils.showImageDialog(this, imgUrl);
                launchIntent.removeExtra("img_url");
            }
        } else {
            openAdPage(url);
            launchIntent.removeExtra("web_url");
        }
    }

    public void openAdPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // NEW_TASK is added so the ad page opens as its own task; empty URLs are ignored.
        Intent intent = new Intent(this, AdOpenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void openWebPay() {
        // The payment screen intent is handed to the user-info helper, which starts the VIP charge
        // page with it.
        new UserInfoHelperimp().startVipChargePage(this, new Intent(this, WebPayActivity.class));
    }
}
