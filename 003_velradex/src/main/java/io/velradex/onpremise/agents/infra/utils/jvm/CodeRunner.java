package io.velradex.onpremise.agents.infra.utils.jvm;

import lombok.experimental.UtilityClass;

/**
 * Executes code in the same thread, ignoring any thrown exception.
 */
@UtilityClass
public class CodeRunner {

    /**
     * Execute code in the same thread, ignoring any thrown exception.
     * @param code - code to be executed
     */
    public static void executeWithSilentException(CodeWithException code) {
        // Throwable is caught, so Errors as well as exceptions are swallowed; callers get no
        // signal that the code failed.
        try {
            code.run();
        } catch(Throwable throwable) {
            // do nothing
        }
    }

    /**
     * Declares Throwable so lambdas can throw checked exceptions without wrapping them.
     */
    public interface CodeWithException {
        void run() throws Throwable;
    }
}
