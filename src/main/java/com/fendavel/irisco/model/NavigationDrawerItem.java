package com.fendavel.irisco.model;

import android.content.Context;

/**
 * An item of the drawer menu: the id MainScreen's screens are chosen by, its title and icon.
 */
public class NavigationDrawerItem {

    private final int id;
    private final String title;
    private final int titleStringResourceId;
    private final int icon;

    public NavigationDrawerItem(Context context, int id, int titleStringResourceId, int icon) {
        this.id = id;
        this.title = context.getString(titleStringResourceId);
        this.titleStringResourceId = titleStringResourceId;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleStringResourceId() {
        return titleStringResourceId;
    }

    public int getIcon() {
        return icon;
    }
}
