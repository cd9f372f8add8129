/*
 * Swaps the navigation component's fragment navigator for StackNavigator, which keeps its own
 * deque of open pages and builds the add, hide, remove and show transactions itself. The deque
 * must match what the child fragment manager holds, because popBackStack relies on it to find the
 * top page and the one below.
 */
package cn.zenrevik.base.uilib.kwnavigation;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayDeque;

/**
 * A NavHostFragment whose pages stack: a page opened on top is added over the one below, which is
 * hidden, not replaced; going back removes the top page and shows the one below.
 */
public class KwNavHostFragment extends NavHostFragment {

    @NonNull
    @Override
    protected Navigator<? extends FragmentNavigator.Destination> createFragmentNavigator() {
        // Passes this host's own id as the container, so pages are added inside this fragment's
        // view.
        return new StackNavigator(requireContext(), getChildFragmentManager(), getId());
    }

    /**
     * Registered under the name "fragment" so it serves fragment destinations in place of the
     * default FragmentNavigator.
     */
    @Navigator.Name("fragment")
    static class StackNavigator extends FragmentNavigator {
        private final Context context;
        private final FragmentManager manager;
        private final int containerId;
        /**
         * Open pages in order, with the top page last; the deque lives only in memory and is not
         * saved with fragment state.
         */
        private final ArrayDeque<Fragment> pages = new ArrayDeque<>();

        StackNavigator(Context context, FragmentManager manager, int containerId) {
            super(context, manager, containerId);
            this.context = context;
            this.manager = manager;
            this.containerId = containerId;
        }

        @Override
        public NavDestination navigate(@NonNull Destination destination, Bundle args, NavOptions navOptions,
                                       Navigator.Extras navigatorExtras) {
            // After state is saved a commit would throw, so navigation is dropped and null is
            // returned to say that nothing happened.
            if (manager.isStateSaved()) {
                return null;
            }
            Fragment page = manager.getFragmentFactory().instantiate(context.getClassLoader(), destination.getClassName());
            page.setArguments(args);
            FragmentTransaction transaction = manager.beginTransaction().setReorderingAllowed(true);
            // For the first page there is nothing to hide; each later page hides the current top,
            // which keeps its view and state.
            if (!pages.isEmpty()) {
                transaction.hide(pages.peekLast());
            }
            transaction.add(containerId, page).setPrimaryNavigationFragment(page).commit();
            pages.addLast(page);
            return destination;
        }

        @Override
        public boolean popBackStack() {
            if (pages.isEmpty() || manager.isStateSaved()) {
                return false;
            }
            // Removes the top page and, if a page is left below it, shows that page and makes it
            // the primary navigation fragment again.
            FragmentTransaction transaction = manager.beginTransaction().setReorderingAllowed(true).remove(pages.removeLast());
            Fragment below = pages.peekLast();
            if (below != null) {
                transaction.show(below).setPrimaryNavigationFragment(below);
            }
            transaction.commit();
            return true;
        }
    }
}
