/*
 * Shows a full-screen popup that plays the audio file at a given path and tracks its progress. It
 * closes when the user cancels, playback completes, or the popup is dismissed. showPlayPop
 * inflates the layout, starts playback, and schedules a one-second timer whose task posts to
 * handler, which updates the progress bar and the elapsed/total time text. Any dismissal stops the
 * audio and cancels the timer.
 */
package com.alvenix.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvenix.iscore.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordPlay {
	PopupWindow popupWindow;
	ProgressBar playProgressBar;
	TextView recordTimeTextView;
	/**
	 * One Audio instance is reused by every showPlayPop call on this object.
	 */
	Audio audio = new Audio();
	Context context;
	
	

	public void showPlayPop(Context context,View v,String audioPath) {
		this.context=context;
		View mPopView = LayoutInflater.from(context).inflate(R.layout.pop_play, null);
		recordTimeTextView = (TextView) mPopView.findViewById(R.id.recordTimeTextView);
		popupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		
		// Both the cancel button and the completion listener call dismiss, so cleanup lives only
		// here; nulling the timer fields lets a later showPlayPop create fresh ones.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				try {
					if(audio!=null){
						audio.stopPlayAudio();
					}
					if(mTimer!=null){
						mTimer.cancel();
						mTimer = null;
					}
					if(mTimerTask!=null){
						mTimerTask.cancel();
						mTimerTask=null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		// playAudio runs before setMax, so the duration is read after the path was given to Audio;
		// both views are found before the timer exists, so handler never sees them null.
		playAudio(audioPath);
		playProgressBar = (ProgressBar) mPopView.findViewById(R.id.playProgressBar);
		Button cancelButton= (Button) mPopView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(onClickListener);
		playProgressBar.setMax(audio.getDuration());
		audio.setOnCompListener(new Audio.OnCompListener() {
			
			@Override
			public void onFinsh() {
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
			}
		});
		
		mTimer = new Timer();  
        mTimerTask = new TimerTask(){  
            @Override  
            public void run() {  
            	// The task runs on the timer's own thread, so it only posts an empty message and
            	// leaves the view updates to handler.
            	handler.sendMessage(new Message());   
            }  
        };  
        // The first tick is immediate, then one every 1000 ms.
        mTimer.schedule(mTimerTask, 0, 1000);  
	}

	private void playAudio(String msg) {
		if(msg!=null){
			audio.playAudio(context, msg);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			audio.stopPlayAudio();
			if (popupWindow != null) {
				popupWindow.dismiss();
			}

		}
	};

	/**
	 * Created with no Looper argument in a field initializer, so messages run on the thread that
	 * constructed this RecordPlay, which must be the UI thread for these view updates.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			playProgressBar.setProgress(audio.getCurrentPosition());
			// Positions are integer-divided by 1000 before formatting, so 65432 becomes 65.
			recordTimeTextView.setText(TimeUtils.getRecordTime(audio.getCurrentPosition()/1000)+"/"+TimeUtils.getRecordTime(audio.getDuration()/1000));
		}
	};
	private Timer mTimer ;
	private TimerTask mTimerTask ;

	
}
