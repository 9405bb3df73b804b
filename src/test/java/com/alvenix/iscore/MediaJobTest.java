/*
 * Robolectric tests for the answer screen's media menu, each built on the seeded sample S001. In
 * each test the server starts in setUp, one or more flags are published, and openFirstQuestion or
 * openSample logs in, downloads the sample and opens it. The test then does the host's part
 * itself: it writes the camera's output file, drives RecorderVideoActivity, GPSAmap or
 * AlbumActivity, feeds location fixes, or serves photos through HostGallery. Each test checks the
 * files in the sample folder, the SampleResSqlData rows and the answer saved once A1 is left for
 * A2. The answerScreen field and the static HostGallery.photos list carry state between the
 * helpers and the tests.
 */
package com.alvenix.iscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenix.data.SampleResSqlData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.Audio;
import com.alvenix.utils.SDUtils;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.SurveyServer;

/**
 * Photos, video, sound and location in answers (AnswerActivity's media menu, RecorderVideoActivity,
 * Audio/Mp3EncodeClient, GPSAmap, AlbumActivity) on a sample downloaded through the app from the
 * survey server's stand-in. The questionnaire's first question A1 is published with the media flag
 * each test needs, in the server's own data folder, as the project's designer would. The host's
 * parts are played through Robolectric's platform: a camera app that answers IMAGE_CAPTURE, a media
 * store with the gallery's photos, a microphone paced like speech, ShadowLocationManager's fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobTest {

    /**
     * Started in setUp and stopped in tearDown, so each test has its own server run.
     */
    SurveyServer server;
    /**
     * Set by openSample, so that tests can pause, resume or destroy the AnswerActivity that the
     * helpers opened.
     */
    ActivityController<AnswerActivity> answerScreen;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServerForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void photoAnswerIsSavedWithItsFileInTheResult() throws Exception {
        // The flag is published before the sample is downloaded, so the copy of question A1 that
        // the app reads already carries it.
        AppHost.publishA1("getPic", "true");
        AnswerActivity answer = openFirstQuestion();

        // the host's camera app takes IMAGE_CAPTURE requests only
        AppHost.hostCameraHandlesImageCaptureOnly();
        // The click starts the camera for a result; Robolectric only records the intent, which is
        // read on the next line.
        mediaMenu(answer).findViewById(R.id.picLayout).performClick();
        ShadowActivity.IntentForResult shot = Shadows.shadowOf(answer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // EXTRA_OUTPUT names the file the app expects the camera to fill; the test writes a
        // 1200×800 JPEG there, tagged with a 90° rotation.
        File cameraFile = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        AppHost.writeJpeg(cameraFile, 1200, 800, ExifInterface.ORIENTATION_ROTATE_90);
        // The returned Intent is empty, so the app must read the picture from the output file it
        // chose itself.
        Shadows.shadowOf(answer).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());

        // scaled to the project's resolution (900 px), turned by the EXIF angle, in the sample folder
        assertEquals(1, answer.actGridView.getAdapter().getCount());
        String picture = answer.upLoadSrcs.get(0);
        assertEquals(sampleDir(), new File(picture).getParentFile());
        // Worked size: 1200×800 scaled so the long side is 900 gives 900×600, and the 90° turn
        // makes it 600 wide and 900 high.
        BitmapFactory.Options size = imageSize(picture);
        assertEquals(600, size.outWidth);
        assertEquals(900, size.outHeight);

        // a tap on it shows it
        answer.actGridView.performItemClick(null, 0, 0);
        // Waits up to 5000 ms for the next activity the app starts.
        Activity viewer = AppHost.awaitNextStart(5000);
        assertTrue(viewer instanceof ImagePagerActivity);
        assertTrue(AppHost.screenText(viewer).contains("1/1"));

        // A1 needs a chosen option before nextQuestion can move to A2, and moving on is what saves
        // A1's answer.
        chooseFirstOption(answer);
        AppHost.nextQuestion(answer, "A2");
        assertEquals(picture, savedAnswer("A1").getPic());
        // Exactly one resource row is expected for the one photo: its name, its question, and a
        // backup path equal to the camera's original file.
        List<SampleResSqlData> rows = DataSupport.where("SAMPLEID = ?", "S001").find(SampleResSqlData.class);
        assertEquals(1, rows.size());
        assertEquals(new File(picture).getName(), rows.get(0).getResName());
        assertEquals("A1", rows.get(0).getSubjectId());
        assertEquals(cameraFile.getPath(), rows.get(0).getBakResPath());
    }

    @Test
    public void videoIsRecordedWithinTheProjectTimeAndReturnedAsPath() throws Exception {
        AppHost.publishA1("getVideo", "true");
        AnswerActivity answer = openFirstQuestion();

        mediaMenu(answer).findViewById(R.id.videoLayout).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(answer).getNextStartedActivityForResult();
        // Request code 5 is the one this test expects for video; the same intent is handed to the
        // recorder, so it gets the videoPath extra.
        assertEquals(5, asked.requestCode);
        RecorderVideoActivity recorder = Robolectric.buildActivity(RecorderVideoActivity.class, asked.intent).setup().get();
        recorder.findViewById(R.id.videoRecordButton).performClick();
        // The recorder writes to this path and returns it unchanged as "path".
        String videoPath = asked.intent.getStringExtra("videoPath");
        // the platform's encoder writes the file the recorder was given
        Files.write(new File(videoPath).toPath(), new byte[4096]);

        // the project allows 5 seconds (VIDEOTIME): the recorder stops by itself then
        AppHost.letTimePass(4000);
        assertFalse(recorder.isFinishing());
        AppHost.letTimePass(1500);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(recorder).getResultCode());
        Intent result = Shadows.shadowOf(recorder).getResultIntent();
        assertEquals(videoPath, result.getStringExtra("path"));
        Shadows.shadowOf(answer).receiveResult(asked.intent, Activity.RESULT_OK, result);

        assertEquals(1, answer.actGridView.getAdapter().getCount());
        // The backup keeps the video's file name in S001's backup folder; a length of 4096 shows
        // that every byte written was copied.
        File backup = new File(SDUtils.getSAMPLEDiskDir_bak("S001"), new File(videoPath).getName());
        assertTrue(backup.getPath().contains("DCIM/scorekit"));
        assertEquals(4096, backup.length());
        SampleResSqlData row = DataSupport.where("SAMPLEID = ?", "S001").find(SampleResSqlData.class).get(0);
        assertEquals(backup.getPath(), row.getBakResPath());

        answer.actGridView.performItemClick(null, 0, 0);
        // The player is started from the application context, so the start is read from the
        // application's shadow and not from the activity's.
        Intent play = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(videoPath, play.getStringExtra("path"));

        chooseFirstOption(answer);
        AppHost.nextQuestion(answer, "A2");
        assertEquals(videoPath, savedAnswer("A1").getVideo());
    }

    @Test
    public void wholeInterviewRecordingIsWrittenToTheSampleFolder() throws Exception {
        // Robolectric's AudioRecord now reads its samples from AppHost.HostMicrophone.
        ShadowAudioRecord.setSourceProvider(AppHost.HostMicrophone::new);
        // Replaces the begin page's empty action with startrecord in the published questionnaire.
        AppHost.publish("\"action\": \"\"", "\"action\": \"startrecord\"");   // the begin page's action
        AnswerActivity answer = openSample();

        // the begin page asks to record the whole interview
        AppHost.letTimePass(600);
        View ask = answer.popupWindow.getContentView();
        assertEquals("全程录音", ((TextView) ask.findViewById(R.id.noteTitleTextView)).getText().toString());
        ask.findViewById(R.id.sureButton).performClick();
        // The recording's path is already in the saved result while the recording is still
        // running.
        String path = savedResult().getRecord().get(0).getPath();
        // The name must be GR, then 14 digits, then .mp3.
        assertTrue(new File(path).getName().matches("GR\\d{14}\\.mp3"));
        assertEquals(sampleDir(), new File(path).getParentFile());
        // Real time passes here, so the recording thread captures some microphone input before the
        // interview is left.
        Thread.sleep(300);

        // the interviewer leaves the interview (back, a reason, interrupt): the recording ends
        answer.findViewById(R.id.backTextView).performClick();
        View leave = answer.popupWindow.getContentView();
        leave.findViewById(R.id.privateRadioButton).performClick();
        leave.findViewById(R.id.interruptButton).performClick();
        assertTrue(answer.isFinishing());
        // Runs the lifecycle of the finishing activity; this is what ends the recording.
        answerScreen.pause().stop().destroy();

        // The MP3 is ready once it exists and its .raw sibling is gone; the wait allows up to 10 s
        // for that.
        AppHost.waitUntil(() -> new File(path).exists() && !new File(path + ".raw").exists(), 10000);
        assertTrue(isMp3(new File(path)));
        // The path stored when recording started still points at the finished file.
        assertEquals(path, savedResult().getRecord().get(0).getPath());
    }

    @Test
    public void gpsAnswerTakesTheFirstFixOfTheHostLocation() throws Exception {
        AppHost.publishA1("getGps", "true");
        AnswerActivity answer = openFirstQuestion();
        // GPS is switched on before the map opens, so the map can receive fixes.
        LocationManager location = hostLocation(true);

        mediaMenu(answer).findViewById(R.id.gpsLayout).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(answer).getNextStartedActivityForResult();
        // Request code 3 is the one this test expects for the location map.
        assertEquals(3, asked.requestCode);
        GPSAmap map = Robolectric.buildActivity(GPSAmap.class, asked.intent).setup().get();
        // IsManualPosition is "1" in the project: the address search is offered
        assertEquals(View.VISIBLE, map.findViewById(R.id.searchLinearLayout).getVisibility());

        // The first fix arrives, then 2500 ms pass; the second fix comes later, and GPSMsg below
        // still holds the first fix's coordinates.
        Shadows.shadowOf(location).simulateLocation(fix(31.2304, 121.4737));
        AppHost.letTimePass(2500);
        Shadows.shadowOf(location).simulateLocation(fix(30.0, 120.0));   // later fixes are not taken
        AppHost.letTimePass(2500);
        // The menu button ends the map; the wait that follows allows time for it to finish.
        map.findViewById(R.id.menuTextView).performClick();
        AppHost.waitUntil(map::isFinishing, 5000);
        Intent result = Shadows.shadowOf(map).getResultIntent();
        assertEquals("true", result.getStringExtra("GPSIsOk"));
        // The message begins with the first fix's latitude and longitude, with no further data
        // between the separators after them.
        assertEquals("31.2304,121.4737;,;;;", result.getStringExtra("GPSMsg"));
        Shadows.shadowOf(answer).receiveResult(asked.intent, Shadows.shadowOf(map).getResultCode(), result);

        // the map picture, marked as a GPS picture, with its DCIM/scorekit backup
        String picture = answer.upLoadSrcs.get(0);
        // The "gps" name prefix is how a located picture is told apart; the no-fix case below
        // checks that it is missing.
        assertTrue(new File(picture).getName().startsWith("gps"));
        SampleResSqlData row = DataSupport.where("SAMPLEID = ?", "S001").find(SampleResSqlData.class).get(0);
        assertTrue(new File(row.getBakResPath()).exists());

        chooseFirstOption(answer);
        AppHost.nextQuestion(answer, "A2");
        ResultCqData a1 = savedAnswer("A1");
        assertEquals("31.2304,121.4737;,;;;", a1.getGps());
        assertEquals(picture, a1.getPic());
        assertEquals("", savedResult().getGPSAddress());   // the geocoder stand-in knows no address
    }

    @Test
    public void gpsQuestionWithoutProviderOrFixFallsBackToAGalleryPicture() throws Exception {
        AppHost.publishA1("getGps", "true");
        // A screenshot in the public Pictures folder becomes HostGallery's only row, id 0.
        File screenshot = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "map.jpg");
        AppHost.writeJpeg(screenshot, 800, 600, ExifInterface.ORIENTATION_NORMAL);
        hostGallery(screenshot.getPath());
        AnswerActivity answer = openFirstQuestion();

        // provider off: no map, a dialog sends the user to the location settings
        LocationManager location = hostLocation(false);
        Application app = RuntimeEnvironment.getApplication();
        // Drains the starts already queued, so the assertNull below sees only starts caused by the
        // menu click.
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // earlier starts, already carried out
        }
        mediaMenu(answer).findViewById(R.id.gpsLayout).performClick();
        // With the provider off, the click starts no map.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("问卷执行需要获取定位信息,请打开GPS权限！", Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's click handler on the main looper.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = Shadows.shadowOf(answer).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Request code 0 is what the app uses for the location settings screen.
        assertEquals(0, settings.requestCode);

        // provider on, but no fix: the map's picture comes back as no GPS picture, twice
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // First map run with no fix: its picture comes back without the "gps" prefix.
        mapWithoutFix(answer);
        assertFalse(new File(answer.upLoadSrcs.get(0)).getName().startsWith("gps"));
        chooseFirstOption(answer);
        // Leaving A1 is refused: the question stays A1 and a toast asks for a location.
        answer.findViewById(R.id.nextQuestionTextView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("A1", answer.cqNowData.getId());
        assertEquals("请在【右下角：\"+\"】点击【定位】，采集GPS信息", ShadowToast.getTextOfLatestToast());
        // A second failed map run is what brings up the gallery offer.
        mapWithoutFix(answer);

        // after the second failure the app asks for a located picture from the gallery
        View offer = answer.popupWindow.getContentView();
        assertEquals("定位提示-从相册选择一张定位图片",
                ((TextView) offer.findViewById(R.id.noteTitleTextView)).getText().toString());
        offer.findViewById(R.id.sureButton).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(answer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Shadows.shadowOf(answer).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0)));
        // Index 2, because the two pictures from the failed map runs are at 0 and 1.
        String picked = answer.upLoadSrcs.get(2);
        assertTrue(new File(picked).getName().startsWith("gps"));
        AppHost.nextQuestion(answer, "A2");
        // Checked with contains, because A1's picture value also holds the earlier pictures.
        assertTrue(savedAnswer("A1").getPic().contains(picked));
    }

    /** GPSAmap without any fix: "完成" does nothing until the map gives up (8 failed reports). */
    private void mapWithoutFix(AnswerActivity answer) {
        // Opens a new GPSAmap from the request that the menu click records.
        mediaMenu(answer).findViewById(R.id.gpsLayout).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(answer).getNextStartedActivityForResult();
        GPSAmap map = Robolectric.buildActivity(GPSAmap.class, asked.intent).setup().get();
        // An early tap on "完成", with no report yet, leaves the map open.
        map.findViewById(R.id.menuTextView).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(map.isFinishing());
        // 17000 ms of scheduler time is enough for the map to give up.
        AppHost.letTimePass(17000);
        map.findViewById(R.id.menuTextView).performClick();
        AppHost.waitUntil(map::isFinishing, 5000);
        Intent result = Shadows.shadowOf(map).getResultIntent();
        // "false" marks the missing fix; the same request and result code go back to the answer
        // screen.
        assertEquals("false", result.getStringExtra("GPSIsOk"));
        Shadows.shadowOf(answer).receiveResult(asked.intent, Shadows.shadowOf(map).getResultCode(), result);
    }

    @Test
    public void questionRecordingBecomesAnMp3WithANoticeWhileInTheBackground() throws Exception {
        // Same microphone source as the whole-interview test.
        ShadowAudioRecord.setSourceProvider(AppHost.HostMicrophone::new);
        AppHost.publishA1("getRecord", "true");
        AnswerActivity answer = openFirstQuestion();

        mediaMenu(answer).findViewById(R.id.recordLayout).performClick();
        // isNowRecord turns true as soon as the menu item is clicked.
        assertTrue(answer.isNowRecord);
        Thread.sleep(300);

        // the app goes to the background while recording: a notice says it is recording
        answerScreen.pause();
        // Runs the services the app has started or stopped, and records them in AppHost.services
        // by class.
        AppHost.followServices();
        Service notice = AppHost.services.get(NotificationService.class);
        assertNotNull(notice);
        Notification shown = Shadows.shadowOf(notice).getLastForegroundNotification();
        assertEquals("正在录音", Shadows.shadowOf(shown).getContentText().toString());
        // After resume, the service is gone again.
        answerScreen.resume();
        AppHost.followServices();
        assertFalse(AppHost.services.containsKey(NotificationService.class));

        // pause, resume, pause: the recording stays paused, in two pieces
        View pause = answer.popupWindow.getContentView().findViewById(R.id.pauseImageView);
        // First click pauses, the second resumes into a new piece, and the third pauses again.
        pause.performClick();
        Thread.sleep(300);
        pause.performClick();
        // the second piece starts once the first is written out
        AppHost.waitUntil(() -> answer.records.size() == 2 && new File(answer.records.get(1)).exists(), 5000);
        assertTrue(answer.isNowRecord);
        pause.performClick();
        assertFalse(answer.isNowRecord);
        assertEquals(2, answer.records.size());

        // done: the recording becomes one MP3 under the question, backed up in DCIM/scorekit
        answer.popupWindow.getContentView().findViewById(R.id.okRecordImageView).performClick();
        AppHost.waitUntil(() -> answer.upLoadSrcs.size() == 1, 10000);
        String mp3 = answer.upLoadSrcs.get(0);
        assertTrue(isMp3(new File(mp3)));
        SampleResSqlData row = DataSupport.where("SAMPLEID = ?", "S001").find(SampleResSqlData.class).get(0);
        assertTrue(row.getBakResPath().contains("DCIM/scorekit"));
        assertTrue(new File(row.getBakResPath()).exists());

        // a tap plays it back
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(1000, 0));
        answer.actGridView.performItemClick(answer.actGridView, 0, 0);
        // A popup with a play progress bar shows that playback started.
        assertNotNull(AppHost.latestPopup().getContentView().findViewById(R.id.playProgressBar));

        chooseFirstOption(answer);
        AppHost.nextQuestion(answer, "A2");
        assertEquals(mp3, savedAnswer("A1").getRecord());
    }

    /** The microphone is busy: the recording panel closes, and the question can still be left. */
    @Test
    public void recordingThatCannotStartLeavesTheQuestionFree() throws Exception {
        AppHost.publishA1("getRecord", "0");
        AnswerActivity answer = openFirstQuestion();
        // An Audio whose startAudio always returns false makes the recording fail to start.
        answer.audio = new Audio() {
            @Override
            public boolean startAudio(String path) {
                return false;
            }
        };
        mediaMenu(answer).findViewById(R.id.recordLayout).performClick();
        // The failure is reported by the record_error toast.
        assertEquals(answer.getString(R.string.record_error), ShadowToast.getTextOfLatestToast());

        chooseFirstOption(answer);
        AppHost.nextQuestion(answer, "A2");
    }

    @Test
    public void galleryGivesAtMostFivePicturesAndADeletedOneIsGone() throws Exception {
        // "5" is the per-question picture limit; the album's count of 5/5 below bears it out.
        AppHost.publishA1("getFromPic", "5");
        List<String> gallery = new ArrayList<>();
        File camera = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), "Camera");
        // Six 1600×1200 photos, one more than the limit.
        for (int i = 0; i < 6; i++) {
            File photo = new File(camera, "IMG_" + i + ".jpg");
            AppHost.writeJpeg(photo, 1600, 1200, ExifInterface.ORIENTATION_NORMAL);
            gallery.add(photo.getPath());
        }
        hostGallery(gallery.toArray(new String[0]));
        AnswerActivity answer = openFirstQuestion();

        mediaMenu(answer).findViewById(R.id.fromPicLayout).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(answer).getNextStartedActivityForResult();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, asked.intent).setup().get();
        GridView grid = album.findViewById(R.id.albumGridView);
        assertEquals(6, grid.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            // The sixth click is refused with the toast checked below.
            grid.performItemClick(null, i, i);
        }
        assertEquals("最多只能选择5张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("已选5/5", ((TextView) album.findViewById(R.id.albumCountTextView)).getText().toString());
        album.findViewById(R.id.albumSureButton).performClick();
        Shadows.shadowOf(answer).receiveResult(asked.intent, Shadows.shadowOf(album).getResultCode(),
                Shadows.shadowOf(album).getResultIntent());

        // five pictures, each scaled to the project's 900 px, in the sample folder
        assertEquals(5, answer.upLoadSrcs.size());
        for (String picture : answer.upLoadSrcs) {
            assertEquals(sampleDir(), new File(picture).getParentFile());
            assertEquals(900, imageSize(picture).outWidth);
        }

        // deleting one removes its file; the question then lacks a picture
        String deleted = answer.upLoadSrcs.get(0);
        GridView listed = answer.actGridView;
        // Builds the first row's view and clicks its delete button, as a user would.
        listed.getAdapter().getView(0, null, listed).findViewById(R.id.deleteImageView).performClick();
        assertEquals(4, answer.upLoadSrcs.size());
        assertFalse(new File(deleted).exists());
        chooseFirstOption(answer);
        // Leaving A1 is refused, because the question now lacks a required picture.
        answer.findViewById(R.id.nextQuestionTextView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("A1", answer.cqNowData.getId());
        assertEquals(answer.getString(R.string.not_pic), ShadowToast.getTextOfLatestToast());
    }

    // ---- the host: camera, microphone, location, gallery ----

    private static LocationManager hostLocation(boolean gpsOn) {
        // The system location manager; Robolectric shadows it.
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        // Only the GPS provider's enabled state is set.
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        return location;
    }

    private static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix is stamped with the current wall-clock time.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * Sets photos before the provider is built, and registers it under MediaStore.AUTHORITY so the
     * app's media queries reach it.
     */
    private static void hostGallery(String... photos) {
        HostGallery.photos = java.util.Arrays.asList(photos);
        Robolectric.buildContentProvider(HostGallery.class).create(MediaStore.AUTHORITY);
    }

    /** The host's media store: the photos in its gallery; deleting a row deletes its file. */
    public static class HostGallery extends ContentProvider {
        /**
         * Static, so hostGallery can fill it before Robolectric creates the instance; a row's _id
         * is its index in this list.
         */
        static List<String> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // With no projection, the row has only _id and _data.
            String[] columns = projection != null ? projection : new String[]{"_id", "_data"};
            MatrixCursor cursor = new MatrixCursor(columns);
            // A collection Uri ends in a non-numeric segment, so no id filter applies; a numeric
            // segment selects one row.
            String id = uri.getLastPathSegment();
            for (int i = 0; i < photos.size(); i++) {
                // One selection argument keeps only the photo whose path equals it; the selection
                // text itself is ignored.
                if (selectionArgs != null && selectionArgs.length == 1 && !selectionArgs[0].equals(photos.get(i))) {
                    continue;
                }
                // Example: …/media/0 keeps only index 0.
                if (id.matches("\\d+") && Integer.parseInt(id) != i) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // _id gets the index, and every other column requested gets the photo's path.
                    row[c] = columns[c].equals("_id") ? (Object) i : photos.get(i);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes the file at the index in the Uri and returns 1 on success; a non-numeric
            // segment throws NumberFormatException.
            return new File(photos.get(Integer.parseInt(uri.getLastPathSegment()))).delete() ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts and updates change nothing: they return null and 0.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // ---- the app's screens, as a user drives them ----

    /** Logs in, downloads QC001 and S001 from their notices, and opens S001 from the Sample tab. */
    private AnswerActivity openSample() throws Exception {
        // Logs in and downloads the seed notices, leaving the main screen open.
        MainActivity main = AppHost.logInAndDownloadSeedSample();
        main.findViewById(R.id.sampleTextView).performClick();
        ShadowLooper.idleMainLooper();
        ListView samples = main.findViewById(R.id.beginListView);
        // The item click gets a real row view from the adapter.
        samples.performItemClick(samples.getAdapter().getView(0, null, samples), 0, 0);
        // The app starts AnswerActivity from the application context, so the start is read from
        // the application's shadow.
        Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs create, start and resume, so the screen is ready for clicks.
        answerScreen = Robolectric.buildActivity(AnswerActivity.class, open).setup();
        return answerScreen.get();
    }

    /** The sample opened and its begin page passed: question A1 shows. */
    private AnswerActivity openFirstQuestion() throws Exception {
        AnswerActivity answer = openSample();
        // Passing the begin page loads A1; the wait allows up to 5 s for cqNowData to reach it.
        answer.findViewById(R.id.beginButton).performClick();
        AppHost.waitUntil(() -> answer.cqNowData != null && "A1".equals(answer.cqNowData.getId()), 5000);
        return answer;
    }

    /** The "+" button under the question: the media menu that the question allows. */
    private static View mediaMenu(AnswerActivity answer) {
        // The popup's content exists only after this click, so it is read afterwards.
        answer.findViewById(R.id.srcImageView).performClick();
        return answer.popupWindow.getContentView();
    }

    private static void chooseFirstOption(AnswerActivity answer) {
        // Chooses the first cell of the first block on the current question.
        answer.cqViewData.getBlock().get(0).getCellViewData().get(0).getView().performClick();
    }

    private static ResultQcData savedResult() {
        // The stored result for the seeded sample; it is read again on each call, so it reflects
        // the latest save.
        return AppHost.result(AppHost.seedSample());
    }

    private static ResultCqData savedAnswer(String id) {
        return AppHost.answerOf(savedResult(), id);
    }

    private static File sampleDir() {
        // S001's folder on app storage, where saved media is expected.
        return new File(SDUtils.getSAMPLEDiskDir(RuntimeEnvironment.getApplication(), "S001"));
    }

    private static BitmapFactory.Options imageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded: outWidth and outHeight are filled, and no pixels are
        // loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** An MPEG audio file: an ID3 tag or a frame sync at its start. */
    private static boolean isMp3(File file) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        // Needs more than 100 bytes, then "ID3" or an 11-bit frame sync; for example FF FB passes,
        // since FF & 0xff is 0xff and FB & 0xe0 is 0xe0.
        return b.length > 100 && ((b[0] == 'I' && b[1] == 'D' && b[2] == '3')
                || ((b[0] & 0xff) == 0xff && (b[1] & 0xe0) == 0xe0));
    }
}
