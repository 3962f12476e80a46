package io.velradex.onpremise.agents.infra.utils.threads.httptask;

/**
 * Sends a request when its {@link NoInputHttpRequestTask} runs, on the task's thread.
 */
public interface NoInputScheduledHttpRequestSender {

    /**
     * The input is always NoInputArgs.INSTANCE, so a sender takes its data from its own state.
     */
    void sendRequest(InputArgs.NoInputArgs input);
}
