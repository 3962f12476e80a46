/*
 * Picks the Selenium execute visitor only for execute(String, Map) returning a remote Response
 * whose generic signature declares Map<String, ?>. Every other method returns null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium.ExecuteMethodVisitor;

public class SeleniumMatcher extends MatchMethodVisitorCreator {

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature,String[] exceptions, MethodVisitor mv, String className){

        MethodVisitor methodVisitor =  null;
        // A signature is required, so an execute compiled without generic signature information
        // arrives with a null signature and is not matched.
        if("execute".equals(methodName) &&
                "(Ljava/lang/String;Ljava/util/Map;)Lorg/openqa/selenium/remote/Response;".equals(descriptor) &&
                "(Ljava/lang/String;Ljava/util/Map<Ljava/lang/String;*>;)Lorg/openqa/selenium/remote/Response;".equals(signature)){
            methodVisitor = new ExecuteMethodVisitor(access, methodName, descriptor, mv);
        }

        return methodVisitor;
    }
}
