/*
 * Builds the agent's run configuration from several sources in a fixed order, checks it, and can
 * write part of it back to a properties file. getOrLoadConfiguration loads only once. It reads the
 * file first, lets non-empty command-line arguments override the file, reads feature flags from
 * system properties, and then applies a validated token, which can replace the customer id and
 * fill an empty server. The result is cached in configurationInfo, and createOrUpdate reuses that
 * field before it merges new values and rewrites the file. Only customerid, server and proxy go to
 * the file; the other settings come from system properties at each load.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.javaBuildAgent.entity.ConfigurationInfo;
import io.velradex.javaBuildAgent.entity.ScanModeArguments;
import io.velradex.onpremise.agents.bootstrapper.commons.TokenValidator;
import io.velradex.onpremise.agents.bootstrapper.commons.entities.TokenData;
import io.velradex.onpremise.agents.bootstrapper.commons.entities.ValidationError;
import io.velradex.onpremise.agents.commons.ListUtils;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.functions.SingleFunction;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

public class ConfigurationManager
{
    /**
     * Path of the properties file. The sl.config.file system property takes precedence over the
     * constructor argument.
     */
    private String configFileName;
    /**
     * Null until the first load or createOrUpdate; getOrLoadConfiguration treats any non-null
     * value as already loaded.
     */
    private ConfigurationInfo configurationInfo;
    private ScanModeArguments arguments;
    private ILogger logger;
    private static final String DEFAULT_CONFIG_FILE_NAME = "velradex.properties";
    /**
     * Fallback for sl.scm.commitHistoryLength when that property is absent, cannot be parsed or is
     * negative.
     */
    private static final int COMMIT_HISTORY_LENGTH = 100;
    private UserMessageHelper userMessageHelper;

    public ConfigurationManager(ILogFactory instance, UserMessageHelper userMessageHelper, ScanModeArguments arguments) 
    {
        this(instance, DEFAULT_CONFIG_FILE_NAME, userMessageHelper, arguments);
    }

    public ConfigurationManager(ILogFactory instance, String configFileName, UserMessageHelper userMessageHelper, ScanModeArguments arguments)
    {
        logger = instance.getLogger("ConfigurationManager");

        // An empty value counts as unset, so "-Dsl.config.file=" still uses the name that was
        // passed in.
        String slConfigFile = System.getProperty("sl.config.file");
        if(slConfigFile != null && !"".equals(slConfigFile))
        {
            this.configFileName = slConfigFile;
        }
        else
        {            
            this.configFileName = configFileName;
        }

        this.userMessageHelper = userMessageHelper;
        this.arguments = arguments;
    }

    private boolean isConfigurationFileExist()
    {
        File f = new File(configFileName);
        return f.exists() && !f.isDirectory();
    }
    
    /**
     * Merges the non-empty fields of newConfigurationInfo over the current configuration and
     * overwrites the file with the result. If the file already exists, the load beforehand also
     * applies arguments and the token, so a customer id taken from a token is written to the file
     * too. An IOException is logged and rethrown unchecked.
     */
    public ConfigurationInfo createOrUpdate(ConfigurationInfo newConfigurationInfo) 
    {        
        OutputStream output = null;
        try 
        {
            if(isConfigurationFileExist())
            {   
                // Loads into this.configurationInfo, even when the stored configuration is incomplete.
                getOrLoadConfiguration();
            }
            else
            {
                // With no file there is nothing to load, so merging starts from an empty object
                // and replaces any cached configuration.
                this.configurationInfo = new ConfigurationInfo();
            }
            
            findConfigurationDiff(newConfigurationInfo);

            // Opening the stream truncates the file; everything it held is rebuilt from
            // this.configurationInfo.
            output = new FileOutputStream(configFileName);
    	    
            Properties propertiesFile = toPropertiesFile(this.configurationInfo);
            
            propertiesFile.store(output, null);
    	    
            printConfiguration("Modified");
    	} 
        catch (IOException e) 
        {
            logger.error("ERROR: IOException: {}", e.getMessage());
            throw new RuntimeException(e);
        } 
        finally 
        {
	    	if (output != null) 
            {
                closeStream(output);
	    	}
    	}
        
        return this.configurationInfo;
    }


    /**
     * Sources are applied in order, so later ones win. For example, a file with server=a and an
     * argument server=b gives b; a valid token then sets the customer id but keeps b. Returns null
     * when the customer id or server is still empty. configurationInfo is assigned before that
     * check, so a second call returns the cached object without loading or checking again.
     */
    public ConfigurationInfo getOrLoadConfiguration()
    {
        boolean isConfigurationLoaded = this.configurationInfo != null;

        if(!isConfigurationLoaded)
        {
            configurationInfo = new ConfigurationInfo();

            tryLoadConfigurationFromFile();
            tryLoadConfigurationFromArguments();

            // Runs after the arguments, which have no flag fields, so these values come only from
            // system properties and class defaults.
            configurationInfo = tryLoadConfigurationFromSystemProperties(configurationInfo);

            // Resolved after the file and arguments so that a customer id given in either one can
            // stand in for the token.
            String token = getToken(configurationInfo);

            tryUseToken(token);

            printConfiguration();

            if(!isConfigurationValid())
            {
                return null;
            }
        
        }        

        return configurationInfo;
    }

    /**
     * An explicit token wins. Otherwise a customer id that begins with the fixed prefix below is
     * treated as a token and copied into the token field, and the token field is returned either
     * way, possibly null.
     */
    private String getToken(ConfigurationInfo configInfo)
    {    
        if (!StringUtils.isNullOrEmpty(configInfo.getToken()))
        {
            return configInfo.getToken();
        }
        
        String customerId = configInfo.getCustomerId();
        if (!StringUtils.isNullOrEmpty(customerId) && customerId.startsWith("eyJhbGciOiJSUzUxMiIsInR5cCI6IkpXVCJ9."))
        {
            configInfo.setToken(customerId);
        }

        return configInfo.getToken();
    }

    private ConfigurationInfo tryLoadConfigurationFromSystemProperties(ConfigurationInfo config)
    {
        // Left unset unless the property is exactly true or false, ignoring case, so any other
        // value keeps the ConfigurationInfo default.
        Boolean compressRequests = tryParseBooleanSystemProperty("sl.jsonClient.compressRequests");
        if (compressRequests != null)
        {
            config.setCompressRequests(compressRequests);
        }

        // Integer.getInteger returns the default when the property is absent or not a number.
        // Examples: "50" gives 50, "abc" gives 100, and "-5" passes here but the next check turns
        // it into 100. Zero is kept.
        Integer commitHistoryLength = Integer.getInteger("sl.scm.commitHistoryLength", COMMIT_HISTORY_LENGTH);

        if(commitHistoryLength<0)
            commitHistoryLength=COMMIT_HISTORY_LENGTH;

        config.setCommitHistoryLength(commitHistoryLength);

        // Off unless the value is "true", ignoring case. The next check and the two reporting
        // flags use the opposite rule: on unless the value is "false".
        boolean isLineCoverageEnabled = "true".equalsIgnoreCase(System.getProperty("sl.featuresData.enableLineCoverage"));
        config.setLineCoverageEnabled(isLineCoverageEnabled);

        boolean isEnableResolvingWithoutHash = !"false".equalsIgnoreCase(System.getProperty("sl.featuresData.enableResolvingWithoutHash"));
        config.setEnableResolvingWithoutHash(isEnableResolvingWithoutHash);

        boolean ignoreMethodsWithoutLineNumbers = "true".equalsIgnoreCase(System.getProperty("sl.featuresData.ignoreMethodsWithoutLineNumbers"));
        config.setIgnoreMethodsWithoutLineNumbers(ignoreMethodsWithoutLineNumbers);

        boolean reportOnConstructors = !"false".equalsIgnoreCase(System.getProperty("sl.featuresData.reportOnConstructors"));
        config.setReportOnConstructors(reportOnConstructors);

        boolean reportOnGettersAndSetter = !"false".equalsIgnoreCase(System.getProperty("sl.featuresData.reportOnGettersAndSetters"));
        config.setReportOnGettersAndSetters(reportOnGettersAndSetter);
        
        return config;        
    }

    /**
     * Never throws. An empty token, a failed validation or an exception during parsing leaves the
     * configuration unchanged and only logs the cause.
     */
    private void tryUseToken(String tokenValue)
    {
        try
        {
            if( tokenValue== null || tokenValue.length() == 0)
            {
                // The token is not set = we will skip it.
                logger.debug("Token wasn't set. Ignoring it.");
                return;
            }
            
            // A successful parse is not enough on its own; the validator's error list decides
            // whether the token is used.
            TokenData tokenData = TokenData.parse(tokenValue);
                    
            TokenValidator tokenValidator = new TokenValidator(new io.velradex.onpremise.agents.bootstrapper.commons.utils.StringUtils());
                    
            List<ValidationError> validationErrors = tokenValidator.validate(tokenData);

            if(validationErrors.size() >0)
            {
                logger.error("Invalid token. The token contain the following errors:");
                for (ValidationError validationError : validationErrors) 
                {                    
                    logger.error("Field: '" + validationError.getName() + "', Error: '" + validationError.getProblem()+"'.");
                }

                return;
            }

            // Update the values from the token.
            configurationInfo.setCustomerId(tokenData.getCustomerId());

            // override server only if not provided!
            if(StringUtils.isNullOrEmpty(configurationInfo.getServer()))
            {               
                configurationInfo.setServer(tokenData.getServer());
            }
        }
        catch(Exception e)
        {
            // Parse or validation failures end here, so loading carries on with the values
            // gathered so far.
            logger.error("Failed to use the specified token. Error:", e);
            
        }
    }

    /**
     * Returns null both when the property is absent and when it is not a boolean, such as "yes".
     * The caller uses null to mean leave the default.
     */
    private Boolean tryParseBooleanSystemProperty(String systemProperty)
    {
        String value = System.getProperty(systemProperty);
        if(value != null && ("false".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)))
        {
            return Boolean.parseBoolean(value);
        }
        // property is not set or is not a boolean.
        return null;
    }

    /**
     * Only non-empty argument values replace what the file supplied, so an empty argument never
     * clears a value from the file.
     */
    private void tryLoadConfigurationFromArguments()
    {
        if( arguments == null)
           return;
   
        if(!StringUtils.isNullOrEmpty(arguments.getCustomerId()))
        {
            configurationInfo.setCustomerId(arguments.getCustomerId());
        }

        if (!StringUtils.isNullOrEmpty(arguments.getToken()))
        {
            configurationInfo.setToken(arguments.getToken());
        }

        if(!StringUtils.isNullOrEmpty(arguments.getServer()))
        {
            configurationInfo.setServer(arguments.getServer());
        }

        if(!StringUtils.isNullOrEmpty(arguments.getProxy()))
        {
            configurationInfo.setProxy(arguments.getProxy());
        }
    }

    /**
     * Assigns all three fields, so a key missing from the file becomes null on the fresh object. A
     * missing or unreadable file is logged at info level and loading continues with the other
     * sources.
     */
    private void tryLoadConfigurationFromFile()
    {
        logger.info("getOrLoadConfiguration. Loading configuration from '{}', working directory: '{}'", configFileName, System.getProperty("user.dir"));

        Properties propertiesFile = new Properties();										

        // Returns null when the file is missing. Properties.load then throws a
        // NullPointerException, which the catch below handles as a load error.
        InputStream input = createConfigurationInputStream();
        try 
        {		
            propertiesFile.load(input);

            configurationInfo.setCustomerId(propertiesFile.getProperty("customerid"));
            configurationInfo.setServer(propertiesFile.getProperty("server"));
            configurationInfo.setProxy(propertiesFile.getProperty("proxy"));
        } 
        catch (Exception e) 
        {
            logger.info("Error when trying to load configuration file: {}", e.getMessage());
        }
        finally 
        {
            closeStream(input);
        }
    }

    /**
     * Accepts null, so callers can pass a stream that was never opened; a close failure is logged
     * rather than thrown.
     */
    private void closeStream(Closeable stream)
    {
        if(stream != null)
        {
            try 
            {
                stream.close();  
            } 
            catch (IOException e) 
            {                    
                logger.error("Error when trying to close configuration file stream. Error: {}", e.getMessage());
            }
        }
    }

    /**
     * Logs the missing path with the working directory, which helps when configFileName is
     * relative, and returns null instead of throwing.
     */
    private InputStream createConfigurationInputStream()
    {
        InputStream inputStream = null;

        try 
        {
            inputStream = new FileInputStream(configFileName);
        } 
        catch (FileNotFoundException e) 
        {
            String errorMsg =  e.getMessage() + "\nThe system cannot find the file specified: "+configFileName+"\nDefault path: "+System.getProperty("user.dir");
            logger.error(errorMsg);
        }

        return inputStream;
    }

    /**
     * Empty values are left out, so the written file never holds a blank customerid, server or
     * proxy.
     */
    private Properties toPropertiesFile(ConfigurationInfo configurationInfo)
    {
        Properties prop = new Properties();  
        
        if(!StringUtils.isNullOrEmpty(configurationInfo.getCustomerId()))
        {
            prop.setProperty("customerid", configurationInfo.getCustomerId());
        }

        if(!StringUtils.isNullOrEmpty(configurationInfo.getServer()))
        {
            prop.setProperty("server", configurationInfo.getServer());
        }

        if(!StringUtils.isNullOrEmpty(configurationInfo.getProxy()))
        {
            prop.setProperty("proxy", configurationInfo.getProxy());
        }

        return prop;
    }
    
    /**
     * Copies only non-empty fields from the parameter, which shadows the field of the same name,
     * onto this.configurationInfo; null or empty values leave the existing ones in place.
     */
    private void findConfigurationDiff(ConfigurationInfo configurationInfo)
    {
        if(!StringUtils.isNullOrEmpty(configurationInfo.getCustomerId()))
        {
            this.configurationInfo.setCustomerId(configurationInfo.getCustomerId());
        }

        if(!StringUtils.isNullOrEmpty(configurationInfo.getServer()))
        {
            this.configurationInfo.setServer(configurationInfo.getServer());
        }

        if(!StringUtils.isNullOrEmpty(configurationInfo.getProxy()))
        {
            this.configurationInfo.setProxy(configurationInfo.getProxy());
        }
    }

    /**
     * Checks both fields without stopping at the first failure, so the user sees every missing
     * value in one run.
     */
    private boolean isConfigurationValid()
    {
        boolean isValid = true;
        
        if(StringUtils.isNullOrEmpty(configurationInfo.getCustomerId())) 
        {
            userMessageHelper.println("Error. Invalid configuration: 'customerid' is null or empty string. Please specify it using the command line arguments or via configuration file.");
            logger.error("ConfigurationManager.isConfigurationValid - 'customerid' is null or empty string. This means that the agent will NOT report any information at all.");
            isValid = false;
        }

    	if(StringUtils.isNullOrEmpty(configurationInfo.getServer())) 
        {
            userMessageHelper.println("Error. Invalid configuration: 'server' is null or empty string. Please specify it using the command line arguments or via configuration file.");
            logger.error("ConfigurationManager.isConfigurationValid - 'server' is null or empty string. This means that the agent will NOT report any information at all.");
            isValid = false;
        }

        return isValid;
    }

    private void printConfiguration()
    {
        printConfiguration("Current");
    }

    /**
     * The label is only the banner text, for example "Current" after loading or "Modified" after
     * createOrUpdate.
     */
    private void printConfiguration(String string) 
    {
        logger.info("*************************** " + string + " Configuration **********************************");
        logger.info("ConfigurationManager.printConfiguration.");
        logger.info("Got the following configuration:");
        logger.info("-------------------------------------------");

        List<Method> properties = getProperties(this.configurationInfo);

        for(Method property : properties)
        {
            printProperty(property, this.configurationInfo);
        }
        logger.info("************************************************************************************");
    }

    /**
     * getDeclaredMethods lists only methods declared on the object's own class, including private
     * ones, in no guaranteed order; every name starting with "get" is kept, whatever its
     * parameters.
     */
    private List<Method> getProperties(Object obj) 
    {
        Method[] declaredMethods = obj.getClass().getDeclaredMethods();

        List<Method> properties = ListUtils.where(declaredMethods, new SingleFunction<Method,Boolean>() 
            {
                @Override
                public Boolean execute(final Method method) 
                {
                    return method.getName().startsWith("get");
                }
            }
        );

        return properties;
    }

    private void printProperty(Method property, Object obj)
    {
        try
        {   

            String propertyName = property.getName();

            if(propertyName.startsWith("get"))
            {
                // The "get" is known to be at the start here, so replaceFirst strips only that
                // prefix: "getServer" becomes "Server".
                propertyName = propertyName.replaceFirst("get", "");
            }

            logger.info("{}: '{}'",propertyName, property.invoke(obj));
        }
        catch(Exception e)
        {
            logger.error("ConfigurationManager.printConfiguration. Failed to read property. property: '{}'. Error: {}",property, e);
        }
    }
    
    /**
     * Returns the cached object, which stays null until a load or createOrUpdate has run.
     */
    public ConfigurationInfo getConfigurationInfo() 
    {
        return this.configurationInfo;
    }
}
