/*
 * Names each bytecode instrumentation case; CucumberMethodVisitor switches on these to choose
 * which call to weave into a matched method.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

public enum CucumberCase
{
    ctor,
    startTest_V1, 
    endTest_V1, 
    endFeature_CucumberRunnerV1,
    endFeature_JunitRunnerV1,
    skipTest_V23,
    endFeature_V23,
    skipTest_V4,
    skipTest_V5,
    shouldBeSkipped,
    addFeatureData,
    addFeatureDataTestNG,
    initFeatureData,
    initFeatureDataV23,
    initFeatureDataTestNg,
    initFeatureDataTestNg2
}
