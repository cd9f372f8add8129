/*
 * Binds one-line items to TextViews, choosing each text from the item's type and the app state at
 * bind time and colouring it for the current skin. Replacing the items or changing the skin
 * redraws every row. Taps go out through the base adapter's listener.
 */
package cn.zenrevik.kwmusiccar.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoAdapter;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.mod.userinfo.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of one text each, coloured for the deep or light skin. The login item (type 5) shows the
 * user's name when logged in; the download-while-playing item (11) shows whether it is on.
 */
public class KuwoLocalAdapter extends BaseKuwoAdapter {

    private final Context context;
    /**
     * Starts empty so getItemCount is 0 before setItems; setItems keeps the caller's list object
     * itself.
     */
    private List<KuwoLocalItem> items = new ArrayList<>();
    private boolean deepMode;

    public KuwoLocalAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<KuwoLocalItem> items) {
        this.items = items;
        // Full refresh, since the new list may differ in both length and content.
        notifyDataSetChanged();
    }

    public KuwoLocalItem getItem(int position) {
        return items.get(position);
    }

    public void setDeepMode(boolean deepMode) {
        this.deepMode = deepMode;
        // Every row's colours depend on this flag, so all rows rebind.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must be a TextView, because onBindViewHolder casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_kuwo_local, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Keeps the base class's click wiring; skipping this call would stop taps from being
        // reported.
        super.onBindViewHolder(holder, position);
        TextView textView = (TextView) holder.itemView;
        textView.setText(textOf(getItem(position)));
        textView.setTextColor(context.getColor(deepMode ? R.color.item_text_deep : R.color.item_text_light));
        textView.setBackgroundResource(deepMode ? R.color.item_bg_deep : R.color.item_bg_light);
    }

    private String textOf(KuwoLocalItem item) {
        // When logged in, type 5 shows the user's nickname, or the user name if the nickname is
        // empty. When logged out it shows its own title.
        if (item.getType() == 5 && UserInfoHelper.isUserLogon()) {
            UserInfo user = UserInfoHelper.getUserInfo();
            return TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user.getNickName();
        }
        if (item.getType() == 11) {
            // Reads the setting at bind time, so a change shows only after the row rebinds; a
            // title "X" becomes "X：已开启" when the setting is on.
            return item.getTitle() + (KwSettingMgr.getInstance().isDownloadWhenPlay() ? "：已开启" : "：已关闭");
        }
        return item.getTitle();
    }

    /** One item: its type decides what a tap does. */
    public static class KuwoLocalItem {
        private final int type;
        private String title;

        private KuwoLocalItem(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public static KuwoLocalItem create(int type, String title) {
            return new KuwoLocalItem(type, title);
        }

        /** The item of a song list (type 1), titled with the list's name. */
        public static KuwoLocalItem fromMusicList(MusicList list) {
            // Only the list's name is kept, not the list itself.
            return create(1, list.getName());
        }

        public static KuwoLocalItem createFavorite(String title) {
            // Favourite items use type 16.
            return create(16, title);
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
