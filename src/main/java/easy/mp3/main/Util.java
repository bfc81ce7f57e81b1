/*
 * Static helpers used across the app: duration formatting and parsing, file-name cleanup, two MD5
 * hex encoders, process exit, reader and HTTP request cleanup, and storage and network checks. The
 * storage checks show their own toast when they fail, so callers only branch on the boolean.
 * hasFreeSpace builds on isSdCardMounted. Several helpers swallow exceptions and return a neutral
 * value, such as an empty string or false, instead of throwing.
 */
package easy.mp3.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.security.MessageDigest;

import org.apache.commons.httpclient.methods.GetMethod;

public final class Util {
	private static final char[] hexDigits = "0123456789abcdef".toCharArray();
	private static final String[] hexStrings = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String formatDuration(int duration) {
		// Seconds to m:ss with zero-padded seconds and unbounded minutes, e.g. 59 gives "0:59" and
		// 3725 gives "62:05".
		return String.format("%d:%02d", duration / 60, duration % 60);
	}
	
	public static String sanitizeFileName(String s) {
		StringBuilder sb = new StringBuilder();
		// Each listed character becomes a space; the result is then trimmed, space runs are
		// collapsed and the text is lower-cased, e.g. " A/B:C " gives "a b c".
		char excludes[] = { '/', ':', '*', '?', '<', '>', '|', '"' };
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			for (int j = 0; j < excludes.length; j++) {
				if (ch == excludes[j])
					ch = ' ';
			}

			sb.append(ch);
		}

		return sb.toString().trim().replaceAll(" +", " ").toLowerCase();
	}

	public static String md5(String s, String key) {
		String str = "";
		// The key is appended before hashing and the platform default charset is used for the
		// bytes; the result is 32 lowercase hex chars, or "" if hashing fails.
		s = s + key;
		
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(s.getBytes());
			byte digest[] = messagedigest.digest();
			
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (int i = 0; i < digest.length; i++) {
				// High nibble first, so the byte 0x3c becomes "3c".
				sb.append(hexDigits[(digest[i] & 0xf0) >>> 4]);
				sb.append(hexDigits[digest[i] & 0xf]);
			}
			str = sb.toString();
		} catch (Exception ignored) {
		}
		return str;
	}

	/**
	 * Gives the same output as the loop in md5: signed bytes are shifted into 0..255, e.g. -1
	 * becomes 255 and prints "ff".
	 */
	private static String toHex(byte binBytes[]) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < binBytes.length; i++) {
			int n = binBytes[i];
			if (n < 0)
				n += 256;
			int d1 = n / 16;
			int d2 = n % 16;
			sb.append(hexStrings[d1]).append(hexStrings[d2]);
		}

		return sb.toString();
	}

	/**
	 * Ends the process at once with no finish or service stop, so callers do those first, as
	 * ExitListener does.
	 */
	public static void exitApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Each close is tried on its own, so a failure on the reader still lets abort() and releaseConnection() run.
	 */
	public static void closeStreams(BufferedReader reader, GetMethod request) {
		try {
			if (reader != null)
				reader.close();
		} catch (Exception ignored) {
		}

		try {
			if (request != null) {
				request.abort();
				request.releaseConnection();
			}
		} catch (Exception ignored) {
		}
	}

	public static boolean isSdCardMounted(Context context) {
		// Only the MEDIA_MOUNTED state passes; read-only or absent storage returns false after a
		// long toast.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "Please mount your SD card first!", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Unlike md5, the caller chooses the charset and no key is appended; an unknown charset prints
	 * a stack trace and yields "".
	 */
	public static String md5Charset(String s, String charSet) {
		String retStr = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			retStr = toHex(md.digest(s.getBytes(charSet)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retStr;
	}

	public static boolean hasFreeSpace(Context context) {
		try {
			if (isSdCardMounted(context)) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getAbsolutePath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// Computed in long so large cards do not overflow, e.g. 4096 * 2560 = 10485760
				// bytes, which is exactly 10 MB.
				long free = blockSize * availableBlocks;

				// more than 10 MB is required
				if (free <= 10L * 1024L * 1024L) {
					// The limit is inclusive, so exactly 10485760 free bytes is rejected; when the
					// card is not mounted, isSdCardMounted has already shown its own toast and
					// false is returned without this one.
					Toast.makeText(context, "There is not enough free space on your SD card!", Toast.LENGTH_LONG)
							.show();
					return false;
				} else {
					return true;
				}
			}
		} catch (Exception ignored) {
		}

		return false;
	}

	public static boolean fileExists(String filePath) {
		return new File(filePath).exists();
	}

	// parses "mm:ss.xx" into milliseconds
	public static int parseDuration(String s) {
		// Fixed positions: minutes at 0-1, seconds at 3-4 and hundredths from 6 on, e.g.
		// "01:02.50" gives 60000 + 2000 + 500 = 62500 ms; a shorter string throws.
		return Integer.parseInt(s.substring(0, 2)) * 60 * 1000 + Integer.parseInt(s.substring(3, 5)) * 1000
				+ Integer.parseInt(s.substring(6)) * 10;
	}

	public static boolean isWifiConnected(Context context) {
		boolean flag = false;
		try {
			// Any failure, including no active network, where getActiveNetworkInfo returns null,
			// leaves the result false.
			flag = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception ignored) {
		}
		return flag;
	}
}
