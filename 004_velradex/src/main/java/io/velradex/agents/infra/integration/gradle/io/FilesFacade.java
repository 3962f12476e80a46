/*
 * Wraps file operations on string paths for the Gradle integration: copying, rewriting, deleting,
 * reading, existence checks and recursive search by extension. Each mutating call logs at debug
 * level after it succeeds. Methods marked @SneakyThrows let checked I/O exceptions escape without
 * declaring them, so callers such as BuildScriptIntegrator catch plain Exception and turn them
 * into error messages.
 */
package io.velradex.agents.infra.integration.gradle.io;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.dependencies.com.google.common.io.Files;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Facade for file handling.
 * 
 */

public class FilesFacade {

	private static final Logger LOGGER = IntegrationLogger.getLogger();
	
	private static final int LOGGING_TEXT_CHAR_LIMIT = 30;
	
	private static final String ELLIPSIS = "...";
	
	@SneakyThrows
	public void copy(String sourcePath, String targetPath) {
		// Guava copies all bytes and overwrites an existing target, which is how a backup is later
		// copied back over the build script.
		Files.copy(new File(sourcePath), new File(targetPath));
		LOGGER.debug("Copied file '{}' to '{}'.", sourcePath, targetPath);
	}

	@SneakyThrows
	public void write(String targetPath, String text) {
		//make sure the file exists for a create-rewrite action:
		File targetFile = FileAndFolderUtils.getOrCreateFile(targetPath);
		// Replaces the whole file content with the text encoded as UTF-8.
		Files.write(text, targetFile, StandardCharsets.UTF_8);
		LOGGER.debug("(Re)Wrote file '{}' with string '{}'", targetPath, truncateForLogs(text));
	}
	
	@SneakyThrows
	public void delete(String targetPath) {
		// java.nio delete throws NoSuchFileException when the path is missing instead of returning
		// false.
		java.nio.file.Files.delete(Paths.get(targetPath));
		LOGGER.debug("Deleted file '{}'", targetPath);
	}
	
	public String getContainingDirPath(String path) {
		return Paths.get(path).getParent().toAbsolutePath().toString();
	}

	public String absolutePath(String workspacePath) {	
		return FileAndFolderUtils.resolveAbsolutePath(workspacePath);
	}
	
	@SneakyThrows
	public List<String> readAllLines(String path) {
		return java.nio.file.Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
	}
	
	@SneakyThrows
	public String readText(String path) {		
		// readAllLines strips line terminators, so the joined text uses only \n and loses any
		// trailing newline.
		List<String> lines =  java.nio.file.Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);	
		return StringUtils.join(lines, "\n");
	}
	
	private String truncateForLogs(String text) {
		// For a 45-character text the log shows its first 30 characters plus "...", 33 in all; a
		// text of exactly 30 characters is logged unchanged.
		if (text.length() > LOGGING_TEXT_CHAR_LIMIT ) {
			return text.substring(0, LOGGING_TEXT_CHAR_LIMIT) + ELLIPSIS;
		}
		else {
			return text;
		}
	}

	public boolean exists(String path) {		
		return new File(path).exists();
	}
	
	public List<String> collectFilePathsByExtentionRecursively(String path, String extension) {
		List<String> result = new ArrayList<String>();
		for (File file: FileAndFolderUtils.collectFilesByExtentionRecursively(path, extension)) {
			result.add(file.getAbsolutePath());
		}
		return result;
	}

}
