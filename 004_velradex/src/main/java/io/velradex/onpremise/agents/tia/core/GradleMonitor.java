/*
 * Decides once, during class initialization, whether the process runs under Gradle;
 * isGradleRunning then reads that fixed static result. The main-class check runs before the
 * sl.runGradle property, so a defined property overrides the stack-based result in either
 * direction.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public enum GradleMonitor {
    
    INSTANCE;

    private static Logger LOG;

    private static AtomicBoolean gradleRunning;
    
    static {

        LOG = LogFactory.getLogger(CucumberMonitor.class);
        
        gradleRunning = new AtomicBoolean(false);

        defineGradleRunningByMainClass();
        defineGradleRunningBySystemProperty();
    }

    private static void defineGradleRunningByMainClass()
    {        
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace(); 
        
        // The last element is the outermost frame of whichever thread triggers class
        // initialization.
        StackTraceElement mainClass = stackTraceElements[stackTraceElements.length -1]; 

        String mainClassName = mainClass.getClassName();        

        if (mainClassName!= null && mainClassName.contains("io.velradex.dependencies.org.gradle"))
        {
            LOG.debug("gradleRunning=true defined by mainClass {}", mainClassName);
            gradleRunning.set(true);
        }
    }

    private static void defineGradleRunningBySystemProperty()
    {
        Boolean runGradleSystemPropValue = SystemPropertiesHelper.getBoolObjectProperty("sl.runGradle");
        
        // A null value means the property is absent, which leaves the main-class result in place.
        if (runGradleSystemPropValue != null)
        {
            LOG.debug("gradleRunning={} defined by system property {}", runGradleSystemPropValue, "sl.runGradle");
            
            gradleRunning.set(runGradleSystemPropValue);
        }
    }


    public static boolean isGradleRunning()
    {
        return gradleRunning.get();
    }

}
