/*
 * Defines the command-line option sets for the component update and component delete modes. A
 * shared abstract base adds the componentids and componentfile options to the build-mode options,
 * and each concrete class then adds the option for its own execution mode. The Option objects are
 * created in initOtherOptions, and getOptions layers them onto the superclass Options.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class ComponentOptions {

    @Data
    @EqualsAndHashCode(callSuper = true)
    static abstract class BaseComponentOptions extends BaseBuildModeOptions {
        private Option componentIds;
        private Option componentFile;

        public BaseComponentOptions() {
            initOptions();
        }

        @Override
        public Options getOptions() {
            // Starts from the build-mode options and appends the two component options, so the set
            // of each subclass includes them.
            Options options = super.getOptions();
            options.addOption(componentIds);
            options.addOption(componentFile);
            return options;
        }

        @Override
        protected void initOtherOptions() {

            // Both take a value, which ComponentModeArgsParser reads with getParsedOptionValue.
            componentIds = Option.builder("componentids")
                    .desc("Comma-separated list of component build session ids(a single value may be provided)")
                    .hasArg()
                    .build();

            componentFile = Option.builder("componentfile")
                    .desc("A name of a json file with components data")
                    .hasArg()
                    .build();
        }

    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class ComponentUpdateOptions extends BaseComponentOptions {
        private Option componentsUpdate;

        @Override
        public Options getOptions() {
            Options options = super.getOptions();
            // The mode option is added last, after the base options and the component options.
            options.addOption(componentsUpdate);
            return options;
        }

        @Override
        protected void initOtherOptions() {
            // Calling super first creates componentids and componentfile; without this call those
            // fields would stay null when getOptions adds them.
            super.initOtherOptions();
            // This option selects update mode. The delete class differs only by using
            // COMPONENT_DELETE here.
            componentsUpdate = ModesOptions.ExecMode.COMPONENT_UPDATE.createOption();
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class ComponentDeleteOptions extends BaseComponentOptions {
        private Option componentsDelete;

        @Override
        public Options getOptions() {
            Options options = super.getOptions();
            options.addOption(componentsDelete);
            return options;
        }

        @Override
        protected void initOtherOptions() {
            // As in the update class, this call must come first so that the shared component
            // options exist before getOptions adds them.
            super.initOtherOptions();
            componentsDelete = ModesOptions.ExecMode.COMPONENT_DELETE.createOption();
        }
    }
}
