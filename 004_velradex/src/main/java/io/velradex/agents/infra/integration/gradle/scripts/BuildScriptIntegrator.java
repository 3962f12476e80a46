/*
 * Changes one Gradle root build script so the build uses VelraDex, and later puts it back.
 * integrate copies the script to a sibling file ending in .slback, asks VelradexScriptGenerator to
 * wrap the original text with the resolved plugin version, and writes the result over the script.
 * restoreProject copies the backup back and deletes it, so it needs a prior successful integrate.
 * No public step throws: each failure is logged, turned into a readable line in a shared error
 * list, and reported as false.
 */
package io.velradex.agents.infra.integration.gradle.scripts;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.PluginVersionResolver;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.gradle.io.FilesFacade;
import io.velradex.agents.infra.integration.gradle.model.ScriptLanguage;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.FileNotFoundException;
import java.nio.file.AccessDeniedException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Modifies an existing Gradle build script to use VelraDex,
 * reverts it back to its previous state. Generates a VelraDex
 * plugin section that matches the user-provided plugin configuration.
 *
 */

public class BuildScriptIntegrator {

	private static final Logger LOGGER = IntegrationLogger.getLogger();

	public static final String BACKUP_EXTENSION = ".slback";
	
	private static final String FNFE_NO_SUCH_FILE_OR_DIRECTORY_MESSAGE = " (No such file or directory)";

	private static final String FNFE_ACCESS_IS_DENIED_MESSAGE = " (Access is denied)";

	private static final String FNFE_PERMISSION_DENIED_MESSAGE = " (Permission denied)";

	private final VelradexScriptGenerator velradexScriptGenerator;
	
	private final PluginVersionResolver pluginVersionResolver;

	private final FilesFacade fileHandler;

	/**
	 * Collects formatted failure lines across every integrate and restoreProject call on this
	 * instance; nothing clears it, so a later failure log also repeats earlier messages.
	 */
	private final List<String> errors = new ArrayList<String>();

	@Getter
	private final String buildScriptAbsolutePath;

	private final String backupFilePath;

	@Getter
	private final ScriptLanguage scriptLanguage;

	public BuildScriptIntegrator(String buildScriptAbsolutePath, ScriptLanguage scriptLanguage,
			VelradexScriptGenerator velradexScriptGenerator,
			PluginVersionResolver pluginVersionResolver,
			FilesFacade fileHandler
	) {
		this.buildScriptAbsolutePath = buildScriptAbsolutePath;
		this.scriptLanguage = scriptLanguage;
		this.velradexScriptGenerator = velradexScriptGenerator;
		this.pluginVersionResolver = pluginVersionResolver;
		this.fileHandler = fileHandler;
		// Must run after buildScriptAbsolutePath is assigned, since getBackupPath reads that
		// field.
		this.backupFilePath = getBackupPath();
	}
	

	/**
	 * Stores a backup of the given build script, and then modifies it so
	 * it will use VelraDex.
	 * @return {@code true} if the script was modified successfully,
	 * {@code false} if not
	 */
	public boolean integrate(VelraDexPluginInfo pluginInfo, String evaluatedToken) {		
		// The && short-circuit keeps the build script untouched when the backup cannot be made.
		boolean result = createBackupFile() && writeModifiedScript(pluginInfo, evaluatedToken);
		if (result) {
			LOGGER.info("Successfully finished VelraDex integration.");
		}
		else {
			String message = StringUtils.join(errors, "");
			LOGGER.error("Failed to integrate VelraDex into Gradle project: {}", message);
		}
		return result;		
	}

	/**
	 * Restores the integrated build script to its original state,
	 * using the backup file.
	 * @return {@code true} if restoring completed successfully,
	 * {@code false} if there were any issues (file missing,
	 * access denied)
	 */
	public boolean restoreProject()  {
		boolean revertedToBackup = revertToBackup();
		// The backup is deleted only after a successful revert, so a failed revert leaves it in
		// place for another attempt.
		boolean backupDeleted = revertedToBackup && deleteBackupFile();
		boolean result = revertedToBackup && backupDeleted;
		if (result) {
			LOGGER.info("Restored Gradle project with root build script '{}' to original state.",
					buildScriptAbsolutePath);
		}
		else {
			String message = StringUtils.join(errors, "");
			LOGGER.error("Restoring project finished with errors: {}", message);
		}
		return result;
	}

	private boolean createBackupFile() {
		try {
			fileHandler.copy(buildScriptAbsolutePath, backupFilePath);
			LOGGER.info("Created backup file '{}'.", backupFilePath);
			return true;
		}
		catch (Exception e) {
			LOGGER.error(String.format(
					"Error while creating backup file '%s'", backupFilePath), e);
			addError(e);
			return false;
		}
	}

	private String generateScriptWithVelraDex(VelraDexPluginInfo pluginInfo, String evaluatedToken) {
		try {			
			String originalScript = fileHandler.readText(buildScriptAbsolutePath);
			String pluginVersion = pluginVersionResolver.resolve(evaluatedToken, pluginInfo, Component.GRADLE_PLUGIN);
			String generate = velradexScriptGenerator.generate(originalScript, pluginInfo, pluginVersion, this.scriptLanguage);
			LOGGER.info("Integrated VelraDex to build script {}.", buildScriptAbsolutePath);
			return generate;
		}
		catch (Exception e) {
			LOGGER.error("Error while creating VelraDex script", e);
			addError(e);
			// Nothing has been written yet, so dropping the backup leaves the project as before;
			// the null return makes writeModifiedScript report failure.
			deleteBackupFile();
			return null;
		}
	}	

