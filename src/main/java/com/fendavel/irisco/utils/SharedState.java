package com.fendavel.irisco.utils;

import com.fendavel.irisco.MainScreen;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * State shared between screens: the main screen, the action bar's title, and runnables waiting
 * for a later moment (a permission's result, a resume) under a number.
 */
public class SharedState {

    private static final SharedState instance = new SharedState();

    private static int actionBarTitleStringResourceId = -1;
    private static int actionBarTitleStringResourceIdBeforeMenuOpen = -1;
    private static String actionBarTitleString;

    private final HashMap<Integer, Runnable> mapRunnables = new HashMap<>();
    private WeakReference<MainScreen> mainScreen = new WeakReference<>(null);

    public static SharedState getInstance() {
        return instance;
    }

    public synchronized void setMapRunnable(int key, Runnable runnable) {
        mapRunnables.put(key, runnable);
    }

    /**
     * Hands the runnable out once: it is removed from the map.
     */
    public synchronized Runnable getMapRunnable(int key) {
        return mapRunnables.remove(key);
    }

    public void setMainScreen(MainScreen mainScreen) {
        this.mainScreen = new WeakReference<>(mainScreen);
    }

    public MainScreen getMainScreen() {
        return mainScreen.get();
    }

    public static int getActionBarTitleStringResourceId() {
        return actionBarTitleStringResourceId;
    }

    public static void setActionBarTitleStringResourceId(int resourceId) {
        actionBarTitleStringResourceId = resourceId;
    }

    public static int getActionBarTitleStringResourceIdBeforeMenuOpen() {
        return actionBarTitleStringResourceIdBeforeMenuOpen;
    }

    public static void setActionBarTitleStringResourceIdBeforeMenuOpen(int resourceId) {
        actionBarTitleStringResourceIdBeforeMenuOpen = resourceId;
    }

    public static String getActionBarTitleString() {
        return actionBarTitleString;
    }
}
