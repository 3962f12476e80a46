/*
 * Each stdout line is parsed into a file path and its diff entries, which are stored in the
 * discovery data as soon as the line is read. Only lines that parse to a non-empty result are
 * reported as handled and become part of the debug report.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.git.cli.parser.CommitLineParseData;
import io.velradex.onpremise.agents.infra.git.cli.parser.FileDiffsParser;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Data;
import lombok.EqualsAndHashCode;

import io.velradex.dependencies.org.slf4j.Logger;

/*
 * GitDiffsCliCommand runs command:
 * git diff <reference>...HEAD --no-merges -M50 --name-status
 *
 * @output: given output lines are handled by fileDiffsParser
 *
 * parsed output fileDiffs are put into the git discovery data.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GitDiffsCliCommand extends GitDataDiscoveryCliCommand {

	/**
	 * Trace logging is per output line.
	 */
	private static Logger LOG = LogFactory.getLogger(GitDiffsCliCommand.class);
	
	private FileDiffsParser fileDiffsParser  = new FileDiffsParser(getGitWorkMonitor());

	public GitDiffsCliCommand(GitRepo gitRepo, GitCommandInternalTypes.GitDiscoveryData gitDiscoveryData, GitWorkConfiguration configuration) {
		super(gitRepo, gitDiscoveryData, configuration);
	}

	@Override
	protected String getGitCliArgs() {
		// --name-status prints a status and the path per changed file, or two paths for a rename,
		// and -M50 counts files at 50% similarity or more as renames.
		return String.format("diff %s...HEAD --no-merges -M50 --name-status", getReferenceId());
	}

	@Override
	protected boolean handleOutputLine(String outputLine) {
		LOG.trace("Parsing output line '{}'", outputLine);
		CommitLineParseData.FileDiffsParseData fileDiffsData = fileDiffsParser.parse(outputLine);
		// A null or empty result leaves the discovery data untouched and keeps the line out of the
		// accumulated output.
		if(fileDiffsData != null && !fileDiffsData.isEmpty()) {
			getGitDiscoveryData().putFile(fileDiffsData.getFilePath(), fileDiffsData.getFileDiffs());
			return true;
		}
		return false;
	}

	@Override
	protected void reportResults() {
		// Debug output is built only when enabled; the GIT-DIFF-1 label tells it apart from the
		// ranges command's GIT-DIFF-2.
		if (getConfiguration().isDebugInfoEnabled()) {
			getGitWorkMonitor().addDebug(
					String.format(
							"GIT-DIFF-1: cli output (%s lines): %s",
							getCliOutput().size(),
							toStringCliOuptput()
					)
			);
		}
	}

	@Override
	protected String getTmpFileName() {
		return "gitDiffsCli";
	}
}
