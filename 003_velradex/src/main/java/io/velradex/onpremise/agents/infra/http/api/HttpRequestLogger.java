package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Writes each HTTP request body to its own file under a folder built from the request URL, when a
 * request logs location is configured.
 */
public class HttpRequestLogger {
    public static final String VELRADEX_CO = "velradex.co";
    public static final String REQUEST = "request-";
    private static final String URL_SEPARATOR = "/";
    private static final String URL_SEPARATOR_REPLACEMENT = "+";
    private static final String TIMESTAMP_FORMAT = "yyyy.MM.dd#HH.mm.ss.SSS";

    /**
     * Read from configuration once and kept; an empty value is cached too, so logging stays off
     * without asking the configuration again.
     */
    private static String logsLocation; // Cache it

    public static String logHttpRequest(String method, String url, String body) {
        if (StringUtils.isNotEmpty(getLogsLocation())) {
            // Passes the cached field, which getLogsLocation has just filled in.
            return new HttpRequestLogCommand(method, url, body, logsLocation).execute();
        }
        // Null means nothing was written: either no logs location is set or the write failed.
        return null;
    }

    // Support easy testing
    public static void initForTestsOnly() {
        // Clears the cache so the next call reads the configuration again.
        logsLocation = null;
    }

    private static String getLogsLocation() {
        if (logsLocation == null) {
            logsLocation = SLHttpConfiguration.getRequestLogsLocation();
        }
        return logsLocation;
    }

    @Data
    @AllArgsConstructor
    public static class HttpRequestLogCommand {
        private String method;
        private String url;
        private String body;
        private String logsLocation;

        public String execute() {
            String fileFolder = buildFilePath();
            String fileName = buildFileName();

            FileAndFolderUtils.verifyFolderExists(fileFolder);
            String filePathName = PathUtils.join(fileFolder, fileName);

            System.out.println("going to create " + filePathName);
            try {
                TextFileUtils.writeToFile(filePathName, body);
            } catch (Exception e) {
                // Write failures are swallowed, so request logging can never break the request
                // itself; the caller only sees null.
                return null;
            }

            return filePathName;
        }

        private String buildFilePath() {
            // Only the part of the URL after "velradex.co/" becomes the folder; if the domain is
            // absent, the whole URL is used.
            int velradexIndex = url.indexOf(VELRADEX_CO);
            if (velradexIndex == -1) {
                velradexIndex = 0;
            }
            else {
                velradexIndex = velradexIndex + VELRADEX_CO.length() + 1; // add one to skip the slash after it
            }

            int lastIndex = url.lastIndexOf(URL_SEPARATOR);
            // Only a trailing slash is cut off; a slash anywhere else leaves the full URL. For
            // example, "x/velradex.co/v1/agents/" gives "v1+agents", and
            // "x/velradex.co/v1/agents" gives "v1+agents" as well.
            if (lastIndex == -1 || lastIndex < url.length() - 1) { // no trailing separator, whole url is the folder
                lastIndex = url.length();
            }

            String urlToPath = url.substring(velradexIndex, lastIndex)
                    .replace(URL_SEPARATOR, URL_SEPARATOR_REPLACEMENT);

            return PathUtils.join(logsLocation, urlToPath);
        }

        private String buildFileName() {
            SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT);
            String timestamp = sdf.format(new Date());

            // Millisecond precision keeps the names apart, but two requests with the same method
            // in the same millisecond still produce the same file name.
            return String.format("%s-%s%s.json", method, REQUEST, timestamp);
        }

    }

}
