package com.alvenix.iscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenix.data.AccountData;
import com.alvenix.data.NoticeSqlData;
import com.alvenix.data.ProjectSQLData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.data.StatusData;
import com.alvenix.data.TaskSqlData;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.SDUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubserver.SurveyServer;

/**
 * The main screen's notice tab and the downloads (DownActivity, DownService) against the survey
 * server's stand-in, from a fresh login.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {

    SurveyServer server;
    /** The server's data folder, as its operator sees it. */
    File data;
    /** The one running instance of each service the app started. */
    final Map<Class<?>, Service> services = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("survey-data").toFile();
        server = SurveyServer.start(0, data);
        AppHost.pointAppAt(server);
        AppHost.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserDownloadsSampleAndSeesItUnderBegin() throws Exception {
        MainActivity main = AppHost.logInToMain();
        awaitNotices();
        // the questionnaire notice is listed first, unread
        assertTrue(AppHost.screenText(main).contains("新问卷下发\nN001"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.unReadSampleImageView).getVisibility());

        Activity down = openNotice(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        assertTrue(AppHost.screenText(down).contains("新样本下发\n请下载新分配的样本。"));
        down.findViewById(R.id.downButton).performClick();
        // Robolectric's network is mobile data: the app asks first
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(down.getString(R.string.down_note), Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        followServices();
        AppHost.waitUntil(down::isFinishing, 20000);

        SampleSqlData sample = DataSupport.where("SAMPLEID = ?", "S001").find(SampleSqlData.class).get(0);
        assertTrue(sample.isDown());
        assertEquals(0, sample.getState());
        assertTrue(new File(CommonUtils.getSampleSrcPath(main, "S001", "sample.png")).isFile());
        assertTrue(noticeRow("N002").isDown());
        assertEquals(View.GONE, main.findViewById(R.id.unReadSampleImageView).getVisibility());
        String reported = serverState();
        assertTrue(reported, reported.contains("\"N002\":[\"1\"]"));

        // a pull on the list asks the server again, and the sample's state goes with it
        pullToRefresh((PullToRefreshListView) main.findViewById(R.id.sampleNoticeListView));
        AppHost.waitUntil(() -> serverState().contains("\"SAMPLESTATUS\":{\"S001\":{\"STATUS\":\"0\""), 10000);

        main.findViewById(R.id.sampleTextView).performClick();
        AppHost.waitUntil(() -> ((ListView) main.findViewById(R.id.beginListView)).getCount() == 1, 5000);
        assertTrue(AppHost.screenText(main).contains("示例门店一\nS001"));
    }

    @Test
    public void deleteOrdersRemoveSampleTaskAndProject() throws Exception {
        MainActivity main = AppHost.logInToMain();
        awaitNotices();
        onWifi();
        download(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        download(main, R.id.taskNotiTextView, R.id.taskNoticeListView, "N003");
        String sampleDir = SDUtils.getSAMPLEDiskDir(main, "S001");
        String taskDir = SDUtils.getTASKDiskDir(main, "T001");

        // the server's operator orders both removed; the user pulls the list to refresh
        addNotice("N010", "6", "S001");
        addNotice("N011", "7", "T001");
        pullToRefresh((PullToRefreshListView) main.findViewById(R.id.taskNoticeListView));
        AppHost.waitUntil(() -> serverState().contains("\"N011\":[\"2\",\"3\"]"), 20000);

        assertTrue(serverState().contains("\"N010\":[\"2\",\"3\"]"));
        assertEquals(0, DataSupport.where("SAMPLEID = ?", "S001").find(SampleSqlData.class).size());
        assertEquals(0, DataSupport.where("TASKID = ?", "T001").find(TaskSqlData.class).size());
        assertFalse(new File(sampleDir).exists());
        assertFalse(new File(taskDir).exists());
        // orders are carried out, never listed
        assertEquals(0, DataSupport.where("NOTICEID = ?", "N010").find(NoticeSqlData.class).size());
        main.findViewById(R.id.sampleTextView).performClick();
        AppHost.letTimePass(1500);
        assertEquals(0, ((ListView) main.findViewById(R.id.beginListView)).getCount());

        // then the project the user works in is removed: its folder goes and the user must log in again
        String projectDir = SDUtils.getPROJECTDiskDir(main, "P001");
        addNotice("N012", "5", "P001");
        main.findViewById(R.id.noticeTextView).performClick();
        pullToRefresh((PullToRefreshListView) main.findViewById(R.id.taskNoticeListView));
        AppHost.waitUntil(main::isFinishing, 20000);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.project_delete)));
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(serverState().contains("\"N012\":[\"2\",\"3\"]"));
        assertEquals(0, DataSupport.where("projectId = ?", "P001").find(ProjectSQLData.class).size());
        assertFalse(new File(projectDir).exists());
    }

    @Test
    public void failedFileStopsDownloadWithServersMessage() throws Exception {
        MainActivity main = AppHost.logInToMain();
        awaitNotices();
        onWifi();
        // the file that S001 lists is gone from the server: it answers RETCODE 3003
        assertTrue(new File(data, "projects/P001/resources/sample.png").delete());

        download(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");

        String fileMissing = statusInfo("3003");
        assertTrue(ShadowToast.showedToast(main.getString(R.string.down_src_fail_cause, "sample.png", fileMissing)));
        assertFalse(new File(CommonUtils.getSampleSrcPath(main, "S001", "sample.png")).exists());
        assertFalse(DataSupport.where("SAMPLEID = ?", "S001").find(SampleSqlData.class).get(0).isDown());
        assertFalse(noticeRow("N002").isDown());
        String reported = serverState();
        assertFalse(reported, reported.contains("\"N002\""));
        assertTrue(reported, reported.contains("\"SAMPLE\":{}"));
    }

    @Test
    public void downloadCutByLostNetworkResumesAtNextStart() throws Exception {
        MainActivity main = AppHost.logInToMain();
        awaitNotices();
        onWifi();
        Activity down = openNotice(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        down.findViewById(R.id.downButton).performClick();
        // the network drops as the download starts
        setNetwork(null);
        followServices();
        AppHost.waitUntil(down::isFinishing, 10000);
        assertEquals(noticeRow("N002").getId() + ",", account().getDownNotice());
        assertEquals(main.getString(R.string.net_disconnect_download_stopped),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(noticeRow("N002").isDown());

        // the network is back; the user leaves the app and comes again
        onWifi();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.drop_out), Shadows.shadowOf(leave).getMessage().toString());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        Instrumentation host = ReflectionHelpers.getField(main, "mInstrumentation");
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnDestroy(main);
        followServices();

        MainActivity again = AppHost.logInToMain();
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.wifi_continue_down), Shadows.shadowOf(resume).getMessage().toString());
        // the dialog's one button ("sure") sits in the negative slot
        resume.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        followServices();
        AppHost.waitUntil(() -> noticeRow("N002").isDown(), 20000);
        AppHost.waitUntil(() -> "".equals(account().getDownNotice()), 5000);
        assertTrue(DataSupport.where("SAMPLEID = ?", "S001").find(SampleSqlData.class).get(0).isDown());
        assertTrue(new File(CommonUtils.getSampleSrcPath(again, "S001", "sample.png")).isFile());
    }

    // ------------------------------------------------------------------ helpers

    /** Waits until MainActivity has stored the seed notices (N005 is the last one kept). */
    private static void awaitNotices() {
        AppHost.waitUntil(() -> DataSupport.where("NOTICEID = ?", "N005").find(NoticeSqlData.class).size() > 0, 20000);
    }

    private static NoticeSqlData noticeRow(String noticeId) {
        return DataSupport.where("NOTICEID = ?", noticeId).find(NoticeSqlData.class).get(0);
    }

    private static AccountData account() {
        return DataSupport.where("USER = ?", AppHost.SEED_USER).find(AccountData.class).get(0);
    }

    /**
     * The user opens the notice sub-tab and taps the row of the notice; returns the DownActivity
     * that opens.
     */
    private static Activity openNotice(MainActivity main, int subTab, int listId, String noticeId) {
        main.findViewById(subTab).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ((PullToRefreshListView) main.findViewById(listId)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView id = row.findViewById(R.id.idTextView);
            if (id != null && noticeId.equals(id.getText().toString())) {
                list.performItemClick(row, i, 0);
                return AppHost.awaitNextStart(5000);
            }
        }
        throw new AssertionError(noticeId + " not listed");
    }

    /** Opens the notice, taps Download (confirming on mobile data) and waits for DownActivity to close. */
    private void download(MainActivity main, int subTab, int listId, String noticeId) throws Exception {
        Activity down = openNotice(main, subTab, listId, noticeId);
        down.findViewById(R.id.downButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null && ask.isShowing()
                && down.getString(R.string.down_note).equals(Shadows.shadowOf(ask).getMessage().toString())) {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        followServices();
        AppHost.waitUntil(down::isFinishing, 20000);
    }

    /** Carries out the service starts and stops that the app asked for, as Android would. */
    private void followServices() {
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

    /** The user drags the list down from its top and lets go. */
    private static void pullToRefresh(PullToRefreshListView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, 10 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, 610, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void onWifi() {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The phone's network changes (null: none); the system tells the app. */
    private static void setNetwork(NetworkInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The server's operator adds a notice to the project. */
    private void addNotice(String id, String type, String item) throws Exception {
        String json = "{\"NOTICEID\":\"" + id + "\",\"TYPE\":\"" + type + "\",\"TITLE\":\"删除\",\"CONTENT\":\"\","
                + "\"ID\":[\"" + item + "\"],\"RESOURCE\":[]}";
        Files.write(new File(data, "projects/P001/notices/" + id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** What the server keeps of the user's reports (notices, downloads, sample states). */
    private String serverState() {
        try {
            File f = new File(data, "projects/P001/users/" + AppHost.SEED_USER + ".json");
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replaceAll("\\s", "") : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String statusInfo(String code) {
        for (StatusData s : AppApplication.getInstance().statusDatas) {
            if (s.getStatusCode().equals(code)) {
                return s.getStatusInfo();
            }
        }
        throw new AssertionError("no status " + code);
    }
}
