/*
 * Pairs each supported Gradle script dialect with the root build script file name, the script
 * extension, a format string with one %s for an apply-from line, the writer for the plugin
 * configuration block, the classpath template resource and the default repository line.
 */
package io.velradex.agents.infra.integration.gradle.model;

import io.velradex.agents.infra.integration.gradle.serialization.PluginInfoWriter;

import lombok.Getter;

/**
 * DTO for Gradle build script languages.
 * 
 */
public enum ScriptLanguage {
	
	/**
	 * Declaration order matters: BuildScriptFinder walks values() in order, so build.gradle is
	 * chosen over build.gradle.kts when both exist.
	 */
	GROOVY("build.gradle", ".gradle", "apply from: '%s'\n", PluginInfoWriter.forGroovy(), "velradex-groovy-script.template", "mavenCentral()" ),
	KOTLIN("build.gradle.kts", ".gradle.kts", "apply(from = \"%s\")\n", PluginInfoWriter.forKotlin(), "velradex-kotlin-script.template", "mavenCentral()" );

	@Getter
	private final String mainScriptFileName;

	@Getter
	private final String scriptExtension;
	
	@Getter
	private final String codeToAppendTemplate;
	
	@Getter
	private final PluginInfoWriter pluginInfoWriter;
	
	@Getter
	private final String scriptTemplateResource;
	
	@Getter
	private final String defaultMavenRepoCode;
	
	ScriptLanguage(String mainScriptFileName, String scriptExtension, String codeToAppendTemplate, PluginInfoWriter pluginInfoWriter, String scriptTemplateResource, String defaultMavenRepoCode){
		this.mainScriptFileName = mainScriptFileName;
		this.scriptExtension = scriptExtension;
		this.codeToAppendTemplate = codeToAppendTemplate;
		this.pluginInfoWriter = pluginInfoWriter;
		this.scriptTemplateResource = scriptTemplateResource;
		this.defaultMavenRepoCode = defaultMavenRepoCode;
	}
	
}
