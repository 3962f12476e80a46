/*
 * Chooses a method visitor for three JMeter classes. It checks the class name as well as the
 * method name and descriptor. notifyListeners on the thread class also needs an exact generic
 * signature. startThreadGroup on the engine accepts either of two descriptors that differ only in
 * return type. testStarted and testEnded on the test plan share one visitor. Any other class and
 * method combination returns null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter.StandardJMeterEngineVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter.TestPlanMethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter.ThreadMethodVisitor;

/**
 *
 * Collect data on JMeter test executions.
 */

public class JMeterMatcher extends MatchMethodVisitorCreator {


    /**
     * The class-name constants are converted from '#'-separated form when this nested class is
     * initialized. They are then compared with equals against the className passed to
     * createMethodVisitor.
     */
    public static class InstrumentKeys {
        public static final String JMETER_THREAD_CLASS = ClassNameConverter.hashtagToClassName("org#apache#jmeter#threads#JMeterThread");
        public static final String JMETER_STANDARD_JMETER_ENGINE_CLASS = ClassNameConverter.hashtagToClassName("org#apache#jmeter#engine#StandardJMeterEngine");
        public static final String JMETER_TEST_PLAN_CLASS = ClassNameConverter.hashtagToClassName("org#apache#jmeter#testelement#TestPlan");

        public static final String NOTIFY_LISTENERS = "notifyListeners";


        public static final String START_THREAD_GROUP = "startThreadGroup";

        public static final String TEST_ENDED = "testEnded";
        public static final String TEST_STARTED = "testStarted";
    }

    // startThreadGroup returns a string.
    private final  String JMETER_2_6__2_7__StandardJMeterEngine_startThreadGroup_DESCRIPTOR =
            "(Lorg/apache/jmeter/threads/AbstractThreadGroup;ILorg/apache/jorphan/collections/SearchByClass;Ljava/util/List;Lorg/apache/jmeter/threads/ListenerNotifier;)Ljava/lang/String;";

    // startThreadGroup returns void
    private final  String JMETER_2_8__3_0_4_0_StandardJMeterEngine_startThreadGroup_DESCRIPTOR =
            "(Lorg/apache/jmeter/threads/AbstractThreadGroup;ILorg/apache/jorphan/collections/SearchByClass;Ljava/util/List;Lorg/apache/jmeter/threads/ListenerNotifier;)V";

    /**
     * The descriptor erases the List element type. The signature below carries
     * List<SampleListener>, and both must match.
     */
    private final  String JMETER_ThreadGroup_notifyListeners_DESCRIPTOR = "(Ljava/util/List;Lorg/apache/jmeter/samplers/SampleResult;)V";
    private final  String JMETER_ThreadGroup_notifyListeners_SIGNATURE =
            "(Ljava/util/List<Lorg/apache/jmeter/samplers/SampleListener;>;Lorg/apache/jmeter/samplers/SampleResult;)V";

    /**
     * ()V restricts the test plan branch to the no-argument forms of testStarted and testEnded.
     */
    private final  String JMETER_JMeterTestPlan_testStarted_testEnded_DESCRIPTOR = "()V";


    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature,String[] exceptions, MethodVisitor mv, String className){

        MethodVisitor methodVisitor =  null;

        // All four conditions must hold. A method compiled without generic signature information
        // arrives with a null signature, so equals fails and this branch is skipped.
        if (InstrumentKeys.JMETER_THREAD_CLASS.equals(className)
                && InstrumentKeys.NOTIFY_LISTENERS.equals(methodName)
                && JMETER_ThreadGroup_notifyListeners_DESCRIPTOR.equals(descriptor)
                && JMETER_ThreadGroup_notifyListeners_SIGNATURE.equals(signature)) {

            //notifyListeners
            methodVisitor = new ThreadMethodVisitor(access, methodName, descriptor, mv);

        } else if (InstrumentKeys.JMETER_STANDARD_JMETER_ENGINE_CLASS.equals(className)
                && InstrumentKeys.START_THREAD_GROUP.equals(methodName)
                && ((JMETER_2_6__2_7__StandardJMeterEngine_startThreadGroup_DESCRIPTOR.equals(descriptor))
                                        || (JMETER_2_8__3_0_4_0_StandardJMeterEngine_startThreadGroup_DESCRIPTOR.equals(descriptor)))) {

            //startThreadGroup
            methodVisitor = new StandardJMeterEngineVisitor(access, methodName, descriptor, mv);

        } else if (InstrumentKeys.JMETER_TEST_PLAN_CLASS.equals(className)
                && ( (InstrumentKeys.TEST_ENDED.equals(methodName)) || (InstrumentKeys.TEST_STARTED.equals(methodName)))
                && JMETER_JMeterTestPlan_testStarted_testEnded_DESCRIPTOR.equals(descriptor)) {

            //testStarted/testEnded
            methodVisitor = new TestPlanMethodVisitor(access, methodName, descriptor, mv);
        }

        // Null when no branch matched, for example testStarted on the engine class rather than the
        // test plan.
        return methodVisitor;
    }
}
