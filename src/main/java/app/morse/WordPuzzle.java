/*
 * Supplies the puzzle pieces: a random word from the bundled word list, a copy of it with some
 * letters replaced by '?', and a shuffled set of candidate letters holding every hidden letter
 * plus random lowercase filler.
 */
package app.morse;

import android.content.Context;
import android.text.TextUtils;

import com.evlanor.tool.morsegen.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.Random;

public abstract class WordPuzzle {
	private static int wordCount = 5669;
	private static String alphabet;
	static {
		alphabet = "abcdefghijklmnopqrstuvwxyz";
	}

	/**
	 * Hidden letters fill the front in word order and the remaining places get random letters, so
	 * "studio" with mask "s?ud??" and size 8 starts as "tio" plus five random letters before the
	 * swaps. size must be at least the number of '?' in mask.
	 */
	public static String fillMaskedRandom(String word, String mask,
			int size) {
		char[] letters = new char[size];
		int i = mask.length();
		int k = 0;
		int j = 0;
		Random random = new SecureRandom();
		while (k < i) {
			if (mask.charAt(k) == '?') {
				letters[j] = word.charAt(k);
				j++;
			}
			k++;
		}
		k = j;
		while (k < size) {
			letters[k] = alphabet.charAt(random.nextInt(alphabet
					.length()));
			k++;
		}
		// shuffle by swapping random positions with the first one
		k = 0;
		j = 15;
		while (k < j) {
			i = random.nextInt(size);
			char c = letters[0];
			letters[0] = letters[i];
			letters[i] = c;
			k++;
		}
		return new String(letters);
	}

	/**
	 * Masks min(count, length) distinct positions, drawing again whenever a position is already
	 * masked; a null or empty word returns null.
	 */
	public static String maskRandomChars(String word, int count) {
		if (TextUtils.isEmpty(word)) {
			return null;
		}
		int k = word.length();
		int j = count;
		if (count >= k) {
			j = k;
		}
		char[] chars = word.toCharArray();
		int i = 0;
		Random random = new SecureRandom();
		while (i < j) {
			int m = random.nextInt(k);
			if (chars[m] == '?') {
				continue;
			}
			chars[m] = '?';
			i++;
		}
		return new String(chars);
	}

	public static String randomWord(Context context) {
		BufferedReader reader = null;
		String word;
		try {
			reader = new BufferedReader(
					new InputStreamReader(context.getResources().openRawResource(R.raw.words)));
			// Picks a line index from 0 to wordCount - 2 and reads past every line before it.
			int lineIndex = new SecureRandom().nextInt(wordCount - 1);
			int i = 0;
			while (i < lineIndex) {
				reader.readLine();
				i++;
			}
			word = reader.readLine();
			// Fixed fallbacks: "studio" when the list ends early, "hello" on a read exception,
			// "android" when closing the reader fails.
			if (null == word) {
				word = "studio";
			}
		} catch (Exception e) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					return "android";
				}
			}
			return "hello";
		} catch (Error e) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					return "android";
				}
			}
			throw e;
		}
		try {
			reader.close();
			return word;
		} catch (IOException e) {
			return "android";
		}
	}
}
