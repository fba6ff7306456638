package net.video.trimmer.util;

import java.util.Locale;

public class TimeUtils {

	/** Formats milliseconds as hours, minutes and seconds, e.g. 65000 as "00:01:05". */
	public static String toFormattedTime(int time) {
		int seconds = time / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
