/*
 * Assembles the v3 build-mapping request from three parts: a metadata map, per-file data mapped
 * from the supplied class signatures, and a dependency list. Metadata is filled in a fixed order.
 * First come the scan arguments and environment, then Git history, then an optional user JSON file
 * whose keys can replace earlier ones. Errors while gathering metadata are logged and recorded
 * through ErrorsManager instead of stopping the build, so a request is still returned with
 * whatever metadata was collected.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.javaBuildAgent.entity.CommitLogData;
import io.velradex.javaBuildAgent.entity.ConfigurationInfo;
import io.velradex.javaBuildAgent.entity.DependencyData;
import io.velradex.javaBuildAgent.entity.EnvironmentData;
import io.velradex.javaBuildAgent.entity.ScanModeArguments;
import io.velradex.javaBuildAgent.entity.v3.FileData;
import io.velradex.javaBuildAgent.entity.v3.SubmitBuildMappingRequest;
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

public class MappingRequestBuilderV3 implements IMappingRequestBuilder {

    private Map<String, ClassSignature> classNameToSignatures;
    private ScanModeArguments scanArguments;
    private ConfigurationInfo configurationInfo;
    private ILogger logger;
    private UserMessageHelper userMessageHelper;
    private ILogFactory logFactory;

    public MappingRequestBuilderV3(ILogFactory logFactory,
                                   Map<String, ClassSignature> classNameToSignatures,
                                   ScanModeArguments scanArguments,
                                   ConfigurationInfo configurationInfo,
                                   UserMessageHelper userMessageHelper
                                   ) {
        this.logger = logFactory.getLogger("MappingRequestBuilderV1");
        this.classNameToSignatures = classNameToSignatures;
        this.scanArguments = scanArguments;
        this.configurationInfo = configurationInfo;
        this.userMessageHelper = userMessageHelper;
        this.logFactory = logFactory;
    }

    @Override
    public ISubmitBuildMappingRequest build(boolean reportEmptyModule) {
        Map<String, Object> meta = createMeta(reportEmptyModule);
        List<FileData> mappedFiles = getMappedFiles();
        List<DependencyData> dependencies = createDependencies();

        return new SubmitBuildMappingRequest(meta, configurationInfo, mappedFiles, dependencies);
    }

    private Map<String, Object> createMeta(boolean reportEmptyModule) {
        Map<String, Object> meta = new HashMap<>();
        // A single try covers all three steps, so an exception in an earlier step skips the later
        // ones. For example, a failure in fillBuildInformation leaves no SCM data or user
        // metadata, though keys already put stay in the map.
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
    private void fillBuildMetaInformation(Map<String, Object> meta) {
        try {
            String pathToMetaJson = scanArguments.getPathToMetaJson();
            // A null or empty path is a silent no-op, while a path to a nonexistent file only logs
            // a warning.
            if (StringUtils.isNullOrEmpty(pathToMetaJson)) return;

            File jsonFile = new File(pathToMetaJson);
            if (!jsonFile.exists()) {
                logger.warning("The provided metadata json file does not exist: '{}'",
                        pathToMetaJson);
                return;
            }
            // The file's top level is deserialized into meta's own runtime class, a HashMap.
            // putAll then lets its keys replace earlier ones; for example, a "branch" entry in the
            // file overrides the scan argument's branch.
            Map<String, Object> additionalMetadata = JsonSerializer.deserialize(jsonFile, meta.getClass());
            meta.putAll(additionalMetadata);

        } catch (Exception e) {
            logger.error("Unable to attach the build metadata.", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    private void fillBuildInformation(Map<String, Object> meta) {
        meta.put("appName", scanArguments.getAppname());
        meta.put("branch", scanArguments.getBranch());
        meta.put("build", scanArguments.getBuild());
        // The version comes from the package metadata of the class named here, which Java reports
        // as null when no implementation version is declared.
        meta.put("buildScannerVersion", MappingRequestBuilderV1.class.getPackage().getImplementationVersion());
        meta.put("customerId", this.configurationInfo.getCustomerId());
        // Epoch milliseconds taken when the metadata is built, not when the request is sent.
        meta.put("generated", System.currentTimeMillis());
        meta.put("moduleName", this.scanArguments.getModuleName());
        meta.put("uniqueModuleId", this.scanArguments.getUniqueModuleId());
        meta.put("lastModule", this.scanArguments.isLastModule());
        meta.put("scanArguments", this.scanArguments);
        meta.put("configurationData", new EnvironmentData());
        meta.put("technology", "java");
    }

    private void fillSCMInformation(Map<String, Object> meta, boolean reportEmptyModule) {
        // The SCM type is fixed to Git, and "scm" is written before discovery starts, so it is
        // present even if creating the integration fails.
        SCMType scmType = SCMType.GIT;
        meta.put("scm", SCMType.GIT.name());

        SCMIntegrationFactory scmIntegrationFactory = new SCMIntegrationFactory(this.logFactory);
        SCMIntegration scm = scmIntegrationFactory.createSCMIntegration(scmType, scanArguments.getWorkspacePath(), reportEmptyModule);
        // History and log are fetched by separate calls, both limited to the same configured
        // length.
        List<String> commitHistory = scm.discoverCommitHistorySafe(this.configurationInfo.getCommitHistoryLength());
        List<CommitLogData> commitLogData = scm.discoverCommitLogSafe(this.configurationInfo.getCommitHistoryLength());

        if (commitHistory.isEmpty()) {
            this.logger.info("Got empty commit history list.");
        } else {
            // The first history element is taken as the current commit. When history is empty,
            // none of commit, history or commitLog is added, even if the log returned entries.
            meta.put("commit", commitHistory.get(0));
            meta.put("history", commitHistory);
            meta.put("commitLog", commitLogData);
        }

        // Added whether or not any history was found.
        meta.put("repositoryUrl", scm.discoverRepositoryUrlSafe());
    }

    private List<FileData> getMappedFiles() {
        ILogger entitiesMapperLog = this.logFactory.getLogger("EntitiesMapper");
        EntitiesMapper mapper = new EntitiesMapper(entitiesMapperLog);
        return mapper.toMappingRequestFileDataListV3(classNameToSignatures, scanArguments.getBaseSourceFolder());
    }

    private List<DependencyData> createDependencies() {
        String[] dependencies = this.scanArguments.getDependencies();
        // An explicit array takes priority over a file. A null or empty array falls through to the
        // file check, and with neither the request carries an empty list.
        if(dependencies != null && dependencies.length > 0) {
            return toListOfDependencyData(dependencies);
        }
        if(this.scanArguments.getDependenciesFile() != null) {
            return fromFile(this.scanArguments.getDependenciesFile());
        }
        return new ArrayList<>();
    }

    private List<DependencyData> fromFile(String dependenciesFilePath) {
        DependenciesFileReader dependenciesFileReader = new DependenciesFileReader(logFactory, userMessageHelper);
        // Arrays.asList gives a fixed-size list backed by the array, unlike the growable lists
        // returned by the other two branches.
        return Arrays.asList(dependenciesFileReader.read(dependenciesFilePath));
    }

    private List<DependencyData> toListOfDependencyData(String[] dependencies) {
        List<DependencyData> result = new ArrayList<>();
        for(String dependency : dependencies) {
            // Each string is parsed on its own, and any exception from parse propagates out of
            // build().
            DependencyData dependencyData = DependencyData.parse(dependency);
            result.add(dependencyData);
        }
        return result;
    }

}
