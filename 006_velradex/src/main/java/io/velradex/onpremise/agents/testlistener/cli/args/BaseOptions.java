/*
 * Builds the Apache Commons CLI options for authentication, proxy and application name that
 * several commands share, each expecting one argument value. The constructor creates the Option
 * objects once, and addBaseOptions then registers them into whatever Options set a caller
 * supplies.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

/**
 * Set up the base options
 */
public class BaseOptions {

    private Option token;
    private Option tokenfile;
    private Option proxy;
    private Option appName;

    /**
     * Every init method has to run here before addBaseOptions is called, or it would register null
     * fields.
     */
    public BaseOptions() {
        initToken();
        initTokenFile();
        initProxy();
        initAppName();
    }

    private void initToken() {
        token = Option.builder("token")
                .desc("Security token provided you by VelraDex. Should be used if not using customerid.")
                .hasArg().build();
    }

    private void initTokenFile() {
        tokenfile = Option.builder("tokenfile")
                .desc("Gets security token provided you by VelraDex from file.")
                .hasArg().build();
    }

    private void initProxy() {
        proxy = Option.builder("proxy")
                .desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333').")
                .hasArg().build();
    }

    private void initAppName() {
        appName = Option.builder("appname")
                .desc("Application name, case-sensitive.")
                .hasArg().build();
    }

    /**
     * Adds the same Option instances on every call, so several Options sets can share them; each
     * builder name becomes the flag, for example -appname.
     */
    public void addBaseOptions(Options options){
        options.addOption(token);
        options.addOption(tokenfile);
        options.addOption(proxy);
        options.addOption(appName);
    }
}
