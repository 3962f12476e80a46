package io.velradex.agents.infra.integration.maven;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.maven.entities.PomFile;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 *
 * Finds whether a pom file has an external parent pom file, whether it is defined in a relative path,
 * in the Maven local repository, or in the directory path one level above the workspace.
 *
 */
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ExternalParentPomFinder {
    private static final Logger LOGGER = IntegrationLogger.getLogger();

    private static final String GROUP_ID_SEPARATOR = "\\.";
    private static final String CACHED_POM_FILE_NAME_SEPARATOR = "-";
    private static final String POM_IN_REPO_EXTENSION = ".pom";

    private String mavenLocalRepoPath;
    /**
     * When false, no parent search is done; the no-argument constructor sets it, so that finder
     * always returns an empty list.
     */
    private boolean modifyParentPomRelevant;

    public ExternalParentPomFinder(){
        this(null, false);
    }

    public ExternalParentPomFinder(String mavenLocalRepoPath) {
        this(mavenLocalRepoPath, true);
    }

    /**
     * @param rootPomPath the path of the root pom file in the project.
     * @return the paths of pom files that are the external parent pom of {@code rootPomPath}.
     *          If none are found return an empty list.
     */
    public List<PomFile> findExternalParentPoms(String rootPomPath) throws IOException {
        return findExternalParentPoms(rootPomPath, new ArrayList<PomFile>());
    }

    /**
     * Finds and collect all external parent poms, recursively.
     * For example, this method will list all the parent poms of pom file 1 if pom file 3 is the parent of pom file 2 and pom file 2 is the parent of pom file 1.
     */
    private List<PomFile> findExternalParentPoms(String rootPomPath, List<PomFile> results) throws IOException {
        // Recursion stops when no parent is found; a parent chain that loops back on itself would
        // recurse without end.
        String parentPath = findParentPath(rootPomPath);
        if(parentPath == null){
            return results;
        }
        results.add(new PomFile(parentPath, true));
        return findExternalParentPoms(parentPath, results);
    }

    /**
     * Find the parent of the given pom file in the following order:
     * <ul>
     *     <li>Through the 'relativePath' tag in the 'parent' section</li>
     *     <li>One level above the root worspace directory</li>
     *     <li>In the Maven local repository</li>
     * </ul>
     *
     * This method does not check transient (recursive) parent.
     * I.e. It will not look for parents of external parent files.
     *
     * @throws IOException if fails to find parent files but couldn't do all the necessary checks.
     */
    private String findParentPath(String rootPomPath) throws IOException {
        // Short-circuits before the pom is even parsed.
        if (!modifyParentPomRelevant) {
            return null;
        }

        LOGGER.debug("Looking for parent pom file of pom '{}'", rootPomPath);

        PomFile pomFile = new PomFile(rootPomPath);

        PomFile.ParentProject parentProject = pomFile.getParentProject();
        if (parentProject == null){
            return null;
        }

        // Relative parent paths are resolved against this directory, not the working directory.
        String projectDir = PathUtils.containingDir(rootPomPath);

        String declaredRelativeParentPath = parentProject.getRelativePath();
        String confirmedRelativeParentPath = checkForRelativePathToParent(declaredRelativeParentPath, projectDir);
        if (confirmedRelativeParentPath != null){
            return confirmedRelativeParentPath;
        }

        // If a user specified a relative path we respect that. If a parent file was not found there,
        // the validation will fail and the user will see that.
        if (declaredRelativeParentPath != null){
            // A declared but missing relative path stops the search; neither the directory above
            // nor the local repository is tried.
            LOGGER.warn("Relative parent path specified in '{}', but the file '{}' was not found.", rootPomPath, declaredRelativeParentPath);
            return null;
        }

        // The default for relative path is "../pom.xml"
        String usualParentPomPath = checkDirOneLevelAbove(pomFile.getParentProject().getProject(), projectDir);
        if (usualParentPomPath != null){
            return usualParentPomPath;
        }

        // The local repository is the last stage and is only used when a repository path was
        // given.
        if (StringUtils.isNullOrEmpty(mavenLocalRepoPath)) {
            LOGGER.debug("No Maven local repository path specified. Skipping check for external parent pom there.");
            return null;
        }

        LOGGER.debug("Looking for external parent pom in Maven local repository '{}'", mavenLocalRepoPath);

        // Returns null when group, artifact or version is missing, and isFileExists then gets
        // null.
        String pomInLocalRepoPath = pathInRepo(pomFile.getParentProject().getProject());

        if (FileAndFolderUtils.isFileExists(pomInLocalRepoPath)){
            logStatus(pomInLocalRepoPath, "local maven repository");
            return pomInLocalRepoPath;
        }

        return null;
    }

    /**
     * @param relativeParentPath -  declared relative path to check for parent pom file.
     * @param projectDir         - directory containing the pom file, whose parent we're looking for.
     * @return the path to parent pom if the {@code relativeParentPath} exists, or {@code null} if it doesn't.
     */
    private String checkForRelativePathToParent(String relativeParentPath, String projectDir){
        if (relativeParentPath != null){
            LOGGER.debug("Looking for external parent pom in relative path '{}'", relativeParentPath);
            // Made absolute so the result can be used again as the root of the next recursive
            // search.
            String parentPath = new File(PathUtils.join(projectDir, relativeParentPath)).getAbsolutePath();
            if (FileAndFolderUtils.isFileExists(parentPath)) {
                logStatus(relativeParentPath, "relative path");
                return parentPath;
            }
        }

        return null;
    }

    /**
     * Check if one of the pom files that exist one level above the projectDir is a parent pom of
     * the project.
     * Return the path of the parent file, or null if such file doesn't exist.
     *
     * @throws IOException if fails to find parent files.
     */
    private String checkDirOneLevelAbove(PomFile.Project project, String projectDir) throws IOException {
        String directoryAbove = PathUtils.containingDir(projectDir);

        // Every pom.xml in the parent directory is parsed, and a parent is matched by its project
        // coordinates, not its file name.
        List<File> pomsAbove = FileAndFolderUtils.collectFolderFilesByExtention(directoryAbove, PomFilesCollector.POM_FILE_EXTENSION);
        LOGGER.debug("Looking for external parent pom in path '{}'", directoryAbove);

        for(File pom : pomsAbove){
            String pomPath = pom.getAbsolutePath();
            PomFile pomAbove = new PomFile(pomPath);
            // Only the first matching pom is considered; when it is missing, the loop stops
            // instead of checking further files.
            if (pomAbove.getProject().equals(project)){
                if (FileAndFolderUtils.isFileExists(pomPath)) {
                    logStatus(pomPath, "directory one level above workspace");
                    return pomPath;
                } else {
                    break;
                }
            }
        }

        return null;
    }

    /**
     * @return the path of the pom file in maven cached repository
     *          according to the parent information from {@link PomFile.Project}.
     *
     *          The form of the path is:
     *
     *          {@code <mavenCachedRepo>/group/id/artifact/id/version/artifactId-version.pom}
     *
     *          For instance:
     *
     *          {@code C:\sealights-repository\com\sealights\maven-test\4\maven-test-4.pom}
     */
    private String pathInRepo(PomFile.Project project){
        String groupId = project.getGroupId();
        String artifactId = project.getArtifactId();
        String version = project.getVersion();
        if (StringUtils.isNullOrEmpty(groupId) || StringUtils.isNullOrEmpty(artifactId) || StringUtils.isNullOrEmpty(version)){
            return null;
        }

        List<String> pathParts = new ArrayList<>();

        pathParts.add(mavenLocalRepoPath);

        // The group id is split on literal dots, e.g. "com.velradex" gives the folders
        // com/velradex.
        List<String> groupIdPathParts = new ArrayList<>(Arrays.asList(groupId.split(GROUP_ID_SEPARATOR)));

        pathParts.addAll(groupIdPathParts);

        pathParts.add(artifactId);
        pathParts.add(version);
        // For example, artifact "maven-test" version "4" gives "maven-test-4.pom".
        pathParts.add(artifactId + CACHED_POM_FILE_NAME_SEPARATOR + version + POM_IN_REPO_EXTENSION);

        return PathUtils.join(pathParts.toArray(new String[0]));
    }

    private void logStatus(String parentPath, String searchStage){
        String message = String.format("Found external parent pom: '%s' in %s", parentPath, searchStage);
        IntegrationLogger.logStatus(message);
    }

}
