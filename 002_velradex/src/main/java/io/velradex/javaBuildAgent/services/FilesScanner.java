/*
 * Walks a list of file paths and collects one class signature per compiled class into a single
 * map. Classes come either from .jar/.war/.ear archives or from loose .class files. One
 * ArchiveAnalyzer handles every archive in a scan, and its entries are copied in with their own
 * keys. Loose class files are parsed here using options from the configuration, filtered by
 * package, and keyed by their path relative to the workspace. Missing files, other extensions and
 * read errors are logged and skipped rather than ending the scan, and a later entry overwrites an
 * earlier one that has the same key.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.javaBuildAgent.entity.ConfigurationInfo;
import io.velradex.onpremise.agents.commons.IncludeExcludeFilter;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.io.FileAndFolderUtils;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.signatures.ClassSignature;
import io.velradex.onpremise.agents.commons.signatures.ClassSignatureFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilesScanner {
	private ILogger logger;
	private UserMessageHelper userMessageHelper;	
	private ILogFactory logFactory;
	/**
	 * Created once in the constructor and reused for every loose class file in every scan.
	 */
	private ClassSignatureFactory classSignatureFactory;
	private ConfigurationInfo configurationInfo;
	
	public FilesScanner(ILogFactory logFactory, UserMessageHelper userMessageHelper, ConfigurationInfo configurationInfo) {
		this.classSignatureFactory = new ClassSignatureFactory();
		this.logger = logFactory.getLogger("FilesScanner");
		this.userMessageHelper = userMessageHelper;		
		this.logFactory = logFactory;
		this.configurationInfo = configurationInfo;
	}
	
	/**
	 * An empty input list only logs a warning and returns an empty map. The workspace path is
	 * switched to forward slashes here so that it can match the normalized file paths in
	 * processClassFile. Extension checks are case-insensitive, so "App.JAR" counts as an archive.
	 */
	public Map<String,ClassSignature> scan(List<String> allFiles, IncludeExcludeFilter packagesFilter, String workspacePath) {
		Map<String, ClassSignature> classNamesToClassSignatures = new HashMap<String, ClassSignature>();
		// A single analyzer serves every archive in this call, using the same package filter as
		// the loose class files.
		ArchiveAnalyzer archiveAnalyzer = new ArchiveAnalyzer(logFactory, packagesFilter, userMessageHelper, configurationInfo);		
		
		workspacePath = workspacePath.replace('\\', '/');
		
		if(allFiles.size() == 0)
			logger.warning("No files to scan.");
		
		for(int i = 0 ; i < allFiles.size() ; i++) {
			String file = allFiles.get(i);
			if (!isArchive(file) && !isClassFile(file)) {
				logger.info("[Skipping file] - {} because it is not an archive or *.class file.", file);
				continue;
			}
			logger.info("Processing file: {}", file);
			if (isArchive(file)) {
				processArchive(classNamesToClassSignatures, archiveAnalyzer, file);				
			} else if (isClassFile(file)) {
				processClassFile(packagesFilter, workspacePath, classNamesToClassSignatures, file);				
			} else {
				logger.error("Not an archive or *.class file. We shouldn't get here.");	
			}			
		}
		
		return classNamesToClassSignatures;
	}
	
	/**
	 * Derives the key by removing the workspace prefix. With workspace "C:/ws" and file
	 * "C:\ws\out\A.class", the slashes become "C:/ws/out/A.class", removing "C:/ws" leaves
	 * "/out/A.class", and dropping the leading slash gives "out/A.class". If the workspace is not
	 * found, the whole normalized path is the key.
	 */
	private void processClassFile(IncludeExcludeFilter packagesFilter, String workspacePath, Map<String, ClassSignature> classNamesToClassSignatures, String file) {
		File fileObject = new File(file);
		if (!fileObject.exists()) {
			logger.warning("File not found: {}", file);
			return;
		}
		file = file.replace('\\', '/');
		int indexOfWorkspacePath = file.indexOf(workspacePath);
		if (indexOfWorkspacePath > -1) {
			file = file.substring(indexOfWorkspacePath);
		}
		String relativeFilePath = file.replace(workspacePath, "");
		if(relativeFilePath.indexOf('/') == 0)
			relativeFilePath = relativeFilePath.substring(1);
		
		// The try-with-resources block closes the stream whether parsing succeeds, throws, or
		// returns early on the filter check.
		try (InputStream classStream = new FileInputStream(fileObject)) {
			ClassSignature classSignature = classSignatureFactory.createSignatureForFile(
					classStream, 
					configurationInfo.getIsLineCoverageEnabled(),
					configurationInfo.isReportOnConstructors(),
					configurationInfo.isReportOnGettersAndSetters(),
					configurationInfo.isIgnoreMethodsWithoutLineNumbers()
			);
		
			// Slashes in the class name become dots, so "com/acme/Foo" is tested by the filter as
			// "com.acme.Foo".
			String filePackage = getFilePackage(classSignature.getClassName());
		
			// A class rejected by the filter is still parsed, but it is not stored.
			if(!packagesFilter.filter(filePackage)) {
				logger.debug("File is not in allowed packages. filePackage: '{}', packagesFilter:'{}'", filePackage, packagesFilter);
				return;
			}
			
			classNamesToClassSignatures.put(relativeFilePath, classSignature);
		}  catch (FileNotFoundException e) {
			logger.error("Failed to read '" + file + "' file due to a file not found error. Error:", e);
		} catch (IOException e) {
			logger.error("Failed to read '" + file + "' file. Error:", e);
		} 
	}

	private String getFilePackage(String file) {
		return file.replace("/", ".");
	}

	/**
	 * A missing archive is skipped with a warning, a null result from the analyzer adds nothing,
	 * and an archive key that already exists in the map is overwritten.
	 */
	private void processArchive(Map<String, ClassSignature> classNamesToClassSignatures, ArchiveAnalyzer archiveAnalyzer,	String file) {
		if (!new File(file).exists()) {
			logger.warning("File not found: {}", file);
			return;
		}
		
		Map<String, ClassSignature> classes = archiveAnalyzer.analyze(file);
		
		if (classes == null) return;
		
		for(Map.Entry<String,ClassSignature> keyValue : classes.entrySet())
			classNamesToClassSignatures.put(keyValue.getKey(), keyValue.getValue());
	}
	
	@SuppressWarnings("unused")
	private String getFilePackage(String file, String relativeFilePath) {
		String extension = FileAndFolderUtils.getFileExtension(file);
		return relativeFilePath.replace('/', '.').replace(extension, "");
	}
	
	private boolean isArchive(String file) {
		String fileNameLowerCase = file.toLowerCase();
		if ( fileNameLowerCase.endsWith(".jar") ||
				fileNameLowerCase.endsWith(".war") ||
				fileNameLowerCase.endsWith(".ear")) {
			
			return true;
		}
		return false;
	}

	private boolean isClassFile(String file) {
		String fileNameLowerCase = file.toLowerCase();
		boolean result =  fileNameLowerCase.endsWith(".class");
		return result;
	}
}
