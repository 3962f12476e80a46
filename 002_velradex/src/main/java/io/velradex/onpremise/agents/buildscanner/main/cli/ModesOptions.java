/*
 * Declares every top-level run mode of the build scanner as a command-line flag and gathers them
 * into one required commons-cli option group, so a command line must select exactly one mode. Each
 * ExecMode constant turns itself into an Option through createOption, and the constructor runs
 * initOptions once and keeps the finished Options for getOptions.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.OptionGroup;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class ModesOptions {

    /**
     * Each constant holds its flag name, its help text and an optional long alias; toString
     * returns the flag name, so a printed or concatenated mode reads as, for example, scan.
     */
    public enum ExecMode {
        COMPONENT_UPDATE("componentUpdate", "Flag to indicate integration build components update mode"),
        COMPONENT_DELETE("componentDelete", "Flag to indicate integration build components delete mode"),
        CONFIG("config", "Flag to indicate configuration mode"),
        PRCONFIG("prConfig", "Flag to indicate pull-request configuration mode"),
        SCAN("scan", "Flag to indicate scan mode"),
        MODULES("modules", "Flag to indicate show modules mode"),
        HELP("help", "Show this help page"),
        POM("pom", "Flag to indicate pom integration mode"),
        GRADLE_INTEGRATE("gradle", "Flag to indicate Gradle build script integration mode"),
        GRADLE_RESTORE("restoreGradle","Flag to indicate Gradle build script restoration mode"),
        RESTORE("restore", "Flag to indicate pom restore mode", "restorePom"),
        BUILDEND("buildend", "Flag to indicate build-end mode"),
        SBT_INTEGRATE("sbt", "Flag to indicate Sbt build script integration mode"),
        SBT_RESTORE("restoreSbt", "Flag to indicate Sbt build script restoration mode"),

        ENCODE_TOKEN("encodeToken", "Flag indicates token encoding mode");

        private final String value;
        private final String description;
        /**
         * Null for every constant except RESTORE, whose alias lets restorePom select the same mode
         * as restore.
         */
        private final String longAlias;

        @Override
        public String toString() {
            return this.value;
        }

        ExecMode(String value, String description) {
            this(value, description, null);
        }

        ExecMode(String value, String description, String longAlias) {
            this.value = value;
            this.description = description;
            this.longAlias = longAlias;
        }

        /**
         * Builds a flag that takes no argument and is named by value; the long alias is attached
         * only when present, so RESTORE answers to both restore and restorePom.
         */
        public Option createOption() {
            Option.Builder optionBuilder = Option.builder(getValue())
                    .desc(getDescription())
                    .required();
            if (getLongAlias() != null) {
                optionBuilder.longOpt(getLongAlias());
            }
            return optionBuilder.build();
        }


        public String getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }

        public String getLongAlias() {
            return longAlias;
        }
    }

    private final Options options;

    public ModesOptions() {
        this.options = initOptions();
    }

    public Options getOptions() {
        return options;
    }

    private Options initOptions() {

        Options options = new Options();

        OptionGroup optionGroup = new OptionGroup();
        // Marking the group required makes parsing fail when no mode flag is given, and the group
        // itself rejects two mode flags at once.
        optionGroup.setRequired(true);

        for (ExecMode execMode : ExecMode.values()) {
            optionGroup.addOption(execMode.createOption());
        }

        return options.addOptionGroup(optionGroup);
    }
}
