/*
 * Undoes a pom integration in the workspace. It deletes the synthetic parent poms listed in a
 * reminder file, collects pom.xml and pom.xml.slback files either recursively or from the
 * workspace folder only, deletes the collected pom.xml files and renames each backup back to
 * pom.xml. A single isSuccess flag runs through the steps: once a step sets it to false, the later
 * delete and rename steps return without touching files, although collection still runs. The flag
 * starts true and is never reset, so a second execute on the same instance skips those steps if
 * the first one failed.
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
import java.io.IOException;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * The PomRestoreExecutor perform the following tasks:<br>
 * - delete all the newly generated pom.xml files with plugin references<br>
 * - rename the pom.xml.slback files to pom.xml (backup)<br>
 */
public class PomRestoreModeExecutor extends ModeExecutor<PomRestoreArguments> {

  public static final String POM_FILE_EXTENSION = "pom.xml";
  /**
   * Used as a suffix when collecting files; renameSlbackFiles matches the same text as a literal
   * string.
   */
  public static final String SLBACK_FILE_EXTENSION = "pom.xml.slback";

  private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

  private List<File> pomFiles;
  private List<File> slbackFiles;
  private final String workspacePath;
  @Getter(AccessLevel.PACKAGE)
  private boolean isSuccess = true;

  public PomRestoreModeExecutor(PomRestoreArguments arguments) {
    super(arguments);
    workspacePath = arguments.getWorkspacePath();
  }

  @Override
  public boolean execute() {
    deleteSyntheticParentPoms();
    collectFiles();
    if (!validateFileLists()) {
      isSuccess = false;
    }
    deletePomFiles();
    renameSlbackFiles();
    return isSuccess;
  }

  /**
  * Delete the pom files reported as synthetic parent pom files in the "syntheticParentPomPath.slback"
  * file and then delete the "syntheticParentPomPath.slback" file.
  */
  void deleteSyntheticParentPoms() {
    if (!isSuccess) {
      return;
    }
    String reminderFilePath = PathUtils.join(workspacePath, "syntheticParentPomPath.slback");
    File reminderFile = new File(reminderFilePath);
    try {
      // A missing reminder file is not an error: the step returns with isSuccess unchanged.
      if (!reminderFile.exists()) {
        return;
      }
      String syntheticParentPomFilePaths = TextFileUtils.getContent(reminderFilePath);
      boolean deletedSyntheticPoms = true;
      // Each line holds one path, and trimming drops a trailing "\r" from CRLF line endings. The
      // accumulated flag is placed after the call so every listed file is attempted even after a
      // failure. split drops trailing empty strings, but a blank line in the middle becomes an
      // empty path whose deletion fails.
      for (String syntheticParentPomFilePath: syntheticParentPomFilePaths.split("\n")) {
        deletedSyntheticPoms = deleteSyntheticPom(syntheticParentPomFilePath.trim()) && deletedSyntheticPoms;
      }
      // The reminder file is deleted even when some listed poms could not be.
      boolean deletedReminderFile = reminderFile.delete();
      if (!deletedReminderFile) {
        CONSOLE_LOG.error("Failed to delete the file '" + reminderFilePath + "'");
      }
      // The step succeeds only if every listed pom and the reminder file were deleted.
      isSuccess = deletedSyntheticPoms && deletedReminderFile;
    }
    catch (IOException e) {
      CONSOLE_LOG.error("Error during deletion of synthetic parent pom file (path contained in '" + reminderFilePath + "'");
      isSuccess = false;
    }
  }

  private boolean deleteSyntheticPom(String syntheticParentPomFilePath) {
    try {
      File syntheticParentPomFile = new File(syntheticParentPomFilePath);
      // File.delete returns false instead of throwing for a path that no longer exists, so such an
      // entry counts as a failure.
      if (syntheticParentPomFile.delete()) {
        return true;
      }
      CONSOLE_LOG.error("Failed to delete the file '" + syntheticParentPomFilePath + "'");
    }
    catch (Exception e) {
      CONSOLE_LOG.error("Failed to delete the file '" + syntheticParentPomFilePath + "'", e);
    }
    return false;
  }

  private boolean validateFileLists() {
    // Both lists must be non-empty; if either is empty, execute marks failure and nothing is
    // deleted or renamed.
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
    // Without the recursive option, only files directly inside the workspace folder are collected.
    if (getArguments().isRecursive()) {
      collectRecursively();
    } else {
      pomFiles = FileAndFolderUtils.collectFolderFilesByExtention(getArguments().getWorkspacePath(), POM_FILE_EXTENSION);
      slbackFiles = FileAndFolderUtils.collectFolderFilesByExtention(getArguments().getWorkspacePath(), SLBACK_FILE_EXTENSION);
    }
  }

  private void deletePomFiles() {
    if (!isSuccess) {
      return;
    }
    // Keeps deleting after one file fails, but the false flag then stops renameSlbackFiles from
    // renaming anything.
    for (File pomFile : pomFiles) {
      if (pomFile.delete()) {
        CONSOLE_LOG.info("file '" + pomFile.getAbsolutePath() + "' deleted successfully");
      } else {
        isSuccess = false;
        CONSOLE_LOG.error("Failed to delete the file '" + pomFile.getAbsolutePath() + "'");
      }
    }
  }

  private void renameSlbackFiles() {
    if (!isSuccess) {
      return;
    }
    for (File slbackFile : slbackFiles) {
      // replace substitutes every occurrence in the absolute path, so a path ending in
      // pom.xml.slback maps to the same path ending in pom.xml. deletePomFiles runs first, so a
      // collected pom.xml at that target has already been removed.
      String newName = slbackFile.getAbsolutePath().replace("pom.xml.slback", "pom.xml");
      if (slbackFile.renameTo(new File(newName))) {
        CONSOLE_LOG.info("file '" + slbackFile.getAbsolutePath() + "' renamed successfully");
      } else {
        isSuccess = false;
        CONSOLE_LOG.error("Failed to rename the file '" + slbackFile.getAbsolutePath() + "'");
      }
    }
  }
}
