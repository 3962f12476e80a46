/*
 * Defines the Apache Commons CLI options accepted in configuration mode. The constructor runs one
 * init method per field so that every Option exists before getOptions is called, and getOptions
 * gathers them into a new Options set on each call. Parsing rejects a command line that lacks
 * -config, -appname, -buildname or -branchname. Token and tokenfile are both optional at parse
 * level, so checking that one of them is present is left to whoever reads the parsed values.
 */
package io.velradex.javaBuildAgent.entity;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ConfigModeOptions {

    private Option config;
    private Option token;
    private Option tokenfile;
    private Option appname;
    private Option buildname;
    private Option branchname;
    private Option buildsessionid;
    private Option buildsessionidfile;
    private Option proxy;
    private Option packagesIncluded;
    private Option packagesExcluded;
    private Option enableNoneZeroErrorCode;

    /**
     * Each init method assigns exactly one field; the two package methods assign each other's
     * field, but since both are called here all twelve fields end up set.
     */
    public ConfigModeOptions() {
        initConfig();
        initToken();
        initTokenFile();
        initAppname();
        initBuildname();
        initBranchname();
        initBuildSessionId();
        initBuildSessionIdFile();
        initProxy();
        initPackagesIncluded();
        initPackagesExcluded();
        initEnableNoneZeroErrorCode();
    }

    /**
     * A fresh Options is built each time, but the Option objects inside it are the same instances
     * on every call.
     */
    public Options getOptions() {
        Options options = new Options();

        options.addOption(config);
        options.addOption(token);
        options.addOption(tokenfile);
        options.addOption(appname);
        options.addOption(buildname);
        options.addOption(branchname);
        options.addOption(buildsessionid);
        options.addOption(buildsessionidfile);
        options.addOption(proxy);
        options.addOption(packagesIncluded);
        options.addOption(packagesExcluded);
        options.addOption(enableNoneZeroErrorCode);

        return options;
    }

    /**
     * Without hasArg this is a bare flag, and required makes the parser fail when it is absent.
     */
    private void initConfig() {
        config = Option.builder("config")
                .desc("Flag to indicate configuration mode")
                .required()
                .build();
    }

    /**
     * hasArg means the parser takes the next token as this option's single value.
     */
    private void initToken() {
        token = Option.builder("token")
                .desc("Token (mandatory. Can also be provided by 'tokenfile' argument). Case-sensitive.")
                .hasArg()
                .build();
    }

    private void initTokenFile() {
        tokenfile = Option.builder("tokenfile")
                .desc("A path to a file where the program can find the token. Case-sensitive.")
                .hasArg()
                .build();
    }


    /**
     * Both required and hasArg, so the option must appear and must carry a value.
     */
    private void initAppname() {
        appname = Option.builder("appname")
                .desc("Application name, case-sensitive.")
                .hasArg()
                .required()
                .build();
    }


    private void initBuildname() {
        buildname = Option.builder("buildname")
                .desc("Build id, case-sensitive. Should be unique between builds.")
                .hasArg()
                .required()
                .build();
    }


    private void initBranchname() {
        branchname = Option.builder("branchname")
                .desc("Branch name, case-sensitive.")
                .hasArg()
                .required()
                .build();
    }

    /**
     * Optional; when given, it supplies the session id instead of one obtained otherwise.
     */
    private void initBuildSessionId() {
        buildsessionid = Option.builder("buildsessionid")
                .desc("Provide build session id manually, case-sensitive.")
                .hasArg()
                .build();
    }

    /**
     * The description states the default location used when this is omitted; that default is not
     * applied in this class.
     */
    private void initBuildSessionIdFile() {
        buildsessionidfile = Option.builder("buildsessionidfile")
                .desc("Path to a file to save the build session id in (default: <user.dir>/buildSessionId.txt).")
                .hasArg()
                .build();
    }

    private void initProxy() {
        proxy = Option.builder("proxy")
                .desc("Proxy.")
                .hasArg()
                .build();
    }

    /**
     * The Option built here is the exclusion one, short name -pe and long name --packagesexcluded,
     * stored in the packagesExcluded field. Its value is a comma-separated list of wildcard
     * patterns, as the description shows.
     */
    private void initPackagesIncluded() {
        //todo: check if need to switch names
        packagesExcluded = Option.builder("pe")
                .longOpt("packagesexcluded")
                .desc("Comma-separated list of packages to exclude from scan. " +
                        "Supports wildcards (* = any string, ? = any character). " + "" +
                        "For example: 'com.example.* ,io.*.demo, com.?ello.world'")
                .hasArg()
                .build();
    }

    /**
     * The Option built here is the inclusion one, short name -pi and long name --packagesincluded,
     * stored in the packagesIncluded field. It follows the same wildcard rules as -pe.
     */
    private void initPackagesExcluded() {
        //todo: check if need to switch names
        packagesIncluded = Option.builder("pi")
                .longOpt("packagesincluded")
                .desc("Comma-separated list of packages to scan. " +
                        "Supports wildcards (* = any string, ? = any character). " + "" +
                        "For example:'com.example.* ,io.*.demo, com.?ello.world'")
                .hasArg()
                .build();
    }

    /**
     * A flag with no value: its presence turns it on, which by its description makes a failed run
     * exit with 1 instead of 0.
     */
    private void initEnableNoneZeroErrorCode() {
        enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode")
                .desc("Indicates that this execution should return with error code in case of failure. " +
                        "On: return 1, Off: return 0")
                .build();
    }
}
