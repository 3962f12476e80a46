/*
 * Decides for TestNG whether TIA may skip a test, and holds back any test on which a still-running
 * test depends.
 */
package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.List;

public class TestNGTia {

    private static Logger LOG = LogFactory.getLogger(TestNGTia.class);

    private final TIAManager tiaManager;

    public TestNGTia(TIAManager tiaManager) {
        this.tiaManager = tiaManager;
    }

    /**
     * An empty dependents list never blocks, so the TIA answer decides alone; a null list throws.
     */
    public boolean shouldExclude(String testClassName, String testMethodName, List<String> dependentTestNames) {
        if (hasNonSkippedDependentMethods(dependentTestNames)) {
            LOG.info("Test method '{}' not skipped by TIA because the following non-skipped tests depend on it: {}",
                    testMethodName, dependentTestNames);
            return false;
        }
        return tiaManager.isTestExcluded(testClassName, testMethodName);
    }


    /**
     * @param qualifiedMethodName is a fully qualified method name: includes the full class name
     */
    public boolean isTestExcluded(String qualifiedMethodName) {
        // Splits at the last dot: 'a.b.Calc.add' gives class 'a.b.Calc' and method 'add'. A name
        // with no dot is used as both class and method.
        int methodNameSeparatorIndex = qualifiedMethodName.lastIndexOf(".");
        String className = methodNameSeparatorIndex != -1 ? qualifiedMethodName.substring(0, methodNameSeparatorIndex) : qualifiedMethodName;
        String methodName = methodNameSeparatorIndex != -1 ? qualifiedMethodName.substring(methodNameSeparatorIndex + 1) : className;
        return tiaManager.isTestExcluded(className, methodName);

    }

    /**
     * Do not skip test methods with non-skipped dependent methods.
     * @param dependentTestNames includes fully qualified names
     */
    private boolean hasNonSkippedDependentMethods(List<String> dependentTestNames) {
        // Stops at the first dependent that TIA would not exclude; the order of the list only
        // changes how many lookups are made.
        for (final String dependentTestName : dependentTestNames) {
            if (!isTestExcluded(dependentTestName)) {
                return true; // we have a non skipped dependent method
            }
        }

        return false;
    }
}
