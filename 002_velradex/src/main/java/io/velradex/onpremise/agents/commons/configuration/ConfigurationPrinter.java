/*
 * Logs every getter-style property of an agent configuration object between banner lines, finding
 * the getters by reflection on the object's runtime class and deriving each printed name from the
 * method name. The static printConfiguration wraps the constructor and print. print gathers the
 * methods through getProperties and hands each one to printProperty, which invokes it and masks
 * the token value through TokenTruncated before logging.
 */
package io.velradex.onpremise.agents.commons.configuration;

import io.velradex.onpremise.agents.commons.ListUtils;
import io.velradex.onpremise.agents.commons.functions.SingleFunction;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import java.lang.reflect.Method;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

public final class ConfigurationPrinter {

    private static Logger LOG = LogFactory.getLogger(ConfigurationPrinter.class);

    private SLAgentConfiguration configurationData;

    /**
     * Print a content of the passed {@link SLAgentConfiguration}. 
     * The value of the token property is truncated before printing it.
     * 
     * @param configurationData
     * @param configurationDecsriptor -  a String describing the configuration; can be used later in logs to identify a configuration printed.
     */
    public static void printConfiguration(SLAgentConfiguration configurationData, String configurationDecsriptor) {
        ConfigurationPrinter printer = new ConfigurationPrinter(configurationData);
        printer.print(configurationDecsriptor);
    }
    
    public ConfigurationPrinter(SLAgentConfiguration configurationData) {
        this.configurationData = configurationData;
    }
    
    public void print(String configurationDecsriptor) {
        LOG.info("*************************** {} Configuration **********************************",configurationDecsriptor);
        
        LOG.info("{}: ", configurationData.getClass().getName());
        LOG.info("--------------------------------------------------------------------------");
        // getDeclaredMethods lists only the methods declared on the runtime class itself, so
        // getters inherited from a superclass are not printed, and the JDK returns them in no
        // particular order.
        List<Method> properties = getProperties(configurationData);
        for (Method property: properties) {
            printProperty(property, configurationData);
        }
        LOG.info("************************************************************************************");
    }
    
    private void printProperty(Method property, Object obj) {
        final String GET_TOKEN = "getToken";
        try {
            String propertyName = property.getName();
            // The token check is made on the raw method name, before the prefix is stripped, so
            // only a method named exactly getToken is masked.
            boolean isToken = GET_TOKEN.equals(propertyName);
            if (propertyName.startsWith("get")) {
                // Example: getServerUrl loses its get prefix to become ServerUrl and then
                // serverUrl; the branch below turns isEnabled into enabled.
                propertyName = firstCharToLowerCase(propertyName.replaceFirst("get",""));
            }
            
            if (propertyName.startsWith("is")) {
                propertyName = firstCharToLowerCase(propertyName.replaceFirst("is", ""));
            }
            
            LOG.info("{}: '{}'", propertyName,  isToken ? TokenTruncated.truncate((String)property.invoke(obj)):property.invoke(obj));
        } catch (Exception e) { // reflection
            String errMsg = String.format("{}:failed to read property:'%s'; error: %s", this.getClass().getName(), property, e);
            LOG.error(errMsg);
            AgentLifeCycle.notifyException(ConfigurationPrinter.class, errMsg, e);
        }
    }
    
    private String firstCharToLowerCase(String input) {
        return input.substring(0,1).toLowerCase()+input.substring(1);
    }
    
    
    private List<Method> getProperties(Object obj) {
        Method[] declaredMethods = obj.getClass().getDeclaredMethods();
        List<Method> properties = ListUtils.where(declaredMethods, new SingleFunction<Method, Boolean>() {
            @Override
            public Boolean execute(Method method) {
                // Keeps names starting with get or is but leaves out getSystemProperty; the test
                // is by name prefix only, so parameters and return type are not checked here.
                return (method.getName().startsWith("get") || method.getName().startsWith("is")) && !method.getName().equals("getSystemProperty");
            }
        });
        return properties;
    }
    
    
}
