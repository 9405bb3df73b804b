package com.alvenix.iscore;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.SurveyServer;

/**
 * The start command (README): the host's part only. It starts the survey server's stand-in,
 * points the app's server setting at it, starts the launcher activity as Android does, lets the
 * splash hand over, and prints the screen that shows. Not a test: no assertions.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        SurveyServer server = AppHost.startServerForApp();
        try {
            Activity screen = AppHost.start(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            AppHost.letTimePass(2500);
            Activity next;
            while ((next = AppHost.followNextStart()) != null) {
                screen = next;
                AppHost.letTimePass(500);
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.println(AppHost.screenText(screen));
        } finally {
            server.stop();
        }
    }
}
