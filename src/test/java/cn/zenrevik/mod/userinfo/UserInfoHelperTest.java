package cn.zenrevik.mod.userinfo;

import static cn.zenrevik.mod.userinfo.UserInfoHelper.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.core.observers.ext.VipMgrObserver;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.stubs.SigninServer;
import cn.zenrevik.unkeep.mod.userinfo.UserInfoMgr;
import cn.zenrevik.unkeep.vip.bean.MusicAuthInfo;
import cn.zenrevik.unkeep.vip.charge.*;
import cn.zenrevik.unkeep.vip.web.WebPayActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoHelperTest {

    private static final MessageManager MM = MessageManager.getInstance();
    private SigninServer server;
    private int uid;
    private String token;
    private final List<String> events = new ArrayList<>();
    private final UserInfoMgrObserver userOb = new UserInfoMgrObserver() {
        public void IUserInfoMgrObserver_OnLogin(boolean ok, String msg, String code) {
            events.add("login " + ok + " " + msg + " " + code);
        }

        public void IUserInfoMgrObserver_OnLogout(boolean ok, String msg, int process) {
            events.add("logout " + ok + " " + msg + " " + process);
        }
    };
    private final VipMgrObserver vipOb = list -> events.add("vip " + list.size());
    private final OnLoadDownloadVipInfoListener vipListener = new OnLoadDownloadVipInfoListener() {
        public void onLoadSuccess(List<VipUserInfo> list) {
            events.add("loaded " + list.size());
        }

        public void onFaild(String error) {
            events.add(error);
        }
    };
    private final UserBindListener bind1 = (ok, msg, t) -> events.add(ok + " " + msg + " " + (token = t));
    private final UserBindListenerV2 bind2 = (code, msg, t) -> events.add(code + " " + msg + " " + (token = t));
    private final UserUnbindListener unbind1 = (ok, msg) -> events.add(ok + " " + msg);
    private final UserUnbindListenerV2 unbind2 = (code, msg) -> events.add(code + " " + msg);

    @Before
    public void setUp() throws Exception {
        server = new SigninServer(0);
        uid = server.addAccount("alice", "pw", "13800000000", "1234");
        setServer(server.baseUrl());
        MM.attachMessage(MessageID.OBSERVER_USERINFO, userOb);
        MM.attachMessage(MessageID.OBSERVER_VIP, vipOb);
    }

    @After
    public void tearDown() {
        server.stop();
        MM.detachMessage(MessageID.OBSERVER_USERINFO, userOb);
        MM.detachMessage(MessageID.OBSERVER_VIP, vipOb);
        UserInfoMgr.getInstance().setUserInfo(null);
        fetchVipInfo();
        setAppId(null);
    }

    private static void setServer(String url) {
        ConfMgr.setString("", UrlManagerUtils.KEY_SERVER, url, false);
    }

    /** Runs action and returns the first event it brings, waiting for the server if needed. */
    private String firstEvent(Runnable action) throws Exception {
        int n = events.size();
        action.run();
        for (int i = 0; i < 500 && events.size() <= n; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return events.get(n);
    }

    private void signIn() throws Exception {
        assertEquals("login true 登录成功 200", firstEvent(() -> login("alice", "pw")));
    }

    private static void offline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Points the app at a server answering body. */
    private static HttpServer answering(String body) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.isEmpty() ? -1 : body.length());
            ex.getResponseBody().write(body.getBytes());
            ex.close();
        });
        http.start();
        setServer("http://127.0.0.1:" + http.getAddress().getPort());
        return http;
    }

    private static Music music() {
        Music music = new Music();
        music.rid = 7;
        return music;
    }

    @Test
    public void loginWithNameAndPassword() throws Exception {
        assertEquals("login false 用户名或密码错误 401", firstEvent(() -> login("alice", "bad")));
        assertFalse(isUserLogon());
        signIn();
        assertTrue(isUserLogon());
        assertEquals(uid, getUserInfo().getUid());
        assertEquals("alice", getUserInfo().getUserName());
        assertEquals(getUserInfo().getSessionId(), ConfMgr.getString("", "login_sid", ""));
    }

    @Test
    public void logoutOnlineAndOffline() throws Exception {
        signIn();
        String sid = getUserInfo().getSessionId();
        assertEquals("logout true 退出成功 1", firstEvent(UserInfoHelper::logout));
        assertFalse(isUserLogon());
        assertEquals("", ConfMgr.getString("", "login_sid", "x"));
        UserInfoMgr.getInstance().getUserInfo().setUid(uid);
        UserInfoMgr.getInstance().getUserInfo().setSessionId(sid);
        assertEquals("login false 登录已失效 401", firstEvent(() -> UserInfoMgr.getInstance().loginBySession()));

        signIn();
        offline();
        assertEquals("logout true 退出成功 1", firstEvent(UserInfoHelper::logout));
        assertEquals(0, getUserInfo().getUid());
    }

    @Test
    public void autoLoginUsesTheSavedSession() throws Exception {
        autoLogin();
        shadowOf(getMainLooper()).idle();
        assertTrue(events.isEmpty());
        signIn();
        String sid = getUserInfo().getSessionId();
        UserInfoMgr.getInstance().setUserInfo(null);
        assertEquals("login true 登录成功 200", firstEvent(UserInfoHelper::autoLogin));
        assertEquals(sid, getUserInfo().getSessionId());

        UserInfoMgr.getInstance().setUserInfo(null);
        offline();
        assertEquals("login true  -1", firstEvent(UserInfoHelper::autoLogin));
        assertEquals(2, UserInfoMgr.getInstance().getLoginStatus());
        assertEquals(sid, getUserInfo().getSessionId());
    }

    @Test
    public void offlineLoginKeepsTheSavedSession() throws Exception {
        signIn();
        String sid = getUserInfo().getSessionId();
        UserInfoMgr.getInstance().setUserInfo(null);
        assertEquals("login true  -1", firstEvent(UserInfoHelper::offlineLogin));
        assertEquals(uid, getUserInfo().getUid());
        assertEquals(sid, getUserInfo().getSessionId());
    }

    @Test
    public void loginByPhone() throws Exception {
        assertEquals("login true 登录成功 200", firstEvent(() -> loginByMobile("13800000000", "1234", "img")));
        assertEquals(uid, getUserInfo().getUid());
    }

    @Test
    public void loginByTokenThatTheServerIssued() throws Exception {
        signIn();
        firstEvent(() -> bind("car", bind2));
        UserInfoMgr.getInstance().setUserInfo(null);
        assertEquals("login true 登录成功 200", firstEvent(() -> loginByToken(token)));
        assertEquals(uid, getUserInfo().getUid());
        assertEquals("login false token 无效 404", firstEvent(() -> loginByToken("unknown", "car")));
        assertEquals("login false token 无效 404", firstEvent(() -> loginByToken(token, "bus")));
        assertEquals("login true 登录成功 200", firstEvent(() -> loginByToken(token, "car")));
        setServer("http://127.0.0.1:1");
        assertTrue(firstEvent(() -> loginByToken(token, "car")).matches("login false token 获取登录信息失败:0 message:.+ 0"));
    }

    @Test
    public void bindCodesPerListenerKind() throws Exception {
        assertEquals("false 绑定失败：未登录 错误码:-1 null", firstEvent(() -> bind("car", bind1)));
        assertEquals("-1 绑定失败：未登录 null", firstEvent(() -> bind("car", bind2, "http://cb")));
        signIn();
        String answer = firstEvent(() -> bind("car", bind1));
        assertEquals("true 绑定成功 错误码:0 " + token, answer);
        answer = firstEvent(() -> bind("car", bind2, "http://cb"));
        assertEquals("0 绑定成功 " + token, answer);
        HttpServer http = answering("not json");
        assertEquals("-5 绑定失败：解析错误 null", firstEvent(() -> bind("car", bind2)));
        http.stop(0);
    }

    @Test
    public void unbindCodesPerListenerKind() throws Exception {
        signIn();
        firstEvent(() -> bind("car", bind2));
        assertEquals("true 解绑成功 错误码:0", firstEvent(() -> unbind(token, "car", unbind1)));
        assertTrue(firstEvent(() -> unbind(token, "car", unbind2, "http://cb")).matches("404 解绑失败  message:未绑定的 token reqId: \\d+"));
        HttpServer http = answering("not json");
        assertEquals("false 解析错误 错误码:-1", firstEvent(() -> unbind(token, "car", unbind1)));
        assertEquals("-1 解析错误", firstEvent(() -> unbind(token, "car", unbind2)));
        http.stop(0);
        http = answering("");
        assertEquals("-2 请求结果为空", firstEvent(() -> unbind(token, "car", unbind2)));
        http.stop(0);
    }

    @Test
    public void appIdTravelsInBindAndTokenLogin() throws Exception {
        setAppId("app1");
        assertEquals("app1", getAppId());
        signIn();
        firstEvent(() -> bind("car", bind2));
        setAppId("app2");
        assertEquals("login false token 无效 404", firstEvent(() -> loginByToken(token)));
        setAppId("app1");
        assertEquals("login true 登录成功 200", firstEvent(() -> loginByToken(token)));
    }

    @Test
    public void loadsAndKeepsThePaidVipList() throws Exception {
        signIn();
        server.markPaid(uid);
        assertEquals("vip 1", firstEvent(() -> loadDownloadVipUserInfo(music(), vipListener)));
        assertEquals("loaded 1", events.get(events.size() - 1));
        assertEquals("car_vip", getCurrentVipUserInfos().get(0).type);
        assertEquals(1, getCurrentDownladVipUserInfo().size());
        fetchVipInfo();
        assertTrue(getCurrentVipUserInfos().isEmpty());
        setServer("http://127.0.0.1:1");
        assertEquals("load faild", firstEvent(() -> loadDownloadVipUserInfo(music(), vipListener)));
    }

    @Test
    public void vipMarksAreNoProofOfPayment() throws Exception {
        assertTrue(isVipUser() && isSuperVipUser() && isCarVipUser());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("vip", 0).getBoolean("key_is_car_vip", false));
        signIn();
        assertEquals("vip 0", firstEvent(() -> loadDownloadVipUserInfo(music(), vipListener)));
    }

    @Test
    public void vipStoreShowsTheServersPage() throws Exception {
        var activity = Robolectric.buildActivity(Activity.class).setup().get();
        toVipStore(activity);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        signIn();
        toVipStore(activity, new Intent(activity, WebPayActivity.class));
        var page = Robolectric.buildActivity(WebPayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("车载VIP", ((TextView) page.findViewById(R.id.web_pay_title)).getText().toString());
        assertTrue(page.findViewById(R.id.web_pay_help).isShown());
        String url = shadowOf((WebView) page.findViewById(R.id.web_pay_web)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/vip?uid=" + uid, url);
    }

    @Test
    public void chargeCheckBuildsTheMusicAuthInfo() throws Exception {
        MusicAuthInfo[] got = new MusicAuthInfo[1];
        var check = new MusicChargeCheckImpl(new MusicChargeTaskListener() {
            public void onStart(MusicChargeData data, MusicChargeTask task) {
            }

            public void onSuccess(MusicChargeData data, List<VipUserInfo> vips) {
                got[0] = data.authInfo;
                events.add("answered");
            }

            public void onFailed(MusicChargeData data, PlayDelegate.ErrorCode code) {
            }
        });
        check.check(null);
        assertEquals("answered", firstEvent(() -> check.check(music())));
        assertEquals(1, events.size());
        assertEquals(7, got[0].getId());
        assertEquals("[FLUENT:FREE, HIGH:VIP, LOSSLESS:VIP]", got[0].toString(MusicChargeConstant.AuthType.PLAY));
        assertEquals("[HIGH:VIP]", got[0].toString(MusicChargeConstant.AuthType.DOWNLOAD));
    }
}
