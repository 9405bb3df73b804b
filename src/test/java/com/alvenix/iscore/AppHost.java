package com.alvenix.iscore;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvenix.data.NoticeSqlData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.SpUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.SurveyServer;

/**
 * The host's part under Robolectric: the survey server's stand-in on loopback, the server setting
 * pointing at it, the permissions a user grants, and the activity starts that Android itself would
 * carry out. The app's own classes do the rest. It also holds the user's steps, the host's devices
 * and the server-side edits that several job tests share.
 */
public final class AppHost {

    public static final String SEED_USER = "13800000000";
    public static final String SEED_PWD = "123456";

    /** The data folder of the server that startServer started last. */
    private static File serverData;
    /** The one running instance of each service the app started (none yet when a test starts its server). */
    static final Map<Class<?>, Service> services = new HashMap<>();

    private AppHost() {
    }

    /** Starts the server stand-in on a free loopback port with a fresh data folder. */
    public static SurveyServer startServer() throws Exception {
        serverData = Files.createTempDirectory("survey-data").toFile();
        services.clear();
        return SurveyServer.start(0, serverData);
    }

    /** A job test's start: the server stand-in, the app's server setting pointing at it, the permissions granted. */
    public static SurveyServer startServerForApp() throws Exception {
        SurveyServer server = startServer();
        pointAppAt(server);
        grantPermissions();
        return server;
    }

    /** The server's data folder (of the server that startServer started last), as its operator sees it. */
    public static File serverData() {
        return serverData;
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
        logInAndConfirmProject(start(LoginActivity.class, new Intent()));
        return (MainActivity) awaitNextStart(20000);
    }

    /** On the login screen, the user logs in with the seed account and confirms the preselected project. */
    public static void logInAndConfirmProject(LoginActivity login) {
        logIn(login, SEED_USER, SEED_PWD);
        Activity project = awaitNextStart(20000);
        project.findViewById(R.id.sureButton).performClick();
    }

