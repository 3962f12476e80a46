/*
 * Gathers shared string keys, default file names and unit factors, with small integer converters
 * for bytes and time. SysProps holds the names of standard JVM system properties.
 */
package io.velradex.onpremise.agents.infra.constants;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Constants {

	public static class SysProps{
		public static final String WORKING_DIRECTORY_PROP = "user.dir";
		public static final String JAVA_RUN_COMMAND = "sun.java.command";
		public static final String TEMP_FOLDER_KEY = "java.io.tmpdir";
		
		/*
		 * {@code java.home} - Java Installation Directory
		 */
		public static final String JAVA_HOME = "java.home";
		/**
		 * Holds the same property name as TEMP_FOLDER_KEY.
		 */
		public static final String JAVA_TEMP_DIR = "java.io.tmpdir";
	}
	
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String SPACE = " ";
	public static final String LINE_SEPARATOR = System.lineSeparator();

	public static final String DEFAULT_FILE_EXTENSION = ".txt";
	public static final String DEFAULT_TOKEN_FILE_NAME = "sltoken";
	public static final String DEFAULT_SESSION_ID_FILE_NAME = "buildSessionId";
	/**
	 * Resolves to "sltoken.txt", and the session id variant below resolves to
	 * "buildSessionId.txt".
	 */
	public static final String DEFAULT_TOKEN_FILE_NAME_WITH_EXTENSION = DEFAULT_TOKEN_FILE_NAME + DEFAULT_FILE_EXTENSION;
	public static final String DEFAULT_SESSION_ID_FILE_NAME_WITH_EXTENSION = DEFAULT_SESSION_ID_FILE_NAME + DEFAULT_FILE_EXTENSION;
    public static final String DEFAULT_TEST_STAGE = "Unit Tests";
	
	public static int MILLIS_IN_SEC = 1000;
	/**
	 * Static fields initialise in textual order, so MILLIS_IN_SEC is already set here and this
	 * gives 60000.
	 */
	public static int MILLIS_IN_MIN = MILLIS_IN_SEC * 60;
	public static int BYTES_IN_MB = 1024 * 1024;
	public static int BYTES_IN_KB = 1024;
	
	/**
	 * Plain int multiplication wraps past Integer.MAX_VALUE. For example, toBytes(2048) is 2^31
	 * and comes back as -2147483648.
	 */
	public static int toBytes(int megaBytes) {
		return megaBytes * BYTES_IN_MB;
	}
	
	/**
	 * Integer division truncates, so 1536 bytes gives 1. The same holds for megabytes, and the
	 * cast to int keeps only the low 32 bits of larger quotients.
	 */
	public static int toKBytes(long bytes) {
		return (int)(bytes / BYTES_IN_KB);
	}
	
	public static int toMegaBytes(long bytes) {
		return (int)(bytes / BYTES_IN_MB);
	}
	
	/**
	 * Truncates toward zero, so 1999 ms gives 1. toMillis below wraps the same way as toBytes once
	 * secs passes 2147483.
	 */
	public static int toSecs(int millis) {
		return millis / MILLIS_IN_SEC;
	}

	public static int toMillis(int secs) {
		return secs * MILLIS_IN_SEC;
	}


}
