/*
 * Builds the string ids under which Cucumber scenarios or whole features are reported, in the form
 * "<feature file name>.<suffix>". The base TestIdBuilder strips the directory, classpath prefix
 * and .feature extension from a feature URI and formats the suffix. Each subclass takes its own
 * wrapper types, replaces null or empty URIs and names with default constants, and chooses the
 * suffix. The scenario builders use "<normalized scenario name>:<line>", while the feature
 * builders use the feature name, so every scenario of one feature file maps to the same id.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.core.TestIdUtils;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers.CucumberScenarioWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers.PluginTestCaseWrapper;
import io.velradex.onpremise.agents.integrations.infra.FilterPickle;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contains a hierarchy of Test Id builders to be used in various situations (depending on version and execution model).
 */
public class TestIdBuilders {

    /**
     * Holds the id formats and URI parsing the subclasses share; TEST_ID_FMT joins the extracted
     * file name and a suffix with a dot.
     */
    public static class TestIdBuilder {
        public static final String FEATURE_EXTENTION = ".feature";
        public static final String DEFAULT_FEATURE = "default_feature";
        public static final String DEFAULT_SCENARIO_NAME = "default_scenario";
        public static final String DEFAULT_FEATURE_NAME = "default_feature_name";
        /**
         * SLASH holds '\\' and BACKSLASH holds '/'. extractFeatureName tries SLASH first, so in a
         * URI holding both kinds only the last backslash counts.
         */
        private static final char SLASH = '\\';
        private static final char BACKSLASH = '/';
        public static final String CLASSPATH = "classpath:";
        private static final String TEST_ID_FMT = "%s.%s";
        private static final String SCENARIO_ID_FMT = "%s:%d";

        /**
         * Example: "src/test/login.feature" has no backslash and its last '/' is at 8. So from
         * becomes 9, ".feature" starts at 14, and the result is "login".
         */
        public String extractFeatureName(String featureUri) {
            ValuesValidator.assertUriNotNull(featureUri);
            int from = featureUri.lastIndexOf(SLASH);

            if (from == -1) {
                from = featureUri.lastIndexOf(BACKSLASH);
            }

            // With no separator at all, a classpath: prefix is skipped: "classpath:login.feature"
            // starts at 10 and yields "login". Otherwise from++ moves past the separator, or from
            // -1 to 0 when there is none.
            if (from == -1 && featureUri.indexOf(CLASSPATH) != -1) {
                from = featureUri.indexOf(CLASSPATH) + CLASSPATH.length();
            } else {
                from++;
            }

            int to = featureUri.lastIndexOf(FEATURE_EXTENTION);
            // Without the extension, or when it sits before the start, the name runs to the end of
            // the URI, so "default_feature" comes back whole.
            if (to == -1 || to <= from) {
                to = featureUri.length();
            }
            return featureUri.substring(from, to);
        }

        /**
         * Example: ("src/test/login.feature", name, 12) gives "login." followed by the normalized
         * name and ":12".
         */
        public String createTestId(String featureUri, String scenarioName, int line)
        {
            ValuesValidator.assertUriNotNull(featureUri);
            ValuesValidator.assertScenarioNameNotNull(scenarioName);

            return String.format(TEST_ID_FMT, extractFeatureName(featureUri), buildScenarioId(scenarioName, line));
        }

        /**
         * The line number keeps two scenarios with the same name in one file apart.
         */
        protected String buildScenarioId(String scenarioName, int line) {
            return String.format(SCENARIO_ID_FMT, TestIdUtils.normalize(scenarioName), line);
        }

        protected String createTestId(String featureUri, String scenarioId) {
            ValuesValidator.assertUriNotNull(featureUri);
            return String.format(TEST_ID_FMT, extractFeatureName(featureUri), scenarioId);
        }

        /**
         * Fallback used when no FeatureCounter is known for a URI: the raw URI itself is the id,
         * with no file-name extraction.
         */
        protected String createTestId(String featureUri) {
            ValuesValidator.assertUriNotNull(featureUri);
            return featureUri;
        }

    }

    /**
     * Responsible for creating test id and test ScenarioId for the scenario only version
     */
    public static class TestIdBuilderV1 extends TestIdBuilder {
        private static final Logger LOG = LogFactory.getLogger(TestIdBuilderV1.class);

