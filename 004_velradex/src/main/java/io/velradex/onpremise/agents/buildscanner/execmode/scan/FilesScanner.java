/*
 * Scans compiled classes into a BuildScanData whose class-signature map is keyed by class name,
 * merging signatures that share a name and refining Groovy classes from their source files. The
 * constructor first resolves and checks a sources folder, then builds an optional custom
 * method-exclude filter from a rules file; both feed the signatures made in createClassSignature
 * and appendClassSignature. Groovy progress and folder errors go to the shared
 * GroovyHandlingMonitor singleton, and scan reports its collected status once the base scan
 * returns.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController.NotifMsgLevel;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.execmode.IncludeExcludeFilterFactory;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.groovy.GroovyFileHandler;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory.SignatureConfiguration;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory.SignatureConfiguration.SignatureType;
import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.instrument.filters.MethodSignatureExcludeFilter.CustomExcludeMethodFilter;
import io.velradex.onpremise.agents.instrument.filters.custom.CustomMethodExcludeRules;
import io.velradex.onpremise.agents.instrument.filters.custom.CustomRulesReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import static io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle.notifySuperUserMsg;
import static io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils.verifyFolderExists;
import static io.velradex.onpremise.agents.infra.utils.StringUtils.isNotEmpty;

/**
 * Builds a map where key is the class name and the value is the signature of this class.
 * Signatures of classes with the same name are merged; groovy classes are updated from their sources.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@ToString
public class FilesScanner extends ClassFilesScanner<BuildScanData> {
    private static Logger LOG = LogFactory.getLogger(FilesScanner.class);

    private ScanConfigurationInfo configurationInfo;
    /**
     * Holds all output of this scanner; getScannedData returns this same instance, so callers see
     * the live map rather than a snapshot.
     */
    private BuildScanData scanData = new BuildScanData();
    /**
     * Stays null when no rules file is configured, and is then passed as null to every signature
     * creation.
     */
    private CustomExcludeMethodFilter customExcludeMethodFilter;

    public FilesScanner(ScanModeArguments scanArguments, ScanConfigurationInfo configurationInfo) {
        super(scanArguments);
        this.configurationInfo = configurationInfo;
        // Must run before any class is appended, because appendClassSignature only reads Groovy
        // sources once a sources directory has been stored.
        tryResolveSourcesDir();
        initCustomRulesFilter();
    }

    @Override
    public BuildScanData scan(){
        BuildScanData scanResult = super.scan();
        // Runs after the base scan so the monitor can decide, from everything appended, whether to
        // warn about missing or unmatched sources.
        GroovyHandlingMonitor.INSTANCE.notifySourcesStatus();
        return scanResult;
    }

    @Override
    protected IncludeExcludeFilter createPackagesFilter() {
        return IncludeExcludeFilterFactory.createPackagesFilter(getScanArguments());
    }

    @Override
    protected ClassSignature createClassSignature(InputStream classStream) {
        return ClassSignatureFactory.createSignature(classStream, createSignatureConfiguration(), customExcludeMethodFilter);
    }

    @Override
    protected void appendClassSignature(ClassSignature classSignature) {
        // Groovy classes are refined from source only when a sources directory passed
        // verification; otherwise the bytecode signature is stored as is.
        if (classSignature.isGroovyClass() && (scanData.getSourcesDirectory() != null)){
            GroovyHandlingMonitor.INSTANCE.notifyGroovyDetected();
            updateBySourceData(classSignature);
        }

        String className = classSignature.getClassName();
        if (!scanData.getClassSignatures().containsKey(className)) {
            scanData.getClassSignatures().put(className, classSignature);
        } else {
            //handling of class with the same name
            ClassSignature existedSignature = scanData.getClassSignatures().get(className);
            existedSignature.addMethods(classSignature.getMethods());
            existedSignature.getLines().addAll(classSignature.getLines());
        }
    }

    private void updateBySourceData(ClassSignature classSignature) {
        String relativePath = classSignature.getRelativePath();
        try {
            String sourceCode = readSourceCode(relativePath);
            GroovyFileHandler groovyFileHandler = new GroovyFileHandler(classSignature, sourceCode);
            groovyFileHandler.updateFromSource();
            // A single successful read marks sources as matched for the whole run, so the "no
            // sources matched" warning appears only when every Groovy class failed.
            GroovyHandlingMonitor.INSTANCE.setSourcesMatch(true);
        } catch (Exception e){
            LOG.error("Could not read source code for file '{}', Error: '{}'", relativePath, e);
            // do not throw an exception - continue work (best effort)
        }
    }

    protected SignatureConfiguration createSignatureConfiguration() {
        return new SignatureConfiguration(
                SignatureType.codeScan,
                configurationInfo.isLineCoverageEnabled(),
                configurationInfo.isIgnoreAutoGeneratedMethods(),
                configurationInfo.isReportOnConstructors(),
                configurationInfo.isReportOnGettersAndSetters(),
                configurationInfo.isIgnoreMethodsWithoutLineNumbers());
    }

    @Override
    public BuildScanData getScannedData() {
        return scanData;
    }

    protected void initCustomRulesFilter() {
        String rulesFile = configurationInfo.getCustomFilterFile();
        if (StringUtils.isNotEmpty(rulesFile)) {
            CustomRulesReader reader = new CustomRulesReader(rulesFile);
            CustomMethodExcludeRules rules = reader.read();

            // The filter is built even when the rules turn out empty; only the notification below
            // depends on there being rules.
            customExcludeMethodFilter = new CustomExcludeMethodFilter(rules);

            if (!rules.isEmpty()) {
                notifySuperUserMsg(NotifMsgLevel.INFO,
                        String.format("scan will be executed with customRules; provided input:%s actual rules:%s",
                                rules, customExcludeMethodFilter.getAggregatedRules()));

            }
        }
    }

    private String readSourceCode(String relativePath) throws IOException {
        // Joins the verified sources directory with the class's relative path and converts to the
        // platform separator before reading as UTF-8.
        String fullPath = PathUtils.toSystemSeparator(PathUtils.join(scanData.getSourcesDirectory(), relativePath));
        return FileAndFolderUtils.readFile(fullPath, StandardCharsets.UTF_8);
    }

    private void tryResolveSourcesDir() {
        // An explicit source path wins; for example, an empty source path with workspace "/ws"
        // resolves to "/ws".
        String sourcesDir = isNotEmpty(getScanArguments().getSourcePath()) ?
                            getScanArguments().getSourcePath() :
                            getScanArguments().getWorkspacePath();
        LOG.info("Source directory resolved to be '{}'", sourcesDir);

        if (!verifySourcesDir(sourcesDir)){
            // On failure the directory is not stored, and the reason has already been recorded in
            // the monitor for the end-of-scan warning.
            return;
        }

        scanData.setSourcesDirectory(sourcesDir);
    }

    private boolean verifySourcesDir(String sourcesDir) {
        // Existence is checked before readability, so a missing folder reports "not exists" rather
        // than "unreadable".
        if(!verifyFolderExists(sourcesDir)){
            GroovyHandlingMonitor.INSTANCE.setFolderNotExistsError(sourcesDir);
            LOG.warn("Sources folder '{}' not exists, source scanning skipped", sourcesDir);
            return false;
        }

        if(!isFileCanRead(sourcesDir)){
            GroovyHandlingMonitor.INSTANCE.setCannotReadError(sourcesDir);
            LOG.warn("Cant read sources folder '{}', source scanning skipped", sourcesDir);
            return false;
        }

        return true;
    }

    private boolean isFileCanRead(String filepath){
        File file = new File(filepath);
        try {
            return file.canRead();
        } catch (Exception e){
            LOG.warn("Error while trying resolve permissions for '{}'. Error: {}", filepath, e);
            return false;
        }
    }
}
