/*
 * Saves and logs the bytecode before and after transformation for classes picked by a
 * comma-separated filter in the system property sl.debug.printBeforeAfterByteCodeClassFilter. A
 * lazily created singleton fixes a timestamped folder under the temp directory when it is built,
 * with "before" and "after" subfolders. printDumpAndReturn sits in a transformer's return path: it
 * hands back the transformed bytes unchanged and, for matching classes, logs both versions through
 * ClassDumper and writes them as .class files. On shutdown, sendBlobsOnShutDown zips both
 * subfolders and uploads the archives as blobs, if sending is switched on and the filter is set.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.commons.utils.ZipUtils;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.BlobsServiceProxyHandler;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.PatternSyntaxException;

import io.velradex.dependencies.org.apache.commons.io.FileUtils;
import io.velradex.dependencies.org.slf4j.Logger;

public class DebugClassDumper {

    private static DebugClassDumper instance;
    private static final Logger LOG = LogFactory.getLogger(DebugClassDumper.class);

    public static final String BYTE_CODE_DUMP_BLOB_TYPE = "byteCodeDump";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH-mm-ss";
    public static final String MILLISECONDS_TIME_FORMAT = "mm-ss-SSS";

    public String baseDumpsDir;

    /**
     * Entries are split on commas without trimming, so spaces around a comma become part of an
     * entry; the array is empty when the dumper is disabled.
     */
    private final String[] filterList;

    private final Path beforeInstrumentationDumpDir;
    private final Path afterInstrumentationDumpDir;
    private final Path beforeInstrumentationDumpZip;
    private final Path afterInstrumentationDumpZip;

    private final boolean enabled;

    private DebugClassDumper() {
        // Second-resolution timestamp taken once per instance, so every dump of this instance
        // lands under one folder.
        String dumpPrefix = getDumpPrefix(DATE_FORMAT);

        String tmpDir = SystemPropertiesHelper.getStrProperty("java.io.tmpdir", "/tmp");

        baseDumpsDir = tmpDir + "/sl/class-dumps";

        // With tmp dir /tmp and prefix P this gives /tmp/sl/class-dumps/P/P-before and
        // .../P/P-after, and each zip sits beside its folder.
        beforeInstrumentationDumpDir = Paths.get(baseDumpsDir, dumpPrefix, dumpPrefix + "-before");
        afterInstrumentationDumpDir = Paths.get(baseDumpsDir, dumpPrefix, dumpPrefix + "-after");
        beforeInstrumentationDumpZip = Paths.get(baseDumpsDir, dumpPrefix, dumpPrefix + "-before.zip");
        afterInstrumentationDumpZip = Paths.get(baseDumpsDir, dumpPrefix, dumpPrefix + "-after.zip");

        String printBeforeAndAfterByteCodeClassFilter = System.getProperty("sl.debug.printBeforeAfterByteCodeClassFilter");

        if (printBeforeAndAfterByteCodeClassFilter != null && !printBeforeAndAfterByteCodeClassFilter.isEmpty()) {
            enabled = true;
            filterList = printBeforeAndAfterByteCodeClassFilter.split(",");
        }
        else {
            LOG.info("debugClassDumper is disabled");
            filterList = new String[0];
            enabled = false;
        }
    }

    /**
     * Synchronized so that concurrent callers create only one instance and therefore one dump
     * folder.
     */
    public static synchronized DebugClassDumper getInstance() {
        if (instance == null) {
            instance = new DebugClassDumper();
        }

        return instance;
    }

    public byte[] printDumpAndReturn(String className, byte[] classBytes, byte[] transformedClassBytes) {
        if (!enabled) return transformedClassBytes;

        // Filter entries are written with dots while the className argument uses slashes, e.g.
        // com/example/Foo becomes com.example.Foo.
        String dotClassName = className.replace('/', '.');
        for (String filterLine : filterList) {
            // An entry matches either as a literal name, ignoring case, or as a regular expression
            // over the whole name; the first match dumps once and ends the loop.
            if (dotClassName.equalsIgnoreCase(filterLine) ||
                    matchesFilter(dotClassName, filterLine)
            ) {
                writeDebugByteCode(className, classBytes, transformedClassBytes, dotClassName);
                break;
            }
        }

        return transformedClassBytes;
    }

    private void writeDebugByteCode(String className, byte[] classBytes, byte[] transformedClassBytes, String dotClassName) {
        // One minute-second-millisecond marker is shared by the before and after copies, so the
        // pair can be matched and repeated transforms of a class get separate files.
        String classMarker = getDumpPrefix(MILLISECONDS_TIME_FORMAT);

        LOG.info("before transformation");
        ClassDumper.dumpClass(className, classBytes, classMarker);
        writeByteCodeToFile(beforeInstrumentationDumpDir, dotClassName, classBytes, classMarker);

        LOG.info("after transformation");
        ClassDumper.dumpClass(className, transformedClassBytes, classMarker);
        writeByteCodeToFile(afterInstrumentationDumpDir, dotClassName, transformedClassBytes, classMarker);
    }

    private void writeByteCodeToFile(Path dumpDir, String dotClassName, byte[] classBytes, String classMarker) {
        // E.g. com.example.Foo with marker 05-12-345 gives com.example.Foo-05-12-345.class.
        Path filePath = dumpDir.resolve(dotClassName + "-" + classMarker + ".class");
        try {
            // Folders are created on the first write, so they exist only after a class has
            // matched.
            Files.createDirectories(filePath.getParent());
            // false means the file is overwritten rather than appended to.
            FileUtils.writeByteArrayToFile(filePath.toFile(), classBytes, false);
        } catch (IOException e) {
            LOG.warn("", e);
        }
    }

    public static void sendBlobsOnShutDown(
            String buildSessionId,
            String token,
            String server,
            String proxy){
        // Both the send property and an enabled dumper are required; getInstance here builds the
        // singleton if nothing has called it yet.
        boolean sendClassDumpsOnShutdown = SystemPropertiesHelper.getBoolProperty("sl.debug.sendClassDumpsOnShutdown");
        if (!sendClassDumpsOnShutdown) return;

        DebugClassDumper debugClassDumper = DebugClassDumper.getInstance();
        if (!debugClassDumper.enabled) return;

        LOG.info("send before and after instrumentation byte code dumps");
        BlobsServiceProxyHandler blobsServiceProxyHandler = new BlobsServiceProxyHandler(token, server, proxy);
        // A packing failure is only logged, and both uploads are still attempted.
        debugClassDumper.createZipArchives();

        blobsServiceProxyHandler.sendBlobData(buildSessionId, BYTE_CODE_DUMP_BLOB_TYPE, debugClassDumper.beforeInstrumentationDumpZip);
        blobsServiceProxyHandler.sendBlobData(buildSessionId, BYTE_CODE_DUMP_BLOB_TYPE, debugClassDumper.afterInstrumentationDumpZip);
    }

    private void createZipArchives() {
        try {
            ZipUtils.pack(beforeInstrumentationDumpDir, beforeInstrumentationDumpZip);
            ZipUtils.pack(afterInstrumentationDumpDir, afterInstrumentationDumpZip);
        } catch (IOException e) {
            LOG.warn("", e);
        }
    }

    private static boolean matchesFilter(String dotClassName, String filterLine) {
        try {
            // String.matches requires the whole name to match, so a package needs a pattern like
            // com\.example\..* rather than a bare prefix.
            return dotClassName.matches(filterLine);
        } catch (PatternSyntaxException e) {
            // An entry that is not a valid regular expression only matches exactly.
            return false;
        }
    }

    private static String getDumpPrefix(String dateFormat) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(dateFormat).format(new Date());
    }
}
