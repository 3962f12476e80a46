package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives anonymous methods (lambdas and the like) element ids that stay the same from build to build:
 * the compiler's index is removed from the id, and the methods that then share an id are numbered by
 * their position in the source ("_0", "_1", ...).
 */
public class AnonymousMethodsIdsBuilder
{
    /**
     * Only a trailing "$" and digits: "lambda$run$0$1" becomes "lambda$run$0".
     */
    private static final String LAMBDA_INDEX_REGEX = "\\$\\d+$";

    /**
     * Sets the new element id of each method and returns the methods grouped by their id without index.
     */
    public List<MethodSignature> build(List<MethodSignature> anonymousMethods)
    {
        // LinkedHashMap keeps the groups in first-seen order, so the same input gives the same
        // result order.
        Map<String, List<MethodSignature>> methodsById = new LinkedHashMap<>();
        for (MethodSignature methodSig : anonymousMethods)
        {
            // The given methods get their new ids in place; the result holds the same objects.
            methodsById.computeIfAbsent(removeIndexFromElementId(methodSig), id -> new ArrayList<>()).add(methodSig);
        }

        List<MethodSignature> result = new ArrayList<>();
        for (Map.Entry<String, List<MethodSignature>> entry : methodsById.entrySet())
        {
            List<MethodSignature> methods = entry.getValue();
            methods.sort(Comparator.comparing(MethodSignature::getStartLineNumber, Comparator.nullsLast(Comparator.naturalOrder())));
            for (int i = 0; i < methods.size(); i++)
            {
                methods.get(i).setElementId(entry.getKey() + "_" + i);
            }
            result.addAll(methods);
        }
        return result;
    }

    /**
     * "lambda$run$0" becomes "lambda$run", so the id no longer depends on the lambda's compile order.
     */
    protected String removeIndexFromElementId(MethodSignature methodSig)
    {
        String nameWithoutIndex = methodSig.getName().replaceAll(LAMBDA_INDEX_REGEX, "");
        String classAndMethodName = methodSig.getClassName() + "." + nameWithoutIndex;
        return MethodName.getElementId(methodSig.getAccess(), classAndMethodName, methodSig.getDescriptor());
    }
}
