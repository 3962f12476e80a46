/*
 * Reports, once per distinct runner, which runner a test class names in its RunWith annotation.
 * The static entry point reads the class's annotations and takes the first simple value of the
 * first annotation whose name is exactly "RunWith". It logs that value at debug level for every
 * class, then hands it to the singleton's synchronized method. That method logs at info level and
 * sends a user notification only the first time a runner value is seen. The set of seen runners is
 * process-wide state, and reset empties it.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.SlMsgFormatter;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Detects usage of runner annotated by @RunWith annotation and notifies about it when transforming test class
 *
 */
public enum JUnitRunWithAnnotationNotifier {

    INSTANCE;

    private static final Logger LOG = LogFactory.getLogger(AgentLifeCycle.class);

    /**
     * Holds each runner value already reported; its current size is included in every notification
     * message.
     */
    private final HashSet<String> runWithAnnotationIdentifierSet = new HashSet<>();

    /**
     * After clearing, the next class using any runner, even one reported before, triggers a fresh
     * info log and notification.
     */
    public static void reset() {
        INSTANCE.runWithAnnotationIdentifierSet.clear();
    }

    public static void notifyJunitRunWithAnnotation(ClassSignature classSignature) {
        List<AnnotationInfo> annotationInfoList = classSignature.getAnnotations();
        // With no annotations there can be no RunWith, so nothing is logged or recorded.
        if (annotationInfoList.isEmpty()) {
            return;
        }

        String runWithAnnotationValue = getRunWithAnnotationValue(annotationInfoList);
        // A null result covers both the case of no RunWith annotation and a RunWith annotation
        // with no simple values.
        if (StringUtils.isNullOrEmpty(runWithAnnotationValue)) {
            return;
        }

        LOG.debug("JUnit test '{}' runs with runner '{}'", classSignature.getClassName(), runWithAnnotationValue);

        INSTANCE.notifyJunitRunWithAnnotation(runWithAnnotationValue, classSignature.getClassName());
    }

    private static String getRunWithAnnotationValue(List<AnnotationInfo> annotationInfoList) {
        for (AnnotationInfo annotationInfo : annotationInfoList) {
            // Only the first annotation whose name equals "RunWith" is used; any later match is
            // ignored.
            if ("RunWith".equals(annotationInfo.getName())) {
                return getFirstAnnotationValue(annotationInfo);
            }
        }
        return null;
    }

    private static String getFirstAnnotationValue(AnnotationInfo annotationInfo) {
        // Returns the value of whichever entry the map yields first; the loop never runs past one
        // entry, and an empty map falls through to null.
        for (Map.Entry<String, Object> entry : annotationInfo.getSimpleValues().entrySet()) {
            return (String) entry.getValue();
        }
        return null;
    }

    private synchronized void notifyJunitRunWithAnnotation(String runner, String className) {
        // Example: the first class using runner X adds X and reports set size 1. A later class
        // with the same X adds nothing and stays silent. A class with a second runner Y then
        // reports size 2.
        if (!runWithAnnotationIdentifierSet.contains(runner)) {
            runWithAnnotationIdentifierSet.add(runner);

            String message = SlMsgFormatter.normalizedMessage("JUnit test '{}' runs with runner '{}'. Used runners set size: {}",
                    className, runner, runWithAnnotationIdentifierSet.size());

            LOG.info(message);
            AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO, message);
        }
    }
}
