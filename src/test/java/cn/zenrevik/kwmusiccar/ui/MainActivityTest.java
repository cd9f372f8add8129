/*
 * Drives MainActivity's mine page on a 960x540 landscape car screen through Robolectric, checking
 * its list items, dialogs, toasts, navigation, back-key handling, failure prompts and intents.
 * Before each test a local sign-in server gets one account and its URL is stored under the server
 * key. Two static fields are reset by reflection so state does not carry over between tests.
 * tearDown destroys every launched activity and resets user, playback, service, Glide and
 * killed-process state. Helpers find the top page's RecyclerView, click items by their text and
 * pump the main looper after each action, so posted work runs before the next assertion.
 */
package cn.zenrevik.kwmusiccar.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.*;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.*;
import cn.zenrevik.core.messagemgr.*;
import cn.zenrevik.core.observers.IPlayControlObserver;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.ad.AdOpenActivity;
import cn.zenrevik.kwmusiccar.ui.fragment.*;
import cn.zenrevik.kwmusiccar.util.*;
import cn.zenrevik.mod.ModMgr;
import cn.zenrevik.mod.mediaSession.KwMediaSessionService;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.stubs.SigninServer;
import cn.zenrevik.unkeep.mod.userinfo.UserInfoMgr;
import cn.zenrevik.unkeep.vip.web.WebPayActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** MainActivity launched on a car screen, then the user's clicks and keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MainActivityTest {

    /**
     * Controllers of the activities started in this test, so destroy can bring each one down;
     * launch empties the list first and leaves just one.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();
    private MainActivity activity;
    private SigninServer server;

    @Before
    public void setUp() throws Exception {
        server = new SigninServer(0);
        server.addAccount("alice", "pw", null, null);
        ConfMgr.setString("", UrlManagerUtils.KEY_SERVER, server.baseUrl(), false);
        // hasLaunched is a static field that outlives a single test, so it is set back to false to
        // keep an earlier test's launch from shaping this one.
        field(MainActivity.class, "hasLaunched").set(null, false);
        // Nulls ModMgr's static playControl for the same reason.
        field(ModMgr.class, "playControl").set(null, null);
    }

    @After
    public void tearDown() {
        destroy();
        server.stop();
        UserInfoMgr.getInstance().setUserInfo(null);
        ModMgr.getPlayControl().stop();
        MainService.disconnect();
        com.bumptech.glide.Glide.tearDown();
        ShadowProcess.clearKilledProcesses();
    }

    private void destroy() {
        // Each controller was taken at least to resume, so it is brought down in lifecycle order:
        // pause, stop, destroy.
        launched.forEach(c -> c.pause().stop().destroy());
        launched.clear();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void launch(Intent intent) {
        destroy();
        launched.add(Robolectric.buildActivity(MainActivity.class, intent));
        // get(0) is the new controller because destroy has just emptied the list; setup runs
        // create, start, postCreate, resume and visible.
        activity = launched.get(0).setup().get();
        idle();
    }

    private static File song(String name) throws Exception {
        File file = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name + ".mp3"));
        // Registers the empty file with ShadowMediaPlayer as 60000 ms long with no preparation
        // delay, since the file holds no audio for the player to read.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return file;
    }

    private static File write(File file) throws Exception {
        // The mkdirs result is ignored; createNewFile makes an empty file and only returns false
        // if the file already exists, which is fine here.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private static void until(BooleanSupplier done) throws Exception {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds, and returns quietly if done
        // never turns true, so callers assert afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private List<Fragment> pages() {
        return activity.navHostFragment.getChildFragmentManager().getFragments();
    }

    private View page() {
        // The last child fragment is the page on top; hidden pages below stay in the list, as the
        // stacked-pages test checks.
        return pages().get(pages().size() - 1).getView();
    }

    private RecyclerView list() {
        return page().findViewById(R.id.rv_content);
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Each RecyclerView child is cast to a TextView, and only attached children are read, so
        // items scrolled out of view are absent.
        for (int i = 0; i < list().getChildCount(); i++) {
            texts.add(((TextView) list().getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private void click(String text) {
        // indexOf gives -1 for a missing text, and getChildAt(-1) returns null, so a wrong label
        // fails with a NullPointerException.
        list().getChildAt(texts().indexOf(text)).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private void back() {
        // Calls onKeyDown directly rather than dispatching the event, so only the activity's own
        // key handling runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private boolean exited() {
        // Counts as exited only when finish() has been called and ShadowProcess has recorded a
        // kill of this process.
        return activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid());
    }

    private static void fail(ErrorCode code) {
        // Fakes a play failure by notifying the OBSERVER_PLAYCONTROL observers directly with the
        // given code, with no real playback failing.
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_PlayFailed(code);
            }
        });
    }

    private static MusicList play(String name, ListType type, int radioId, int songs) throws Exception {
        MusicList list = new MusicList(name, type);
        list.setRadioId(radioId);
        for (int i = 0; i < songs; i++) {
            Music music = new Music();
            // rids start at 100: three songs get 100, 101 and 102, each backed by an empty file
            // named after the song.
            music.rid = 100 + i;
            music.name = name + i;
            music.filePath = song(music.name).getPath();
            list.getMusics().add(music);
        }
        // Starts at index 0, so the first song becomes the one now playing.
        ModMgr.getPlayControl().play(list, 0);
        return list;
    }

    /** The kind of the restriction that the last broadcast told the car. */
    private static int told() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Gives 0 when the last broadcast has no kind extra, and throws if nothing has been
        // broadcast yet.
        return sent.get(sent.size() - 1).getIntExtra("kind", 0);
    }

    private int itemColour() {
        return ((TextView) list().getChildAt(0)).getCurrentTextColor();
    }

    @Test
    public void startMinePageCarVipTipThenALaterLaunch() throws Exception {
        // Nulled first, so the not-null check below proves that this launch created the media
        // session.
        field(KwMediaSessionService.class, "session").set(null, null);
        launch(null);
        assertEquals(Arrays.asList("登录", "会员中心", "最近播放", "我的收藏", "我的歌单", "皮肤", "本地音乐", "音效", "下载管理",
                "试听音质", "下载音质", "边听边存：已关闭", "清除缓存", "关于我们", "退出"), texts());
        assertNotNull(page().findViewById(R.id.layout_small_playcontrol));
        assertTrue(logged("UserInfoHelper", "autoLogin invoked"));
        assertNotNull(field(KwMediaSessionService.class, "session").get(null));
        assertEquals(activity.getColor(R.color.item_text_deep), itemColour());
        // Moves the main looper's clock on by 60 seconds so delayed posts run; one of them brings
        // up the car VIP dialog checked next.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("您是车载会员，登录后即可享受会员权益", message());
        boolean[] scanned = {false};
        // The first scan must finish before later.mp3 is written, so the relaunch is what finds
        // the new file.
        LocalMusicScanUtils.getInstance().checkScan(() -> scanned[0] = true);
        until(() -> scanned[0]);
        song("later");
        // With skin_deep_mode off, the relaunched page uses the light item colour instead of the
        // deep one checked above.
        ConfMgr.setBoolean("", "skin_deep_mode", false, false);
        launch(null);
        List<Music> local = ModMgr.getListMgr().getList("本地音乐").getMusics();
        BooleanSupplier found = () -> local.stream().anyMatch(m -> "later".equals(m.name));
        until(found);
        assertTrue(found.getAsBoolean());
        assertEquals(activity.getColor(R.color.item_text_light), itemColour());
    }

    @Test
    public void loginVipCentreMyListsAndLogout() throws Exception {
        launch(null);
        // Before login, the VIP centre item only toasts a login prompt, and the my-lists item
        // opens the login dialog instead of its page.
        click("会员中心");
        assertEquals("请先登录", toast());
        click("我的歌单");
        assertNotNull(dialog().findViewById(R.id.et_username));
        click("登录");
        ((EditText) dialog().findViewById(R.id.et_username)).setText("alice");
        ((EditText) dialog().findViewById(R.id.et_password)).setText("pw");
        // alice/pw match the account added in setUp; the test waits for the success toast because
        // the sign-in answer comes from the local server.
        press(BUTTON_POSITIVE);
        until(() -> "登录成功".equals(toast()));
        // After login the first item shows the account name in place of the login label.
        assertEquals("alice", texts().get(0));
        click("会员中心");
        assertEquals(WebPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click("我的歌单");
        assertEquals("我的歌单", text(R.id.text_title));
        back();
        // Clicking the name item asks whether to log out, and confirming turns the item back into
        // the login label.
        click("alice");
        assertEquals("是否确定退出登录？", message());
        press(BUTTON_POSITIVE);
        until(() -> texts().get(0).equals("登录"));
        assertEquals("登录", texts().get(0));
    }

    @Test
    public void itemsOpenTheirPages() throws Exception {
        // Playing and then stopping a local file puts it in recent plays before that page is
        // opened.
        KwPlayController.getInstance().play(Uri.fromFile(song("recent")));
        ModMgr.getPlayControl().stop();
        launch(null);
        click("最近播放");
        assertEquals("最近播放", text(R.id.text_title));
        click("recent");
        assertTrue(ModMgr.getPlayControl().isPlaying());
        back();
        for (String item : new String[]{"我的收藏", "下载管理", "皮肤", "音效"}) {
            click(item);
            assertEquals(item, text(R.id.text_title));
            // In a fresh test each of these pages shows an empty list.
            assertEquals(0, texts().size());
            back();
        }
        assertTrue(logged("ServiceLog", "OPEN_PAGE MineFragment->皮肤"));
        click("本地音乐");
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // Request code 1 with result -1, which is PERMISSION_DENIED, makes the activity toast
        // permission_fail; the local page opens only after the permission is granted.
        activity.onRequestPermissionsResult(1, storage, new int[]{-1});
        assertEquals(activity.getString(R.string.permission_fail), toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        click("本地音乐");
        assertEquals("本地音乐", text(R.id.text_title));
    }

    @Test
    public void qualityDownloadWhilePlayingAndClearCache() throws Exception {
        launch(null);
        // Quality switching is refused with no song and again for a scanned local file; it works
        // only once a song from a list is playing.
        click("试听音质");
        assertEquals("当前无歌曲不能切换音质", toast());
        KwPlayController.getInstance().play(Uri.fromFile(song("local")));
        click("试听音质");
        assertEquals("本地扫描歌曲不能切换音质", toast());
        play("net", ListType.LIST_TEMPORARY, 0, 1);
        for (String item : new String[]{"试听音质", "下载音质"}) {
            click(item);
            // Picks row 4, the fifth one, then reopens the dialog to check that the choice was
            // kept.
            dialog().getListView().performItemClick(null, 4, 4);
            click(item);
            assertEquals(4, dialog().getListView().getCheckedItemPosition());
            dialog().dismiss();
        }
        // With no active network the quality item toasts instead of opening its dialog.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click("试听音质");
        assertEquals("没有网络", toast());

        // Turning play-and-save on needs a confirmation, while clicking it again turns it off with
        // no button press, as the label check shows.
        click("边听边存：已关闭");
        press(BUTTON_POSITIVE);
        assertEquals("边听边存已打开，收听歌曲将自动下载（不含付费歌曲和电台)", toast());
        click("边听边存：已开启");
        assertTrue(texts().contains("边听边存：已关闭"));

        File cache = activity.getCacheDir();
        // Files go into four cache places, two of them DirUtils directories, and a search history
        // is stored; clearing the cache must remove all of them and blank the history.
        File[] files = {new File(cache, "SHIELD_CACHE/a"), new File(DirUtils.getDirectory(7), "c"),
                new File(DirUtils.getDirectory(17), "d"), new File(cache, "image_manager_disk_cache/e")};
        for (File file : files) {
            write(file);
        }
        ConfMgr.setString("", "search_history", "abc", false);
        click("清除缓存");
        press(BUTTON_POSITIVE);
        // until returns as soon as the done toast appears, and only then are the files checked.
        until(() -> "清除完成".equals(toast()));
        assertTrue(Arrays.stream(files).noneMatch(File::exists));
        assertEquals("", ConfMgr.getString("", "search_history", null));
    }

    @Test
    public void backKeyOnMinePageAndExitItem() {
        // show_exit_dialog decides what back does on the mine page: with 2 the task moves back
        // with no dialog, with 1 the app exits at once, and with 0 it asks, as the steps below
        // check.
        KwSettingMgr.getInstance().setSettingInt("show_exit_dialog", 2);
        launch(null);
        back();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertNull(ShadowDialog.getLatestDialog());
        KwSettingMgr.getInstance().setSettingInt("show_exit_dialog", 1);
        back();
        assertTrue(exited());
        // Kill records are cleared so that the next exited() check only sees a new kill.
        ShadowProcess.clearKilledProcesses();
        KwSettingMgr.getInstance().setSettingInt("show_exit_dialog", 0);
        launch(null);
        back();
        assertEquals("确定要退出吗？", message());
        press(BUTTON_POSITIVE);
        // In the exit dialog the positive button only moves the task back, and the negative one
        // exits.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        back();
        press(BUTTON_NEGATIVE);
        assertTrue(exited());
        ShadowProcess.clearKilledProcesses();
        launch(null);
        click("退出");
        assertTrue(exited());
    }

    @Test
    public void playFailures() throws Exception {
        launch(null);
        // A missing local file is reported by a toast before any play failure is faked.
        KwPlayController.getInstance().play(Uri.fromFile(new File("/none.mp3")));
        assertEquals("本地文件不存在", toast());
        MusicList radio = play("radio", ListType.LIST_RADIO, 7, 6);
        // Six songs of radio 7 each fail with NEED_VIP: the first five show the open-VIP tip and
        // the sixth the radio quality tip, even though the first song fails twice.
        for (int i = 0; i < 6; i++) {
            ModMgr.getPlayControl().play(radio, i);
            fail(ErrorCode.NEED_VIP);
            if (i == 0) {
                fail(ErrorCode.NEED_VIP);
            }
            assertEquals(activity.getString(i < 5 ? R.string.dialog_vip_open_down_music_tips : R.string.dialog_vip_radio_quality_tips), message());
        }
        // After the sixth failure the negative button offers to leave the radio, and the last
        // broadcast carries kind 1.
        assertEquals("退出此电台", dialog().getButton(BUTTON_NEGATIVE).getText().toString());
        assertEquals(1, told());
        // A different radio id, 8, starts again at the open-VIP tip.
        play("other", ListType.LIST_RADIO, 8, 1);
        fail(ErrorCode.NEED_VIP);
        assertEquals(activity.getString(R.string.dialog_vip_open_down_music_tips), message());
        press(BUTTON_POSITIVE);
        assertEquals("请先登录", toast());
        // Music type 1 on a temporary list gives the vinyl tip instead.
        play("vinyl", ListType.LIST_TEMPORARY, 0, 1).getMusics().get(0).setMusicType(1);
        fail(ErrorCode.NEED_VIP);
        assertEquals(activity.getString(R.string.dialog_vip_vinyl_music_tips), message());
        // NEED_ALBUM gives a toast rather than a dialog, and a broadcast of kind 3.
        fail(ErrorCode.NEED_ALBUM);
        assertEquals(activity.getString(R.string.tips_need_buy_alum), toast());
        assertEquals(3, told());
        fail(ErrorCode.VINYL_NEED_LOGIN);
        assertEquals(activity.getString(R.string.login_tip_dialog), message());
        // Confirming the vinyl login prompt opens the login dialog.
        press(BUTTON_POSITIVE);
        assertNotNull(dialog().findViewById(R.id.et_username));
    }

    @Test
    public void intentsPlayAudioAndOpenLinks() throws Exception {
        File file = song("viewed");
        // An ACTION_VIEW intent with a file URI plays that file directly.
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertEquals(file.getPath(), ModMgr.getPlayControl().getNowPlayingMusic().filePath);
        // A web_url extra opens AdOpenActivity with the link passed on as its url extra.
        launch(new Intent().putExtra("web_url", "http://127.0.0.1:1/ad"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdOpenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/ad", opened.getStringExtra("url"));
        // An img_url extra shows a dialog even though the image file does not exist.
        launch(new Intent().putExtra("img_url", "file:///none.png"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // goHome starts an intent with the home category.
        activity.goHome();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void logsPageLoadAndScrollFrameRate() {
        // Built by hand rather than through launch, so the main clock can move 250 ms between
        // create and the rest of startup; the page-load log then reports exactly 250 ms.
        launched.add(Robolectric.buildActivity(MainActivity.class).create());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        activity = launched.get(0).start().postCreate(null).resume().visible().get();
        idle();
        click("皮肤");
        back();
        // Opening and leaving another page adds no second load log.
        assertEquals(1, ShadowLog.getLogsForTag("PageLoadLog").size());
        assertTrue(logged("PageLoadLog", "MAIN_MINE loaded in 250 ms"));
        // Scrolling and then letting 2 seconds pass produces a frame-rate log for the page.
        list().smoothScrollBy(400, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(logged("XpmFpsLog", "MAIN_MINE"));
    }

    @Test
    public void aboutPageNavigationGuardAndStackedPages() {
        launch(null);
        click("关于我们");
        NavController nav = activity.navHostFragment.getNavController();
        // This navigation is only allowed from mainFragment, but the about page is now on top, so
        // it is skipped and the about page stays.
        NavControllerUtils.navigateById(nav, R.id.action_mainFragment_to_skinPickerFragment, R.id.mainFragment);
        idle();
        assertTrue(pages().get(1) instanceof CheckUpdateFragment);
        assertEquals("关于我们", text(R.id.text_title));
        assertEquals("当前版本：6.0.1.0", text(R.id.version));
        assertEquals("渠道号：example", text(R.id.channel));
        assertTrue(text(R.id.tv_content).startsWith("版权所有"));
        assertNotNull(page().getBackground());
        // Navigating straight by id does stack a third page, hiding the two below it.
        nav.navigate(R.id.skinPickerFragment);
        idle();
        assertEquals(3, pages().size());
        assertTrue(pages().get(0).isHidden() && pages().get(1).isHidden() && !pages().get(2).isHidden());
        // The back key and the page's back icon each pop one page, and the first page is shown
        // again.
        back();
        assertEquals(2, pages().size());
        page().findViewById(R.id.tv_icon_back).performClick();
        idle();
        assertEquals(1, pages().size());
        assertFalse(pages().get(0).isHidden());
    }
}
