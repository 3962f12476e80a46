/*
 * Holds Groovy-handling state as an enum singleton shared by all scanners in the process, and
 * turns it into messages: an info notice the first time Groovy is seen and one warning at the end.
 * Folder errors and the fallback "no sources matched" message share one slot, and a later setter
 * overwrites an earlier message. State persists until initState resets it.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

import lombok.Getter;
import lombok.Setter;

/**
 * Keeps scan state between classes and report it once at the end of groovy handling
 */
public enum GroovyHandlingMonitor {
    INSTANCE;

    public final static String GROOVY_SOURCE_LANGUAGE = "Detected Groovy usage";
    public final static String ALL_SOURCES_DIDNT_MATCH = "Can't find the sources for any groovy file";
    public final static String SOURCE_FOLDER_NOT_EXISTS = "Source folder '%s' not exists";
    public final static String SOURCE_FOLDER_CANT_READ = "Source folder '%s' is unreadable";

    private boolean isGroovyDetected = false;
    @Getter
    @Setter
    private boolean sourcesMatch = false;
    private String errorMessage = null;

    public void notifyGroovyDetected() {
        // Guards the info message so it is sent once per state, no matter how many Groovy classes
        // are appended.
        if(!isGroovyDetected){
            AgentLifeCycle.notifyInfoMsg(GROOVY_SOURCE_LANGUAGE);
            isGroovyDetected = true;
        }
    }

    public void notifySourcesStatus(){
        checkSourceCodeMatch();
        // A folder error is reported even when no Groovy class was detected, since only the
        // fallback message depends on detection.
        if (errorMessage != null){
            AgentLifeCycle.notifyWarningMsg(errorMessage);
        }
    }

    private void checkSourceCodeMatch(){
        if (!isGroovyDetected){
            return;
        }

        // A recorded folder error takes priority over the generic no-match message.
        if (!sourcesMatch && errorMessage == null){
            errorMessage = ALL_SOURCES_DIDNT_MATCH;
        }
    }

    public void setCannotReadError(String sourceDir){
        errorMessage = String.format(SOURCE_FOLDER_CANT_READ, sourceDir);
    }

    public void setFolderNotExistsError(String sourceDir){
        errorMessage = String.format(SOURCE_FOLDER_NOT_EXISTS, sourceDir);
    }


    public void initState(){
        isGroovyDetected = false;
        sourcesMatch = false;
        errorMessage = null;
    }
}
