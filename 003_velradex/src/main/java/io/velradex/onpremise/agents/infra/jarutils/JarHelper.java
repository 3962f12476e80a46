/*
 * Extracts entries of an open jar into files on disk and lists a jar's entries. createTempFile
 * builds the target path from the sl.fileStorage system property, falling back to java.io.tmpdir,
 * and copies the entry there through jarEntryToFile. Failures in createTempFile and closeJar are
 * logged to the console instead of being thrown.
 */
package io.velradex.onpremise.agents.infra.jarutils;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarHelper {

	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

	public static void jarEntryToFile(JarFile jar, JarEntry entry, String destFileName) throws IOException {
        File newEntryFile = new File(destFileName);
        
        InputStream in = null;
        OutputStream out = null;
        try {
            in = jar.getInputStream(entry);
            // FileOutputStream replaces any existing file at the destination.
            out = new FileOutputStream(newEntryFile);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until the stream reports no more bytes.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            
        } finally {
            if(out != null) {
                out.close();
            }
            if(in != null) {
                in.close();
            }
        }
    }
	
	
	public static List<JarEntry> jarEntriesAsList(JarFile jar) throws Exception {
        List<JarEntry> entriesList = new ArrayList<JarEntry>();
        Enumeration<JarEntry> entryEnumeration = jar.entries();
        while(entryEnumeration.hasMoreElements()) {
            entriesList.add(entryEnumeration.nextElement());
        }
        return entriesList;
    }


	public static String createTempFile(JarFile jar, JarEntry entry, String name) {
		String fileStorage = System.getProperty("sl.fileStorage");
		String tempDir = fileStorage != null ? fileStorage : System.getProperty("java.io.tmpdir");
		// Example: with sl.fileStorage unset, java.io.tmpdir "/tmp" and name "a.jar" on a system
		// using "/", the path is "/tmp/a.jar".
		String newFileName = tempDir + File.separatorChar + name;

		try {
			jarEntryToFile(jar, entry, newFileName);
		}
		catch (Exception e) {
			// Any failure, such as a missing directory, is reported to the caller only as a null
			// result.
			CONSOLE_LOG.info("Error while trying to write  to file. Error: {}", e);
			return null;
		}

		return newFileName;
	}

	public static void closeJar(JarFile jar) {

		if (jar != null) {
			try {
				jar.close();
			} catch (IOException e) {
				CONSOLE_LOG.info("Error while trying to close jar '{}' ", jar.getName(), e);
			}
		}
	}
}
