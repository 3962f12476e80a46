/*
 * Turns instrumentation settings into debug signature transformers and registers them with the
 * JVM. The constructor builds one include pattern, one exclude pattern and one map, and every
 * transformer this helper adds shares all three, so before and after readings of a class land
 * under the same key. An empty include expression switches collection off for the whole helper,
 * and both add methods then return without registering anything. The JVM runs transformers in the
 * order they were added, so what lies between the two readings depends on what the caller
 * registers between the two calls.
 */
package io.velradex.onpremise.agents.testlistener.debug.transformer;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugClassSignatureInfo;
import io.velradex.onpremise.agents.tia.config.NotifyInstrumentationInfoSettings;

import java.lang.instrument.Instrumentation;
import java.util.HashMap;
import java.util.Map;

public class DebugSignatureTransformerHelper {

    private static final Logger LOGGER = LogFactory.getLogger(DebugSignatureTransformerHelper.class);

    /**
     * Filled only by the transformers this helper creates; it is a plain HashMap, so it adds no
     * locking of its own.
     */
    private final Map<String, DebugClassSignatureInfo> classNameDebugClassSignatureMap = new HashMap<>();
    private final WildcardPattern includesPattern ;
    private final WildcardPattern excludesPattern;
    private final boolean isEnabled;

    public DebugSignatureTransformerHelper(NotifyInstrumentationInfoSettings notifyInstrumentationInfoSettings) {
        this.includesPattern = new WildcardPattern(notifyInstrumentationInfoSettings.getDebugInstrumentationIncludeNamespace());
        this.excludesPattern = new WildcardPattern(notifyInstrumentationInfoSettings.getDebugInstrumentationExcludeNamespace());

        // Only the includes decide enablement; an empty exclude expression is accepted and simply
        // excludes nothing.
        if(StringUtils.isNullOrEmpty(includesPattern.getInitialExpression())) {
            LOGGER.info("DebugClassSignatureInfo will be not be collected because of empty includes");
            this.isEnabled = false;
        } else {
            LOGGER.info("DebugClassSignatureInfo will be collected for includes: {} and excludes: {}",
                                                                        includesPattern.getInitialExpression(),
                                                                        excludesPattern.getInitialExpression());
            this.isEnabled = true;
        }
    }

    public void addBeforeDebugSignatureTransformer(Instrumentation instrumentation) {
        if (!isEnabled) {
            return;
        }
        final DebugSignatureTransformer debugSignatureTransformerBefore = new DebugSignatureTransformer(true, includesPattern, excludesPattern, classNameDebugClassSignatureMap);
        // Registered as able to retransform, so it also sees classes that are retransformed later,
        // not just ones loading for the first time.
        instrumentation.addTransformer(debugSignatureTransformerBefore, true);
    }

    public void addAfterDebugSignatureTransformer(Instrumentation instrumentation) {
        if (!isEnabled) {
            return;
        }
        final DebugSignatureTransformer debugSignatureTransformerAfter = new DebugSignatureTransformer(false, includesPattern, excludesPattern, classNameDebugClassSignatureMap);
        // Same registration as the before transformer, but the false flag marks its readings as
        // the after pass.
        instrumentation.addTransformer(debugSignatureTransformerAfter, true);
    }
}
