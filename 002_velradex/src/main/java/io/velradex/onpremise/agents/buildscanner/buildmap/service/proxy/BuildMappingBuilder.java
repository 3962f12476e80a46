/*
 * Assembles a build-mapping request from scanned class signatures, scan arguments and
 * configuration. A static factory resolves the source-control type and integration first; build()
 * then turns signatures into file data, asks the integration for repository info and commit
 * indexes on those files, builds metadata from that info, and adds dependencies from the
 * arguments. The metadata builder and integration are created once per builder and reused on every
 * build() call.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.BuildMappingRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.ConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.DependencyData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.FileData;
import io.velradex.onpremise.agents.buildscanner.main.cli.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMInfo;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMIntegration;
import io.velradex.onpremise.agents.buildscanner.scm.utils.SCMIntegrationFactory;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.velradex.dependencies.org.slf4j.Logger;

public class BuildMappingBuilder {
	
	private static Logger LOG = LogFactory.getLogger(BuildMappingBuilder.class);

    private ScanModeArguments scanArguments;

    private Map<String, ClassSignature> classNameToSignatures;

    private ConfigurationInfo configurationInfo;

    private SCMIntegration scmIntegation;

    private SCMInfo scmInfo;

    private MetaDataBuilder metaDataBuilder;

    /**
     * Resolves the source-control type from the arguments and configuration, then creates the
     * matching integration; the same type string also goes to the metadata builder, so both agree.
     */
    public static BuildMappingBuilder createBuilder(ScanModeArguments scanArguments, 
			    						Map<String, ClassSignature> classNameToSignatures, 
			    						ConfigurationInfo configurationInfo) {
    	String scmType = SCMIntegrationFactory.resolveScmType(scanArguments, configurationInfo);
		SCMIntegration scmIntegration = SCMIntegrationFactory.createScmIntegration(scanArguments, scmType);

		return new BuildMappingBuilder(
								scanArguments,
								classNameToSignatures,
								configurationInfo,
								scmIntegration,
								scmType);    										
    }
    
    /**
     * Stores the inputs and creates the metadata builder with the resolved type.
     */
    protected BuildMappingBuilder(ScanModeArguments scanArguments, 
			    								Map<String, ClassSignature> classNameToSignatures, 
			    								ConfigurationInfo configurationInfo, 
			    								SCMIntegration scmIntegration,
			    								String scmType) {
        this.scanArguments = scanArguments;
        this.classNameToSignatures = classNameToSignatures;
        this.configurationInfo = configurationInfo;
        this.scmIntegation = scmIntegration;
        this.metaDataBuilder = new MetaDataBuilder(scanArguments, configurationInfo, scmType);
    }

    /**
     * File data must exist before fillCommitIndexes runs, because that call receives the list.
     */
    public BuildMappingRequest build() {
        FileDataBuilder mapper = new FileDataBuilder();
        List<FileData> fileData = mapper.build(classNameToSignatures);

        // The result is kept in a field and replaced on each call.
        scmInfo = scmIntegation.discoverScmInfo(configurationInfo.getCommitHistoryLength(), scanArguments);
        scmIntegation.fillCommitIndexes(scanArguments, scmInfo, fileData);

        // Metadata has to receive the source-control info before build() is called on it, or the
        // info is missing from the metadata.
        metaDataBuilder.setScmInformation(scmInfo);
        
        Map<String, Object> meta = metaDataBuilder.build();
        
        List<DependencyData> dependencies = createDependencies();

        BuildMappingRequest request = new BuildMappingRequest(meta, configurationInfo, fileData, dependencies);

        LOG.debug("Created {}", request);

        return request;
    }

    public SCMIntegration getScmIntegration() {
        return scmIntegation;
    }

    private List<DependencyData> toListOfDependencyData(String[] dependencies){
        List<DependencyData> result = new ArrayList<>();
        for (String dependency : dependencies) {
            DependencyData dependencyData = DependencyData.parse(dependency);
            result.add(dependencyData);
        }
        return result;
    }

    /**
     * Arrays.asList returns a fixed-size list, so callers cannot add to this result.
     */
    private List<DependencyData> fromFile(String dependenciesFilePath){
        DependenciesFileReader dependenciesFileReader = new DependenciesFileReader();
        return Arrays.asList(dependenciesFileReader.read(dependenciesFilePath));
    }

    /**
     * An inline list wins over a file: with dependencies {"a"} and a file path both set, only "a"
     * is used. An empty array counts as absent and falls through to the file. With neither, a new
     * empty, growable list is returned.
     */
    protected List<DependencyData> createDependencies() {
        String[] dependencies = scanArguments.getDependencies();
        if(dependencies != null && dependencies.length > 0){
            return toListOfDependencyData(dependencies);
        }
        if(scanArguments.getDependenciesFile() != null){
            return fromFile(scanArguments.getDependenciesFile());
        }
        return new ArrayList<>();
    }
}
