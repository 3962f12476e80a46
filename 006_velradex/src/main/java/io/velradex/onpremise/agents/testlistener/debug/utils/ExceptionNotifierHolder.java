/*
 * Static bridge that instrumented bytecode calls to report exceptions. The three constants supply
 * the owner, name and descriptor for an INVOKESTATIC of notifyException, which forwards to the
 * notifier installed by init.
 */
package io.velradex.onpremise.agents.testlistener.debug.utils;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public final class ExceptionNotifierHolder {
    public static final String EXCEPTIONS_COLLECTOR_CLASS = Type.getInternalName(ExceptionNotifierHolder.class);
    /**
     * Must match notifyException's signature: one Throwable parameter, void return.
     */
    public static final String EXCEPTIONS_COLLECTOR_DESC = "(Ljava/lang/Throwable;)V";
    public static final String ADD_EXCEPTION_METHOD = "notifyException";

    /**
     * Null until init runs. A call before init throws NullPointerException, which the catch below
     * reports instead of propagating.
     */
    private static ExceptionsNotifier exceptionsNotifier;

    public synchronized static void init(ExceptionsNotifier exceptionsNotifier) {
        ExceptionNotifierHolder.exceptionsNotifier = exceptionsNotifier;
    }

    public static void notifyException(Throwable t) {
        try {
            exceptionsNotifier.notifyException(t);
        } catch (Throwable throwable) {
            AgentLifeCycle.notifyExceptionInfo(ExceptionsNotifier.class, "issue with exceptionsNotifier.notifyException", throwable);
        }
    }

    private ExceptionNotifierHolder() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
