package io.velradex.onpremise.agents.infra.upgrade;

import io.velradex.onpremise.agents.infra.configuration.FileStorageConfiguration;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.version.GetVersionResponse;
import io.velradex.onpremise.agents.infra.serviceproxy.version.VersionServiceProxy;
import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Finds the jar of the version of a component that the server recommends, downloading it into
 * {@code <file storage>/velradex-agents} when it is not there yet (older jars there are cleaned up
 * first, see {@link ComponentJarOrganizer}).
 * <ul>
 * <li>bootstrap: a running agent asks whether to run another version; when the recommended
 * version is its own (or none is named), there is nothing to run and the result is null.</li>
 * <li>plugin: a build plugin needs a jar whatever the version; without a recommendation it takes
 * its own version, then the component's fallback version.</li>
 * </ul>
 */
public class ComponentUpgrader {

	private static final Logger LOG = LogFactory.getLogger(ComponentUpgrader.class);

	static final String JARS_FOLDER = "velradex-agents";

	public enum UpgradeMode {
		plugin,
		bootstrap
	}

	private final Component component;
	private final UpgradeMode upgradeMode;
	private final UpgradeConfiguration upgradeConfiguration;

	public ComponentUpgrader(Component component, UpgradeMode upgradeMode, UpgradeConfiguration upgradeConfiguration) {
		this.component = component;
		this.upgradeMode = upgradeMode;
		this.upgradeConfiguration = upgradeConfiguration;
	}

	/**
	 * @return the path of the jar to run, or null when there is none
	 */
	public String resolveRecommendedJarPath() throws Exception {
		// The running agent's version is used both for the bootstrap comparison and as the plugin
		// fallback.
		String currentVersion = DefaultEnvironmentInfo.getAgentVersion();
		String recommendedVersion = fetchRecommendedVersion(currentVersion);
		LOG.info("{} [{}]: current version '{}', recommended version '{}'", component, upgradeMode, currentVersion, recommendedVersion);

		String version = recommendedVersion;
		if (upgradeMode == UpgradeMode.bootstrap) {
			// Bootstrap never falls back to a version: no recommendation means keep running the
			// current agent.
			if (StringUtils.isNullOrEmpty(recommendedVersion) || recommendedVersion.equals(currentVersion)) {
				LOG.info("No other version of {} to run", component);
				return null;
			}
		} else if (StringUtils.isNullOrEmpty(version)) {
			// Plugin mode always needs a jar, so it tries the current version first and then the
			// component fallback.
			version = StringUtils.isNotEmpty(currentVersion) ? currentVersion : component.getFallBackVersion();
		}
		// Only plugin mode can get here without a version, when every source was empty.
		if (StringUtils.isNullOrEmpty(version)) {
			return null;
		}
		return resolveJar(version);
	}

	protected String fetchRecommendedVersion(String currentVersion) {
		try {
			GetVersionResponse response = createVersionServiceProxy().getRecommendedVersion(component.getComponentArchive(), currentVersion);
			// A null response or a missing agent counts as no recommendation.
			return response != null && response.getAgent() != null ? response.getAgent().getVersion() : null;
		} catch (Exception e) {
			LOG.warn("Failed to get the recommended version of {}. Error: {}", component, e.toString());
			return null;
		}
	}

	/**
	 * Both the version lookup and the download go through this overridable factory.
	 */
	protected VersionServiceProxy createVersionServiceProxy() {
		return new VersionServiceProxy(upgradeConfiguration.getToken(), upgradeConfiguration.getServer(), upgradeConfiguration.getProxy());
	}

	private String resolveJar(String version) {
		File folder = new File(resolveFileStorage(), JARS_FOLDER);
		// For example, BUILD_SCANNER_COMPONENT_NAME at version "1.2.3" gives
		// velradex-build-scanner-1.2.3.jar.
		File jar = new File(folder, component.getComponentArtifact() + "-" + version + ".jar");
		// A jar already present for that version is reused without downloading.
		if (jar.isFile()) {
			LOG.info("Using '{}'", jar);
			return jar.getAbsolutePath();
		}
		// Old jars are cleaned up before the download, so the new jar itself is never removed.
		if (folder.isDirectory()) {
			new ComponentJarOrganizer().rearrangeJars(folder.getAbsolutePath());
		}
		if (!createVersionServiceProxy().downloadVersion(component.getComponentArchive(), version, jar.getAbsolutePath())) {
			LOG.warn("Version '{}' of {} could not be downloaded", version, component);
			// A failed download gives null, the same as having no jar to run.
			return null;
		}
		return jar.getAbsolutePath();
	}

	private String resolveFileStorage() {
		String fileStorage = upgradeConfiguration.getFileStorage();
		// A configured file storage takes precedence over the shared default.
		return StringUtils.isNotEmpty(fileStorage) ? fileStorage : FileStorageConfiguration.resolveFileStorage();
	}
}
