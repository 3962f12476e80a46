/*
 * Gathers build metadata for one Gradle project into a ProjectDescriptor or a dependency list.
 * Each public static entry point builds a short-lived instance that holds the extension, the
 * target project and the root project, then calls one collector. Dependencies come from resolving
 * each configuration whose name contains "compile", and are merged into one set across
 * configurations. Plugin names, output directories and versions are read from the root project.
 * Failures are absorbed: a failing configuration is logged and skipped, and an exception while
 * building the descriptor yields an empty one.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.plugins.engine.api.DependencyInfo;
import io.velradex.plugins.engine.api.ProjectDescriptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.ConfigurationContainer;
import org.gradle.api.artifacts.ModuleVersionIdentifier;
import org.gradle.api.artifacts.ResolvedArtifact;
import org.gradle.api.plugins.JavaPlugin;
import org.gradle.api.plugins.JavaPluginConvention;
import org.gradle.api.tasks.SourceSet;

/**
 * Used to collect project-data from a given project.
 *
 */
public class ProjectDataCollector {

	private static final String VELRADEX_GRADLE_PLUGIN = "velradex-gradle-plugin";

	public static final String COMPILE_CONFIG = "compile";

	/**
	 * Computed once at class load by reflection, so the per-configuration check needs no repeated
	 * lookup on Gradle versions that lack the method.
	 */
	private static final boolean configCanBeResolvedApiAvailable = configCanBeResolvedApiAvailable();

	private final VelradexPluginExtension velradexExtension;

	private final Project rootProject;

	private final Project project;

	public static ProjectDescriptor execute(VelradexPluginExtension velradexExtension) {
		ProjectDataCollector instance = new ProjectDataCollector(velradexExtension);
		return instance.collectProjectData();
	}

	public static List<DependencyInfo> collectDependencies(Project project, VelradexPluginExtension velradexExtension){
		ProjectDataCollector instance = new ProjectDataCollector(project, velradexExtension);
		return instance.collectDependencies();
	}

	public static String resolvePluginVersion() {
		// Reads Implementation-Version from the manifest of this class's package. It is null when
		// no manifest supplies it, as when running from plain class directories, and then "[-]" is
		// returned.
		final String pkgVersion = ProjectDataCollector.class.getPackage().getImplementationVersion();
		return pkgVersion != null ? pkgVersion : "[-]";
	}

	private ProjectDataCollector(VelradexPluginExtension velradexExtension) {
		this.velradexExtension = velradexExtension;
		// The root project always comes from the extension's project, in both constructors.
		rootProject = velradexExtension.getProject().getRootProject();
		project = velradexExtension.getProject();
	}

	private ProjectDataCollector(Project project, VelradexPluginExtension velradexExtension) {
		this.velradexExtension = velradexExtension;
		// Lets a subproject be scanned while root-level data still comes from the extension's
		// project.
		rootProject = velradexExtension.getProject().getRootProject();
		this.project = project;
	}


	private ProjectDescriptor collectProjectData() {
		try {
			// Arguments are positional: the name belongs to the target project, but the version
			// comes from the root project. Dependencies and plugins are collected eagerly here, so
			// a failure in any step lands in the catch below.
			ProjectDescriptor descriptor = new ProjectDescriptor(VELRADEX_GRADLE_PLUGIN,
																resolvePluginVersion(),
																project.getName(),
																rootProject.getVersion().toString(),
																collectProperties(),
																resolveBaseSourceDir(),
																project.getProjectDir().getAbsolutePath(),
																project.getBuildDir().getAbsolutePath(),
																collectDependencies(),
																collectPluginsData());
			return descriptor;
		} catch (Exception e) {
			// Any failure returns an empty descriptor instead of propagating, so callers see no
			// exception but may get blank data.
			return new ProjectDescriptor();
		}
	}

	private Properties collectProperties() {
		return new Properties();
	}

	private List<DependencyInfo> collectDependencies() {
		// The set merges artifacts reported by several configurations, e.g. the same library under
		// compileClasspath and testCompileClasspath, by DependencyInfo equality. The returned list
		// has no defined order.
		Set<DependencyInfo> projectDependencies = new HashSet<>();
		List<Configuration> compileConfigurations = getCompileConfigurations(project);
		for (Configuration compileConfiguration: compileConfigurations) {
			collectConfigurationDependencies(projectDependencies, compileConfiguration);
		}

		return new ArrayList<>(projectDependencies);
	}

