/*
 * Base for commands that collect one kind of git data for a repository. run checks that a root
 * project directory is known, calls the subclass's collectData, and turns any exception into a
 * monitor report. In that case, or when no directory is set, run returns null. The class also
 * holds a settable process timeout, 60 seconds by default, and builds temp file paths under the
 * configured file storage.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.configuration.FileStorageConfiguration;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import io.velradex.dependencies.org.slf4j.Logger;

@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public abstract class GitCommand<T> {
    protected static final int PROCESS_TIMEOUT_SECONDS = 60;

    private static Logger LOG = LogFactory.getLogger(GitCommand.class);

    private GitRepo gitRepo;
    private int processTimeoutInSeconds = PROCESS_TIMEOUT_SECONDS;
    private String tmpFileStorage;

    /**
     * tmpFileStorage is resolved once here, so every temp name this command builds uses the
     * storage location as it was at construction.
     */
    public GitCommand(GitRepo gitRepo){
        this.gitRepo = gitRepo;
        this.tmpFileStorage = FileStorageConfiguration.resolveFileStorage();
    }

    public T run(){
        try{
            if(gitRepo.getRootGitProjectDirectory() != null) {
                return collectData();
            }else{
                LOG.warn("Cannot collect git data - git was not found");
            }
        }catch(Exception e){
            gitRepo.getGitWorkMonitor().addException("Failed to collect git data" + getErrorMsg(), getClass(), e);
        }

        return null;
    }

    protected GitWorkMonitor getGitWorkMonitor(){
        return gitRepo.getGitWorkMonitor();
    }

    protected String getErrorMsg(){
        return " data";
    }

    protected String resolveOutputFileName(){
        // Each call draws a fresh UUID, so the output and error files of one run get different
        // names, for example storage/gitTreeFiles<uuid>-out.txt.
        return tmpFileStorage + File.separator + getTmpFileName() + UUID.randomUUID() + "-out.txt";
    }

    protected String resolveErrorFileName(){
        return tmpFileStorage + File.separator + getTmpFileName() + UUID.randomUUID() + "-err.txt";
    }

    protected abstract T collectData();

    protected abstract String getTmpFileName();
}
