/*
 * Scans compiled classes through the ClassFilesScanner base and gathers one ClassSignature per
 * class name into a single BuildScanData. Repeated class names are merged by adding methods and
 * lines to the first stored signature. The constructor resolves and checks a sources directory,
 * builds the custom method exclude filter, then the class annotation filter, all before any scan
 * runs. Groovy classes are updated from their UTF-8 source file when a sources directory was
 * accepted. Source directory problems, Groovy detection and source matches are reported to
 * GroovyHandlingMonitor, whose status is announced after each scan.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.execmode.IncludeExcludeFilterFactory;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.groovy.GroovyFileHandler;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.AnnotationsExcludedFilter;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.instrument.filters.MethodSignatureExcludeFilter;
import io.velradex.onpremise.agents.instrument.filters.custom.CustomMethodExcludeRules;
import io.velradex.onpremise.agents.instrument.filters.custom.CustomRulesReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.Data;
import lombok.EqualsAndHashCode;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * FilesScanner scans class files and collects a ClassSignature for each class
 * into the BuildScanData. Groovy classes are additionally updated from their sources
 * when a sources directory is available.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FilesScanner extends ClassFilesScanner<BuildScanData> {
    private static Logger log = LogFactory.getLogger(FilesScanner.class);
    private ScanConfigurationInfo configurationInfo;
    /**
     * Created with the scanner and returned by getScannedData; its sources directory stays null
     * when verification fails, which turns off every Groovy source update.
     */
    private BuildScanData scanData = new BuildScanData();
    /**
     * Stays null when no custom filter file is configured, and is passed to ClassSignatureFactory
     * in that state.
     */
    private MethodSignatureExcludeFilter.CustomExcludeMethodFilter customExcludeMethodFilter;
    private AnnotationsExcludedFilter annotationsExcludedFilter;

    /**
     * The base constructor must run first because tryResolveSourcesDir reads getScanArguments, and
     * configurationInfo must be assigned before initCustomRulesFilter and the annotation filter
     * read it.
     */
    public FilesScanner(ScanModeArguments scanArguments, ScanConfigurationInfo configurationInfo) {
        super(scanArguments);
        this.configurationInfo = configurationInfo;
        tryResolveSourcesDir();
        initCustomRulesFilter();
        this.annotationsExcludedFilter = new AnnotationsExcludedFilter(configurationInfo.getClassAnnotationsExcluded());
    }


    @Override
    public BuildScanData scan() {
        BuildScanData scanResult = super.scan();
        // Called only after the whole base scan, so the status reflects every detection and match
        // flag set while signatures were appended.
        GroovyHandlingMonitor.INSTANCE.notifySourcesStatus();
        return scanResult;
    }

    @Override
    protected IncludeExcludeFilter createPackagesFilter() {
        return IncludeExcludeFilterFactory.createPackagesFilter(getScanArguments());
    }

    @Override
    protected ClassSignature createClassSignature(InputStream classStream) {
        // A fresh signature configuration is built from the current configurationInfo for each
        // class stream.
        return ClassSignatureFactory.createSignature(classStream, createSignatureConfiguration(), customExcludeMethodFilter);
    }

    @Override
    protected void appendClassSignature(ClassSignature classSignature) {
        // The source update runs before the merge below, so the stored or merged signature already
        // carries the source-derived data.
        if (classSignature.isGroovyClass() && scanData.getSourcesDirectory() != null) {
            GroovyHandlingMonitor.INSTANCE.notifyGroovyDetected();
            updateBySourceData(classSignature);
        }

        String className = classSignature.getClassName();
        // The first signature for a name is kept. A later one with the same name contributes its
        // methods through addMethods, and its lines are appended to the existing line collection
        // rather than replacing it.
        if (!scanData.getClassSignatures().containsKey(className)) {
            scanData.getClassSignatures().put(className, classSignature);
        } else {
            ClassSignature existedSignature = scanData.getClassSignatures().get(className);
            existedSignature.addMethods(classSignature.getMethods());
            existedSignature.getLines().addAll(classSignature.getLines());
        }
    }

    /**
     * Any failure while reading or applying the source is logged and swallowed, so scanning
     * continues with the signature as the handler left it and no match is recorded.
     */
    private void updateBySourceData(ClassSignature classSignature) {
        String relativePath = classSignature.getRelativePath();
        try {
            String sourceCode = readSourceCode(relativePath);

            GroovyFileHandler groovyFileHandler = new GroovyFileHandler(classSignature, sourceCode);
            groovyFileHandler.updateFromSource();

            // Set after any one successful update and never reset to false here.
            GroovyHandlingMonitor.INSTANCE.setSourcesMatch(true);
        } catch (Exception e) {
            log.error("Could not read source code for file '{}', Error: '{}'", relativePath, e);
        }
    }

    protected ClassSignatureFactory.SignatureConfiguration createSignatureConfiguration(){
        // The signature type is fixed to codeScan and the final flag to false; the line-level
        // coverage version comes from the factory, and every other setting comes from
        // configurationInfo.
        return new ClassSignatureFactory.SignatureConfiguration(ClassSignatureFactory.SignatureConfiguration
                .SignatureType.codeScan, configurationInfo.isLineCoverageEnabled(), ClassSignatureFactory.getConfiguredLineLevelCoverageVersion(),
                configurationInfo.isIgnoreAutoGeneratedCode(),configurationInfo.isReportOnConstructors(),
                configurationInfo.isReportOnGettersAndSetters(), configurationInfo.isIgnoreMethodsWithoutLineNumbers(),
                configurationInfo.getClassAnnotationsExcluded(), configurationInfo.getMethodAnnotationsExcluded(), false);
    }

    @Override
    public BuildScanData getScannedData(){
        return scanData;
    }

    @Override
    boolean skipAutogenerated(){
        return configurationInfo.isIgnoreAutoGeneratedCode();
    }

    @Override
    boolean skipByClassAnnotationsExcluded(ClassSignature classSignature){
        // True when the annotation filter matches any annotation on the class.
        return annotationsExcludedFilter.matchAny(classSignature.getAnnotations());
    }


    protected void initCustomRulesFilter() {
        String rulesFile = configurationInfo.getCustomFilterFile();
        // With no rules file the filter stays null; a file whose rules are empty still yields a
        // filter but sends no notification.
        if(StringUtils.isNotEmpty(rulesFile)) {
            CustomRulesReader reader = new CustomRulesReader(rulesFile);
            CustomMethodExcludeRules rules = reader.read();
            customExcludeMethodFilter = new MethodSignatureExcludeFilter.CustomExcludeMethodFilter(rules);
            if (!rules.isEmpty()) {
                AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO, String.format("scan will be executed with customRules; provided input:%s actual rules:%s", rules, customExcludeMethodFilter.getAggregatedRules()));
            }
        }
    }

    private String readSourceCode(String relativePath) throws IOException {
        // The class's relative path is joined to the sources directory and converted to the
        // platform separator, so the source tree must mirror that relative layout.
        String fullPath = PathUtils.toSystemSeparator(PathUtils.join(scanData.getSourcesDirectory(), relativePath));

        return FileAndFolderUtils.readFile(fullPath, StandardCharsets.UTF_8);
    }

    private void tryResolveSourcesDir(){
        // A non-empty source path wins; otherwise the workspace path is used, for example an empty
        // source path with a workspace set resolves to the workspace.
        String sourcesDir = StringUtils.isNotEmpty(getScanArguments().getSourcePath()) ?
                getScanArguments().getSourcePath() :
                getScanArguments().getWorkspacePath();

        log.info("Source directory resolved to be '{}'", sourcesDir);
        // On rejection the sources directory is left unset rather than failing construction.
        if(!verifySourcesDir(sourcesDir)){
            return;
        }

        scanData.setSourcesDirectory(sourcesDir);
    }

    private boolean verifySourcesDir(String sourcesDir){
        // Existence is checked before readability so each case records its own monitor error and
        // warning.
        if (!FileAndFolderUtils.verifyFolderExists(sourcesDir)) {
            GroovyHandlingMonitor.INSTANCE.setFolderNotExistsError(sourcesDir);
            log.warn("Sources folder '{}' not exists, source scanning skipped", sourcesDir);
            return false;
        }
        if (!isFileCanRead(sourcesDir)) {
            GroovyHandlingMonitor.INSTANCE.setCannotReadError(sourcesDir);
            log.warn("Cant read sources folder '{}', source scanning skipped", sourcesDir);
            return false;
        }
        return true;
    }

    private boolean isFileCanRead(String filepath){
        File file = new File(filepath);

        try {
            // File.canRead can throw SecurityException when a security manager denies access; any
            // exception is logged and treated as unreadable.
            return file.canRead();
        } catch (Exception e) {
            log.warn("Error while trying resolve permissions for '{}'. Error: {}", filepath, e);
            return false;
        }
    }
}
