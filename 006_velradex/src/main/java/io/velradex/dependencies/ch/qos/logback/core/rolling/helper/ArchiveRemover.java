package io.velradex.dependencies.ch.qos.logback.core.rolling.helper;

import io.velradex.dependencies.ch.qos.logback.core.spi.ContextAware;

import java.time.Instant;
import java.util.concurrent.Future;

/**
 * A component specialized in removing old and obsolete log archive files
 *
 */
public interface ArchiveRemover extends ContextAware {

	/**
	 * Removes archives judged obsolete relative to the given instant.
	 */
	void clean(Instant instant);

	void setMaxHistory(int maxHistory);

	void setTotalSizeCap(long totalSizeCap);

	Future<?> cleanAsynchronously(Instant now);

}
