/*
 * Rebuilds the element id of a Groovy closure method from its class name with the closure index
 * removed, plus the method name, access and descriptor.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.GroovyNamingHelper;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodName;

public class ClosureMethodsIdsBuilder extends AnonymousMethodsIdsBuilder
{

    @Override
    protected String removeIndexFromElementId(MethodSignature methodSig)
    {
        // Only the class part is changed; the method name is appended after a dot as it is.
        String classWithOutIndex = GroovyNamingHelper.removeClosureIndex(methodSig.getClassName());
        String classAndMethodName = classWithOutIndex + "." + methodSig.getName();
        String newElementId = MethodName.getElementId(methodSig.getAccess(), classAndMethodName, methodSig.getDescriptor());

        return newElementId;
    }

}
