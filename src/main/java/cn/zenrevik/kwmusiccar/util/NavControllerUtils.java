package cn.zenrevik.kwmusiccar.util;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;

/**
 * Navigation that acts only while the current destination is the one given last, so a second
 * quick tap does not open a page twice.
 */
public class NavControllerUtils {

    public static void navigateDirections(NavController controller, NavDirections directions, int currentId) {
        if (isAt(controller, currentId)) {
            controller.navigate(directions);
        }
    }

    public static void navigateById(NavController controller, int actionId, int currentId) {
        navigateWithArgs(controller, actionId, null, currentId);
    }

    public static void navigateWithArgs(NavController controller, int actionId, Bundle arguments, int currentId) {
        if (isAt(controller, currentId)) {
            controller.navigate(actionId, arguments);
        }
    }

    private static boolean isAt(NavController controller, int destinationId) {
        NavDestination current = controller.getCurrentDestination();
        return current != null && current.getId() == destinationId;
    }
}
