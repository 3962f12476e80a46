/*
 * Logs a list in chunks of at most listMaxSize entries (100 by default), one message per chunk at
 * a chosen level, with each chunk rendered as JSON. The static logAsJson methods build a one-off
 * instance and call logAll, which checks the level once and then walks the list. For each range,
 * logListAsJson copies the entries, formats the message and hands it to logMessage, which routes
 * it to the logger method for that level.
 */
package io.velradex.onpremise.agents.infra.logging;

import java.util.ArrayList;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

public class JsonLogger<T> {
    private static Logger LOG = LogFactory.getLogger(JsonLogger.class);

    private String origin;

    private Level level;

    private String textBefore;

    private List<T> values;

    private int listMaxSize;

    private static int MAX_LIST_SIZE = 100;


    public static <T> void logAsJson(String origin, Level level, String textBefore, List<T> values) {
        logAsJson(origin, level, textBefore, values, MAX_LIST_SIZE);
    }

    public static <T> void logAsJson(String origin, Level level, String textBefore, List<T> values, int maxSize) {
        new JsonLogger<T>(origin, level, textBefore, values, maxSize).logAll();
    }

    protected JsonLogger(String origin, Level level, String textBefore, List<T> values, int listMaxSize) {
        this.origin = origin;
        this.level = level;
        this.textBefore = textBefore;
        this.values = values;
        this.listMaxSize = listMaxSize;
    }


    protected void logAll() {

        if (!isLogEnable()) {
            return;
        }

        //calculate partitions
        int ctr = 0;
        while (ctr < values.size()) {
            int fromIndex = ctr;
            // Each chunk ends at whichever is smaller, fromIndex plus listMaxSize or the list
            // size: with 250 entries and size 100 the ranges are 0-100, 100-200 and 200-250. An
            // empty list logs nothing. listMaxSize must be positive for ctr to advance.
            int toIndex = Math.min(fromIndex + listMaxSize, values.size());
            logListAsJson(fromIndex, toIndex);
            ctr = toIndex;
        }
    }

    protected void logListAsJson(int fromIndex, int toIndex) {
        String FORMAT_STR = origin + " : {} (entries {}-{} of {}):{}";

        List<T> partialList = new ArrayList<T>();
        for (int i = fromIndex; i < toIndex; i++) {
            partialList.add(values.get(i));
        }
        // Shown entry numbers are 1-based and inclusive, so range 100-200 prints "entries 101-200
        // of 250". fromIndex + 1 also numbers the JSON entries, so the numbering continues across
        // chunks.
        Object[] logArgs = new Object[]{textBefore, (fromIndex + 1), toIndex, values.size(), LogLevelToStringFormatter.toStringAsJson(level, partialList, fromIndex + 1)};
        logMessage(FORMAT_STR, logArgs);
    }

    protected void logMessage(String format, Object[] logArgs) {
        if (level == Level.ERROR) {
            LOG.error(format, logArgs);
        }
        if (level == Level.INFO) {
            LOG.info(format, logArgs);
        }
        if (level == Level.DEBUG) {
            LOG.debug(format, logArgs);
        }
        if (level == Level.WARN) {
            LOG.warn(format, logArgs);
        }
        if (level == Level.TRACE) {
            LOG.trace(format, logArgs);
        }
    }

    protected boolean isLogEnable() {
        return LogFactory.isLogEnabled(level);
    }
}