        // This map contains pairs of featureName -> feature file name.
        private ConcurrentHashMap<String, String> featureNameMapping = new ConcurrentHashMap<>();
        /**
         * Maps scenario name to line; a repeated name overwrites the earlier line.
         * ConcurrentHashMap rejects null keys, so a null scenario name throws.
         */
        private ConcurrentHashMap<String, Integer> scenarioNameToLineMap = new ConcurrentHashMap<>();

        /**
         * Stores display name to file name; a second feature with the same display name replaces
         * the first mapping, and a null name throws.
         */
        public void addFeature(String uri, String nameSentence) {
            String fileName = extractFeatureName(uri);
            this.featureNameMapping.put(nameSentence, fileName);
            LOG.info("Added feature '{}'-> '{}'", nameSentence, fileName);
        }

        public String getFeatureUri(String featureName) {
            return featureNameMapping.get(featureName);
        }

        public void addScenario(String scenarioName, int scenarioLine) {
            scenarioNameToLineMap.put(scenarioName, scenarioLine);
            LOG.info("Added scenario '{}'-> line {}", scenarioName, scenarioLine);
        }


        /**
         * No default is applied to the URI here, unlike the V2 and feature builders, so it must be
         * non-null.
         */
        public String createTestId(CucumberScenarioWrapper wrapper) {
            String featureUri = wrapper.getFeatureUri();
            ValuesValidator.assertUriNotNull(featureUri);
            return createTestId(featureUri, createScenarioId(wrapper));
        }

        public String createScenarioId(CucumberScenarioWrapper wrapper) {
            String scenarioName = wrapper.getScenarioName();
            // A null or empty scenario name becomes DEFAULT_SCENARIO_NAME, so the id always has a
            // name part.
            if (StringUtils.isNullOrEmpty(scenarioName)){
                scenarioName = DEFAULT_SCENARIO_NAME;
            }
            return buildScenarioId(scenarioName, wrapper.getScenarioLine());
        }

    }


    /**
     * Responsible for creating test id for the test model without a feature event.
     */
    public static class TestIdBuilderV2 extends TestIdBuilder {



        /**
         * A missing URI becomes DEFAULT_FEATURE. It has no separator or extension and so extracts
         * to itself, giving "default_feature." plus the scenario suffix.
         */
        public <T extends FilterPickle>  String createTestId(T wrapper) {
            String featureUri = wrapper.getFeatureUri();
            if (StringUtils.isNullOrEmpty(featureUri)){
                featureUri = DEFAULT_FEATURE;
            }
            return createTestId(featureUri, createScenarioId(wrapper));
        }

        public <T extends FilterPickle> String createScenarioId(T wrapper){
            String scenarioName = wrapper.getScenarioName();
            if (StringUtils.isNullOrEmpty(scenarioName)){
                scenarioName = DEFAULT_SCENARIO_NAME;
            }
            return buildScenarioId(scenarioName, wrapper.getScenarioLine());
        }

        public String createTestId(PluginTestCaseWrapper wrapper) {
            String featureUri = wrapper.getFeatureUri();
            if (StringUtils.isNullOrEmpty(featureUri)){
                featureUri = DEFAULT_FEATURE;
            }
            return createTestId(featureUri, createScenarioId(wrapper));
        }

        public String createScenarioId(PluginTestCaseWrapper wrapper){
            String scenarioName = wrapper.getScenarioName();
            if (StringUtils.isNullOrEmpty(scenarioName)){
                scenarioName = DEFAULT_SCENARIO_NAME;
            }
            return buildScenarioId(scenarioName, wrapper.getLine());
        }

    }

    /**
     * Responsible for creating feature-level test ids for the feature version
     */
    public static class TestIdBuilderFeatureV1 extends TestIdBuilder {

        /**
         * Feature-level id: the suffix is the feature name from the counter registered for the
         * URI. The defaulted URI only feeds the id prefix; the lookup below uses the wrapper's own
         * URI.
         */
        public <T extends FilterPickle>  String createTestId(T wrapper, Map<String, FeatureCounter> picklesMap) {
            String featureUri = wrapper.getFeatureUri();
            if (StringUtils.isNullOrEmpty(featureUri)){
                featureUri = DEFAULT_FEATURE;
            }
            return createTestId(featureUri, createScenarioId(wrapper, picklesMap));
        }

