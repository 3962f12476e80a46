/*
 * Declares one InstrumentMapping that pairs Cucumber methods, keyed by slash-form class name,
 * method name and descriptor, with static methods of CucumberWeavingHelper and the descriptor each
 * is called with. Every entry is tagged with a CucumberCase. initMapping fills the table for
 * several Cucumber generations side by side, so a class missing from the loaded version simply
 * never matches. When a class is woven, createMethodVisitor asks the mapping whether a method
 * matches and, if so, wraps the given visitor in a CucumberMethodVisitor holding the same mapping.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMappingVisitorCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects the Cucumber methods (versions 1 to 7, with the JUnit 4, JUnit platform and TestNG
 * runners) woven to call the static hooks of CucumberWeavingHelper.
 */
public class CucumberVisitorCreator extends InstrumentMappingVisitorCreator<CucumberCase> {

    /**
     * Slash form of the helper's class, given both to the mapping and to the base creator.
     */
    private static final String CUCUMBER_WEAVING_HELPER = Type.getInternalName(CucumberWeavingHelper.class);

    /**
     * JVM name of constructors; constructor entries are told apart by their descriptors.
     */
    private static final String CTOR = "<init>";

    // Cucumber 1 (info.cukes)
    private static final String V1_RUN_DESC = "(Lgherkin/formatter/Formatter;Lgherkin/formatter/Reporter;Lcucumber/runtime/Runtime;)V";
    /**
     * Shared by the Scenario and ScenarioOutline entries, whose constructors take the same seven
     * arguments.
     */
    private static final String V1_GHERKIN_STATEMENT_CTOR_DESC =
            "(Ljava/util/List;Ljava/util/List;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Integer;Ljava/lang/String;)V";

    // Cucumber 5 and later: junit-platform pickle descriptors (their class moved between versions)
    private static final String SHOULD_BE_SKIPPED_DESC =
            "(Lio/cucumber/junit/platform/engine/CucumberEngineExecutionContext;)Lorg/junit/platform/engine/support/hierarchical/Node$SkipResult;";

    /**
     * Helper descriptor for hooks that take one object and return nothing.
     */
    private static final String OBJECT_VOID = "(Ljava/lang/Object;)V";

