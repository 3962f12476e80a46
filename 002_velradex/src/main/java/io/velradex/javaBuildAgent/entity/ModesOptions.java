/*
 * Defines the top-level mode options -config, -scan and -h/--help and places all three in a single
 * OptionGroup. In Commons CLI a group lets at most one of its options appear on a command line, so
 * these modes are mutually exclusive. Each option is a bare flag with no value.
 */
package io.velradex.javaBuildAgent.entity;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;

public class ModesOptions {

    private Option config;
    private Option scan;
    private Option help;

    public ModesOptions() {
        initConfig();
        initScan();
        initHelp();
    }

    /**
     * A new Options and a new group are built on each call around the same three Option instances;
     * giving two of them together makes parsing throw AlreadySelectedException.
     */
    public Options getOptions() {
        Options options = new Options();
        OptionGroup optionGroup = new OptionGroup();

        optionGroup.addOption(config);
        optionGroup.addOption(scan);
        optionGroup.addOption(help);

        options.addOptionGroup(optionGroup);

        return options;
    }

    /**
     * These init methods are public; calling one again replaces its field, which only affects
     * Options built by later getOptions calls.
     */
    public void initConfig() {
        config = Option.builder("config")
                .desc("Flag to indicate configuration mode")
                .required()
                .build();
    }

    public void initScan() {
        scan = Option.builder("scan")
                .desc("Flag to indicate scan mode")
                .required()
                .build();
    }

    public void initHelp() {
        help = Option.builder("h")
                .longOpt("help")
                .desc("Show this help page")
                .required()
                .build();
    }
}
