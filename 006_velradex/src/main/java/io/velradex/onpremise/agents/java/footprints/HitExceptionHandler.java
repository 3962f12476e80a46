/*
 * Handles a throwable raised while recording a hit: logs it against the given class, then builds a
 * message and hands it with the throwable to the agent lifecycle notifier.
 */
package io.velradex.onpremise.agents.java.footprints;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class HitExceptionHandler {

  public static void handleHitException(Class clazz, Throwable e, String hitName){
    LogFactory.getLogger(clazz).error("issue for hitName: {}", hitName, e);

    String ERR_FMT = "Failed to report hit for '%s'";
    String NULL_PTR_EXCEPTION_ERR_FMT = "Failed to report hit for '%s'. It might be due to different class loader; the current class Loader: '%s'";
    // Only a NullPointerException gets the longer message that adds clazz's class loader.
    String errMsg = (e instanceof NullPointerException) ?
            String.format(NULL_PTR_EXCEPTION_ERR_FMT, hitName, clazz.getClassLoader()) : String.format(ERR_FMT, hitName);
    AgentLifeCycle.notifyExceptionInfo(clazz, errMsg, e);
  }
}