	private boolean writeModifiedScript(VelraDexPluginInfo pluginInfo, String evaluatedToken) {
		String modifiedScript = generateScriptWithVelraDex(pluginInfo, evaluatedToken);
		if (modifiedScript == null) {
			// When the backup is already gone, deleteBackupFile finds no file and returns true, so
			// this repeat call has no effect.
			deleteBackupFile(); //sanity
			return false;
		}
		try {
			fileHandler.write(buildScriptAbsolutePath, modifiedScript);
			LOGGER.info("Modified script '{}' to use VelraDex.", buildScriptAbsolutePath);
			return true;
		}
		catch (Exception e) {
			LOGGER.error(String.format(
					"Error while modifying Gradle root project script '%s'", buildScriptAbsolutePath), e);
			addError(e);
			// With the backup removed, a later restoreProject reports the backup as missing and
			// returns false.
			deleteBackupFile(); //sanity
			return false;
		}
	}

	private boolean revertToBackup() {
		try {
			// A missing backup, for example when integrate never succeeded, is recorded as an
			// error rather than thrown.
			if (fileHandler.exists(backupFilePath)) {
				fileHandler.copy(backupFilePath, buildScriptAbsolutePath);
				LOGGER.info("Reverted '{}' from backup file '{}'.",
						buildScriptAbsolutePath, backupFilePath);
				return true;
			}
			else { //presumably, somebody deleted the backup
				LOGGER.error("The backup file '{}' is missing!", backupFilePath);
				addError("Backup file is missing.");
			}
		}
		catch (Exception e) {
			LOGGER.error(String.format(
					"Failed restoring script file '%s' from backup file '%s'",
							buildScriptAbsolutePath, backupFilePath), e);
			addError(e);
		}
		return false;
	}
	
	private boolean deleteBackupFile() {
		try {
			if (fileHandler.exists(backupFilePath)) {
				fileHandler.delete(backupFilePath);
				LOGGER.info("Deleted backup file '{}'.", backupFilePath);
			}
			// An absent backup also counts as deleted, so this returns false only when the delete
			// itself throws.
			return true;
		}
		catch (Exception e) {
			LOGGER.error(String.format("Failed to delete the backup file '%s'", backupFilePath), e);
			addError(e);
			return false;
		}
	}

	/**
	 * Chooses a message by exception type: NoSuchFileException and AccessDeniedException get a
	 * sentence around their message, java.io FileNotFoundException is parsed by
	 * handleFileNotFoundMessage, and any other exception keeps its raw message.
	 */
	private void addError(Exception e) {
		String exceptionMsg = e.getMessage();
		String message;
		if (e instanceof NoSuchFileException) {
			message = String.format("File '%s' is missing.", exceptionMsg);
		}
		else if (e instanceof AccessDeniedException) {
			message = String.format("Access to file '%s' is denied.", exceptionMsg);
		}
		else if (e instanceof FileNotFoundException) {
			message = handleFileNotFoundMessage(exceptionMsg);
		}
		else {
			message = exceptionMsg;
		}
		addError(message);
	}

	private String handleFileNotFoundMessage(String exceptionMsg) {
		String message;
		// java.io reports the path followed by a bracketed reason; for '/w/build.gradle
		// (Permission denied)' the third branch yields "Permission to file '/w/build.gradle'
		// denied.", while unknown reasons keep the whole message.
		if (exceptionMsg.endsWith(FNFE_ACCESS_IS_DENIED_MESSAGE)) {
			String filePath = fnfeMessageToPath(exceptionMsg, FNFE_ACCESS_IS_DENIED_MESSAGE);
			message = String.format("Access to file '%s' denied.", filePath);
		}
		else if (exceptionMsg.endsWith(FNFE_NO_SUCH_FILE_OR_DIRECTORY_MESSAGE)) {
			String filePath = fnfeMessageToPath(exceptionMsg, FNFE_NO_SUCH_FILE_OR_DIRECTORY_MESSAGE);
			message = String.format("There is no such file '%s'.", filePath);
		}
		else if (exceptionMsg.endsWith(FNFE_PERMISSION_DENIED_MESSAGE)) {
			String filePath = fnfeMessageToPath(exceptionMsg, FNFE_PERMISSION_DENIED_MESSAGE);
			message = String.format("Permission to file '%s' denied.", filePath);
		}
		else {
			message = exceptionMsg;
		}
		return message;
	}
	
	private String fnfeMessageToPath(String exceptionMsg, String fnfeNoSuchFileOrDirectoryMessage) {
		// Cuts the suffix by length: '/a (Access is denied)' has 21 characters and the suffix 19,
		// so substring(0, 2) gives '/a'; callers check endsWith first, so the end index never goes
		// negative.
		return exceptionMsg.substring(0,
				exceptionMsg.length() - fnfeNoSuchFileOrDirectoryMessage.length());
	}
	
	private void addError(String message) {
		// The newline and tab prefix on each entry lets callers join with an empty separator and
		// still log one error per line.
		errors.add("\n\t=> " + message);
	}

	private String getBackupPath() {
		// For '/w/build.gradle' the backup is '/w/build.gradle.slback', in the same directory.
		return buildScriptAbsolutePath + BACKUP_EXTENSION;
	}

}
