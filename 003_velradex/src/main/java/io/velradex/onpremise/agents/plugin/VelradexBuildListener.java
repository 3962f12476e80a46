/*
 * Keeps one process-wide listener that records when a build starts and reports its outcome when
 * Gradle finishes it. init stores the first project and extension, marks the listener initialized,
 * stamps the start time and registers on the root project's Gradle. Later init calls are ignored
 * until buildFinished clears the flag. At build end, a BuildEndInfo with duration and success or
 * failure reason is passed to NotifyBuildEndTask, except when the failure came from evaluating a
 * build script.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.plugins.engine.lifecycle.BuildEndInfo;

import org.gradle.BuildAdapter;
import org.gradle.BuildResult;
import org.gradle.api.GradleScriptException;
import org.gradle.api.Project;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

public class VelradexBuildListener extends BuildAdapter {
    static final String SCRIPT_EVALUATION_ERROR_MESSAGE = "An error occurred when evaluating the Gradle script "
            + "(see Gradle log below for details).";

    private Logger logger = new GradleLogWrapper(Logging.getLogger(VelradexBuildListener.class));

    /**
     * Static, so state survives across builds that reuse this class; that is why buildFinished
     * resets initialized.
     */
    private static VelradexBuildListener instance = null;

    private Project project;

    private VelradexPluginExtension velradex;

    /**
     * Volatile so a change made by one thread is seen by others that read the flag.
     */
    private volatile boolean initialized = false;

    private long startedAt;

    private VelradexBuildListener() {
    }

    public static synchronized VelradexBuildListener getInstance() {
        if (instance == null) {
            instance = new VelradexBuildListener();
        }
        return instance;
    }

    public static synchronized void init(Project project, VelradexPluginExtension velradex) {
        getInstance().startOrProceed(project, velradex);
    }

    @Override
    public void buildFinished(BuildResult buildResult) {
        // Rebuilt here so the extension's log settings, evaluated after plugin apply, take effect;
        // requires velradex to be set, otherwise this throws.
        logger = new GradleLogWrapper(Logging.getLogger(this.getClass()), !velradex.isLogPluginMinimal(), velradex.getLogLevel());
        logger.lifecycle("buildFinished: {}", instance);
        super.buildFinished(buildResult);

        if (initialized) {
            handleEndOfBuild(buildResult);
            // Cleared after reporting so the next build's init starts fresh instead of being
            // skipped.
            initialized = false;
        } else {
            logger.lifecycle("Skip sending end-of-build, since build-scanner run was never notified to {}", instance);
        }
    }

    protected void handleEndOfBuild(BuildResult buildResult) {
        try {
            // Measured from the first init call. For example, init at 10000 ms and finish at 25000
            // ms gives 15000.
            final long buildDuration = System.currentTimeMillis() - startedAt;

            BuildEndInfo buildInfo = new BuildEndInfo();
            buildInfo.setBuildDurationMSec(buildDuration);

            final Throwable failure = buildResult.getFailure();
            if (failure != null) {
                buildInfo.setSuccess(false);
                buildInfo.setFailureReason(failure.getMessage());
                // A script failure is only logged; no end-of-build notification is sent for it.
                if (scriptEvaluationFailed(failure)) {
                    logger.error(SCRIPT_EVALUATION_ERROR_MESSAGE);
                    return;
                }
            } else {
                buildInfo.setSuccess(true);
            }

            new NotifyBuildEndTask(velradex, buildInfo);
        } catch (Exception e) {
            logger.lifecycle("handleEndOfBuild failed due to: {}", e);
        }
    }

    private boolean scriptEvaluationFailed(Throwable failure) {
        // Only the direct cause is checked; a GradleScriptException deeper in the chain is not
        // recognized.
        return failure.getCause() instanceof GradleScriptException;
    }

    private void startOrProceed(Project project, VelradexPluginExtension velradex) {
        // Each project's apply calls init, so only the first project applying the plugin is
        // recorded.
        if (initialized) {
            return;
        }

        this.project = project;
        this.velradex = velradex;
        this.initialized = true;

        startedAt = System.currentTimeMillis();
        // Done once per started build, before listening begins.
        AgentId.regenerate();
        subscribeTo(project.getRootProject());
    }

    private void subscribeTo(Project project) {
        // Registering on the root project's Gradle instance makes buildFinished fire once for the
        // whole build.
        project.getGradle().addListener(this);
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public void setVelradex(VelradexPluginExtension velradex) {
        this.velradex = velradex;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

}
