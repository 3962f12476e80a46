/*
 * Builds the single TestNG instrumentation mapping and hands method visitors only to the methods
 * it matches. For each TestNG test level, the mapping keys the listener class name, which also
 * depends on the PowerMock shading flag, to one entry. That entry weaves the listener's
 * no-argument constructor to call the static modifyTestNgListenerCtor on TestNGWeavingHelper.
 * createMethodVisitor converts the class name to slash form before matching, because the visitor
 * and its lookups use slash-separated internal names.
 */
package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.AgentContext;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMappingVisitorCreator;
import io.velradex.onpremise.agents.tia.config.TiaSettings;
import io.velradex.onpremise.agents.tia.instrumentation.TestNGListenerType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestNGMethodVisitorCreator extends InstrumentMappingVisitorCreator<TestNGCase> {

    private static Logger LOG = LogFactory.getLogger(TestNGMethodVisitorCreator.class);

    public static final String CTOR = "<init>";

    /**
     * Only a no-argument constructor is matched; listeners built through other constructor
     * signatures are not woven.
     */
    public static final String LISTENER_CTOR_DESC = "()V";

    public static final String TEST_NG_WEAVING_HELPER_CLASS = Type.getInternalName(TestNGWeavingHelper.class);

    public static final String MODTIFY_TESTNG_LISTENER_CTOR_METHOD = "modifyTestNgListenerCtor";
    /**
     * Descriptor of a static helper that takes one Object and returns void, so the visitor must
     * push exactly one reference before the call.
     */
    public static final String MODIFY_TESTNG_LISTENER_CTOR_DESC = "(Ljava/lang/Object;)V";

    public static final InstrumentMapping<TestNGCase> TESTNG_INSTRUMENT_MAPPING =
            new InstrumentMapping<TestNGCase>(TestNGMethodVisitorCreator.TEST_NG_WEAVING_HELPER_CLASS) {

                @Override
                protected Map<String, List<MethodMapping<TestNGCase>>> initMapping() {
                    // The PowerMock flag changes which listener class names become keys.
                    boolean powerMock = AgentContext.getFeaturesData().isTestNgShadeForPowermock();

                    Map<String, List<MethodMapping<TestNGCase>>> instrumentationMapping = new HashMap<>();

                    // One key per level; if two levels yield the same class name, the later put
                    // replaces the earlier entry with an identical list.
                    for (TiaSettings.TestNGTestLevel level : TiaSettings.TestNGTestLevel.values()) {
                        instrumentationMapping.put(TestNGListenerType.toListenerClassName(level, powerMock),
                                Arrays.asList(
                                        new MethodMapping<>(TestNGCase.ctor,
                                                new InstrumentedMethodKey(CTOR, LISTENER_CTOR_DESC),
                                                new WeavingMethodKey(MODTIFY_TESTNG_LISTENER_CTOR_METHOD,
                                                        MODIFY_TESTNG_LISTENER_CTOR_DESC)))
                        );
                    }
                    return instrumentationMapping;
                }
            };


    public TestNGMethodVisitorCreator() {
        super(TESTNG_INSTRUMENT_MAPPING, TEST_NG_WEAVING_HELPER_CLASS);
    }

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature,
                                             String[] exceptions, MethodVisitor mv, String className) {

        if (TESTNG_INSTRUMENT_MAPPING.match(ClassVisitorHelper.dotToSlash(className), methodName, descriptor)) {
            return new TestNGMethodVisitor(access, methodName, descriptor, mv,
                    ClassVisitorHelper.dotToSlash(className), TESTNG_INSTRUMENT_MAPPING);
        }

        LOG.debug("Ignored method '{}','{}', class '{}'", methodName, descriptor, className);
        return null;
    }


}
