/*
 * Creates a pull request build session. It assembles the repository URL, pull request number,
 * latest commit and target branch into PullRequestParams, then wraps them with the app name and
 * package filters. After validation it calls the proxy's pull request variant with the base
 * class's file path. A missing token, repository URL, latest commit, number or target branch fails
 * validation. A missing app name or included packages only prints a message. On failure a summary
 * line is printed and null is returned, so the base execute fails.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.config;

import io.velradex.dependencies.org.apache.commons.lang3.math.NumberUtils;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.PrConfigModeArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.PullRequestBuildSessionCreateData;
import io.velradex.onpremise.agents.infra.types.PullRequestParams;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class PrConfigModeExecutor  extends BaseConfigModeExecutor<PrConfigModeArguments> {

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public PrConfigModeExecutor(PrConfigModeArguments args) {
        super(args);
    }

    public PrConfigModeExecutor(PrConfigModeArguments arguments, BuildSessionServiceProxy buildSessionIdProxy) {
        super(arguments, buildSessionIdProxy);
    }

    @Override
    protected String createBuildSessionId() {
        PullRequestBuildSessionCreateData  bsCreateData = createBuildSessionData();

        if (!isValidConfigurationArguments(bsCreateData)) {
            CONSOLE_LOG.printError("Invalid configuration. Please fix the above error(s).");
            return null;
        }

        // Uses the pull request variant of the proxy call, not the one the regular config mode
        // uses.
        return getBuildSessionIdProxy().createPullRequestBuildSessionId(bsCreateData, getBuildSessionFilePath());
    }

    /**
     * A null or non-numeric pull request number is mapped to 0, so validation reports it as missing.
     */
    private PullRequestBuildSessionCreateData createBuildSessionData() {
        // NumberUtils.toInt gives 42 for "42". Only zero is treated as missing, so "-3" becomes -3
        // and passes the later check.
        PullRequestParams requestParams = new PullRequestParams(
                getArguments().getRepositoryUrl(),
                NumberUtils.toInt(getArguments().getPullRequestNumber()),
                getArguments().getLatestCommit(),
                getArguments().getTargetBranch()
        );

        PullRequestBuildSessionCreateData bsCreateData = new PullRequestBuildSessionCreateData(
                getArguments().getAppname(),
                getArguments().getPackagesIncluded(),
                getArguments().getPackagesExcluded(),
                requestParams
        );

        return bsCreateData;
    }

    private boolean isValidConfigurationArguments(PullRequestBuildSessionCreateData bsCreateData) {
        boolean isValid = true;
        // Every check runs whatever the earlier ones found, so all missing arguments are listed
        // together.
        if (StringUtils.isNullOrEmpty(getArguments().getToken())) {
            ArgErrorLogger.errMissingArgs("token", "tokenfile");
            isValid = false;
        }
        // The app name and included packages are only reported; neither clears isValid.
        if(StringUtils.isNullOrEmpty(bsCreateData.getAppName())) {
            ArgErrorLogger.warnMissingArg("appname");
        }
        if(StringUtils.isNullOrEmpty(bsCreateData.getPackagesIncluded())) {
            ArgErrorLogger.warnMissingArg("packagesincluded");
        }
        // For example, an empty repository URL plus the number "x" yields two messages and a false
        // result here.
        if (!isValidPullRequestArgs(bsCreateData.getPullRequestParams())) {
            isValid = false;
        }
        return isValid;
    }

    private boolean isValidPullRequestArgs(PullRequestParams pullRequestParams) {
        boolean isValid = true;
        if(StringUtils.isNullOrEmpty(pullRequestParams.getRepositoryUrl())) {
            ArgErrorLogger.errMissingArg("repoUrl");
            isValid = false;
        }
        if(StringUtils.isNullOrEmpty(pullRequestParams.getLatestCommit())) {
            ArgErrorLogger.errMissingArg("latestCommit");
            isValid = false;
        }
        // Zero is the value toInt produces for a null or unparsable number, so this check covers
        // all three cases.
        if(pullRequestParams.getPullRequestNumber() == 0) {
            ArgErrorLogger.errMissingArg("pullRequestNumber");
            isValid = false;
        }
        if(StringUtils.isNullOrEmpty(pullRequestParams.getTargetBranch())) {
            ArgErrorLogger.errMissingArg("targetBranch");
            isValid = false;
        }

        return isValid;
    }

}
