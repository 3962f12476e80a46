package io.velradex.onpremise.agents.infra.utils;

/**
 * This class transforms expressions of the format: "SomeObject: '{}'" to "SomeObject: 'args'".
 * Both the slf4j '{}' notation and the standard '%s' notation are treated as placeholders
 * and are replaced by the given arguments in order.
 * Placeholders left without a matching argument stay as they are.
 */
public class SlMsgFormatter {
	private static final String LOG_ARG_STR = "{}";
	private static final String STD_ARG_STR = "%s";
	

	protected SlMsgFormatter() {}

	/**
	 * The builder is appended to, not cleared, so any text already in it prefixes the result,
	 * which is returned whole.
	 */
	public static String normalizedMessage(StringBuilder sb, String format, Object arg) {
		char[] charArray = format.toCharArray();

		// Each placeholder-filling step resumes at the index the previous one returned; the final
		// append copies the rest verbatim, leaving unfilled placeholders as they are.
		int lastIndex = append(charArray, 0, sb, arg);
		append(charArray, lastIndex, sb);

		return sb.toString();
	}

	public static String normalizedMessage(String format, Object arg) {
		return normalizedMessage(new StringBuilder(), format, arg);
	}

	public static String normalizedMessage(StringBuilder sb, String format, Object arg1, Object arg2) {
		char[] charArray = format.toCharArray();

		int lastIndex = append(charArray, 0, sb, arg1);
		lastIndex = append(charArray, lastIndex, sb, arg2);
		append(charArray, lastIndex, sb);

		return sb.toString();
	}

	public static String normalizedMessage(String format, Object arg1, Object arg2) {
		return normalizedMessage(new StringBuilder(), format, arg1, arg2);
	}
	
	/**
	 * Arguments beyond the number of placeholders have nothing to fill, so they are dropped from
	 * the output.
	 */
	public static String normalizedMessage(StringBuilder sb, String format, Object... args) {
		char[] charArray = format.toCharArray();

		int lastIndex = 0;
		for(Object arg : args) {
			lastIndex = append(charArray, lastIndex, sb, arg);
		}
		
		append(charArray, lastIndex, sb);

		return sb.toString();
	}
	
	public static String normalizedMessage(String format, Object... args) {
		return normalizedMessage(new StringBuilder(), format, args);
	}

	//Additional varargs entry point for Scala callers, with identical implementation
	public static String normalizedMessageScala(String format, Object... args) {
		return normalizedMessage(new StringBuilder(), format, args);
	}

	/**
	 * Transforms message format to normalized one - to one that does not use
	 * the slf4j notation.
	 *
	 * @param logFormat to be normalized, eg: "value: {}"
	 * @return normalized log format eg: "value: %s"
	 */
	public static String normalizeFormat(String logFormat) {
		// Only the "{}" form is rewritten; existing "%s" placeholders pass through unchanged.
		return logFormat.replace(LOG_ARG_STR, STD_ARG_STR);
	}

	/**
	 * Copies characters from startIndex up to the first placeholder, appends arg in its place and
	 * returns the index just past it, e.g. "a {} b" from 0 returns 4; with no placeholder it
	 * returns the array length.
	 */
	private static int append(char[] charArray, int startIndex, StringBuilder sb, Object arg) {
		for (int i = startIndex; i < charArray.length; i++) {
			if (isPlaceHolder(charArray, i)) {
				sb.append(arg);
				return i + 2;
			} else {
				sb.append(charArray[i]);
			}
		}

		return charArray.length;
	}

	private static void append(char[] charArray, int startIndex, StringBuilder sb) {
		sb.append(charArray, startIndex, charArray.length - startIndex);
	}

	/**
	 * Matches "{}" or "%s" starting at i; a lone '{' or '%' in the last position never matches.
	 */
	private static boolean isPlaceHolder(char[] charArray, int i) {
		return i + 1 < charArray.length
				&& ((charArray[i] == '{' && charArray[i + 1] == '}') || (charArray[i] == '%' && charArray[i + 1] == 's'));
	}
}
