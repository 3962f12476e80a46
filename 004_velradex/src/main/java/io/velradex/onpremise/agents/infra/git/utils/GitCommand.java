/*
 * Runs one git data collection against a shared GitRepo, which supplies both the Git handle and
 * the work monitor that receives failures. Subclasses implement collectData and may override
 * getErrorMsg; callers only use run.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.dependencies.org.eclipse.jgit.api.Git;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Extend this class to implement git commands.
 * Errors thrown while collecting are caught and reported to the work monitor.
 */
@AllArgsConstructor
@Setter
@Getter
@EqualsAndHashCode
@ToString
public abstract class GitCommand<T> {

    private static Logger LOG = LogFactory.getLogger(GitCommand.class);

    public static final String GIT_COLLECT_ERR = "Failed to collect git ";
    private static final String GIT_NOT_FOUND = "Cannot collect git data - git was not found";

    private GitRepo gitRepo;

    /**
     * Returns collectData's result, or null in two cases: when the repo has no Git handle (a
     * warning is logged), or when collection throws anything, including Errors. In the second case
     * the Throwable is passed to the monitor along with the subclass's class.
     */
    public T run() {
        try {
            if(gitRepo.getGit() != null) {
                return collectData();
            } else {
                LOG.warn(GIT_NOT_FOUND);
            }
        } catch (Throwable e) {
            gitRepo.getGitWorkMonitor().addException(GIT_COLLECT_ERR + getErrorMsg(), this.getClass(), e);
        }

        return null;

    }

    protected Git getGit() {
        return gitRepo.getGit();
    }

    protected GitWorkMonitor getGitWorkMonitor() {
        return gitRepo.getGitWorkMonitor();
    }

    /**
     * Suffix appended to GIT_COLLECT_ERR in the monitor message. Subclasses override it to say
     * what data failed to be collected.
     */
    protected String getErrorMsg() {
        return " data";
    }

    protected abstract T collectData();

}
