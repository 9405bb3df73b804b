/*
 * Records the microphone as 16 kHz mono 16-bit PCM on a background thread into a raw file next to
 * the target path, then converts it to MP3 with FLameUtils and deletes the raw file. start ends
 * any current recording and hands the previous thread to the new task, which joins it before
 * recording, so two recordings never run at once. stop only clears a volatile flag; closing the
 * file, conversion and cleanup then run on the recording thread.
 */
package shenlue.ExeApp.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 全程录音：start(path) 后在后台线程把麦克风(16000Hz 单声道 16 位 PCM)录到 mp3 文件旁的临时 raw 文件，
 * stop() 后录音线程收尾，把 raw 转成 path 指定的 mp3，再删除 raw 文件。
 */
public class Mp3EncodeClient {

	private static final String TAG = "Mp3EncodeClient";

	private static final int SAMPLE_RATE = 16000;

	// 当前的录音，没有录音时为 null
	private RecordTask recordTask;

	/**
	 * This field is kept after stop, so the next start can pass it to the new task to wait on.
	 */
	private Thread recordThread;

	public Mp3EncodeClient(Context context) {
	}

	public void start(String path) {
		// 正在录的先结束，同一时间只写一个文件
		stop();
		// recordThread is read here before it is replaced, so the new task gets the previous
		// thread, or null on the first start.
		recordTask = new RecordTask(path, recordThread);
		recordThread = new Thread(recordTask);
		recordThread.start();
	}

	/**
	 * 只通知录音线程结束；转 mp3 在录音线程里完成。没有在录音时什么也不做。
	 */
	public void stop() {
		if (recordTask != null) {
			recordTask.isRecording = false;
			recordTask = null;
		}
	}

	private static class RecordTask implements Runnable {

		/**
		 * The flag is written by the caller's thread and read by the loop, hence volatile; the
		 * loop notices a stop once its current read returns.
		 */
		volatile boolean isRecording = true;

		private String path;

		// 上一段录音的线程，要等它转完 mp3 再开始(路径可能相同)
		private Thread previousThread;

		RecordTask(String path, Thread previousThread) {
			this.path = path;
			this.previousThread = previousThread;
		}

		@Override
		public void run() {
			if (previousThread != null) {
				try {
					// If the wait is interrupted, the interruption is printed and recording starts
					// anyway.
					previousThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// For the path "a.mp3", the PCM goes to "a.mp3.raw".
			String rawPath = path + ".raw";
			File mp3File = new File(path);
			if (mp3File.getParentFile() != null && !mp3File.getParentFile().exists()) {
				mp3File.getParentFile().mkdirs();
			}

			int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// getMinBufferSize returns a negative error code for an unsupported format; the
			// fallback of 32000 bytes is one second of 16-bit mono at 16 kHz.
			if (minBufferSize <= 0) {
				minBufferSize = SAMPLE_RATE * 2;
			}
			AudioRecord audioRecord = null;
			OutputStream output = null;
			try {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
				output = new BufferedOutputStream(new FileOutputStream(rawPath));
				// The short buffer holds half as many samples as the byte size, and bytes has two
				// bytes per sample, so one read always fits.
				short[] buffer = new short[minBufferSize / 2];
				byte[] bytes = new byte[buffer.length * 2];
				audioRecord.startRecording();
				while (isRecording) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read <= 0) {
						// When there is no data or an error code, the loop waits briefly instead
						// of spinning.
						Thread.sleep(10);
						continue;
					}
					// 高字节在前，和 Audio 写出的 raw 一致
					for (int i = 0; i < read; i++) {
						bytes[i * 2] = (byte) ((buffer[i] >> 8) & 0xff);
						bytes[i * 2 + 1] = (byte) (buffer[i] & 0xff);
					}
					output.write(bytes, 0, read * 2);
				}
			} catch (Exception e) {
				// A failure anywhere in the try still reaches the finally block, which stops and
				// releases the recorder and closes the file.
				Log.e(TAG, "录音失败：" + path, e);
			} finally {
				if (audioRecord != null) {
					try {
						audioRecord.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					audioRecord.release();
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			File rawFile = new File(rawPath);
			// Conversion runs whenever a raw file exists, even one cut short by an error, and the
			// raw file is deleted whatever raw2mp3 returns.
			if (rawFile.exists()) {
				FLameUtils lameUtils = new FLameUtils(1, SAMPLE_RATE, 96);
				boolean result = lameUtils.raw2mp3(rawPath, path);
				Log.i(TAG, "raw2mp3 " + path + " : " + result);
				rawFile.delete();
			}
		}
	}
}
