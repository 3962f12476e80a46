/*
 * Builds class signatures from a jar or zip archive. analyze walks every entry: .class entries
 * that pass the include/exclude filter are parsed by ClassSignatureFactory using the
 * line-coverage, constructor, getter/setter and missing-line-number settings from
 * ConfigurationInfo, and nested .jar entries are opened in memory and scanned the same way by
 * createSignatureFromJar. The result maps entry paths to signatures.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.javaBuildAgent.entity.ConfigurationInfo;
import io.velradex.onpremise.agents.commons.IncludeExcludeFilter;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.signatures.ClassSignature;
import io.velradex.onpremise.agents.commons.signatures.ClassSignatureFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ArchiveAnalyzer {

    private ILogger logger;
    private IncludeExcludeFilter classesFilter;
    private UserMessageHelper userMessageHelper;
    private ClassSignatureFactory classSignatureFactory = new ClassSignatureFactory();
    private ConfigurationInfo configurationInfo;

    public ArchiveAnalyzer(ILogFactory logFactory, IncludeExcludeFilter classesFilter, UserMessageHelper userMessageHelper, ConfigurationInfo configurationInfo){
        this.logger = logFactory.getLogger("ArchiveAnalyzer");
        this.classesFilter = classesFilter;
        this.userMessageHelper = userMessageHelper;
        this.configurationInfo = configurationInfo;
    }

   /**
    * Returns null for an archive the zip reader rejects, throws a RuntimeException for other open
    * failures, and for an I/O error mid-scan prints the stack trace and returns the signatures
    * gathered so far.
    */
   public Map<String, ClassSignature> analyze(String jarPath){
       Map<String, ClassSignature> fileEntriesToClassSignatures = new HashMap<>();
       ZipFile zipFile = null;
       Enumeration<? extends ZipEntry> entries = null;

       try {
           zipFile = new ZipFile(jarPath);
           entries = zipFile.entries();

       } catch (ZipException e){
           String errorMsg = "Invalid file : " + jarPath  + "\n" + e.getMessage();
           userMessageHelper.println(errorMsg);
           return null;
       } catch (IOException | SecurityException e) {
           throw new RuntimeException(e);
       }

       String entryName;
       try {
           while(entries.hasMoreElements()){
                ZipEntry zipEntry = entries.nextElement();
                entryName = zipEntry.getName();

                if(entryName.endsWith(".class")){
                    // The filter sees the entry path with slashes turned into dots and the suffix
                    // kept, e.g. com/acme/Foo.class becomes com.acme.Foo.class.
                    if (classesFilter.filter(entryName.replace('/', '.'))) {
                        logger.info("processing: {}", entryName);
                        InputStream classStream = zipFile.getInputStream(zipEntry);
                        ClassSignature classSignature = ClassSignatureFactory.createSignatureForFile(classStream,
                                configurationInfo.getIsLineCoverageEnabled(),
                                configurationInfo.isReportOnConstructors(),
                                configurationInfo.isReportOnGettersAndSetters(),
                                configurationInfo.isIgnoreMethodsWithoutLineNumbers());
                        // Keys are raw entry paths, so a class with the same path inside a nested
                        // jar later overwrites this one through putAll.
                        fileEntriesToClassSignatures.put(entryName, classSignature);
                    }
                }else if(entryName.endsWith(".jar")){
                    Map<String, ClassSignature> classesSignature = createSignatureFromJar(zipEntry, zipFile);
                    fileEntriesToClassSignatures.putAll(classesSignature);
                }
            }
            zipFile.close();

       } catch (IOException e) {
           e.printStackTrace();
       }

       return fileEntriesToClassSignatures;
   }

    /**
     * Reads the nested jar as a stream from the parent archive without extracting it; any failure
     * is logged and rethrown as a RuntimeException, which ends the whole analyze call.
     */
    private Map<String, ClassSignature> createSignatureFromJar(ZipEntry childFile, ZipFile parentFile) {
        Map<String, ClassSignature> classesSignature = new HashMap<>();
        InputStream jarStream;
        try {
            jarStream = parentFile.getInputStream(childFile);
            JarInputStream jis = new JarInputStream(jarStream);
            ZipEntry jarEntry = null;

            while((jarEntry = jis.getNextJarEntry()) != null){
                if(jarEntry.isDirectory()){
                    continue;
                }

                if(jarEntry.getName().endsWith(".class")){
                    if(classesFilter.filter(jarEntry.getName().replace('/', '.'))) {
                        logger.info("processing: {}", jarEntry.getName());
                        String name = jarEntry.getName();
                        // The JarInputStream itself is passed, positioned at the current entry, so
                        // the parser reads just that class's bytes before getNextJarEntry moves
                        // on.
                        classesSignature.put(name, ClassSignatureFactory.createSignatureForFile(jis,
                                configurationInfo.getIsLineCoverageEnabled(),
                                configurationInfo.isReportOnConstructors(),
                                configurationInfo.isReportOnGettersAndSetters(),
                                configurationInfo.isIgnoreMethodsWithoutLineNumbers()));
                       }
                }
            }

            jis.close();
            return classesSignature;
        } catch (Exception e) {
            logger.error("ERROR: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
