package com.alvenix.iscore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvenix.utils.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.SurveyServer;

/**
 * The host's part under Robolectric: the survey server's stand-in on loopback, the server setting
 * pointing at it, the permissions a user grants, and the activity starts that Android itself would
 * carry out. The app's own classes do the rest.
 */
public final class AppHost {

    public static final String SEED_USER = "13800000000";
    public static final String SEED_PWD = "123456";

    private AppHost() {
    }

    /** Starts the server stand-in on a free loopback port with a fresh data folder. */
    public static SurveyServer startServer() throws Exception {
        File dir = Files.createTempDirectory("survey-data").toFile();
        return SurveyServer.start(0, dir);
    }

    /** Writes the server address as the login screen's settings popup does. */
    public static void pointAppAt(SurveyServer server) {
        SpUtils.setStringSp(RuntimeEnvironment.getApplication(), "sp_service_1", server.getBaseUrl());
    }

    /** The user accepts every permission that the manifest asks for. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf(app).grantPermissions(perms);
    }

    /** Runs the main looper, and lets the app's own threads work, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper's clock run on, as time passing on the phone does. */
    public static void letTimePass(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts an activity as Android does, through its whole start-up. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Carries out the next activity start that the app asked for, or returns null if none. */
    @SuppressWarnings("unchecked")
    public static Activity followNextStart() throws Exception {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(type, next);
    }

    /** Waits for the app's next activity start and carries it out. */
    public static Activity awaitNextStart(long timeoutMs) {
        final Activity[] next = new Activity[1];
        waitUntil(() -> {
            try {
                return (next[0] = followNextStart()) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, timeoutMs);
        return next[0];
    }

    /**
     * A user logs in on the login screen with the seed account and confirms the project that the
     * project list preselects; returns the main screen that opens.
     */
    public static MainActivity logInToMain() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.accountEditText)).setText(SEED_USER);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText(SEED_PWD);
        login.findViewById(R.id.loginButton).performClick();
        Activity project = awaitNextStart(20000);
        project.findViewById(R.id.sureButton).performClick();
        return (MainActivity) awaitNextStart(20000);
    }

    /** The texts of the visible views of a screen, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
