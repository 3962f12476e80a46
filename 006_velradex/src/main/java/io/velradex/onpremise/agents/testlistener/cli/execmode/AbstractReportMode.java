package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.http.api.ProxyServerUrl;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;

import java.util.List;

/**
 * Base of the commands that upload report files of a build session as a multipart request.
 */
public abstract class AbstractReportMode<T extends AbstractTestExecutionArguments> extends AbstractExecutionMode {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private final T modeArguments;

    protected AbstractReportMode(T modeArguments) {
        this.modeArguments = modeArguments;
    }

    public T getModeArguments() {
        return modeArguments;
    }

    @Override
    public AbstractTestExecutionArguments getArguments() {
        return modeArguments;
    }

    /**
     * Same order as the service proxies: a proxy-server host, then the collector URL, then the
     * server of the token.
     */
    protected String getServer() {
        // An empty value counts as unset, so the next source is tried.
        String proxyServerHost = ProxyServerUrl.get();
        if (StringUtils.isNotEmpty(proxyServerHost)) {
            return proxyServerHost;
        }
        if (StringUtils.isNotEmpty(SLHttpConfiguration.getCollectorUrl())) {
            return SLHttpConfiguration.getCollectorUrl();
        }
        return getTokenData().getServer();
    }

    /**
     * Sends all the files in one request; false when a file is missing or the server refuses it.
     */
    protected boolean uploadFiles(List<String> files, String url) throws Exception {
        for (String file : files) {
            CONSOLE_LOG.info("Adding file '{}' to the upload", file);
            // Files pile up on the HTTP client, and the single post below sends them all together.
            getHttpClient().addFileToMultipartEntity(file);
        }
        SLHttpResult<Void> result = getHttpClient().postMultipart(getServiceTag(), url);
        // Any status that is not OK gives false. Exceptions from the client are not caught and
        // reach the caller.
        if (!result.isStatusCodeOk()) {
            CONSOLE_LOG.error("Upload to '{}' failed with status {}", url, result.getStatusCode());
            return false;
        }
        return true;
    }
}
