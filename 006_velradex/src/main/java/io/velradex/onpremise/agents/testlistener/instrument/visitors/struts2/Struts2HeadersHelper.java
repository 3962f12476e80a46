/*
 * Turns a request's header map into a single log line and reports whether such a line mentions
 * certain headers. Only cookie, user-agent, baggage and x-sl-prefixed headers are kept, compared
 * in lowercase. Each is written as 'name: value' and joined with ', ' in the map's iteration
 * order, and JSESSIONID values are shortened to their last ten characters.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.struts2;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Map;
import java.util.stream.Collectors;

public class Struts2HeadersHelper {

  private static final int NUMBER_OF_UNMASKED_CHARS = 10;
  private static final String JSESSIONID = "JSESSIONID=";

  public static String buildLogMessage(Map<String, String> headersMap) {
    return headersMap.entrySet().stream()
        .filter(h -> filterHeaders(h.getKey()))
        .map( h ->
            h.getKey() + ": " + maskSensitiveData(h.getValue()))
        .collect(Collectors.joining(", "));
  }

  public static final String USER_AGENT_HEADER = "user-agent";
  public static final String COOKIE_HEADER = "cookie";
  public static final String X_SL_HEADER_PREFIX = "x-sl";
  public static final String BAGGAGE_HEADER = "baggage";

  private static boolean filterHeaders(String headerName) {
    String headerNameLowerCase = headerName.toLowerCase();
    return  (headerNameLowerCase.equals(COOKIE_HEADER)
            || headerNameLowerCase.equals(USER_AGENT_HEADER)
            || headerNameLowerCase.startsWith(X_SL_HEADER_PREFIX)
            || headerNameLowerCase.equals(BAGGAGE_HEADER));
  }

  public static boolean isUserAgentHeaderPresent(String log){
    return log.toLowerCase().contains(USER_AGENT_HEADER);
  }

  public static boolean isBaggageHeaderPresent(String log){
    return log.toLowerCase().contains(BAGGAGE_HEADER);
  }

  private static String maskSensitiveData(String header) {
    // The session value runs from just after the first 'JSESSIONID=' to the next ';' or the end of
    // the header. For example, 'JSESSIONID=ABCDEFGHIJKLMN; x=1' yields 'ABCDEFGHIJKLMN', which
    // becomes '...EFGHIJKLMN'.
    if (header.contains(JSESSIONID)) {
      int i = header.indexOf(JSESSIONID);
      int start = i + JSESSIONID.length();
      int end = header.indexOf(";", start);
      if(end==-1){
        end = header.length();
      }
      String substring = header.substring(start, end);
      String maskedValue = maskValue(substring);
      // replaceAll interprets the value as a regular expression and substitutes every match in the
      // header.
      return header.replaceAll(substring, maskedValue);
    }
    return header;
  }

  private static String maskValue(String origToken) {
    // Values that are null, empty, or ten characters or fewer are returned unchanged.
    return (!StringUtils.isNullOrEmpty(origToken) && origToken.length() > NUMBER_OF_UNMASKED_CHARS)
        ? "..." + origToken.substring(origToken.length() - NUMBER_OF_UNMASKED_CHARS)
        : origToken;
  }
}