	private void collectConfigurationDependencies(Set<DependencyInfo> projectDependencies, Configuration compileConfiguration) {
		// Resolving can fail per configuration. Catching Throwable keeps one broken configuration
		// from stopping the others, which still add to the shared set.
		try {
			Set<ResolvedArtifact> artifacts = compileConfiguration.getResolvedConfiguration().getResolvedArtifacts();

			final Set<DependencyInfo> configurationDependencies = convertToDependenciesInfo(artifacts);

			projectDependencies.addAll(configurationDependencies);

			velradexExtension.getLogger().debug("Dependencies collected for project {} and configuration {}: {}",
					project.getName(), compileConfiguration.getName(), configurationDependencies);
		} catch (Throwable e) {
			velradexExtension.getLogger().error("Failed to collect dependencies info for configuration {}, error: {}",
					compileConfiguration.getName(), e.getMessage());
		}
	}

	/**
	 * get the configurations of a project with a name containing the word "compile" and which can be resolved.
	 */
	private List<Configuration> getCompileConfigurations(Project project) {
		// Example: "testCompileClasspath" lowercases to "testcompileclasspath" and is kept if
		// resolvable, while "runtimeClasspath" is skipped.
		List<Configuration> result = new ArrayList<>();
		final ConfigurationContainer configurations = project.getConfigurations();
		for (Configuration configuration: configurations) {
			if (isCompileConfiguration(configuration.getName())) {
				if (canBeResolved(configuration)) {
					result.add(configuration);
				}
			}
		}
		return result;
	}

	/**
	 * some gradle versions do not have this api.
	 */
	private boolean canBeResolved(Configuration configuration) {
		// Without the API, every name-matched configuration is treated as resolvable. Ones that
		// then fail to resolve are logged and skipped by collectConfigurationDependencies.
		if (!configCanBeResolvedApiAvailable) {
			return true;
		}

		return configuration.isCanBeResolved();
	}

	private boolean isCompileConfiguration(String configName) {
		String lowerCaseName = configName.toLowerCase();
		return  lowerCaseName.contains(COMPILE_CONFIG);
	}

	private Set<DependencyInfo> convertToDependenciesInfo(Set<ResolvedArtifact> artifacts) {
		// Null or empty input yields an immutable empty set, which callers only read.
		if (artifacts == null || artifacts.isEmpty()) {
			return Collections.emptySet();
		}

		Set<DependencyInfo> dependenciesData = new HashSet<>();
		for (ResolvedArtifact resolvedArtifact: artifacts) {
			DependencyInfo dependencyInfo = convertToDependencyInfo(resolvedArtifact);
			if (dependencyInfo != null) {
				dependenciesData.add(dependencyInfo);
			}
		}

		return dependenciesData;
	}

	private DependencyInfo convertToDependencyInfo(ResolvedArtifact artifact) {
		// Artifacts without a module identity come back null and are dropped by
		// convertToDependenciesInfo.
		if ((artifact.getModuleVersion() == null)
				|| (artifact.getModuleVersion().getId() == null)) {
			return null;
		}

		ModuleVersionIdentifier moduleVersion = artifact.getModuleVersion().getId();

		// Missing coordinates become empty strings, so DependencyInfo never receives null.
		return new DependencyInfo(notNullValue(moduleVersion.getGroup()),
				notNullValue(moduleVersion.getName()),
				notNullValue(moduleVersion.getVersion()));
	}

	private String notNullValue(String value) {
		return value != null ? value : "";
	}

	private List<DependencyInfo> collectPluginsData() {
		List<DependencyInfo> pluginsData= new ArrayList<>();

		// Only plugins applied to the root project are listed, each by simple class name, with
		// "[-]" as group and version.
		for (Plugin<?> plugin : rootProject.getPlugins()) {
			pluginsData.add(new DependencyInfo("[-]", plugin.getClass().getSimpleName(), "[-]"));
		}
		return pluginsData;
	}

	private String resolveBaseSourceDir() {
		// The fallback is the root project's Gradle path, such as ":", not a file system path.
		String defaultSrcDir = rootProject.getPath();

		try {

			// Only the root project is checked; subprojects with the Java plugin do not change the
			// result.
			boolean isJavaLibraryPlugin = rootProject.getPlugins().hasPlugin(JavaPlugin.class);

			if (!isJavaLibraryPlugin) {
				return defaultSrcDir;
			}

			final JavaPluginConvention javaPluginConvention =
					(JavaPluginConvention)rootProject.getConvention().getPlugin(JavaPluginConvention.class);

			SourceSet main = (SourceSet)javaPluginConvention.getSourceSets().getByName("main");

			// Returns the main source set's output directories as one string joined with the
			// platform path separator.
			return main.getOutput().getAsPath();
		} catch (Exception e) {
			return defaultSrcDir;
		}

	}

	private static boolean configCanBeResolvedApiAvailable() {
		Method[] configuarationMethods = Configuration.class.getMethods();
		for (Method method: configuarationMethods) {
			if (method.getName().equals("isCanBeResolved")) {
				return true;
			}
		}
		return false;
	}

}
