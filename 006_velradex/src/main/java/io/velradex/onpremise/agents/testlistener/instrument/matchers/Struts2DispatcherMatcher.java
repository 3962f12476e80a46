/*
 * Returns the Struts2 serviceAction visitor for a void serviceAction taking a servlet request, a
 * response and an ActionMapping. Any other method returns null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.struts2.Struts2ServiceActionMethodVisitor;

public class Struts2DispatcherMatcher extends MatchMethodVisitorCreator {

	private static final String METHOD_NAME = "serviceAction";
	private static final String DESCRIPTOR = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;Lorg/apache/struts2/dispatcher/mapper/ActionMapping;)V";

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature,String[] exceptions, MethodVisitor mv, String className){

        MethodVisitor methodVisitor =  null;

        // Access, signature, exceptions and class name are ignored. Any class given to this
        // matcher with a method of this name and descriptor is instrumented.
        if(METHOD_NAME.equals(methodName) && DESCRIPTOR.equals(descriptor)){
            methodVisitor =  new Struts2ServiceActionMethodVisitor(access, methodName, descriptor, mv);
        }
        return methodVisitor;
    }
}
