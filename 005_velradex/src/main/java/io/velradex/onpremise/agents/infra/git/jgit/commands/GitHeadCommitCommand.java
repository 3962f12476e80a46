/*
 * Finds the hash of the HEAD commit for the repository root by running git log -n 1 HEAD and
 * parsing only the first output line. collectData builds the command and starts the process,
 * executeAndProcessResults reads the line and waits for git, and findCommitHash pulls out the
 * token after the word commit. A missing process, an I/O or interrupt failure, or an unparsable
 * line all give null.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.git.utils.GitCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.SystemProcessFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Optional;

public class GitHeadCommitCommand extends GitCommand<String> {
    private static final Logger LOG = LogFactory.getLogger(GitHeadCommitCommand.class);

    private static final int PATH_PLACEHOLDER_POSITION_IN_COMMAND = 2;

    public GitHeadCommitCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    @Override
    protected String collectData() {
        String rootGitProjectDirectory = getGitRepo().getRootGitProjectDirectory();

        String gitHeadCommitCommand = "git -C <path-placeholder> log -n 1 HEAD";
        String[] commandParts = gitHeadCommitCommand.split("\\s");
        // Splitting on whitespace gives git, -C, <path-placeholder>, log and so on, so index 2 is
        // the placeholder; replacing it after the split keeps a path with spaces as one argument.
        commandParts[PATH_PLACEHOLDER_POSITION_IN_COMMAND] = rootGitProjectDirectory;

        Optional<Process> processOptional = SystemProcessFactory.createProcess(commandParts);

        return processOptional
                .map(process -> executeAndProcessResults(process, rootGitProjectDirectory))
                .orElse(null);
    }

    private String executeAndProcessResults(Process process, String rootGitProjectDirectory) {
        int exitCode;
        // Stays -1 in the warning when the failure happens before waitFor returns.
        exitCode = -1;
        try (InputStream inputStream = process.getInputStream();
             BufferedReader stdInput = new BufferedReader(new InputStreamReader(inputStream))) {

            String headCommit = stdInput.readLine();
            exitCode = process.waitFor();

            return findCommitHash(headCommit);
        } catch (IOException | InterruptedException e) {
            LOG.warn("Head Commit for. {} Reading non GIT initiated repository or GIT processing exception has occurred", rootGitProjectDirectory, e);
            LOG.warn("Process exit code was " + exitCode);

            return null;
        }
    }

    private String findCommitHash(String headCommit) {
        if (!StringUtils.isNotEmpty(headCommit)) {
            return null;
        }

        String commitPropertyName = "commit";
        String[] split = headCommit.split("\\s");
        // For example, "commit 3f2a (HEAD -> main)" splits into commit, 3f2a and more, so 3f2a is
        // returned; the keyword match ignores case, and a line with one token yields null.
        if (split.length > 1 && split[0].equalsIgnoreCase(commitPropertyName)) {
            return split[1];
        }

        return null;
    }

}
