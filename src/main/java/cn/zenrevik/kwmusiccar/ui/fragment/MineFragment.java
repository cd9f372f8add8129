/*
 * Implements the "mine" tab as a grid of menu tiles held in a KuwoLocalAdapter. onItemClick
 * switches on each tile's integer type to navigate, open dialogs, change settings or clear caches.
 * onViewCreated builds the grid, the tiles and a mini play controller, then attaches user-info and
 * VIP observers. Those observers redraw the login tile at index 0 and are detached in onDestroy,
 * while the play controller is released in onDestroyView. Load time from onCreate to onViewCreated
 * is reported once per fragment, and onFragmentResume redraws every tile.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.imageloader.GlideUtils;
import cn.zenrevik.base.log.KwLog;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.permission.Permission;
import cn.zenrevik.base.permission.SimpleCallback;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.ExDeviceUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ScreenInfoUtil;
import cn.zenrevik.base.util.SearchHistoryUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.core.observers.ext.VipMgrObserver;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.MainFragmentDirections;
import cn.zenrevik.kwmusiccar.ui.adapter.KuwoLocalAdapter;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoAdapter;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.soundeffect.SoundEffectFragment;
import cn.zenrevik.kwmusiccar.util.KwToastUtil;
import cn.zenrevik.kwmusiccar.util.NavControllerUtils;
import cn.zenrevik.mod.ModMgr;
import cn.zenrevik.mod.log.PageLoadLog;
import cn.zenrevik.mod.playcontrol.PlayController;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.ui.itemdecoration.MineSpaceItemDecoration;

import com.qqmusic.xpm.XpmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的 fragment
 */
public class MineFragment extends LazyLoadFragment {
    /**
     * Built anew in each onViewCreated; released and nulled in onDestroyView so it never outlives
     * the view it was built on.
     */
    private PlayController playController;

    private RecyclerView recyclerView;
    private NavController navController;
    /**
     * Null until onViewCreated. refreshItem checks for null, but applyDeepMode does not, so
     * applyDeepMode relies on the adapter already existing.
     */
    public KuwoLocalAdapter adapter = null;

    public MineFragment() {
        setContentLayoutId(R.layout.fragment_mine);
    }

