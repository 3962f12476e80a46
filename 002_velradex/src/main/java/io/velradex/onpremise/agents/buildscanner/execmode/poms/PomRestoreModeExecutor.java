/*
 * Undoes a pom integration in the workspace. It deletes the synthetic parent poms listed in a
 * reminder file, deletes the integrated pom.xml files, and renames each pom.xml.slback backup back
 * to pom.xml. execute runs these steps in order, and they share the isSuccess flag: once any step
 * clears it, the delete and rename steps that follow do nothing, though file collection still
 * runs. Files are gathered from the workspace folder alone or recursively, depending on the
 * recursive argument.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.poms;

import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomRestoreArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;

import java.io.File;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;

public class PomRestoreModeExecutor extends ModeExecutor<PomRestoreArguments> {

    public static final String POM_FILE_EXTENSION = "pom.xml";
    /**
     * Backup suffix; renaming replaces it with POM_FILE_EXTENSION in the file's absolute path.
     */
    public static final String SLBACK_FILE_EXTENSION = "pom.xml.slback";
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private List<File> pomFiles;
    private List<File> slbackFiles;
    private final String workspacePath;
    /**
     * Starts true and never goes from false back to true, because each step that assigns it
     * returns early once it is false; package-visible so callers there can read the outcome.
     */
    @Getter(AccessLevel.PACKAGE)
    private boolean isSuccess = true;

    public PomRestoreModeExecutor(PomRestoreArguments arguments) {
        super(arguments);
        this.workspacePath = arguments.getWorkspacePath();
    }

    @Override
    public boolean execute() {
        deleteSyntheticParentPoms();
        collectFiles();

        // Both lists must be non-empty; otherwise isSuccess is cleared and the delete and rename
        // steps are skipped.
        if (!validateFileLists()) {
            isSuccess = false;
        }

        // The integrated poms are deleted before the backups are renamed, which frees the pom.xml
        // names the renames write to.
        deletePomFiles();
        renameSlbackFiles();
        return isSuccess;
    }

    void deleteSyntheticParentPoms() {

        if (!isSuccess) return; //already failed

        // The reminder file sits in the workspace root and lists one synthetic parent pom path per
        // line.
        String reminderFilePath = PathUtils.join(workspacePath, "syntheticParentPomPath.slback");
        File reminderFile = new File(reminderFilePath);

        try {
            if (!reminderFile.exists()) return; //nothing to do

            String syntheticParentPomFilePaths = TextFileUtils.getContent(reminderFilePath);
            boolean deletedSyntheticPoms = true;

            // String.split drops trailing empty strings, so a final newline adds no entry; trim
            // also removes a carriage return left by Windows line endings.
            for (String syntheticParentPomFilePath : syntheticParentPomFilePaths.split("\n")) {
                // The delete is called before the && so that every listed path is tried, even
                // after an earlier one failed.
                deletedSyntheticPoms = deleteSyntheticPom(syntheticParentPomFilePath.trim()) && deletedSyntheticPoms;
            }

            // The reminder file is deleted even when some synthetic poms could not be.
            boolean deletedReminderFile = reminderFile.delete();

            if (!deletedReminderFile)
                CONSOLE_LOG.error("Failed to delete the file '" + reminderFilePath + "'");

            isSuccess = deletedSyntheticPoms && deletedReminderFile;

        } catch (Exception e) {
            CONSOLE_LOG.error("Error during deletion of synthetic parent pom file (path contained in '"
                    + reminderFilePath + "'");
            isSuccess = false;
        }
    }

    private boolean deleteSyntheticPom(String syntheticParentPomFilePath) {

        try {
            File syntheticParentPomFile = new File(syntheticParentPomFilePath);
            // File.delete returns false rather than throwing for a missing file, so a listed path
            // that no longer exists counts as a failure.
            if (syntheticParentPomFile.delete()) return true;
            CONSOLE_LOG.error("Failed to delete the file '" + syntheticParentPomFilePath + "'");
        } catch (Exception e) {
            CONSOLE_LOG.error("Failed to delete the file '" + syntheticParentPomFilePath + "'", e);
        }

        return false;
    }

    private boolean validateFileLists() {
        // The pom list is checked first, so when both lists are empty only its error is logged.
        if (pomFiles.isEmpty()) {
            CONSOLE_LOG.error("cannot find velradex integrated files (pom.xml).");
            return false;
        }

        if (slbackFiles.isEmpty()) {
            CONSOLE_LOG.error("cannot find the original pom files (pom.xml.slback).");
            return false;
        }
        return true;
    }

    @Override
    public TokenData searchAndExtractTokenData(ExecModeArguments args) {
        return new TokenData();
    }

    private void collectRecursively() {
        pomFiles = FileAndFolderUtils.collectFilesByExtentionRecursively(getArguments().getWorkspacePath(), POM_FILE_EXTENSION);
        slbackFiles = FileAndFolderUtils.collectFilesByExtentionRecursively(getArguments().getWorkspacePath(), SLBACK_FILE_EXTENSION);
    }

    private void collectFiles() {
        // Without the recursive argument, collectFolderFilesByExtention is used on the workspace
        // path instead of the recursive collection.
        if (getArguments().isRecursive()) {
            collectRecursively();
        } else {
            pomFiles = FileAndFolderUtils.collectFolderFilesByExtention(getArguments().getWorkspacePath(), POM_FILE_EXTENSION);
            slbackFiles = FileAndFolderUtils.collectFolderFilesByExtention(getArguments().getWorkspacePath(), SLBACK_FILE_EXTENSION);
        }
    }

    private void deletePomFiles() {
        if (!isSuccess) return; //already failed
        for (File pomFile : pomFiles) {
            if (pomFile.delete())
                CONSOLE_LOG.info("file '" + pomFile.getAbsolutePath() + "' deleted successfully");
            else {
                // A failed delete clears isSuccess, but the loop continues with the remaining
                // files; the renames are then skipped.
                isSuccess = false;
                CONSOLE_LOG.error("Failed to delete the file '" + pomFile.getAbsolutePath() + "'");
            }
        }
    }

    private void renameSlbackFiles() {
        if (!isSuccess) return; //already failed
        for (File slbackFile : slbackFiles) {
            // Example: '/ws/mod/pom.xml.slback' becomes '/ws/mod/pom.xml'; replace changes every
            // occurrence of the suffix in the path.
            String newName = slbackFile.getAbsolutePath().replace(SLBACK_FILE_EXTENSION, POM_FILE_EXTENSION);
            if (slbackFile.renameTo(new File(newName)))
                CONSOLE_LOG.info("file '" + slbackFile.getAbsolutePath() + "' renamed successfully");
            else {
                // A failed rename is logged and the loop carries on with the other backups.
                isSuccess = false;
                CONSOLE_LOG.error("Failed to rename the file '" + slbackFile.getAbsolutePath() + "'");
            }
        }
    }

}
