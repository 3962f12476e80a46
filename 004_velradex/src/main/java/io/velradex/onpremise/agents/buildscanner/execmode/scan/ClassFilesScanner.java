/*
 * Walks the workspace files chosen by the files filter and turns each class into a ClassSignature,
 * which subclasses build, collect and expose. It opens loose .class files and .jar/.war/.ear
 * archives, including jars nested directly inside an archive. scan drives the work: it collects
 * names, dispatches on extension, reports accumulated errors through the FileErrorsContainer, then
 * returns getScannedData(). Every class goes through one chain: strip WEB-INF/classes/, check the
 * always-excluded patterns, apply the packages filter built once in the constructor, then the
 * generated-code and annotation skips. A failing file or class is recorded and logged, and
 * scanning continues.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.execmode.IncludeExcludeFilterFactory;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.filefilters.Constants;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureHelper;
import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarInputStream;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.Data;

@Data
public abstract class ClassFilesScanner<T> {
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static Logger LOG = LogFactory.getLogger(ClassFilesScanner.class);

    public static final String JAR_EXT = ".jar";
    public static final String WAR_EXT = ".war";
    public static final String EAR_EXT = ".ear";

    private static final String NO_MATCHING_FILE_FOUND = "No matching files were found. ";
    private static final String EXACT_FILE_NAME_MSG = "The exact name is provided for included file, add the '*' before the file name and retry.";
    private static final String EXACT_FILE_PATH_NAME_MSG = "The exact path and name is provided for included file, validate that path is correct or add the '*' before the file name and retry.";

    private static final String CREATE_SIGNATURE_FAILURES = "Create class-signature failures: ";
    private static final String GENERATED_ANNOTATION = "Generated";

    /**
     * Filled by addFileError during a scan and reported once at the end of scan.
     */
    private FileErrorsContainer errorsContainer;
    private ScanModeArguments scanArguments;
    private IncludeExcludeFilter packagesFilter;

    public ClassFilesScanner(ScanModeArguments scanArguments) {
        errorsContainer = new FileErrorsContainer();
        this.scanArguments = scanArguments;
        // createPackagesFilter is abstract and runs inside the base constructor, before a
        // subclass's own field initializers have run.
        this.packagesFilter = createPackagesFilter();
    }

    public T scan() {
        List<String> collectedFiles = collectFilesNames4Scanning();

        if (collectedFiles.size() != 0) {
            // Backslashes are normalised to match the normalisation in extractClassName, so C:\ws
            // becomes C:/ws.
            String workspacePath = scanArguments.getWorkspacePath().replace('\\', '/');
            for (int i = 0; i < collectedFiles.size(); i++) {
                String file = collectedFiles.get(i);
                // Archive is tested before class file, and extensions are compared
                // case-insensitively, so "A.CLASS" is handled as a class file.
                if (!isArchive(file) && !isClassFile(file)) {
                    LOG.info("[Skipping file] - {} because it is not an archive or *.class file.", file);
                } else if (isArchive(file)) {
                    handleArchive(file);
                } else if (isClassFile(file)) {
                    handleClassFile(workspacePath, file);
                } else {
                    LOG.error("Not an archive or *.class file. We shouldn't get here.");
                }
            }

            // Failures from every file are reported together after the loop, prefixed with
            // CREATE_SIGNATURE_FAILURES.
            errorsContainer.notifyErrors(CREATE_SIGNATURE_FAILURES);
        } else {
            LOG.warn("No files to scan.");
        }

        return getScannedData();
    }

    /**
     * The default uses the workspace path, the recursion flag and the files filter from the
     * arguments. An empty result logs a diagnostic to both the console and the log.
     */
    protected List<String> collectFilesNames4Scanning() {
        IncludeExcludeFilter filesFilter = IncludeExcludeFilterFactory.createFilesFilter(scanArguments);
        List<String> collectedFiles = FilesCollector.collectWithFilter(scanArguments.getWorkspacePath(), scanArguments.isRecursive(), filesFilter);

        if (collectedFiles == null || collectedFiles.isEmpty()) {
            String msg = emptyScanReasonDiagnostic();
            CONSOLE_LOG.info(msg);
            LOG.warn(msg);
        } else {
            LOG.info("found {} files to be scanned (full print in DEBUG)", collectedFiles.size());
            LOG.debug("files to be scanned:\n{}", LogLevelToStringFormatter.toString(Level.DEBUG, collectedFiles));
        }

        return collectedFiles;
    }

    /**
     * Worked cases: filesIncluded "app.jar" has no '*' and no separator, so it gets the exact-name
     * hint. "lib/app.jar" on a '/' system gets the path hint. "*.jar" gets the plain message.
     * Because File.separatorChar is used, "lib/app.jar" counts as name-only on Windows.
     */
    private String emptyScanReasonDiagnostic() {
        // no files were scanned.
        String filesIncluded = scanArguments.getFilesIncluded();
        if (StringUtils.isNotEmpty(filesIncluded)) {
            // true if user provided exact match of include
            boolean exactMatch = filesIncluded.indexOf('*') == -1;
            // true if user didn't provide the path for the file name
            boolean fileNameOnly = filesIncluded.indexOf(File.separatorChar) == -1;
            if (exactMatch && fileNameOnly) {
                return NO_MATCHING_FILE_FOUND + EXACT_FILE_NAME_MSG;
            }

            if (exactMatch && !fileNameOnly) {
                return NO_MATCHING_FILE_FOUND + EXACT_FILE_PATH_NAME_MSG;
            }
        }

        return NO_MATCHING_FILE_FOUND;
    }

    protected void handleClassFile(String workspacePath, String file) {
        File f = new File(file);
        // A missing file is warned about and skipped; it is not added to the errors container.
        if (!f.exists()) {
            LOG.warn("File not found:'{}'", file);
            return;
        }

        try (InputStream classStream = new FileInputStream(file)) {
            handleClassSignature(extractClassName(workspacePath, file), classStream);
        } catch (Exception e) {
            addFileError(file, e);
        }
    }

    /**
     * If the archive cannot be opened, the problem is printed to the console only and not recorded
     * as a file error. Inside, .class entries are named by their path in the archive, .jar entries
     * go to handleEmbedJar when isEmbeddedJarRelevant allows, and other entries are ignored. These
     * suffix checks are case-sensitive.
     */
    protected void handleArchive(String file) {
        LOG.info("Handling archive '{}'", file);
        ZipFile zipFile = null;
        Enumeration<? extends ZipEntry> entries = null;

        try {
            zipFile = new ZipFile(file);
            entries = zipFile.entries();
        } catch (Exception e) {
            String errorMsg = String.format("Invalid file '%s'; error:%s", file, e.getMessage());
            CONSOLE_LOG.println(errorMsg);
            return;
        }

        try {
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                String entryName = e.getName();
                if (entryName.endsWith(".class")) {
                    LOG.debug("Handling zip class-entry '{}'", entryName);
                    InputStream classStream = zipFile.getInputStream(e);
                    handleClassSignature(entryName, classStream);
                } else if (entryName.endsWith(JAR_EXT) && isEmbeddedJarRelevant(entryName)) {
                    handleEmbedJar(e, zipFile);
                }
            }
            zipFile.close();
        } catch (Exception e) {
            addFileError(file, e);
        }
    }

    /**
     * Reads the nested jar sequentially. Each class is parsed from the same stream, positioned at
     * its entry, until getNextJarEntry moves on. Only .class entries are examined here, so jars
     * nested one level deeper are not opened. Errors are attributed to the nested jar's entry
     * name.
     */
    protected void handleEmbedJar(ZipEntry jarFileEntry, ZipFile parentZipFile) {
        LOG.info("Handling embedded jar '{}'", jarFileEntry.getName());
        try (JarInputStream is = new JarInputStream(parentZipFile.getInputStream(jarFileEntry))) {
            ZipEntry jarEntry;
            while ((jarEntry = is.getNextJarEntry()) != null) {
                if (!jarEntry.isDirectory() && jarEntry.getName().endsWith(".class")) {
                    LOG.debug("Handling jar-embedded class '{}'", jarEntry.getName());
                    handleClassSignature(jarEntry.getName(), is);
                }
            }
        } catch (Exception e) {
            addFileError(jarFileEntry.getName(), e);
        }
    }

    /**
     * Example: workspacePath "/home/ws" and file "/home/ws/com/acme/A.class". The replace gives
     * "/com/acme/A.class", and dropping the leading '/' gives "com/acme/A.class". If the workspace
     * path does not occur in the file, only the backslash normalisation applies.
     */
    private String extractClassName(String workspacePath, String file) {
        file = file.replace('\\', '/');
        int indexOfWorkspacePath = file.indexOf(workspacePath);
        if (indexOfWorkspacePath > -1) {
            file = file.substring(indexOfWorkspacePath);
        }
        String className = file.replace(workspacePath, "");

        if (className.indexOf('/') == 0) {
            className = className.substring(1);
        }

        return className;
    }

    private void handleClassSignature(String classFileName, InputStream classStream) {
        try {
            // Stripping happens first so the exclusion patterns see paths relative to the classes
            // root. The signature is created only after the exclusion check, so excluded classes
            // are never parsed.
            classFileName = stripWebInfPrefix(classFileName);

            for (Pattern pattern : Constants.ALWAYS_EXCLUDED_FROM_SCAN) {
                if (pattern.matcher(classFileName).matches()) {
                    LOG.debug("Class '{}' was skipped, it is always excluded", classFileName);
                    return;
                }
            }

            ClassSignature classSignature = createClassSignature(classStream);
            // The packages filter tests the class name from the parsed signature, not the file
            // name.
            if (!getPackagesFilter().filter(classSignature.getClassName())) {
                LOG.debug("Class '{}' was skipped due to filter:'{}'", classFileName, getPackagesFilter());
            } else if (skipAutogenerated() && ClassSignatureHelper.hasClassAnnotation(classSignature, GENERATED_ANNOTATION)) {
                LOG.debug("Class '{}' was skipped, it is generated code", classFileName);
            } else if (skipByClassAnnotationsExcluded(classSignature)) {
                LOG.debug("Class '{}' was skipped due to its excluded class annotations", classFileName);
            } else {
                appendClassSignature(classSignature);
            }
        } catch (Exception e) {
            addFileError(classFileName, e);
        }
    }

    /**
     * Example: "WEB-INF/classes/com/A.class" becomes "com/A.class". Names without the prefix are
     * returned unchanged.
     */
    private String stripWebInfPrefix(String classFileName) {
        String webInfPrefix = "WEB-INF/classes/";
        if (classFileName.startsWith(webInfPrefix)) {
            return classFileName.substring(webInfPrefix.length());
        }
        return classFileName;
    }

    /**
     * Example: "com/acme/A" becomes "com.acme.A". Any ".class" suffix is kept.
     */
    protected static String asPackage(String file) {
        return file.replace("/", ".");
    }

    /**
     * By default every nested jar is scanned; subclasses can override this to narrow it.
     */
    protected boolean isEmbeddedJarRelevant(String jarName) {
        return true;
    }

    private boolean isArchive(String file) {
        String fileNameLowerCase = file.toLowerCase();
        if (!fileNameLowerCase.endsWith(JAR_EXT) &&
                !fileNameLowerCase.endsWith(WAR_EXT) &&
                !fileNameLowerCase.endsWith(EAR_EXT)) {
            return false;
        }

        return true;
    }

    private boolean isClassFile(String file) {
        String fileNameLowerCase = file.toLowerCase();
        return fileNameLowerCase.endsWith(".class");
    }

    /**
     * Records the error for the end-of-scan report and logs it, without interrupting the scan.
     */
    private void addFileError(String fileName, Exception error) {
        getErrorsContainer().addFileError(fileName, error);
        LOG.error("Failed to scan '{}', e", fileName, error);
    }

    // abstract methods

    public abstract T getScannedData();

    /**
     * Called from the base constructor, so an override must not rely on fields its own class
     * initializes.
     */
    protected abstract IncludeExcludeFilter createPackagesFilter();

    protected abstract ClassSignature createClassSignature(InputStream classStream);

    /**
     * add the classSignature to the result list
     *
     * @param classSignature
     */
    abstract void appendClassSignature(ClassSignature classSignature);

    /**
     * Whether classes marked as generated (annotated with 'Generated') are left out of the scan.
     */
    abstract boolean skipAutogenerated();

    /**
     * Whether the class is left out of the scan because of its class annotations.
     */
    abstract boolean skipByClassAnnotationsExcluded(ClassSignature classSignature);
}
