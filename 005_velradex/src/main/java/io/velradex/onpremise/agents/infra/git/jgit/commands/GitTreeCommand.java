package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.git.utils.GitCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitFileFilter;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.SystemProcessFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Optional;
import java.util.Scanner;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class GitTreeCommand<T> extends GitCommand<T> implements TreeFilesConsumer {
    private static Logger LOG = LogFactory.getLogger(GitTreeCommand.class);

    private GitFileFilter filter = new GitFileFilter();

    public GitTreeCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    @Override
    protected T collectData() {
        String rootGitProjectDirectory = getGitRepo().getRootGitProjectDirectory();
        LOG.info("git ls-tree execution for '{}'", rootGitProjectDirectory);

        // The placeholder is the last token, so the real path replaces commandParts[length - 1]
        // and stays one argument even if it contains spaces.
        String gitLsTreeCommand = "git ls-tree -z --name-only -r HEAD <path-placeholder>";
        String[] commandParts = gitLsTreeCommand.split("\\s");
        commandParts[commandParts.length - 1] = rootGitProjectDirectory;

        // The repository root is passed both as the working directory and as the path argument.
        Optional<Process> processOptional = SystemProcessFactory.createProcess(commandParts,
                rootGitProjectDirectory);

        processOptional.ifPresent(
                process -> executeAndProcessResults(process, rootGitProjectDirectory));

        // Subclasses accumulate results through consume() and return their own data; this base
        // result is always null.
        return null;
    }

    private void executeAndProcessResults(Process process, String rootGitProjectDirectory) {
        int exitCode = -1;
        try (InputStream inputStream = process.getInputStream();
             BufferedReader stdInput = new BufferedReader(new InputStreamReader(inputStream))) {
            // Every filtered line is handed to consume() while the stream is read; output must be
            // drained before waitFor(), or a full pipe can block the child.
            // Names are NUL-separated (-z), so git prints them unquoted.
            Scanner scanner = new Scanner(stdInput).useDelimiter("\u0000");
            while (scanner.hasNext()) {
                String line = scanner.next();
                if (filter.match(line)) {
                    consume(line);
                }
            }
            exitCode = process.waitFor();
        } catch (IOException e) {
            LOG.warn("Git tree command. Verify if the path exists and there are correct permissions to it: '{}'", rootGitProjectDirectory);
            LOG.warn("Reading non GIT initiated repository or GIT processing exception has occurred", e);
            LOG.warn("Process exit code was " + exitCode);
        } catch (InterruptedException e) {
            LOG.warn("git process execution failed", e);
        }
    }

    @Override
    protected String getErrorMsg() {
        return "tree files collect";
    }
}
