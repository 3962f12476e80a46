/*
 * Parses the arguments of the two component modes, update and delete, into a
 * ComponentModeArguments. The ExecMode given at construction picks the option set that getOptions
 * hands to the parse step in the base class. createArguments then joins the general build
 * attributes from parseBuildGeneralAttributes with the component id list and the component file
 * path.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeOptions;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentOptions.ComponentDeleteOptions;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentOptions.ComponentUpdateOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class ComponentModeArgsParser extends BuildModeArgsParser<ComponentModeArguments> {

    /**
     * Fixed at construction; it selects the option set and is what getMode reports.
     */
    private ExecMode execMode;

    public ComponentModeArgsParser(CommandLineParser parser, ExecMode execMode) {
        super(parser);
        this.execMode = execMode;
    }

    @Override
    protected ComponentModeArguments createArguments(CommandLine cmdLine) throws Exception {
        List<String> componentIds = extractComponentIds(cmdLine);
        // Null when componentfile is absent, so the file path may be null even when ids are
        // present.
        String componentFile = (String) cmdLine.getParsedOptionValue(ARGS.COMPONENT_FILE);

        return new ComponentModeArguments(execMode, parseBuildGeneralAttributes(cmdLine), componentIds, componentFile);
    }

    /**
     * Returns a new mutable list, empty when the option is absent or has no value. split keeps
     * spaces and inner empty parts but drops trailing ones: "a, b" gives "a" and " b", "a,,b"
     * gives "a", "" and "b", and "a,b," gives "a" and "b".
     */
    private List<String> extractComponentIds(CommandLine cmdLine) throws Exception {
        List<String> componentIds = new ArrayList<>();
        if (!cmdLine.hasOption(ARGS.COMPONENT_IDS)) {
            return componentIds;
        }

        String input = (String) cmdLine.getParsedOptionValue(ARGS.COMPONENT_IDS);
        if (input == null)
            return componentIds;

        String[] ids = input.split(",");
        componentIds.addAll(Arrays.asList(ids));

        return componentIds;
    }

    @Override
    protected Options getOptions() {
        return createComponentOptions().getOptions();
    }

    private BaseBuildModeOptions createComponentOptions() {
        // Any mode other than COMPONENT_UPDATE or COMPONENT_DELETE makes getOptions throw a
        // RuntimeException instead of returning options.
        switch (execMode) {
            case COMPONENT_UPDATE:
                return new ComponentUpdateOptions();
            case COMPONENT_DELETE:
                return new ComponentDeleteOptions();
            default:
                throw new RuntimeException("Invalid mode" + execMode.name());
        }
    }

    @Override
    public ExecMode getMode() {
        return execMode;
    }
}
