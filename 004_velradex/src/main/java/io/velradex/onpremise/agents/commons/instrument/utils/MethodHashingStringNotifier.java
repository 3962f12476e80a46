/*
 * Sends a super-user INFO notification carrying a method's class, name, hash and hashing string
 * when that method matches a filter. The filter is read from the system property
 * sl.debug.methodFilterForCockpitNotification. A single eagerly created instance holds the mutable
 * configuration and the matcher built from it. The matcher is rebuilt only by
 * onConfigurationChanged, so a filter changed through getConfig takes effect only after that call.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

import lombok.Data;

public class MethodHashingStringNotifier
{
    private static final MethodHashingStringNotifier instance = new MethodHashingStringNotifier();

    private final MethodHashingStringNotifierConfiguration config = new MethodHashingStringNotifierConfiguration();

    private MethodMatcher methodMatcher;

    @Data
    public static class MethodHashingStringNotifierConfiguration
    {
        private String methodFilter;
    }

    private MethodHashingStringNotifier()
    {
        // Reads the property once, when the class initializes; if the property is missing, null is
        // passed to the matcher.
        config.setMethodFilter(System.getProperty("sl.debug.methodFilterForCockpitNotification"));
        configure();
    }

    public static void notifyCockpitWithHashingString(MethodSignature ms, String stringForHashing)
    {
        // Matching uses only class and method name, so overloads of a matched method are all
        // reported.
        boolean needToSend = instance.methodMatcher.matches(ms.getClassName(), ms.getName());

        if (needToSend)
        {
            String message = String.format("class name: %s, method name: %s, method hash: %s, method body: %s",
                    ms.getClassName(), ms.getName(), ms.getHash(), stringForHashing);
            AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO, message);
        }
    }

    public static void onConfigurationChanged()
    {
        instance.configure();
    }

    public static MethodHashingStringNotifierConfiguration getConfig()
    {
        return instance.config;
    }

    public static MethodMatcher getMethodMatcher()
    {
        return instance.methodMatcher;
    }

    /**
     * Replaces the matcher rather than changing it, so callers of getMethodMatcher keep holding
     * the old object.
     */
    private void configure()
    {
        methodMatcher = new MethodMatcher(config.getMethodFilter());
    }
}
