/*
 * Writes the properties returned by SLPropertiesFilter.getAll to a new properties file at the
 * given path, and creates nothing when that set is empty. The target must not exist yet:
 * validatePropsFileTarget creates it first, failing with FileAlreadyExistsException or
 * IOException, and only then does storePropsFile write the entries under a fixed header comment.
 */
package io.velradex.onpremise.agents.infra.configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.util.Properties;

public final class PropertiesFileWriter {

	public static void createFileFromSystemProps(String propsFileTarget)
			throws IOException {
		Properties slProps = SLPropertiesFilter.getAll();
		if (!slProps.isEmpty()) {
			File slPropsFile = validatePropsFileTarget(propsFileTarget);
			storePropsFile(slProps, slPropsFile);
		}
	}

	private static void storePropsFile(Properties slProps, File slPropsFile)
			throws IOException {
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(slPropsFile);
			slProps.store(fileOut, "Velradex configuration properties");
			// Closing here lets a close failure surface as the wrapped IOException; the second
			// close in finally then has no effect on the already closed stream.
			fileOut.close();

		} catch (IOException e) {
			throw new IOException("Unable store properties at file '"
					+ slPropsFile.getAbsolutePath() + "'", e);

		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static File validatePropsFileTarget(String targetPropertiesFile)
			throws IOException {
		
		File slPropsFile = new File(targetPropertiesFile);
		if (slPropsFile.exists()) {
			throw new FileAlreadyExistsException("file '"
					+ targetPropertiesFile + "' already exist.");
		}
		
		boolean isCreatedFile;
		try {
			isCreatedFile = slPropsFile.createNewFile();
		} catch (IOException e) {
			throw new IOException("Unable to create properties file at '"
					+ targetPropertiesFile + "'", e);
		}

		// createNewFile returns false when the file appeared between the exists check and this
		// call, so that case fails too.
		if (!isCreatedFile) {
			throw new IOException("Unable to create properties file at '"
					+ targetPropertiesFile + "'");
		}

		return slPropsFile;
	}

	private PropertiesFileWriter() {
		// no ctr. This is a utility class with only static methods.
	}

}
