/*
 * Builds this design's shorter drawer. With a panel it has ids 0, 2 and 4, plus 3 for scenes when
 * home automation is present. Without a panel it has id 1. Settings 5 and logout 6 always follow.
 * The same string resources carry different ids than in the other menus: history is 4 here, 5 in
 * the default menu and 6 in NavigationMenuControllerFalck.
 */
package com.fendavel.irisco.navigation;

import android.content.Context;

import com.fendavel.irisco.R;
import com.fendavel.irisco.model.NavigationDrawerItem;

import java.util.ArrayList;

/**
 * The drawer menu of the Feenstra design; the ids are those MainScreen.displayViewForFeenstra
 * reads.
 */
public class NavigationMenuControllerFeenstra {

    public static ArrayList<NavigationDrawerItem> getMenuItems(Context context, boolean hasPanel) {
        ArrayList<NavigationDrawerItem> items = new ArrayList<>();
        if (hasPanel) {
            items.add(new NavigationDrawerItem(context, 0, R.string.nav_drawer_items, android.R.drawable.ic_menu_view));
            items.add(new NavigationDrawerItem(context, 2, R.string.nav_detectors, android.R.drawable.ic_menu_compass));
            if (NavigationMenuController.hasHomeAutomation()) {
                items.add(new NavigationDrawerItem(context, 3, R.string.nav_scenes, android.R.drawable.ic_menu_gallery));
            }
            items.add(new NavigationDrawerItem(context, 4, R.string.nav_history, android.R.drawable.ic_menu_recent_history));
        } else {
            items.add(new NavigationDrawerItem(context, 1, R.string.nav_drawer_items_1, android.R.drawable.ic_menu_compass));
        }
        items.add(new NavigationDrawerItem(context, 5, R.string.nav_settings, android.R.drawable.ic_menu_preferences));
        items.add(new NavigationDrawerItem(context, 6, R.string.logout, android.R.drawable.ic_menu_close_clear_cancel));
        return items;
    }
}
