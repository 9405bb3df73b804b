/*
 * Records microphone audio as raw 16-bit mono PCM at 16000 Hz, plays audio files, and merges
 * recorded parts into one MP3. startAudio starts the recorder and a writer thread that copies
 * samples to a file while isRecording is true. stopAudio clears that flag, and the writer then
 * drains what is left, closes the file and sets isFinish. A later startAudio and
 * getInputCollection both poll isFinish every 30 ms before using the recorder or the files, so the
 * order is startAudio, stopAudio, then another part or the merge. All playback methods share the
 * one mediaPlayer field.
 */
package com.alvenix.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.widget.Toast;

import com.pocketdigi.utils.FLameUtils;
import com.alvenix.iscore.R;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Audio {

	AudioRecord mRecorder;
	/**
	 * Read by the writer thread's loop; volatile so that the value stopAudio sets on another
	 * thread is seen there.
	 */
	public volatile boolean isRecording = false;
	private short[] mBuffer;
	
	MediaPlayer mediaPlayer;
	
	/**
	 * Set true only by the writer thread once its output file is closed; the waiting loops spin on
	 * it, so it stays false while a part is being written.
	 */
	private volatile boolean isFinish = false;
	/**
	 * Once true, startAudio reuses the same AudioRecord instead of creating a new one.
	 */
	private boolean isInit = false;
	
	public void initRecorder() {
		int min = AudioRecord.getMinBufferSize(16000,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize returns bytes, and each 16-bit sample is two bytes, so the short buffer
		// has half as many elements; for example, a 1280-byte minimum gives 640 shorts.
		mBuffer = new short[min / 2];
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, min);
	}

	/**
	 * Returns true as soon as the work is scheduled. On the second and later calls the recording
	 * starts on a helper thread, so exceptions there are not caught here and cannot make this
	 * return false.
	 */
	public boolean startAudio(final String path) {
		try {
			if (!isInit) {
				initRecorder();
				mRecorder.startRecording();
				isInit = true;
				isRecording = true;
				isFinish = false;
				startBufferedWrite(new File(path));
			} else {
				// Runs on its own thread so that the caller is not blocked while the previous
				// writer finishes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// wait until the previous recording has been written out
						while (!isFinish) {
							try {
								Thread.sleep(30);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
						isRecording = true;
						isFinish = false;
						mRecorder.startRecording();
						startBufferedWrite(new File(path));
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void startBufferedWrite(final File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataOutputStream output = null;
				try {
					output = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(file)));
					int i = -1;
					while (isRecording) {
						// read blocks until samples arrive and returns the count read, or a
						// negative error code; with a negative count the inner loop writes
						// nothing.
						i = mRecorder.read(mBuffer, 0, mBuffer.length);
						for (int j = 0; j < i; j++) {
							// DataOutputStream writes each sample as two bytes, high byte first.
							output.writeShort(mBuffer[j]);
						}
					}

					// drain what is still buffered after stopping
					while (i > 0) {
						// Keeps reading after stop until read returns zero or an error code.
						i = mRecorder.read(mBuffer, 0, mBuffer.length);
						for (int j = 0; j < i; j++) {
							output.writeShort(mBuffer[j]);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (output != null) {
						try {
							output.flush();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Also reached after an IOException, so the waiting loops are released even when
				// the write failed.
				isFinish = true;
			}
		}).start();

	}

	public void stopAudio() {
		// Cleared before stop so that the writer leaves its main loop and moves on to draining.
		isRecording = false;
		try {
			mRecorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any failure while setting up or starting playback shows a toast and still reports
	 * completion, so the caller's listener fires whether playback ends normally or never starts.
	 */
	public void playAudio(Context context, String path) {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (onCompListener != null) {
						onCompListener.onFinsh();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.open_audio_fail,
					Toast.LENGTH_SHORT).show();
			if (onCompListener != null) {
				onCompListener.onFinsh();
			}
		}
	}

	public void resumeAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void pauseAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}
	
	public void stopPlayAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// With the field null, the position and duration getters return 0 and the other
			// controls do nothing until playAudio runs again.
			mediaPlayer = null;
		}
	}
	
	public void getAudioTime(String path) {
		// Leaves a prepared player in mediaPlayer, so a later getDuration call reads this file's
		// length.
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			mediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void seekTo(int cur) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(cur);
		}
	}
	
	public int getCurrentPosition() {
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}
	
	public int getDuration() {
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		} else {
			return 0;
		}
	}
	
	/**
	 * Waits on a background thread until the last part is written, then builds the input for
	 * conversion: a single path is used as it is, and otherwise all parts are appended in list
	 * order into a new file under folderPath. The result is converted to an MP3 named by the
	 * current time in milliseconds. The listener argument, not the field set by
	 * setOnRaw2mp3Listener, receives that path.
	 */
	public void getInputCollection(final Context context, final List<String> list, final String folderPath, final OnRaw2mp3Listener onRaw2mp3Listener){
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isFinish) {
					try {
						Thread.sleep(30);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				String collectionPath = null, mp3Path = "";
				// A one-item list skips copying entirely; an empty list takes the else branch and
				// yields an empty merged file.
				if(list.size() == 1){
					collectionPath = list.get(0);
				}else{
					collectionPath = folderPath + "/" + System.currentTimeMillis() + ".wav";
					File collectionFile = new File(collectionPath);
					
					if (!collectionFile.exists()) {
						try {
							collectionFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					FileOutputStream newOut = null;
					try {
						newOut = new FileOutputStream(collectionFile);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// concatenate the parts
					for (int i = 0; i < list.size(); i++) {
						File file = new File(list.get(i));
						FileInputStream in = null;
						try {
							in = new FileInputStream(file);
							byte[] b = new byte[in.available()];
							int len = b.length;
							while (in.read(b) > 0) {
								newOut.write(b, 0, len);
							}
							
							newOut.flush();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}

					try {
						if (newOut != null) {
							newOut.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				mp3Path = folderPath + "/" + System.currentTimeMillis() + ".mp3";
				FLameUtils lameUtils = new FLameUtils(1, 16000, 96);
				// The result of raw2mp3 is only printed; the listener is called whatever it
				// returns.
				System.out.println(lameUtils.raw2mp3(collectionPath, mp3Path));
				if (onRaw2mp3Listener != null) {
					onRaw2mp3Listener.onFinsh(mp3Path);
				}
			}
		}).start();
	}
	
	public interface OnCompListener {
		void onFinsh();
	}

	/**
	 * Used for both outcomes of playAudio; null means no callback.
	 */
	OnCompListener onCompListener;
	
	public void setOnCompListener(OnCompListener mOnCompListener) {
		onCompListener = mOnCompListener;
	}

	public interface OnRaw2mp3Listener {
		void onFinsh(String mp3Path);
	}

	OnRaw2mp3Listener onRaw2mp3Listener;
	
	public void setOnRaw2mp3Listener(OnRaw2mp3Listener mOnRaw2mp3Listener) {
		onRaw2mp3Listener = mOnRaw2mp3Listener;
	}

	
}
