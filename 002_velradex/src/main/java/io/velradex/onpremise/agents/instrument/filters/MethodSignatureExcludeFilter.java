/*
 * Decides whether a method signature is filtered out: match returns true as soon as one check in a
 * fixed chain fires. Kotlin-specific rules run first, then the optional custom rules, then Scala
 * forwarder rules, and finally the configuration-driven checks. The configuration filter is built
 * once in the constructor from the signature configuration, while the custom filter and Kotlin
 * metadata come from the caller. The Kotlin and Scala checks run only when the source language
 * given at construction matches.
 */
package io.velradex.onpremise.agents.instrument.filters;

import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.types.SourceLanguage;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.commons.instrument.visitors.KotlinMetadataExtractor;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.instrument.filters.custom.AggregatedGroupRules;
import io.velradex.onpremise.agents.instrument.filters.custom.CustomMethodExcludeRules;
import io.velradex.onpremise.agents.instrument.filters.custom.CustomRulesFilter;

import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

public class MethodSignatureExcludeFilter implements MethodSignatureFilter {
    private static final Logger LOG = LogFactory.getLogger(MethodSignatureExcludeFilter.class);
    /**
     * These two filters are static and shared by every instance because they take no per-class
     * input, unlike the invoke filter, which needs this class's Kotlin metadata.
     */
    private static final KotlinMethodClassifier.KotlinJvmStaticFunctionFilter KOTLIN_JVM_STATIC_FUNCTION_FILTER = new KotlinMethodClassifier.KotlinJvmStaticFunctionFilter();
    private static final KotlinMethodClassifier.LinesNotNumberedFilter LINES_NOT_NUMBERED_FILTER = new KotlinMethodClassifier.LinesNotNumberedFilter();

    private KotlinMetadataExtractor.KotlinMetadata kotlinMetadata;
    private ConfigurationMethodFilter configFilter;
    private SourceLanguage sourceLanguage;
    private CustomExcludeMethodFilter customExcludeMethodFilter;

    public MethodSignatureExcludeFilter(SourceLanguage sourceLanguage,
                                        ClassSignatureFactory.SignatureConfiguration signatureConfiguration,
                                        CustomExcludeMethodFilter customExcludeMethodFilter,
                                        KotlinMetadataExtractor.KotlinMetadata kotlinMetadata) {
        this.configFilter = new ConfigurationMethodFilter(signatureConfiguration);
        this.customExcludeMethodFilter = customExcludeMethodFilter;
        this.sourceLanguage = sourceLanguage;
        this.kotlinMetadata = kotlinMetadata;
    }

    @Override
    public boolean match(MethodSignature signature) {
        // Each check short-circuits, so a later check is skipped once an earlier one has matched.
        if(isKotlinClass() && matchKotlinMethodExcludeFilter(signature)) return true;
        // A null custom filter means no custom rules apply, and the chain moves straight on to the
        // Scala and configuration checks.
        if (customExcludeMethodFilter != null && customExcludeMethodFilter.match(signature)) return true;
        if(isScalaClass() && matchScalaMethodExcludeFilter(signature)) return true;
        return configFilter.match(signature);
    }

    private boolean matchKotlinMethodExcludeFilter(MethodSignature mSig) {
        return KOTLIN_JVM_STATIC_FUNCTION_FILTER.match(mSig) || isKotlinTechnicalInvoke(mSig);
    }

    private boolean isKotlinTechnicalInvoke(MethodSignature mSig) {
        // Matching as an invoke method is not enough on its own: LINES_NOT_NUMBERED_FILTER must
        // also match. A fresh KotlinInvokeFilter is built on every call from this instance's
        // metadata.
        return new KotlinMethodClassifier.KotlinInvokeFilter(kotlinMetadata).match(mSig) && LINES_NOT_NUMBERED_FILTER.match(mSig);
    }

    private boolean isKotlinClass() {
        return SourceLanguage.KOTLIN == sourceLanguage;
    }