    /** The user types an account and password on the login screen and taps login. */
    public static void logIn(LoginActivity login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.accountEditText)).setText(user);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText(pwd);
        login.findViewById(R.id.loginButton).performClick();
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

    // ------------------------------------------------------------------ notices and downloads

    /** Waits until MainActivity has stored the seed notices (N005 is the last one kept). */
    public static void awaitNotices() {
        waitUntil(() -> DataSupport.where("NOTICEID = ?", "N005").find(NoticeSqlData.class).size() > 0, 20000);
    }

    /**
     * The user opens the notice sub-tab and taps the row of the notice; returns the DownActivity
     * that opens.
     */
    public static Activity openNotice(MainActivity main, int subTab, int listId, String noticeId) {
        main.findViewById(subTab).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ((PullToRefreshListView) main.findViewById(listId)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView id = row.findViewById(R.id.idTextView);
            if (id != null && noticeId.equals(id.getText().toString())) {
                list.performItemClick(row, i, 0);
                return awaitNextStart(5000);
            }
        }
        throw new AssertionError(noticeId + " not listed");
    }

    /** Opens the notice, taps Download (confirming on mobile data) and waits for DownActivity to close. */
    public static void download(MainActivity main, int subTab, int listId, String noticeId) {
        Activity down = openNotice(main, subTab, listId, noticeId);
        down.findViewById(R.id.downButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null && ask.isShowing()
                && down.getString(R.string.down_note).equals(Shadows.shadowOf(ask).getMessage().toString())) {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        followServices();
        waitUntil(down::isFinishing, 20000);
    }

    /** The user taps the Notice tab first (from another tab; on the Notice tab the tap refreshes it), then downloads. */
    public static void downloadFromNoticeTab(MainActivity main, int subTab, int listId, String noticeId) {
        main.findViewById(R.id.noticeTextView).performClick();
        download(main, subTab, listId, noticeId);
    }

    /** Logs in and downloads QC001 and S001 from their notices (N001, N002); returns the main screen. */
    public static MainActivity logInAndDownloadSeedSample() {
        MainActivity main = logInToMain();
        awaitNotices();
        download(main, R.id.qcNotiTextView, R.id.qcNoticeListView, "N001");
        download(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        return main;
    }

    /** Carries out the service starts and stops that the app asked for, as Android would. */
    public static void followServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = serviceClass(next);
            Service service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, next).create().get();
                services.put(type, service);
            }
            service.onStartCommand(next, 0, 1);
        }
        while ((next = Shadows.shadowOf(app).getNextStoppedService()) != null) {
            Service service = services.remove(serviceClass(next));
            if (service != null) {
                service.onDestroy();
            }
        }
    }

    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ samples and answers

    /** On the Sample tab, the user opens a sub-tab and taps its first sample; returns the screen that opens. */
    public static Activity openFromList(MainActivity main, int subTab, int listId) {
        main.findViewById(R.id.sampleTextView).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(subTab).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(listId);
        waitUntil(() -> list.getCount() > 0, 5000);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return awaitNextStart(5000);
    }

    /** The seed sample S001's row in the app's database. */
    public static SampleSqlData seedSample() {
        return DataSupport.where("SAMPLEID = ?", "S001").find(SampleSqlData.class).get(0);
    }

    /** The answers that the sample's row holds. */
    public static ResultQcData result(SampleSqlData sample) {
        return new Gson().fromJson(sample.getContent(), ResultQcData.class);
    }

    public static ResultCqData answerOf(ResultQcData result, String id) {
        for (ResultCqData cq : result.getCq()) {
            if (cq.getId().equals(id)) {
                return cq;
            }
        }
        throw new AssertionError("no answer to " + id);
    }

    /** Taps Next and lets the screen settle. */
    public static void nextQuestion(Activity answer) {
        answer.findViewById(R.id.nextQuestionTextView).performClick();
        letTimePass(100);
    }

    /** Taps Next and waits for the expected question. */
    public static void nextQuestion(AnswerActivity answer, String expected) {
        answer.findViewById(R.id.nextQuestionTextView).performClick();
        waitUntil(() -> expected.equals(answer.cqNowData.getId()), 5000);
    }

    /** The visible input fields of the question, in screen order. */
    public static List<EditText> inputs(Activity answer) {
        List<EditText> out = new ArrayList<>();
        collect(answer.findViewById(R.id.contentLayout), EditText.class, out);
        return out;
    }

    /** The shown views of a type below v, in screen order. */
    public static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.isShown()) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }

    /** Taps the cell that shows the given text (a radio, a date cell, ...), as a finger on it does. */
    public static void clickCell(Activity answer, String text) {
        List<TextView> texts = new ArrayList<>();
        collect(answer.findViewById(R.id.contentLayout), TextView.class, texts);
        for (TextView t : texts) {
            if (!(t instanceof EditText) && text.equals(t.getText().toString())) {
                View v = t;
                while (!v.isClickable()) {
                    v = (View) v.getParent();
                }
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /** Confirms the date that the date popup offers (today); returns that date. */
    public static String pickDate() {
        View pop = latestPopup().getContentView();
        List<DatePicker> pickers = new ArrayList<>();
        collect(pop, DatePicker.class, pickers);
        DatePicker picker = pickers.get(0);
        String offered = String.format(Locale.CHINA, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1,
                picker.getDayOfMonth());
        List<TextView> buttons = new ArrayList<>();
        collect(pop, TextView.class, buttons);
        for (TextView b : buttons) {
            if ("确定".equals(b.getText().toString())) {
                b.performClick();
                return offered;
            }
        }
        throw new AssertionError("no date popup");
    }

    public static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // ------------------------------------------------------------------ the host's camera and microphone

    /** The host's camera app answers IMAGE_CAPTURE and no other camera action. */
    public static void hostCameraHandlesImageCaptureOnly() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).checkActivities(true);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
    }

    /** What the host's camera writes: a JPEG of the size, with the EXIF orientation. */
    public static void writeJpeg(File file, int width, int height, int orientation) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.BLUE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    /** The host's microphone: 16 kHz of silence, no faster than it is spoken, nothing once stopped. */
    static class HostMicrophone implements ShadowAudioRecord.AudioRecordSource {
        final android.media.AudioRecord record;

        HostMicrophone(android.media.AudioRecord record) {
            this.record = record;
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            if (record.getRecordingState() != android.media.AudioRecord.RECORDSTATE_RECORDING) {
                return 0;
            }
            try {
                Thread.sleep(Math.max(1, sizeInShorts / 16));
            } catch (InterruptedException e) {
                return 0;
            }
            return sizeInShorts;
        }
    }

    // ------------------------------------------------------------------ the server's data folder

    /** The project's designer sets a flag of A1 (from "false") in the questionnaire the server hands out. */
    public static void publishA1(String flag, String value) throws Exception {
        publish("\"" + flag + "\": \"false\"", "\"" + flag + "\": \"" + value + "\"");
    }

    /** Changes the questionnaire that the server hands out (first match only, i.e. in A1 or the begin page). */
    public static void publish(String from, String to) throws Exception {
        File qc = new File(serverData, "projects/P001/questions/QC001.txt");
        String text = read(qc);
        assertTrue(text.contains(from));
        Files.write(qc.toPath(), text.replaceFirst(Pattern.quote(from), Matcher.quoteReplacement(to))
                .getBytes(StandardCharsets.UTF_8));
    }

    /** What the server recorded of the seed user's reports in project P001. */
    public static String serverUserState() throws Exception {
        return read(new File(serverData, "projects/P001/users/" + SEED_USER + ".json"));
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
