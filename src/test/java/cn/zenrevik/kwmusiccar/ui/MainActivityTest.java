package cn.zenrevik.kwmusiccar.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.TestSongs;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IPlayControlObserver;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.ad.AdOpenActivity;
import cn.zenrevik.kwmusiccar.ui.fragment.CheckUpdateFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.MineFragment;
import cn.zenrevik.kwmusiccar.util.KwPlayController;
import cn.zenrevik.kwmusiccar.util.LocalMusicScanUtils;
import cn.zenrevik.kwmusiccar.util.NavControllerUtils;
import cn.zenrevik.mod.ModMgr;
import cn.zenrevik.mod.mediaSession.KwMediaSessionService;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.stubs.SigninServer;
import cn.zenrevik.unkeep.mod.userinfo.UserInfoMgr;
import cn.zenrevik.unkeep.vip.web.WebPayActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** MainActivity launched on a car screen, then the user's clicks and keys (issue 5's jobs). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MainActivityTest {

    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();
    private MainActivity activity;
    private SigninServer server;

    @Before
    public void setUp() throws Exception {
        server = new SigninServer(0);
        server.addAccount("alice", "pw", null, null);
        ConfMgr.l("", UrlManagerUtils.KEY_SERVER, server.baseUrl(), false);
        set(MainActivity.class, "hasLaunched", false);
        set(ModMgr.class, "playControl", null);
    }

    @After
    public void tearDown() {
        tearDownActivities();
        server.stop();
        UserInfoMgr.a().Y(null);
        ModMgr.getPlayControl().stop();
        ShadowProcess.clearKilledProcesses();
    }

    private void tearDownActivities() {
        launched.forEach(c -> c.pause().stop().destroy());
        launched.clear();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private MainActivity launch(Intent intent) {
        tearDownActivities();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        launched.add(controller);
        activity = controller.setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private List<Fragment> pages() {
        return activity.navHostFragment.getChildFragmentManager().getFragments();
    }

    private View page() {
        return pages().get(pages().size() - 1).getView();
    }

    private List<String> texts() {
        RecyclerView list = page().findViewById(R.id.rv_content);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private void click(String text) {
        RecyclerView list = page().findViewById(R.id.rv_content);
        list.getChildAt(texts().indexOf(text)).performClick();
        idle();
    }

    private String title() {
        return ((TextView) page().findViewById(R.id.text_title)).getText().toString();
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private static void fail(ErrorCode code) {
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_PlayFailed(code);
            }
        });
    }

    private static MusicList list(String name, ListType type, int radioId, int songs) throws Exception {
        MusicList list = new MusicList(name, type);
        list.setRadioId(radioId);
        for (int i = 0; i < songs; i++) {
            Music music = new Music();
            music.rid = 100 + i;
            music.name = name + i;
            music.filePath = TestSongs.song(music.name, 60000, null).getPath();
            list.getMusics().add(music);
        }
        return list;
    }

    /** The last restriction told to the car. */
    private static Intent told() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.stream().filter(i -> KwCarPlay.ACTION_PLAY_RESTRICTED.equals(i.getAction())).reduce((a, b) -> b).get();
    }

    private int itemColour() {
        return ((TextView) ((RecyclerView) page().findViewById(R.id.rv_content)).getChildAt(0)).getCurrentTextColor();
    }

    @Test
    public void startShowsMinePageAndAMinuteLaterTheCarVipTip() throws Exception {
        set(KwMediaSessionService.class, "session", null);
        launch(null);
        assertTrue(pages().get(0) instanceof MineFragment);
        assertEquals(Arrays.asList("登录", "会员中心", "最近播放", "我的收藏", "我的歌单", "皮肤", "本地音乐", "音效", "下载管理",
                "试听音质", "下载音质", "边听边存：已关闭", "清除缓存", "关于我们", "退出"), texts());
        assertNotNull(page().findViewById(R.id.layout_small_playcontrol));
        assertTrue(logged("UserInfoHelper", "autoLogin invoked"));
        Field session = KwMediaSessionService.class.getDeclaredField("session");
        session.setAccessible(true);
        assertNotNull(session.get(null));
        assertEquals(activity.getColor(R.color.item_text_deep), itemColour());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("您是车载会员，登录后即可享受会员权益", message());
        press(BUTTON_POSITIVE);
        assertNotNull(dialog().findViewById(R.id.et_username));
    }

    @Test
    public void laterLaunchScansLocalMusicAndLightSkinColoursItems() throws Exception {
        launch(null);
        boolean[] scanned = {false};
        LocalMusicScanUtils.getInstance().checkScan(() -> scanned[0] = true);
        TestSongs.until(() -> scanned[0]);
        TestSongs.song("later", 1000, null);
        ConfMgr.g("", "skin_deep_mode", false, false);
        launch(null);
        List<Music> local = ModMgr.getListMgr().getList("本地音乐").getMusics();
        TestSongs.until(() -> local.stream().anyMatch(m -> "later".equals(m.name)));
        assertTrue(local.stream().anyMatch(m -> "later".equals(m.name)));
        assertEquals(activity.getColor(R.color.item_text_light), itemColour());
    }

    @Test
    public void loginVipCentreMyListsAndLogout() throws Exception {
        launch(null);
        click("会员中心");
        assertEquals("请先登录", toast());
        click("我的歌单");
        assertNotNull(dialog().findViewById(R.id.et_username));
        click("登录");
        ((EditText) dialog().findViewById(R.id.et_username)).setText("alice");
        ((EditText) dialog().findViewById(R.id.et_password)).setText("pw");
        press(BUTTON_POSITIVE);
        TestSongs.until(() -> "登录成功".equals(toast()));
        assertEquals("alice", texts().get(0));
        click("会员中心");
        assertEquals(WebPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click("我的歌单");
        assertEquals("我的歌单", title());
        back();
        click("alice");
        assertEquals("是否确定退出登录？", message());
        press(BUTTON_POSITIVE);
        TestSongs.until(() -> texts().get(0).equals("登录"));
        assertEquals("登录", texts().get(0));
    }

    @Test
    public void itemsOpenTheirPagesAndATappedSongPlays() throws Exception {
        KwPlayController.getInstance().play(Uri.fromFile(TestSongs.song("recent", 60000, null)));
        ModMgr.getPlayControl().stop();
        launch(null);
        click("最近播放");
        assertEquals("最近播放", title());
        click("recent");
        assertTrue(ModMgr.getPlayControl().isPlaying());
        back();
        for (String item : new String[]{"我的收藏", "下载管理", "皮肤", "音效"}) {
            click(item);
            assertEquals(item, title());
            assertEquals(0, texts().size());
            back();
        }
        assertTrue(logged("ServiceLog", "OPEN_PAGE MineFragment->皮肤"));
        click("本地音乐");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(1, storage, new int[]{-1});
        assertEquals(activity.getString(R.string.permission_fail), toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        click("本地音乐");
        assertEquals("本地音乐", title());
    }

    @Test
    public void qualityDownloadWhilePlayingAndClearCacheItems() throws Exception {
        launch(null);
        click("试听音质");
        assertEquals("当前无歌曲不能切换音质", toast());
        KwPlayController.getInstance().play(Uri.fromFile(TestSongs.song("local", 60000, null)));
        click("试听音质");
        assertEquals("本地扫描歌曲不能切换音质", toast());
        ModMgr.getPlayControl().play(list("net", ListType.LIST_TEMPORARY, 0, 1), 0);
        for (String item : new String[]{"试听音质", "下载音质"}) {
            click(item);
            dialog().getListView().performItemClick(null, 4, 4);
            click(item);
            assertEquals(4, dialog().getListView().getCheckedItemPosition());
            dialog().dismiss();
        }
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click("试听音质");
        assertEquals("没有网络", toast());

        click("边听边存：已关闭");
        press(BUTTON_POSITIVE);
        assertEquals("边听边存已打开，收听歌曲将自动下载（不含付费歌曲和电台)", toast());
        click("边听边存：已开启");
        assertTrue(texts().contains("边听边存：已关闭"));

        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File[] files = {new File(cache, "SHIELD_CACHE/a"), new File(cache, "LYRICS_CACHE/b"), new File(DirUtils.getDirectory(7), "c"),
                new File(DirUtils.getDirectory(17), "d"), new File(cache, "image_manager_disk_cache/e")};
        for (File file : files) {
            TestSongs.write(file, "x");
        }
        ConfMgr.l("", "search_history", "abc", false);
        click("清除缓存");
        press(BUTTON_POSITIVE);
        TestSongs.until(() -> "清除完成".equals(toast()));
        assertTrue(Arrays.stream(files).noneMatch(File::exists));
        assertEquals("", ConfMgr.f("", "search_history", null));
    }

    @Test
    public void aboutPageShowsVersionAndGoesBack() {
        launch(null);
        click("关于我们");
        assertTrue(pages().get(1) instanceof CheckUpdateFragment);
        assertEquals("关于我们", title());
        assertEquals("当前版本：6.0.1.0", ((TextView) page().findViewById(R.id.version)).getText().toString());
        assertEquals("渠道号：example", ((TextView) page().findViewById(R.id.channel)).getText().toString());
        assertTrue(((TextView) page().findViewById(R.id.tv_content)).getText().toString().startsWith("版权所有"));
        assertNotNull(page().getBackground());
        page().findViewById(R.id.tv_icon_back).performClick();
        idle();
        assertEquals(1, pages().size());
        click("关于我们");
        back();
        assertEquals(1, pages().size());
        assertFalse(pages().get(0).isHidden());
    }

    @Test
    public void backKeyOnMinePageAndExitItem() {
        KwSettingMgr.getInstance().setSettingInt("show_exit_dialog", 2);
        launch(null);
        back();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertNull(ShadowDialog.getLatestDialog());
        KwSettingMgr.getInstance().setSettingInt("show_exit_dialog", 1);
        back();
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        KwSettingMgr.getInstance().setSettingInt("show_exit_dialog", 0);
        launch(null);
        back();
        assertEquals("确定要退出吗？", message());
        press(BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        back();
        press(BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        launch(null);
        click("退出");
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void playFailuresToastDialogAndTellTheCar() throws Exception {
        launch(null);
        KwPlayController.getInstance().play(Uri.fromFile(new File("/none.mp3")));
        assertEquals("本地文件不存在", toast());
        MusicList radio = list("radio", ListType.LIST_RADIO, 7, 6);
        for (int i = 0; i < 6; i++) {
            ModMgr.getPlayControl().play(radio, i);
            fail(ErrorCode.NEED_VIP);
            if (i == 0) {
                fail(ErrorCode.NEED_VIP);
            }
            assertEquals(activity.getString(i < 5 ? R.string.dialog_vip_open_down_music_tips : R.string.dialog_vip_radio_quality_tips), message());
        }
        assertEquals("退出此电台", dialog().getButton(BUTTON_NEGATIVE).getText().toString());
        assertEquals(1, told().getIntExtra("kind", 0));
        ModMgr.getPlayControl().play(list("other", ListType.LIST_RADIO, 8, 1), 0);
        fail(ErrorCode.NEED_VIP);
        assertEquals(activity.getString(R.string.dialog_vip_open_down_music_tips), message());
        press(BUTTON_POSITIVE);
        assertEquals("请先登录", toast());
        MusicList vinyl = list("vinyl", ListType.LIST_TEMPORARY, 0, 1);
        vinyl.getMusics().get(0).setMusicType(1);
        ModMgr.getPlayControl().play(vinyl, 0);
        fail(ErrorCode.NEED_VIP);
        assertEquals(activity.getString(R.string.dialog_vip_vinyl_music_tips), message());
        fail(ErrorCode.NEED_ALBUM);
        assertEquals(activity.getString(R.string.tips_need_buy_alum), toast());
        assertEquals(3, told().getIntExtra("kind", 0));
        fail(ErrorCode.VINYL_NEED_LOGIN);
        assertEquals(activity.getString(R.string.login_tip_dialog), message());
        press(BUTTON_POSITIVE);
        assertNotNull(dialog().findViewById(R.id.et_username));
    }

    /** MediaStore as the content Uri's query sees it: one audio file. */
    public static class Media extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void intentsPlayAudioAndOpenLinks() throws Exception {
        File file = TestSongs.song("viewed", 60000, null);
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertEquals(file.getPath(), ModMgr.getPlayControl().getNowPlayingMusic().filePath);
        Media.path = TestSongs.song("shared", 60000, null).getPath();
        Robolectric.setupContentProvider(Media.class, "media");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/shared.mp3")));
        assertEquals(Media.path, ModMgr.getPlayControl().getNowPlayingMusic().filePath);
        launch(new Intent().putExtra("web_url", "http://127.0.0.1:1/ad"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdOpenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/ad", opened.getStringExtra("url"));
        launch(new Intent().putExtra("img_url", "file:///none.png"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.goHome();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void logsPageLoadOnceAndScrollFrameRate() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        launched.add(controller);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        activity = controller.start().postCreate(null).resume().visible().get();
        idle();
        click("皮肤");
        back();
        assertEquals(1, ShadowLog.getLogsForTag("PageLoadLog").size());
        assertTrue(logged("PageLoadLog", "MAIN_MINE loaded in 250 ms"));
        ((RecyclerView) page().findViewById(R.id.rv_content)).smoothScrollBy(400, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(logged("XpmFpsLog", "MAIN_MINE"));
    }

    @Test
    public void navigationActsOnlyFromTheGivenPageAndPagesStack() {
        launch(null);
        NavController nav = activity.navHostFragment.getNavController();
        NavControllerUtils.navigateById(nav, R.id.action_mainFragment_to_skinPickerFragment, R.id.mainFragment);
        NavControllerUtils.navigateById(nav, R.id.action_mainFragment_to_myCheckUpdateFragment, R.id.mainFragment);
        idle();
        assertEquals(R.id.skinPickerFragment, nav.getCurrentDestination().getId());
        nav.navigate(R.id.myCheckUpdateFragment);
        idle();
        assertEquals(3, pages().size());
        assertTrue(pages().get(0).isHidden() && pages().get(1).isHidden() && !pages().get(2).isHidden());
        back();
        assertEquals(2, pages().size());
        assertEquals("皮肤", title());
        back();
        assertEquals(1, pages().size());
        assertFalse(pages().get(0).isHidden());
    }
}
