/*
 * Loads a Java properties file named by the "sl.propertiesFile" system property and copies each
 * entry into the system properties, then warns on the console about each entry that replaced an
 * existing value. Any failure, including a missing or unreadable file, is caught in tryRead and
 * logged rather than thrown.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertiesFileReader {

	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

	
	public static void tryReadPropertiesFile() {
		PropertiesFileReader reader = new PropertiesFileReader();
		reader.tryRead();
	}

	private void tryRead() {
		String propertiesPath = "";
		try {
			propertiesPath = System.getProperty("sl.propertiesFile");

			// Without the property there is nothing to read, so this returns without logging.
			if (propertiesPath == null) {
				return;
			}

			CONSOLE_LOG.info("Found properties file. Path: '" + propertiesPath + "'.");
			List<PropertiesInfo> overrideProps = mapFileToSystemProps(propertiesPath);
			
			warnForOverridingSysProperties(overrideProps);
		} catch (Exception e) {
			CONSOLE_LOG.error("Failed to read properties file due to an error. File: '" + propertiesPath +  "', Error:", e);
		}
	}

	private static List<PropertiesInfo> mapFileToSystemProps(String propertiesFile) {
		Properties properties = new Properties();
		InputStream input = null;
		List<PropertiesInfo> overrideProps = new ArrayList<>();
		try {
			input = new FileInputStream(propertiesFile);
			// load a properties file
			properties.load(input);

			// get the property value and set system properties
			for (String property : properties.stringPropertyNames()) {
				
				String newValue = properties.getProperty(property);
				String oldValue = System.getProperty(property);
				// Only keys already present are recorded; if the file sets sl.server=b while the
				// JVM has sl.server=a, the record (sl.server, a, b) is kept and the value becomes
				// b.
				if (oldValue != null) {
					PropertiesInfo propertiesInfo = new PropertiesInfo(property, oldValue, newValue);
					overrideProps.add(propertiesInfo);
				}

				System.setProperty(property, newValue);
			}
		} catch (Exception e) {
			// The wrapped exception carries the file path up to tryRead's catch, which logs it;
			// the override warnings are then skipped because no list is returned.
			throw new RuntimeException("Failed while trying to read properties file '" + propertiesFile + "'", e);
		} finally {
			// Closing in finally releases the file even when loading fails; a close failure is
			// only printed.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return overrideProps;
	}
	
	private void warnForOverridingSysProperties(List<PropertiesInfo> overrideProps) {
		for (PropertiesInfo propertyInfo : overrideProps) {
			CONSOLE_LOG.warn("Overriding system property '" + propertyInfo.getPropertyName() + "' from '" + propertyInfo.getOldValue()  + "' to '" + propertyInfo.getNewValue() + "'");
		}
	}
}
