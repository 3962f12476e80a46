/*
 * Rewrites the AWS Lambda runtime client class, or a mock class named by a system property, so
 * that its invocation methods report to the agent when they exit. transform first sends the
 * current Lambda details, built from environment variables, as a generic message event. It then
 * passes the class bytes through ASM with AwsRuntimeClientClassVisitor, which wraps the selected
 * methods in AwsRuntimeMethodVisitor. shouldWeave tells whether a dotted class name is one of the
 * two targets. Any failure is reported to AgentLifeCycle, and the class then loads unchanged.
 */
package io.velradex.onpremise.agents.aws.lambda.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents;
import io.velradex.onpremise.agents.aws.lambda.AwsLambdaHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.cockpit.AwsLambdaInfo;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.Optional;

public class AwsRuntimeClassTransformer implements ClassFileTransformer {
    private static final Logger LOGGER = LogFactory.getLogger(AwsRuntimeClassTransformer.class);
    /**
     * Read once when this class loads, so a later change to the mock property is not seen here.
     */
    private static final String MOCK_LAMBDA_RUNTIME_CLIENT_BINARY_NAME = SystemPropertiesHelper.getProperty(AwsLambdaHelper.MOCK_LAMBDA_RUNTIME_CLIENT_CLASS_PROPERTY);

    private final AgentEventsController agentEventsController;
    private final TimeClockDispatcher timeClockDispatcher;

    public AwsRuntimeClassTransformer(AgentEventsController agentEventsController, TimeClockDispatcher timeClockDispatcher) {
        this.agentEventsController = agentEventsController;
        this.timeClockDispatcher = timeClockDispatcher;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
        try {
            LOGGER.info("transform: '{}'", className);
            // Runs on every transform call. The Optional is empty when neither _HANDLER nor the
            // mock property is set, and then no event is sent.
            Optional<AwsLambdaInfo> awsLambdaEv = AwsLambdaHelper.createByEnvVars(System.getenv());
            awsLambdaEv.ifPresent(awsLambdaInfo -> {
                agentEventsController.sendEvent(new StringDataEvents.GenericMessageEvent(awsLambdaInfo.toString(), timeClockDispatcher.getTimeClock()));
            });

            ClassReader classReader = new ClassReader(classfileBuffer);
            // Passing the reader lets ASM copy unchanged parts directly. Flags 0 means frames and
            // max stack are not recomputed, which is why AwsRuntimeMethodVisitor raises max stack
            // itself.
            ClassWriter classWriter = new ClassWriter(classReader, 0);
            InstrumentedClassInfo instrumentedClassInfo = InstrumentedClassInfo.createByBinaryName(className);
            AwsRuntimeClientClassVisitor awsRuntimeClientClassVisitor = new AwsRuntimeClientClassVisitor(instrumentedClassInfo, classWriter);
            // EXPAND_FRAMES is needed because AwsRuntimeMethodVisitor extends AdviceAdapter, whose
            // local-variable handling accepts only expanded frames.
            classReader.accept(awsRuntimeClientClassVisitor, ClassReader.EXPAND_FRAMES);
            return classWriter.toByteArray();
        } catch (Throwable e) {
            String errorMsg = "Failed to transform class '" + className + "', error: " + e;
            AgentLifeCycle.notifyException(AwsRuntimeClassTransformer.class, errorMsg, e);
            // Returning null tells the JVM to keep the original bytes, so a failed rewrite leaves
            // the class loading unmodified.
            return null;
        }
    }

    /**
     * Expects the dotted form of a name, as in
     * AwsRuntimeConstants.LAMBDA_RUNTIME_CLIENT_BINARY_NAME. The mock check is false whenever the
     * property was unset when this class loaded.
     */
    public boolean shouldWeave(String regularClassName) {
        return isRegularAwsRuntimeClientClass(regularClassName) || isMockAwsRuntimeClientClass(regularClassName);
    }

    private static boolean isRegularAwsRuntimeClientClass(String regularClassName) {
        return AwsRuntimeConstants.LAMBDA_RUNTIME_CLIENT_BINARY_NAME.equals(regularClassName);
    }

    private static boolean isMockAwsRuntimeClientClass(String regularClassName) {
        return (MOCK_LAMBDA_RUNTIME_CLIENT_BINARY_NAME != null && MOCK_LAMBDA_RUNTIME_CLIENT_BINARY_NAME.equals(regularClassName));
    }
}
