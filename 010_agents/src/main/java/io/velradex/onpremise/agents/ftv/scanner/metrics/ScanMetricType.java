/*
 * Kinds of scan metric; PoisonPill tells the collector to report and stop.
 */
package io.velradex.onpremise.agents.ftv.scanner.metrics;

public enum ScanMetricType
{
  Jar,
  Class,
  Method,
  PoisonPill;
}
