/*
 * Opens the list page titled 音效; with no listName given, that title is also the name of the list
 * looked up.
 */
package cn.zenrevik.kwmusiccar.ui.soundeffect;

import android.view.View;

import androidx.navigation.Navigation;

import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.MusicListFragment;
import cn.zenrevik.kwmusiccar.util.NavControllerUtils;
import cn.zenrevik.statistics.SourceType;

/** The sound-effect page: shows its title. */
public class SoundEffectFragment extends MusicListFragment {

    public static void navigateTo(View view, String parentPath) {
        // The source path is parentPath with 音效 appended as a child, and getPagePath reports that
        // path for this page.
        NavControllerUtils.navigateWithArgs(Navigation.findNavController(view), R.id.action_mainFragment_to_soundEffectFragment,
                BaseKuwoFragment.makeArguments("音效", SourceType.makeSourceTypeWithRoot(parentPath).appendChild("音效")), R.id.mainFragment);
    }
}
