package io.velradex.agents.infra.integration.gradle;

import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.gradle.exceptions.GradleIntegrationException;
import io.velradex.agents.infra.integration.gradle.io.FilesFacade;
import io.velradex.agents.infra.integration.gradle.model.IntegrationParams;
import io.velradex.agents.infra.integration.gradle.scripts.BuildScriptFinder;
import io.velradex.agents.infra.integration.gradle.scripts.BuildScriptIntegrator;
import io.velradex.agents.infra.integration.gradle.scripts.StringEvaluator;
import io.velradex.agents.infra.integration.gradle.scripts.groovy.GroovyEvaluator;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;

/**
 * Wraps the root build script (build.gradle or build.gradle.kts) of a workspace so it applies the
 * velradex-gradle-plugin, keeping a backup; restore puts the backup back.
 */
public class GradleIntegration {
    private static final String EXPRESSION_START = "${";

    private final BuildScriptFinder buildScriptFinder;
    private final StringEvaluator stringEvaluator;
    private final FilesFacade filesFacade;

    public GradleIntegration() {
        this(new BuildScriptFinder(), new StringEvaluator(new GroovyEvaluator()), new FilesFacade());
    }

    public GradleIntegration(BuildScriptFinder buildScriptFinder, StringEvaluator stringEvaluator, FilesFacade filesFacade) {
        this.buildScriptFinder = buildScriptFinder;
        this.stringEvaluator = stringEvaluator;
        this.filesFacade = filesFacade;
    }

    /**
     * @throws GradleIntegrationException when the workspace has no build script, or it is already
     *                                    integrated (a backup exists)
     */
    public boolean integrate(IntegrationParams params) {
        BuildScriptIntegrator integrator = buildScriptFinder.findRootScript(params.getWorkspacePath());
        // The backup's name is the script path plus BACKUP_EXTENSION; if that file exists, the
        // script is treated as integrated.
        String backupPath = integrator.getBuildScriptAbsolutePath() + BuildScriptIntegrator.BACKUP_EXTENSION;
        // Refusing here leaves the existing backup untouched.
        if (filesFacade.exists(backupPath)) {
            throw new GradleIntegrationException(String.format(
                    "The build script '%s' is already integrated (backup '%s' exists); restore it first",
                    integrator.getBuildScriptAbsolutePath(), backupPath));
        }
        // The plugin info is passed as given; only the token passed with it is evaluated.
        return integrator.integrate(params.getPluginInfo(), evaluateToken(params.getPluginInfo()));
    }

    public boolean restore(String workspacePath) {
        // Makes no backup check here; the outcome without a backup is up to restoreProject.
        return buildScriptFinder.findRootScript(workspacePath).restoreProject();
    }

    /**
     * The token with its '${...}' expressions (e.g. '${env:NAME}') evaluated, or the token of the token
     * file; used to ask the backend for the plugin version. A token without expressions is used as is.
     */
    private String evaluateToken(VelraDexPluginInfo pluginInfo) {
        String token = pluginInfo.getToken();
        // A null token skips evaluation and reaches resolveToken as null, along with the token
        // file.
        if (token != null && token.contains(EXPRESSION_START)) {
            token = stringEvaluator.evaluate(token);
        }
        return ArgumentFileReader.resolveToken(token, pluginInfo.getTokenFile());
    }
}
