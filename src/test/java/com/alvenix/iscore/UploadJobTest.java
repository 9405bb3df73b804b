package com.alvenix.iscore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvenix.data.AccountData;
import com.alvenix.data.NoticeSqlData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.data.SectionData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.google.gson.Gson;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.SurveyServer;

/**
 * Uploading answered samples and their files (Upload tab, HistoryActivity, UploadActivity,
 * NoticeUploadActivity) against the survey server's stand-in. Each sample is downloaded and
 * answered through the app first; the test plays the host's camera, video encoder and microphone
 * by writing the files where the app asked for them.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    static final int MIB = 1024 * 1024;

    SurveyServer server;
    File serverData;
    MainActivity main;
    final Map<Class<?>, Service> services = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        serverData = Files.createTempDirectory("survey-data").toFile();
        server = SurveyServer.start(0, serverData);
        AppHost.pointAppAt(server);
        AppHost.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void answeredSampleWithPictureGoesUpAndMovesToHistory() throws Exception {
        publishA1("getPic", "true");
        SampleSqlData sample = answerInTheApp("pic");
        File pic = new File(answerOf(sample, "A1").getPic());
        main.findViewById(R.id.uploadTextView).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppHost.screenText(main).contains("示例门店一\nS001\n上传进度(0%)"));

        startUploadFromTab();
        AppHost.waitUntil(() -> state(sample) == 4 && isIdle(), 20000);
        assertFalse(AppHost.screenText(main).contains("S001"));

        assertEquals(sample.getContent(), read(new File(serverSample(), "result.json")));
        assertArrayEquals(Files.readAllBytes(pic.toPath()),
                Files.readAllBytes(new File(serverSample(), "files/" + pic.getName()).toPath()));
        main.findViewById(R.id.menuImageView).performClick();
        Activity history = AppHost.awaitNextStart(5000);
        assertTrue(history instanceof HistoryActivity);
        assertTrue(AppHost.screenText(history).contains("示例门店一\nS001"));
    }

    @Test
    public void recordingOverTwoMiBGoesInBlocksAndIsReassembled() throws Exception {
        publish("\"action\": \"\"", "\"action\": \"startrecord\"");
        SampleSqlData sample = answerInTheApp("record");
        File record = new File(result(sample).getRecord().get(0).getPath());
        // the interview ran long: the microphone's recording fills 3 blocks
        hostWrites(record, 2 * MIB + 2 * MIB + 12345);

        startUploadFromTab();
        AppHost.waitUntil(() -> state(sample) == 4, 20000);

        assertArrayEquals(Files.readAllBytes(record.toPath()),
                Files.readAllBytes(new File(serverSample(), "files/" + record.getName()).toPath()));
        assertEquals(0, new File(serverSample(), "parts").list().length);
        assertEquals(0, DataSupport.findAll(SectionData.class).size());
    }

    @Test
    public void cutUploadResumesAndA4006ReportRequeuesTheFileOfTheMissingBlock() throws Exception {
        publishA1("getVideo", "true");
        SampleSqlData sample = answerInTheApp("video");
        File video = new File(answerOf(sample, "A1").getVideo());
        String stem = video.getName().substring(0, video.getName().length() - 4);
        File parts = new File(serverSample(), "parts");
        assertEquals(2 * MIB + 500, video.length());
        // the server cannot store block 2 (a folder stands where it writes it): the upload is cut after block 1
        File blocked = new File(parts, stem + "_2_2.mp4.tmp");
        assertTrue(new File(blocked, "x").mkdirs());

        startUploadFromTab();
        AppHost.waitUntil(() -> new File(parts, stem + "_2_1.mp4").exists() && isIdle(), 20000);
        assertEquals(3, state(sample));
        assertEquals(1, DataSupport.findAll(SectionData.class).get(0).getPositon());

        // the server loses block 1; the next run resumes at block 2 and the report names block 1
        new File(blocked, "x").delete();
        blocked.delete();
        new File(parts, stem + "_2_1.mp4").delete();
        startUploadFromTab();
        AppHost.waitUntil(() -> new File(parts, stem + "_2_2.mp4").exists() && isIdle(), 20000);
        assertEquals(3, state(sample));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(stem + "_2_1.mp4"));
        assertFalse(DataSupport.find(SampleSqlData.class, sample.getId()).getUpLoadSrc().contains(video.getName()));

        // the video was queued again: the next run sends it from its first block and the report accepts
        startUploadFromTab();
        AppHost.waitUntil(() -> state(sample) == 4, 20000);
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                Files.readAllBytes(new File(serverSample(), "files/" + video.getName()).toPath()));
    }

    @Test
    public void uploadRequestNoticeRunsTheUploadAndReportsTheNoticeDone() throws Exception {
        SampleSqlData sample = answerInTheApp(null);

        main.findViewById(R.id.noticeTextView).performClick();
        main.findViewById(R.id.updateNotiextView).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.updateNoticeListView)).getRefreshableView();
        list.performItemClick(null, 1, 0);
        Activity notice = AppHost.awaitNextStart(5000);
        assertTrue(AppHost.screenText(notice).contains("示例门店一"));
        notice.findViewById(R.id.startUploadButton).performClick();
        ShadowLooper.idleMainLooper();
        AppHost.letTimePass(500);
        confirmMobileData();
        AppHost.waitUntil(() -> state(sample) == 4
                && DataSupport.where("NOTICEID = ?", "N004").find(NoticeSqlData.class).get(0).isDown(), 20000);

        assertTrue(new File(serverSample(), "result.json").exists());
        String reported = read(new File(serverData, "projects/P001/users/" + AppHost.SEED_USER + ".json"));
        assertTrue(reported, reported.contains("\"N004\":[\"1\"]"));
    }

    @Test
    public void needLoginAnswerEndsTheRunAtTheLoginScreenWithTheSampleWaiting() throws Exception {
        SampleSqlData sample = answerInTheApp(null);
        // meanwhile the password is changed on the server
        int port = server.getPort();
        server.stop();
        File accounts = new File(serverData, "accounts.json");
        Files.write(accounts.toPath(), read(accounts).replaceAll("(\"PASSWORD\"\\s*:\\s*\")123456\"", "$1654321\"")
                .getBytes(StandardCharsets.UTF_8));
        server = SurveyServer.start(port, serverData);

        startUploadFromTab();
        AppHost.waitUntil(this::isIdle, 20000);
        // Android hands the intent to the running MainActivity (singleTask)
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main.onNewIntent(next);
        assertTrue(AppHost.awaitNextStart(5000) instanceof LoginActivity);
        assertEquals(3, state(sample));
        assertFalse(new File(serverSample(), "result.json").exists());
        assertTrue(DataSupport.where("USER = ?", AppHost.SEED_USER).find(AccountData.class).get(0).isNeedUpLoadNote());
    }

    @Test
    public void checkResourcesRestoresAMissingVideoFromItsBackup() throws Exception {
        publishA1("getVideo", "true");
        SampleSqlData sample = answerInTheApp("video");
        File video = new File(answerOf(sample, "A1").getVideo());
        byte[] recorded = Files.readAllBytes(video.toPath());
        // the video has gone from the sample folder: the server misses it and the sample waits
        assertTrue(video.delete());
        startUploadFromTab();
        AppHost.waitUntil(this::isIdle, 20000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(video.getName()));
        assertEquals(3, state(sample));

        ((ListView) main.findViewById(R.id.uploadListView)).performItemClick(null, 0, 0);
        UploadActivity upload = (UploadActivity) AppHost.awaitNextStart(5000);
        ProgressBar videoBar = (ProgressBar) upload.findViewById(R.id.videoProgressBar);
        assertEquals(0, videoBar.getProgress());
        upload.findViewById(R.id.menuTextView).performClick();
        AppHost.letTimePass(2000);
        AppHost.waitUntil(() -> noteOf(latestPopup()).startsWith("资源恢复完成"), 10000);
        PopupWindow pop = latestPopup();
        assertEquals("资源恢复完成,请重新上传该样本!", noteOf(pop));
        assertArrayEquals(recorded, Files.readAllBytes(video.toPath()));
        pop.getContentView().findViewById(R.id.sureButton).performClick();
        upload.findViewById(R.id.backTextView).performClick();

        startUploadFromTab();
        AppHost.waitUntil(() -> state(sample) == 4, 20000);
        assertArrayEquals(recorded, Files.readAllBytes(new File(serverSample(), "files/" + video.getName()).toPath()));
    }

    // ------------------------------------------------------------------ the upload screens

    /** The user opens the Upload tab, taps the upload button and, on mobile data, confirms. */
    private void startUploadFromTab() {
        main.findViewById(R.id.uploadTextView).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.startUploadButton).performClick();
        confirmMobileData();
    }

    /** Robolectric's network is mobile data: the upload asks first. */
    private void confirmMobileData() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String noteOf(PopupWindow pop) {
        return ((TextView) pop.getContentView().findViewById(R.id.noteTextView)).getText().toString();
    }

    private boolean isIdle() {
        return main.findViewById(R.id.startUploadButton).isEnabled();
    }

    private static int state(SampleSqlData sample) {
        return DataSupport.find(SampleSqlData.class, sample.getId()).getState();
    }

    private File serverSample() {
        return new File(serverData, "projects/P001/users/" + AppHost.SEED_USER + "/samples/S001");
    }

    // ------------------------------------------------------------------ the precondition: S001 answered in the app

    /**
     * Logs in, downloads QC001 and S001 from their notices, opens S001 from the Sample tab and
     * answers it to the end; on A1 it takes a photo ("pic") or a video just over 2 MiB ("video"), or
     * the interview is recorded whole ("record"). Returns the sample row, now in state 3.
     */
    private SampleSqlData answerInTheApp(String media) throws Exception {
        if ("record".equals(media)) {
            ShadowAudioRecord.setSourceProvider(HostMicrophone::new);
        }
        main = AppHost.logInToMain();
        AppHost.waitUntil(() -> DataSupport.where("NOTICEID = ?", "N005").find(NoticeSqlData.class).size() > 0, 20000);
        download(R.id.qcNotiTextView, R.id.qcNoticeListView, "N001");
        download(R.id.sampleNotiTextView, R.id.sampleNoticeListView, "N002");
        main.findViewById(R.id.sampleTextView).performClick();
        ShadowLooper.idleMainLooper();
        ListView samples = (ListView) main.findViewById(R.id.beginListView);
        samples.performItemClick(samples.getAdapter().getView(0, null, samples), 0, 0);
        AnswerActivity answer = (AnswerActivity) AppHost.awaitNextStart(5000);

        if ("record".equals(media)) {
            AppHost.letTimePass(600);
            answer.popupWindow.getContentView().findViewById(R.id.sureButton).performClick();
        }
        answer.findViewById(R.id.beginButton).performClick();
        AppHost.waitUntil(() -> answer.cqNowData != null && "A1".equals(answer.cqNowData.getId()), 5000);
        if ("pic".equals(media)) {
            hostCameraHandlesImageCaptureOnly();
            answer.findViewById(R.id.srcImageView).performClick();
            answer.popupWindow.getContentView().findViewById(R.id.picLayout).performClick();
            ShadowActivity.IntentForResult shot = Shadows.shadowOf(answer).getNextStartedActivityForResult();
            File cameraFile = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            writeJpeg(cameraFile);
            Shadows.shadowOf(answer).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        } else if ("video".equals(media)) {
            answer.findViewById(R.id.srcImageView).performClick();
            answer.popupWindow.getContentView().findViewById(R.id.videoLayout).performClick();
            ShadowActivity.IntentForResult asked = Shadows.shadowOf(answer).getNextStartedActivityForResult();
            RecorderVideoActivity recorder = Robolectric.buildActivity(RecorderVideoActivity.class, asked.intent).setup().get();
            recorder.findViewById(R.id.videoRecordButton).performClick();
            hostWrites(new File(asked.intent.getStringExtra("videoPath")), 2 * MIB + 500);
            AppHost.letTimePass(2000);
            recorder.findViewById(R.id.videoRecordButton).performClick();
            Shadows.shadowOf(answer).receiveResult(asked.intent, Activity.RESULT_OK, Shadows.shadowOf(recorder).getResultIntent());
        }
        clickCell(answer, "否");
        next(answer, "A3");
        inputs(answer).get(0).setText("35");
        next(answer, "A4");
        inputs(answer).get(0).setText("教师");
        next(answer, "A5");
        clickCell(answer, "");
        pickDate();
        answer.findViewById(R.id.nextQuestionTextView).performClick();
        AppHost.letTimePass(100);
        answer.findViewById(R.id.overAnserButton).performClick();
        SampleSqlData sample = DataSupport.where("SAMPLEID = ?", "S001").find(SampleSqlData.class).get(0);
        assertEquals(3, sample.getState());
        if ("record".equals(media)) {
            File raw = new File(result(sample).getRecord().get(0).getPath() + ".raw");
            AppHost.waitUntil(() -> !raw.exists(), 10000);
        }
        return sample;
    }

    private void publishA1(String flag, String value) throws Exception {
        publish("\"" + flag + "\": \"false\"", "\"" + flag + "\": \"" + value + "\"");
    }

    /** The project's designer changes the questionnaire on the server (first match: A1 or the begin page). */
    private void publish(String from, String to) throws Exception {
        File qc = new File(serverData, "projects/P001/questions/QC001.txt");
        String text = read(qc);
        assertTrue(text.contains(from));
        Files.write(qc.toPath(), text.replaceFirst(Pattern.quote(from), Matcher.quoteReplacement(to))
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Downloads a notice's items from its row in the Notice tab, as /tmp/download-works.md does. */
    private void download(int subTab, int listId, String noticeId) {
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
        assertNotNull(noticeId + " not listed", down);
        down.findViewById(R.id.downButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null && ask.isShowing()) {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) {
            Service service = services.get(DownService.class);
            if (service == null) {
                service = Robolectric.buildService(DownService.class, next).create().get();
                services.put(DownService.class, service);
            }
            service.onStartCommand(next, 0, 1);
        }
        AppHost.waitUntil(down::isFinishing, 20000);
    }

    private static void next(AnswerActivity answer, String expected) {
        answer.findViewById(R.id.nextQuestionTextView).performClick();
        AppHost.waitUntil(() -> expected.equals(answer.cqNowData.getId()), 5000);
    }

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

    private static void pickDate() {
        PopupWindow pop = latestPopup();
        List<TextView> buttons = new ArrayList<>();
        collect(pop.getContentView(), TextView.class, buttons);
        for (TextView b : buttons) {
            if ("确定".equals(b.getText().toString())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no date popup");
    }

    private static ResultQcData result(SampleSqlData sample) {
        return new Gson().fromJson(sample.getContent(), ResultQcData.class);
    }

    private static ResultCqData answerOf(SampleSqlData sample, String id) {
        for (ResultCqData cq : result(sample).getCq()) {
            if (cq.getId().equals(id)) {
                return cq;
            }
        }
        throw new AssertionError(id + " not answered");
    }

    // ------------------------------------------------------------------ the host's devices

    /** The host's camera app answers IMAGE_CAPTURE only, so the app names the file it wants. */
    private static void hostCameraHandlesImageCaptureOnly() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).checkActivities(true);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
    }

    /** What the host's camera, video encoder or microphone puts into the file the app named. */
    private static void hostWrites(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    private static void writeJpeg(File file) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 240,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "jpg", file);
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

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
