package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.api.GitServiceProxy;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

/**
 * General functionality of step in git data collection's workflow
 *
 * @param <T> the type of data the step produces - for instance, for "get git files" step -  T is List<GitFileData>
 *
 */
@Data
@AllArgsConstructor
@ToString
public abstract class GitWorkProc<T> {
    /**
     * Every getter below reads through this controller, so it must be set before any step runs.
     */
    private GitController controller;

    protected GitRepo getGitRepo() {
        return controller.getGitRepo();
    }

    protected GitServiceProxy getGitServiceProxy() {
        return controller.getGitServiceProxy();
    }

    protected GitWorkConfiguration getCfg() {
        return controller.getCfg();
    }

    protected GitWorkMonitor getGitWorkMonitor() {
        return controller.getGitWorkMonitor();
    }

    /**
     * The command factory comes from the monitor, not from the controller, so replacing the
     * monitor also replaces the factory.
     */
    protected GitCommandFactory getCommandFactory() {
        return getGitWorkMonitor().getCommandFactory();
    }

    /**
     * Performs the work of this step (each class has its own definition of work)
     *
     * @return true if the work finished successfully
     */
    public abstract boolean execute();

}
