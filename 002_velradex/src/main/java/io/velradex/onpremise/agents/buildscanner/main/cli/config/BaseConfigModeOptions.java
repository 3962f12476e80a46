/*
 * Builds the Apache Commons CLI option set shared by the scanner's configuration modes. A subclass
 * constructor passes the mode flag name, its description and whether appname is required, then
 * calls initOptions. initOptions creates the shared options and the appname option, then calls the
 * abstract initOtherOptions so the subclass can build its own. Every Option field stays null until
 * initOptions has run. Subclasses override getOptions to add their own fields to the set the base
 * returns.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, including the
 * Option objects.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public abstract class BaseConfigModeOptions {

    private Option config;
    private Option token;
    private Option tokenfile;
    private Option appname;
    private Option proxy;
    private Option enableNoneZeroErrorCode;
    private Option packagesIncluded;
    private Option packagesExcluded;

    private String configOption;
    private String configOptionDesc;
    private boolean appOptionRequired;

    /**
     * Only stores the three mode settings and builds no Option, because initOptions reads them and
     * must run after this constructor returns.
     */
    public BaseConfigModeOptions(String configOption, String configOptionDesc, boolean appOptionRequired) {
        this.configOption = configOption;
        this.configOptionDesc = configOptionDesc;
        this.appOptionRequired = appOptionRequired;
    }

    /**
     * Returns a new Options instance on each call, holding the eight shared options; getConfig()
     * returns the same field the other lines read directly.
     */
    public Options getOptions() {
        Options options = new Options();

        options.addOption(getConfig());
        options.addOption(token);
        options.addOption(tokenfile);
        options.addOption(appname);
        options.addOption(proxy);
        options.addOption(packagesIncluded);
        options.addOption(packagesExcluded);
        options.addOption(enableNoneZeroErrorCode);
        
        return options;
    }

    protected void initOptions() {
        // The mode flag takes no argument and is required, so a parser that enforces required
        // options rejects a command line that lacks it.
        config =  Option.builder(configOption)
                        .desc(configOptionDesc)
                        .required()
                        .build();

        // Neither token nor tokenfile is marked required, because either one may supply the token;
        // the option definitions do not check that one of them is present.
        token = Option.builder("token")
                      .desc("Token (mandatory. Can also be provided by 'tokenfile' argument). Case-sensitive.")
                      .hasArg()
                      .build();

        tokenfile = Option.builder("tokenfile")
                          .desc("A path to a file where the program can find the token. Case-sensitive.")
                          .hasArg()
                          .build();

        proxy = Option.builder("proxy")
                      .desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333')")
                      .hasArg()
                      .build();

        // Built without hasArg, so this is a plain flag that is on when present and off when
        // absent.
        enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode")
                                        .desc("Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0")
                                        .build();

        // Registered as short name pi and long name packagesincluded; pe and packagesexcluded
        // below follow the same pattern, and each takes one comma-separated argument.
        packagesIncluded = Option.builder("pi")
                                 .longOpt("packagesincluded")
                                 .desc("Comma-separated list of packages to scan. Supports wildcards (* = any string, ? = any character). " +
                                       "For example:'com.example.* ,io.*.demo, com.?ello.world'")
                                 .hasArg()
                                 .build();

        packagesExcluded = Option.builder("pe")
                                 .longOpt("packagesexcluded")
                                 .desc("Comma-separated list of packages to exclude from scan. Supports wildcards (* = any string, ? = any character). " +
                                       "For example: 'com.example.* ,io.*.demo, com.?ello.world'")
                                 .hasArg()
                                 .build();

        // Runs after the shared options are built; initOtherOptions is the hook where each
        // subclass fills its own fields.
        initAppOption();
        initOtherOptions();
    }

    protected void initAppOption() {
        // The two builders differ only by required(): config mode must name the application, and
        // pull-request mode may leave it out.
        if (appOptionRequired)
            appname = Option.builder("appname")
                            .desc("Application name, case-sensitive")
                            .required()
                            .hasArg()
                            .build();
        else
            appname = Option.builder("appname")
                            .desc("Application name, case-sensitive")
                            .hasArg()
                            .build();
    }

    protected abstract void initOtherOptions();

}
