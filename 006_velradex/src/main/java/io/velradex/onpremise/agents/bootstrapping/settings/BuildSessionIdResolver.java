/*
 * Decides whether a build session id is available, trying three sources in a fixed order and
 * stopping at the first that succeeds: a system property, a file, then a lab id lookup through a
 * remote service proxy. A lab id lookup that succeeds writes the id into the sl.buildSessionId
 * system property, so later code finds it the same way as an id supplied directly. The proxy can
 * be replaced through its setter.
 */
package io.velradex.onpremise.agents.bootstrapping.settings;

import io.velradex.onpremise.agents.commons.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.commons.defaultfiles.WebAppSettings;
import io.velradex.onpremise.agents.infra.configuration.CIProps;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Setter;

public class BuildSessionIdResolver {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private final DefaultFileResolver defaultFilesResolver = new DefaultFileResolver();
    private WebAppSettings webAppSettings;
    @Setter
    private LabIdsServiceProxy labIdsProxy;

    public BuildSessionIdResolver(WebAppSettings webAppSettings, String token, String server) {
        this.webAppSettings = webAppSettings;
        // The proxy is built from the given token and server plus the optional sl.proxy system
        // property.
        labIdsProxy = new LabIdsServiceProxyHandler(token, server, System.getProperty("sl.proxy"));
    }

    /**
     * Order matters because the checks short-circuit: a defined property means the file and the
     * lab id service are never consulted, and only the last option makes a network call.
     */
    public boolean resolve() {
        if (isBsIdPropertyDefined()) {
            CONSOLE_LOG.info("Using buildSessionId from system property");
            return true;
        } else if (resolveByBsIdFile()) {
            return true;
        } else if (resolveByLabId()) {
            CONSOLE_LOG.info("Using buildSessionId resolved from labId");
            return true;
        }
        CONSOLE_LOG.error("Please provide valid buildSessionId or labId. VelraDex is disabled");
        return false;
    }

    /**
     * When CI properties are in use, the CI-specific name of sl.buildSessionId is checked first.
     * Otherwise the plain property wins, and if sl.buildSessionIdFile is also set it is cleared so
     * that later readers do not see two sources.
     */
    protected boolean isBsIdPropertyDefined() {
        if (CIProps.useCIProperties() &&
                StringUtils.isNotEmpty(System.getProperty(CIProps.toCIPropertyName("sl.buildSessionId")))) {
            CONSOLE_LOG.info("CI agent is using defined property '{}'", CIProps.toCIPropertyName("sl.buildSessionId"));
            return true;
        } else if (StringUtils.isNotEmpty(System.getProperty("sl.buildSessionId"))) {
            if (StringUtils.isNotEmpty(System.getProperty("sl.buildSessionIdFile"))) {
                CONSOLE_LOG.warn("Both '{}' and '{}' properties are defined, property '{}'  will be reset.",
                        "sl.buildSessionId", "sl.buildSessionIdFile", "sl.buildSessionIdFile");
                System.clearProperty("sl.buildSessionIdFile");
            }
            return true;
        }
        return false;
    }

    protected boolean resolveByBsIdFile() {
        String bsIdFile = defaultFilesResolver.resolveBsIdFileLocation(webAppSettings);
        // A null direct value is passed, so the result depends only on the file's contents;
        // success means a non-empty id was read.
        String buildSessionId = ArgumentFileReader.resolve(null, bsIdFile);
        return StringUtils.isNotEmpty(buildSessionId);
    }

    protected boolean resolveByLabId() {
        String labId = System.getProperty("sl.labId");
        // A null or empty sl.labId returns false before any service call is made.
        if (StringUtils.isNullOrEmpty(labId)) {
            return false;
        }

        BuildSessionData bsData = labIdsProxy.getBuildSessionData(labId);
        // A null response or an empty id both count as failure.
        if (bsData != null && StringUtils.isNotEmpty(bsData.getBuildSessionId())) {
            System.setProperty("sl.buildSessionId", bsData.getBuildSessionId());
            return true;
        }

        return false;
    }

}
