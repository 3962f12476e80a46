/*
 * Creates the git commands that the controller's steps run, each method returning a new command
 * bound to the given repository. The diff, diff-range and log CLI commands also take the shared
 * GitDiscoveryData and the work configuration. CollectGitDataStep builds those three in that order
 * for one collection, plus the tree-files and head-commit commands from the jgit package.
 * Obtaining commands through this object keeps the choice of command instances in one place.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.cli.commands.GitDiffRangesCliCommand;
import io.velradex.onpremise.agents.infra.git.cli.commands.GitDiffsCliCommand;
import io.velradex.onpremise.agents.infra.git.cli.commands.GitLogCliCommand;
import io.velradex.onpremise.agents.infra.git.cli.commands.GitVersionCliCommand;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.jgit.commands.GitHeadCommitCommand;
import io.velradex.onpremise.agents.infra.git.jgit.commands.GitTreeFilesCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class GitCommandFactory {

	/**
	 * Takes only the repository, like the tree-files and head-commit creators.
	 */
	public GitVersionCliCommand createGitVersionCliCommand(GitRepo gitRepo) {
		return new GitVersionCliCommand(gitRepo);
	}
	
	/**
	 * Each call builds a new instance around the caller's discovery data, which CollectGitDataStep
	 * shares across the diff, diff-range and log commands.
	 */
	public GitDiffsCliCommand createGitDiffsCliCommand(GitRepo gitRepo,
													   GitCommandInternalTypes.GitDiscoveryData gitDiscoveryData, GitWorkConfiguration configuration) {
        return new GitDiffsCliCommand(gitRepo, gitDiscoveryData, configuration);
	}

    public GitLogCliCommand createGitLogCliCommand(GitRepo gitRepo,
                                                   GitCommandInternalTypes.GitDiscoveryData gitDiscoveryData, GitWorkConfiguration configuration) {
        return new GitLogCliCommand(gitRepo, gitDiscoveryData, configuration);
    }

    public GitDiffRangesCliCommand createGitDiffRangesCliCommand(GitRepo gitRepo,
                                                   GitCommandInternalTypes.GitDiscoveryData gitDiscoveryData, GitWorkConfiguration configuration) {
        return new GitDiffRangesCliCommand(gitRepo, gitDiscoveryData, configuration);
    }

	public GitTreeFilesCommand createGitTreeFilesCommand(GitRepo gitRepo) {
		return new GitTreeFilesCommand(gitRepo);
	}
	
	public GitHeadCommitCommand createGitHeadCommitCommand(GitRepo gitRepo) {
		return new GitHeadCommitCommand(gitRepo);
	}
	
}
