/*
 * Finds the HEAD commit hash of the repository root by running the git command line as an external
 * process whose stdout and stderr go to temporary files. collectData builds the command and starts
 * it through SystemProcessFactory. executeAndProcessResults then waits up to the timeout, logs any
 * stderr content and returns the first stdout line as the hash. A timeout, an exception or empty
 * output yields null, with a note in the work monitor.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.utils.GitCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.SystemProcessFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import io.velradex.dependencies.org.slf4j.Logger;

public class GitHeadCommitCommand extends GitCommand<String> {

    private static final Logger LOG = LogFactory.getLogger(GitHeadCommitCommand.class);

    /**
     * Splitting the command template on whitespace gives [git, -C, <path-placeholder>, log, ...],
     * so index 2 is the placeholder token.
     */
    private static final int PATH_PLACEHOLDER_POSITION_IN_COMMAND = 2;

    public GitHeadCommitCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    @Override
    protected String collectData() {
        String path = getGitRepo().getRootGitProjectDirectory();
        File outputFile = new File(resolveOutputFileName());
        File errorFile = new File(resolveErrorFileName());
        try {
            Optional<Process> process = SystemProcessFactory.createProcess(getGitCommand(path), path, outputFile, errorFile);
            // An empty Optional means no process was started, and null is returned without
            // waiting.
            return process.map(startedProcess -> executeAndProcessResults(startedProcess, path, outputFile, errorFile))
                    .orElse(null);
        } finally {
            // Runs even when processing throws, so both temporary files are removed after the
            // process finishes, times out or fails.
            FileAndFolderUtils.deleteFile(outputFile);
            FileAndFolderUtils.deleteFile(errorFile);

        }
    }

    protected String[] getGitCommand(String path) {
        // The path replaces a token after splitting, so a path containing spaces still stays a
        // single argument.
        String[] gitHeadCommitCommand = "git -C <path-placeholder> log -n 1 HEAD --pretty=format:%H".split("\\s");
        gitHeadCommitCommand[PATH_PLACEHOLDER_POSITION_IN_COMMAND] = path;
        getGitWorkMonitor().addInfo("git log -n 1 HEAD --pretty=format:%H, command: " + Arrays.asList(gitHeadCommitCommand), true);

        return gitHeadCommitCommand;
    }

    @Override
    protected String getTmpFileName() {
        return "gitHeadCommit";
    }

    /**
     * exitCode starts at -1, so the catch block logs -1 when the failure happened before exitValue
     * was read.
     */
    private String executeAndProcessResults(Process process, String path, File outputFile, File errorFile) {
        int exitCode = -1;
        try {
            // waitFor returns false on timeout; the process is then killed forcibly and null is
            // returned.
            boolean processSuccess = process.waitFor(getProcessTimeoutInSeconds(), TimeUnit.SECONDS);

            if (processSuccess) {
                try (BufferedReader reader = new BufferedReader(new FileReader(outputFile));
                     BufferedReader errorReader = new BufferedReader(new FileReader(errorFile))) {
                    String line = reader.readLine();

                    exitCode = process.exitValue();
                    // A non-zero exit or pending stderr text is only logged as a warning, and the
                    // first stdout line is still returned as the hash when it is non-empty.
                    if (exitCode != 0 || errorReader.ready()) {
                        logErrorDescription(path, exitCode, errorReader);
                    }

                    return findCommitHash(line);
                }
            } else {
                getGitWorkMonitor().addWarning("Git process will be terminated due timeout");
                process.destroyForcibly();
            }
        } catch(Exception e) {
            LOG.warn("Head Commit for: {}. Reading non GIT initiated repository or GIT processing exception has occurred",
                    path, e);
            LOG.warn("Process exit code was " + exitCode);
            getGitWorkMonitor().addException("git log -n 1 HEAD, exception ", getClass(), e);
        }

        return null;
    }

    /**
     * Only the first stderr line is logged and recorded in the monitor.
     */
    private void logErrorDescription(String path, int exitCode, BufferedReader errorReader) throws IOException {
        String errorLine = errorReader.readLine();
        LOG.warn("Head Commit for: {}. Reading non GIT initiated repository or GIT processing error: {}",
                path, errorLine);
        LOG.warn("Process exit code was " + exitCode);
        getGitWorkMonitor().addWarning("git log -n 1 HEAD, error: " + errorLine);
    }

    /**
     * readLine returns null for an empty output file; both null and an empty line lead to a
     * warning and a null hash.
     */
    private String findCommitHash(String line) {
        if (StringUtils.isNotEmpty(line)) {
            getGitWorkMonitor().addInfo("git log -n 1 HEAD --pretty=format:%H, line: " + line, true);
            return line;
        } else {
            getGitWorkMonitor().addWarning("git log -n 1 HEAD, result first was null or empty");
            return null;
        }
    }
}
