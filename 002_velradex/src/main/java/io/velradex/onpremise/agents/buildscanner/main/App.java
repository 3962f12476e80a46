/*
 * Runs the build scanner from the command line. The arguments are parsed into the arguments of one
 * mode, and an executor is created for that mode. The executor then runs, unless a token-driven
 * upgrade has already run a recommended agent in its place. The static initializer starts logging
 * before main assigns the shared static loggers, and the private helpers use those loggers. Any
 * exception ends the process through exitOnError, which picks exit code 1 or 0 from the parsed
 * arguments.
 */
package io.velradex.onpremise.agents.buildscanner.main;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.buildscanner.bootstrap.BuildAgentBoostraper;
import io.velradex.onpremise.agents.buildscanner.bootstrap.UpgradeConfigurationBuilder;
import io.velradex.onpremise.agents.buildscanner.execmode.ExecutorFactory;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.ScanModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.ArgsParserWrapper;
import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeArguments;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;
import io.velradex.onpremise.agents.logback.LogbackLogManager;

import io.velradex.dependencies.org.slf4j.Logger;

public class App {

    private static Logger LOG;

    private static ConsoleLogger CONSOLE_LOG;

    private static String BUILD_SCANNER_ERROR = "Build scanner failed with error:";

    static {
        LogbackLogManager.start();
        ConsoleLogger.initComponentTag(AppConstants.SL_BUILD_SCANNER_TAG);
    }

    /**
     * Main function for command line
     *
     * @param args Array of scan arguments i.e. -token, -buildSessionId ...
     */
    public static void main(String[] args) {
        CONSOLE_LOG = LogFactory.createConsoleLogger();
        LOG = LogFactory.getLogger(App.class);

        // The whole argument array goes through TokenValueFormatter instead of being joined
        // directly, and the same text is sent to both the console and the log.
        String argLine = String.format("input arguments: %s", TokenValueFormatter.toJson(args));
        CONSOLE_LOG.status(argLine);
        LOG.info(argLine);

        ExecModeArguments modeArguments = null;
        ModeExecutor<?> executor = null;

        try {
            ArgsParserWrapper apw = new ArgsParserWrapper();
            modeArguments = apw.parse(args);

            // The parser returns null after printing help or an error, for example when no single
            // mode is found or help was asked for, so main just returns without running anything.
            if (modeArguments == null) {
                return;
            }
            CONSOLE_LOG.status("Running version " + getAppVersion());
            LOG.debug("setting sl-metadata agentType '{}' agentVersion '{}'", AgentType.BuildScanner, getAppVersion());
            // Set before any executor is created, so the agent type and version are in place
            // before any mode runs.
            AgentIdentificationDataHolder.setAgentData(AgentType.BuildScanner.name(), getAppVersion());
            LOG.debug("parsed scan arguments:\n{}", JsonObjectMapper.toJson(modeArguments, true));
            executor = ExecutorFactory.create(modeArguments);
            boolean isSuccess = false;
            // Only executors that need a token look one up. When the token is invalid, an error is
            // printed but execution still goes ahead below.
            if (executor.isTokenRelevant()) {
                TokenData tokenData = executor.searchAndExtractTokenData(modeArguments);
                if (tokenData.isValid()) {
                    // Try upgrade to recommended version
                    if (tryUpgradeToRecommendedVersion(tokenData, modeArguments, args)) {
                        return; // The upgrade was done and the service was executed -> Exit
                    }
                } else {
                    CONSOLE_LOG.error("cannot proceed without valid token");
                }
            }

            // Reached when no token is needed, when the token is invalid, or when the upgrade did
            // not run. A false result leads to exit code 1 only when the arguments enable non-zero
            // error codes; otherwise main returns normally.
            isSuccess = executor.execute();
            if (!isSuccess) {
                CONSOLE_LOG.error("mode '{}' was executed with error, please fix the problem and retry", modeArguments.getExecMode());
            }
            if (!isSuccess && modeArguments.isEnableNoneZeroErrorCode()) {
                System.exit(1);
            }
        } catch (Exception e) {
            // executor is still null here if parsing or ExecutorFactory.create threw, and
            // modeArguments is null if parsing threw; exitOnError handles both.
            exitOnError(executor, modeArguments, e);
        }
    }

    /**
     * Read from the Implementation-Version attribute of the package's manifest; it is null when
     * the package carries no such attribute.
     */
    public static String getAppVersion() {
        return App.class.getPackage().getImplementationVersion();
    }

    /**
     * Returns true only when BuildAgentBoostraper reports that the recommended agent ran, which
     * tells main to skip the installed executor. An invalid token or a disabled upgrade returns
     * false before any configuration is built.
     */
    private static boolean tryUpgradeToRecommendedVersion(TokenData tokenData, ExecModeArguments modeArguments, String[] appArgs) {
        if (!tokenData.isValid()) {
            LOG.info("Upgrade cannot be done due to invalid token");
            return false;
        }
        if (!BuildAgentBoostraper.isUpgradeEnable()) {
            LOG.info("Upgrade is disable");
            return false;
        }

        UpgradeConfiguration upgradeConfiguration = UpgradeConfigurationBuilder.createUpgradeConfiguration(modeArguments, tokenData);

        LOG.info(String.format("Start upgrade with configuration:%s", upgradeConfiguration));
        boolean upgraded = BuildAgentBoostraper.runRecommendedAgent(upgradeConfiguration, appArgs);
        if (upgraded) {
            return true;
        }
        LOG.error("Upgrade was not done, proceed with the installed version");
        return false;
    }

    /**
     * Never returns, because every path ends in System.exit. A ScanModeExecutor is told about the
     * error in place of writing it to the log. A null executor falls into the log branch.
     */
    private static void exitOnError(ModeExecutor<?> executor, ExecModeArguments modeArguments, Exception e) {
        CONSOLE_LOG.error(BUILD_SCANNER_ERROR, e);
        if (executor instanceof ScanModeExecutor) {
            ((ScanModeExecutor) executor).notifyUnexpectedError(e);
        }
        else {
            LOG.error(BUILD_SCANNER_ERROR, e);
        }
        if (isEnableNoneZeroErrorCode(modeArguments)) {
            LOG.error("Failed with exit code 1.");
            System.exit(1);
        }
        LOG.error("Failed with exit code 0.");
        System.exit(0);
    }

    /**
     * Takes any object so that null arguments can be passed. Only ScanModeArguments or
     * ConfigModeArguments with the flag on give true, so an exception in any other mode exits with
     * code 0, while main's failure path reads the flag for every mode.
     */
    private static boolean isEnableNoneZeroErrorCode(Object arguments) {
        if (arguments == null) {
            return false;
        }
        if (arguments instanceof ScanModeArguments && ((ScanModeArguments) arguments).isEnableNoneZeroErrorCode() ||
                arguments instanceof ConfigModeArguments && ((ConfigModeArguments) arguments).isEnableNoneZeroErrorCode()) {
            return true;
        }
        return false;
    }

}
