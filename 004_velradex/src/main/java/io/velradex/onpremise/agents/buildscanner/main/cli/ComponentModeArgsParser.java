/*
 * Turns the command line of the two component modes, update and delete, into a
 * ComponentModeArguments object. The mode passed to the constructor chooses which option set is
 * parsed and is stored in the result. createArguments then gathers the component ids split on
 * commas, the component file path and the general build attributes from the inherited
 * parseBuildGeneralAttributes.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeOptions.ComponentDeleteOptions;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeOptions.ComponentOptions;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeOptions.ComponentUpdateOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComponentModeArgsParser extends BuildModeArgsParser<ComponentModeArguments> {

    /**
     * Set once in the constructor and never checked for null; a null mode fails with a
     * NullPointerException in the switch of createComponentOptions.
     */
    private ExecMode execMode;

    public ComponentModeArgsParser(CommandLineParser parser, ExecMode execMode) {
        super(parser);
        this.execMode = execMode;
    }

    @Override
    protected ComponentModeArguments createArguments(CommandLine cmdLine) throws Exception {
        // Never null; the list is empty when no ids were given.
        List<String> componentIds = extractComponentIds(cmdLine);
        // Null when the component file option is absent.
        String componentFile = (String) cmdLine.getParsedOptionValue(ARGS.COMPONENT_FILE);
        return new ComponentModeArguments(execMode, parseBuildGeneralAttributes(cmdLine), componentIds, componentFile);
    }

    private List<String> extractComponentIds(CommandLine cmdLine) throws Exception {
        List<String> componentIds = new ArrayList<>();

        if (!cmdLine.hasOption(ARGS.COMPONENT_IDS)) {
            return componentIds;
        }

        String input = (String) cmdLine.getParsedOptionValue(ARGS.COMPONENT_IDS);

        //can be empty by choice
        if(input == null){
            return componentIds;
        }

        // split without a limit keeps empty entries in the middle, drops trailing ones and trims
        // nothing: 'a, b,,c,' gives a, " b", "" and c. An empty string gives a list holding one
        // empty id.
        String[] ids = input.split(",");
        componentIds.addAll(Arrays.asList(ids));

        return componentIds;
    }

    @Override
    protected Options getOptions() {
        return createComponentOptions().getOptions();
    }

    /**
     * Only the two component modes have an option set here. Any other mode throws when getOptions
     * is called, not when the parser is built.
     */
    private ComponentOptions createComponentOptions() {
        switch (this.execMode) {
            case COMPONENT_UPDATE:
                return new ComponentUpdateOptions();
            case COMPONENT_DELETE:
                return new ComponentDeleteOptions();
            default:
                throw new RuntimeException("Invalid mode" + this.execMode.name());
        }
    }

    @Override
    public ExecMode getMode() {
        return this.execMode;
    }
}
