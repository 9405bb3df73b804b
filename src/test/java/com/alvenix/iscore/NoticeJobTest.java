/*
 * Robolectric tests for the main screen's notice lists and for downloads, starting each time from
 * a fresh login against the server started in setUp. Tests reach the server's state in two ways.
 * addNotice writes notice files into its data folder, and serverState reads the user's reports
 * back from it. setNetwork and onWifi change the phone's connectivity and broadcast it.
 * pullToRefresh drags a list the way a finger would. The checks look at the LitePal rows (samples,
 * tasks, projects, notices, account), at files on disk and at what the server recorded.
 */
package com.alvenix.iscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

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

import stubserver.SurveyServer;

/**
 * The main screen's notice tab and the downloads (DownActivity, DownService) against the survey
 * server's stand-in, from a fresh login.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {

    /**
     * Started in setUp and stopped in tearDown around each test.
     */
    SurveyServer server;
    /** The server's data folder, as its operator sees it. */
    File data;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServerForApp();
        // Tests add and delete files here to change what the server serves.
        data = AppHost.serverData();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserDownloadsSampleAndSeesItUnderBegin() throws Exception {
        MainActivity main = AppHost.logInToMain();
        // Waits until the notices fetched after login are listed.
        AppHost.awaitNotices();
        // the questionnaire notice is listed first, unread
        assertTrue(AppHost.screenText(main).contains("新问卷下发\nN001"));
        // The unread marker shows before anything is downloaded.
        assertEquals(View.VISIBLE, main.findViewById(R.id.unReadSampleImageView).getVisibility());

        // Opens notice N002 from the sample notice list; the download screen is returned.
        Activity down = AppHost.openNotice(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        assertTrue(AppHost.screenText(down).contains("新样本下发\n请下载新分配的样本。"));
        down.findViewById(R.id.downButton).performClick();
        // Robolectric's network is mobile data: the app asks first
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(down.getString(R.string.down_note), Shadows.shadowOf(ask).getMessage().toString());
        // Accepts the question, so the download goes ahead.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Runs the download service that the app started.
        AppHost.followServices();
        AppHost.waitUntil(down::isFinishing, 20000);

        SampleSqlData sample = DataSupport.where("SAMPLEID = ?", "S001").find(SampleSqlData.class).get(0);
        assertTrue(sample.isDown());
        // State 0 is the state a freshly downloaded sample is expected to have.
        assertEquals(0, sample.getState());
        assertTrue(new File(CommonUtils.getSampleSrcPath(main, "S001", "sample.png")).isFile());
        assertTrue(noticeRow("N002").isDown());
        assertEquals(View.GONE, main.findViewById(R.id.unReadSampleImageView).getVisibility());
        String reported = serverState();
        // The server has recorded a report of "1" for N002.
        assertTrue(reported, reported.contains("\"N002\":[\"1\"]"));

        // a pull on the list asks the server again, and the sample's state goes with it
        pullToRefresh((PullToRefreshListView) main.findViewById(R.id.sampleNoticeListView));
        // The sample's status 0 reaches the server after a pull to refresh.
        AppHost.waitUntil(() -> serverState().contains("\"SAMPLESTATUS\":{\"S001\":{\"STATUS\":\"0\""), 10000);

        main.findViewById(R.id.sampleTextView).performClick();
        AppHost.waitUntil(() -> ((ListView) main.findViewById(R.id.beginListView)).getCount() == 1, 5000);
        assertTrue(AppHost.screenText(main).contains("示例门店一\nS001"));
    }

    @Test
    public void deleteOrdersRemoveSampleTaskAndProject() throws Exception {
        MainActivity main = AppHost.logInToMain();
        AppHost.awaitNotices();
        // Wi-Fi is connected before the downloads below.
        onWifi();
        AppHost.download(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        AppHost.download(main, R.id.taskNotiTextView, R.id.taskNoticeListView, "N003");
        String sampleDir = SDUtils.getSAMPLEDiskDir(main, "S001");
        String taskDir = SDUtils.getTASKDiskDir(main, "T001");

        // the server's operator orders both removed; the user pulls the list to refresh
        addNotice("N010", "6", "S001");
        addNotice("N011", "7", "T001");
        pullToRefresh((PullToRefreshListView) main.findViewById(R.id.taskNoticeListView));
        // Both orders are reported with "2" and "3"; the wait is on N011, and N010 is checked
        // after it.
        AppHost.waitUntil(() -> serverState().contains("\"N011\":[\"2\",\"3\"]"), 20000);

        assertTrue(serverState().contains("\"N010\":[\"2\",\"3\"]"));
        assertEquals(0, DataSupport.where("SAMPLEID = ?", "S001").find(SampleSqlData.class).size());
        assertEquals(0, DataSupport.where("TASKID = ?", "T001").find(TaskSqlData.class).size());
        assertFalse(new File(sampleDir).exists());
        assertFalse(new File(taskDir).exists());
        // orders are carried out, never listed
        assertEquals(0, DataSupport.where("NOTICEID = ?", "N010").find(NoticeSqlData.class).size());
        main.findViewById(R.id.sampleTextView).performClick();
        // Gives the sample tab 1500 ms to reload its list.
        AppHost.letTimePass(1500);
        assertEquals(0, ((ListView) main.findViewById(R.id.beginListView)).getCount());

        // then the project the user works in is removed: its folder goes and the user must log in again
        String projectDir = SDUtils.getPROJECTDiskDir(main, "P001");
        addNotice("N012", "5", "P001");
        // Switches tabs first, then pulls the task notice list.
        main.findViewById(R.id.noticeTextView).performClick();
        pullToRefresh((PullToRefreshListView) main.findViewById(R.id.taskNoticeListView));
        AppHost.waitUntil(main::isFinishing, 20000);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.project_delete)));
        // The next activity started after the project is removed is the login screen.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(serverState().contains("\"N012\":[\"2\",\"3\"]"));
        assertEquals(0, DataSupport.where("projectId = ?", "P001").find(ProjectSQLData.class).size());
        assertFalse(new File(projectDir).exists());
    }

    @Test
    public void failedFileStopsDownloadWithServersMessage() throws Exception {
        MainActivity main = AppHost.logInToMain();
        AppHost.awaitNotices();
        onWifi();
        // the file that S001 lists is gone from the server: it answers RETCODE 3003
        assertTrue(new File(data, "projects/P001/resources/sample.png").delete());

        AppHost.download(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");

        // Looks up the app's own message for status code 3003.
        String fileMissing = statusInfo("3003");
        // The toast names the file and the server's message.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.down_src_fail_cause, "sample.png", fileMissing)));
        assertFalse(new File(CommonUtils.getSampleSrcPath(main, "S001", "sample.png")).exists());
        assertFalse(DataSupport.where("SAMPLEID = ?", "S001").find(SampleSqlData.class).get(0).isDown());
        assertFalse(noticeRow("N002").isDown());
        String reported = serverState();
        // Nothing is reported for N002, and the server keeps no sample for the user.
        assertFalse(reported, reported.contains("\"N002\""));
        assertTrue(reported, reported.contains("\"SAMPLE\":{}"));
    }

    @Test
    public void downloadCutByLostNetworkResumesAtNextStart() throws Exception {
        MainActivity main = AppHost.logInToMain();
        AppHost.awaitNotices();
        onWifi();
        Activity down = AppHost.openNotice(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        down.findViewById(R.id.downButton).performClick();
        // the network drops as the download starts
        setNetwork(null);
        AppHost.followServices();
        AppHost.waitUntil(down::isFinishing, 10000);
        // The pending download is kept in the account as the notice row's id followed by a comma.
        assertEquals(noticeRow("N002").getId() + ",", account().getDownNotice());
        assertEquals(main.getString(R.string.net_disconnect_download_stopped),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(noticeRow("N002").isDown());

        // the network is back; the user leaves the app and comes again
        onWifi();
        // The back key asks whether to leave the app.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.drop_out), Shadows.shadowOf(leave).getMessage().toString());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        // This activity was not built through a controller here, so its lifecycle is driven
        // through its own Instrumentation, which is read by reflection.
        Instrumentation host = ReflectionHelpers.getField(main, "mInstrumentation");
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnDestroy(main);
        AppHost.followServices();

        // Logging in again offers to resume the saved download.
        MainActivity again = AppHost.logInToMain();
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.wifi_continue_down), Shadows.shadowOf(resume).getMessage().toString());
        // the dialog's one button ("sure") sits in the negative slot
        resume.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppHost.followServices();
        AppHost.waitUntil(() -> noticeRow("N002").isDown(), 20000);
        // The pending list is emptied once the download finishes.
        AppHost.waitUntil(() -> "".equals(account().getDownNotice()), 5000);
        assertTrue(DataSupport.where("SAMPLEID = ?", "S001").find(SampleSqlData.class).get(0).isDown());
        assertTrue(new File(CommonUtils.getSampleSrcPath(again, "S001", "sample.png")).isFile());
    }

    // ------------------------------------------------------------------ helpers

    private static NoticeSqlData noticeRow(String noticeId) {
        // Returns the first matching row; with no match, get(0) throws.
        return DataSupport.where("NOTICEID = ?", noticeId).find(NoticeSqlData.class).get(0);
    }

    private static AccountData account() {
        // The account row of AppHost.SEED_USER.
        return DataSupport.where("USER = ?", AppHost.SEED_USER).find(AccountData.class).get(0);
    }

    /** The user drags the list down from its top and lets go. */
    private static void pullToRefresh(PullToRefreshListView view) {
        // Worked pull: down at y=10, ten moves 60 px apart every 20 ms up to y=610, then up at 220
        // ms; idling lets the refresh start.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, 10 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, 610, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void onWifi() {
        // A connected Wi-Fi network.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The phone's network changes (null: none); the system tells the app. */
    private static void setNetwork(NetworkInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the shadow's active network, then broadcasts CONNECTIVITY_ACTION; idling the looper
        // lets receivers react.
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The server's operator adds a notice to the project. */
    private void addNotice(String id, String type, String item) throws Exception {
        // Notice JSON with the given id and type, the item in its ID array, empty CONTENT and no
        // RESOURCE entries.
        String json = "{\"NOTICEID\":\"" + id + "\",\"TYPE\":\"" + type + "\",\"TITLE\":\"删除\",\"CONTENT\":\"\","
                + "\"ID\":[\"" + item + "\"],\"RESOURCE\":[]}";
        // Written to projects/P001/notices/<id>.json in the server's data folder.
        Files.write(new File(data, "projects/P001/notices/" + id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** What the server keeps of the user's reports (notices, downloads, sample states). */
    private String serverState() {
        try {
            File f = new File(data, "projects/P001/users/" + AppHost.SEED_USER + ".json");
            // Whitespace is stripped so the contains checks do not depend on formatting; a missing
            // file gives "".
            return f.exists() ? AppHost.read(f).replaceAll("\\s", "") : "";
        } catch (Exception e) {
            // Wrapped so the method can be used inside waitUntil lambdas.
            throw new RuntimeException(e);
        }
    }

    private static String statusInfo(String code) {
        // Searches the app's loaded status table for the code; the test fails if the code is not
        // there.
        for (StatusData s : AppApplication.getInstance().statusDatas) {
            if (s.getStatusCode().equals(code)) {
                return s.getStatusInfo();
            }
        }
        throw new AssertionError("no status " + code);
    }
}
