package io.velradex.onpremise.agents.logs.service.proxy.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Lines of log sent to the server.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LogData
{
	/**
	 * Each element is one log line; sent inside a SubmitLogsRequest.
	 */
	private List<String> content;
}