    private boolean isScalaClass() {
        return SourceLanguage.SCALA == sourceLanguage;
    }

    private boolean matchScalaMethodExcludeFilter(MethodSignature mSig) {
        // Same two-part test as the Kotlin invoke case: a Scala forwarder is excluded only when
        // LINES_NOT_NUMBERED_FILTER also matches.
        return mSig.isScalaForwarder() && LINES_NOT_NUMBERED_FILTER.match(mSig);
    }

    public static class ConfigurationMethodFilter implements MethodSignatureFilter {
        private ClassSignatureFactory.SignatureConfiguration configuration;
        private AnnotationExcludedMethodClassifier annotationExcludedMethodClassifier;

        public ConfigurationMethodFilter(ClassSignatureFactory.SignatureConfiguration configuration) {
            this.configuration = configuration;
            // The annotation classifier is created only for a non-empty excluded-annotations
            // setting; otherwise it stays null and the annotation check in match is skipped.
            if(StringUtils.isNotEmpty(configuration.getMethodAnnotationsExcluded())) {
                annotationExcludedMethodClassifier = new AnnotationExcludedMethodClassifier(configuration.getMethodAnnotationsExcluded());
            }
        }

        @Override
        public boolean match(MethodSignature mSig) {
            // The checks run in a fixed order and the first hit returns, so each excluded method
            // is logged once under the first reason that applies. For example, with constructors
            // disabled, a constructor that also lacks line numbers is logged only as a
            // constructor.
            if (!configuration.isWithConstructors() && mSig.isConstructor()) {
                LOG.debug("filtering constructor '{}.{}'", mSig.getClassName(), mSig.getName());
                return true;
            }
            if (!configuration.isWithGettersSetters() && mSig.isGetterOrSetter()) {
                LOG.debug("filtering getter/setter '{}.{}'", mSig.getClassName(), mSig.getName());
                return true;
            }
            // Both null and -1 count as no line number. For example, a start line of -1 with the
            // ignore flag set is filtered, while a start line of 0 passes this check.
            if (configuration.isIgnoreMethodsWithoutLineNumbers() && (mSig.getStartLineNumber() == null || mSig.getStartLineNumber() == -1)) {
                LOG.debug("filtering method without line numbers '{}.{}'", mSig.getClassName(), mSig.getName());
                return true;
            }
            if (annotationExcludedMethodClassifier != null && annotationExcludedMethodClassifier.match(mSig)) {
                LOG.debug("filtering method excluded by annotation '{}.{}'", mSig.getClassName(), mSig.getName());
                return true;
            }
            if (configuration.isIgnoreAutoGeneratedCode() && mSig.isAutoGenerated()) {
                LOG.debug("filtering auto-generated method '{}.{}'", mSig.getClassName(), mSig.getName());
                return true;
            }
            return false;
        }
    }

    public static class CustomExcludeMethodFilter implements MethodSignatureFilter {

        private CustomRulesFilter customRulesFilter;

        public CustomExcludeMethodFilter(CustomMethodExcludeRules customerRules) {
            this.customRulesFilter = new CustomRulesFilter(customerRules);
        }

        @Override
        public boolean match(MethodSignature mSig) {
            // Rules are checked against the class name plus the display name built by
            // MethodNamingHelper, not the raw method name, so custom rules must be written in that
            // display form.
            return customRulesFilter.isExcludedMethod(mSig.getClassName(), MethodNamingHelper.buildDisplayNameForBuildMapping(mSig));
        }

        /**
         * Reports whether the wrapped rule set holds no rules.
         */
        public boolean isEmpty() {
            return this.customRulesFilter.isEmpty();
        }

        /**
         * Returns the grouped rules as held by the wrapped CustomRulesFilter.
         */
        public List<AggregatedGroupRules> getAggregatedRules() {
            return this.customRulesFilter.getAggregatedGroupRules();
        }
    }
}
