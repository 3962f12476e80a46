package io.velradex.onpremise.agents.commons.io;

import java.io.IOException;

/**
 * Reads text files that the build integrations edit.
 */
public class TextFileUtils {
	private static final String HASH_COMMENT = "#";
	private static final String SLASH_COMMENT = "//";

	public String getContent(String filePath) throws IOException {
		return io.velradex.onpremise.agents.infra.utils.TextFileUtils.getContent(filePath);
	}

	/**
	 * The line-comment prefix of the file's language: "//" for Gradle, Groovy, Kotlin, Scala and
	 * Java files, "#" otherwise (properties, shell, YAML...).
	 */
	public String getCommentPrefix(String filePath) {
		String lowerCasePath = filePath.toLowerCase();
		// Only the extension decides, case-insensitively: "build.gradle.kts" and "App.SCALA" get
		// "//", while a file with no extension gets "#".
		if (lowerCasePath.endsWith(".gradle") || lowerCasePath.endsWith(".kts") || lowerCasePath.endsWith(".groovy")
				|| lowerCasePath.endsWith(".kt") || lowerCasePath.endsWith(".scala") || lowerCasePath.endsWith(".sbt")
				|| lowerCasePath.endsWith(".java")) {
			return SLASH_COMMENT;
		}
		return HASH_COMMENT;
	}
}
