package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.utils.GitCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitFileFilter;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.SystemProcessFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Runs "git ls-tree" as an external process with stdout and stderr sent to temp files, then passes
 * each matching file path to consume.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class GitTreeCommand<T> extends GitCommand<T> implements TreeFilesConsumer {
    private static final Logger LOG = LogFactory.getLogger(GitTreeCommand.class);

    private GitFileFilter filter = new GitFileFilter();

    public GitTreeCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    @Override
    protected T collectData(){
        // Used both as the last ls-tree argument and as the process working directory.
        String path = getGitRepo().getRootGitProjectDirectory();

        LOG.info("git ls-tree execution for '{}'", path);
        File outputFile = new File(resolveOutputFileName());
        File errorFile = new File(resolveErrorFileName());

        // The temp files are deleted in finally even when the process could not be created, so
        // none are left behind.
        try{
            Optional<Process> process = SystemProcessFactory.createProcess(getGitCommand(path), path, outputFile, errorFile);
            // An empty Optional skips execution silently; only a started process is waited on and
            // read.
            process.ifPresent(startedProcess -> executeAndProcessResults(startedProcess, path, outputFile, errorFile));
        }finally{
            FileAndFolderUtils.deleteFile(outputFile);
            FileAndFolderUtils.deleteFile(errorFile);
        }

        // Results are gathered through consume, so subclasses return their own collected data.
        return null;
    }

    protected String[] getGitCommand(String path){
        // The placeholder only reserves the last slot; it is overwritten with the real path so a
        // path containing spaces stays one argument.
        String[] gitLsTreeCommand = "git ls-tree -z --name-only -r HEAD <path-placeholder>".split("\\s");
        gitLsTreeCommand[gitLsTreeCommand.length - 1] = path;


        getGitWorkMonitor().addInfo("git ls-tree, command: " + Arrays.asList(gitLsTreeCommand), true);

        return gitLsTreeCommand;
    }

    private void executeAndProcessResults(Process process, String path, File outputFile, File errorFile) {
        int exitCode = -1;
        try{
            boolean processSuccess = process.waitFor(getProcessTimeoutInSeconds(), TimeUnit.SECONDS);

            // On timeout the output file is never read, so no paths are consumed.
            if(processSuccess){
                try(BufferedReader reader = new BufferedReader(new FileReader(outputFile));
                    BufferedReader errorReader = new BufferedReader(new FileReader(errorFile))){
                    // Lines are consumed before the exit code is checked, so output from a failed
                    // run is still consumed.
                    // Names are NUL-separated (-z), so git prints them unquoted.
                    Scanner scanner = new Scanner(reader).useDelimiter("\u0000");
                    while(scanner.hasNext()){
                        String line = scanner.next();
                        if(filter.match(line)){
                            consume(line);
                        }
                    }

                    exitCode = process.exitValue();
                    // Any stderr content is reported even when the exit code is zero.
                    if(exitCode != 0 || errorReader.ready()){
                        logErrorDescription(path, exitCode, errorReader);
                    }
                }
            }else{
                getGitWorkMonitor().addWarning("Git process will be terminated due timeout");
                process.destroyForcibly();
            }
        }catch(IOException e) {
            LOG.warn("Git tree command. Verify if the path exists and there are correct permissions to it: '{}'", path);
            LOG.warn("Reading non GIT initiated repository or GIT processing exception has occurred", e);
            // Stays -1 when the exception happened before the process finished.
            LOG.warn("Process exit code was " + exitCode);
            getGitWorkMonitor().addError("git ls-tree: exception in path: '" + path + "' " + e.getMessage());
        }catch(InterruptedException e){
            LOG.warn("git process execution failed", e);
            getGitWorkMonitor().addError("git ls-tree: exception in path: '" + path + "' " + e.getMessage());
        }
    }

    @Override
    protected String getErrorMsg(){
        return "tree files collect";
    }

    /**
     * Only the first stderr line is reported.
     */
    private void logErrorDescription(String path, int exitCode, BufferedReader errorReader) throws IOException {
        String errorLine = errorReader.readLine();
        LOG.warn("git ls-tree for: {}. Reading non GIT initiated repository or GIT processing error: {}", path, errorLine);
        LOG.warn("Process exit code was " + exitCode);
        getGitWorkMonitor().addWarning("git ls-tree: error in path: '" + path + "' " + errorLine);
    }
}