        public <T extends FilterPickle> String createScenarioId(T wrapper, Map<String, FeatureCounter> picklesMap){
            FeatureCounter featureCounter;
            // With no map, no counter for the URI, or a counter without a name, the suffix falls
            // back to DEFAULT_SCENARIO_NAME.
            if (picklesMap != null) {
                featureCounter = picklesMap.get(wrapper.getFeatureUri());
                return
                        featureCounter == null
                                ? DEFAULT_SCENARIO_NAME
                                : featureCounter.getFeatureName().orElse(DEFAULT_SCENARIO_NAME);
            }
            return DEFAULT_SCENARIO_NAME;
        }

        public <T extends FilterPickle> String createScenarioId(T wrapper){
            Optional<String> scenarioName = Optional.empty();
            return scenarioName.orElse(DEFAULT_SCENARIO_NAME);
        }

        public String createTestId(PluginTestCaseWrapper wrapper, Map<String, FeatureCounter> picklesMap) {
            String featureUri = wrapper.getFeatureUri();
            if (StringUtils.isNullOrEmpty(featureUri)){
                featureUri = DEFAULT_FEATURE;
            }
            if (picklesMap != null && picklesMap.containsKey(featureUri)) {
                FeatureCounter featureCounter = picklesMap.get(featureUri);
                return createTestId(featureUri, featureCounter.getFeatureName().orElse(DEFAULT_FEATURE_NAME));
            } else {
                return createTestId(featureUri);
            }
        }

        /**
         * Unlike the other methods of this builder, this one still yields a per-scenario suffix
         * with name and line.
         */
        public String createScenarioId(PluginTestCaseWrapper wrapper){
            String scenarioName = wrapper.getScenarioName();
            if (StringUtils.isNullOrEmpty(scenarioName)){
                scenarioName = DEFAULT_SCENARIO_NAME;
            }
            return buildScenarioId(scenarioName, wrapper.getLine());
        }

        /**
         * WeavingHandlerFeatureV1 calls this on each scenario start. Since the suffix is the
         * feature name, every scenario in one file yields the same id.
         */
        public String createTestId(CucumberScenarioWrapper wrapper) {
            String featureUri = wrapper.getFeatureUri();
            ValuesValidator.assertUriNotNull(featureUri);
            return createTestId(featureUri, createScenarioId(wrapper));
        }

        public String createScenarioId(CucumberScenarioWrapper wrapper) {
            String featureName = wrapper.getFeatureName();
            // A null or empty feature name gives, for example, "login.default_feature_name".
            if (StringUtils.isNullOrEmpty(featureName)){
                featureName = DEFAULT_FEATURE_NAME;
            }

            return featureName;
        }


    }

    /**
     * Responsible for creating test id for the test model without a feature event.
     */
    public static class TestIdBuilderFeatureV2 extends TestIdBuilder {

        /**
         * Same scheme as TestIdBuilderFeatureV1 for FilterPickle wrappers, except that a missing
         * map, counter or name falls back to DEFAULT_FEATURE_NAME rather than
         * DEFAULT_SCENARIO_NAME.
         */
        public <T extends FilterPickle> String createTestId(T wrapper, Map<String, FeatureCounter> picklesMap) {
            String featureUri = wrapper.getFeatureUri();
            if (StringUtils.isNullOrEmpty(featureUri)){
                featureUri = DEFAULT_FEATURE;
            }
            return createTestId(featureUri, createFeatureName(wrapper, picklesMap));
        }

        public <T extends FilterPickle> String createFeatureName(T wrapper, Map<String, FeatureCounter> picklesMap) {
            FeatureCounter featureCounter;
            if (picklesMap != null) {
                featureCounter = picklesMap.get(wrapper.getFeatureUri());
                return
                        featureCounter == null
                        ? DEFAULT_FEATURE_NAME
                        : featureCounter.getFeatureName().orElse(DEFAULT_FEATURE_NAME);
            }
            return DEFAULT_FEATURE_NAME;
        }

        public String createTestId(PluginTestCaseWrapper wrapper, Map<String, FeatureCounter> picklesMap) {
            String featureUri = wrapper.getFeatureUri();
            if (StringUtils.isNullOrEmpty(featureUri)){
                featureUri = DEFAULT_FEATURE;
            }
            if (picklesMap != null && picklesMap.containsKey(featureUri)) {
                FeatureCounter featureCounter = picklesMap.get(featureUri);
                return createTestId(featureUri, featureCounter.getFeatureName().orElse(DEFAULT_FEATURE_NAME));
            } else {
                return createTestId(featureUri);
            }
        }

    }

}
