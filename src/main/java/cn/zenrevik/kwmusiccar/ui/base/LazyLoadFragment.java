package cn.zenrevik.kwmusiccar.ui.base;

/**
 * A page told when it shows and hides: on resume and pause while visible, and when a page opened
 * on top hides it or going back shows it again.
 */
public class LazyLoadFragment extends BaseKuwoFragment {

    /** When the page began to be made, and whether its load time has been logged. */
    protected long createTime;
    protected boolean pageLoadLogged;

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onFragmentPause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentPause();
        } else {
            onFragmentResume();
        }
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }
}
