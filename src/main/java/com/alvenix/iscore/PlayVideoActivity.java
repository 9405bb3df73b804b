/*
 * Plays the video file named by the "path" extra in a VideoView with media controls and closes the
 * screen when playback completes. The playback position is saved in onPause and restored in
 * onResume, so returning to the screen resumes where it stopped.
 */
package com.alvenix.iscore;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class PlayVideoActivity extends Activity {

    private VideoView videoView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        String path = getIntent().getStringExtra("path");
        videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(path);
        videoView.requestFocus();
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        mediaController.setMediaPlayer(videoView);
    }
    /**
     * Position in milliseconds; because onResume also runs right after onCreate, the first call
     * seeks to 0 before starting.
     */
    int curPosition = 0;
    protected void onResume() {
        super.onResume();
        videoView.resume();
        videoView.seekTo(curPosition);
        videoView.start();
    }

    protected void onPause() {
        super.onPause();
        // The position is read before pausing so the next onResume can seek back to it.
        curPosition= videoView.getCurrentPosition();
        videoView.pause();
    }
}
