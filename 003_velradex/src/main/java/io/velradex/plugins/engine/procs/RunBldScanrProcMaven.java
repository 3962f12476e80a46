/*
 * Builds the scanner command line with BldScanrArgsBuilder from the goal and exec data, and logs
 * it with the token truncated. It then runs the command as a child process and waits for it to
 * end. Exit code 0 sets success; any other code, an interrupt or a launch error sets failure.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.clibuilders.BldScanrArgsBuilder;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

import java.util.List;

/**
 * For Maven the engine runs the build scanner itself: "java ... -jar <scanner> -scan ..." in a
 * child process whose output goes to the build's output; exit code 0 is success.
 */
public class RunBldScanrProcMaven extends PluginGoalProc {

    public RunBldScanrProcMaven(PluginGoal goal) {
        super(goal);
    }

    @Override
    public String getName() {
        return "RunBuildScanner";
    }

    @Override
    public void execute() {
        BldScanrArgsBuilder cliBuilder = new BldScanrArgsBuilder(getGoal(), getExecData());
        cliBuilder.execute();
        List<String> command = cliBuilder.getDestArgs();
        // The token inside the arguments is truncated before logging, so the full value does not
        // reach the log.
        getGoalLogger().info("build-scanner CLI: {}", TokenValueFormatter.truncateTokenInArgs(command));
        try {
            // inheritIO sends the child's standard streams to this process's own; waitFor blocks
            // until the scanner exits.
            Process process = new ProcessBuilder(command).inheritIO().start();
            int exitCode = process.waitFor();
            if (exitCode == 0) {
                setSuccess();
            } else {
                setFailure(String.format("build-scanner exited with code %d", exitCode));
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so code further up the stack still sees the
            // interrupt.
            Thread.currentThread().interrupt();
            setFailure("build-scanner was interrupted", e);
        } catch (Exception e) {
            setFailure("failed to run build-scanner", e);
        }
    }
}
