/*
 * Carries the outcome of one plugin goal: a status that starts as OK, optional details, and error
 * messages that build up as failures are recorded, all rendered on one line by toString.
 */
package io.velradex.plugins.engine.api;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class PluginExecResult {
    /**
     * Each status has a flag saying whether the goal ran, true only for OK, and the word that
     * toString prints.
     */
    public enum ExecResult {
        OK(true, "success"),
        FAILURE(false, "failure"),
        SKIPPED(false, "skipped"),;

        private final boolean executed;
        private final String result;

        ExecResult(boolean executed, String result) {
            this.executed = executed;
            this.result = result;
        }
    }

    private ExecResult execResult;
    private Object resultDetails;
    /**
     * Messages are only ever appended; setOk and setSkipped leave earlier messages in place.
     */
    private List<String> errorMsgs = new ArrayList<>();

    public PluginExecResult() {
        setOk();
    }

    public boolean isOk() {
        return execResult == ExecResult.OK;
    }

    public boolean isSkipped() {
        return execResult == ExecResult.SKIPPED;
    }

    public void setOk() {
        setExecResult(ExecResult.OK);
    }

    public void setSkipped() {
        setExecResult(ExecResult.SKIPPED);
    }

    public void setFailure() {
        setExecResult(ExecResult.FAILURE);
    }
    public void setFailure(List<String> errorMsgs) {
        setFailure();
        this.errorMsgs.addAll(errorMsgs);
    }
    public void setFailure(String msg) {
        setFailure();
        errorMsgs.add(msg);
    }

    /**
     * For msg "scan" and an IOException with message "x", the stored message is: scan,
     * error:'java.io.IOException: x'.
     */
    public void setFailure(String msg, Exception err) {
        setFailure(String.format("%s, error:'%s'", msg, err.toString()));
    }

    public void setFailure(String msg, Throwable err) {
        setFailure(String.format("%s, error:'%s'", msg, err.toString()));

    }

    private String toStringStatus() {
        return execResult.result;
    }

    private String toStringErrors() {
        StringBuilder buf = new StringBuilder();
        for (String err : errorMsgs) {
            buf.append(String.format("[%s];", err));
        }
        return buf.toString();
    }

    @Override
    public String toString() {
        // Two failures "a" and "b" print as: GeneralOpResult (failure, errors: [a];[b];).
        return String.format("GeneralOpResult (%s, errors: %s)", toStringStatus(), toStringErrors());
    }

}
