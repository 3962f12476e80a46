/*
 * Runs the install command by resolving the token from the direct argument or the token file, then
 * validating it, then checking that the target folder exists, and finally handing the folder and
 * arguments to an installer chosen by InstallerFactory. Failures are reported through the console
 * logger and are not rethrown.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;
import io.velradex.onpremise.agents.testlistener.cli.execmode.AbstractMode;

public class InstallMode extends AbstractMode {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * Supplies both the target folder and the base arguments that hold the token and the token
     * file; the same object is also passed on to the installer factory.
     */
    private InstallArguments arguments;

    /*************
     Constructor
     *************/

    public InstallMode(InstallArguments arguments) {
        this.arguments = arguments;
    }

    @Override
    public BaseArguments getBaseArguments() {
        return arguments.getBaseArguments();
    }

    /*********************
     AbstractMode methods
     *********************/

    @Override
    public void execute() {
        // Stays false unless install() runs to completion and succeeds; the token step must pass
        // first, so a bad token stops the command before any folder check.
        boolean result = false;
        try {
            initAndValidateToken();

            result = install();

            if (!result) {
                CONSOLE_LOG.error("Failed to execute '" + getCommandName() + "' command.");
            }

        } catch(InvalidTokenException e) {
        }
        catch (Exception e) {
            String error = String.format("Failed to execute '%s'", getCommandName());
            CONSOLE_LOG.error(error, e);
        }
    }

    /**
     * Returns false when the folder check fails (that check logs its own error), otherwise returns
     * the installer's own result.
     */
    private boolean install() {
        String folderPath = arguments.getFolder();
        if(!validateIsFolder(folderPath)) {
            return false;
        }

        InstallerFactory factory = new InstallerFactory();
        AppInstaller installer = factory.getInstaller(folderPath, arguments);

        return installer.install();
    }

    private void initAndValidateToken() {
        // The resolved token is written back into the shared base arguments before validateToken
        // runs, so the check applies to the value taken from either source.
        getBaseArguments().setToken(ArgumentFileReader.resolveToken(getBaseArguments().getToken(), getBaseArguments().getTokenFile()));

        // Check token
        validateToken();
    }

    @Override
    protected String getCommandName() {
        return "install";
    }

    /**
     * Logs the path and returns false when the path is missing or is not a folder.
     */
    private boolean validateIsFolder(String folderPath) {
        // Check folder
        if (!FileAndFolderUtils.isFolderExists(folderPath)) {

            CONSOLE_LOG.error("Folder '" + folderPath + "' does not exist or it is not a folder.");
            return false;
        }

        return true;
    }

}
