/*
 * Starts an external command as a child process in a given working directory and sends its
 * standard output and standard error to two files. It first checks that every argument is present
 * and that the command array is not empty. A failure to start is logged and returned as an empty
 * Optional rather than thrown, so callers must check the result before using the process.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;

import io.velradex.dependencies.org.slf4j.Logger;

public class SystemProcessFactory {
	private static final Logger LOG = LogFactory.getLogger(SystemProcessFactory.class);

    public static Optional<Process> createProcess(String[] commandToExecute,
                                                  String workDir,
                                                  File outputFile,
                                                  File errorFile) {
        // These checks run before anything is logged or started, so a bad argument never reaches
        // ProcessBuilder.
        Precondition.checkNotNull(commandToExecute, "command can not be null");
        Precondition.checkArrayNotEmpty(commandToExecute, "command can not be empty string");
        Precondition.checkNotNull(workDir, "'workDir' can not be null");
        Precondition.checkNotNull(outputFile, "'outputFile' can not be null");
        Precondition.checkNotNull(errorFile, "'errorFile' can not be null");

    	LOG.info("Executing command: '{}' ind directory '{}'", Arrays.asList(commandToExecute), workDir);
    	
    	// The first array element is the program and the rest are its arguments, passed as they
    	// are without any shell parsing them.
    	ProcessBuilder processBuilder = new ProcessBuilder(commandToExecute);
        processBuilder.directory(new File(workDir));
        // Redirecting a stream to a File truncates that file, so earlier contents of errorFile and
        // outputFile are lost on each run.
        processBuilder.redirectError(errorFile);
        processBuilder.redirectOutput(outputFile);
        
        try {
			return Optional.of(processBuilder.start());
		} catch (IOException e) {
			// An IOException from start, such as a missing program or directory, ends here and
			// falls through to the empty Optional below.
			LOG.warn("Could not execute the command '{}' in dir '{}'", Arrays.asList(commandToExecute), workDir, e);
		}
        
        return Optional.empty();
    }
    
}
