/*
 * Drives the app under Robolectric against a local survey server started for each test, checking
 * task correction and errata from start to finish. setUp starts the server and keeps its data
 * folder, so a test can edit project, notice or question files before the app logs in; tearDown
 * stops the server. Each test logs in through logInToMain, downloads notices from the notice tabs
 * and answers S001 through answerSample. It then acts through the app's views and checks the
 * LitePal rows and the server's recorded user state. The private helpers walk the view tree to
 * find visible views, read their text and tap answer cells.
 */
package com.alvenix.iscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvenix.data.SampleSqlData;
import com.alvenix.data.TaskSqlData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.CommonUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.SurveyServer;

/**
 * Tasks (Task tab, TaskActivity's correction) and errata (Sample tab > Errata, AnswerBeginActivity,
 * ErrataActivity) on a sample that the app itself downloaded and answered.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskErrataJobTest {

    /**
     * Started in setUp and stopped in tearDown, so every test gets a fresh server instance.
     */
    SurveyServer server;
    File dataDir;
    /**
     * Set only by logInToMain, so tests must call it first; keeping it lets a test pause, resume
     * or pass a new intent to MainActivity later.
     */
    ActivityController<MainActivity> mainCtl;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServerForApp();
        // the server's data folder is kept, so that a test can change what the server holds
        dataDir = AppHost.serverData();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void taskCorrectionSendsAnsweredSampleBackToProcessing() throws Exception {
        // Downloads the questionnaire, sample and task notices in turn; the task notice N003 is
        // what fills the Task tab row checked below.
        logInToMain();
        AppHost.downloadFromNoticeTab(main, R.id.qcNotiTextView, R.id.qcNoticeListView, "N001");
        AppHost.downloadFromNoticeTab(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        AppHost.downloadFromNoticeTab(main, R.id.taskNotiTextView, R.id.taskNoticeListView, "N003");
        answerSample();

        main.findViewById(R.id.taskTextView).performClick();
        // Runs the work posted by the tab switch, so the list adapter is filled before it is read.
        ShadowLooper.idleMainLooper();
        ListView tasks = main.findViewById(R.id.taskListView);
        // With a null convertView the adapter builds a fresh row, so its text reflects the
        // adapter's current data.
        View row = tasks.getAdapter().getView(0, null, tasks);
        assertTrue(text(row).contains("T001\n"));
        assertTrue(text(row).contains("未处理"));
        tasks.performItemClick(row, 0, 0);
        // Tapping the untreated row starts TaskActivity; awaitNextStart waits up to 5 seconds for
        // it.
        Activity task = AppHost.awaitNextStart(5000);
        assertTrue(task instanceof TaskActivity);
        String screen = AppHost.screenText(task);
        assertTrue(screen, screen.contains("补拍门头照片\n门头照片不清晰,请重新拍摄并修改相关题目。"));
        GridView resources = task.findViewById(R.id.actGridView);
        // The task has exactly one resource, which the download stored as task.png under the
        // task's source folder.
        assertEquals(1, resources.getAdapter().getCount());
        assertTrue(new File(CommonUtils.getTaskSrcPath(task, "T001", "task.png")).isFile());

        task.findViewById(R.id.menuTextView).performClick();
        PopupWindow ask = AppHost.latestPopup();
        // The menu opens a confirmation popup naming T001; its sure button starts the correction.
        assertTrue(text(ask.getContentView()).contains("T001：确定将对应样本改为修改状态吗？"));
        ask.getContentView().findViewById(R.id.sureButton).performClick();
        // The correction report runs asynchronously and the activity finishes only after it
        // succeeds, so the test waits up to 10 seconds.
        AppHost.waitUntil(task::isFinishing, 10000);
        ShadowLooper.idleMainLooper();
        assertEquals("样本状态已改为修改", ShadowToast.getTextOfLatestToast());

        // seedSample reloads S001's row: state 1, not uploaded and an empty upload list show the
        // answered sample was reset for editing.
        SampleSqlData sample = AppHost.seedSample();
        assertEquals(1, sample.getState());
        assertFalse(sample.isUpload());
        assertEquals("", sample.getUpLoadSrc());
        // The content is parsed twice: with Gson for the typed questions, and as raw JSON to reach
        // the journal array, whose last entry must be the correction event.
        ResultQcData result = new Gson().fromJson(sample.getContent(), ResultQcData.class);
        org.json.JSONArray journal = new org.json.JSONObject(sample.getContent()).getJSONArray("journal");
        assertEquals("修改记录", journal.getJSONObject(journal.length() - 1).getString("event"));
        for (ResultCqData cq : result.getCq()) {
            // the task names A2: answering goes on there; the other answers lose their jump marks
            if (cq.getId().equals("A2")) {
                assertEquals("1", cq.getAutoJumpEndMark());
            } else {
                assertEquals(cq.getId(), "", cq.getJumpMark());
            }
        }
        // The local task row is marked as dealt with only after the server accepted the report.
        assertTrue(DataSupport.where("TASKID = ?", "T001").find(TaskSqlData.class).get(0).isDeal());
        // The regex looks in the server's user-state JSON for an N003 array containing "2" before
        // its first closing bracket; (?s) lets .* cross line breaks.
        assertTrue(AppHost.serverUserState().matches("(?s).*\"N003\"\\s*:\\s*\\[[^]]*\"2\".*"));

        // back on the Task tab the task shows as dealt with and no longer opens
        mainCtl.pause().resume();
        row = tasks.getAdapter().getView(0, null, tasks);
        assertTrue(text(row).contains("已处理"));
        tasks.performItemClick(row, 0, 0);
        // followNextStart yields null when nothing was started, which shows that a dealt task no
        // longer opens.
        assertNull(AppHost.followNextStart());
    }

    @Test
    public void refusedCorrectionReportLeavesSampleAndTask() throws Exception {
        logInToMain();
        // Only the sample and task notices are downloaded here; the task screen needs no
        // questionnaire.
        AppHost.downloadFromNoticeTab(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        AppHost.downloadFromNoticeTab(main, R.id.taskNotiTextView, R.id.taskNoticeListView, "N003");
        // the server withdraws the task's notice: it refuses a report on it (5001)
        assertTrue(new File(dataDir, "projects/P001/notices/N003.json").delete());

        main.findViewById(R.id.taskTextView).performClick();
        ShadowLooper.idleMainLooper();
        ListView tasks = main.findViewById(R.id.taskListView);
        tasks.performItemClick(tasks.getAdapter().getView(0, null, tasks), 0, 0);
        Activity task = AppHost.awaitNextStart(5000);
        task.findViewById(R.id.menuTextView).performClick();
        AppHost.latestPopup()
                .getContentView().findViewById(R.id.sureButton).performClick();
        // The test waits for the failure toast instead of for finishing, because a refused report
        // keeps TaskActivity open.
        AppHost.waitUntil(() -> "样本状态修改失败".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // Nothing changed: the task is not dealt with, the sample stays in state 0 and the server
        // records no "2" for N003.
        assertFalse(task.isFinishing());
        assertFalse(DataSupport.where("TASKID = ?", "T001").find(TaskSqlData.class).get(0).isDeal());
        assertEquals(0, AppHost.seedSample().getState());
        assertFalse(AppHost.serverUserState().matches("(?s).*\"N003\"\\s*:\\s*\\[[^]]*\"2\".*"));
    }

    @Test
    public void errataWalksCheckedQuestionsFromStateTwoToStateThree() throws Exception {
        // a project whose errata flag is not 1: the Sample tab keeps state-2 samples for errata
        File project = new File(dataDir, "projects/P001/project.json");
        String json = new String(Files.readAllBytes(project.toPath()), StandardCharsets.UTF_8);
        // replaceFirst changes only the first "CHECK": 1 to 0; if no such text exists, the file is
        // written back unchanged.
        Files.write(project.toPath(), json.replaceFirst("\"CHECK\":\\s*1", "\"CHECK\": 0").getBytes(StandardCharsets.UTF_8));
        // A4's blocks are counted by a variable that A1, a question the walk skips, sets
        AppHost.publish("?nosmoke=B1,C2.1;", "?nosmoke=B1,C2.1;?smoke=B1,C1.1;");
        File qc = new File(dataDir, "projects/P001/questions/QC001.txt");
        String questions = new String(Files.readAllBytes(qc.toPath()), StandardCharsets.UTF_8);
        // The group captures A4's entry up to its blockCount, and [^\[]* stops it before any
        // bracket so it cannot run into another question; the literal "1" becomes the variable
        // reference.
        Files.write(qc.toPath(), questions.replaceFirst("(\"id\": \"A4\",[^\\[]*\"blockCount\": )\"1\"", "$1\"?smoke\"").getBytes(StandardCharsets.UTF_8));
        logInToMain();
        AppHost.downloadFromNoticeTab(main, R.id.qcNotiTextView, R.id.qcNoticeListView, "N001");
        AppHost.downloadFromNoticeTab(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        answerSample();
        // The server's errata verdict on a submitted sample is state 2. No call of the app receives
        // that verdict and no line of the app writes state 2, so the test sets it on the row the app
        // answered, as the verdict would, leaving the saved answers as they are.
        ContentValues errata = new ContentValues();
        errata.put("state", 2);
        // Updating by row id writes only the state column, so the content saved by answerSample
        // stays as it is.
        DataSupport.update(SampleSqlData.class, errata, AppHost.seedSample().getId());

        main.findViewById(R.id.sampleTextView).performClick();
        ShadowLooper.idleMainLooper();
        // Opening the Sample tab leaves the state 2 set above in place.
        assertEquals(2, AppHost.seedSample().getState());
        main.findViewById(R.id.errataTextView).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.errataListView);
        // Exactly one row: the answered S001, now in state 2.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity begin = AppHost.awaitNextStart(5000);
        assertTrue(begin instanceof AnswerBeginActivity);
        // The begin screen shows the questionnaire title, and its button reads as the errata start
        // rather than the normal start.
        assertTrue(AppHost.screenText(begin).contains("居民健康生活方式调查\n"));
        assertEquals("开始纠错", ((TextView) begin.findViewById(R.id.beginButton)).getText().toString());
        begin.findViewById(R.id.beginButton).performClick();
        Activity walk = AppHost.awaitNextStart(5000);
        assertTrue(walk instanceof ErrataActivity);

        // the questions marked for checking (A2, A4), each with its saved answer
        TextView title = walk.findViewById(R.id.titlesTextView);
        TextView read = walk.findViewById(R.id.readButton);
        assertEquals("A2:您通常在哪些场合吸烟？", title.getText().toString());
        // views keeps only visible CheckBoxes in tree order, so index 0 is the first option of A2.
        List<CheckBox> boxes = views(walk.findViewById(R.id.contentLayout), CheckBox.class);
        assertEquals("在家里", boxes.get(0).getText().toString());
        assertTrue(boxes.get(0).isChecked());
        assertFalse(boxes.get(1).isChecked());
        assertEquals("已阅", read.getText().toString());
        // Each tap of the read button moves to the next checked question; after A4, the last one,
        // its label turns to the submit text.
        read.performClick();
        assertEquals("A4:您的职业是？", title.getText().toString());
        assertEquals("教师", views(walk.findViewById(R.id.contentLayout), EditText.class).get(0).getText().toString());
        read.performClick();
        assertEquals("提交", read.getText().toString());
        read.performClick();
        // Submitting asks for confirmation in an AlertDialog; its positive button ends the errata
        // walk.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("纠错已完成，确定提交吗？", Shadows.shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The walk ends by starting MainActivity; getNextStartedActivity returns that intent so it
        // can be handed on below.
        Intent back = Shadows.shadowOf(walk).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        SampleSqlData sample = AppHost.seedSample();
        assertEquals(3, sample.getState());
        // Only A2 and A4 gain a non-empty end-correction value; every other question must keep it
        // null or empty.
        for (ResultCqData cq : new Gson().fromJson(sample.getContent(), ResultQcData.class).getCq()) {
            boolean checked = cq.getId().equals("A2") || cq.getId().equals("A4");
            assertEquals(cq.getId(), checked, cq.getEndCorrection() != null && !cq.getEndCorrection().isEmpty());
        }
        // MainActivity (singleTask) comes back to the front: the Errata list is empty again
        mainCtl.newIntent(back).pause().resume();
        // The list object fetched before the walk is checked again, so the same adapter must now
        // report no rows.
        assertEquals(0, list.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers

    /** AppHost.logInToMain, keeping MainActivity's controller so that it can be paused and resumed. */
    private void logInToMain() throws Exception {
        // Logs in and confirms the project on LoginActivity, which then starts MainActivity
        // through the application.
        AppHost.logInAndConfirmProject(AppHost.start(LoginActivity.class, new Intent()));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it polls for, up to 20 seconds.
        AppHost.waitUntil(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        // setup() runs MainActivity through create, start and resume with the login's intent;
        // keeping the controller allows later lifecycle calls.
        mainCtl = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        main = mainCtl.get();
        // Waits for the notice lists to load before any tab is used.
        AppHost.awaitNotices();
    }

    /**
     * The interviewer answers S001 from the Sample tab's Begin list to the end page: A1 是, A2 在家里,
     * A3 30, A4 教师, A5 the date the picker offers. The sample is then in state 3.
     */
    private void answerSample() {
        // Opens the first row of the Begin list and returns the answering activity it starts.
        Activity answer = AppHost.openFromList(main, R.id.beginTextView, R.id.beginListView);
        answer.findViewById(R.id.beginButton).performClick();
        ShadowLooper.idleMainLooper();
        clickCell(answer, "是");
        AppHost.nextQuestion(answer);
        clickCell(answer, "在家里");
        AppHost.nextQuestion(answer);
        views(answer.findViewById(R.id.contentLayout), EditText.class).get(0).setText("30");
        AppHost.nextQuestion(answer);
        views(answer.findViewById(R.id.contentLayout), EditText.class).get(0).setText("教师");
        AppHost.nextQuestion(answer);
        // the date cell opens DatePop; its 确定 takes the offered date
        answer.findViewById(R.id.contentLayout).findViewById(1).performClick();
        PopupWindow pop = AppHost.latestPopup();
        // Every visible TextView in the popup whose text is 确定 gets a click; if none matches, no
        // date is taken.
        for (TextView b : views(pop.getContentView(), TextView.class)) {
            if ("确定".contentEquals(b.getText())) {
                b.performClick();
            }
        }
        AppHost.nextQuestion(answer);
        answer.findViewById(R.id.overAnserButton).performClick();
        ShadowLooper.idleMainLooper();
        // The end button saves the answers; state 3 confirms the sample is finished before any
        // test goes on.
        assertEquals(3, AppHost.seedSample().getState());
    }

    /** Taps the answer cell that shows the text, as a finger on it does. */
    private static void clickCell(Activity answer, String text) {
        // Only the first visible TextView whose text matches exactly is used.
        for (TextView t : views(answer.findViewById(R.id.contentLayout), TextView.class)) {
            if (text.equals(t.getText().toString())) {
                View v = t;
                // The label itself may not take taps, so the loop climbs to the nearest
                // CompoundButton or view with a click listener and clicks that.
                while (!(v instanceof CompoundButton) && !v.hasOnClickListeners()) {
                    v = (View) v.getParent();
                }
                v.performClick();
                return;
            }
        }
        // Reached when no visible text matches, so a missing option fails the test at once.
        throw new AssertionError("no cell " + text);
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    /**
     * Depth-first and parent before children, so lists follow layout order; a hidden view is not
     * added, but its children are still visited and added if they are visible.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }

    /**
     * Appends a newline after each visible TextView's text, so checks can match whole labels such
     * as "T001\n" or adjacent pairs.
     */
    private static String text(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : views(root, TextView.class)) {
            sb.append(t.getText()).append('\n');
        }
        return sb.toString();
    }
}
