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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    SurveyServer server;
    File serverData;

    @Before
    public void setUp() throws Exception {
        serverData = Files.createTempDirectory("survey-data").toFile();
        server = SurveyServer.start(0, serverData);
        AppHost.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new user starts the app, sets the server in the login screen's popup, and the next start logs in there. */
    @Test
    public void newUserReachesLoginAndTheSavedServerIsUsedNextStart() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        assertTrue(AppHost.screenText(login).contains("登录"));

        login.findViewById(R.id.setServiceTextView).performClick();
        login.popupWindow.getContentView().findViewById(R.id.SystemSetTextView).performClick();
        ((EditText) login.findViewById(R.id.serviceEditTextView)).setText(server.getBaseUrl());
        login.findViewById(R.id.sureButton).performClick();
        assertEquals(server.getBaseUrl(), SpUtils.getStringSp(login, "sp_service_1"));

        LoginActivity next = (LoginActivity) launch();
        ((EditText) next.findViewById(R.id.accountEditText)).setText(AppHost.SEED_USER);
        ((EditText) next.findViewById(R.id.pwdEditText)).setText(AppHost.SEED_PWD);
        next.findViewById(R.id.loginButton).performClick();
        assertTrue(AppHost.awaitNextStart(20000) instanceof ProjectActivity);
        String accounts = new String(Files.readAllBytes(new File(serverData, "accounts.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(accounts.contains("\"LASTLOGIN\""));
    }

    /** Starts the launcher activity as AppLauncher does and follows the splash's hand-over. */
    private static Activity launch() {
        AppHost.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.letTimePass(2500);
        return AppHost.awaitNextStart(5000);
    }
}
