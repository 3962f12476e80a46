package io.velradex.onpremise.agents.commons.io;

import java.io.IOException;

/**
 * File helpers of the build integrations; the general ones live in infra.utils.FileAndFolderUtils.
 */
public class FileAndFolderUtils {

	public static boolean isFileExists(String path) {
		return io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils.isFileExists(path);
	}

	/**
	 * Copies the file to "path.extension" (replacing an older copy).
	 *
	 * @return the backup file's path
	 */
	public static String createBackupFile(String path, String extension) throws IOException {
		// Example: ("build.gradle", "bak") gives "build.gradle.bak", next to the original.
		String backupPath = path + "." + extension;
		io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils.copyFile(path, backupPath);
		return backupPath;
	}
}
