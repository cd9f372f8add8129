/*
 * Opens the list page on the favourites list; its title, taken from the text_favorite string, also
 * serves as the list name.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.view.View;

import androidx.navigation.Navigation;

import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.util.NavControllerUtils;
import cn.zenrevik.statistics.SourceType;

/** The favourites page: the list named 我的收藏. */
public class MyCollectionFragment extends MusicListFragment {

    public static void navigateTo(View view, String parentPath) {
        String title = view.getContext().getString(R.string.text_favorite);
        // The source path is parentPath with the title appended as a child, and getPagePath
        // reports that path for this page.
        NavControllerUtils.navigateWithArgs(Navigation.findNavController(view), R.id.action_mainFragment_to_myCollectionFragment,
                BaseKuwoFragment.makeArguments(title, SourceType.makeSourceTypeWithRoot(parentPath).appendChild(title)), R.id.mainFragment);
    }
}
