/*
 * Converts method signatures into HashedMethodData. It first sorts them into simple, anonymous and
 * closure groups. The anonymous and closure groups pass through their id builders before
 * conversion. Output is grouped in that order, not input order. The line count is filled only when
 * enabled. Each call to build() splits and appends again, so one instance should be built once.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedMethodData;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;

import java.util.ArrayList;
import java.util.List;

public class MethodMappingBuilder
{
    /**
     * May be null, in which case build() returns an empty list.
     */
    private List<MethodSignature> allMethods;

    private List<MethodSignature> simpleMethods = new ArrayList<>();
    private List<MethodSignature> anonymousMethods = new ArrayList<>();
    private List<MethodSignature> closureMethods = new ArrayList<>();

    /**
     * build() returns this same list, not a copy.
     */
    List<HashedMethodData> hashedMethodData = new ArrayList<>();
    /**
     * When false, each method's line count is left null.
     */
    private boolean withMethodLineCount = false;

    private MethodMappingBuilder(List<MethodSignature> allMethods)
    {
        this.allMethods = allMethods;
    }

    public static MethodMappingBuilder builder(List<MethodSignature> allMethods)
    {
        return new MethodMappingBuilder(allMethods);
    }

    public MethodMappingBuilder withMethodLineCount(boolean enableMethodLineCount)
    {
        this.withMethodLineCount = enableMethodLineCount;
        return this;
    }

    public List<HashedMethodData> build()
    {
        if (allMethods == null)
        {
            return hashedMethodData;
        }

        // Must run first: the three build steps read only the split lists.
        splitMethods();

        buildSimpleMethods();
        buildAnonymousMethods();
        buildClosureMethods();

        return hashedMethodData;
    }

    private void splitMethods()
    {
        for (MethodSignature methodSignature : allMethods)
        {
            // Closure is checked before anonymous, so a method that is both goes to the closure
            // group.
            if (methodSignature.getClassification().isGroovyClosure())
            {
                closureMethods.add(methodSignature);
                continue;
            }

            if (methodSignature.isAnonymous())
            {
                anonymousMethods.add(methodSignature);
                continue;
            }

            simpleMethods.add(methodSignature);
        }
    }

    private void buildSimpleMethods()
    {
        for (MethodSignature simpleMethod : simpleMethods)
        {
            hashedMethodData.add(buildMethodData(simpleMethod));
        }
    }


    private void buildAnonymousMethods()
    {
        if (anonymousMethods.isEmpty())
        {
            return;
        }

        // rebuild the element ids of anonymous methods without the anonymous class index
        List<MethodSignature> anonymousSignature = new AnonymousMethodsIdsBuilder().build(anonymousMethods);

        for (MethodSignature aSig : anonymousSignature)
        {
            hashedMethodData.add(buildMethodData(aSig));
        }
    }

    private void buildClosureMethods()
    {
        if (closureMethods.isEmpty())
        {
            return;
        }

        // rebuild the element ids of closure methods without the closure index
        List<MethodSignature> anonymousSignature = new ClosureMethodsIdsBuilder().build(closureMethods);

        for (MethodSignature aSig : anonymousSignature)
        {
            hashedMethodData.add(buildMethodData(aSig));
        }
    }


    private HashedMethodData buildMethodData(MethodSignature mSig)
    {
        String uniqueId = mSig.getUniqueId();
        String displayName = MethodNamingHelper.buildDisplayNameForBuildMapping(mSig);
        String hash = mSig.getHash();
        // Position is [start line, column]; the end position never carries a column.
        Integer[] position = new Integer[]{mSig.getStartLineNumber(), mSig.getColumnNumber()};
        Integer[] endPosition = new Integer[]{mSig.getEndLineNumber(), null};
        String elementId = mSig.getElementId();
        return new HashedMethodData(
                mSig.getIndex(),
                hash,
                uniqueId,
                elementId,
                displayName,
                position,
                endPosition,
                new HashedMethodData.TechnologySpecificInfo(mSig),
                new HashedMethodData.MethodMetaData(mSig.isAnonymous()),
                updateMethodLineCount(mSig.getLinesCount()));
    }

    private Integer updateMethodLineCount(int methodLineCount)
    {
        // Example: a 12-line method gives 12 when enabled and null otherwise.
        return withMethodLineCount ? methodLineCount : null;
    }

}
