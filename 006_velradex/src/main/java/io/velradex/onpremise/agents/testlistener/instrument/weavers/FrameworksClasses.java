/*
 * Maps dotted framework class names to the MatchMethodVisitorCreator that instruments them, and is
 * filled once at construction from feature flags. Its only possible entry is the Struts2
 * Dispatcher, added when the Dispatcher logging feature is on; get returns null for every other
 * name.
 */
package io.velradex.onpremise.agents.testlistener.instrument.weavers;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.instrument.matchers.Struts2DispatcherMatcher;
import lombok.Getter;

import java.util.HashMap;
import java.util.Map;

@Getter
public class FrameworksClasses {

    /**
     * Converted once by ClassNameConverter from a hashtag-separated form into the key used for
     * lookups.
     */
    private final static String ORG_APACHE_STRUTS2_DISPATCHER =
            ClassNameConverter.hashtagToClassName("org#apache#struts2#dispatcher#Dispatcher");

    private final Map<String, MatchMethodVisitorCreator> classMvCreatorsMap = new HashMap<>();

    public FrameworksClasses(FeaturesData features) {
        putStruts2Classes(features);
    }

    private void putStruts2Classes(FeaturesData featuresData) {
        // With this feature off the map stays empty, so get returns null for every class and no
        // class qualifies for weaving.
        if (featuresData.getEnableStruts2DispatcherLogs()) {
            classMvCreatorsMap.put(ORG_APACHE_STRUTS2_DISPATCHER,
                    new Struts2DispatcherMatcher());
        }
    }

    public MatchMethodVisitorCreator get(String className) {
        return classMvCreatorsMap.get(className);
    }
}
