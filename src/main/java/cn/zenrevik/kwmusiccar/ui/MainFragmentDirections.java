/*
 * Builds the navigation action from the Mine page to the list page. It packs the common title and
 * SourceType arguments with the list's type, id and listName into one Bundle, which NavController
 * hands to the destination.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.statistics.SourceType;

/** The directions from the Mine page (mainFragment) that take arguments. */
public class MainFragmentDirections {

    public static ActionMainFragmentToMusicListFragment actionMainFragmentToMusicListFragment(
            int type, int id, String title, String listName, SourceType sourceType) {
        return new ActionMainFragmentToMusicListFragment(type, id, title, listName, sourceType);
    }

    public static class ActionMainFragmentToMusicListFragment implements NavDirections {
        private final Bundle arguments;

        /**
         * Starts from makeArguments so the target page finds its title and source under
         * BaseKuwoFragment's keys, then adds the keys for the list.
         */
        ActionMainFragmentToMusicListFragment(int type, int id, String title, String listName, SourceType sourceType) {
            arguments = BaseKuwoFragment.makeArguments(title, sourceType);
            arguments.putInt("type", type);
            arguments.putInt("id", id);
            arguments.putString("listName", listName);
        }

        @Override
        public int getActionId() {
            // NavController follows this action id, and the Bundle below becomes the destination's
            // arguments.
            return R.id.action_mainFragment_to_musicListFragment;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            return arguments;
        }
    }
}
