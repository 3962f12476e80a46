/*
 * Builds the logs URL from the configured server and wraps the lab id, customer id, optional app
 * name and lines into one request. It posts this with the HTTP client's sendPostRetry and reads
 * the answer only for its status code. The three-argument overload passes a null app name.
 */
package io.velradex.onpremise.agents.logs.service.proxy.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

/**
 * Uploads agent log lines: POST {server}/v2/agents/logs with a {@link SubmitLogsRequest}.
 */
public class LogsServiceProxyHandler extends SLServiceProxy implements LogsServiceProxy
{
	private static final Logger LOG = LogFactory.getLogger(LogsServiceProxyHandler.class);

	public LogsServiceProxyHandler(SLAgentConfiguration cfg)
	{
		super(cfg);
	}

	@Override
	public boolean sendLogs(String labId, String customerId, LogData logData)
	{
		return sendLogs(labId, customerId, null, logData);
	}

	/**
	 * Never throws; a failure is logged (not through the uploaded logs' own appender path) and
	 * reported as false.
	 */
	@Override
	public boolean sendLogs(String labId, String customerId, String appName, LogData logData)
	{
		try
		{
			String url = new UrlBuilder().withHost(getServer()).withPath("v2", "agents", "logs").build();
			SubmitLogsRequest request = new SubmitLogsRequest(customerId, appName, labId, logData);
			// Void.class: no response body is mapped, only the status matters.
			SLHttpResult<Void> result = getHttpClient().sendPostRetry(new SLHttpRequest<>(getTag(), url, request, Void.class));
			// A status the result does not count as OK gives false without an exception.
			return result.isStatusCodeOk();
		}
		catch (Exception e)
		{
			LOG.error("Failed to send logs. Error:", e);
			return false;
		}
	}

	@Override
	public String getTag()
	{
		// This tag goes into each request built by this proxy.
		return "LOGS";
	}
}
