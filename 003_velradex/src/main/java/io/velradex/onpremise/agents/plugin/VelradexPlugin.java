/*
 * Applied to each project, it creates the "velradex" extension, rebuilds its logger from the
 * extension's log settings and hands the project to the singleton build listener. Android
 * instrumentation is hooked to the Android plugin IDs. Once all projects are evaluated, the
 * test-listener and build-scanner configurators run, followed by a Jacoco version check that may
 * switch Jacoco off. An exception during apply is logged and swallowed, so the build continues
 * without the integration.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.dependencies.org.apache.maven.artifact.versioning.ComparableVersion;
import io.velradex.onpremise.agents.plugin.android.AndroidPluginInitializer;
import io.velradex.plugins.engine.procs.SetupJacocoProc;

import org.gradle.BuildAdapter;
import org.gradle.api.Action;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.api.tasks.testing.Test;
import org.gradle.testing.jacoco.plugins.JacocoPluginExtension;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;
import org.gradle.testing.jacoco.tasks.JacocoBase;

/**
 * Entry point applied per project: creates the "velradex" extension, starts the build listener
 * and configures Jacoco after evaluation.
 */
public class VelradexPlugin implements Plugin<Project> {

  private Logger logger = new GradleLogWrapper(Logging.getLogger(this.getClass()));

  @Override
  public void apply(Project project) {
    // Logged before the extension exists, so it uses the default logger settings.
    logger.lifecycle("Applying '{}' plugin version '{}' to project '{}'", "velradex", ProjectDataCollector.resolvePluginVersion(), project.getName());

    try {
      // Create plugin extensions

      VelradexPluginExtension velradex = (VelradexPluginExtension) project.getExtensions()
        .create("velradex", VelradexPluginExtension.class, project);

      // Reassigns the field so all later messages from this instance, including those from the
      // deferred callbacks, use the extension's settings.
      this.logger = new GradleLogWrapper(Logging.getLogger(this.getClass()), !velradex.isLogPluginMinimal(), velradex.getLogLevel());
      VelradexBuildListener.init(project, velradex);
      // The Android instrumentation joins once an Android plugin is applied, before or after this
      // one; its classes are loaded only then, since the Android plugin brings their API.
      for (String androidPluginId : new String[]{PluginsUtils.ANDROID_PLUGIN_ID, PluginsUtils.ANDROID_LIBRARY_PLUGIN_ID, PluginsUtils.ANDROID_DYNAMIC_FEATURE_PLUGIN_ID}) {
        // withPlugin runs the action right away if the plugin is already applied, otherwise when
        // it is applied later. A project with two of these IDs would trigger init once per ID.
        project.getPluginManager().withPlugin(androidPluginId, androidPlugin -> AndroidPluginInitializer.init(project, velradex));
      }
      configureTasks(project, velradex);
    } catch (Exception e) {
      // Falls back to the exception class name when the message is empty, so the line always names
      // a cause.
      logger.lifecycle("skip VELRADEX integration may occur due to error '{}' , run with --debug to see the stacktrace",
        (StringUtils.isNotEmpty(e.getMessage()) ? e.getMessage() : e.getClass().getName()));
      logger.debug("Exception:", e);
    }
  }

  protected void configureTasks(final Project project, VelradexPluginExtension velradex) {
    // projectsEvaluated fires after every project's build script has been evaluated, when
    // extension values set in those scripts are in place.
    project.getGradle().addBuildListener(new BuildAdapter() {
      @Override
      public void projectsEvaluated(Gradle gradle) {
        TstLstnrConfigurator tstLsntrCfgr = new TstLstnrConfigurator(project);
        BldScanrConfigurator bldScnrCfgr = new BldScanrConfigurator(project);
        // Both are configured, each whatever the other returns; Jacoco is checked unless both
        // were skipped.
        boolean tstLsntrConfigured = tstLsntrCfgr.configure();
        boolean bldScnrConfigured = bldScnrCfgr.configure();
        if (tstLsntrConfigured || bldScnrConfigured) {
          logger.lifecycle("project '{}' evaluated, checking Jacoco compatibility with velradex", project.getName());
          // some Jacoco version are incompatible with Velradex - disable Jacoco
          configureJacoco(project);
        } else {
          logger.lifecycle("skipping checking Jacoco compatibility with velradex '{}' since both test-listener and build-scanner were skipped", project.getName());
        }
      }
    });
  }

  protected void configureJacoco(final Project project) {
    // Null when the Jacoco plugin is not applied to this project; nothing is changed then.
    JacocoPluginExtension jacocoPluginExtension = project.getExtensions().findByType(JacocoPluginExtension.class);
    if (jacocoPluginExtension != null) {
      final ComparableVersion jacocoVersion = new ComparableVersion(jacocoPluginExtension.getToolVersion());
      // A result above zero means the threshold ranks above the configured tool version, i.e. the
      // tool is older, which triggers disabling.
      if (SetupJacocoProc.BUG_FREE_JACOCO_VERSION.compareTo(jacocoVersion) > 0) {
        logger.lifecycle("Disabling Jacoco since it's not compatible with Velradex. Minimum Jacoco version is 0.8.0");
        disableJacoco(project);
      }
    }
  }

  private void disableJacoco(final Project project) {
    // withType with an Action covers Test tasks already created and any created later.
    project.getTasks().withType(Test.class, new Action<Test>() {
      @Override
      public void execute(Test testTask) {
        JacocoTaskExtension jacocoTaskExtension = testTask.getExtensions().findByType(JacocoTaskExtension.class);
        if (jacocoTaskExtension != null) {
          jacocoTaskExtension.setEnabled(false);
        }
      }
    });

    // Also disables every Jacoco report and verification task, covering tasks created later as
    // well.
    project.getTasks().withType(JacocoBase.class, new Action<JacocoBase>() {
      @Override
      public void execute(JacocoBase jacocoBase) {
        jacocoBase.setEnabled(false);
      }
    });
  }

}