    public static final InstrumentMapping<CucumberCase> CUCUMBER_INSTRUMENT_MAPPING =
            new InstrumentMapping<CucumberCase>(CUCUMBER_WEAVING_HELPER) {

                @Override
                protected Map<String, List<MethodMapping<CucumberCase>>> initMapping() {
                    // Maps a class name in slash form to its entries; a class can carry several
                    // methods, and a method several cases.
                    Map<String, List<MethodMapping<CucumberCase>>> mapping = new HashMap<>();

                    // Cucumber 1
                    add(mapping, "cucumber/runtime/model/CucumberFeature", CucumberCase.ctor,
                            CTOR, "(Lgherkin/formatter/model/Feature;Ljava/lang/String;)V", "handleCreatedFeature_V1", OBJECT_VOID);
                    // notifyFeatureEnd_V1 is reached here with two strings and from the JUnit
                    // FeatureRunner entry with one object, so the helper has two overloads told
                    // apart by descriptor.
                    add(mapping, "cucumber/runtime/model/CucumberFeature", CucumberCase.endFeature_CucumberRunnerV1,
                            "run", V1_RUN_DESC, "notifyFeatureEnd_V1", "(Ljava/lang/String;Ljava/lang/String;)V");
                    add(mapping, "gherkin/formatter/model/Scenario", CucumberCase.ctor,
                            CTOR, V1_GHERKIN_STATEMENT_CTOR_DESC, "handleCreatedScenarioOrOutline_V1", OBJECT_VOID);
                    add(mapping, "gherkin/formatter/model/ScenarioOutline", CucumberCase.ctor,
                            CTOR, V1_GHERKIN_STATEMENT_CTOR_DESC, "handleCreatedScenarioOrOutline_V1", OBJECT_VOID);
                    // The same run method is woven at entry (start, may skip) and at exit (end).
                    add(mapping, "cucumber/runtime/model/CucumberScenario", CucumberCase.startTest_V1,
                            "run", V1_RUN_DESC, "notifyScenarioStart_V1", "(Ljava/lang/Object;)Z");
                    // Same class, name and descriptor as the start entry just above, told apart
                    // only by its case, so both sit in the class's list.
                    add(mapping, "cucumber/runtime/model/CucumberScenario", CucumberCase.endTest_V1,
                            "run", V1_RUN_DESC, "notifyScenarioEnd_V1", "(Ljava/lang/Object;Ljava/lang/Object;)V");
                    add(mapping, "cucumber/runtime/junit/FeatureRunner", CucumberCase.endFeature_JunitRunnerV1,
                            "run", "(Lorg/junit/runner/notification/RunNotifier;)V", "notifyFeatureEnd_V1", OBJECT_VOID);

                    // Cucumber 2 to 4: events (4 added a constructor with the time in millis, which the older one calls) and filters
                    add(mapping, "cucumber/api/event/TestCaseStarted", CucumberCase.ctor,
                            CTOR, "(Ljava/lang/Long;Lcucumber/api/TestCase;)V", "notifyScenarioStart_V2", OBJECT_VOID);
                    // Differs from the descriptor above only by the added long (J) time argument,
                    // so both constructor forms are woven.
                    add(mapping, "cucumber/api/event/TestCaseStarted", CucumberCase.ctor,
                            CTOR, "(Ljava/lang/Long;JLcucumber/api/TestCase;)V", "notifyScenarioStart_V2", OBJECT_VOID);
                    add(mapping, "cucumber/api/event/TestCaseFinished", CucumberCase.ctor,
                            CTOR, "(Ljava/lang/Long;Lcucumber/api/TestCase;Lcucumber/api/Result;)V", "notifyScenarioEnd_V2", OBJECT_VOID);
                    add(mapping, "cucumber/api/event/TestCaseFinished", CucumberCase.ctor,
                            CTOR, "(Ljava/lang/Long;JLcucumber/api/TestCase;Lcucumber/api/Result;)V", "notifyScenarioEnd_V2", OBJECT_VOID);
                    add(mapping, "cucumber/runtime/Runtime", CucumberCase.skipTest_V23,
                            "matchesFilters", "(Lgherkin/events/PickleEvent;)Z", "handleSkipTest_V2", "(ZLjava/lang/Object;)Z");
                    // Filters in version 4 declares the same matchesFilters as Runtime in versions
                    // 2 and 3; separate cases keep the two apart, while both call
                    // handleSkipTest_V2, which takes a boolean then an object and returns a
                    // boolean.
                    add(mapping, "cucumber/runtime/filter/Filters", CucumberCase.skipTest_V4,
                            "matchesFilters", "(Lgherkin/events/PickleEvent;)Z", "handleSkipTest_V2", "(ZLjava/lang/Object;)Z");

                    // Cucumber 5 and later: plugin events and filters
                    add(mapping, "io/cucumber/plugin/event/TestCaseStarted", CucumberCase.ctor,
                            CTOR, "(Ljava/time/Instant;Lio/cucumber/plugin/event/TestCase;)V", "notifyScenarioStart_V56", OBJECT_VOID);
                    add(mapping, "io/cucumber/plugin/event/TestCaseFinished", CucumberCase.ctor,
                            CTOR, "(Ljava/time/Instant;Lio/cucumber/plugin/event/TestCase;Lio/cucumber/plugin/event/Result;)V",
                            "notifyScenarioEnd_V56", OBJECT_VOID);
                    // Filters.test gets the same boolean-and-object to boolean helper shape, under
                    // a version 5 case.
                    add(mapping, "io/cucumber/core/filter/Filters", CucumberCase.skipTest_V5,
                            "test", "(Lio/cucumber/core/gherkin/Pickle;)Z", "handleSkipTest_V56", "(ZLjava/lang/Object;)Z");
                    add(mapping, "io/cucumber/core/gherkin/messages/GherkinMessagesFeature", CucumberCase.initFeatureData,
                            "getPickles", "()Ljava/util/List;", "initFeatureData", "(Ljava/net/URI;Ljava/util/Optional;)V");

                    // JUnit platform engine
                    for (String pickleDescriptor : new String[]{
                            "io/cucumber/junit/platform/engine/NodeDescriptor$PickleDescriptor",
                            "io/cucumber/junit/platform/engine/CucumberTestDescriptor$PickleDescriptor"}) {
                        // Both known class names of the pickle descriptor get identical entries,
                        // so whichever one the loaded engine has is matched.
                        add(mapping, pickleDescriptor, CucumberCase.shouldBeSkipped, "shouldBeSkipped", SHOULD_BE_SKIPPED_DESC,
                                "handleShouldBeSkipped_V56", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
                    }

                    // JUnit 4 runner: the feature's scenarios are known once its runner is built
                    add(mapping, "io/cucumber/junit/FeatureRunner", CucumberCase.addFeatureData, CTOR,
                            "(Lio/cucumber/core/gherkin/Feature;Ljava/lang/Integer;Ljava/util/function/Predicate;Lio/cucumber/core/runtime/CucumberExecutionContext;Lio/cucumber/junit/JUnitOptions;)V",
                            "addFeatureData", "(Ljava/util/List;Ljava/lang/String;)V");

                    // TestNG runner
                    add(mapping, "io/cucumber/testng/TestNGCucumberRunner", CucumberCase.addFeatureDataTestNG,
                            CTOR, "(Ljava/lang/Class;Lio/cucumber/testng/CucumberPropertiesProvider;)V", "addFeaturesData", OBJECT_VOID);
                    // The TestNG runner carries two cases, its constructor and provideScenarios,
                    // each calling a helper with one object.
                    add(mapping, "io/cucumber/testng/TestNGCucumberRunner", CucumberCase.initFeatureDataTestNg2,
                            "provideScenarios", "()[[Ljava/lang/Object;", "initFeaturesData", OBJECT_VOID);
                    // Same helper name and descriptor as the GherkinMessagesFeature entry, under a
                    // separate case.
                    add(mapping, "io/cucumber/testng/FeatureWrapperImpl", CucumberCase.initFeatureDataTestNg,
                            CTOR, "(Lio/cucumber/core/gherkin/Feature;)V", "initFeatureData", "(Ljava/net/URI;Ljava/util/Optional;)V");

                    return mapping;
                }

                private void add(Map<String, List<MethodMapping<CucumberCase>>> mapping, String className, CucumberCase instrumentationCase,
                                 String methodName, String methodDesc, String weavingMethodName, String weavingMethodDesc) {
                    // Creates the class's list on first use and appends without checking for
                    // duplicates, so the same entry added twice is kept twice.
                    mapping.computeIfAbsent(className, key -> new ArrayList<>()).add(new MethodMapping<>(instrumentationCase,
                            new InstrumentedMethodKey(methodName, methodDesc), new WeavingMethodKey(weavingMethodName, weavingMethodDesc)));
                }
            };

    public CucumberVisitorCreator() {
        // Hands the shared mapping and the helper's class name to the base creator.
        super(CUCUMBER_INSTRUMENT_MAPPING, CUCUMBER_WEAVING_HELPER);
    }

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature,
                                             String[] exceptions, MethodVisitor mv, String className) {
        // match gets the name converted by classToBinaryName, while the visitor receives the slash
        // form that the mapping's keys use.
        if (CUCUMBER_INSTRUMENT_MAPPING.match(ClassNameConverter.classToBinaryName(className), methodName, descriptor)) {
            return new CucumberMethodVisitor(access, methodName, descriptor, mv, ClassVisitorHelper.dotToSlash(className),
                    CUCUMBER_INSTRUMENT_MAPPING);
        }
        // Methods outside the mapping get no visitor.
        return null;
    }
}
