/*
 * Loads an agent configuration of a caller-chosen subclass from a JSON file. A non-empty
 * "sl.config.file" system property replaces the file name the caller passes. A null or empty name,
 * a missing file and a failed read all yield null. Only a thrown exception reaches the optional
 * handler, which then takes the place of the error log, while the console gets the message in
 * every error case.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;

import lombok.experimental.UtilityClass;

import io.velradex.dependencies.org.slf4j.Logger;

@UtilityClass
public class SLAgentConfigurationFileReader {

	private static Logger LOG = LogFactory.getLogger(SLAgentConfigurationFileReader.class);
	private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

	private static final String FILE_NOT_FOUND_FMT = "Configuration file '%s' not exists in working directory '%s'";
	private static final String CONFIG_READ_FAILED_FMT = "Failed to read configuration from file '%s' in working directory '%s'";

	/**
	 * Callback that receives the formatted message and the exception when loading throws.
	 */
	public interface ExceptionToCockpitHandler {
		void execute(String error, Exception e);
	}

	public static <T extends SLAgentConfiguration> T loadConfigurationFromFile(
			String configFileName, Class<T> configurationClass
			, ExceptionToCockpitHandler exceptionToCockpitHandler) {

		configFileName = tryUseConfigFileSysProperty(configFileName);
		
		if (StringUtils.isNullOrEmpty(configFileName)) {
			LOG.info("No configuration file was provided; configuration will be resolved from system properties");
			return null;
		}
		LOG.debug("Try load configuration from '{}', working directory: '{}' ...", configFileName, DefaultDirs.WORKING_DIR);
		
		T configuration = null;
		try {
			File configFile = new File(configFileName);
			// A missing file is logged only at debug level and returns null, unlike a read
			// failure.
			if (!configFile.exists()) {
				LOG.debug(String.format(FILE_NOT_FOUND_FMT, configFile, DefaultDirs.WORKING_DIR));
			} else {
				configuration = JsonObjectMapper.toObject(configFile,configurationClass);
				
				if (configuration != null) {
					LOG.debug("Configuration loaded from file: {}", configuration);
				} else  {
					// The mapper returned null without throwing, so the message is logged but no
					// handler is called.
					logError(String.format(CONFIG_READ_FAILED_FMT, configFileName, DefaultDirs.WORKING_DIR));
				}	
			}
		} catch (Exception e) {
			logError(String.format(CONFIG_READ_FAILED_FMT, configFileName, DefaultDirs.WORKING_DIR), e, exceptionToCockpitHandler);
		}
		return configuration;
	}
	
	public static <T extends SLAgentConfiguration> T loadConfigurationFromFile(
			String configFileName, Class<T> configurationClass) {
		// Passes no handler, so exceptions go to the error log.
		return loadConfigurationFromFile(configFileName, configurationClass, null);
	}

	protected static String tryUseConfigFileSysProperty(String configFileName) {
		String propertValue = System.getProperty("sl.config.file");
		if (StringUtils.isNotEmpty(propertValue)) {
			return propertValue;
		}

		return configFileName;
	}
	
	
	private static void logError(String error) {
		LOG.error(error);
		CONSOLE_LOG.info(error);
	}

	private static void logError(String error, Exception e, ExceptionToCockpitHandler exceptionHandler) {
		if (exceptionHandler != null) {
			exceptionHandler.execute(error, e);
		} else {
			LOG.error(error, e);
		}
		// The console gets the message at info level even when the handler ran.
		CONSOLE_LOG.info(error, e);
	}	

}
