/*
 * Fetches one music's charge info for the signed-in user and turns the JSON answer into a
 * MusicAuthInfo plus the user's VIP list. run builds the request URL from the music's rid and the
 * user's uid and session id. The HTTP callbacks then report back to the listener: onSuccess with
 * data.authInfo filled in, onFailed with UNKNOWN when the answer cannot be parsed, or
 * NETWORK_ERROR when the request itself fails.
 */
package cn.zenrevik.unkeep.vip.charge;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.KwLog;
import cn.zenrevik.base.util.QualityUtils;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.unkeep.mod.userinfo.UserInfoMgr;
import cn.zenrevik.unkeep.vip.bean.DownloadAuthInfo;
import cn.zenrevik.unkeep.vip.bean.ListenAuthInfo;
import cn.zenrevik.unkeep.vip.bean.MusicAuthInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The charge request of one music for the current user. The answer's data holds "listen" and
 * "download" entries {level, charge} and the user's "vip" entries {type}.
 */
public class MusicChargeTask {

    private final MusicChargeData data;
    private final MusicChargeTaskListener listener;

    public MusicChargeTask(MusicChargeData data, MusicChargeTaskListener listener) {
        this.data = data;
        this.listener = listener;
    }

    public void run() {
        // If getUserInfo returns null, the getUid call below throws before any request is made or
        // listener is called.
        UserInfo user = UserInfoMgr.getInstance().getUserInfo();
        HttpSession session = new HttpSession();
        session.setTimeout(10000);
        session.get(UrlManagerUtils.getChargeUrl(data.music.rid, user.getUid(), user.getSessionId()), new IHttpNotify() {
            @Override
            public void IHttpNotifyStart(HttpSession session, int total, HttpResult result) {
            }

            @Override
            public void IHttpNotifyProgress(HttpSession session, int current, int total, byte[] bytes, int delta) {
            }

            @Override
            public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
                // Created before parsing, so onSuccess receives an empty list when the vip array
                // has no entries.
                List<VipUserInfo> vips = new ArrayList<>();
                try {
                    // A missing key, bad JSON or wrong value type throws into the catch below, so
                    // one bad field fails the whole answer.
                    JSONObject answer = new JSONObject(result.getText()).getJSONObject("data");
                    MusicAuthInfo info = new MusicAuthInfo();
                    info.setId(data.music.rid);
                    JSONArray listen = answer.getJSONArray("listen");
                    for (int i = 0; i < listen.length(); i++) {
                        JSONObject q = listen.getJSONObject(i);
                        // The charge text must match a MusicChargeType name exactly (FREE, VIP,
                        // SONG or ALBUM); any other text makes valueOf throw, which is reported as
                        // UNKNOWN.
                        info.addListenAuthInfo(new ListenAuthInfo(QualityUtils.getQualityType(q.getInt("level")),
                                MusicChargeConstant.MusicChargeType.valueOf(q.getString("charge"))));
                    }
                    JSONArray download = answer.getJSONArray("download");
                    for (int i = 0; i < download.length(); i++) {
                        JSONObject q = download.getJSONObject(i);
                        info.addDownloadAuthInfo(new DownloadAuthInfo(QualityUtils.getQualityType(q.getInt("level")),
                                MusicChargeConstant.MusicChargeType.valueOf(q.getString("charge"))));
                    }
                    JSONArray vipArray = answer.getJSONArray("vip");
                    for (int i = 0; i < vipArray.length(); i++) {
                        VipUserInfo vip = new VipUserInfo();
                        vip.type = vipArray.getJSONObject(i).getString("type");
                        vips.add(vip);
                    }
                    // Set only after all three arrays have parsed, so a failed answer leaves
                    // data.authInfo as it was.
                    data.authInfo = info;
                } catch (Exception e) {
                    KwLog.e("MusicChargeTask", "charge answer", e);
                    // The return keeps onSuccess from firing after onFailed.
                    listener.onFailed(data, PlayDelegate.ErrorCode.UNKNOWN);
                    return;
                }
                // Called outside the try, so an exception thrown inside the listener's onSuccess
                // is not turned into an onFailed call.
                listener.onSuccess(data, vips);
            }

            @Override
            public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
                // Every transport failure maps to NETWORK_ERROR; the result is not read.
                listener.onFailed(data, PlayDelegate.ErrorCode.NETWORK_ERROR);
            }
        });
    }
}
