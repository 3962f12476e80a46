/*
 * Base for the line parsers. Subclasses turn one output line into T and report skipped lines to
 * the GitWorkMonitor, either as plain warnings or as exceptions tagged with a scope class.
 */
package io.velradex.onpremise.agents.infra.git.cli.parser;

import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;

import lombok.Data;

@Data
abstract class LineParser<T> {

    private GitWorkMonitor gitWorkMonitor;

    private static final String SKIP_LINE_FMT = "Skipping cli output string '%s' - reason: %s";

    /**
     * Both shown implementations return null for a line they cannot use.
     */
    abstract T parse(String line);

    protected LineParser(GitWorkMonitor gitWorkMonitor) {
        this.gitWorkMonitor = gitWorkMonitor;
    }

    /**
     * gitWorkMonitor must be non-null whenever either warning method is called.
     */
    protected void addSkipLineWarning(String line, String message) {
        gitWorkMonitor.addWarning(String.format(SKIP_LINE_FMT, line, message));
    }

    protected void addSkipLineWarning(String line, Class<?> scope, Throwable exception) {
        gitWorkMonitor.addException(String.format(SKIP_LINE_FMT, line, "exception"), scope, exception);
    }

}
