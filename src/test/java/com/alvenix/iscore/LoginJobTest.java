/*
 * Exercises login, captcha, offline, remembered-login, member-binding, server-setting and update
 * flows against a stub survey server whose data folder the tests seed and read directly. Tests
 * drive real activities with clicks and read outcomes from three places: toasts and started
 * intents through Robolectric's shadows, the local LitePal tables AccountData and ProjectSQLData,
 * and the JSON files the server writes. The private helpers at the end wrap the repeated steps:
 * logging in to the main screen, a launcher restart, waiting for a fresh toast, and pulling values
 * from server URLs and replies.
 */
package com.alvenix.iscore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvenix.data.AccountData;
import com.alvenix.data.ProjectSQLData;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    SurveyServer server;
    /**
     * The stub's data folder: tests write project, settings and APK files into it before the app
     * asks for them, and read accounts.json afterwards.
     */
    File serverData;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServerForApp();
        serverData = AppHost.serverData();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logInChooseProjectReachMain() {
        MainActivity main = AppHost.logInToMain();
        assertTrue(main != null);
        // The first project row stored for the seed user must be P001 with a getRecodeTime value
        // of 60, copied from the server during login.
        List<ProjectSQLData> projects = DataSupport.where("USER = ?", AppHost.SEED_USER).find(ProjectSQLData.class);
        assertEquals("P001", projects.get(0).getProjectId());
        assertEquals(60, projects.get(0).getRecodeTime());
        List<AccountData> accounts = DataSupport.where("USER = ?", AppHost.SEED_USER).find(AccountData.class);
        assertEquals("P001", accounts.get(0).getPROJECTID());
        assertEquals("P001", main.app.projectData.getPROJECTID());
    }

    /** The server's code for a wrong password (1001) or an unknown user (1002) and the app's message for it. */
    @Test
    public void wrongPasswordOrUserShowsTheServersMessage() {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        // Each login is awaited through its toast; after the wrong password the captcha row stays
        // hidden.
        assertEquals(login.getString(R.string.status_2), toastAfter(() -> AppHost.logIn(login, AppHost.SEED_USER, "654321")));
        assertEquals(View.GONE, login.codeLinearLayout.getVisibility());

        // After the unknown-user reply the captcha row is visible, unlike after the wrong password
        // just before it.
        assertEquals(login.getString(R.string.status_3), toastAfter(() -> AppHost.logIn(login, "13900000000", AppHost.SEED_PWD)));
        assertEquals(View.VISIBLE, login.codeLinearLayout.getVisibility());
        // Neither failure may start a screen or store a local account row for the seed user.
        assertNull(nextStart());
        assertEquals(0, DataSupport.where("USER = ?", AppHost.SEED_USER).find(AccountData.class).size());
    }

    /** Five failures in ten minutes show the captcha row; GETCHECK's image loads and its session goes with the login. */
    @Test
    public void captchaAfterFiveFailuresKeepsItsSession() {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        // Four wrong passwords keep the row hidden; the fifth, checked below, is the one that
        // shows it.
        for (int i = 0; i < 4; i++) {
            toastAfter(() -> AppHost.logIn(login, AppHost.SEED_USER, "654321"));
        }
        assertEquals(View.GONE, login.codeLinearLayout.getVisibility());
        toastAfter(() -> AppHost.logIn(login, AppHost.SEED_USER, "654321"));
        assertEquals(View.VISIBLE, login.codeLinearLayout.getVisibility());

        // Tapping the code area fetches the image in the background, so the ImageView is polled
        // for up to 15 s; the stub's image is 90 px wide and the fetch leaves a JSESSIONID on the
        // app object.
        login.findViewById(R.id.codeLayout).performClick();
        ImageView image = (ImageView) login.findViewById(R.id.securityImageView);
        AppHost.waitUntil(() -> image.getDrawable() != null, 15000);
        assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertNotNull(login.app.JSESSIONID);

        // The right password with a wrong captcha: the server knows the captcha by the session cookie.
        ((EditText) login.findViewById(R.id.securityEditText)).setText("abcd");
        // status_7 is expected instead of success even with the right password, and no screen may
        // start.
        assertEquals(login.getString(R.string.status_7), toastAfter(() -> AppHost.logIn(login, AppHost.SEED_USER, AppHost.SEED_PWD)));
        assertNull(nextStart());
    }

    /** Offline, a login within 24 hours of the last online one works (remembered or typed); after that it is refused. */
    @Test
    public void offlineLoginOnlyWithin24HoursOfTheLastOnlineOne() {
        logInToMain(true);
        // With the active network gone, every later start and login in this test runs without
        // reaching the server.
        goOffline();

        Activity screen = nextAppStart();
        assertTrue(screen instanceof MainActivity);
        assertEquals("P001", ((MainActivity) screen).app.projectData.getPROJECTID());
        assertEquals("0", ((MainActivity) screen).app.projectData.getIsPositionWatermark()); // the seed's setting, kept offline

        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        // A wrong password offline gets off_login_error; the account field is then emptied so that
        // only the stored-account pick can fill it.
        assertEquals(login.getString(R.string.off_login_error), toastAfter(() -> AppHost.logIn(login, AppHost.SEED_USER, "654321")));
        ((EditText) login.findViewById(R.id.accountEditText)).setText("");
        pickStoredAccount(login, 0);
        assertEquals(AppHost.SEED_USER, ((EditText) login.findViewById(R.id.accountEditText)).getText().toString());
        ((EditText) login.findViewById(R.id.pwdEditText)).setText(AppHost.SEED_PWD);
        login.findViewById(R.id.loginButton).performClick();
        Activity project = AppHost.awaitNextStart(5000);
        // The project screen's confirm keeps the preselected project.
        project.findViewById(R.id.sureButton).performClick();
        assertTrue(AppHost.awaitNextStart(5000) instanceof MainActivity);

        // 25 hours pass since the last online login
        AccountData account = DataSupport.where("USER = ?", AppHost.SEED_USER).find(AccountData.class).get(0);
        ContentValues values = new ContentValues();
        // 25 * 60 * 60 * 1000L is 90,000,000 ms, so the stored online login time moves 25 hours
        // back, past the 24-hour limit.
        values.put("onLineLoginTime", account.getOnLineLoginTime() - 25 * 60 * 60 * 1000L);
        DataSupport.update(AccountData.class, values, account.getId());

        // The restart now lands on the login screen with the off_login_timeout toast already
        // shown, and a typed login gets the same text.
        screen = nextAppStart();
        assertTrue(screen instanceof LoginActivity);
        assertEquals(screen.getString(R.string.off_login_timeout), ShadowToast.getTextOfLatestToast());
        LoginActivity again = (LoginActivity) screen;
        assertEquals(again.getString(R.string.off_login_timeout), toastAfter(() -> AppHost.logIn(again, AppHost.SEED_USER, AppHost.SEED_PWD)));
        assertNull(nextStart());
    }

    /** Remembered login: the next start goes through AUTOLOGIN to the main screen; logout clears it. */
    @Test
    public void rememberedLoginUntilLogout() throws Exception {
        logInToMain(true);
        // The manual login's LASTLOGIN record carries a DEVICETOKEN, which is what tells it apart
        // from the remembered start's record read next.
        String manual = lastLogin();
        assertTrue(manual.contains("\"DEVICETOKEN\""));

        Activity screen = nextAppStart();
        assertTrue(screen instanceof MainActivity);
        assertFalse(lastLogin().contains("\"DEVICETOKEN\"")); // AUTOLOGIN sends none
        MainActivity main = (MainActivity) screen;

        main.findViewById(R.id.systemTextView).performClick();
        // The logout button is not found until the system tab's view has appeared, so it is polled
        // for up to 5 s.
        AppHost.waitUntil(() -> main.findViewById(R.id.logoutButton) != null, 5000);
        main.findViewById(R.id.logoutButton).performClick();
        assertFalse(SpUtils.getBooleanSp(main, "autoLogin"));
        // The intent that logout starts is taken from the application's queue and delivered to the
        // running main screen by hand; only then does the login screen start and the old main
        // screen finish.
        Intent toMain = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // MainActivity is singleTask: Android hands the intent to the running one
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, toMain);
        assertTrue(AppHost.followNextStart() instanceof LoginActivity);
        assertTrue(main.isFinishing());

        // With autoLogin cleared, a fresh launcher start stops at the login screen.
        assertTrue(nextAppStart() instanceof LoginActivity);
    }

    /** A project that needs a member id: bind page, the page's call to the Survey bridge, then SETPROJECT. */
    @Test
    public void memberProjectBindsOnTheServersPageFirst() throws Exception {
        File p2 = new File(serverData, "projects/P002");
        p2.mkdirs();
        String json = AppHost.read(new File(serverData, "projects/P001/project.json"));
        // P002 is a copy of P001's project.json with the id swapped and ISMEMBERSEARCH set to 1;
        // the second replace relies on the seed file using exactly that spacing.
        json = json.replace("\"P001\"", "\"P002\"").replace("\"ISMEMBERSEARCH\": \"0\"", "\"ISMEMBERSEARCH\": \"1\"");
        Files.write(new File(p2, "project.json").toPath(), json.getBytes(StandardCharsets.UTF_8));

        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        AppHost.logIn(login, AppHost.SEED_USER, AppHost.SEED_PWD);
        ProjectActivity project = (ProjectActivity) AppHost.awaitNextStart(20000);
        ListView list = (ListView) project.findViewById(R.id.projectListView);
        // The test takes row 1 of the list as the P002 entry.
        list.performItemClick(null, 1, 1);
        project.findViewById(R.id.sureButton).performClick();
        // The confirm shows a dialog, and its negative button is the one that leads on to the bind
        // page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // the bind page's start is awaited; its request code is read from the latest start for a result
        WebActivity web = (WebActivity) AppHost.awaitNextStart(10000);
        ShadowActivity shadowProject = Shadows.shadowOf(project);
        // toWeb is kept so it can be handed back with the bind page's result at the end.
        Intent toWeb = shadowProject.getNextStartedActivityForResult().intent;
        WebView webView = (WebView) web.findViewById(R.id.graghWebView);
        AppHost.waitUntil(() -> Shadows.shadowOf(webView).getLastLoadedUrl() != null, 5000);
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.contains("/memberbind/"));

        // what the bind page does on 提交: its POST, then Survey.WebCallJava with C=800
        String page = url.substring(0, url.indexOf('?'));
        // The body is the JSON the page would submit, with projectId copied from the page URL's
        // query; the server must reply with result 1.
        String reply = post(page, "{\"projectId\":\"" + arg(url, "projectId") + "\",\"NAME\":\"张三\",\"PHONE\":\"13800000001\"}");
        assertTrue(reply.contains("\"result\":\"1\""));
        Object survey = Shadows.shadowOf(webView).getJavascriptInterface("Survey");
        // The bridge method is looked up and called by reflection, the way the page's script would
        // reach it; setAccessible allows the call even if the bridge class is not public.
        Method call = survey.getClass().getMethod("WebCallJava", String.class);
        call.setAccessible(true);

        // the page's script asks for the password (802): a page reached away from the server gets nothing
        WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
        // With a page start off the server, a 802 call followed by a half-second wait and an idle
        // main looper must leave no loaded URL containing the password.
        client.onPageStarted(webView, "http://pages.example/elsewhere", null);
        call.invoke(survey, "{\"C\":802,\"callback\":\"got\"}");
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(Shadows.shadowOf(webView).getLastLoadedUrl().contains(AppHost.SEED_PWD));
        // Restarting on the bind page's own URL makes the same call answer through
        // javascript:got(...), and that answer does carry the password.
        client.onPageStarted(webView, url, null);
        call.invoke(survey, "{\"C\":802,\"callback\":\"got\"}");
        AppHost.waitUntil(() -> Shadows.shadowOf(webView).getLastLoadedUrl().startsWith("javascript:got("), 5000);
        assertTrue(Shadows.shadowOf(webView).getLastLoadedUrl().contains(AppHost.SEED_PWD));

        // TOKEN goes into the JSON exactly as it appears in the URL, without quotes; success 1
        // reports the bind as done, and the web screen finishes.
        call.invoke(survey, "{\"C\":800,\"TOKEN\":" + arg(url, "TOKEN") + ",\"success\":\"1\"}");
        AppHost.waitUntil(web::isFinishing, 5000);

        // The web screen's result code and intent are passed to the project screen by hand, which
        // then sets the project and opens the main screen.
        shadowProject.receiveResult(toWeb, Shadows.shadowOf(web).getResultCode(), Shadows.shadowOf(web).getResultIntent());
        MainActivity main = (MainActivity) AppHost.awaitNextStart(20000);
        assertEquals("P002", main.app.projectData.getPROJECTID());
        // A MEMBERID starting with M comes from the stub's bind.
        assertTrue(main.app.projectData.getMEMBERID().startsWith("M"));
        assertEquals("P002", DataSupport.where("USER = ?", AppHost.SEED_USER).find(AccountData.class).get(0).getPROJECTID());
    }

    /** The settings popup: an address without http:// is refused; a saved one is used by the next calls. */
    @Test
    public void serverAddressFromTheSettingsPopup() throws Exception {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        // a first try: the login screen has probed and taken its server
        toastAfter(() -> AppHost.logIn(login, AppHost.SEED_USER, "654321"));

        File otherData = Files.createTempDirectory("survey-other").toFile();
        // A second stub with its own empty data folder lets the test tell which server a later
        // login reached.
        SurveyServer other = SurveyServer.start(0, otherData);
        try {
            login.findViewById(R.id.setServiceTextView).performClick();
            login.popupWindow.getContentView().findViewById(R.id.SystemSetTextView).performClick();
            EditText address = (EditText) login.findViewById(R.id.serviceEditTextView);
            assertEquals(server.getBaseUrl(), address.getText().toString());

            address.setText(other.getBaseUrl().substring("http://".length()));
            login.findViewById(R.id.sureButton).performClick();
            assertEquals(View.VISIBLE, login.findViewById(R.id.errorTextView).getVisibility());
            assertEquals(server.getBaseUrl(), SpUtils.getStringSp(login, "sp_service_1"));

            // With the prefix, the setting layout closes and the new address is saved.
            address.setText(other.getBaseUrl());
            login.findViewById(R.id.sureButton).performClick();
            assertEquals(View.GONE, login.findViewById(R.id.serviceLayout).getVisibility());
            assertEquals(other.getBaseUrl(), SpUtils.getStringSp(login, "sp_service_1"));

            login.findViewById(R.id.serviceAgreementTextView).performClick();
            WebViewActivity page = (WebViewActivity) AppHost.followNextStart();
            WebView webView = (WebView) page.findViewById(R.id.showWebView);
            AppHost.waitUntil(() -> Shadows.shadowOf(webView).getLastLoadedUrl() != null, 5000);
            // Each agreement page's URL is the saved base URL, used with its trailing slash, plus
            // a file name, and the stub must answer it with 200.
            assertEquals(other.getBaseUrl() + "serviceagreement.htm", Shadows.shadowOf(webView).getLastLoadedUrl());
            assertEquals(200, ((HttpURLConnection) new URL(Shadows.shadowOf(webView).getLastLoadedUrl()).openConnection()).getResponseCode());

            login.findViewById(R.id.privacyTextView).performClick();
            page = (WebViewActivity) AppHost.followNextStart();
            WebView privacy = (WebView) page.findViewById(R.id.showWebView);
            AppHost.waitUntil(() -> Shadows.shadowOf(privacy).getLastLoadedUrl() != null, 5000);
            assertEquals(other.getBaseUrl() + "privacy.htm", Shadows.shadowOf(privacy).getLastLoadedUrl());
            assertEquals(200, ((HttpURLConnection) new URL(Shadows.shadowOf(privacy).getLastLoadedUrl()).openConnection()).getResponseCode());

            login.findViewById(R.id.setServiceTextView).performClick();
            // The QC test entry opens AnswerActivity with QCType test_resource_qc.
            login.popupWindow.getContentView().findViewById(R.id.QCTestTextView).performClick();
            Activity qc = AppHost.followNextStart();
            assertTrue(qc instanceof AnswerActivity);
            assertEquals("test_resource_qc", qc.getIntent().getStringExtra("QCType"));

            AppHost.logIn(login, AppHost.SEED_USER, AppHost.SEED_PWD);
            assertTrue(AppHost.awaitNextStart(20000) instanceof ProjectActivity);
            // Only the second server's accounts.json gains a LASTLOGIN; the first server's stays
            // without one.
            assertTrue(AppHost.read(new File(otherData, "accounts.json")).contains("\"LASTLOGIN\""));
            assertFalse(AppHost.read(new File(serverData, "accounts.json")).contains("\"LASTLOGIN\""));
        } finally {
            // The second stub is stopped in finally, so it does not outlive a failed assertion.
            other.stop();
        }
    }

    /** A newer server VERSION: the 1008 popup, the APK fetched from the server, refused as not signed as the app. */
    @Test
    public void newerVersionDownloadsTheApkAndRefusesAnUnsignedOne() throws Exception {
        // newVersion 1.1 in settings.json and a matching file under APK/ make the server announce
        // 1.1; the file's bytes are plain text, not a signed package.
        Files.write(new File(serverData, "settings.json").toPath(), "{\"newVersion\": \"1.1\"}".getBytes(StandardCharsets.UTF_8));
        byte[] apk = "PK not an app signed as this one".getBytes(StandardCharsets.UTF_8);
        new File(serverData, "APK").mkdirs();
        Files.write(new File(serverData, "APK/iScore_v1.1.apk").toPath(), apk);

        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        AppHost.logIn(login, AppHost.SEED_USER, AppHost.SEED_PWD);
        // The update popup appears only after the login reply, so it is polled for up to 20 s.
        AppHost.waitUntil(() -> login.popupWindow != null && login.popupWindow.isShowing(), 20000);
        PopupWindow popup = login.popupWindow;
        String text = ((TextView) popup.getContentView().findViewById(R.id.noteTextView)).getText().toString();
        assertTrue(text.contains("v1.1"));

        // Confirming fetches the file byte for byte into the app's APK setup folder, then refuses
        // it with this toast, and no screen starts.
        assertEquals("下载版本出错!", toastAfter(() -> popup.getContentView().findViewById(R.id.sureButton).performClick()));
        assertArrayEquals(apk, Files.readAllBytes(new File(SDUtils.getAPKSetupDiskDir(login), "iScore_v1.1.apk").toPath()));
        assertNull(nextStart());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in on the login screen, optionally with 自动登录 checked, and confirms the preselected project. */
    private static MainActivity logInToMain(boolean remember) {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        // A click flips the checkbox, so it is clicked only when its state differs from the one
        // wanted.
        if (remember != login.autoLoginCheckBox.isChecked()) {
            login.autoLoginCheckBox.performClick();
        }
        AppHost.logInAndConfirmProject(login);
        return (MainActivity) AppHost.awaitNextStart(20000);
    }

    /** The app's next start from the launcher: splash, its 2 s wait, and the screen it hands over to. */
    private static Activity nextAppStart() {
        // Each call starts a new SplashActivity; after letting 2 s pass, the splash's hand-over is
        // awaited for up to 20 s, long enough for an AUTOLOGIN round trip.
        AppHost.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.letTimePass(2000);
        return AppHost.awaitNextStart(20000);
    }

    private static Intent nextStart() {
        // Robolectric removes the intent it returns, so null means nothing has started since the
        // last intent was taken.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The phone loses its network. */
    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network info set to null, getActiveNetworkInfo returns null for the app.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Opens the account drop-down and picks a stored account. */
    private static void pickStoredAccount(LoginActivity login, int position) {
        login.findViewById(R.id.dropImageView).performClick();
        ListView list = (ListView) login.popupWindow.getContentView().findViewById(R.id.accountListView);
        // The click is passed the adapter's own view for that row, and the position doubles as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String toastAfter(Runnable action) {
        // Counting toasts before the action means a toast from an earlier step is never taken for
        // this one; the wait lasts up to 20 s.
        int before = ShadowToast.shownToastCount();
        action.run();
        AppHost.waitUntil(() -> ShadowToast.shownToastCount() > before, 20000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The seed user's LASTLOGIN record in the server's data folder. */
    private String lastLogin() throws Exception {
        String accounts = AppHost.read(new File(serverData, "accounts.json"));
        int at = accounts.indexOf("\"LASTLOGIN\"");
        // The slice runs from the LASTLOGIN key to the next closing brace, for example
        // "LASTLOGIN": {"DEVICETOKEN": "x" for a flat record; an empty string means nothing was
        // recorded.
        return at < 0 ? "" : accounts.substring(at, accounts.indexOf('}', at));
    }

    private static String arg(String url, String key) {
        // The key must follow ? or &, and the value runs to the next &; for
        // ...?projectId=P002&TOKEN=7 and projectId this gives P002, and a missing key gives an
        // empty string.
        Matcher m = Pattern.compile("[?&]" + key + "=([^&]*)").matcher(url);
        return m.find() ? m.group(1) : "";
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The reply is read to its Content-Length; without that header the buffer is empty and so
        // is the returned string.
        byte[] bytes = new byte[conn.getContentLength() < 0 ? 0 : conn.getContentLength()];
        new DataInputStream(conn.getInputStream()).readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
