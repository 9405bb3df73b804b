/*
 * Drives the Notice and System tabs under Robolectric against a stub SurveyServer, covering the
 * reply to system notice N005 of project P001 and the crash-log upload. Tests log in through
 * AppHost, reach the notice with openSystemNotice, attach files by playing the camera app
 * (takePhoto) or feeding a fake microphone (record). They then compare what landed in the server's
 * data folder and user state with the local LitePal tables. Attachments are tracked through the
 * SystemSQLData draft, whose RESOURCE list draftFiles parses. openSystemNotice has to run before
 * tapSystemNotice, which uses the main activity it stores.
 */
package com.alvenix.iscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alvenix.data.NoticeSqlData;
import com.alvenix.data.SystemSQLData;
import com.alvenix.utils.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubserver.SurveyServer;

/**
 * The System tab and system notices with replies: a system notice's reply (text, camera photo,
 * recording) sent to the server, and the System tab's crash-log upload.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemJobTest {

    SurveyServer server;
    /**
     * The server's data folder, where reply files and uploaded logs end up.
     */
    File data;
    /**
     * Set by openSystemNotice and reused by tapSystemNotice; the crash-log test uses its own local
     * instead.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServerForApp();
        data = AppHost.serverData();
    }

    @After
    public void tearDown() {
        server.stop();
        // Drops the fake microphone record installs, so it does not feed later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void replyToSystemNoticeWithTextAndPhoto() throws Exception {
        SystemNoticeActivity notice = openSystemNotice();
        assertTrue(AppHost.screenText(notice).contains("本周请完成全部样本的访问"));
        // The notice's attachment is fetched into the app's local notice folder; up to 10 s is
        // allowed for it to appear.
        File attachment = new File(CommonUtils.getNoticeSrcPath(notice, "N005", "notice_system.txt"));
        AppHost.waitUntil(attachment::exists, 10000);
        assertEquals(AppHost.read(new File(data, "projects/P001/resources/notice_system.txt")), AppHost.read(attachment));

        ((EditText) notice.findViewById(R.id.contentEditText)).setText("已收到，本周完成");
        String photo = takePhoto(notice);
        notice.findViewById(R.id.sendTextView).performClick();
        // A sent reply finishes the notice activity.
        AppHost.waitUntil(notice::isFinishing, 20000);

        File reply = replyDir();
        String json = AppHost.read(new File(reply, "reply.json"));
        // reply.json holds the typed text and the photo's local path; the photo itself is stored
        // by name under files/.
        assertTrue(json, json.contains("\"REPLYCONTENT\":\"已收到，本周完成\""));
        assertTrue(json, json.contains(photo));
        assertTrue(new File(reply, "files/" + new File(photo).getName()).isFile());
        // The server's user state lists N005 with "3" once the reply is in.
        assertTrue(AppHost.serverUserState().contains("\"N005\":[\"3\"]"));
        // The notice's local row is gone after the reply goes through.
        assertEquals(0, DataSupport.where("NOTICEID = ?", "N005").find(NoticeSqlData.class).size());
        assertEquals("回复提交成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The server cannot store the recording: the photo sent before it is recorded in the draft, no
     * report goes out and the notice stays. Back on the notice the draft returns, and Send then
     * sends only the recording.
     */
    @Test
    public void replyWhoseFileUploadFailsIsKeptAndSentLater() throws Exception {
        SystemNoticeActivity notice = openSystemNotice();
        ((EditText) notice.findViewById(R.id.contentEditText)).setText("录音说明情况");
        String photo = takePhoto(notice);
        // the typed text is in the draft as soon as a file is attached
        assertTrue(DataSupport.where("NOTICEID = ?", "N005").find(SystemSQLData.class).get(0)
                .getContent().contains("\"REPLYCONTENT\":\"录音说明情况\""));
        String recording = record(notice);
        // The fake tone must come out as a non-empty MP3.
        assertTrue(recording, recording.endsWith(".mp3") && new File(recording).length() > 0);
        File reply = replyDir();
        File blocked = new File(reply, "files/" + new File(recording).getName());
        // A directory stands where the server would write the recording, so storing that one file
        // fails while the photo can still be written.
        assertTrue(new File(blocked, "in-the-way").mkdirs());

        notice.findViewById(R.id.sendTextView).performClick();
        AppHost.waitUntil(() -> "回复附件上传失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
        File sentPhoto = new File(reply, "files/" + new File(photo).getName());
        assertTrue(sentPhoto.isFile());
        assertFalse(AppHost.serverUserState().contains("\"N005\""));
        SystemSQLData draft = DataSupport.where("NOTICEID = ?", "N005").find(SystemSQLData.class).get(0);
        // Only the photo is in the draft's list of uploaded files, its path followed by a comma.
        assertEquals(photo + ",", draft.getUpdateSrc());
        notice.findViewById(R.id.backTextView).performClick();
        assertTrue(notice.isFinishing());

        // An old timestamp on the stored photo shows whether the resend writes it again: a rewrite
        // would change lastModified.
        sentPhoto.setLastModified(1000000L);
        // Removes the blocking directory so the recording can be stored on the second send.
        assertTrue(new File(blocked, "in-the-way").delete() && blocked.delete());
        SystemNoticeActivity again = tapSystemNotice();
        assertEquals("录音说明情况", ((EditText) again.findViewById(R.id.contentEditText)).getText().toString());
        // The reopened notice's attachment grid has an adapter count of 2.
        assertEquals(2, ((GridView) again.findViewById(R.id.actGridView)).getAdapter().getCount());
        again.findViewById(R.id.sendTextView).performClick();
        AppHost.waitUntil(again::isFinishing, 20000);
        assertTrue(new File(reply, "files/" + new File(recording).getName()).isFile());
        // Unchanged, so the second send did not upload the photo again.
        assertEquals(1000000L, sentPhoto.lastModified());
        assertTrue(AppHost.serverUserState().contains("\"N005\":[\"3\"]"));
        assertEquals(0, DataSupport.where("NOTICEID = ?", "N005").find(NoticeSqlData.class).size());
    }

    /**
     * A crash log placed in the app's log folder is offered for upload, sent to the server under
     * the user's logs, and deleted locally.
     */
    @Test
    public void crashLogUploadDeletesTheSentFile() throws Exception {
        MainActivity main = AppHost.logInToMain();
        File log = new File(Environment.getExternalStorageDirectory(), "shenlue/cache/ipf_log/crash-20240301.log");
        // mkdirs must return true, so the log folder must not exist before the test.
        assertTrue(log.getParentFile().mkdirs());
        Files.write(log.toPath(), "java.lang.IllegalStateException at AnswerActivity".getBytes(StandardCharsets.UTF_8));

        main.findViewById(R.id.systemTextView).performClick();
        // UploadLogLayout may not exist until the System tab has loaded, hence the wait.
        AppHost.waitUntil(() -> main.findViewById(R.id.UploadLogLayout) != null, 5000);
        main.findViewById(R.id.UploadLogLayout).performClick();
        // The toast counts the one log file written above.
        assertEquals("检测到错误日志个数：1", ShadowToast.getTextOfLatestToast());
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirm button sits in the negative slot.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 20000);

        assertFalse(log.exists());
        assertEquals("java.lang.IllegalStateException at AnswerActivity",
                AppHost.read(new File(data, "projects/P001/users/" + AppHost.SEED_USER + "/logs/crash-20240301.log")));
    }

    private File replyDir() {
        return new File(data, "projects/P001/users/" + AppHost.SEED_USER + "/replies/N005");
    }

    /** Logs in, opens the Notice tab's system sub-tab and taps the system notice's row. */
    private SystemNoticeActivity openSystemNotice() {
        main = AppHost.logInToMain();
        AppHost.awaitNotices();
        main.findViewById(R.id.settingNotiextView).performClick();
        AppHost.waitUntil(() -> main.findViewById(R.id.settingNoticeListView) != null, 5000);
        return tapSystemNotice();
    }

    /** Taps the system notice's row in the Notice tab's system list. */
    private SystemNoticeActivity tapSystemNotice() {
        // Position 1 is clicked only after the adapter holds more than one row; the click gets a
        // view built by the adapter and that row's id.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.settingNoticeListView)).getRefreshableView();
        AppHost.waitUntil(() -> list.getAdapter().getCount() > 1, 5000);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        return (SystemNoticeActivity) AppHost.awaitNextStart(5000);
    }

    /** Taps the photo entry; as the camera app, writes a JPEG to the asked file and returns RESULT_OK. Returns the attached file. */
    private String takePhoto(SystemNoticeActivity activity) throws Exception {
        activity.findViewById(R.id.addPicTextView).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The app picks the output file and passes it as EXTRA_OUTPUT; the photo is written
        // straight to that path.
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64 by 48 solid blue bitmap, saved as JPEG at quality 90.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream stream = new FileOutputStream(out.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // Result data is null, so the app has to read the photo from the file it asked for.
        Shadows.shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        return lastAttachment();
    }

    /**
     * Taps the recording entry with a microphone that gives a tone (10 ms per read, nothing left
     * once stopped), lets it run for a moment, and taps OK; waits for the MP3 to be attached.
     */
    private String record(SystemNoticeActivity activity) throws Exception {
        ShadowAudioRecord.setSourceProvider(mic -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                if (mic.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    return 0;
                }
                // At most 160 samples per read; i times pi over 8 completes a sine cycle every 16
                // samples, peaking at 8000 of the 16-bit range.
                int n = Math.min(size, 160);
                for (int i = 0; i < n; i++) {
                    audio[offset + i] = (short) (8000 * Math.sin(i * Math.PI / 8));
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return n;
            }
        });
        // Counted before the tap so the wait below can tell when the MP3 has been added.
        int before = draftFiles().length;
        activity.findViewById(R.id.addRecordTextView).performClick();
        // 300 ms of real time, about 30 reads at 10 ms each, before OK is tapped.
        Thread.sleep(300);
        AppHost.latestPopup()
                .getContentView().findViewById(R.id.okRecordImageView).performClick();
        AppHost.waitUntil(() -> draftFiles().length > before, 20000);
        return lastAttachment();
    }

    /** The reply's attachments as the draft in SystemSQLData holds them. */
    private String[] draftFiles() {
        List<SystemSQLData> drafts = DataSupport.where("NOTICEID = ?", "N005").find(SystemSQLData.class);
        // No draft row yet means no attachments.
        if (drafts.isEmpty()) {
            return new String[0];
        }
        String json = drafts.get(0).getContent();
        // 12 is the length of "RESOURCE":[ so the list starts right after the bracket and ends at
        // the last ] in the JSON; "RESOURCE":["/a.jpg","/b.mp3"]} gives /a.jpg and /b.mp3 once
        // quotes are stripped.
        String list = json.substring(json.indexOf("\"RESOURCE\":[") + 12, json.lastIndexOf(']'));
        // An empty array gives an empty string, which split would turn into one empty entry, hence
        // the check.
        return list.isEmpty() ? new String[0] : list.replace("\"", "").split(",");
    }

    private String lastAttachment() {
        String[] files = draftFiles();
        // Needs at least one attachment; callers use it right after adding one.
        return files[files.length - 1];
    }
}
