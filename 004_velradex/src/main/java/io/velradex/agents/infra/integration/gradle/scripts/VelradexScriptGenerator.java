/*
 * Builds the VelraDex-enabled build script by loading the language's template from the classpath,
 * computing replacement text for each placeholder, and substituting it into the template. Project
 * lists come from GradleProjectConfig, the configuration block from the language's
 * PluginInfoWriter, and the repository block from the configured repo code or the language
 * default. The original script is embedded whole, so the output keeps the user's build logic.
 */
package io.velradex.agents.infra.integration.gradle.scripts;

import io.velradex.agents.infra.integration.GradleProjectConfig;
import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.gradle.model.ScriptLanguage;
import io.velradex.agents.infra.integration.gradle.serialization.PluginInfoWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates a VelraDex integration script for the build script,
 * based on user-provided plugin configuration.
 *
 */

public class VelradexScriptGenerator {

	private static final Logger LOGGER = IntegrationLogger.getLogger();

	/**
	 * Literal tokens that fillTemplate searches for in the template text; String.replace treats
	 * the $ signs as plain characters.
	 */
	private static final String ORIGINAL_SCRIPT_PLACEHOLDER = "$$ORIGINAL_SCRIPT$$";

	private static final String REPO_CONFIG_PLACEHOLDER = "$$REPO_CONFIG$$";

	private static final String PLUGIN_VERSION_PLACEHOLDER = "$$PLUGIN_VERSION$$";

	private static final String EXCLUDED_PROJECTS_PLACEHOLDER = "$$EXCLUDED_PROJECTS$$";

	private static final String INCLUDED_PROJECTS_PLACEHOLDER = "$$INCLUDED_PROJECTS$$";

	private static final String CONFIG_CLOSURE_PLACEHOLDER = "$$CONFIG_CLOSURE$$";
	
	private static final String REPO_SECTION_PLACEHOLDER = "$$REPO_SECTION$$";
			
	/**
	 * Its REPO_CONFIG placeholder is filled in generate, before fillTemplate runs.
	 */
	private static final String DEFAULT_REPO_SECTION =
			"    repositories {\n" +
			"        " + REPO_CONFIG_PLACEHOLDER + "\n" +
			"    }";
		
	private static final String COMMA = ",";

	/**
	 * Generates a VelraDex integration script with the given VelraDex configuration from
	 * {@link VelraDexPluginInfo}.
	 * @return the VelraDex integration script as a string, including the given build script
	 */
	public String generate(String originalScript, VelraDexPluginInfo pluginInfo, String pluginVersion, ScriptLanguage scriptLanguage) throws Exception {
		
		String template = readFromResources(scriptLanguage.getScriptTemplateResource());
		GradleProjectConfig gradleProjectConfig = pluginInfo.getGradleProjectConfig();
		
		String includedProjectsString = toCommaSeparatedList(gradleProjectConfig.getIncludedProjects());
		String excludedProjectsString = toCommaSeparatedList(gradleProjectConfig.getExcludedProjects()); 
		PluginInfoWriter pluginInfoWriter = scriptLanguage.getPluginInfoWriter();
		String configClosureString = pluginInfoWriter.asString(pluginInfo);
		
		String repoConfigParam = gradleProjectConfig.getRepoConfig();
		// A null or empty repo config falls back to the language default, mavenCentral() for both
		// languages.
		String repoConfig = (StringUtils.isNullOrEmpty(repoConfigParam) ? scriptLanguage.getDefaultMavenRepoCode() : repoConfigParam);
		
		String repoSection;
		// When the project should use only its own repositories, the section is empty and the
		// template adds none.
		if (gradleProjectConfig.isUseOnlyProjectRepoSection()) {
			repoSection = "";
		}
		else {
			// With the default, repoSection becomes a 'repositories {' line, a line with
			// mavenCentral() indented eight spaces, and a closing brace indented four.
			repoSection = DEFAULT_REPO_SECTION.replace(REPO_CONFIG_PLACEHOLDER, repoConfig);
		}
		return fillTemplate(originalScript, pluginVersion, template,
				includedProjectsString, excludedProjectsString, configClosureString,
				repoSection);
	}

	private String fillTemplate(String originalScript, String pluginVersion, String template,
			String includedProjectsString, String excludedProjectsString, String configClosureString,
			String repoSection) {
		// Replacements run in sequence over the growing text, so placeholder tokens inside the
		// inserted original script or repo section are also substituted by the later calls.
		return template
				.replace(ORIGINAL_SCRIPT_PLACEHOLDER, originalScript)
				.replace(REPO_SECTION_PLACEHOLDER, repoSection)
				.replace(PLUGIN_VERSION_PLACEHOLDER, pluginVersion)
				.replace(EXCLUDED_PROJECTS_PLACEHOLDER, excludedProjectsString)
				.replace(INCLUDED_PROJECTS_PLACEHOLDER, includedProjectsString)
				.replace(CONFIG_CLOSURE_PLACEHOLDER, configClosureString);
	}

	private String toCommaSeparatedList(List<String> strings) {
		// Null or empty lists give an empty string; otherwise each name goes through inQuotes and
		// the results are joined with commas and no spaces.
		if (strings == null || strings.isEmpty()) {
			return "";
		}
		else {
			List<String> quoted = new ArrayList<String>();
			for (String s : strings) {				
				quoted.add(StringUtils.inQuotes(s));
			}
			return StringUtils.join(quoted, COMMA);
		}		
	}
	
	private String readFromResources(String scriptTemplateResourcePath) throws IOException {
		// The class loader resolves the name from the classpath root, so the template files must
		// sit at the top of the classpath.
		InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream(scriptTemplateResourcePath);
		try {
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(resourceAsStream, StandardCharsets.UTF_8));
			int c = 0;
			while ((c = bufferedReader.read()) != -1) {
				stringBuilder.append((char) c);
			}
			return stringBuilder.toString();
		} 
		catch (Exception e) {
			LOGGER.error("Couldn't read the VelraDex integration script from resources.", e);
			// Rethrown after logging, so BuildScriptIntegrator's catch records it and removes the
			// backup.
			throw e;
		}
	}
}
