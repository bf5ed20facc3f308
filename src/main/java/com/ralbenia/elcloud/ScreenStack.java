package com.ralbenia.elcloud;

import android.app.Activity;

import java.util.ArrayList;

/** The open screens built on CommonActivity, oldest first. */
public class ScreenStack {
    private static final ArrayList<Activity> screens = new ArrayList<>();

    static void push(Activity activity) {
        screens.add(activity);
    }

    static void remove(Activity activity) {
        screens.remove(activity);
    }

    /** Finishes the screen on top. */
    public static void finishCurrent() {
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).finish();
        }
    }

    /** Finishes every open screen. */
    public void finishAll() {
        for (Activity activity : new ArrayList<>(screens)) {
            activity.finish();
        }
    }
}
