/*
 * Gathers the property-name constants the agents share, plus one helper that turns a name and a
 * value into a JVM system-property argument; Lombok's @UtilityClass makes the class final with a
 * private constructor.
 */
package io.velradex.onpremise.agents.infra.constants;

import lombok.experimental.UtilityClass;

/**
 * Names of the agents' common "sl.*" properties, which can also be given as environment
 * variables (e.g. SL_BUILD_SESSION_ID).
 */
@UtilityClass
public class SLProperties {

	public static final String TOKEN = "sl.token";
	public static final String TOKEN_FILE = "sl.tokenFile";
	public static final String BUILD_SESSION_ID = "sl.buildSessionId";
	public static final String BUILD_SESSION_ID_FILE = "sl.buildSessionIdFile";
	public static final String APP_NAME = "sl.appName";
	public static final String BUILD_NAME = "sl.buildName";
	public static final String BRANCH_NAME = "sl.branchName";
	public static final String LAB_ID = "sl.labId";
	public static final String TEST_STAGE = "sl.testStage";
	public static final String PROXY = "sl.proxy";
	public static final String FILE_STORAGE = "sl.fileStorage";
	public static final String ENABLE_UPGRADE = "sl.enableUpgrade";
	public static final String INCLUDES = "sl.includes";
	public static final String EXCLUDES = "sl.excludes";
	public static final String LOG_LEVEL = "sl.log.level";
	public static final String LOG_TO_CONSOLE = "sl.log.toConsole";
	public static final String LOG_TO_FILE = "sl.log.toFile";
	public static final String LOG_FOLDER = "sl.log.folder";

	/**
	 * The JVM argument that sets the property, e.g. "-Dsl.enableUpgrade=false".
	 */
	public static String toJvmAgr(String name, Object value) {
		// The value goes through string concatenation, so toJvmAgr(LOG_LEVEL, "debug") gives
		// "-Dsl.log.level=debug" and a null value gives "-Dsl.log.level=null"; nothing is quoted
		// or escaped.
		return "-D" + name + "=" + value;
	}
}
