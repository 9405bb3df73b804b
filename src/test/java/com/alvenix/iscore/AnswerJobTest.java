/*
 * Robolectric tests that drive the survey app through its screens the way an interviewer would,
 * using AppHost for login, notice downloads, opening samples, tapping cells and moving through
 * questions. Each test gets a fresh server from setUp and stops it in tearDown. The tests check
 * what the screens show, and after finishing or interrupting a sample they read the stored S001
 * row, parse its content with Gson and check the track, answers and journal.
 */
package com.alvenix.iscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.ResultQcData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.SurveyServer;

/**
 * Answering a questionnaire (AnswerActivity) as an interviewer does: the seed questionnaire on
 * the sample downloaded from the survey server's stand-in, and the test questionnaire.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerJobTest {

    /**
     * Set anew for each test: startServerForApp uses a free port and a fresh temporary data
     * folder, and writes that address into the app's server setting.
     */
    SurveyServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServerForApp();
    }

    @After
    public void tearDown() {
        // Stops this test's server so the next setUp starts from a clean one.
        server.stop();
    }

    @Test
    public void answerSeedQuestionnaireWithJumpToTheEnd() {
        // Logs in with the seed account and waits up to 20 s for the main screen.
        MainActivity main = AppHost.logInToMain();
        AppHost.awaitNotices();
        // The sample is downloaded before its questionnaire on purpose, so opening it can be
        // refused first.
        AppHost.downloadFromNoticeTab(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        // the questionnaire is not downloaded yet: the sample does not open
        Activity refused = AppHost.openFromList(main, R.id.beginTextView, R.id.beginListView);
        // The refused screen finishes itself at once and explains why in a toast.
        assertTrue(refused.isFinishing());
        assertEquals(refused.getString(R.string.no_qc), ShadowToast.getTextOfLatestToast());

        // Once questionnaire N001 is downloaded, the same sample opens on its begin page.
        AppHost.downloadFromNoticeTab(main, R.id.qcNotiTextView, R.id.qcNoticeListView, "N001");
        Activity answer = AppHost.openFromList(main, R.id.beginTextView, R.id.beginListView);
        // screenText joins the visible texts with newlines, so this checks three lines that follow
        // one another: the title, the question count and the greeting.
        assertTrue(AppHost.screenText(answer).contains("居民健康生活方式调查\n共5题\n您好！"));
        // the begin page's picture, downloaded with the questionnaire
        assertEquals(1, ((GridView) answer.findViewById(R.id.actBeginGridView)).getAdapter().getCount());
        // the sample's own data
        answer.findViewById(R.id.menuImageView).performClick();
        // The menu asks for another activity; awaitNextStart carries out that start within 5 s and
        // returns it.
        Activity person = AppHost.awaitNextStart(5000);
        assertTrue(AppHost.screenText(person).contains("示例门店一\n门店编号:S001"));

        answer.findViewById(R.id.beginButton).performClick();
        assertEquals("A1:您目前是否吸烟？", title(answer));
        // Choosing "否" on A1 sets the value used by the jump rule below.
        AppHost.clickCell(answer, "否");
        AppHost.nextQuestion(answer);
        // ?nosmoke=B1,C2.1;if(?nosmoke==1)gotoA3
        assertEquals("A3:您的年龄（周岁）", title(answer));
        // The first visible input field of the current question.
        AppHost.inputs(answer).get(0).setText("35");
        AppHost.nextQuestion(answer);
        AppHost.inputs(answer).get(0).setText("教师");
        AppHost.nextQuestion(answer);
        // A5's title repeats the age typed at A3.
        assertEquals("A5:您今年35岁，最近一次体检是在哪一天？", title(answer));
        AppHost.clickCell(answer, ""); // the empty date cell opens the date popup
        // pickDate confirms the date the popup offers and returns it in yyyy-MM-dd form, for
        // comparison with the saved answer.
        String date = AppHost.pickDate();
        AppHost.nextQuestion(answer);
        assertTrue(AppHost.screenText(answer).contains("调查结束\n问卷已全部答完"));
        // The end page offers no way to continue.
        assertEquals(View.GONE, answer.findViewById(R.id.continuesButton).getVisibility());

        answer.findViewById(R.id.overAnserButton).performClick();
        assertTrue(answer.isFinishing());
        // Reads S001 back from the app's database after the screen has saved it.
        SampleSqlData sample = AppHost.seedSample();
        assertEquals(3, sample.getState());
        ResultQcData result = new Gson().fromJson(sample.getContent(), ResultQcData.class);
        // The track lists the visited questions in order; the skipped A2 is absent.
        assertEquals(Arrays.asList("A1", "A3", "A4", "A5"), result.getTrack());
        // sampleId and the journal are read straight from the raw JSON rather than through
        // ResultQcData.
        JsonObject json = JsonParser.parseString(sample.getContent()).getAsJsonObject();
        assertEquals("S001", json.get("sampleId").getAsString());
        // Entry 1 of the first block holds the answer; "1" is the value the jump rule tests, which
        // is how "否" led to A3.
        assertEquals("1", AppHost.answerOf(result, "A1").getBlock().get(0).getEntry().get(1).getRadioSelected());
        // The recorded next question is the jump target.
        assertEquals("A3", AppHost.answerOf(result, "A1").getNextQcId());
        assertEquals("35", AppHost.answerOf(result, "A3").getBlock().get(0).getEntry().get(1).getTextInputContent());
        assertEquals("教师", AppHost.answerOf(result, "A4").getBlock().get(0).getEntry().get(1).getTextInputContent());
        assertEquals(date, AppHost.answerOf(result, "A5").getBlock().get(0).getEntry().get(1).getTextInputContent());
        JsonArray journal = json.getAsJsonArray("journal");
        // The last journal event marks the end of the questionnaire.
        assertEquals("问卷结束", journal.get(journal.size() - 1).getAsJsonObject().get("event").getAsString());
    }

    @Test
    public void numberOutOfRangeKeepsTheQuestion() {
        // the test questionnaire, from the login screen's settings
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        // The settings popup on the login screen offers the test questionnaire, so this test needs
        // no login.
        login.findViewById(R.id.setServiceTextView).performClick();
        AppHost.latestPopup().getContentView().findViewById(R.id.QCTestTextView).performClick();
        Activity answer = AppHost.awaitNextStart(5000);
        assertTrue(AppHost.screenText(answer).contains("测试问卷\n共3题"));
        answer.findViewById(R.id.beginButton).performClick();
        AppHost.clickCell(answer, "能");
        AppHost.nextQuestion(answer);
        assertEquals("T2:请为本次测试打分", title(answer));

        // 11 is above the maximum of 10: Next shows a toast and the question stays on screen.
        AppHost.inputs(answer).get(0).setText("11");
        AppHost.nextQuestion(answer);
        assertEquals("输入的数不能大于10", ShadowToast.getTextOfLatestToast());
        assertEquals("T2:请为本次测试打分", title(answer));
        // 10 is the boundary and is accepted.
        AppHost.inputs(answer).get(0).setText("10");
        AppHost.nextQuestion(answer);
        assertEquals("T3:请填写测试备注", title(answer));
    }

    @Test
    public void interruptedSampleResumesWhereItStopped() {
        MainActivity main = AppHost.logInToMain();
        Activity answer = openSeedSample(main);
        answer.findViewById(R.id.beginButton).performClick();
        // "是" does not trigger the jump, so A2 follows.
        AppHost.clickCell(answer, "是");
        AppHost.nextQuestion(answer);
        AppHost.clickCell(answer, "在家里");
        AppHost.clickCell(answer, "在公共场所");
        AppHost.nextQuestion(answer);
        assertEquals("A3:您的年龄（周岁）", title(answer));

        // Back asks why the interview stops
        answer.findViewById(R.id.backTextView).performClick();
        View pop = AppHost.latestPopup().getContentView();
        // Tapping Interrupt without a reason only shows a toast, and the popup stays open.
        pop.findViewById(R.id.interruptButton).performClick();
        assertEquals("请选择或填写中断原因", ShadowToast.getTextOfLatestToast());
        // This reason asks for an appointment time, so the time wheels appear.
        pop.findViewById(R.id.nextRadioButton).performClick();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.timeLayout).getVisibility());
        // the wheel offers now; the user turns the day on by one: tomorrow
        AppHost.letTimePass(100);
        List<NumberPicker> wheels = new ArrayList<>();
        AppHost.collect(pop, NumberPicker.class, wheels);
        // The third wheel shown is the day.
        NumberPicker day = wheels.get(2);
        // Tomorrow's day wraps at the wheel's end: with a value of 31 and a maximum of 31 it
        // becomes 1, and 14 becomes 15.
        int tomorrow = day.getValue() == day.getMaxValue() ? 1 : day.getValue() + 1;
        day.getChildAt(0).performClick(); // its "+" button
        String shown = ((TextView) pop.findViewById(R.id.timeTextView)).getText().toString();
        // The day digits sit at positions 8 and 9 of the shown time, as in a yyyy-MM-dd prefix.
        assertEquals(String.format(Locale.CHINA, "%02d", tomorrow), shown.substring(8, 10));
        // The journal stores the shown time with seconds added.
        String appointment = shown + ":00";
        pop.findViewById(R.id.interruptButton).performClick();
        assertTrue(answer.isFinishing());

        SampleSqlData sample = AppHost.seedSample();
        // Interrupting saves the sample with state 1, not the 3 that finishing gives.
        assertEquals(1, sample.getState());
        ResultQcData saved = new Gson().fromJson(sample.getContent(), ResultQcData.class);
        // A3 was shown but not answered, so the track ends at A2.
        assertEquals(Arrays.asList("A1", "A2"), saved.getTrack());
        // The journal entry holds the chosen reason, an empty id and the appointment time, in
        // exactly this key order.
        assertTrue(sample.getContent().contains("{\"event\":\"有急事，下次再说\",\"id\":\"\",\"time\":\"" + appointment + "\"}"));

        // the sample now waits under Processing; it opens at A3 with the answers kept
        Activity again = AppHost.openFromList(main, R.id.processingTextView, R.id.processingListView);
        // Lets the restored sample settle on its saved position.
        AppHost.letTimePass(100);
        assertEquals("A3:您的年龄（周岁）", title(again));
        again.findViewById(R.id.previousQuestionTextView).performClick();
        AppHost.letTimePass(100);
        assertEquals("A2:您通常在哪些场合吸烟？", title(again));
        List<CheckBox> boxes = new ArrayList<>();
        AppHost.collect(again.findViewById(R.id.contentLayout), CheckBox.class, boxes);
        // The two boxes tapped earlier, the first and third in screen order, are still checked.
        assertEquals(Arrays.asList(true, false, true, false), checked(boxes));
    }

    @Test
    public void navigationJumpsBackToAnAnsweredQuestion() {
        MainActivity main = AppHost.logInToMain();
        Activity answer = openSeedSample(main);
        answer.findViewById(R.id.beginButton).performClick();
        // "否" jumps over A2 straight to A3.
        AppHost.clickCell(answer, "否");
        AppHost.nextQuestion(answer);
        AppHost.inputs(answer).get(0).setText("35");
        AppHost.nextQuestion(answer);
        assertEquals("A4:您的职业是？", title(answer));

        answer.findViewById(R.id.navigationTextView).performClick();
        // The navigation screen is asked for a result; the test starts it itself from the captured
        // intent, as Android would.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(answer).getNextStartedActivityForResult();
        Activity nav = AppHost.start(NavigationActivity.class, asked.intent);
        GridView grid = (GridView) nav.findViewById(R.id.questionNumberGridView);
        // A2 was jumped over: it is shown as skipped and cannot be chosen
        assertEquals(nav.getResources().getColor(R.color.answer_break), numberColor(grid, 1));
        // Tapping the skipped A2 leaves the navigation screen open.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        assertFalse(nav.isFinishing());
        // Tapping A1 closes it with result code 9.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(nav.isFinishing());
        assertEquals(9, Shadows.shadowOf(nav).getResultCode());
        // Hands the navigation screen's result back to the answer screen, as Android would.
        Shadows.shadowOf(answer).receiveResult(asked.intent, 9, Shadows.shadowOf(nav).getResultIntent());
        AppHost.letTimePass(100);

        assertEquals("A1:您目前是否吸烟？", title(answer));
        // A1 comes back with its saved answer marked.
        assertTrue(radioShownChecked(answer, "否"));
        assertFalse(radioShownChecked(answer, "是"));
        // changing the answer takes the other way
        AppHost.clickCell(answer, "是");
        AppHost.nextQuestion(answer);
        assertEquals("A2:您通常在哪些场合吸烟？", title(answer));
    }

    // ------------------------------------------------------------------ helpers

    /** Downloads the seed questionnaire and sample, and opens the sample from the Begin list. */
    private Activity openSeedSample(MainActivity main) {
        // Waits for the notices to be stored before opening the notice tab. Unlike the first test,
        // the questionnaire is downloaded before the sample here, so the sample opens directly.
        AppHost.awaitNotices();
        AppHost.downloadFromNoticeTab(main, R.id.qcNotiTextView, R.id.qcNoticeListView, "N001");
        AppHost.downloadFromNoticeTab(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        return AppHost.openFromList(main, R.id.beginTextView, R.id.beginListView);
    }

    /**
     * Keeps the order of the boxes, so the list can be compared position by position.
     */
    private static List<Boolean> checked(List<CheckBox> boxes) {
        List<Boolean> out = new ArrayList<>();
        for (CheckBox b : boxes) {
            out.add(b.isChecked());
        }
        return out;
    }

    private static int numberColor(GridView grid, int position) {
        // Builds a fresh cell from the adapter, with no view to reuse, to read its number colour.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.numberTextView)).getCurrentTextColor();
    }

    private static String title(Activity answer) {
        // The title view shows the question id, a colon and the question text.
        return ((TextView) answer.findViewById(R.id.cqTitleTextView)).getText().toString();
    }

    /** Whether the radio cell with this text shows the checked mark. */
    private static boolean radioShownChecked(Activity answer, String text) {
        List<TextView> texts = new ArrayList<>();
        AppHost.collect(answer.findViewById(R.id.contentLayout), TextView.class, texts);
        for (TextView t : texts) {
            if (text.equals(t.getText().toString())) {
                // The mark is the first child of the text's parent; it counts as checked only when
                // its drawable was created from sample_check.
                ImageView mark = (ImageView) ((ViewGroup) t.getParent()).getChildAt(0);
                return Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.sample_check;
            }
        }
        // Fails the test when no cell shows this text.
        throw new AssertionError("no cell " + text);
    }
}
