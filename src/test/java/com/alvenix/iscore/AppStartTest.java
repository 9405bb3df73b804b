/*
 * Drives a new user's first starts of the app in Robolectric against a stub survey server, which
 * setUp starts with permissions granted and tearDown stops after each test. The test opens the app
 * from the launcher, saves the stub's address through the login screen's settings popup, and
 * starts the app again. It then checks that a login on that second start reaches the project
 * screen and that the stub's own accounts.json records a LASTLOGIN.
 */
package com.alvenix.iscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alvenix.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    SurveyServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new user starts the app, sets the server in the login screen's popup, and the next start logs in there. */
    @Test
    public void newUserReachesLoginAndTheSavedServerIsUsedNextStart() throws Exception {
        // The cast fails the test with a ClassCastException if the splash of a new install hands
        // over to any screen other than login.
        LoginActivity login = (LoginActivity) launch();
        assertTrue(AppHost.screenText(login).contains("登录"));

        login.findViewById(R.id.setServiceTextView).performClick();
        login.popupWindow.getContentView().findViewById(R.id.SystemSetTextView).performClick();
        ((EditText) login.findViewById(R.id.serviceEditTextView)).setText(server.getBaseUrl());
        login.findViewById(R.id.sureButton).performClick();
        // The popup's confirm stores the address under sp_service_1, and the second start's login
        // relies on it.
        assertEquals(server.getBaseUrl(), SpUtils.getStringSp(login, "sp_service_1"));

        LoginActivity next = (LoginActivity) launch();
        AppHost.logIn(next, AppHost.SEED_USER, AppHost.SEED_PWD);
        assertTrue(AppHost.awaitNextStart(20000) instanceof ProjectActivity);
        String accounts = AppHost.read(new File(AppHost.serverData(), "accounts.json"));
        assertTrue(accounts.contains("\"LASTLOGIN\""));
    }

    /** Starts the launcher activity as AppLauncher does and follows the splash's hand-over. */
    private static Activity launch() {
        AppHost.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.letTimePass(2500);
        return AppHost.awaitNextStart(5000);
    }
}
