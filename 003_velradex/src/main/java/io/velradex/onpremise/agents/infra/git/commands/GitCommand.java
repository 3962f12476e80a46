/*
 * Base for git data collectors: run returns null when no Git handle exists, otherwise delegates to
 * the subclass's collectData. Any Throwable it raises is recorded on the work monitor and also
 * yields null.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.dependencies.org.eclipse.jgit.api.Git;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.AllArgsConstructor;
import lombok.Data;

import io.velradex.dependencies.org.slf4j.Logger;

@Data
@AllArgsConstructor
public abstract class GitCommand<T> {

    private static Logger LOG = LogFactory.getLogger(GitCommand.class);
    public static final String GIT_COLLECT_ERR = "Failed to collect git ";
    private static final String GIT_NOT_FOUND = "Cannot collect git data - git was not found";

    private GitRepo gitRepo;


    public T run() {
        try {

            // A null result therefore means either no git or a failure.
            if (gitRepo.getGit() == null) {
                LOG.warn(GIT_NOT_FOUND);
                return null;
            }

            return collectData();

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
     * Subclasses override this to name what failed; it is concatenated directly after
     * GIT_COLLECT_ERR.
     */
    protected String getErrorMsg() {
        return " data";
    }

    protected abstract T collectData();
}
