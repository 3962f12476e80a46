/*
 * Holds one text file's content as a string that callers edit with regular expressions, and
 * rewrites the whole file after each edit. init must run first: it loads the content and comment
 * prefix through TextFileUtils. The edit methods then work on that shared content field, while
 * backup copies the file on disk beside itself and reports through UserMessageHelper.
 */
package io.velradex.onpremise.agents.commons.io;

import io.velradex.onpremise.agents.commons.UserMessageHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFileWrapper extends File {

	private String path;
	/**
	 * Stays empty until init runs, so an edit made before that writes its result over the whole
	 * file.
	 */
	private String content = "";
	private String commentPrefix = "#";
	private static final String newLine = java.lang.System.getProperty("line.separator");
	private UserMessageHelper userMessageHelper;
	private String backupExtension = "slbak";

	/**
	 * 
	 * @param path
	 *            path to the file whose content to wrap
	 */
	public TextFileWrapper(String path, UserMessageHelper userMessageHelper, String backupFileExtension) {
		super(path);
		this.path = super.getAbsolutePath();
		this.userMessageHelper = userMessageHelper;
		backupExtension = backupFileExtension;
	}

	public void init() throws IOException {
		TextFileUtils textFileUtils = new TextFileUtils();
		this.content = textFileUtils.getContent(path);
		this.commentPrefix = textFileUtils.getCommentPrefix(path);
	}

	public String getCommentPrefix() {
		return commentPrefix;
	}

	/**
	 * MULTILINE makes ^ and $ match at each line's start and end, so "^key=" finds a key on any
	 * line; a null content, possible through setContent, gives false.
	 */
	public boolean contains(String regex) {
		if (content != null) {
			Pattern p = Pattern.compile(regex, Pattern.MULTILINE);
			
			Matcher m = p.matcher(content);
			if (m.find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The replacement follows Matcher syntax, so $n inserts group n and a literal $ or backslash
	 * needs escaping; with no match the content stays as it was, yet the file is still rewritten.
	 */
	private String replaceFirst(String regex, String replacement, boolean isMultiLine) {
		Pattern p;
		if (isMultiLine) {
			p = Pattern.compile(regex, Pattern.MULTILINE);
			
		}  else {
			p = Pattern.compile(regex);
		}
		Matcher m = p.matcher(content);
		content = m.replaceFirst(replacement);
		updateFileContent();
		return content;
	}

	public String replaceAll(String regex, String replacement) {
		return replaceAll(regex,replacement, true);
	}

	public String replaceAll(String regex, String replacement, boolean isMultiLine) {
		Pattern p;
		if (isMultiLine) {
			p = Pattern.compile(regex, Pattern.MULTILINE);
			
		}  else {
			p = Pattern.compile(regex);
		}
		Matcher m = p.matcher(content);
		content = m.replaceAll(replacement);
		updateFileContent();
		return content;
	}

	public String insertBeforeSelector(String regex, String textToInsert, boolean isMultiLine) {
		// Wrapping the selector in a group makes $1 the whole match, and only the first match gets
		// the insert. For example, content "a\nb" with selector "^b" and text "x" becomes "a\nx" +
		// newLine + "b".
		content = replaceFirst("(" + regex + ")", textToInsert + newLine + "$1",isMultiLine);
		updateFileContent();
		return content;
	}

	public String insertAfterSelector(String regex, String textToInsert, boolean isMultiLine) {
		content = replaceFirst("(" + regex + ")", "$1" + newLine + textToInsert,isMultiLine);
		updateFileContent();
		return content;
	}

	public void append(String text) {
		content += newLine + text;
		updateFileContent();
	}

	public boolean backup() {
		try {
			// For example, path /opt/app.conf with extension "bak" checks /opt/app.conf.bak. An
			// existing backup is kept and the call returns false.
			if (FileAndFolderUtils.isFileExists(path + "." + backupExtension)) {
				userMessageHelper.printError("Did not create '" + path + "." + backupExtension
						+ "' because backup file already exists.");
				return false;
			}
			String backup = FileAndFolderUtils.createBackupFile(path, backupExtension);
			userMessageHelper.println("Created '" + backup + "' as backup file for '" + path + "'");
		} catch (Exception e) {
			userMessageHelper.printError("Unable to create backup to '" + path + "'. Error: ", e);
			return false;
		}
		return true;
	}

	public void setContent(String content){
		// Changes memory only; the file keeps its old text until the next edit or
		// updateFileContent call.
		this.content = content;
	}
	
	public boolean updateFileContent() {
		try {
			// FileWriter truncates the file and encodes with the platform default charset, so the
			// full content replaces the old text.
			BufferedWriter out = new BufferedWriter(new FileWriter(path));
			out.write(content);
			out.close();
			return true;
		} catch (IOException e) {
			userMessageHelper.printError("Failed writing file to disk.", e);
			e.getMessage();
			e.printStackTrace();
			return false;
		}
	}
}
