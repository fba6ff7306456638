package net.video.trimmer.util;

import java.util.Locale;

/**
 * Formats a byte count for display, e.g. 1572864 as "1.5 MB".
 */
public class FileSizeFormatter {
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static String formatFileSize(long size) {
		if (size < 1024)
			return size + " B";
		int unit = (int) (Math.log(size) / Math.log(1024));
		return String.format(Locale.US, "%.1f %s", size / Math.pow(1024, unit), UNITS[unit]);
	}
}
