/*
 * Reads a JSON file of dependency entries into a DependencyData array and checks each entry before
 * returning it. read rejects a missing path or a directory, hands the file to JsonSerializer, and
 * then runs isValid. isValid reports the first entry that lacks an app name, branch or build, both
 * to the user and to the log. Every failure ends with a RuntimeException instead of a null or
 * partial result.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.javaBuildAgent.entity.DependencyData;
import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;

import java.io.File;

public class DependenciesFileReader 
{

    private ILogger logger = null;
    private UserMessageHelper userMessageHelper;

    public DependenciesFileReader(ILogFactory instance, UserMessageHelper userMessageHelper) 
    {
        logger = instance.getLogger("DependenciesFileReader");
        this.userMessageHelper = userMessageHelper;
    }

    /**
     * Returns the array only when the file exists and every entry passes validation; an empty
     * array is returned as valid.
     */
    public DependencyData[] read(String dependenciesFilePath)
    {
        File dependenciesFile = new File(dependenciesFilePath);

        // The working directory is included in the message because a relative path is resolved
        // against it.
        if(!dependenciesFile.exists() || dependenciesFile.isDirectory())
        {
            String msg = "Failed to load dependencies since the dependencies file wasn't found in the specified path. "+
                        "Dependencies file path: "+dependenciesFilePath+". Working directory: "+System.getProperty("user.dir");
            logger.error(msg);
            throw new RuntimeException(msg);
        }

        DependencyData[] dependencies = JsonSerializer.deserialize(dependenciesFile, DependencyData[].class); 

        if (!isValid(dependencies)) {
            throw new RuntimeException("Invalid dependencies file.");
        }

        return dependencies;
    }

    /**
     * Checks the fields in the order appname, branch, build and stops at the first gap. For
     * example, if the second entry has no branch, the message is "Missing branch in index 1." and
     * no later entry is checked.
     */
    private boolean isValid(DependencyData[] dependencies) {
        for(int i=0; i<dependencies.length; i++) {
            DependencyData dependency = dependencies[i];

            if (StringUtils.isNullOrEmpty(dependency.getAppName())) {
                printDependenciesFileNotValidError("appname", i);
                return false;
            }

            if (StringUtils.isNullOrEmpty(dependency.getBranch())) {
                printDependenciesFileNotValidError("branch", i);
                return false;
            }

            if (StringUtils.isNullOrEmpty(dependency.getBuild())) {
                printDependenciesFileNotValidError("build", i);
                return false;
            }
        }

        return true;
    }

    /**
     * Sends the same text to the console helper and to the error log, using the zero-based index
     * of the entry.
     */
    private void printDependenciesFileNotValidError(String field, int index) {
        String msg = "Failed to load dependencies files. Missing " + field + " in index " + index + ".";
        this.userMessageHelper.println(msg);
        this.logger.error(msg);
    }
}
