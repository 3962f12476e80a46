/*
 * Starts operating-system processes from a command array, optionally in a given working directory.
 * Both overloads check their arguments first, log the command, build a ProcessBuilder and start
 * it. A start failure becomes an empty Optional instead of an exception, so callers must handle
 * the empty case.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;

import static io.velradex.onpremise.agents.infra.utils.Precondition.checkArrayNotEmpty;
import static io.velradex.onpremise.agents.infra.utils.Precondition.checkNotNull;

/**
 * Helps creating system processes
 */
public class SystemProcessFactory {
    private static Logger LOG = LogFactory.getLogger(SystemProcessFactory.class);

    /**
     * The first array element is the program and the rest are its arguments. ProcessBuilder passes
     * them as they are, with no shell parsing. A null or empty array fails in the Precondition
     * checks before anything is logged or started.
     */
    public static Optional<Process> createProcess(String[] commandToExecute) {
        checkNotNull(commandToExecute, "io.velradex.dependencies.command can not be null");
        checkArrayNotEmpty(commandToExecute, "io.velradex.dependencies.command can not be empty string");
        LOG.info("Executing command: '{}'", Arrays.asList(commandToExecute));
        ProcessBuilder processBuilder = new ProcessBuilder(commandToExecute);
        try {
            // An IOException from start, such as an unknown program, is logged with its stack
            // trace and returned as Optional.empty().
            return Optional.of(processBuilder.start());
        } catch (IOException e) {
            LOG.warn("Could not execute the command '{}'", Arrays.asList(commandToExecute), e);
            return Optional.empty();
        }
    }

    /**
     * Works like the other overload, but the child runs in workDir. A relative workDir resolves
     * against this JVM's current directory, and a directory that cannot be used surfaces through
     * the IOException path.
     */
    public static Optional<Process> createProcess(String[] commandToExecute, String workDir) {
        checkNotNull(commandToExecute, "io.velradex.dependencies.command can not be null");
        checkArrayNotEmpty(commandToExecute, "io.velradex.dependencies.command can not be empty string");
        checkNotNull(workDir, "'workDir' can not be null");
        LOG.info("Executing command: '{}' ind directory '{}'", Arrays.asList(commandToExecute), workDir);
        ProcessBuilder processBuilder = new ProcessBuilder(commandToExecute);
        processBuilder.directory(new File(workDir));
        try {
            return Optional.of(processBuilder.start());
        } catch (IOException e) {
            LOG.warn("Could not execute the command '{}' in dir '{}'", Arrays.asList(commandToExecute), workDir, e);
            return Optional.empty();
        }
    }
}
