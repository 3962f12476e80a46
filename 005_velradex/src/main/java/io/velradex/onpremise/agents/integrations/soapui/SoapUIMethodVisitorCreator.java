package io.velradex.onpremise.agents.integrations.soapui;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMappingVisitorCreator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps SoapUI class and method pairs to static callbacks in SoapUIWeavingHelper. Only methods
 * matched by SOAPUI_INSTRUMENT_MAPPING receive a visitor.
 */
public class SoapUIMethodVisitorCreator extends InstrumentMappingVisitorCreator<SoapUICase> {

    public static final String SOAPUI_WSDL_TEST_SUITE_RUNNER_CLASS_NAME = "com/eviware/soapui/impl/wsdl/testcase/WsdlTestSuiteRunner";
    public static final String SOAPUI_WSDL_TEST_CASE_CLASS_NAME = "com/eviware/soapui/impl/wsdl/testcase/WsdlTestCase";
    public static final String RUN_TEST_CASE = "runTestCase";
    /**
     * runTestCase(WsdlTestCase, boolean) returning TestCaseRunner. Both the name and this
     * descriptor must match for a method to be instrumented.
     */
    private static final String RUN_TEST_CASE_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;Z)Lcom/eviware/soapui/model/testsuite/TestCaseRunner;";
    public static final String SOAP_UITEST_CASE_RUNNER_CLASS_NAME = "com/eviware/soapui/tools/SoapUITestCaseRunner";
    public static final String SOAP_UITEST_CASE_RUNNER_RUN_TEST_CASE_METHOD_NAME = "runTestCase";
    public static final String SOAP_UITEST_CASE_RUNNER_RUN_TEST_CASE_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;)V";

    public static final String IS_DISABLED = "isDisabled";
    private static final String IS_DISABLED_DESCRIPTOR = "()Z";
    /**
     * Slash-separated internal name of the helper class, used as the owner of the woven calls. It
     * follows the class if it is renamed or moved.
     */
    private static final String SOAPUI_WEAVING_HELPER = Type.getInternalName(SoapUIWeavingHelper.class);

    /**
     * The callback names and descriptors must match the static methods in SoapUIWeavingHelper
     * exactly, or the woven calls fail at runtime.
     */
    public static final String TEST_START_METHOD = "notifyTestCaseStart";
    public static final String TEST_START_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;)V";

    public static final String TEST_END_METHOD = "notifyTestCaseEnd";
    public static final String TEST_END_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;Lcom/eviware/soapui/model/testsuite/TestCaseRunner;)V";

    public static final String TEST_SKIP_METHOD = "applyTiaRecommendations";
    public static final String TEST_SKIP_DESCRIPTOR = "(Lcom/eviware/soapui/impl/wsdl/testcase/WsdlTestCase;)V";

    public static final InstrumentMapping<SoapUICase> SOAPUI_INSTRUMENT_MAPPING = new InstrumentMapping<SoapUICase>(SOAPUI_WEAVING_HELPER) {

        @Override
        protected Map<String, List<MethodMapping<SoapUICase>>> initMapping() {
            Map<String, List<MethodMapping<SoapUICase>>> classesInstrumentationMapping = new HashMap<>();

            MethodMapping<SoapUICase> testCaseStartMapping = new InstrumentMapping.MethodMapping<>(
                    SoapUICase.TEST_CASE_START,
                    new InstrumentMapping.InstrumentedMethodKey(RUN_TEST_CASE, RUN_TEST_CASE_DESCRIPTOR),
                    new InstrumentMapping.WeavingMethodKey(TEST_START_METHOD, TEST_START_DESCRIPTOR));

            // Start and end target the same instrumented method. They differ in their SoapUICase
            // and in the weaving method they call.
            MethodMapping<SoapUICase> testCaseEndMapping = new InstrumentMapping.MethodMapping<>(
                    SoapUICase.TEST_CASE_END,
                    new InstrumentMapping.InstrumentedMethodKey(RUN_TEST_CASE, RUN_TEST_CASE_DESCRIPTOR),
                    new InstrumentMapping.WeavingMethodKey(TEST_END_METHOD, TEST_END_DESCRIPTOR, 1, 4));

            MethodMapping<SoapUICase> testCaseSkipMapping = new InstrumentMapping.MethodMapping<>(
                    SoapUICase.TEST_CASE_SKIP,
                    new InstrumentMapping.InstrumentedMethodKey(IS_DISABLED, IS_DISABLED_DESCRIPTOR),
                    new InstrumentMapping.WeavingMethodKey(TEST_SKIP_METHOD, TEST_SKIP_DESCRIPTOR));

            MethodMapping<SoapUICase> soapUiRunTestCaseStartMapping = new InstrumentMapping.MethodMapping<>(
                    SoapUICase.TEST_CASE_START,
                    new InstrumentMapping.InstrumentedMethodKey(SOAP_UITEST_CASE_RUNNER_RUN_TEST_CASE_METHOD_NAME, SOAP_UITEST_CASE_RUNNER_RUN_TEST_CASE_DESCRIPTOR),
                    new InstrumentMapping.WeavingMethodKey(TEST_START_METHOD, TEST_START_DESCRIPTOR));

            // The end case is SOAP_UI_RUNNER_TEST_CASE_END, not TEST_CASE_END, while the start
            // mapping reuses TEST_CASE_START.
            MethodMapping<SoapUICase> soapUiRunTestCaseEndMapping = new InstrumentMapping.MethodMapping<>(
                    SoapUICase.SOAP_UI_RUNNER_TEST_CASE_END,
                    new InstrumentedMethodKey(SOAP_UITEST_CASE_RUNNER_RUN_TEST_CASE_METHOD_NAME, SOAP_UITEST_CASE_RUNNER_RUN_TEST_CASE_DESCRIPTOR),
                    new WeavingMethodKey(TEST_END_METHOD, TEST_END_DESCRIPTOR, 1, 2));

            // Keys are slash-separated class names, and each class takes one list. Putting the
            // same class again would replace its earlier mappings.
            classesInstrumentationMapping.put(SOAPUI_WSDL_TEST_SUITE_RUNNER_CLASS_NAME, Arrays.asList(testCaseStartMapping, testCaseEndMapping));
            classesInstrumentationMapping.put(SOAPUI_WSDL_TEST_CASE_CLASS_NAME, Arrays.asList(testCaseSkipMapping));
            classesInstrumentationMapping.put(SOAP_UITEST_CASE_RUNNER_CLASS_NAME, Arrays.asList(soapUiRunTestCaseStartMapping, soapUiRunTestCaseEndMapping));

            return classesInstrumentationMapping;
        }
    };

    public SoapUIMethodVisitorCreator() {
        super(SOAPUI_INSTRUMENT_MAPPING, SOAPUI_WEAVING_HELPER);
    }

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        // The class name is converted before matching, while the visitor receives the slash form
        // of the name.
        if (SOAPUI_INSTRUMENT_MAPPING.match(ClassNameConverter.classToBinaryName(className), methodName, descriptor)) {
            return new SoapUIMethodVisitor(access, methodName, descriptor, mv, ClassVisitorHelper.dotToSlash(className), SOAPUI_INSTRUMENT_MAPPING);
        } else {
            // Methods that the mapping does not match get no visitor.
            return null;
        }
    }
}
