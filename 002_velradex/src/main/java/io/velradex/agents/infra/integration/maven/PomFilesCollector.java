package io.velradex.agents.infra.integration.maven;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.maven.entities.CollectedPomFiles;
import io.velradex.agents.infra.integration.maven.entities.PomFile;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Can collect pom files from a root directory.
 *
 */
@Data
@AllArgsConstructor
public class PomFilesCollector {
    private static final Logger LOGGER = IntegrationLogger.getLogger();

    public static final String POM_FILE_EXTENSION = "pom.xml";

    private final ExternalParentPomFinder externalParentPomFinder;

    private String directoryToCollect;

    private boolean recursive;

    public PomFilesCollector(ExternalParentPomFinder externalParentPomFinder, String directoryToCollect) {
        this(externalParentPomFinder, directoryToCollect, true);
    }

    /**
     * Collect the pom files of {@link PomFilesCollector#directoryToCollect} (recursively if {@code recursive} is set)
     * and create a {@link CollectedPomFiles} holding all collected pom files.
     */
    public CollectedPomFiles collect(){
        List<File> files;

        if (recursive){
            // The files-first order matters: the first element is later taken as the project root
            // pom.
            files = FileAndFolderUtils.collectFilesByExtensionRecursivelyFilesFirst(directoryToCollect, POM_FILE_EXTENSION);
        } else {
            files = FileAndFolderUtils.collectFolderFilesByExtention(directoryToCollect, POM_FILE_EXTENSION);
        }

        return createPomFiles(files);
    }

    /**
     * Creates a model object from list of pom files. That object holds some useful logic such as finding the root pom in a multi-module project.
     *
     * @return {@link CollectedPomFiles} with files created from the given {@code files}.
     */
    protected CollectedPomFiles createPomFiles(List<File> files){
        List<PomFile> pomFiles = new ArrayList<>();
        // For an empty list, both the root and the external parents are null, not empty.
        if (files.isEmpty()){
            return new CollectedPomFiles(null, null, pomFiles);
        }

        for (File file: files) {
            PomFile pomFile = new PomFile(file.getAbsolutePath());
            pomFiles.add(pomFile);
        }

        // The first collected file is taken to be the project root pom and the only start point of
        // the parent search.
        File projectRootPom = files.get(0);

        List<PomFile> externalParentPoms = Collections.emptyList();
        try {
            externalParentPoms = externalParentPomFinder.findExternalParentPoms(projectRootPom.getAbsolutePath());
        }
        catch (Exception e){
            LOGGER.warn("There was an error when checking for external parent pom files.", e);
        }

        if (externalParentPoms.isEmpty()){
            LOGGER.info("No external parent pom file detected.");
        } else {
            LOGGER.info("Integrating with external parent pom file(s): " +  externalParentPoms);
        }

        // A sublist view of pomFiles, not a copy: every pom except the root.
        List<PomFile> remainingPomFiles =  pomFiles.size() > 1 ? pomFiles.subList(1, pomFiles.size()) : new ArrayList<>();
        return new CollectedPomFiles(pomFiles.get(0), externalParentPoms, remainingPomFiles);
    }
}
