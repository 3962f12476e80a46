/*
 * Entry points of the agent jar. main runs command-line modes, while premain (at JVM start) and
 * agentmain (on dynamic attach) both go through doTransform. That sets up logging, agent identity
 * and configuration and, when the agent is enabled, registers class transformers and starts the
 * AgentManager. The static instrumentation field holds the Instrumentation once startup reaches
 * startTestListener; agentmain uses it to refuse a second attach, and a failed start resets it to
 * null. getClass searches loaded classes through that same instance.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.main.PreMainHelper;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.CodeRunner;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.module.ModuleClassFileTransformer;
import io.velradex.onpremise.agents.testlistener.cli.execmode.AbstractMode;
import io.velradex.onpremise.agents.testlistener.cli.execmode.ModeFactory;
import io.velradex.onpremise.agents.testlistener.cli.parsers.CommandParser;
import io.velradex.onpremise.agents.testlistener.cli.parsers.CommandParserFactory;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agents.testlistener.debug.transformer.DebugSignatureTransformerHelper;
import io.velradex.onpremise.agents.testlistener.debug.transformer.TryCatchWrapperTransformer;
import io.velradex.onpremise.agents.testlistener.debug.utils.ExceptionNotifierHolder;
import io.velradex.onpremise.agents.testlistener.debug.utils.ExceptionsNotifier;
import io.velradex.onpremise.agents.tia.config.NotifyInstrumentationInfoSettings;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

public class PreMain {

    /**
     * Assigned only in startTestListener and cleared on a startup failure; non-null means the
     * agent is active, and getClass then searches loaded classes through it.
     */
    private static Instrumentation instrumentation;
    /**
     * True when started through agentmain; it selects the wording of the retransformation
     * warnings.
     */
    private static boolean dynamicAttach = false;

    /**
     * Assigned in initLogs, so both stay null until doTransform runs; agentmain reads CONSOLE_LOG
     * only when instrumentation is set, which implies initLogs has already run.
     */
    private static Logger LOG;
    private static ConsoleLogger CONSOLE_LOG;

    private static final String JAVA_NET_URL_CLASS_NAME = "java.net.URL";

    static {
        // Runs once when the class loads, before whichever entry point the JVM invokes.
        CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException(){
            @Override
            public void run() throws Throwable{
                LogbackLogManager.activateSLLogbackConfiguration();
            }
        });
        ConsoleLogger.initComponentTag(TLConstants.APP_MARKER);
    }


    public static void main( String[] args )
    {
        CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException(){
            @Override
            public void run() throws Throwable{
                LogbackLogManager.start();
            }
        });
        CommandParserFactory commandParserFactory = new CommandParserFactory();
        CommandParser<?> commandParser = commandParserFactory.getCommandParser(args);
        Object arguments = commandParser.parse();

        // A null parse result ends the process with exit status 1.
        if (arguments == null) System.exit(1);

        ModeFactory factory = new ModeFactory();
        AbstractMode mode = factory.create(arguments);

        // The factory may return no mode, in which case main returns without doing anything.
        if (mode != null) {
            mode.execute();
        }
    }

    /**
     * Implements premain(String, Instrumentation) as an entry point for instrumentation java agent.
     * This method is invoked from jvm before executing main() method
     * of the app.
     * @param agentArgs
     * @param instrumentationInstance
     */
    public static void premain(String agentArgs, Instrumentation instrumentationInstance) {
        doTransform(agentArgs, instrumentationInstance);
    }

    public static void agentmain(String agentArgs, Instrumentation instrumentationInstance) {
        // Set before the duplicate check, so the flag is true on every agentmain call.
        dynamicAttach = true;
        // A non-null instrumentation means an earlier premain or agentmain got as far as
        // startTestListener; a second attach only prints a warning.
        if (instrumentation != null){
            CONSOLE_LOG.warn("Velradex agent is already attached");
            return;
        }
        doTransform(agentArgs, instrumentationInstance);
    }

    private static void doTransform(String agentArgs, Instrumentation instrumentationInstance){
        // Declared outside the try so the catch can report whatever configuration was loaded, or
        // null if the failure came first.
        TestListenerConfiguration configuration  = null;
        ConfigurationManager configurationManager = new ConfigurationManager();

        try {
            // Must run first because LOG and CONSOLE_LOG are null until it does.
            initLogs();
            LOG.debug("TestListener setting sl-metadata: '{}' '{}'", AgentType.TestListener, DefaultEnvironmentInfo.getAgentVersion());
            AgentIdentificationDataHolder.setAgentData(AgentType.TestListener.name(), DefaultEnvironmentInfo.getAgentVersion());

            // The lab id system property is optional; only a non-empty value is added to the
            // identification data.
            String labId = SystemPropertiesHelper.getProperty("sl.labId");
            if(StringUtils.isNotEmpty(labId)) {
                LOG.debug("TestListener setting sl-metadata labId: '{}'", labId);
                AgentIdentificationDataHolder.setLabId(labId);
            }

            configurationManager.prepareConfiguration();

            configuration = configurationManager.getConfigurationData();

            // When disabled, only a status line is printed, no transformers are registered and
            // instrumentation stays null, so a later attach is not refused.
            if (configuration.isEnabled()) {
                CONSOLE_LOG.status(PreMainHelper.buildAgentVersionMessage("[premain] VelraDex Test Listener is running."));
                AgentLifeCycle.notifyStart(false);

                startTestListener(configurationManager, instrumentationInstance);
            } else {
                CONSOLE_LOG.status(PreMainHelper.buildAgentVersionMessage("[premain] VelraDex Test Listener is disabled."));
            }
        } catch (Exception e) {
            String error = "Failed to start due to an error: " + ExceptionStackTrace.toString(e);
            AgentLifeCycle.notifyStartError(configurationManager.getDescriptorCreator(), configuration, error);
            CONSOLE_LOG.error(error);
            // Clearing the field after a failure lets a later agentmain call start over instead of
            // being refused as already attached.
            instrumentation = null;
        }
    }

    private static void initLogs(){
        CONSOLE_LOG = LogFactory.createConsoleLogger();
        LogbackLogManager.start();
        LOG = LogFactory.getLogger(PreMain.class);
    }

    private static void startTestListener(ConfigurationManager configurationManager, Instrumentation instrumentationInstance){
        // Stored first; if a later step throws, the catch in doTransform sets it back to null.
        instrumentation = instrumentationInstance;

        AgentManager agentMgr = AgentManager.getInstance(configurationManager);

        // ModuleClassFileTransformer wraps the WeavingTransformer, which receives the coverage
        // manager, TIA manager and ignored-tests dictionary from the AgentManager.
        ModuleClassFileTransformer wrapper = new ModuleClassFileTransformer(instrumentation);

        ClassFileTransformer transformer = wrapper.wrap(
                new WeavingTransformer(configurationManager.getConfigurationData(),
                        agentMgr.getCodeCoverageManager(), agentMgr.getTiaManager(), agentMgr.getIgnoredTestsDictionary()));

        //collect debug info - transform signature before all others to get full instrumentation log (all classes in one place)
        NotifyInstrumentationInfoSettings notifyInstrumentationInfo = configurationManager.getConfigurationData().getNotifyInstrumentationInfo();
        DebugSignatureTransformerHelper debugSignatureTransformerHelper = new DebugSignatureTransformerHelper(notifyInstrumentationInfo);
        // The exception notifier is installed globally before the try/catch wrapping transformer
        // is created, with stack traces capped at the configured size.
        ExceptionNotifierHolder.init(new ExceptionsNotifier(notifyInstrumentationInfo.getExceptionStackTraceSizeLimit()));
        TryCatchWrapperTransformer tryCatchWrapperTransformer = new TryCatchWrapperTransformer(notifyInstrumentationInfo.getExceptionsNotifierIncludesNamespace());

        // Transformers run in registration order, so the before and after debug helpers placed
        // around the two main transformers see each class before and after weaving.
        if(instrumentation.isRetransformClassesSupported()){
            try{
                debugSignatureTransformerHelper.addBeforeDebugSignatureTransformer(instrumentationInstance);
                instrumentation.addTransformer(transformer, true);
                instrumentation.addTransformer(tryCatchWrapperTransformer, true);
                debugSignatureTransformerHelper.addAfterDebugSignatureTransformer(instrumentationInstance);

                // java.net.URL is retransformed explicitly so that, if it is already loaded, it
                // still passes through the transformers just added.
                tryRetransformJavaNetUrlClass();
            }
            catch (Exception e){
                // If any registration step throws, the main transformer is added again without
                // retransformation support.
                proceedWithoutRetransform(transformer, e);
            }
        }
        else{
            proceedWithoutRetransform(transformer, null);
        }

        // Reached on both branches, after transformers are registered.
        agentMgr.start();
    }

    private static void proceedWithoutRetransform(ClassFileTransformer transformer, Exception error){
        // The attach wording differs because, after a dynamic attach, classes that are already
        // loaded cannot be reworked without retransformation.
        final String RETRANSFORM_NOT_SUPPORTED = "Class re-transformation is not supported. Some functionality may be disabled.";
        final String RETRANSFORM_NOT_SUPPORTED_ON_ATTACH = "Class re-transformation is not supported. Already loaded class will not be covered by Velradex.";

        String msg = dynamicAttach ? RETRANSFORM_NOT_SUPPORTED_ON_ATTACH : RETRANSFORM_NOT_SUPPORTED;

        if(error != null){
            LOG.error(msg + " Error: ", error);
        }
        else{
            LOG.warn(msg);
        }

        // Only on a dynamic attach is the warning also printed to the console.
        if(dynamicAttach){
            CONSOLE_LOG.info("***************" + msg + "***************");
        }

        // Registered without retransform capability, so it only sees classes loaded from this
        // point on.
        instrumentation.addTransformer(transformer);
    }

    private static void tryRetransformJavaNetUrlClass(){
        try{
            // A missing class or a failed retransform is logged by the catch below, and startup
            // continues.
            Class aClass = Class.forName(JAVA_NET_URL_CLASS_NAME);
            if(aClass != null){
                instrumentation.retransformClasses(aClass);
            }
            else{
                LOG.error("Class '{}' not found and will not be instrumented", JAVA_NET_URL_CLASS_NAME);
            }

        }
        catch (Exception e){
            LOG.error("Class '{}' not found and will not be instrumented. Error: ", JAVA_NET_URL_CLASS_NAME, e);
        }
    }

    private static void showAllAlreadyLoadedClasses(Instrumentation instrumentationInstance){
        Class[] allLoadedClasses = instrumentationInstance.getAllLoadedClasses();

        for (int i = 0; i < allLoadedClasses.length; i++) {
            System.out.println("Already loaded class: " + allLoadedClasses[i].getName());
        }

        System.out.println("=================================================");
    }

    /**
     * Return a loaded Class object by name
     * @param className
     * @return
     */
    public static Class getClass(String className){
        // A null name returns null without any search.
        if(className == null){
            return null;
        }

        // With an active instrumentation, the name is compared to every loaded class's getName and
        // the first match wins; for example, getClass("java.net.URL") finds the loaded URL class
        // without loading anything. Without it, the class is loaded through PreMain's own class
        // loader instead.
        if(instrumentation != null){
            Class<?>[] allLoadedClasses = instrumentation.getAllLoadedClasses();

            for (Class<?> clazz : allLoadedClasses) {
                if(className.equals(clazz.getName())){
                    return clazz;
                }
            }

            return null;
        }
        else{
            return loadClass(className);
        }
    }

    /**
     * A missing class prints its stack trace and yields null.
     */
    private static Class loadClass(String className){
        try {
            return PreMain.class.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static ClassFileTransformer createBranchEnabledCoverageTransformer(boolean isBranchEanbled) {
        if(isBranchEanbled) {
            return null;
        }
        // a null class transformer that does not transform.
        return new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
                return classfileBuffer;
            }
        };
    }

    /**
     * Only static entry points are offered, so no instance is ever created.
     */
    private PreMain(){}

}
