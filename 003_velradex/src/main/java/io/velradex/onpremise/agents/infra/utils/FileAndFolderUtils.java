package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.velradex.dependencies.org.slf4j.Logger;

import lombok.experimental.UtilityClass;

@UtilityClass
public class FileAndFolderUtils {

    private static final Logger LOG = LogFactory.getLogger(FileAndFolderUtils.class);

    /**
     * The absolute, normalized form of the path; null for null or an invalid path, "" for "".
     */
    public static String resolveAbsolutePath(String path) {
        if (path == null) {
            return null;
        }
        if (path.isEmpty()) {
            // "" is returned as is; otherwise toAbsolutePath would turn it into the working
            // directory.
            return path;
        }
        try {
            // Normalizing after making the path absolute resolves "." and ".."; e.g. "a/../b"
            // under /work gives "/work/b".
            return Paths.get(path).toAbsolutePath().normalize().toString();
        } catch (InvalidPathException e) {
            LOG.warn("Invalid path '{}': {}", path, e.getMessage());
            return null;
        }
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFolderExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * Creates the folder with its parents if missing; true if the folder exists afterwards.
     */
    public static boolean verifyFolderExists(String folderPath) {
        File folder = new File(folderPath);
        // The second isDirectory covers the folder being created by someone else between the check
        // and mkdirs, when mkdirs returns false.
        return folder.isDirectory() || folder.mkdirs() || folder.isDirectory();
    }

    /**
     * Creates the folder that holds the given file if missing; true if it exists afterwards.
     */
    public static boolean verifyFolderExists(File file) {
        return verifyParentsExist(file);
    }

    /**
     * Creates the parent folders of the file if missing; true if they exist afterwards.
     */
    public static boolean verifyParentsExist(File file) {
        // Using the absolute file gives a bare name like "out.txt" the working directory as its
        // parent instead of null.
        File parent = file.getAbsoluteFile().getParentFile();
        // A null parent, as for a root, counts as existing.
        return parent == null || parent.isDirectory() || parent.mkdirs() || parent.isDirectory();
    }

    /**
     * Deletes the file if it exists; false when it could not be deleted.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            // A null or missing file counts as deleted.
            return true;
        }
        boolean deleted = file.delete();
        if (!deleted) {
            LOG.warn("Failed to delete file '{}'", file.getAbsolutePath());
        }
        return deleted;
    }

    /**
     * Deletes everything inside the folder, keeping the folder itself.
     */
    public static void clearDirectory(File folder) throws IOException {
        File[] children = folder.listFiles();
        // listFiles gives null when the folder is missing or cannot be listed; nothing is deleted
        // then.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A folder is emptied first because Files.delete fails on a non-empty directory.
                clearDirectory(child);
            }
            // The first deletion that fails throws and leaves the remaining entries in place.
            Files.delete(child.toPath());
        }
    }

    public static void copyFile(String sourcePath, String targetPath) throws IOException {
        // The target is overwritten if present; its folder must already exist.
        Files.copy(Paths.get(sourcePath), Paths.get(targetPath), StandardCopyOption.REPLACE_EXISTING);
    }

    public static String readFile(String path, Charset charset) throws IOException {
        // The whole file is read into memory.
        return new String(Files.readAllBytes(Paths.get(path)), charset);
    }

    public static String join(String folder, String path) {
        return PathUtils.join(folder, path);
    }

    /**
     * The file, created empty (with its folders) if missing.
     */
    public static File getOrCreateFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            verifyParentsExist(file);
            // A false result, when the file appeared meanwhile, is fine: the file exists either
            // way.
            file.createNewFile();
        }
        return file;
    }

    /**
     * Writes the text as UTF-8 into a new zip file holding one entry, named as the zip file
     * without its extension.
     */
    public static void writeAllTextToZipFile(String text, String zipFilePath) throws IOException {
        File zipFile = new File(zipFilePath);
        verifyParentsExist(zipFile);
        // For example, "report.json.zip" gives the entry "report.json". A name without ".zip" is
        // used unchanged.
        String entryName = zipFile.getName().replaceAll("\\.zip$", "");
        // FileOutputStream replaces an existing file of that name.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zos.putNextEntry(new ZipEntry(entryName));
            zos.write(text.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
    }

    /**
     * The files directly in the folder whose name ends with the extension.
     */
    public static List<File> collectFolderFilesByExtention(String folderPath, String extension) {
        List<File> result = new ArrayList<>();
        File[] children = new File(folderPath).listFiles();
        if (children != null) {
            for (File child : children) {
                // The match is case-sensitive and plain text, so the extension "json" also matches
                // "a.xjson".
                if (child.isFile() && child.getName().endsWith(extension)) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * The files in the folder and all its sub folders whose name ends with the extension.
     */
    public static List<File> collectFilesByExtentionRecursively(String folderPath, String extension) {
        List<File> result = new ArrayList<>();
        collectRecursively(new File(folderPath), extension, false, result);
        return result;
    }

    /**
     * Like {@link #collectFilesByExtentionRecursively}, but each folder's own files come before
     * those of its sub folders, so the first file is the one closest to the root.
     */
    public static List<File> collectFilesByExtensionRecursivelyFilesFirst(String folderPath, String extension) {
        List<File> result = new ArrayList<>();
        collectRecursively(new File(folderPath), extension, true, result);
        return result;
    }

    /**
     * The nearest existing file or folder among the given file and its ancestors; null if none
     * exists.
     */
    public static File discoverFirstRealFolderOrFile(File file) {
        File current = file;
        // This walks up the path; e.g. /a/b/c.txt with only /a existing gives /a.
        while (current != null && !current.exists()) {
            current = current.getParentFile();
        }
        return current;
    }

    /**
     * The paths of the given list that do not exist; with filterNonexistent they are also removed
     * from the given list.
     */
    public static List<String> getAndFilterNonexistentFiles(List<String> files, boolean filterNonexistent) {
        List<String> nonexistent = new ArrayList<>();
        // The iterator is needed because removing from the list directly during the loop throws
        // ConcurrentModificationException. With filterNonexistent the list must support removal.
        Iterator<String> iterator = files.iterator();
        while (iterator.hasNext()) {
            String file = iterator.next();
            if (!new File(file).exists()) {
                nonexistent.add(file);
                if (filterNonexistent) {
                    iterator.remove();
                }
            }
        }
        return nonexistent;
    }

    /**
     * The folder holding the jar (or classes folder) this class was loaded from, URL-decoded.
     */
    public static String getContainingFolder() {
        File location = new File(getThisJarAbsolutePath());
        // When running from a classes folder, that folder itself is returned, not its parent.
        return location.isDirectory() ? location.getAbsolutePath() : location.getParent();
    }

    /**
     * The URL-decoded absolute path of the jar (or classes folder) this class was loaded from.
     */
    public static String getThisJarAbsolutePath() {
        String path = FileAndFolderUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        try {
            // The URL path keeps percent escapes such as %20 for a space; decoding turns it into a
            // real file path.
            path = URLDecoder.decode(path, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            LOG.warn("Failed to decode path '{}'", path);
        }
        return new File(path).getAbsolutePath();
    }

    private static void collectRecursively(File folder, String extension, boolean filesFirst, List<File> result) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        List<File> subFolders = new ArrayList<>();
        for (File child : children) {
            if (child.isDirectory()) {
                // With filesFirst, sub folders wait until all files of this folder are collected;
                // otherwise they are entered in listing order. listFiles order depends on the file
                // system.
                if (filesFirst) {
                    subFolders.add(child);
                } else {
                    collectRecursively(child, extension, false, result);
                }
            } else if (child.getName().endsWith(extension)) {
                result.add(child);
            }
        }
        for (File subFolder : subFolders) {
            collectRecursively(subFolder, extension, true, result);
        }
    }
}
