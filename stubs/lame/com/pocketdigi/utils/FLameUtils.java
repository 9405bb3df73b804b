// Stand-in for the native LAME wrapper com.pocketdigi.utils.FLameUtils (libmp3lame over JNI).
// It hands the work to the pure-Java LAME port de.sciss:jump3r (de.sciss.jump3r.lowlevel.LameEncoder).
package com.pocketdigi.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * Encodes a headerless raw PCM file (16-bit signed, big-endian, as utils/Audio writes it with
 * DataOutputStream.writeShort) into an MP3 file.
 */
public class FLameUtils {

	private int numChannels;
	private int sampleRate;
	private int bitRate;

	/**
	 * @param channels   number of channels in the raw input (1 = mono)
	 * @param sampleRate sample rate of the raw input in Hz
	 * @param brate      MP3 bit rate in kbit/s
	 */
	public FLameUtils(int channels, int sampleRate, int brate) {
		this.numChannels = channels;
		this.sampleRate = sampleRate;
		this.bitRate = brate;
	}

	/**
	 * Converts the raw PCM file at raw into an MP3 file at mp3.
	 *
	 * @return true when the MP3 file was written, false when the input could not be read or the
	 *         output could not be written
	 */
	public boolean raw2mp3(String raw, String mp3) {
		InputStream in = null;
		OutputStream out = null;
		LameEncoder encoder = null;
		try {
			in = new BufferedInputStream(new FileInputStream(raw));
			out = new BufferedOutputStream(new FileOutputStream(mp3));

			AudioFormat format = new AudioFormat(sampleRate, 16, numChannels, true, true);
			encoder = new LameEncoder(format, bitRate,
					numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_AUTO,
					LameEncoder.QUALITY_MIDDLE, false);

			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] buffer = new byte[encoder.getMP3BufferSize()];
			int frameBytes = 2 * numChannels;

			int filled = 0;
			int read;
			while ((read = in.read(pcm, filled, pcm.length - filled)) != -1) {
				filled += read;
				if (filled == pcm.length) {
					int len = encoder.encodeBuffer(pcm, 0, filled, buffer);
					out.write(buffer, 0, len);
					filled = 0;
				}
			}
			// a trailing partial sample frame is dropped
			filled -= filled % frameBytes;
			if (filled > 0) {
				int len = encoder.encodeBuffer(pcm, 0, filled, buffer);
				out.write(buffer, 0, len);
			}
			int len = encoder.encodeFinish(buffer);
			out.write(buffer, 0, len);
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (encoder != null) {
				encoder.close();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
