/*
 * Drains scan metrics from a blocking queue shared with producers, summing the jar, class and
 * method counts until a PoisonPill metric arrives. It then logs a single report and returns,
 * ending the thread that runs it.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetricType;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.BlockingQueue;

public class MetricsCollector implements Runnable
{
  private static final Logger LOG = LogFactory.getLogger(MetricsCollector.class);
  private final BlockingQueue<ScanMetric> metricsQueue;
  private int jars = 0;
  private int classes = 0;
  private int methods = 0;

  public MetricsCollector(BlockingQueue<ScanMetric> metricsQueue)
  {
    this.metricsQueue = metricsQueue;
  }

  @Override
  public void run()
  {
    while(true)
    {
      try
      {
        // Blocks until a producer enqueues a metric.
        ScanMetric metric = metricsQueue.take();

        if(metric.getType().equals(ScanMetricType.Jar))
        {
          jars += metric.getValue();
        }
        else if(metric.getType().equals(ScanMetricType.Class))
        {
          classes += metric.getValue();
        }
        else if(metric.getType().equals(ScanMetricType.Method))
        {
          methods += metric.getValue();
        }
        else if(metric.getType().equals(ScanMetricType.PoisonPill))
        {
          // For a PoisonPill, getValue is treated as a start time in milliseconds, so the elapsed
          // time is now minus that value; for example, a value of 1000 logged at 4000 reports
          // 3000.
          LOG.info("scan report - jars: " + jars + ", classes: " + classes +
                  ", methods: " + methods + ", total time: " + (System.currentTimeMillis() - metric.getValue()));
          break;
        }
      }
      catch (InterruptedException e)
      {
        // An interruption is logged and the loop goes back to waiting, so only a PoisonPill ends
        // collection.
        LOG.warn("metrics queue interrupted, possible information loss");
      }
    }
  }
}
