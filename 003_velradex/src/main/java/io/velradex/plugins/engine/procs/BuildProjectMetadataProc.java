/*
 * Writes a JSON metadata file for the current module once and records its path in the shared
 * execution data, so a repeated run for the same module returns success without writing again. The
 * map starts from the general params' metadata, or an empty map when that is null. It gains the
 * build tool name and, when present, the project dependencies. Jackson then serializes it to the
 * path chosen by getMetaJsonFileName. On a write error the failure is recorded and no path is
 * stored.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

public class BuildProjectMetadataProc extends PluginGoalProc {
	
	private static final String MAVEN_DEPENDENCIES_KEY = "projectDependencies";
	/**
	 * The JVM temp directory, used as the last-resort folder for the metadata file.
	 */
	private final String META_JSON_PREFIX_PATH = System.getProperty("java.io.tmpdir");

	private static final String METADATA_ = "metadata_";
	private static final String DOT_JSON = ".json";

	@Getter
	private Map<String, Object> metadata;

	public BuildProjectMetadataProc(PluginGoal goal) {
		super(goal);
	}

	@Override
	public String getName() {
		return "BuildProjectMetaData";
	}

	@Override
	public void execute() {
	    if(getExecData().getProjectMetaDataFilePath(getModuleName()) != null){
		    setSuccess();
		    return;
        }

        metadata = getGeneralParams().getMetadata();
        if (metadata == null) {
            metadata = new HashMap<>();
        }

        // The build tool is stored as the plugin type's enum name, for example gradle.
        metadata.put("buildTool", getGoal().getPluginType().name());

        if (!getProjectDescriptor().getDependencies().isEmpty()) {
        	metadata.put(MAVEN_DEPENDENCIES_KEY, getProjectDescriptor().getDependencies());
        }

        String fileName = getMetaJsonFileName();
		boolean isSucceed = writeToJsonFile(fileName, metadata);

        // When writing fails, writeToJsonFile has already set the failure, so nothing more is done
        // here and the path stays unset.
        if(isSucceed) {
			getExecData().setProjectMetaDataFilePath(getModuleName(), fileName);
			setSuccess();
		}
	}

	/**
	 * Picks the path in priority order: an explicit override path first, then a random
	 * metadata_<uuid>.json in the files-storage folder, then the same kind of name in the temp
	 * directory. A null or empty setting falls through to the next choice.
	 */
	private String getMetaJsonFileName() {
		if(!StringUtils.isNullOrEmpty(getGeneralParams().getOverrideMetaJsonPath())){
			return getGeneralParams().getOverrideMetaJsonPath();
		}
		if(!StringUtils.isNullOrEmpty(getGeneralParams().getFilesStorage())){
			return PathUtils.join(getGeneralParams().getFilesStorage(), METADATA_ + UUID.randomUUID() + DOT_JSON);
		}
		return PathUtils.join(META_JSON_PREFIX_PATH, METADATA_ + UUID.randomUUID() + DOT_JSON);
	}


    private boolean writeToJsonFile(String fileName, Object data) {
        try{
            ObjectMapper om = new ObjectMapper();
            om.writeValue(new File(fileName), data);
            getGoalLogger().info("Created metada file '{}' for project '{}'", fileName,getModuleName());
            return true;
        } catch(Exception e){
            setFailure("Unable to save project metadata to file'" + fileName + "'", e);
            return false;
        }
    }
}
