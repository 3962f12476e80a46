/*
 * Loads a JSON array of dependency records from a file path and checks that each record has an app
 * name, a branch and a build before returning the array. read throws a RuntimeException when the
 * path is missing or is a directory, and again when isValid rejects a record. isValid reports only
 * the first bad field, through printDependenciesFileNotValidError.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.DependencyData;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.ModulesScanner;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;

import io.velradex.dependencies.org.slf4j.Logger;

public class DependenciesFileReader {
    /**
     * Log entries are written under the ModulesScanner logger name, not under this class's name.
     */
    private static Logger LOG = LogFactory.getLogger(ModulesScanner.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public DependencyData[] read(String dependenciesFilePath){
        File dependenciesFile = new File(dependenciesFilePath);
        // Both a missing file and a directory path raise the same exception, and its message also
        // carries DefaultDirs.WORKING_DIR.
        if (!dependenciesFile.exists() || dependenciesFile.isDirectory()) {
            String msg = "Failed to load dependencies since the dependencies file wasn't found in the specified path. Dependencies file path: " + dependenciesFilePath +
                    ". Working directory: " + DefaultDirs.WORKING_DIR;
            LOG.error(msg);
            throw new RuntimeException(msg);
        }

        DependencyData[] dependencies = JsonObjectMapper.toObject(dependenciesFile, DependencyData[].class);
        // An empty array passes validation, since the loop body never runs, and is returned as is.
        if (isValid(dependencies)) {
            return dependencies;
        } else {
            throw new RuntimeException("Invalid dependencies file.");
        }
    }

    private boolean isValid(DependencyData[] dependencies) {
        // Checking stops at the first bad record and field, tested in the order appName, branch,
        // build. For example, a record at index 2 with no branch logs "Missing branch in index
        // 2.", and later records are not checked.
        for (int i = 0; i < dependencies.length; i++) {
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

    private void printDependenciesFileNotValidError(String field, int index) {
        String msg = "Failed to load dependencies files. Missing " + field + " in index " + index + ".";
        // The same message goes to the console at info level and to the log at error level.
        CONSOLE_LOG.info(msg);
        LOG.error(msg);
    }
}
