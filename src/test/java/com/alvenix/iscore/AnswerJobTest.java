package com.alvenix.iscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvenix.data.NoticeSqlData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.SurveyServer;

/**
 * Answering a questionnaire (AnswerActivity) as an interviewer does: the seed questionnaire on
 * the sample downloaded from the survey server's stand-in, and the test questionnaire.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerJobTest {

    SurveyServer server;
    /** The one running instance of each service the app started. */
    final Map<Class<?>, Service> services = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        AppHost.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void answerSeedQuestionnaireWithJumpToTheEnd() {
        MainActivity main = AppHost.logInToMain();
        awaitNotices();
        download(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        // the questionnaire is not downloaded yet: the sample does not open
        Activity refused = openFromList(main, R.id.beginTextView, R.id.beginListView);
        assertTrue(refused.isFinishing());
        assertEquals(refused.getString(R.string.no_qc), ShadowToast.getTextOfLatestToast());

        download(main, R.id.qcNotiTextView, R.id.qcNoticeListView, "N001");
        Activity answer = openFromList(main, R.id.beginTextView, R.id.beginListView);
        assertTrue(AppHost.screenText(answer).contains("居民健康生活方式调查\n共5题\n您好！"));
        // the begin page's picture, downloaded with the questionnaire
        assertEquals(1, ((GridView) answer.findViewById(R.id.actBeginGridView)).getAdapter().getCount());
        // the sample's own data
        answer.findViewById(R.id.menuImageView).performClick();
        Activity person = AppHost.awaitNextStart(5000);
        assertTrue(AppHost.screenText(person).contains("示例门店一\n门店编号:S001"));

        answer.findViewById(R.id.beginButton).performClick();
        assertEquals("A1:您目前是否吸烟？", title(answer));
        clickCell(answer, "否");
        next(answer);
        // ?nosmoke=B1,C2.1;if(?nosmoke==1)gotoA3
        assertEquals("A3:您的年龄（周岁）", title(answer));
        inputs(answer).get(0).setText("35");
        next(answer);
        inputs(answer).get(0).setText("教师");
        next(answer);
        assertEquals("A5:您今年35岁，最近一次体检是在哪一天？", title(answer));
        clickCell(answer, ""); // the empty date cell opens the date popup
        String date = pickDate();
        next(answer);
        assertTrue(AppHost.screenText(answer).contains("调查结束\n问卷已全部答完"));
        assertEquals(View.GONE, answer.findViewById(R.id.continuesButton).getVisibility());

        answer.findViewById(R.id.overAnserButton).performClick();
        assertTrue(answer.isFinishing());
        SampleSqlData sample = sample();
        assertEquals(3, sample.getState());
        ResultQcData result = new Gson().fromJson(sample.getContent(), ResultQcData.class);
        assertEquals(Arrays.asList("A1", "A3", "A4", "A5"), result.getTrack());
        JsonObject json = JsonParser.parseString(sample.getContent()).getAsJsonObject();
        assertEquals("S001", json.get("sampleId").getAsString());
        assertEquals("1", answerOf(result, "A1").getBlock().get(0).getEntry().get(1).getRadioSelected());
        assertEquals("A3", answerOf(result, "A1").getNextQcId());
        assertEquals("35", answerOf(result, "A3").getBlock().get(0).getEntry().get(1).getTextInputContent());
        assertEquals("教师", answerOf(result, "A4").getBlock().get(0).getEntry().get(1).getTextInputContent());
        assertEquals(date, answerOf(result, "A5").getBlock().get(0).getEntry().get(1).getTextInputContent());
        JsonArray journal = json.getAsJsonArray("journal");
        assertEquals("问卷结束", journal.get(journal.size() - 1).getAsJsonObject().get("event").getAsString());
    }

    @Test
    public void numberOutOfRangeKeepsTheQuestion() {
        // the test questionnaire, from the login screen's settings
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.setServiceTextView).performClick();
        latestPopup().getContentView().findViewById(R.id.QCTestTextView).performClick();
        Activity answer = AppHost.awaitNextStart(5000);
        assertTrue(AppHost.screenText(answer).contains("测试问卷\n共3题"));
        answer.findViewById(R.id.beginButton).performClick();
        clickCell(answer, "能");
        next(answer);
        assertEquals("T2:请为本次测试打分", title(answer));

        next(answer);
        assertEquals("答案不完整，请作答", ShadowToast.getTextOfLatestToast());
        inputs(answer).get(0).setText("11");
        next(answer);
        assertEquals("输入的数不能大于10", ShadowToast.getTextOfLatestToast());
        inputs(answer).get(0).setText("0");
        next(answer);
        assertEquals("输入的数不能小于1", ShadowToast.getTextOfLatestToast());
        assertEquals("T2:请为本次测试打分", title(answer));
        inputs(answer).get(0).setText("10");
        next(answer);
        assertEquals("T3:请填写测试备注", title(answer));
    }

    @Test
    public void interruptedSampleResumesWhereItStopped() {
        MainActivity main = AppHost.logInToMain();
        Activity answer = openSeedSample(main);
        answer.findViewById(R.id.beginButton).performClick();
        clickCell(answer, "是");
        next(answer);
        clickCell(answer, "在家里");
        clickCell(answer, "在公共场所");
        next(answer);
        assertEquals("A3:您的年龄（周岁）", title(answer));

        // Back asks why the interview stops
        answer.findViewById(R.id.backTextView).performClick();
        View pop = latestPopup().getContentView();
        pop.findViewById(R.id.interruptButton).performClick();
        assertEquals("请选择或填写中断原因", ShadowToast.getTextOfLatestToast());
        pop.findViewById(R.id.nextRadioButton).performClick();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.timeLayout).getVisibility());
        // the wheel offers now; the user turns the day on by one: tomorrow
        AppHost.letTimePass(100);
        List<NumberPicker> wheels = new ArrayList<>();
        collect(pop, NumberPicker.class, wheels);
        NumberPicker day = wheels.get(2);
        int tomorrow = day.getValue() == day.getMaxValue() ? 1 : day.getValue() + 1;
        day.getChildAt(0).performClick(); // its "+" button
        String shown = ((TextView) pop.findViewById(R.id.timeTextView)).getText().toString();
        assertEquals(String.format(Locale.CHINA, "%02d", tomorrow), shown.substring(8, 10));
        String appointment = shown + ":00";
        pop.findViewById(R.id.interruptButton).performClick();
        assertTrue(answer.isFinishing());

        SampleSqlData sample = sample();
        assertEquals(1, sample.getState());
        ResultQcData saved = new Gson().fromJson(sample.getContent(), ResultQcData.class);
        assertEquals(Arrays.asList("A1", "A2"), saved.getTrack());
        assertTrue(sample.getContent().contains("{\"event\":\"有急事，下次再说\",\"id\":\"\",\"time\":\"" + appointment + "\"}"));

        // the sample now waits under Processing; it opens at A3 with the answers kept
        Activity again = openFromList(main, R.id.processingTextView, R.id.processingListView);
        AppHost.letTimePass(100);
        assertEquals("A3:您的年龄（周岁）", title(again));
        again.findViewById(R.id.previousQuestionTextView).performClick();
        AppHost.letTimePass(100);
        assertEquals("A2:您通常在哪些场合吸烟？", title(again));
        List<CheckBox> boxes = new ArrayList<>();
        collect(again.findViewById(R.id.contentLayout), CheckBox.class, boxes);
        assertEquals(Arrays.asList(true, false, true, false), checked(boxes));
    }

    @Test
    public void navigationJumpsBackToAnAnsweredQuestion() {
        MainActivity main = AppHost.logInToMain();
        Activity answer = openSeedSample(main);
        answer.findViewById(R.id.beginButton).performClick();
        clickCell(answer, "否");
        next(answer);
        inputs(answer).get(0).setText("35");
        next(answer);
        assertEquals("A4:您的职业是？", title(answer));

        answer.findViewById(R.id.navigationTextView).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(answer).getNextStartedActivityForResult();
        Activity nav = AppHost.start(NavigationActivity.class, asked.intent);
        GridView grid = (GridView) nav.findViewById(R.id.questionNumberGridView);
        // A2 was jumped over: it is shown as skipped and cannot be chosen
        assertEquals(nav.getResources().getColor(R.color.answer_break), numberColor(grid, 1));
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        assertFalse(nav.isFinishing());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(nav.isFinishing());
        assertEquals(9, Shadows.shadowOf(nav).getResultCode());
        Shadows.shadowOf(answer).receiveResult(asked.intent, 9, Shadows.shadowOf(nav).getResultIntent());
        AppHost.letTimePass(100);

        assertEquals("A1:您目前是否吸烟？", title(answer));
        assertTrue(radioShownChecked(answer, "否"));
        assertFalse(radioShownChecked(answer, "是"));
        // changing the answer takes the other way
        clickCell(answer, "是");
        next(answer);
        assertEquals("A2:您通常在哪些场合吸烟？", title(answer));
    }

    // ------------------------------------------------------------------ helpers

    /** Waits until MainActivity has stored the seed notices (N005 is the last one kept). */
    private static void awaitNotices() {
        AppHost.waitUntil(() -> DataSupport.where("NOTICEID = ?", "N005").find(NoticeSqlData.class).size() > 0, 20000);
    }

    /** Downloads the seed questionnaire and sample, and opens the sample from the Begin list. */
    private Activity openSeedSample(MainActivity main) {
        awaitNotices();
        download(main, R.id.qcNotiTextView, R.id.qcNoticeListView, "N001");
        download(main, R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        return openFromList(main, R.id.beginTextView, R.id.beginListView);
    }

    private static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static List<Boolean> checked(List<CheckBox> boxes) {
        List<Boolean> out = new ArrayList<>();
        for (CheckBox b : boxes) {
            out.add(b.isChecked());
        }
        return out;
    }

    private static int numberColor(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.numberTextView)).getCurrentTextColor();
    }

    private static SampleSqlData sample() {
        return DataSupport.where("SAMPLEID = ?", "S001").find(SampleSqlData.class).get(0);
    }

    private static ResultCqData answerOf(ResultQcData result, String id) {
        for (ResultCqData cq : result.getCq()) {
            if (cq.getId().equals(id)) {
                return cq;
            }
        }
        throw new AssertionError("no answer to " + id);
    }

    /** The user opens the notice, taps Download (confirming on mobile data), and the download runs. */
    private void download(MainActivity main, int subTab, int listId, String noticeId) {
        main.findViewById(R.id.noticeTextView).performClick();
        main.findViewById(subTab).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ((PullToRefreshListView) main.findViewById(listId)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        Activity down = null;
        for (int i = 0; i < adapter.getCount() && down == null; i++) {
            View row = adapter.getView(i, null, list);
            TextView id = row.findViewById(R.id.idTextView);
            if (id != null && noticeId.equals(id.getText().toString())) {
                list.performItemClick(row, i, 0);
                down = AppHost.awaitNextStart(5000);
            }
        }
        down.findViewById(R.id.downButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null && ask.isShowing()) {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        followServices();
        AppHost.waitUntil(down::isFinishing, 20000);
    }

    /** Carries out the service starts that the app asked for, as Android would. */
    private void followServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                Service service = services.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, next).create().get();
                    services.put(type, service);
                }
                service.onStartCommand(next, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** On the Sample tab, the user opens a sub-tab and taps its first sample; returns the screen that opens. */
    private static Activity openFromList(MainActivity main, int subTab, int listId) {
        main.findViewById(R.id.sampleTextView).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(subTab).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(listId);
        AppHost.waitUntil(() -> list.getCount() > 0, 5000);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return AppHost.awaitNextStart(5000);
    }

    private static String title(Activity answer) {
        return ((TextView) answer.findViewById(R.id.cqTitleTextView)).getText().toString();
    }

    /** Taps Next and lets the screen settle. */
    private static void next(Activity answer) {
        answer.findViewById(R.id.nextQuestionTextView).performClick();
        AppHost.letTimePass(100);
    }

    /** The visible input fields of the question, in screen order. */
    private static List<EditText> inputs(Activity answer) {
        List<EditText> out = new ArrayList<>();
        collect(answer.findViewById(R.id.contentLayout), EditText.class, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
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
    private static void clickCell(Activity answer, String text) {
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

    /** Whether the radio cell with this text shows the checked mark. */
    private static boolean radioShownChecked(Activity answer, String text) {
        List<TextView> texts = new ArrayList<>();
        collect(answer.findViewById(R.id.contentLayout), TextView.class, texts);
        for (TextView t : texts) {
            if (text.equals(t.getText().toString())) {
                ImageView mark = (ImageView) ((ViewGroup) t.getParent()).getChildAt(0);
                return Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.sample_check;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /** Confirms the date that the date popup offers (today); returns that date. */
    private static String pickDate() {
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
}
