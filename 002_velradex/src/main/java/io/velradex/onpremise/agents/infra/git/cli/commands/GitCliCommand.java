/*
 * Runs a git command line as an external process whose stdout and stderr go to files, and deletes
 * those files afterwards whatever happens. runCli builds the command from the git executable path
 * and the subclass arguments, waits up to a timeout, and checks the exit code and error output
 * first. Only when that check finds nothing does it feed stdout line by line into
 * handleOutputLine. Subclasses supply the arguments and decide per line what to keep; they may
 * also replace readCliOutput or reportResults, which runs after normal completion, timeout or
 * error output alike.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.env.OsDetector;
import io.velradex.onpremise.agents.infra.git.utils.GitCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.EqualsAndHashCode;

import io.velradex.dependencies.org.slf4j.Logger;

/*
 * generic GitCliCommand, output lines are handled with handleOutputLine and accumulated
 * into list of strings, with TAB_CHAR replaced by SPACE_CHAR.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class GitCliCommand<T> extends GitCommand<T> {

    /**
     * Caps only the error lines collected in handleErrorsOutput; stdout is read to the end.
     */
    private static final int MAX_LINES_TO_READ_IN_OUTPUT = 100;
    private static Logger LOG = LogFactory.getLogger(GitCliCommand.class);
    private static String CLI_INFO_FMT = "executing cmd:'%s' from cwd:'%s'";
    private static char TAB_CHAR = '\t';
    private static char SPACE_CHAR = ' ';

    /**
     * Filled by accumulateCliOutput and not cleared by runCli, so repeated runs on one instance
     * keep adding lines.
     */
    private List<String> cliOutput = new ArrayList<>();

    public GitCliCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    protected boolean runCli() {
        String cmd = buildCliCmd();

        getGitWorkMonitor().addInfo(String.format(CLI_INFO_FMT, cmd, getGitRepo().getRepoPath()), true);

        List<String> commandArgs = new ArrayList<>();
        if (OsDetector.isWindows()) {
            commandArgs.add("cmd.exe");
            commandArgs.add("/C");
        }
        // Splits on single spaces, so "git diff abc...HEAD -U0" becomes four separate arguments,
        // and a path containing a space is split as well.
        List<String> args = Arrays.asList(cmd.split(" "));
        commandArgs.addAll(args);

        File outputFile = new File(resolveOutputFileName());
        File errorFile = new File(resolveErrorFileName());

        try {
            ProcessBuilder pb = new ProcessBuilder(commandArgs);
            pb.directory(new File(getGitRepo().getRepoPath()));
            pb.redirectError(errorFile);
            pb.redirectOutput(outputFile);

            Process process = pb.start();
            // False means the timeout elapsed while the process was still running.
            boolean processSuccess = process.waitFor(getProcessTimeoutInSeconds(), TimeUnit.SECONDS);
            
            if (processSuccess) {
                // Stdout is parsed only when no error was detected; otherwise its content is
                // discarded.
                if (!handleErrorsOutput(process, commandArgs, errorFile)) {
                    readCliOutput(new FileReader(outputFile));
                }
            } else {
                getGitWorkMonitor().addWarning("Git process will be terminated due timeout");
                // A timed-out run skips parsing but still reports results and returns true.
                process.destroyForcibly();
            }
            reportResults();
            // True means the process ran without throwing, not that git succeeded.
            return true;
        } catch (Throwable e) {
            handleRunCliException(cmd, e);
            return false;
        } finally {
            FileAndFolderUtils.deleteFile(outputFile);
            FileAndFolderUtils.deleteFile(errorFile);
        }
    }

    protected void readCliOutput(InputStreamReader inputStream) throws IOException {
        int lineNumber = 1;
        try (BufferedReader reader = new BufferedReader(inputStream)) {
            // Every line is consumed: each one may be a changed file of the build.
            while (readGitOutputLine(reader)) {
                lineNumber++;
            }
        }
    }

    protected boolean readGitOutputLine(BufferedReader reader) {
        try {
            // End of output stops the loop; a failed read is reported and still returns true, so
            // reading goes on with the next line.
            String line = reader.readLine();

            if (line == null) {
                return false;
            }
            // Only lines the subclass accepts are accumulated.
            if(handleOutputLine(line)){
                accumulateCliOutput(line);
            }
        } catch(Throwable e) {
            getGitWorkMonitor().addException("failed to read a line from git cli output, line was skipped", getClass(), e);
        }
        return true;
    }

    protected abstract boolean handleOutputLine(String line);

    protected void accumulateCliOutput(String line) {
        // Empty lines are dropped and tabs become spaces, so "M\tsrc/A.java" is stored as "M
        // src/A.java".
        if (!line.isEmpty() && doAccumulateCliOutput()) {
            cliOutput.add(line.replace(TAB_CHAR, SPACE_CHAR));
        }
    }

    protected abstract boolean doAccumulateCliOutput();

    protected boolean handleErrorsOutput(Process process, List<String> commandArgs, File errorFile) throws IOException {
        int exitCode = process.exitValue();
        // With stderr redirected to a file, the process error stream is an empty stream, so in
        // practice the exit code decides and the file supplies the message.
        if (exitCode != 0 || process.getErrorStream().available() > 0) {
            LOG.error("{} - exitCode {} - {}", "cli errors:", exitCode, commandArgs);
            StringBuilder errors = new StringBuilder();
            int lineNumber = 1;
            try (BufferedReader errorReader = new BufferedReader(new FileReader(errorFile))) {

                // Reads at most 100 lines: each line is read before the count check, and the count
                // reaches 100 on the hundredth line, which ends the loop.
                while (readGitOutputErrorLine(errorReader, errors) && lineNumber < MAX_LINES_TO_READ_IN_OUTPUT) {
                    lineNumber ++;
                }
                // Both branches return true, so any nonzero exit skips stdout parsing even when
                // the error file is empty.
                if (!errors.toString().isEmpty()) {
                    getGitWorkMonitor().addError("cli errors:" + errors);
                    return true;
                }
            }

            getGitWorkMonitor().addWarning("Git process terminated with exit code "+ exitCode +", failed to read error message");
            return true;
        }
        return false;
    }

    protected boolean readGitOutputErrorLine(BufferedReader reader, StringBuilder errors) {
        try {
            String line = reader.readLine();

            if (line == null) {
                return false;
            }
            errors.append(line).append("\n");
        } catch(Throwable e) {
            getGitWorkMonitor().addException("failed to read a line from git cli error output", getClass(), e);
        }
        return true;
    }

    protected void handleRunCliException(String cmd, Throwable e) {
        getGitWorkMonitor().addException(String.format("failed execute '%s'", cmd), getClass(), e);
    }

    protected void reportResults() {
    }

    protected String buildCliCmd() {
        // For example, a path "/usr/bin/git" and args "diff x...HEAD" give "/usr/bin/git diff
        // x...HEAD".
        return getGitRepo().getGitExecPath() + " " + getGitCliArgs();
    }

    protected abstract String getGitCliArgs();

}
