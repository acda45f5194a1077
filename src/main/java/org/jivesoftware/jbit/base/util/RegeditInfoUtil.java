package org.jivesoftware.jbit.base.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads values under HKEY_LOCAL_MACHINE through the "reg query" command.
 */
public class RegeditInfoUtil {

	/**
	 * The data of value key under HKLM\path. "NoSuchKey" when reg fails (key or value absent, or
	 * no reg command), "NoSuchValue" when reg answers without a line for that value.
	 */
	public static String getLocalMachineValue(String path, String key) {
		String value = "NoSuchValue";
		try {
			ProcessBuilder pb = new ProcessBuilder("reg", "query", "HKLM\\" + path, "/v", key);
			pb.redirectErrorStream(true);
			Process process = pb.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			// A value line reads "    <key>    REG_SZ    <data>".
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.regionMatches(true, 0, key, 0, key.length())) {
					String rest = line.substring(key.length());
					if (rest.length() > 0 && Character.isWhitespace(rest.charAt(0))) {
						rest = rest.trim();
						if (rest.startsWith("REG_")) {
							String[] parts = rest.split("\\s+", 2);
							value = parts.length > 1 ? parts[1] : "";
						}
					}
				}
			}
			reader.close();
			if (process.waitFor() != 0) {
				return "NoSuchKey";
			}
		} catch (Exception e) {
			return "NoSuchKey";
		}
		return value;
	}

}
