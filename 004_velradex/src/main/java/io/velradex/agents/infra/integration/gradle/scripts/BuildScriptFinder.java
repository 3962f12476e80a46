package io.velradex.agents.infra.integration.gradle.scripts;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.PluginVersionResolver;
import io.velradex.agents.infra.integration.gradle.exceptions.GradleIntegrationException;
import io.velradex.agents.infra.integration.gradle.io.FilesFacade;
import io.velradex.agents.infra.integration.gradle.model.ScriptLanguage;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.utils.PathUtils;

/**
 * Looks for the Gradle root-project build script in workspace dir.
 *
 */

public class BuildScriptFinder {

	private static final Logger LOGGER = IntegrationLogger.getLogger();
	
	private final VelradexScriptGenerator velradexScriptGenerator;

	private final FilesFacade fileHandler;

	private final PluginVersionResolver versionResolver;

	public BuildScriptFinder(){
		this(new VelradexScriptGenerator(), new PluginVersionResolver(), new FilesFacade());
	}

	public BuildScriptFinder(VelradexScriptGenerator velradexScriptGenerator,
			PluginVersionResolver versionResolver, FilesFacade fileHandler){
		this.velradexScriptGenerator = velradexScriptGenerator;
		this.versionResolver = versionResolver;
		this.fileHandler = fileHandler;
	}
	
	/**
	 * Searches the given directory for the Gradle root-project script,
	 * and returns an associated {@link BuildScriptIntegrator} instance that
	 * can modify it to use VelraDex and restore it later.
	 * @return the {@link BuildScriptIntegrator} instance for the found build script,
	 * so that the caller can integrate VelraDex into the project
	 * @throws GradleIntegrationException if there is no build script
	 * in the given workspace
	 */
	public BuildScriptIntegrator findRootScript(String workspacePath) {
		String scriptAbsolutePath = null;
		ScriptLanguage scriptLanguage = null;
		String workspaceAbsolutePath = fileHandler.absolutePath(workspacePath);
		for (ScriptLanguage language : ScriptLanguage.values()) {
			scriptAbsolutePath = rootScriptPath(workspaceAbsolutePath, language);
			if (scriptAbsolutePath != null) {
				scriptLanguage = language;
				break;
			}
		}
		if (scriptLanguage != null) {
			LOGGER.info("Found Gradle build script '{}'", scriptAbsolutePath);
			return new BuildScriptIntegrator(scriptAbsolutePath, scriptLanguage,
					velradexScriptGenerator, versionResolver, fileHandler);
		}
		else {
			throw new GradleIntegrationException(
					String.format("Didn't find Gradle build script in workspace '%s'.",
							workspaceAbsolutePath));
		}
		
	}

	/**
	 * Returns null rather than throwing so the caller can try the next language.
	 */
	private String rootScriptPath(String workspaceAbsolutePath, ScriptLanguage scriptLanguage) {
		String path = PathUtils.join(workspaceAbsolutePath, scriptLanguage.getMainScriptFileName());
		if (fileHandler.exists(path)) {
			return path;
		}
		else {
			return null;
		}
	}
	
}
