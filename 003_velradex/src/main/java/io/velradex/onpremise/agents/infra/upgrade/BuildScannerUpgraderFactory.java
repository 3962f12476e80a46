/*
 * Builds the two upgraders for the build scanner component, which differ only in their upgrade
 * mode, plugin or bootstrap. Each call returns a new ComponentUpgrader that is handed the given
 * configuration unchanged.
 */
package io.velradex.onpremise.agents.infra.upgrade;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.types.Component;

import lombok.experimental.UtilityClass;

@UtilityClass
public class BuildScannerUpgraderFactory {

	public static ComponentUpgrader createPluginUpgrader(UpgradeConfiguration upgradeConfiguration) {
		return new ComponentUpgrader(Component.BUILD_SCANNER_COMPONENT_NAME, ComponentUpgrader.UpgradeMode.plugin, upgradeConfiguration);
	}

	public static ComponentUpgrader createBootstrapUpgrader(UpgradeConfiguration upgradeConfiguration) {
		return new ComponentUpgrader(Component.BUILD_SCANNER_COMPONENT_NAME, ComponentUpgrader.UpgradeMode.bootstrap, upgradeConfiguration);
	}

}
