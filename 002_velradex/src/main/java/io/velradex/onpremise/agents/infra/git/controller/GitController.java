/*
 * Sets up git data collection for a build from validated SCM settings and runs git work procedures
 * against the repository. createInstance builds the controller and then calls init. init reads the
 * SCM type and git provider from the validator, and sets up the repository, proxies and monitor
 * record only when the type is git. collectGitData and collectFilesLookup both go through
 * executeGitWorkProc, which guards on git being initialized, catches failures and reports the
 * shared GitWorkMonitor to the events controller after every run.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.infra.git.api.GitServiceProxy;
import io.velradex.onpremise.agents.infra.git.configuration.GitProvider;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.configuration.SCMType;
import io.velradex.onpremise.agents.infra.git.configuration.ScmInputValidator;
import io.velradex.onpremise.agents.infra.git.service.proxy.GitServiceProxyHandler;
import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

import lombok.Data;

import io.velradex.dependencies.org.slf4j.Logger;

@Data
public class GitController {

    private static Logger LOG = LogFactory.getLogger(GitController.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private AgentEventsController eventsController;

    private GitRepo gitRepo;

    private GitWorkConfiguration cfg;

    private SCMType scmType;

    private GitProvider gitProvider;

    private BuildSessionServiceProxy buildSessionIdProxy;

    private GitServiceProxy gitServiceProxy;

    /**
     * A single monitor instance is handed to gitRepo in the constructor and also collects the
     * warnings and exceptions recorded here.
     */
    private GitWorkMonitor gitWorkMonitor = new GitWorkMonitor();

    /**
     * Created once per controller and reused by every collectFilesLookup call, so its result is
     * read back from this same instance after execution.
     */
    private CollectFilesLookupProc collectFilesLookupProc;

    /**
     * The constructor alone leaves scmType null, so isGitRelevant would be false and every work
     * proc would only record a warning; init must run before any collection call.
     */
    public static GitController createInstance(GitWorkConfiguration cfg, AgentEventsController eventsController){
        GitController instance = new GitController(cfg, eventsController);
        instance.init();
        return instance;
    }

    /**
     * gitRepo and collectFilesLookupProc are built here, before init, and both receive shared
     * controller state: the monitor and this instance respectively.
     */
    protected GitController(GitWorkConfiguration cfg, AgentEventsController eventsController) {
        this.cfg = cfg;
        this.eventsController = eventsController;
        this.gitRepo = new GitRepo(cfg, gitWorkMonitor);
        this.collectFilesLookupProc = new CollectFilesLookupProc(this);
    }

    /**
     * When the SCM type is not git, nothing beyond scmType and gitProvider is set up, and
     * executeGitWorkProc later skips all work.
     */
    private void init() {
        initScmType();

        if (isGitRelevant()) {
            gitRepo.initGit();
            initProxies();
            gitWorkMonitor.addGitWorkConfiguration(cfg.toString());
            LOG.info("GitController was initialized");
        }
    }

    /**
     * Validation warnings go to both the console and the monitor, but they do not stop
     * initialization; the result alone decides scmType and gitProvider.
     */
    private void initScmType() {
        ScmInputValidator validator = new ScmInputValidator(cfg.getScmSettings());
        ScmInputValidator.ScmValidationResult scmResult = validator.validate();

        // Print warning if such was collected in the ScmInputValidator instance
        if  (!scmResult.getValidationResult().getWarnings().isEmpty()) {
            String warning = scmResult.getValidationResult().toStringWarnings();
            CONSOLE_LOG.info(warning);
            gitWorkMonitor.addWarning(warning);
        }

        this.scmType = scmResult.getScmType();
        this.gitProvider = scmResult.getGitProvider();
    }


    /*
     * @return true, if git data was collected
     */
    public boolean collectGitData() {
        return collectGitData(null);
    }

    /**
     * A non-null bsData makes setWorkDone run before the proc; the no-argument overload passes
     * null and skips that call.
     */
    public boolean collectGitData(BuildSessionData bsData) {
        if (bsData != null) {
            gitWorkMonitor.setWorkDone();
        }
        return executeGitWorkProc(new CollectAndSendGitDataProc(this, bsData));
    }

    /**
     * When the proc reports failure, or the work is skipped or throws, a fresh empty
     * GitFilesLookup is returned instead of the proc's lookup.
     */
    public GitFilesLookup collectFilesLookup() {
        gitWorkMonitor.setWorkDone();
        if (executeGitWorkProc(collectFilesLookupProc)) {
            return collectFilesLookupProc.getFilesLookup();
        }

        return new GitFilesLookup();
    }

    /**
     * Any Throwable, including Errors, is recorded in the monitor instead of propagating, and the
     * result stays false. The monitor is reported in every case: when the proc ran, was skipped or
     * threw.
     */
    protected <T> boolean executeGitWorkProc(GitWorkProc<T> gitWorkProc) {
        boolean result = false;
        try {
            if (isGitInitialized()) {
                result = gitWorkProc.execute();
            } else {
                gitWorkMonitor.addWarning("Git data for bsid:" + cfg.getBuildSessionId() + " will not be collected, since git was not found or configured properly");
            }
        } catch (Throwable e) {
            gitWorkMonitor.addException("Unexpected exception on git-work execution", getClass(), e);
        }

        gitWorkMonitor.reportToCockpit(this.eventsController);

        return result;
    }

    /**
     * The null checks keep proxies that were already assigned, for example through the
     * Lombok-generated setters, instead of replacing them.
     */
    private void initProxies() {
        if (gitServiceProxy == null) {
            gitServiceProxy = new GitServiceProxyHandler(cfg, this);
        }

        if (buildSessionIdProxy == null) {
            buildSessionIdProxy = new BuildSessionServiceProxyHandler(cfg);
        }
    }

    /**
     * Both the git SCM type and a non-null root git directory from gitRepo are required; a null
     * root blocks every work proc.
     */
    private boolean isGitInitialized() {
        return isGitRelevant() && gitRepo.getRootGitProjectDirectory() != null;
    }

    private boolean isGitRelevant() {
        return SCMType.git == scmType;
    }

}
