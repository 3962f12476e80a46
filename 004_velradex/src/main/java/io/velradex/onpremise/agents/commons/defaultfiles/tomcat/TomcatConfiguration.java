/*
 * Locates Tomcat configuration files and resolves catalina placeholders in path values. The base
 * and home directories come from the catalina.base and catalina.home system properties, with an
 * empty string when a property is unset. replaceCatalinaPlaceholder uses the Windows form %name%
 * or the Unix form ${name}, chosen by the detected OS, and substitutes the matching property
 * value.
 */
package io.velradex.onpremise.agents.commons.defaultfiles.tomcat;

import io.velradex.onpremise.agents.infra.env.OsDetector;
import io.velradex.onpremise.agents.infra.utils.PathUtils;

import lombok.experimental.UtilityClass;

@UtilityClass
public class TomcatConfiguration {

	public static final String CATALINA_BASE = "catalina.base";
	public static final String CATALINA_HOME = "catalina.home";

	public static final String DEFAULT_TOMCAT_WAR_LOCATION = "webapps";

	public static final String CATALINA_BASE_WIN = asWindowsPlaceholder(CATALINA_BASE);
	public static final String CATALINA_HOME_WIN = asWindowsPlaceholder(CATALINA_HOME);

	public static final String CATALINA_BASE_LINUX  = asLinuxPlaceholder(CATALINA_BASE);
	public static final String CATALINA_HOME_LINUX  = asLinuxPlaceholder(CATALINA_HOME);

	private static final String CONF = "conf";
	private static final String SERVER_XML = "server.xml";

	public static String getCatalinaBase() {
		return System.getProperty(CATALINA_BASE,"");
	}

	public static String getCatalinaHome() {
		return System.getProperty(CATALINA_HOME,"");
	}

	/**
	 * Joins root with conf and server.xml; ServerXmlParser reads the file at this path.
	 */
	public static String getServerXmlPath(String root) {
		return PathUtils.join(root, CONF, SERVER_XML);
	}

	private static String asWindowsPlaceholder(String propName) {
		return String.format("%%%s%%", propName);
	}

	public static String replaceCatalinaPlaceholder(String pathValue) {
		String replaced = pathValue;

		// At most one property is replaced, and catalina.base wins: a value naming both never has
		// catalina.home resolved. For example, on Linux with catalina.base=/srv/tc,
		// "${catalina.base}/webapps" becomes "/srv/tc/webapps". The test is a plain substring
		// match, so a value that holds the name in the other OS's placeholder form is matched but
		// returned unchanged.
		if (pathValue.contains(CATALINA_BASE)) {
			replaced = replacePropertyPlaceholderByOs(CATALINA_BASE_WIN, CATALINA_BASE_LINUX, getCatalinaBase(), pathValue);
		} else if (pathValue.contains(CATALINA_HOME)) {
			replaced = replacePropertyPlaceholderByOs(CATALINA_HOME_WIN, CATALINA_HOME_LINUX, getCatalinaHome(), pathValue);
		}

		return replaced;

	}

	private static String replacePropertyPlaceholderByOs(String windowPattern, String linuxPattern, String replacement, String origValue) {
		if (OsDetector.isWindows()) {
			return origValue.replace(windowPattern, replacement);
		}

		return origValue.replace(linuxPattern, replacement);
	}

	private static String asLinuxPlaceholder(String propName) {
		return String.format("${%s}", propName);
	}
}
