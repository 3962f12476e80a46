/*
 * Assembles a V1 build mapping request from three parts: a metadata map, file records derived from
 * the scanned signatures, and a dependency list. build creates them in that order. Metadata is
 * drawn from the scan arguments and configuration, then from a git integration that supplies
 * commit history and the repository URL, and finally from an optional JSON file merged on top.
 * Metadata failures are logged and recorded with ErrorsManager, so a request is still produced
 * with whatever had been filled in. File mapping is handed to EntitiesMapper, and dependencies
 * come either from inline strings or from a dependencies file.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.javaBuildAgent.entity.CommitLogData;
import io.velradex.javaBuildAgent.entity.ConfigurationInfo;
import io.velradex.javaBuildAgent.entity.DependencyData;
import io.velradex.javaBuildAgent.entity.EnvironmentData;
import io.velradex.javaBuildAgent.entity.FileData;
import io.velradex.javaBuildAgent.entity.ScanModeArguments;
import io.velradex.javaBuildAgent.entity.SubmitBuildMappingRequest;
import io.velradex.javaBuildAgent.scm.SCMIntegration;
import io.velradex.javaBuildAgent.scm.SCMIntegrationFactory;
import io.velradex.javaBuildAgent.scm.SCMType;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.signatures.ClassSignature;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappingRequestBuilderV1 implements IMappingRequestBuilder {
	/**
	 * Only the values of this map reach the request, through EntitiesMapper; the keys are not
	 * used.
	 */
	private Map<String,ClassSignature> classNameToSignatures;
	private ScanModeArguments scanArguments;
	private ConfigurationInfo configurationInfo;
	private ILogger logger;
	private UserMessageHelper userMessageHelper;
	private ILogFactory logFactory;
	
	public MappingRequestBuilderV1(ILogFactory logFactory, Map<String,ClassSignature> classNameToSignatures, ScanModeArguments scanArguments, ConfigurationInfo configurationInfo, UserMessageHelper userMessageHelper) {
		this.logger = logFactory.getLogger("MappingRequestBuilderV1");
		this.classNameToSignatures = classNameToSignatures;
		this.scanArguments = scanArguments;
		this.configurationInfo = configurationInfo;
		this.userMessageHelper = userMessageHelper;
		this.logFactory = logFactory;
	}

	/**
	 * reportEmptyModule only reaches the SCM integration factory; file and dependency mapping do
	 * not use it.
	 */
	public ISubmitBuildMappingRequest build(boolean reportEmptyModule) {
		Map<String, Object> meta = createMeta(reportEmptyModule);
		List<FileData> mappedFiles = getMappedFiles();
		List<DependencyData> dependencies = createDependencies();
		return new SubmitBuildMappingRequest(meta, mappedFiles, dependencies);
	}

	/**
	 * The three fill steps share one try block, so a failure while filling build information skips
	 * both the SCM and JSON steps, and an SCM failure skips the JSON step. Keys already put are
	 * kept. The JSON step catches its own errors, so those never reach this handler.
	 */
	private Map<String, Object> createMeta(boolean reportEmptyModule) {
		Map<String, Object> meta = new HashMap<String, Object>();		
		try {
			fillBuildInformation(meta);			
			fillSCMInformation(meta, reportEmptyModule);	
			fillBuildMetaInformation(meta);				
		} catch (Exception e) {
			logger.warning("Error while adding metadata information. Some metadata might be lost.", e);
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}		
		
		return meta;
	}
	
	/**
	 * Runs last, so putAll lets keys from the JSON file replace computed keys such as "branch".
	 * The file is read as the same map type as meta. A null or empty path adds nothing, and a path
	 * that does not exist only logs a warning.
	 */
	private void fillBuildMetaInformation(Map<String, Object> meta) {
		try {
			String pathToMetaJson = scanArguments.getPathToMetaJson();
			if (!StringUtils.isNullOrEmpty(pathToMetaJson)) {
				File jsonFile = new File(pathToMetaJson);
				if (jsonFile.exists()) {
					Map<String, Object> additionalMetadata = JsonSerializer.deserialize(jsonFile, meta.getClass());				
					meta.putAll(additionalMetadata);
				} else {
					logger.warning("The provided metadata json file does not exist: '{}'", pathToMetaJson);
				}				
			}
		} catch (Exception e) {
			logger.error("Unable to attach the build metadata.", e);
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}
	}

	private void fillBuildInformation(Map<String, Object> meta) {
		meta.put("appName", scanArguments.getAppname());
		meta.put("branch", scanArguments.getBranch());
		meta.put("build", scanArguments.getBuild());
		// Read from the manifest of this class's package; it is null when the manifest declares no
		// implementation version.
		meta.put("buildScannerVersion", MappingRequestBuilderV1.class.getPackage().getImplementationVersion());
		meta.put("customerId", configurationInfo.getCustomerId());
		// Epoch milliseconds at the moment the metadata is built.
		meta.put("generated", System.currentTimeMillis());
		meta.put("moduleName", scanArguments.getModuleName());
		meta.put("uniqueModuleId", scanArguments.getUniqueModuleId());
		meta.put("scanArguments", scanArguments);		
		meta.put("environmentData", new EnvironmentData());
		meta.put("technology", "java");
	}

	/**
	 * The SCM type is fixed to git whatever the workspace holds. History and commit log are both
	 * requested with the same configured length.
	 */
	private void fillSCMInformation(Map<String, Object> meta, boolean reportEmptyModule) {
		SCMType scmType = SCMType.GIT;
		meta.put("scm", SCMType.GIT.name());
		
		SCMIntegrationFactory scmIntegrationFactory = new SCMIntegrationFactory(logFactory);
		SCMIntegration scm = scmIntegrationFactory.createSCMIntegration(
				scmType, 
				scanArguments.getWorkspacePath(),
				reportEmptyModule);
		
		List<String> commitHistory = scm.discoverCommitHistorySafe(configurationInfo.getCommitHistoryLength());
		List<CommitLogData> commitLogData = scm.discoverCommitLogSafe(configurationInfo.getCommitHistoryLength());
		
		// commit, history and commitLog are set only when the history is non-empty, and "commit"
		// is the first history entry; repositoryUrl is set in every case.
		if(commitHistory.isEmpty()) {
			logger.info("Got empty commit history list.");
		} else {
			meta.put("commit", commitHistory.get(0));
			meta.put("history", commitHistory);
			meta.put("commitLog", commitLogData);
		}
		meta.put("repositoryUrl", scm.discoverRepositoryUrlSafe());
	}
	
	/**
	 * Each call creates a fresh mapper with its own named logger.
	 */
	private List<FileData> getMappedFiles() {
		ILogger entitiesMapperLog = logFactory.getLogger("EntitiesMapper");
		
		EntitiesMapper mapper = new EntitiesMapper(entitiesMapperLog);
		return mapper.toMappingRequestFileDataList(classNameToSignatures, scanArguments.getBaseSourceFolder());
	}
	
	/**
	 * Inline dependencies take precedence over a file, and an empty inline array falls through to
	 * the file check. When neither is given, an empty list is returned.
	 */
	private List<DependencyData> createDependencies() {
		String[] dependencies = scanArguments.getDependencies();
		if(dependencies != null && dependencies.length > 0) 
			return toListOfDependencyData(dependencies);

		if(scanArguments.getDependenciesFile() != null)
			return fromFile(scanArguments.getDependenciesFile());

		return new ArrayList<DependencyData>();
	}

	private List<DependencyData> fromFile(String dependenciesFilePath) {
		DependenciesFileReader dependenciesFileReader = new DependenciesFileReader(logFactory, userMessageHelper);
		// Arrays.asList wraps the returned array in a fixed-size list, so nothing can be added to
		// it later.
		return Arrays.asList(dependenciesFileReader.read(dependenciesFilePath));
	}

	/**
	 * Parses each string with DependencyData.parse and keeps the input order.
	 */
	private List<DependencyData> toListOfDependencyData(String[] dependencies) {
		List<DependencyData> result = new  ArrayList<DependencyData>();
		
		for(String dependency : dependencies) {
			DependencyData dependencyData = DependencyData.parse(dependency);
			result.add(dependencyData);
		}
		
		return result;
	}
}
