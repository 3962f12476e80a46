/*
 * Turns parsed command-line arguments into the executor for their mode. create reads the mode from
 * the arguments, picks the matching ModeExecutor subclass and hands it the same arguments object,
 * downcast to the subtype that executor takes. Nothing is run here: the caller gets an executor
 * that has not started and calls execute on it. The mode and the runtime class of the arguments
 * must agree, because each branch casts without checking.
 */
package io.velradex.onpremise.agents.buildscanner.execmode;

import io.velradex.onpremise.agents.buildscanner.execmode.buildend.BuildendModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.components.ComponentsModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.config.ConfigModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.config.PrConfigModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.encodetoken.EncodeTokenModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.gradleintegration.GradleRestorationModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.gradleintegration.PluginIntegrationModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.gradleintegration.SbtPluginIntegrationModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.gradleintegration.SbtRestorationModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.poms.PomIntegrationModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.poms.PomRestoreModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.ScanModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.ScanModulesModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.EncodeTokenArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.PrConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleRestorationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PluginIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomRestoreArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.SbtIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.SbtRestorationArguments;

import lombok.experimental.UtilityClass;

/**
 * Lombok's UtilityClass makes the class final with a private constructor, so it is used only
 * through the static create method.
 */
@UtilityClass
public class ExecutorFactory {

    /**
     * Returns a new executor on each call; nothing is cached or shared between calls.
     */
    public static ModeExecutor<?> create(ExecModeArguments arguments) {

        ModeExecutor<?> executor;
        // Switching on a null mode throws NullPointerException before any branch runs, so
        // getExecMode must return a value. If the mode says, for example, POM but the object was
        // built as another arguments type, the cast fails with ClassCastException rather than
        // reaching the default.
        switch (arguments.getExecMode()) {
            case SCAN:
                executor = new ScanModeExecutor((ScanModeArguments) arguments);
                break;
            // MODULES takes the same ScanModeArguments as SCAN; only the executor class differs.
            case MODULES:
                executor = new ScanModulesModeExecutor((ScanModeArguments) arguments);
                break;
            case CONFIG:
                executor = new ConfigModeExecutor((ConfigModeArguments) arguments);
                break;
            case PRCONFIG:
                executor = new PrConfigModeExecutor((PrConfigModeArguments) arguments);
                break;
            case POM:
                executor = new PomIntegrationModeExecutor((PomIntegrationArguments) arguments);
                break;
            case RESTORE:
                executor = new PomRestoreModeExecutor((PomRestoreArguments) arguments);
                break;
            case GRADLE_INTEGRATE:
                executor = new PluginIntegrationModeExecutor((PluginIntegrationArguments) arguments);
                break;
            case GRADLE_RESTORE:
                executor = new GradleRestorationModeExecutor((GradleRestorationArguments) arguments);
                break;
            case BUILDEND:
                executor = new BuildendModeExecutor((BuildendArguments) arguments);
                break;
            // Both component modes fall through to one executor, which switches on the mode again
            // to choose between an update and a delete request.
            case COMPONENT_DELETE:
            case COMPONENT_UPDATE:
                executor = new ComponentsModeExecutor((ComponentModeArguments) arguments);
                break;
            case SBT_INTEGRATE:
                executor = new SbtPluginIntegrationModeExecutor((SbtIntegrationArguments) arguments);
                break;
            case SBT_RESTORE:
                executor = new SbtRestorationModeExecutor((SbtRestorationArguments) arguments);
                break;
            case ENCODE_TOKEN:
                executor = new EncodeTokenModeExecutor((EncodeTokenArguments) arguments);
                break;
            // Reached only by a mode value with no case here; the message names the arguments
            // class, not the mode.
            default:
                throw new RuntimeException("Unsupported argument type " + arguments.getClass().getName());
        }

        return executor;
    }
}
