/*
 * Turns text into stereo 16-bit PCM tones at 8000 Hz and writes it as a WAV file. writeDtmfKey
 * maps a key number to a frequency pair through dtmfFrequencies and calls writeWavFile.
 * writeWavFile synthesizes the samples and writes them after a 44-byte header built from their
 * length. synthesizeSamples builds each dot, dash and silence once from sineWave and toPcmBytes,
 * then appends copies of them for each character. tone exposes the same conversion for a single
 * clip of fixed length.
 */
package app.morse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class MorseAudio {

	/**
	 * Timing is in units of unitSeconds: a dot lasts 1 unit and a dash 3. Each symbol is followed
	 * by 1 silent unit and each letter by 2 more, so letters are 3 units apart. With unitSeconds
	 * 0.1, a dot is 800 frames, or 3200 bytes.
	 */
	private static byte[] synthesizeSamples(String text, int lowFrequency, int highFrequency, double unitSeconds) {
		byte[] dot = toPcmBytes(sineWave(unitSeconds, 8000, lowFrequency), sineWave(unitSeconds, 8000, highFrequency));
		byte[] dash = toPcmBytes(sineWave(unitSeconds * 3.0D, 8000, lowFrequency), sineWave(unitSeconds * 3.0D, 8000, highFrequency));
		// A 0 Hz sine is all zeros, so these three arrays are silence of the given lengths.
		byte[] symbolGap = toPcmBytes(sineWave(unitSeconds, 8000, 0.0D), sineWave(unitSeconds, 8000, 0.0D));
		byte[] letterGap = toPcmBytes(sineWave(unitSeconds * 2.0D, 8000, 0.0D), sineWave(unitSeconds * 2.0D, 8000, 0.0D));
		byte[] wordGap = toPcmBytes(sineWave(unitSeconds * 4.0D, 8000, 0.0D), sineWave(unitSeconds * 4.0D, 8000, 0.0D));
		char[] chars = text.toLowerCase().toCharArray();
		ArrayList<Byte> samples = new ArrayList<Byte>(chars.length * 10);
		MorseTable morseTable = new MorseTable();
		int wordGapWritten = 0;
		for (char c : chars)
		{
			// stop adding characters once 1.5 MiB of PCM data is collected
			if (samples.size() > 1572864) {
				break;
			}
			int[] code = morseTable.getCode(c);
			// A run of characters with no code adds 4 silent units once, making 7 units after a
			// letter; because wordGapWritten starts at 0, leading codeless characters also add it.
			if (code == null)
			{
				if (wordGapWritten == 0)
				{
					wordGapWritten = 1;
					appendBytes(samples, wordGap);
				}
			}
			else {
				for (int symbol : code) {
					// Symbols other than 1 and 2 add nothing.
					switch(symbol){
						case 1:
							appendBytes(samples, dot);
							appendBytes(samples, symbolGap);
							break;
						case 2:
							appendBytes(samples, dash);
							appendBytes(samples, symbolGap);
							break;
					}
				}
				appendBytes(samples, letterGap);
				wordGapWritten = 0;
			}
		}
		byte[] result = new byte[samples.size()];
		int i = 0;
		while (i < samples.size())
		{
			result[i] = samples.get(i);
			i++;
		}
		return result;
	}

	/**
	 * Each frame takes four bytes, left then right, each sample little-endian; 0.5 scales to
	 * 16383, stored as 0xFF then 0x3F. right must be at least as long as left.
	 */
	private static byte[] toPcmBytes(double[] left, double[] right) {
		byte[] bytes = new byte[left.length * 4];
		int i = 0;
		int j = 0;
		while (j < left.length) {
			int leftSample = (short) (left[j] * 32767.0D);
			int rightSample = (short) (32767.0D * right[j]);
			bytes[i] = ((byte) (leftSample & 0xFF));
			bytes[(i + 1)] = ((byte) ((leftSample & 0xFF00) >>> 8));
			bytes[(i + 2)] = ((byte) (rightSample & 0xFF));
			bytes[(i + 3)] = ((byte) ((rightSample & 0xFF00) >>> 8));
			i += 4;
			j++;
		}
		return bytes;
	}

	private static double[] sineWave(double seconds, int sampleRate, double frequency) {
		// The sample count truncates, e.g. 0.05 s at 8000 Hz gives 400 samples.
		int count = (int) (seconds * sampleRate);
		double[] samples = new double[count];
		int i = 0;
		while (i < samples.length) {
			samples[i] = Math.sin(2.0D * frequency * Math.PI * i / sampleRate);
			i += 1;
		}
		return samples;
	}

	/**
	 * Multi-byte fields are little-endian. Bytes 4 to 7 hold dataLength plus the 36 header bytes
	 * that follow that field; byteRate is sampleRate times channels times 2 bytes, e.g. 8000 * 2 *
	 * 16 / 8 = 32000.
	 */
	private static byte[] wavHeader(int dataLength, short channels, int sampleRate) {
		byte[] header = new byte[44];
		int byteRate = sampleRate * channels * 16 / 8;
		header[0] = 82;
		header[1] = 73;
		header[2] = 70;
		header[3] = 70;
		header[4] = ((byte) (dataLength + 36 & 0xFF));
		header[5] = ((byte) ((dataLength + 36 & 0xFF00) >> 8));
		header[6] = ((byte) ((dataLength + 36 & 0xFF0000) >> 16));
		header[7] = ((byte) ((dataLength + 36 & 0xFF000000) >> 24));
		header[8] = 87;
		header[9] = 65;
		header[10] = 86;
		header[11] = 69;
		header[12] = 102;
		header[13] = 109;
		header[14] = 116;
		header[15] = 32;
		header[16] = 16;
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1;
		header[21] = 0;
		header[22] = ((byte) channels);
		header[23] = 0;
		header[24] = ((byte) (sampleRate & 0xFF));
		header[25] = ((byte) ((sampleRate & 0xFF00) >> 8));
		header[26] = ((byte) ((sampleRate & 0xFF0000) >> 16));
		header[27] = ((byte) ((sampleRate & 0xFF000000) >> 24));
		header[28] = ((byte) (byteRate & 0xFF));
		header[29] = ((byte) ((byteRate & 0xFF00) >> 8));
		header[30] = ((byte) ((byteRate & 0xFF0000) >> 16));
		header[31] = ((byte) ((byteRate & 0xFF000000) >> 24));
		header[32] = 4;
		header[33] = 0;
		header[34] = 16;
		header[35] = 0;
		header[36] = 100;
		header[37] = 97;
		header[38] = 116;
		header[39] = 97;
		header[40] = ((byte) (dataLength & 0xFF));
		header[41] = ((byte) ((dataLength & 0xFF00) >> 8));
		header[42] = ((byte) ((dataLength & 0xFF0000) >> 16));
		header[43] = ((byte) ((dataLength & 0xFF000000) >> 24));
		return header;
	}

	/**
	 * Stereo 16-bit PCM at 8000 Hz, lowFrequency on the left channel and highFrequency on the
	 * right. 0 Hz on both gives silence.
	 */
	public static byte[] tone(double seconds, double lowFrequency, double highFrequency) {
		return toPcmBytes(sineWave(seconds, 8000, lowFrequency), sineWave(seconds, 8000, highFrequency));
	}

	public static boolean writeDtmfKey(String text, int key, double unitSeconds, File file) {
		int[] frequencies = dtmfFrequencies(key);
		return writeWavFile(text, frequencies[0], frequencies[1], unitSeconds, file);
	}

	/**
	 * Keys not listed share the default pair, e.g. key 1 returns {770, 1477}; writeWavFile puts
	 * the first entry on the left channel.
	 */
	public static int[] dtmfFrequencies(int key) {
		int lowFrequency;
		int highFrequency;
		switch (key) {
			default:
				lowFrequency = 770;
				highFrequency = 1477;
				break;
			case 0:
				lowFrequency = 941;
				highFrequency = 1336;
				break;
			case 7:
				lowFrequency = 852;
				highFrequency = 1209;
				break;
			case 9:
				lowFrequency = 852;
				highFrequency = 1477;
				break;
			case 10:
				lowFrequency = 941;
				highFrequency = 1209;
				break;
			case 11:
				lowFrequency = 941;
				highFrequency = 1477;
				break;
			case 12:
				lowFrequency = 697;
				highFrequency = 1633;
				break;
			case 14:
				lowFrequency = 852;
				highFrequency = 1633;
				break;
			case 15:
				lowFrequency = 941;
				highFrequency = 1633;
				break;
			case 34:
				lowFrequency = 425;
				highFrequency = 425;
				break;
		}
		return new int[] { lowFrequency, highFrequency };
	}

	/**
	 * Returns false when the file could not be made or written whole; a partly written file is
	 * then deleted.
	 */
	public static boolean writeWavFile(String text, int lowFrequency, int highFrequency, double unitSeconds, File file) {
		byte[] samples = synthesizeSamples(text, lowFrequency, highFrequency, unitSeconds);
		OutputStream stream = null;
		boolean written = false;
		try {
			// If opening the file throws, stream stays null, written stays false and no delete is
			// attempted.
			stream = new BufferedOutputStream(new FileOutputStream(file));
			stream.write(wavHeader(samples.length, (short) 2, 8000));
			stream.write(samples);
			written = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					// Closing flushes the buffer, so a failure here can leave the data incomplete,
					// and the write counts as failed.
					stream.close();
				} catch (IOException e) {
					written = false;
					e.printStackTrace();
				}
			}
		}
		if (!written && stream != null) {
			file.delete();
		}
		return written;
	}

	/**
	 * Append bytes to collection.
	 *
	 * @param bytes Bytes to write.
	 * @param to Target where to write.
	 */
	private static void appendBytes(ArrayList<Byte> to, byte[] bytes) {
		for (byte b : bytes) {
			to.add(b);
		}
	}
}
