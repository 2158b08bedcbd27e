// Stand-in for the welcome-screen library, which is not served here: starts the intro on the
// app's first start only, and not again for an activity recreated from its saved state.
package com.stephentuso.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WelcomeHelper {
    static final String PREFERENCES = "welcome_screen";
    private static final String STARTED = "welcome_screen_started";
    private final Activity activity;
    private final Class<? extends WelcomeActivity> welcomeActivityClass;
    private boolean started;

    public WelcomeHelper(Activity activity, Class<? extends WelcomeActivity> welcomeActivityClass) {
        this.activity = activity;
        this.welcomeActivityClass = welcomeActivityClass;
    }

    public void show(Bundle savedInstanceState) {
        started = savedInstanceState != null && savedInstanceState.getBoolean(STARTED);
        boolean shown = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(welcomeActivityClass.getName(), false);
        if (!started && !shown) {
            started = true;
            activity.startActivity(new Intent(activity, welcomeActivityClass));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STARTED, started);
    }
}
