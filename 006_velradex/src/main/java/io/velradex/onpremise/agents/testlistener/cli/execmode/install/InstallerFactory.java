/*
 * Returns a TomcatInstaller when the folder has a catalina start script under bin. Otherwise it
 * returns an installer whose install logs that no supported server was found and returns false.
 * Callers therefore always receive a non-null installer.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;

/**
 * Picks the installer from what the folder holds; Tomcat is the only supported application server.
 */
public class InstallerFactory {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public AppInstaller getInstaller(String folderPath, InstallArguments arguments) {
        if (TomcatInstaller.isTomcatFolder(folderPath)) {
            return new TomcatInstaller(folderPath, arguments);
        }
        return new AppInstaller(folderPath, arguments) {
            @Override
            public boolean install() {
                CONSOLE_LOG.error("No supported application server was found in '" + folder + "' (supported: Tomcat).");
                return false;
            }
        };
    }
}
