package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Build Meta Data for the Build Mapping file.
 * Gathers static information from the build process or user metadata (when available) and inserts the information into the Map
 * for future serialization.
 * The meta-data is part of the BuildMapping - the exported data the Build-Scanner creates.
 */
public class MetaDataBuilder
{
    /**
     * Builds a single flat map; keys from the metadata JSON file are applied last and so override
     * the computed build info.
     */
    private static final Logger LOG = LogFactory.getLogger(MetaDataBuilder.class);

    private static final String JAVA = "java";
    /**
     * Part of the methodHashAlgorithm string; changing it changes the value recorded for every
     * method hash.
     */
    private static final int HASH_VERSION = 2;

    private final ScanModeArguments scanArguments;
    private final Map<String, Object> metaData;

    public MetaDataBuilder(ScanModeArguments scanArguments) {
        this.scanArguments = scanArguments;
        this.metaData = new HashMap<>();
    }

    /**
     * Creates the metaData
     * @return  The filled metaData
     */
    public Map<String, Object> build()
    {
        putBuildInfo();
        // Runs after putBuildInfo so user-supplied keys replace built-in ones with the same name.
        readAndAppendMetadataJsonFile();

        return metaData;
    }

    private void readAndAppendMetadataJsonFile()
    {
        try
        {
            // An unset or empty path means no extra metadata; read or parse failures are reported
            // and the build info alone is returned.
            String pathToMetaJson = scanArguments.getPathToMetaJson();
            if (!StringUtils.isNullOrEmpty(pathToMetaJson))
            {
                File jsonFile = new File(pathToMetaJson);
                Map<String, Object> additionalMetadata = JsonObjectMapper.toObject(jsonFile, metaData.getClass());
                metaData.putAll(additionalMetadata);
            }
        }
        catch (Exception e)
        {
            AgentLifeCycle.notifyException(this.getClass(), "Unable to append data from the 'metadata.json' file.", e);
        }
    }

    private void putBuildInfo()
    {
        metaData.put("appName", scanArguments.getAppname());
        metaData.put("agentId", AgentId.getAgentId());
        metaData.put("branch", scanArguments.getBranch());
        metaData.put("build", scanArguments.getBuild());
        // Null when the jar manifest has no Implementation-Version, e.g. when running from classes
        // outside a packaged jar.
        metaData.put("buildScannerVersion", MetaDataBuilder.class.getPackage().getImplementationVersion());
        metaData.put("generated", System.currentTimeMillis());
        metaData.put("moduleName", scanArguments.getModuleName());
        // Same value as moduleName.
        metaData.put("uniqueModuleId", scanArguments.getModuleName());
        metaData.put("buildSessionId", scanArguments.getBuildSessionId());
        metaData.put("methodHashAlgorithm", createMethodHashAlgorithm());
        metaData.put("scanArguments", scanArguments);
        metaData.put("technology", JAVA);
    }

    private String createMethodHashAlgorithm()
    {
        // Combines the Java spec version and hash version, e.g. "java17:velradex2" on a Java 17
        // runtime.
        return String.format("%s%s:velradex%s", JAVA, System.getProperty("java.specification.version"), HASH_VERSION);
    }
}
