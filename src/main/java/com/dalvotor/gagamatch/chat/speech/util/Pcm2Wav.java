/*
 * Copies a raw PCM file into a new file behind a WAV header. convertAudioFiles reads the source
 * length from its channel before writing anything, because two of the header's size fields need
 * it. writeHeader then fills a 44-byte array, and the data follows in 4096-byte chunks. writeInt
 * and writeShort store the low byte first, as RIFF requires.
 */
package com.dalvotor.gagamatch.chat.speech.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PCM 转 WAV。Puts a 44-byte RIFF header in front of raw 16-bit mono PCM at the rate Iat records
 * (8000 Hz).
 */
public class Pcm2Wav {

	private static final int SAMPLE_RATE = 8000;
	private static final int CHANNELS = 1;
	private static final int BITS = 16;

	public Pcm2Wav() {
	}

	public void convertAudioFiles(String src, String target) throws Exception {
		FileInputStream fis = new FileInputStream(src);
		FileOutputStream fos = new FileOutputStream(target);
		try {
			long dataLen = fis.getChannel().size();
			writeHeader(fos, dataLen);
			byte[] buf = new byte[4096];
			int size;
			while ((size = fis.read(buf)) > 0) {
				fos.write(buf, 0, size);
			}
		} finally {
			fis.close();
			fos.close();
		}
	}

	private void writeHeader(FileOutputStream out, long dataLen) throws IOException {
		// 8000 × 1 × 16 / 8 gives 16000 bytes per second; block align at offset 32 is 1 × 16 / 8,
		// or 2 bytes per sample frame.
		long byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
		byte[] h = new byte[44];
		writeString(h, 0, "RIFF");
		// The RIFF size counts everything after this field, which is 36 header bytes plus the
		// data, so 16000 bytes of PCM gives 16036.
		writeInt(h, 4, (int) (dataLen + 36));
		writeString(h, 8, "WAVE");
		writeString(h, 12, "fmt ");
		writeInt(h, 16, 16);
		writeShort(h, 20, 1);
		writeShort(h, 22, CHANNELS);
		writeInt(h, 24, SAMPLE_RATE);
		writeInt(h, 28, (int) byteRate);
		writeShort(h, 32, CHANNELS * BITS / 8);
		writeShort(h, 34, BITS);
		writeString(h, 36, "data");
		writeInt(h, 40, (int) dataLen);
		out.write(h, 0, 44);
	}

	private static void writeString(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++)
			b[off + i] = (byte) s.charAt(i);
	}

	private static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	private static void writeShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}
}
