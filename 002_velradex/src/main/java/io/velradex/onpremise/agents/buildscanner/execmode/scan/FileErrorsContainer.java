package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Collects the files (or classes) that failed during a scan or a mapping, with their errors, so they
 * are reported once at the end instead of stopping the work.
 */
@Getter
public class FileErrorsContainer {
    private static final Logger LOG = LogFactory.getLogger(FileErrorsContainer.class);

    /**
     * File (or class) name to its error message; a later error of the same file replaces the earlier one.
     */
    private final Map<String, String> fileErrors = new LinkedHashMap<>();

    public void addFileError(String fileName, Throwable error) {
        // String.valueOf keeps only the error's toString (class and message), or "null" for a null
        // error. No stack trace is stored.
        fileErrors.put(fileName, String.valueOf(error));
    }

    public void addFileError(String className, String sourceFile, Throwable error) {
        // The key names both the class and its source, so the same class from two sources is kept
        // as two entries.
        fileErrors.put(String.format("%s (source file: %s)", className, sourceFile), String.valueOf(error));
    }

    public boolean isEmpty() {
        return fileErrors.isEmpty();
    }

    /**
     * Logs and reports the collected errors as one warning starting with the prefix; nothing when
     * there are none.
     */
    public void notifyErrors(String prefix) {
        if (fileErrors.isEmpty()) {
            return;
        }
        // E.g. the prefix "Failed: " with errors for a.jar and b.jar gives "Failed: 2 {a.jar=...,
        // b.jar=...}".
        String msg = prefix + fileErrors.size() + " " + fileErrors;
        LOG.warn(msg);
        AgentLifeCycle.notifyWarningMsg(msg);
    }
}
