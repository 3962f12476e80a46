/*
 * Runs the uploadReports command. Report files are gathered from explicit paths plus the regular
 * files directly inside each named folder. Validation fails when that list is empty. Execution
 * posts the whole list as one multipart request to the test-reports path of the build session,
 * sending source, type and a hasMoreRequests flag as query parameters. The list is collected anew
 * in validation and again in execution, so each folder is read twice.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.testlistener.cli.args.UploadReportsArguments;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads test report files (JUnit XML and the like), given one by one or as whole folders, for
 * the resolved build session.
 */
public class UploadReportsMode extends AbstractReportMode<UploadReportsArguments> {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    /**
     * Report type sent when the arguments give none.
     */
    private static final String DEFAULT_TYPE = "JUnitReport";

    public UploadReportsMode(UploadReportsArguments arguments) {
        super(arguments);
    }

    @Override
    protected String getCommandName() {
        return "uploadReports";
    }

    @Override
    protected String getServiceTag() {
        return "RPT";
    }

    @Override
    protected boolean isValidConfiguration() {
        if (!super.isValidConfiguration()) {
            return false;
        }
        // An empty list fails validation even when folders were named, for example when those
        // folders hold only sub-folders.
        if (collectReportFiles().isEmpty()) {
            CONSOLE_LOG.error("No report files were found. Use '-reportFile' or '-reportFilesFolder'.");
            return false;
        }
        return true;
    }

    @Override
    protected boolean executeMode() throws Exception {
        UploadReportsArguments arguments = getModeArguments();
        String type = arguments.getType() != null ? arguments.getType() : DEFAULT_TYPE;
        // A null hasMoreRequests counts as false, so the query always carries true or false and
        // never the text null.
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v2", "agents", "test-reports", getBuildSessionData().getBuildSessionId())
                .withQueryParam("source", arguments.getSource())
                .withQueryParam("type", type)
                .withQueryParam("hasMoreRequests", String.valueOf(Boolean.TRUE.equals(arguments.getHasMoreRequests())))
                .build();
        // Collected again rather than reused from validation, so files added to or removed from a
        // folder in between are reflected in what is sent.
        return uploadFiles(collectReportFiles(), url);
    }

    /**
     * The given files, then every file (not sub-folder) of each given folder.
     */
    List<String> collectReportFiles() {
        List<String> files = new ArrayList<>();
        UploadReportsArguments arguments = getModeArguments();
        if (arguments.getReportFiles() != null) {
            // Explicit paths are not checked for existence here; they go into the list as given.
            files.addAll(Arrays.asList(arguments.getReportFiles()));
        }
        if (arguments.getReportFilesFolders() != null) {
            for (String folder : arguments.getReportFilesFolders()) {
                File[] folderFiles = new File(folder).listFiles();
                // listFiles returns null when the path is not a folder or cannot be read, so such
                // an entry is warned about and skipped instead of failing the command.
                if (folderFiles == null) {
                    CONSOLE_LOG.warn("'{}' is not a folder, skipped", folder);
                    continue;
                }
                for (File file : folderFiles) {
                    // Sub-folders are not descended into. Regular files are added by absolute
                    // path, in whatever order listFiles returns them.
                    if (file.isFile()) {
                        files.add(file.getAbsolutePath());
                    }
                }
            }
        }
        return files;
    }
}
