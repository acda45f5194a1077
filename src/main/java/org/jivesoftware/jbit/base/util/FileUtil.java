package org.jivesoftware.jbit.base.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * File helpers for the chat history: transcript file names, and the export files written by
 * LeadMessageJFileChooser and read back by DuctintoMessageJFileChooser (both in UTF-8).
 */
public class FileUtil {

	private static final Charset CHARSET = StandardCharsets.UTF_8;

	/** LeadMessageImpl.WriteMessagedb writes this in place of every ")" inside a statement. */
	private static final String PLACEHOLDER = "\\hbbdql19790904060606";

	/**
	 * Names, without the extension, of the files in dir whose name ends in "." + ext, sorted. A
	 * missing directory gives an empty list.
	 */
	public List<String> findTxtFile(File dir, String ext) {
		List<String> names = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			String end = "." + ext;
			for (File file : files) {
				String name = file.getName();
				if (file.isFile() && name.endsWith(end)) {
					names.add(name.substring(0, name.length() - end.length()));
				}
			}
		}
		Collections.sort(names);
		return names;
	}

	/** Whether a file or directory exists at path. */
	public boolean isExist(String path) {
		return new File(path).exists();
	}

	/** Writes sb to the file name, replacing what it held. */
	public static void writeToFile(String name, StringBuffer sb) throws IOException {
		Files.write(new File(name).toPath(), sb.toString().getBytes(CHARSET));
	}

	/**
	 * The insert statements of a file written by LeadMessageImpl.WriteMessagedb: the leading
	 * comment is skipped, the statements (each ends with ")" and a line break; a message text may
	 * span lines, but holds no ")") are split apart, the placeholder is turned back into ")" and the
	 * line breaks the export wrote as "\r\n" inside a text go back to "\n".
	 */
	public static List<String> readFileMessage(String name) {
		String text;
		try {
			text = new String(Files.readAllBytes(new File(name).toPath()), CHARSET);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (text.startsWith("/*") && text.indexOf("*/") != -1) {
			text = text.substring(text.indexOf("*/") + 2);
		}
		List<String> statements = new ArrayList<String>();
		for (String part : text.split("\\)\r\n")) {
			String sql = part.trim();
			if (sql.length() == 0) {
				continue;
			}
			if (!sql.endsWith(")")) {
				sql = sql + ")";
			}
			statements.add(sql.replace(PLACEHOLDER, ")").replace("\r\n", "\n"));
		}
		return statements;
	}
}
