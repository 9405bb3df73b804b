/*
 * Exercises the app's upload paths under Robolectric against a local survey server. Each test
 * first answers S001 in the app through answerInTheApp, then starts an upload from the Upload tab,
 * an upload notice or UploadActivity. The test supplies the camera, video and microphone output by
 * writing seeded random bytes into the paths the app chose, and later compares those bytes with
 * the files the server stored under serverSample. Progress is watched by polling: state rereads
 * the sample row from LitePal, where 3 follows answering and 4 follows a finished upload, and
 * isIdle treats an enabled start button as the end of a run.
 */
package com.alvenix.iscore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvenix.data.AccountData;
import com.alvenix.data.NoticeSqlData;
import com.alvenix.data.SampleResSqlData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.data.SectionData;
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
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import stubserver.SurveyServer;

/**
 * Uploading answered samples and their files (Upload tab, HistoryActivity, UploadActivity,
 * NoticeUploadActivity) against the survey server's stand-in. Each sample is downloaded and
 * answered through the app first; the test plays the host's camera, video encoder and microphone
 * by writing the files where the app asked for them.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    /**
     * Sizes below are built from it: 2 * MIB + 500 is 2,097,652 bytes, just over two MiB, which is
     * the size the blocked-upload tests cross.
     */
    static final int MIB = 1024 * 1024;

    SurveyServer server;
    /**
     * Kept so tests can edit server files such as accounts.json or the parts folder, and read what
     * the server stored.
     */
    File serverData;
    /**
     * Set by answerInTheApp, so every test calls that first.
     */
    MainActivity main;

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
    public void answeredSampleWithPictureGoesUpAndMovesToHistory() throws Exception {
        // Turns on the photo option for A1 before the questionnaire is downloaded.
        AppHost.publishA1("getPic", "true");
        SampleSqlData sample = answerInTheApp("pic");
        File pic = new File(AppHost.answerOf(AppHost.result(sample), "A1").getPic());
        main.findViewById(R.id.uploadTextView).performClick();
        ShadowLooper.idleMainLooper();
        // Before the run, the Upload tab shows the store name, S001 and 0% progress.
        assertTrue(AppHost.screenText(main).contains("示例门店一\nS001\n上传进度(0%)"));

        startUploadFromTab();
        // Both conditions are needed: state 4 can be seen before the run ends and the button is
        // enabled again.
        AppHost.waitUntil(() -> state(sample) == 4 && isIdle(), 20000);
        assertFalse(AppHost.screenText(main).contains("S001"));

        // The server's result.json must equal the sample's content string exactly.
        assertEquals(sample.getContent(), AppHost.read(new File(serverSample(), "result.json")));
        assertArrayEquals(Files.readAllBytes(pic.toPath()),
                Files.readAllBytes(new File(serverSample(), "files/" + pic.getName()).toPath()));
        main.findViewById(R.id.menuImageView).performClick();
        Activity history = AppHost.awaitNextStart(5000);
        assertTrue(history instanceof HistoryActivity);
        assertTrue(AppHost.screenText(history).contains("示例门店一\nS001"));
    }

    @Test
    public void recordingOverTwoMiBGoesInBlocksAndIsReassembled() throws Exception {
        // Replaces the empty action in the published questionnaire with startrecord, so the
        // interview is recorded.
        AppHost.publish("\"action\": \"\"", "\"action\": \"startrecord\"");
        SampleSqlData sample = answerInTheApp("record");
        File record = new File(AppHost.result(sample).getRecord().get(0).getPath());
        // the interview ran long: the microphone's recording fills 3 blocks
        hostWrites(record, 2 * MIB + 2 * MIB + 12345);

        startUploadFromTab();
        AppHost.waitUntil(() -> state(sample) == 4, 20000);

        assertArrayEquals(Files.readAllBytes(record.toPath()),
                Files.readAllBytes(new File(serverSample(), "files/" + record.getName()).toPath()));
        // After reassembly, no block files remain in the server's parts folder and no SectionData
        // rows remain in the app.
        assertEquals(0, new File(serverSample(), "parts").list().length);
        assertEquals(0, DataSupport.findAll(SectionData.class).size());
    }

    @Test
    public void cutUploadResumesAndA4006ReportRequeuesTheFileOfTheMissingBlock() throws Exception {
        AppHost.publishA1("getVideo", "true");
        SampleSqlData sample = answerInTheApp("video");
        File video = new File(AppHost.answerOf(AppHost.result(sample), "A1").getVideo());
        // Drops the four-character ".mp4" extension; block names are built from this stem.
        String stem = video.getName().substring(0, video.getName().length() - 4);
        File parts = new File(serverSample(), "parts");
        // At 2 MiB + 500 bytes the video makes two blocks, whose names carry 2 and then the block
        // number.
        assertEquals(2 * MIB + 500, video.length());
        // the server cannot store block 2 (a folder stands where it writes it): the upload is cut after block 1
        File blocked = new File(parts, stem + "_2_2.mp4.tmp");
        // A directory where block 2's temporary file would go makes the server's write of that
        // block fail.
        assertTrue(new File(blocked, "x").mkdirs());

        startUploadFromTab();
        AppHost.waitUntil(() -> new File(parts, stem + "_2_1.mp4").exists() && isIdle(), 20000);
        assertEquals(3, state(sample));
        // The sample stays in state 3, and the saved SectionData position of 1 marks the last
        // block the server took.
        assertEquals(1, DataSupport.findAll(SectionData.class).get(0).getPositon());

        // the server loses block 1; the next run resumes at block 2 and the report names block 1
        new File(blocked, "x").delete();
        blocked.delete();
        // With block 1 deleted, the resumed run sends only block 2, so the server's final check
        // finds block 1 missing.
        new File(parts, stem + "_2_1.mp4").delete();
        startUploadFromTab();
        AppHost.waitUntil(() -> new File(parts, stem + "_2_2.mp4").exists() && isIdle(), 20000);
        assertEquals(3, state(sample));
        // The report's error toast names the missing block file.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(stem + "_2_1.mp4"));
        // The video is dropped from the sample's list of uploaded sources, which makes the next
        // run send it again from its first block.
        assertFalse(DataSupport.find(SampleSqlData.class, sample.getId()).getUpLoadSrc().contains(video.getName()));

        // the video was queued again: the next run sends it from its first block and the report accepts
        startUploadFromTab();
        AppHost.waitUntil(() -> state(sample) == 4, 20000);
        // The reassembled video on the server matches the recorded file byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                Files.readAllBytes(new File(serverSample(), "files/" + video.getName()).toPath()));
    }

    @Test
    public void uploadRequestNoticeRunsTheUploadAndReportsTheNoticeDone() throws Exception {
        // Answers without any photo, video or recording.
        SampleSqlData sample = answerInTheApp(null);

        main.findViewById(R.id.noticeTextView).performClick();
        main.findViewById(R.id.updateNotiextView).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.updateNoticeListView)).getRefreshableView();
        // Opens the upload notice at list position 1 of the pull-to-refresh list's inner ListView.
        list.performItemClick(null, 1, 0);
        Activity notice = AppHost.awaitNextStart(5000);
        assertTrue(AppHost.screenText(notice).contains("示例门店一"));
        notice.findViewById(R.id.startUploadButton).performClick();
        ShadowLooper.idleMainLooper();
        // Lets 500 ms of simulated time pass, so the delayed upload start reaches the mobile-data
        // dialog.
        AppHost.letTimePass(500);
        confirmMobileData();
        // The run must both upload the sample and mark notice N004 as done in the app's database.
        AppHost.waitUntil(() -> state(sample) == 4
                && DataSupport.where("NOTICEID = ?", "N004").find(NoticeSqlData.class).get(0).isDown(), 20000);

        assertTrue(new File(serverSample(), "result.json").exists());
        String reported = AppHost.serverUserState();
        // The server records N004 with the status "1".
        assertTrue(reported, reported.contains("\"N004\":[\"1\"]"));
    }

    @Test
    public void needLoginAnswerEndsTheRunAtTheLoginScreenWithTheSampleWaiting() throws Exception {
        SampleSqlData sample = answerInTheApp(null);
        // meanwhile the password is changed on the server
        int port = server.getPort();
        // The server is stopped and restarted on the same port, so the app's address still reaches
        // it, now with the password in accounts.json changed.
        server.stop();
        File accounts = new File(serverData, "accounts.json");
        Files.write(accounts.toPath(), AppHost.read(accounts).replaceAll("(\"PASSWORD\"\\s*:\\s*\")123456\"", "$1654321\"")
                .getBytes(StandardCharsets.UTF_8));
        server = SurveyServer.start(port, serverData);

        startUploadFromTab();
        // The run ends when the server refuses the old login and the start button is enabled
        // again.
        AppHost.waitUntil(this::isIdle, 20000);
        // Android hands the intent to the running MainActivity (singleTask)
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Delivers the intent to the existing MainActivity directly; MainActivity then opens
        // LoginActivity.
        main.onNewIntent(next);
        assertTrue(AppHost.awaitNextStart(5000) instanceof LoginActivity);
        assertEquals(3, state(sample));
        // The sample stays waiting in state 3, nothing reaches the server, and the seed user's
        // account row keeps isNeedUpLoadNote set.
        assertFalse(new File(serverSample(), "result.json").exists());
        assertTrue(DataSupport.where("USER = ?", AppHost.SEED_USER).find(AccountData.class).get(0).isNeedUpLoadNote());
    }

    @Test
    public void checkResourcesRestoresAMissingVideoFromItsBackup() throws Exception {
        AppHost.publishA1("getVideo", "true");
        SampleSqlData sample = answerInTheApp("video");
        File video = new File(AppHost.answerOf(AppHost.result(sample), "A1").getVideo());
        // The recorded bytes are kept to compare with both the restored file and the server's
        // copy.
        byte[] recorded = Files.readAllBytes(video.toPath());
        // the video has gone from the sample folder: the server misses it and the sample waits
        assertTrue(video.delete());
        startUploadFromTab();
        AppHost.waitUntil(this::isIdle, 20000);
        // The run fails and its toast names the missing video.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(video.getName()));
        assertEquals(3, state(sample));

        ((ListView) main.findViewById(R.id.uploadListView)).performItemClick(null, 0, 0);
        // Tapping row 0 opens UploadActivity for S001; its video bar starts at 0.
        UploadActivity upload = (UploadActivity) AppHost.awaitNextStart(5000);
        ProgressBar videoBar = (ProgressBar) upload.findViewById(R.id.videoProgressBar);
        assertEquals(0, videoBar.getProgress());
        // The menu starts the resource check; after 2 s of simulated time the test polls the
        // latest popup until its note reports completion.
        upload.findViewById(R.id.menuTextView).performClick();
        AppHost.letTimePass(2000);
        AppHost.waitUntil(() -> noteOf(AppHost.latestPopup()).startsWith("资源恢复完成"), 10000);
        PopupWindow pop = AppHost.latestPopup();
        assertEquals("资源恢复完成,请重新上传该样本!", noteOf(pop));
        // The file restored from its backup is byte-identical to the original recording.
        assertArrayEquals(recorded, Files.readAllBytes(video.toPath()));
        pop.getContentView().findViewById(R.id.sureButton).performClick();
        upload.findViewById(R.id.backTextView).performClick();

        startUploadFromTab();
        AppHost.waitUntil(() -> state(sample) == 4, 20000);
        assertArrayEquals(recorded, Files.readAllBytes(new File(serverSample(), "files/" + video.getName()).toPath()));
    }

    @Test
    public void checkResourcesListsABackupPhotoThatCannotBeRead() throws Exception {
        AppHost.publishA1("getPic", "true");
        SampleSqlData sample = answerInTheApp("pic");
        File pic = new File(AppHost.answerOf(AppHost.result(sample), "A1").getPic());
        // the photo has gone from the sample folder, and its backup no longer reads as an image
        assertTrue(pic.delete());
        // The SampleResSqlData row for the photo holds the path of its backup copy.
        SampleResSqlData res = DataSupport.where("ResName = ?", pic.getName()).find(SampleResSqlData.class).get(0);
        Files.write(new File(res.getBakResPath()).toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        // With invalid image data disallowed, Robolectric's BitmapFactory cannot decode the
        // overwritten backup.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        startUploadFromTab();
        AppHost.waitUntil(this::isIdle, 20000);

        ((ListView) main.findViewById(R.id.uploadListView)).performItemClick(null, 0, 0);
        UploadActivity upload = (UploadActivity) AppHost.awaitNextStart(5000);
        upload.findViewById(R.id.menuTextView).performClick();
        AppHost.letTimePass(2000);
        AppHost.waitUntil(() -> noteOf(AppHost.latestPopup()).startsWith("资源恢复完成"), 10000);
        // The note counts one failed resource and names the photo, and the photo is not recreated.
        assertTrue(noteOf(AppHost.latestPopup()).contains("有1个资源(" + pic.getName() + ")恢复失败"));
        assertFalse(pic.exists());
    }

    // ------------------------------------------------------------------ the upload screens

    /** The user opens the Upload tab, taps the upload button and, on mobile data, confirms. */
    private void startUploadFromTab() {
        main.findViewById(R.id.uploadTextView).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric's network counts as mobile data, so each start is followed by the
        // confirmation dialog.
        main.findViewById(R.id.startUploadButton).performClick();
        confirmMobileData();
    }

    /** Robolectric's network is mobile data: the upload asks first. */
    private void confirmMobileData() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails at once if no dialog is showing, rather than clicking a stale one.
        assertTrue(dialog != null && dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String noteOf(PopupWindow pop) {
        return ((TextView) pop.getContentView().findViewById(R.id.noteTextView)).getText().toString();
    }

    private boolean isIdle() {
        // The start button is disabled while a run is in progress, so enabled means no run is
        // active.
        return main.findViewById(R.id.startUploadButton).isEnabled();
    }

    private static int state(SampleSqlData sample) {
        // Looks the row up again by id, because the passed object holds the state from when it was
        // loaded.
        return DataSupport.find(SampleSqlData.class, sample.getId()).getState();
    }

    private File serverSample() {
        // The folder where the server keeps S001's result.json, files and parts for the seed user.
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
            // The microphone source is installed before anything else runs, so the recording
            // started below reads from the host microphone.
            ShadowAudioRecord.setSourceProvider(AppHost.HostMicrophone::new);
        }
        main = AppHost.logInAndDownloadSeedSample();
        AnswerActivity answer = (AnswerActivity) AppHost.openFromList(main, R.id.beginTextView, R.id.beginListView);

        // With recording published, the answer screen opens a popup; after 600 ms of simulated
        // time its sure button starts the recording.
        if ("record".equals(media)) {
            AppHost.letTimePass(600);
            answer.popupWindow.getContentView().findViewById(R.id.sureButton).performClick();
        }
        answer.findViewById(R.id.beginButton).performClick();
        // Waits until the first question shown is A1, where the media is attached.
        AppHost.waitUntil(() -> answer.cqNowData != null && "A1".equals(answer.cqNowData.getId()), 5000);
        if ("pic".equals(media)) {
            // Only image capture is answered: the output path comes from EXTRA_OUTPUT, a 320x240
            // JPEG is written there, and RESULT_OK is fed back.
            AppHost.hostCameraHandlesImageCaptureOnly();
            answer.findViewById(R.id.srcImageView).performClick();
            answer.popupWindow.getContentView().findViewById(R.id.picLayout).performClick();
            ShadowActivity.IntentForResult shot = Shadows.shadowOf(answer).getNextStartedActivityForResult();
            File cameraFile = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            AppHost.writeJpeg(cameraFile, 320, 240, ExifInterface.ORIENTATION_NORMAL);
            Shadows.shadowOf(answer).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        } else if ("video".equals(media)) {
            answer.findViewById(R.id.srcImageView).performClick();
            answer.popupWindow.getContentView().findViewById(R.id.videoLayout).performClick();
            ShadowActivity.IntentForResult asked = Shadows.shadowOf(answer).getNextStartedActivityForResult();
            // The recorder is built from the app's own intent: the first tap starts it, the file
            // is written, and after 2 s a second tap stops it and its result goes back to the
            // answer screen.
            RecorderVideoActivity recorder = Robolectric.buildActivity(RecorderVideoActivity.class, asked.intent).setup().get();
            recorder.findViewById(R.id.videoRecordButton).performClick();
            hostWrites(new File(asked.intent.getStringExtra("videoPath")), 2 * MIB + 500);
            AppHost.letTimePass(2000);
            recorder.findViewById(R.id.videoRecordButton).performClick();
            Shadows.shadowOf(answer).receiveResult(asked.intent, Activity.RESULT_OK, Shadows.shadowOf(recorder).getResultIntent());
        }
        // The remaining answers are the same for every media type, which keeps the uploaded
        // content comparable across tests.
        AppHost.clickCell(answer, "否");
        AppHost.nextQuestion(answer, "A3");
        AppHost.inputs(answer).get(0).setText("35");
        AppHost.nextQuestion(answer, "A4");
        AppHost.inputs(answer).get(0).setText("教师");
        AppHost.nextQuestion(answer, "A5");
        // The date cell shows empty text, so it is matched by "".
        AppHost.clickCell(answer, "");
        AppHost.pickDate();
        AppHost.nextQuestion(answer);
        answer.findViewById(R.id.overAnserButton).performClick();
        SampleSqlData sample = AppHost.seedSample();
        assertEquals(3, sample.getState());
        if ("record".equals(media)) {
            // Waits up to 10 s until the .raw file next to the recording path is gone before the
            // sample is returned.
            File raw = new File(AppHost.result(sample).getRecord().get(0).getPath() + ".raw");
            AppHost.waitUntil(() -> !raw.exists(), 10000);
        }
        return sample;
    }

    // ------------------------------------------------------------------ the host's devices

    /** What the host's camera, video encoder or microphone puts into the file the app named. */
    private static void hostWrites(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes equal sizes give equal bytes, so runs are repeatable.
        new Random(size).nextBytes(bytes);
        // Creates the parent folder in case the app has not yet created it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
