/*
 * Integrates the Maven plugin into a workspace's pom files by running a fixed pipeline in execute.
 * The pipeline makes the workspace path absolute, collects pom files, reads and completes the
 * plugin config, validates it, parses the token, resolves a plugin version and hands the result to
 * a MavenIntegration. The order carries state between steps: the token is filled in before
 * validation, and rawToken and the token data set in extractTokenData are read by resolveVersion
 * afterwards. Every failure makes execute return false. IntegrationException is logged as a status
 * message without a stack trace; any other exception is logged as an error together with the
 * exception.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.poms;

import io.velradex.agents.infra.integration.PluginVersionResolver;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.maven.ExternalParentPomFinder;
import io.velradex.agents.infra.integration.maven.PomFilesCollector;
import io.velradex.agents.infra.integration.maven.entities.CollectedPomFiles;
import io.velradex.agents.infra.integration.maven.integration.MavenIntegration;
import io.velradex.agents.infra.integration.maven.integration.MavenIntegrationInfo;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomIntegrationArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The integration mode will detect and integrate velradex maven plugin in pom.xml files in subdirs,
 * in a best effort manner.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
public class PomIntegrationModeExecutor extends ModeExecutor<PomIntegrationArguments> {

  private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

  @Getter
  @Setter
  private PomFilesCollector filesCollector;
  /**
   * Raw token string that extractTokenData stores and resolveVersion passes to the version
   * resolver; it stays null until execute reaches the token step.
   */
  @Getter
  @Setter
  private String rawToken;
  @Getter
  @Setter
  private MavenIntegration mavenIntegration;
  @Getter
  private final VelradexPluginInfoValidator pluginInfoValidator;
  @Getter
  private final PluginInfoReader pluginInfoReader;
  @Getter
  private final PluginVersionResolver pluginVersionResolver;

  /**
   * Takes the collector, reader and resolver from the caller, while the validator is always
   * created here.
   */
  public PomIntegrationModeExecutor(PomIntegrationArguments arguments, PomFilesCollector filesCollector, PluginInfoReader pluginInfoReader, PluginVersionResolver pluginVersionResolver) {
    super(arguments);
    this.filesCollector = filesCollector;
    this.pluginInfoReader = pluginInfoReader;
    this.pluginInfoValidator = new VelradexPluginInfoValidator();
    this.pluginVersionResolver = pluginVersionResolver;
  }

  /**
   * The collector receives the workspace path as it stands in the arguments at construction time.
   */
  public PomIntegrationModeExecutor(PomIntegrationArguments arguments) {
    this(arguments,
            new PomFilesCollector(createExternalParentPomFinder(arguments), arguments.getWorkspacePath()),
            new PluginInfoReader(),
            new PluginVersionResolver());
  }

  private static ExternalParentPomFinder createExternalParentPomFinder(PomIntegrationArguments arguments) {
    // When parent pom modification is requested, the finder gets the local Maven repository path;
    // otherwise it is built without one.
    return arguments.isModifyParentPom() ? new ExternalParentPomFinder(arguments.getMavenLocalRepoPath()) : new ExternalParentPomFinder();
  }

  @Override
  public boolean execute() {
    try {
      // Stops before any file is collected if the workspace directory does not exist.
      if (!normalizeArgsWsPath()) {
        return false;
      }

      CollectedPomFiles collectedPomFiles = filesCollector.collect();
      // A null root pom means there is nothing to integrate into, so the config file is never
      // read.
      if (collectedPomFiles.getRootPomFile() == null) {
        CONSOLE_LOG.error("Cannot find pom files, skipping velradex integration");
        return false;
      }

      VelraDexPluginInfo velraDexPluginInfo = pluginInfoReader.read(getArguments().getConfigFile());
      // Must run before validate, so the validator sees a token that was filled in from the
      // integration-token argument.
      resolvePluginInfoWithIntegrationToken(velraDexPluginInfo);
      pluginInfoValidator.validate(velraDexPluginInfo, getArguments().getExecMode());

      extractTokenData(velraDexPluginInfo);
      String resolvedVersion = resolveVersion(velraDexPluginInfo);
      MavenIntegrationInfo mavenIntegrationInfo =
              new MavenIntegrationInfo(collectedPomFiles, velraDexPluginInfo, resolvedVersion);

      MavenIntegration mavenIntegration = createMavenIntegration(mavenIntegrationInfo);
      mavenIntegration.integrate();
      CONSOLE_LOG.info("Pom integration was completed.");
      return true;
    } catch (IntegrationException e) {
      CONSOLE_LOG.status("Pom integration failed with error:" + e.getMessage());
    } catch (Exception e) {
      CONSOLE_LOG.error("Error while integrating pom files. ", e);
    }

    return false;
  }

  private void resolvePluginInfoWithIntegrationToken(VelraDexPluginInfo velraDexPluginInfo) {
    // Fills the token only when the config has neither an inline token nor a token file. For
    // example, a config with a token file keeps it even when an integration-token argument is
    // given, yet extractTokenData still uses the argument for rawToken.
    if (StringUtils.isNullOrEmpty(velraDexPluginInfo.getToken()) && StringUtils.isNullOrEmpty(velraDexPluginInfo.getTokenFile())) {
      velraDexPluginInfo.setToken(getArguments().getIntegrationToken());
      CONSOLE_LOG.debug("integrationToken used in plugin configuration");
    }
  }

  /**
   * Protected, so a subclass can return a different integration; the false flag is passed
   * unchanged to the MavenIntegration constructor.
   */
  protected MavenIntegration createMavenIntegration(MavenIntegrationInfo mavenIntegrationInfo) {
    return new MavenIntegration(mavenIntegrationInfo, false);
  }

  /**
   * Writes the absolute path back into the arguments whenever it differs from the given one, so
   * later reads of the workspace path see the absolute form; for example "." becomes the current
   * directory's absolute path. Returns false, after logging an error, when that folder does not
   * exist.
   */
  protected boolean normalizeArgsWsPath() {
    String wsPath = getArguments().getWorkspacePath();
    String wsAbsolutePath = FileAndFolderUtils.resolveAbsolutePath(wsPath);
    if(!FileAndFolderUtils.isFolderExists(wsAbsolutePath)) {
      CONSOLE_LOG.error("Invalid workspacepath '{}' was provided: directory '{}' does not exist; build files scanning cannot be done", wsPath, wsAbsolutePath);
      return false;
    }
    if(wsPath.equals(wsAbsolutePath)) {
      CONSOLE_LOG.info("Using the original workspacepath:'{}'", wsPath);
    }
    else {
      getArguments().setWorkspacePath(wsAbsolutePath);
      CONSOLE_LOG.info("The relative workspacepath:'{}' was replaced by the absolute path:'{}'", wsPath, getArguments().getWorkspacePath());
    }
    return true;
  }

  @Override
  public TokenData searchAndExtractTokenData(ExecModeArguments args) {
    // the token is taken from the arguments or the plugin config in extractTokenData
    return new TokenData();
  }

  /**
   * A non-empty integration-token argument takes precedence; otherwise ArgumentFileReader.resolve
   * derives the token from the config's inline token and token file. The parsed result replaces
   * the executor's token data, whose validity resolveVersion checks next.
   */
  private void extractTokenData(VelraDexPluginInfo pluginInfo) {
    if (StringUtils.isNotEmpty(getArguments().getIntegrationToken())) {
      rawToken = getArguments().getIntegrationToken();
    } else {
      rawToken = ArgumentFileReader.resolve(pluginInfo.getToken(), pluginInfo.getTokenFile());
    }

    setTokenData(TokenParser.parseAndValidate(rawToken));
  }

  private String resolveVersion(VelraDexPluginInfo velraDexPluginInfo) {
    // The resolver is called only when no plugin-version argument was given and the token is
    // valid. An explicit version is returned as is, and with no version and an invalid token the
    // null or empty argument is returned unchanged.
    if (!StringUtils.isNotEmpty(getArguments().getPluginVersion()) && getTokenData().isValid()) {
      return pluginVersionResolver.resolve(rawToken,
              velraDexPluginInfo,
              Component.MAVEN_PLUGIN_COMPONENT_NAME);
    } else {
      return getArguments().getPluginVersion();
    }
  }

}
