/*
 * Turns a map of class signatures into the list of HashedClassData returned by build(). Null
 * entries and test classes are skipped. For each class, MethodMappingBuilder produces the methods,
 * and lines whose method index matches none of them are dropped. Method indices are then
 * renumbered from a counter kept by the instance, and each line is repointed at its method's new
 * index. A class that throws is recorded in errorsContainer and left out, and the errors are
 * reported once all classes are done.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedClassData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedLineData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedMethodData;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.FileErrorsContainer;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * The 'classData' section holds code related information (methods position and lines coverage data).
 */

public class ClassMappingBuilder

{


    private static final Logger LOG = LogFactory.getLogger(ClassMappingBuilder.class);
    public static final String MAPPING_FAILURES = "Build mapping failures: ";

    /**
     * Next global method index. It is shared by all classes of this instance and never reset, so a
     * second build() call keeps numbering where the first stopped.
     */
    private int globalMethodsCtr = 0;

    /**
     * Holds the result and is returned as-is, so repeated build() calls append to the same list.
     */
    private List<HashedClassData> classesMapping = new ArrayList<>();

    @Getter
    private FileErrorsContainer errorsContainer = new FileErrorsContainer();

    /**
     * collect the method indices from methods list
     *
     * @param methods
     * @return set of methods indices
     */
    public static Set<Integer> collectMethodIndices(List<HashedMethodData> methods)
    {
        Set<Integer> methodsIndices = new HashSet<>();
        for(HashedMethodData methodData:methods)
        {
            // Duplicate indices collapse into one entry; the set is only used as a lookup of valid
            // method indices for lines.
            methodsIndices.add(methodData.getMethodIndex());
        }

        return methodsIndices;
    }

    public List<HashedClassData> build(Map<String, ClassSignature> allFiles)
    {
        // Global method indices follow the map's iteration order, so a different map order gives
        // different numbers.
        for (ClassSignature cSig : allFiles.values())
        {
            if (cSig == null)
            {
                continue;
            }
            if (cSig.isTestClass())
            {
                LOG.debug("Skipped mapping of test class '{}'", cSig.getClassName());
                continue;
            }

            buildClassData(cSig);
        }

        // Runs after the loop, so failures from every class are reported together.
        notifyMappingResults();

        return classesMapping;
    }

    private void buildClassData(ClassSignature signature)
    {
        try
        {
            HashedClassData classData = new HashedClassData(signature);
            String className = signature.getClassName();
            String classPackageName = signature.getClassPackage();
            List<HashedMethodData> methods = MethodMappingBuilder
                    .builder(signature.getMethods())
                    .withMethodLineCount(true)
                    .build();

            // we need to remove the lines that belong to the invalid methods
            Set<Integer> methodIndices = collectMethodIndices(methods);
            // className is passed as the line's file name; only lines of methods that
            // MethodMappingBuilder returned survive.
            List<HashedLineData> lines = toLineData(signature.getLines(), className, classPackageName, methodIndices);
            classData.setMethods(methods);
            classData.setLines(lines);

            // Must come after the lines are set and filtered: it rewrites line method indices too,
            // and every remaining line then has a mapping to look up.
            setGlobalMethodsIndices(classData);
            // Reached only if no step threw, so a failing class is absent from the result.
            classesMapping.add(classData);
        }
        catch (Throwable e)
        {
            // Catching Throwable keeps one bad class from stopping the whole mapping.
            errorsContainer.addFileError(signature.getClassName(), signature.getSourceFile(), e);
            LOG.error("Failed to map signature of class '{}' (file: '{}')",
                    signature.getClassName(),
                    signature.getRelativePath(),
                    e);
        }
    }

    /**
     * Example: with the counter at 5 and methods indexed 0 and 1, they become 5 and 6, the counter
     * ends at 7, and a line pointing at method 1 now points at 6.
     */
    private void setGlobalMethodsIndices(HashedClassData classData)
    {
        Map<Integer, Integer> old2NewIndex = new HashMap<>();
        for (HashedMethodData methodData : classData.getMethods())
        {
            old2NewIndex.put(methodData.getMethodIndex(), globalMethodsCtr);
            methodData.setMethodIndex(globalMethodsCtr++);
        }

        for (HashedLineData lineData : classData.getLines())
        {
            lineData.setMethodIndex(old2NewIndex.get(lineData.getMethodIndex()));
        }
    }


    private List<HashedLineData> toLineData(List<LineSignature> lines, String fileName, String packageName, Set<Integer> methodIndices)
    {

        List<HashedLineData> results = new ArrayList<>();


        // Kept lines stay in the input order.
        for (LineSignature lineSignature : lines)
        {
            // skip invalid lines
            if (!methodIndices.contains(lineSignature.getMethodIndex()))
            {
                continue;
            }

            HashedLineData ld = new HashedLineData(lineSignature, fileName);

            results.add(ld);
        }
        return results;
    }

    private void notifyMappingResults()
    {

        errorsContainer.notifyErrors(MAPPING_FAILURES);
        LOG.debug("Created classes mapping:{}", LogLevelToStringFormatter.toString(Level.DEBUG, classesMapping));
    }

}
