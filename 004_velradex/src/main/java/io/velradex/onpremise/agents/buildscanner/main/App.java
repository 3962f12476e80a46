/*
 * Entry point of the build scanner. main logs the raw arguments, parses them into mode arguments,
 * builds a mode executor and, when the executor uses a token, may hand off to a recommended agent
 * version before running the mode itself. The static initializer starts logging before main
 * creates the loggers. Any exception thrown in main goes to exitOnError, which reports it and then
 * terminates the JVM with exit code 1 or 0.
 */
package io.velradex.onpremise.agents.buildscanner.main;

import io.velradex.dependencies.org.slf4j.Logger;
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
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;
import io.velradex.onpremise.agents.logback.LogbackLogManager;

public class App {
    static {
        LogbackLogManager.start();
        ConsoleLogger.initComponentTag(AppConstants.SL_BUILD_SCANNER_TAG);
    }

    /**
     * Assigned at the start of main; tryUpgradeToRecommendedVersion and exitOnError rely on these
     * being set by then.
     */
    private static Logger LOG;
    private static ConsoleLogger CONSOLE_LOG;
    private static String BUILD_SCANNER_ERROR = "Build scanner failed with error:";

    public static void main(String[] args) {
        CONSOLE_LOG = LogFactory.createConsoleLogger();
        LOG = LogFactory.getLogger(App.class);
        String argLine = String.format("input arguments: %s", TokenValueFormatter.toJson(args));
        CONSOLE_LOG.status(argLine);
        LOG.info(argLine);

        // Declared outside the try so the catch block can pass them to exitOnError; either may
        // still be null if parsing or executor creation threw.
        ExecModeArguments modeArguments = null;
        ModeExecutor<?> executor = null;
        try {
            ArgsParserWrapper apw = new ArgsParserWrapper();
            modeArguments = apw.parse(args);
            // Null means the parser already printed usage or help, or found no arguments for the
            // mode, so main returns without running anything.
            if (modeArguments == null) {
                return;
            }
            CONSOLE_LOG.status("Running version " + getAppVersion());
            LOG.debug("parsed scan arguments:\n{}", JsonObjectMapper.toJson(modeArguments, true));
            executor = ExecutorFactory.create(modeArguments);

            boolean isSuccess = false;

            // An invalid token only prints an error and execution still falls through to
            // execute(); a successful upgrade returns so the installed version does not also run
            // the mode.
            if (executor.isTokenRelevant()) {
                TokenData tokenData = executor.searchAndExtractTokenData(modeArguments);
                if (tokenData.isValid()) {
                    if (tryUpgradeToRecommendedVersion(tokenData, modeArguments, args)) {
                        return;
                    }
                } else {
                    CONSOLE_LOG.error("cannot proceed without valid token");
                }
            }

            isSuccess = executor.execute();

            if (!isSuccess) {
                CONSOLE_LOG.error("mode '%s' was executed with error, please fix the problem and retry", modeArguments.getExecMode());
            }
            // A failed mode forces exit code 1 only when the arguments ask for it; otherwise main
            // simply returns.
            if (!isSuccess && modeArguments.isEnableNoneZeroErrorCode()) {
               System.exit(1);
            }

        } catch (Exception e) {
            exitOnError(executor, modeArguments, e);
        }
    }

    /**
     * Reads the Implementation-Version entry of the jar manifest, so it is null when the classes
     * run outside a jar carrying that entry.
     */
    public static String getAppVersion(){
        return App.class.getPackage().getImplementationVersion();
    }

    /**
     * Returns true only when the recommended agent actually ran; false on invalid token, disabled
     * upgrade or failed run tells the caller to continue with this version.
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

    private static void exitOnError(ModeExecutor<?> executor, ExecModeArguments modeArguments, Exception e) {
        CONSOLE_LOG.error(BUILD_SCANNER_ERROR, e);

        // ScanModeExecutor reports the error through its own notification instead of the file log;
        // a null executor fails instanceof and is logged here.
        if (executor instanceof ScanModeExecutor) {
            ((ScanModeExecutor)executor).notifyUnexpectedError(e);
        } else {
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
     * Only ScanModeArguments and ConfigModeArguments can yield true; null arguments, when parsing
     * failed first, or any other argument type give false and thus exit code 0.
     */
    private static boolean isEnableNoneZeroErrorCode(Object arguments) {
        if (arguments == null) {
            return false;
        }
        if ((arguments instanceof ScanModeArguments && ((ScanModeArguments) arguments).isEnableNoneZeroErrorCode())
                || (arguments instanceof ConfigModeArguments && ((ConfigModeArguments) arguments).isEnableNoneZeroErrorCode())) {
            return true;
        }
        return false;
    }
}
