/*
 * Resolves the file storage directory once, at class initialization: the "sl.fileStorage" system
 * property if non-empty, else "java.io.tmpdir", else "/tmp". resolveFileStorage returns that
 * cached value, so later property changes are not seen, while resolveDefaultFileStorage reads the
 * tmpdir property afresh on each call.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import io.velradex.dependencies.org.slf4j.Logger;

public class FileStorageConfiguration {

	private static final Logger LOGGER = LogFactory.getLogger(FileStorageConfiguration.class);
	
	public static final String FILES_STORAGE_TMP = "/tmp";
	
	private final static String resolvedFileStorage = initFileStorage();
	 

	public static String resolveDefaultFileStorage() {
		String sysProperty = System.getProperty("java.io.tmpdir");
		LOGGER.debug("System property {}={}", "java.io.tmpdir", sysProperty);
		return sysProperty != null ? sysProperty : FILES_STORAGE_TMP;
	}

	public static String resolveFileStorage() {
		return resolvedFileStorage;
	}

	private static String initFileStorage() {

		String value = System.getProperty("sl.fileStorage");
		if (StringUtils.isNotEmpty(value)) {
			LOGGER.debug("System property {}={}", "sl.fileStorage", value);
			return value;
		}

		return resolveDefaultFileStorage();
	}
}
