/*
 * Collects the distinct, sorted package prefixes of scanned classes, cut to a configured number of
 * segments and ending in a wildcard. Each appended signature contributes one prefix to a TreeSet,
 * so duplicates collapse. handleArchive records whether the current archive is a .jar before
 * delegating, and isEmbeddedJarRelevant uses that flag to decide which nested jars to follow.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.execmode.IncludeExcludeFilterFactory;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.InputStream;
import java.util.Collection;
import java.util.TreeSet;

public class ModulesScanner extends ClassFilesScanner<Collection<String>> {
    private static Logger LOG = LogFactory.getLogger(ModulesScanner.class);

    private IncludeExcludeFilter embedJarsFilter = new IncludeExcludeFilter(null, "*.lib.*");
    /**
     * A TreeSet keeps prefixes unique and in natural string order.
     */
    private Collection<String> packages = new TreeSet<>();
    /**
     * Per-archive state, overwritten at the start of each handleArchive call.
     */
    private boolean isJarArchive = false;
    private int modulePathLength;

    public ModulesScanner(ScanModeArguments scanArguments) {
        super(scanArguments);
        modulePathLength = scanArguments.getModulePathLength();
    }

    @Override
    protected IncludeExcludeFilter createPackagesFilter() {
        return IncludeExcludeFilterFactory.createDependenciesFilter();
    }

    @Override
    protected void handleArchive(String archivePath) {
        // Lower-cased so "APP.JAR" also counts as a jar archive.
        isJarArchive = archivePath.toLowerCase().endsWith(".jar");
        super.handleArchive(archivePath);
    }

    @Override
    protected boolean isEmbeddedJarRelevant(String jarName) {
        // Nested jars are followed only inside archives that are not themselves .jar files, and
        // only when their name passes the embedded-jar filter.
        if (!isJarArchive && embedJarsFilter.filter(jarName)) {
            return true;
        }

        LOG.debug("Embedded jar '{}' was skiped", jarName);
        return false;
    }

    @Override
    public Collection<String> getScannedData() {
        return packages;
    }

    @Override
    protected ClassSignature createClassSignature(InputStream classStream) {
        return ClassSignatureFactory.createDefaultScanSignature(classStream);
    }

    @Override
    void appendClassSignature(ClassSignature classSignature) {
        // The package, passed through asPackage, is cut to modulePathLength segments before
        // insertion.
        packages.add(mostSignificantPath(asPackage( classSignature.getClassPackage()), modulePathLength));
    }


    public static String mostSignificantPath(String packageName, int pathLength) {
        final String WILD_CHAR = "*";
        final String DOT = ".";

        // String.split drops trailing empty strings, so "a.b." splits to two segments, the same as
        // "a.b".
        String[] pathSplit = packageName.split("\\.");
        // Example: "a.b.c" with length 2 gives "a.b.*"; "a.b." with length 2 is not longer, so it
        // gives "a.b.*"; "a.b" with length 2 gives "a.b*".
        if (pathSplit.length > pathLength) {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < pathLength; i++) {
                buf.append(pathSplit[i]).append(DOT);
            }
            buf.append(WILD_CHAR);
            return buf.toString();
        } else {
            return packageName + WILD_CHAR;
        }

    }


}
