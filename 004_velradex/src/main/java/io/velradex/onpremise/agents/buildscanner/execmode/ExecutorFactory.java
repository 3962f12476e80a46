/*
 * Picks the executor that runs the mode chosen on the command line. The mode value alone decides
 * the branch, and the shared arguments object is then cast to the subtype that executor's
 * constructor takes. A mode and an arguments type that don't match fail with a ClassCastException
 * here, not later in the executor. Modes with no case end in a RuntimeException, so callers always
 * get a non-null executor or an exception.
 */
package io.velradex.onpremise.agents.buildscanner.execmode;

import io.velradex.onpremise.agents.buildscanner.execmode.buildend.BuildendModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.components.ComponentsModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.config.ConfigModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.config.PrConfigModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.gradleintegration.GradleIntegrationModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.gradleintegration.GradleRestorationModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.poms.PomIntegrationModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.poms.PomRestoreModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.ScanModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.ScanModulesModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.PrConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleRestorationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomRestoreArguments;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class ExecutorFactory {
    /**
     * The result is typed ModeExecutor<?> because each branch builds an executor for a different
     * arguments subtype. Switching on the enum throws NullPointerException if getExecMode()
     * returns null.
     */
    public static ModeExecutor<?> create(ExecModeArguments arguments) {
        switch (arguments.getExecMode()) {
            // SCAN and MODULES both cast to ScanModeArguments but build different executors, so
            // the same arguments type serves two modes.
            case SCAN:
                return new ScanModeExecutor((ScanModeArguments) arguments);
            case MODULES:
                return new ScanModulesModeExecutor((ScanModeArguments) arguments);
            case CONFIG:
                return new ConfigModeExecutor((ConfigModeArguments) arguments);
            case PRCONFIG:
                return new PrConfigModeExecutor((PrConfigModeArguments) arguments);
            case POM:
                return new PomIntegrationModeExecutor((PomIntegrationArguments) arguments);
            // POM and RESTORE take separate arguments types, so each must be parsed into its own
            // subtype before reaching this switch.
            case RESTORE:
                return new PomRestoreModeExecutor((PomRestoreArguments) arguments);
            case GRADLE_INTEGRATE:
                return new GradleIntegrationModeExecutor((GradleIntegrationArguments) arguments);
            case GRADLE_RESTORE:
                return new GradleRestorationModeExecutor((GradleRestorationArguments) arguments);
            case BUILDEND:
                return new BuildendModeExecutor((BuildendArguments) arguments);
            // COMPONENT_DELETE has no body and falls through, so both component modes build the
            // same executor type from ComponentModeArguments.
            case COMPONENT_DELETE:
            case COMPONENT_UPDATE:
                return new ComponentsModeExecutor((ComponentModeArguments) arguments);
            // Any mode without a case lands here, including values added to the enum later. The
            // message reports the arguments class name, not the mode, so two modes sharing one
            // arguments type look the same in it.
            default:
                throw new RuntimeException("Unsupported argument type " + arguments.getClass().getName());
        }
    }
}
