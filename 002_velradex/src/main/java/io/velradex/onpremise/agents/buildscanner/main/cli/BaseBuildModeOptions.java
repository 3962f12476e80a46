/*
 * Defines the Apache Commons CLI options shared by build modes and lets subclasses add more. The
 * fields stay null until initOptions runs, and the constructor does not call it, so initOptions
 * has to run before getOptions returns populated options.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import lombok.Data;
import lombok.NoArgsConstructor;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

@Data
@NoArgsConstructor
public abstract class BaseBuildModeOptions {
    private Option token;
    private Option tokenFile;
    private Option buildSessionId;
    private Option buildSessionIdFile;
    private Option proxy;

    /**
     * Creates a new Options on each call that holds only the five base options, not those from
     * initOtherOptions.
     */
    public Options getOptions() {
        Options options = new Options();
        options.addOption(token);
        options.addOption(tokenFile);
        options.addOption(buildSessionId);
        options.addOption(buildSessionIdFile);
        options.addOption(proxy);
        return options;
    }


    public BaseBuildModeOptions(ModesOptions.ExecMode execMode){
    }
    /**
     * Each option is named by its short name, so it is matched as -token and so on, and each takes
     * one value; the subclass hook runs after the base options exist.
     */
    protected void initOptions(){
        token = Option.builder("token")
                .desc("Token (mandatory. Can also be provided by 'tokenfile' argument). Case-sensitive.")
                .hasArg().build();
        tokenFile = Option.builder("tokenfile")
                .desc("A path to a file where the program can find the token. Case-sensitive.")
                .hasArg().build();
        buildSessionId = Option.builder("buildsessionid")
                .desc("Provide build session id manually, case-sensitive.")
                .hasArg().build();
        buildSessionIdFile = Option.builder("buildsessionidfile")
                .desc("Path to a file to save the build session id in (default: <user.dir>/buildSessionId.txt).")
                .hasArg().build();
        proxy = Option.builder("proxy")
                .desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333')")
                .hasArg().build();
        initOtherOptions();
    }

    protected abstract void initOtherOptions();


}
