package io.velradex.onpremise.agents.infra.utils.threads.httptask;

/**
 * The input a scheduled HTTP request task hands to its sender.
 */
public abstract class InputArgs {

    /**
     * For senders that take everything they send from their own state.
     */
    public static final class NoInputArgs extends InputArgs {

        /**
         * It carries no state, so every sender receives this one shared object.
         */
        public static final NoInputArgs INSTANCE = new NoInputArgs();

        /**
         * Private so that INSTANCE stays the only instance.
         */
        private NoInputArgs() {
        }
    }
}
