/*
 * Builds the Apache Commons CLI option set for the pom integration mode. The constructor creates
 * each Option once and stores it in a field, and getOptions puts them all into a new Options
 * container. The mode switch itself comes from ExecMode.POM. Both workspacepath and configfile are
 * marked required, so parsing a command line that lacks either one fails with a missing-option
 * error. getOptions relies on the constructor having run every init method first.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

public class PomIntegrationOptions {

	    private Option pom;
	    private Option workspacePath;
	    private Option configFile;
	    private Option recursive;
	    private Option pluginVersion;

        private Option modifyParentPom;
        private Option mavenLocalRepoPath;
	    private Option enableNoneZeroErrorCode;

	    public PomIntegrationOptions() {
	        initPom();
	        initWorkspacePath();
	        initConfigFile();
	        initRecursive();
	        initPluginVersion();
            initParentPomOptions();
	        initEnableNoneZeroErrorCode();
	    }

	    /**
	     * A fresh Options is built on each call, so a caller can add to it without changing later
	     * results; the Option objects inside are shared between calls.
	     */
	    public Options getOptions() {
	        Options options = new Options();
	        options.addOption(pom);
	        options.addOption(workspacePath);
	        options.addOption(configFile);
	        options.addOption(recursive);
	        options.addOption(pluginVersion);
	        options.addOption(modifyParentPom);
	        options.addOption(mavenLocalRepoPath);
	        options.addOption(enableNoneZeroErrorCode);
	        return options;
	    }

	    private void initPom() {
	        pom = ExecMode.POM.createOption();
	    }

		public void initWorkspacePath() {
			workspacePath = Option.builder("workspacepath")
					.desc("Path to the workspace where the pom files exists").hasArg()
					.required()
					.build();
		}

		/**
		 * hasArg means -r or --recursive expects a value after it rather than acting as a bare
		 * switch.
		 */
		public void initRecursive() {
			recursive = Option.builder("r")
					.longOpt("recursive")
					.desc("Path to the workspace where the pom files exists")
					.hasArg()
					.build();
		}

	    /**
	     * Takes no argument, so it is a presence flag: it is either given or absent.
	     */
	    private void initEnableNoneZeroErrorCode() {
	        enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode").desc("Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0").build();
	    }

		private void initConfigFile() {
			configFile = Option.builder("configfile")
					.desc("The path to json file that contains parameters for pom file")
					.hasArg()
					.required()
					.build();
		}

		/**
		 * Optional and value-taking; when it is omitted, no plugin version is parsed.
		 */
		private void initPluginVersion() {
			pluginVersion = Option.builder("pluginversion")
					.desc("Version of the velradex-maven-plugin to be used")
					.hasArg()
					.build();
		}

	    /**
	     * modifyParentPom is a bare flag, while mavenLocalRepoPath takes a path value; neither is
	     * required.
	     */
	    private void initParentPomOptions() {
	        modifyParentPom = Option.builder("modifyParentPom").desc("Flag to enable parent pom modification in -pom mode").build();
	        mavenLocalRepoPath = Option.builder("mavenLocalRepoPath").desc("Path to the maven local repository, usually ${user.home}/.m2/repository").hasArg().build();
	    }

	}
