/*
 * Copies a jar, given as a file or a stream, into a temporary .jar file and opens it as a JarFile.
 * copyJarToTmpJarFile opens the file and calls copyJarStreamToTmpJarFile, which calls
 * copyJarStreamToTmpFile, which asks createTempJarFile for a target file and copies the stream
 * into it. The target goes into the given storage folder under a unique name when that works,
 * otherwise into the system temp directory. Each file returned by createTempJarFile is marked for
 * deletion when the JVM exits.
 */
package io.velradex.onpremise.agents.infra.jarutils;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StreamUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;
import java.util.jar.JarFile;

public class JarReader {

	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

	public JarFile copyJarToTmpJarFile(File binaryCodeFile, String jarNameWithoutExtension, String filesStorage) {

		try {
			InputStream jarStream = new FileInputStream(binaryCodeFile);
			return copyJarStreamToTmpJarFile(jarStream, jarNameWithoutExtension, filesStorage);

		} catch (Exception e) {
			// Any failure, including a missing source file, is rethrown unchecked with the jar
			// name in the message.
			throw new RuntimeException("Failed to load external jar: jarNameWithoutExtension:'" + jarNameWithoutExtension + "'. Error:", e);
		}
	}


	/**
	 * @param storageFolderOrFile - If storage file path provided, temp file will be create using this parameter, else it will be ignored
	 */
	public File copyJarStreamToTmpFile(InputStream jarStream, String jarNameWithoutExtension,
									   String storageFolderOrFile) throws Exception {
		File file = createTempJarFile(jarNameWithoutExtension, storageFolderOrFile);
		if (file != null) {
			StreamUtils.copyInputStreamToFile(jarStream, file);
			return file;
		}

		throw new RuntimeException(String.format("Cannot copy jar to file '%s': temporary file is 'null'", jarNameWithoutExtension));
	}

	/**
	 * @param jarStream - provided jar stream with {@link JarFile} content
	 * @param jarNameWithoutExtension - jar file name (without extension)
	 * @param storageFolderOrFile - If storage file path provided, the temporary jar file is created there, else it will be ignored
	 */
	public JarFile copyJarStreamToTmpJarFile(InputStream jarStream, String jarNameWithoutExtension,
											 String storageFolderOrFile) throws Exception {

		File file = copyJarStreamToTmpFile(jarStream, jarNameWithoutExtension, storageFolderOrFile);
		if (file != null) {
			return new JarFile(file);
		}

		throw new RuntimeException(String.format("Failed to create temporary file for jar '%s'", jarNameWithoutExtension));
	}



	protected File createTempJarFile(String jarNameWithoutExtension, String fileStorage) throws Exception {
		File file = null;
		if (StringUtils.isNotEmpty(fileStorage)) {
			// A random UUID keeps the name unique, for example "agent_<uuid>.jar", so
			// createNewFile does not find an existing file.
			String tempFileName = jarNameWithoutExtension + "_" + UUID.randomUUID() + ".jar";
			file = createFileOnStorage(fileStorage, tempFileName);
		}

		// Reached when no storage was given or the storage file could not be created;
		// File.createTempFile then uses the system temp directory.
		if (file == null) {
			file = File.createTempFile(jarNameWithoutExtension, ".jar");
		}

		return setFileDeleteOnExit(file);
	}


	protected File createFileOnStorage(String filesStorage, String fileName) {
		File file = new File(filesStorage, fileName);
		try {
			// Missing storage folders are created; if that fails, or a file of the same name
			// exists, null is returned and the caller falls back to the temp directory.
			if (!file.getParentFile().exists()) {
				if (!file.getParentFile().mkdirs()) {
					return null;
				}
			}

			if (!file.createNewFile()) {
				return null;
			}

			CONSOLE_LOG.debug("Created temporary file '{}'", file);

			return file;

		} catch (Exception e) {
			// Exceptions are logged and turned into null so the fallback still applies.
			CONSOLE_LOG.error("Failed to create file '{}'", fileName, e);
			return null;
		}
	}


	private File setFileDeleteOnExit(File file) {
		if (file != null) {
			file.deleteOnExit();
		}
		return file;
	}

}
