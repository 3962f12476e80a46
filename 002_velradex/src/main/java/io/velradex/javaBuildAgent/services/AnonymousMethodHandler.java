/*
 * Gives every method signature a stable element id. Each id is rebuilt from access flags, class,
 * method name with its lambda index removed and descriptor, so signatures from one class that
 * differ only in that index share a base id. Signatures with the same base are then ordered by
 * start line and suffixed with their position.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.onpremise.agents.commons.signatures.MethodInfo;
import io.velradex.onpremise.agents.commons.signatures.MethodNamingHelper;
import io.velradex.onpremise.agents.commons.signatures.MethodSignature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnonymousMethodHandler {
    /**
     * Mutates and returns the same MethodSignature objects; null or empty input returns null, not
     * an empty list. The result is grouped by base id in HashMap order, not in input order.
     */
    public List<MethodSignature> setElementId (List<MethodSignature> methodSignatures) {
        if (methodSignatures == null || methodSignatures.isEmpty()){
            return null;
        }
        // Base element id to every signature that produced it.
        Map<String , List<MethodSignature>> anonymousMethods = new HashMap<>();
        for (MethodSignature currMethod : methodSignatures) {
            String newElementId = refactorID(currMethod.getMethodInfo());
            currMethod.setElementId(newElementId);
            if (anonymousMethods.containsKey(currMethod.getElementId())) {
                anonymousMethods.get(currMethod.getElementId()).add(currMethod);
            }
            else {
                List<MethodSignature> methods = new ArrayList<>();
                methods.add(currMethod);
                anonymousMethods.put(currMethod.getElementId(), methods);
            }
        }
        return setNewId(anonymousMethods);
    }


    /**
     * Rewrites each group in place and concatenates the groups into one list.
     */
    private List<MethodSignature> setNewId(Map<String, List<MethodSignature>> methods) {
        List<MethodSignature> withNewID = new ArrayList<>();
        for (String methodId: methods.keySet()) {
            methods.put(methodId, setIdByIndex(methods.get(methodId)));
            withNewID.addAll(methods.get(methodId));
        }
        return withNewID;
    }

    private List<MethodSignature> setIdByIndex(List<MethodSignature> methods) {
        Collections.sort(methods, new Comparator<MethodSignature>() {
            @Override
            public int compare (MethodSignature sig1, MethodSignature sig2){
                return sig1.getStartLineNumber().compareTo(sig2.getStartLineNumber());
            }
        });
        for (int i=0; i < methods.size(); i++) {
            MethodSignature currMethod = methods.get(i);
            currMethod.setElementId(currMethod.getElementId() +  "_"+ i);
            methods.set(i, currMethod);
        }
        return methods;
    }

    /**
     * Builds the base id that setElementId groups on, before any index suffix is added.
     */
    private String refactorID(MethodInfo methodInfo) {
        String nameWithOutIndex = MethodNamingHelper.removeLambdaIndex(methodInfo.getName());
        String classAndMethodName = methodInfo.getClassName() + "." + nameWithOutIndex;
        String newMethodId = MethodNamingHelper.getElementId(methodInfo.getAccess(), classAndMethodName, methodInfo.getDescriptor());
        return newMethodId;
    }

}
