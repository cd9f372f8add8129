package cn.zenrevik.kwmusiccar.ui.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.statistics.SourceType;

/**
 * A page: an optional title layout above its content layout, in one root that is also the
 * page's background. Its arguments carry the title and the SourceType of the page.
 */
public class BaseKuwoFragment extends Fragment {

    public static final String KEY_TITLE = "title";
    public static final String KEY_SOURCE_TYPE = "sourceType";

    private int titleLayoutId;
    private int contentLayoutId;

    public static Bundle makeArguments(String title, SourceType sourceType) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, title);
        arguments.putSerializable(KEY_SOURCE_TYPE, sourceType);
        return arguments;
    }

    public void setTitleLayoutId(int titleLayoutId) {
        this.titleLayoutId = titleLayoutId;
    }

    public void setContentLayoutId(int contentLayoutId) {
        this.contentLayoutId = contentLayoutId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (titleLayoutId != 0) {
            inflater.inflate(titleLayoutId, root, true);
        }
        root.addView(inflater.inflate(contentLayoutId, root, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    public View getBackgroundView() {
        return getView();
    }

    /** Colours the page for the deep (dark) skin or the light one. */
    protected void applyDeepMode(boolean isDeep) {
        getView().setBackgroundResource(isDeep ? R.color.page_bg_deep : R.color.page_bg_light);
    }

    /** The back key goes up one page. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && NavHostFragment.findNavController(this).navigateUp();
    }

    /** The path of this page for the logs: from its SourceType, else its class. */
    public String getPagePath() {
        Bundle arguments = getArguments();
        SourceType sourceType = arguments == null ? null : (SourceType) arguments.getSerializable(KEY_SOURCE_TYPE);
        return sourceType == null ? getClass().getSimpleName() : sourceType.generatePath();
    }

    public int getInstanceId() {
        return System.identityHashCode(this);
    }
}
