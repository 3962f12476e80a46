/*
 * Wraps the Surefire exit method in an exit visitor when its descriptor is one of three known
 * forms. Other methods and descriptors return null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.Surefire.ExitMethodVisitor;

import java.util.Arrays;
import java.util.List;

public class SurefireMatcher extends MatchMethodVisitorCreator {

    private final String DESCRIPTOR_FOR_VERSION_2_19_1 = "(ILorg/apache/maven/surefire/booter/Shutdown;Lorg/apache/maven/surefire/booter/CommandReader;Z)V";
    private final String DESCRIPTOR_FOR_VERSION_2_19 = "(ILorg/apache/maven/surefire/booter/Shutdown;Lorg/apache/maven/surefire/booter/MasterProcessReader;)V";
    private final String DESCRIPTOR_FOR_VERSION_2_13 = "(I)V";
    /**
     * All three descriptors start with an int. They differ in what follows: nothing, then a
     * Shutdown and a MasterProcessReader, then a Shutdown, a CommandReader and a boolean.
     */
    private final List<String> supportedDescriptors = Arrays.asList(new String[]{DESCRIPTOR_FOR_VERSION_2_13, DESCRIPTOR_FOR_VERSION_2_19, DESCRIPTOR_FOR_VERSION_2_19_1});

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature,String[] exceptions, MethodVisitor mv, String className){

        MethodVisitor methodVisitor =  null;
        // For example, exit with descriptor (I)V matches, while exit with (J)V gets null.
        if("exit".equals(methodName) && this.supportedDescriptors.contains(descriptor)){
            methodVisitor = new ExitMethodVisitor(access, methodName, descriptor, mv);
        }

        return methodVisitor;
    }
}