    /**
     * A non-negative value is a tile position, and a negative one redraws the whole grid. For
     * example, refreshItem(0) redraws only the login tile, because loadMenuItems adds it first,
     * while refreshItem(-1) redraws every tile.
     */
    public void refreshItem(int resId) {
        if(adapter != null) {
            if (resId >= 0)
                adapter.notifyItemChanged(resId);
            else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start stamp for the load-time measurement taken at the end of onViewCreated.
        createTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void applyDeepMode(boolean isDeep) {
        super.applyDeepMode(isDeep);
        // Passes the mode on to the adapter so the tiles redraw in the matching style; throws if
        // the adapter has not been created yet.
        adapter.setDeepMode(isDeep);
    }

    /**
     * Each login, logout or status change redraws position 0, the login tile, so its label follows
     * the current login state.
     */
    private UserInfoMgrObserver userInfoObserver = new UserInfoMgrObserver(){
        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean success, String msg, String code) {
            super.IUserInfoMgrObserver_OnLogin(success, msg, code);

            refreshItem(0);
        }

        @Override
        public void IUserInfoMgrObserver_OnLogout(boolean success, String msg, int process) {
            super.IUserInfoMgrObserver_OnLogout(success, msg, process);

            refreshItem(0);
        }

        @Override
        public void IUserInfoMgrObserver_OnUserStatusChange(boolean success, String msg) {
            super.IUserInfoMgrObserver_OnUserStatusChange(success, msg);

            refreshItem(0);
        }
    };

    /**
     * Redraws the login tile once VIP info is loaded.
     */
    private VipMgrObserver vipObserver = new VipMgrObserver() {
        @Override
        public void IVipMgrObserver_OnLoaded(List<VipUserInfo> vipUserInfos) {
            refreshItem(0);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the observers attached in onViewCreated so they stop calling refreshItem once
        // the fragment is gone.
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, userInfoObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIP, vipObserver);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (playController != null) {
            playController.release();
            playController = null;
        }
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that tile taps can navigate from the main fragment.
        navController = NavHostFragment.findNavController(this);

        recyclerView = view.findViewById(R.id.rv_content);
        GridLayoutManager gridLayoutManager;
        // GridLayoutManager spans are columns in a vertical grid and rows in a horizontal one. A
        // vertical screen therefore gets a vertical grid with the column count from settings, and
        // any other screen scrolls sideways with ScreenInfoUtil's row count.
        if(ExDeviceUtils.isVerticalScreen(true, KwApp.getInstance())){
            gridLayoutManager =   new GridLayoutManager(getContext(), SettingsDefualtValueUtls.getVerticalNumber(), RecyclerView.VERTICAL, false);
        } else {
            gridLayoutManager = new GridLayoutManager(getContext(), ScreenInfoUtil.getGridRowCount(), RecyclerView.HORIZONTAL, false);
        }
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new KuwoLocalAdapter(getContext());
        recyclerView.addItemDecoration(new MineSpaceItemDecoration(10));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                XpmManager.g.g(2, "MAIN_MINE", newState);
            }
        });
        // Must run after the adapter is created, because loadMenuItems hands the tiles straight to
        // it.
        loadMenuItems();

        view.findViewById(R.id.layout_small_playcontrol);
        playController = new PlayController(view);

        playController.setParentPagePath(getPagePath());
        // The lambda captures the fragment's root view, which types 3 and 16 use as their
        // navigation anchor.
        adapter.setOnItemClickListener(( baseAdapter, position) -> {
            onItemClick(view, baseAdapter, position);
        });

        // Called only after the adapter exists, which applyDeepMode needs; it applies the current
        // skin mode once at build time.
        applyDeepMode(SkinMgr.getInstance().isDeepMode());

        // Attached here and detached in onDestroy, so callbacks can arrive only while this
        // fragment instance is alive.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, userInfoObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIP, vipObserver);

        // loadTime is the time from onCreate to here. For example, 1000 ms at onCreate and 1250 ms now
        // gives 250 ms.
        long loadTime = SystemClock.elapsedRealtime() - createTime;
        // The pageLoadLogged flag keeps a recreated view from reporting again, and a non-positive
        // duration is not sent.
        if (!pageLoadLogged && loadTime > 0) {
            PageLoadLog.send(new PageLoadLog.Properties("MAIN_MINE").putTime(loadTime));//记录我的页面从onCreate()到onViewCreated()的加载耗时
            pageLoadLogged = true;
        }

    }

    /**
     * Dispatches on the tile type set when the tile was created. Types with no case, such as 7,
     * fall through to default and do nothing.
     */
    private void onItemClick(View view, BaseKuwoAdapter baseAdapter, int position) {
        KuwoLocalAdapter.KuwoLocalItem item = ((KuwoLocalAdapter) baseAdapter).getItem(position);
        Log.e("exampleDevType", item.getType() + "");
        switch (item.getType()) {
            case 1:
                String classicString = item.getTitle();
                // Type 1 opens a music list and uses the tile title as both displayed names and as
                // the last segment of the source path under this page's path.
                MainFragmentDirections.ActionMainFragmentToMusicListFragment musicListFragment = MainFragmentDirections.actionMainFragmentToMusicListFragment(1, 0, classicString, classicString, SourceType.makeSourceTypeWithRoot(getPagePath()).appendChild(classicString));
                NavControllerUtils.navigateDirections(navController, musicListFragment, R.id.mainFragment);

                break;
            case 2:
                SkinMgr.getInstance().isDeepMode();
                NavControllerUtils.navigateById(navController, R.id.action_mainFragment_to_skinPickerFragment, R.id.mainFragment);
                // Logs an open-page event for the skin page after starting navigation.
                reportPageOpen(getString(R.string.skin_page_name));
                break;
            case 3:
                SoundEffectFragment.navigateTo(view, getPagePath());
                break;
            case 4:
                // The quality dialog opens only when canSwitchQuality passes; otherwise that
                // method has already shown a toast with the reason.
                if (canSwitchQuality()) {
                    DialogUtils.showPlayQualityDialog(getActivity());
                }
                break;
            case 5:
                // The login tile works as a toggle: a logged-in user is asked to confirm logout,
                // and anyone else gets the login dialog.
                boolean isLogin = UserInfoHelper.isUserLogon();
                if (isLogin) {
                    DialogUtils.showConfirmDialog(getContext(), "示例提示", "是否确定退出登录？", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog closes on either button, but only the positive button
                            // logs out. The user-info observer then redraws the tile.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                UserInfoHelper.logout();
                            }
                        }
                    });
                } else {
                    DialogUtils.showLoginDialog(getContext());
                    reportPageOpen(getString(R.string.login_page_name));
                }

                break;
            case 6:
                DialogUtils.showDownloadQualityDialog(getContext());

                break;
            case 8:
                DialogUtils.showConfirmDialog(getContext(), "清除缓存", "此操作您将会清空搜索历史，歌词缓存，图片缓存，试听缓存！", "清除", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            KwToastUtil.show("正在清除");
                            // The clearing runs on a pool thread, so the final toast uses
                            // showFromBackground rather than show.
                            KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new MessageManager.Runner() {
                                @Override
                                public void call() {
                                    CacheMgr.getInstance().clearCache("SHIELD_CACHE");
                                    CacheMgr.getInstance().clearCache("ARTISTPIC_CACHE");
                                    CacheMgr.getInstance().clearCache("SMALLPIC_CACHE");
                                    CacheMgr.getInstance().clearCache("MVPIC_CACHE");
                                    CacheMgr.getInstance().clearCache("QUKU_CACHE");
                                    DirUtils.deleteFiles(17);
                                    DirUtils.deleteFiles(7);
                                    CacheMgr.getInstance().clearCache("LYRICS_CACHE");
                                    DirUtils.getDirectory(7);
                                    SearchHistoryUtils.clearHistory();
                                    GlideUtils.clearCache(App.getApplication());//用 Glide
                                    KwToastUtil.showFromBackground("清除完成");
                                }
                            });
                        }
                    }
                });

                break;
            case 9:
                NavControllerUtils.navigateById(navController, R.id.action_mainFragment_to_myCheckUpdateFragment, R.id.mainFragment);
                break;
            case 10:
                MainActivity.exitApp();
                break;
            case 11:
                //打开或关闭后，恢复按钮状态和字段
                if(!ModMgr.getSettingMgr().isDownloadWhenPlay()) {
                    DialogUtils.showConfirmDialog(getContext(),
                            getString(R.string.dialog_title),
                            getResources().getString(R.string.hint_open_download_when_play),
                            "开启", "取消",
                            ( dialog,  which) -> {
                                onDownloadWhenPlayConfirm(position, dialog, which);});
                }else {
                    ModMgr.getSettingMgr().setDownloadWhenPlay(false);
                    refreshItem(position);
                }
                break;
            case 12:
                String downloadTitle =  getString(R.string.my_downloader);
                Bundle arguments = BaseKuwoFragment.makeArguments(downloadTitle,SourceType.makeSourceTypeWithRoot(getPagePath()).appendChild(downloadTitle));
                NavControllerUtils.navigateWithArgs(navController, R.id.action_mainFragment_to_downloadFragment, arguments, R.id.mainFragment);
                reportPageOpen(downloadTitle);
                break;
            case 13:
                if(UserInfoHelper.isUserLogon()) {
                    SourceType sourceType = SourceType.makeSourceTypeWithRoot(getPagePath()).appendChild(item.getTitle());
                    Bundle arguments1 = BaseKuwoFragment.makeArguments(item.getTitle(), sourceType);
                    NavControllerUtils.navigateWithArgs(navController, R.id.action_mainFragment_to_myMusicListFragment, arguments1, R.id.mainFragment);
                }else {
                    DialogUtils.showLoginDialog(getContext());
                }
                break;
            case 14:
                // Relies on MainActivity.getInstance() returning a live activity.
                MainActivity.getInstance().openWebPay();
                reportPageOpen(getString(R.string.vip_center_page_name));
                break;
            case 16:
                MyCollectionFragment.navigateTo(view, getPagePath());

                break;
            case 15:
                // Local music needs storage access. Request code 1 is used, and navigation happens
                // only in onSuccess; a denial shows a toast instead.
                Permission.request(this, 1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new SimpleCallback() {
                    @Override
                    public void onFail(int requestCode, String[] permissions, int[] grantResults) {
                        KwToastUtil.show(getString(R.string.permission_fail)); // 失败
                    }

                    @Override
                    public void onSuccess(int requestCode) {
                        String classicString = SourceType.makeNoEmptyStr(item.getTitle());
                        Bundle arguments1 = BaseKuwoFragment.makeArguments(classicString, SourceType.makeSourceTypeWithRoot(getPagePath()).appendChild(classicString));
                        NavControllerUtils.navigateWithArgs(navController, R.id.action_mainFragment_to_myLocalHomeFragment, arguments1, R.id.mainFragment);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds the event path from this page's root path with the given name appended, and sends it
     * as an OPEN_PAGE event.
     */
    private void reportPageOpen(String name) {
        ServiceLogUtils.sendEvent(SourceType.makeSourceTypeWithRoot(getPagePath()).appendChild(name).generatePath(), "OPEN_PAGE");
    }

    /**
     * Only the positive button enables the setting and redraws the tile at position. The dialog is
     * dismissed for any button.
     */
    private void onDownloadWhenPlayConfirm(int position, DialogInterface dialog, int which) {
        if (which ==  DialogInterface.BUTTON_POSITIVE) {
            KwToastUtil.show("边听边存已打开，收听歌曲将自动下载（不含付费歌曲和电台)");
            ModMgr.getSettingMgr().setDownloadWhenPlay(true);
            refreshItem(position);
        }
        dialog.dismiss();
    }

    /**
     * Tile order is fixed, and the login tile must stay first because the observers redraw
     * position 0. Sound effect, download quality and download-while-playing tiles appear only
     * while their setting is below 10. The default is 0, so they show unless a value of 10 or more
     * is stored, and any hidden tile shifts the later positions down.
     */
    private void loadMenuItems() {
        List<KuwoLocalAdapter.KuwoLocalItem> items = new ArrayList<>();
        items.add(KuwoLocalAdapter.KuwoLocalItem.create(5, "登录"));
        items.add(KuwoLocalAdapter.KuwoLocalItem.create(14, "会员中心"));

        // Built from the stored recently-played list, then retitled with the localised string.
        KuwoLocalAdapter.KuwoLocalItem recentItem = KuwoLocalAdapter.KuwoLocalItem.fromMusicList(ModMgr.getListMgr().getList("最近播放"));
        recentItem.setTitle(getString(R.string.text_recently));
        items.add(recentItem);

        items.add(KuwoLocalAdapter.KuwoLocalItem.createFavorite(getString(R.string.text_favorite)));
        items.add(KuwoLocalAdapter.KuwoLocalItem.create(13, (getString(R.string.text_mylist))));
        items.add(KuwoLocalAdapter.KuwoLocalItem.create(2, "皮肤"));
        items.add(KuwoLocalAdapter.KuwoLocalItem.create(15,"本地音乐" ));

        // For example, storing 10 for setting_effect removes the sound-effect tile, so the
        // download-manager tile moves up one position.
        if (KwSettingMgr.getInstance().getSettingInt("setting_effect", 0) < 10) {
            items.add(KuwoLocalAdapter.KuwoLocalItem.create(3, "音效"));
        }
        items.add(KuwoLocalAdapter.KuwoLocalItem.create(12, "下载管理"));
        items.add(KuwoLocalAdapter.KuwoLocalItem.create(4,"试听音质" ));

        if (KwSettingMgr.getInstance().getSettingInt("setting_download", 0) < 10) {
            items.add(KuwoLocalAdapter.KuwoLocalItem.create(6, "下载音质"));
        }
        if (KwSettingMgr.getInstance().getSettingInt("setting_downloadWhenListen", 0) < 10) {
            items.add(KuwoLocalAdapter.KuwoLocalItem.create(11, "边听边存"));
        }
        items.add(KuwoLocalAdapter.KuwoLocalItem.create(8, "清除缓存"));
        items.add(KuwoLocalAdapter.KuwoLocalItem.create(9, "关于我们"));
        items.add(KuwoLocalAdapter.KuwoLocalItem.create(10, "退出"));

        // Replaces the adapter's contents in one call.
        adapter.setItems(items);
    }

    /**
     * 判断当前播放的歌曲能否切换音质
     */
    public boolean canSwitchQuality() {
        Music music = ModMgr.getPlayControl().getNowPlayingMusic();
        if (music == null) {
            KwToastUtil.show("当前无歌曲不能切换音质");
            return false;
        } else if (music.rid == 0) {
            KwToastUtil.show("本地扫描歌曲不能切换音质");
            return false;
        } else {
            if (!NetworkStateUtil.isAvailable()) {
                KwToastUtil.show("没有网络");
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onFragmentPause() {
        KwLog.d("kuwolog", getClass().getSimpleName() + "@" + getInstanceId() + " onFragmentPause");
        // getView() is null once the view is destroyed, so focus is requested only while the view
        // exists.
        if (getView() != null) {
            getView().requestFocus(); // 设置当前焦点
        }
    }

    @Override
    public void onFragmentResume() {
        // A negative position redraws every tile, so states changed while the page was hidden show
        // up on return.
        refreshItem(-1);
    }
}
