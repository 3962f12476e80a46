/*
 * Chooses the run mode from the runtime type of the parsed arguments object: ScanModeArguments
 * yields a ScanMode, ConfigModeArguments yields a ConfigMode wired with a new HTTP client and
 * BuildSessionIdProxy, and any other type raises a RuntimeException naming that type. The logger
 * factory, message helper and errors manager given to the constructor are shared by every mode it
 * creates, while each create call makes a new ArgumentFileResolver.
 */
package io.velradex.javaBuildAgent.execute;

import io.velradex.javaBuildAgent.entity.ConfigModeArguments;
import io.velradex.javaBuildAgent.entity.ScanModeArguments;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.io.ArgumentFileResolver;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.commons.proxies.BuildSessionIdProxy;
import io.velradex.onpremise.agents.commons.services.ApacheHttpClient;

public class ModeFactory {

    private ILogFactory logFactory;
    private UserMessageHelper userMessageHelper;
    private ErrorsManager errorsManager;

    public ModeFactory(ILogFactory logFactory, UserMessageHelper userMessageHelper, ErrorsManager errorsManager) {
        this.userMessageHelper = userMessageHelper;
        this.logFactory = logFactory;
        this.errorsManager = errorsManager;
    }

    public AbstractMode create(Object arguments) {
        ArgumentFileResolver argumentFileResolver = new ArgumentFileResolver();
        // Scan mode gets the errors manager but no HTTP client; only config mode is built with a
        // proxy here.
        if (arguments instanceof ScanModeArguments) {
            return new ScanMode((ScanModeArguments) arguments, logFactory, userMessageHelper, errorsManager, argumentFileResolver);
        }
        if (arguments instanceof ConfigModeArguments) {
            ApacheHttpClient apacheHttpClient = new ApacheHttpClient();
            // The proxy's logger comes from the LogFactory singleton rather than the injected
            // logFactory.
            ILogger log = LogFactory.INSTANCE.getLogger("TestRunStartedVisitor");
            BuildSessionIdProxy buildSessionIdProxy = new BuildSessionIdProxy(apacheHttpClient, userMessageHelper, log);
            return new ConfigMode((ConfigModeArguments) arguments, buildSessionIdProxy, logFactory, userMessageHelper, argumentFileResolver);
        }
        throw new RuntimeException("Invalid argument type. " +
                "Allowed types are: ScanModeArguments and ConfigModeArguments. " +
                "current argument type" + arguments.getClass().getName());
    }


}
