/*
 * Request body for submitting logs. It holds the customer, the application, the log data, and an
 * environment part with the lab id and the current machine name.
 */
package io.velradex.onpremise.agents.logs.service.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.text.SimpleDateFormat;

@Data
@NoArgsConstructor
public class SubmitLogsRequest 
{
	private String customerId;
	private String appName;
	private LogEnvironmentData environment;
	private LogData log;
	/**
	 * Captured in milliseconds when the request is built; getCreatedAt exposes it only as
	 * formatted text.
	 */
	@JsonIgnore
	private long createdAt = System.currentTimeMillis();

	public SubmitLogsRequest(String customerId, String appName, LogData log)
	{
		// Passes a null lab id, so the environment part is still created but has no lab id.
		this (customerId, appName, null, log);
	}

	public SubmitLogsRequest(String customerId, String appName, String labId, LogData log)
	{
		this.customerId = customerId;
		this.appName = appName;
		this.log = log;
		environment = new LogEnvironmentData(labId);
	}

    public String getCreatedAt()
	{
        // A fresh SimpleDateFormat is made on each call because that class is not thread-safe; MMM
        // prints the abbreviated month name.
        final String DATE_FORMAT = "yyyy-MMM-dd HH:mm:ss";
		return new SimpleDateFormat(DATE_FORMAT).format(createdAt);
    }
	
	@Getter
	@Setter
	@NoArgsConstructor
	public static class LogEnvironmentData
	{
		/**
		 * Serialized under the JSON name environmentName.
		 */
		@JsonProperty("environmentName")
		private String labId;
		
		public LogEnvironmentData(String labId)
		{
			this.labId = labId;
		}
		
		public String getMachineName() { return JvmEnvInfoCollector.getMachineName(); }
	}
}
