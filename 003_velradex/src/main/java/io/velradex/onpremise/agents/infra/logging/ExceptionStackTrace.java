package io.velradex.onpremise.agents.infra.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ExceptionStackTrace {

    /**
     * The throwable's full stack trace, causes included, as printStackTrace writes it.
     */
    public static String toString(Throwable t) {
        // A null throwable throws NullPointerException.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);
        // Flushed so all text written through the PrintWriter is in the StringWriter before it is
        // read.
        printWriter.flush();
        return stringWriter.toString();
    }
}
