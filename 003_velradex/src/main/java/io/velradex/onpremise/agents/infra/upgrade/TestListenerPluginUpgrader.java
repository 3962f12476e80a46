/*
 * Upgrader for the test listener component, fixed to plugin mode; beyond those constructor
 * arguments it adds nothing to ComponentUpgrader.
 */
package io.velradex.onpremise.agents.infra.upgrade;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.types.Component;

public class TestListenerPluginUpgrader extends ComponentUpgrader{

	public TestListenerPluginUpgrader(UpgradeConfiguration upgradeConfiguration) {
		super(Component.TEST_LISTENER_COMPONENT_NAME, ComponentUpgrader.UpgradeMode.plugin, upgradeConfiguration);
	}
	
}
