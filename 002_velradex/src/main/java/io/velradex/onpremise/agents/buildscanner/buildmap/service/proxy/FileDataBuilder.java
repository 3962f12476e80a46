/*
 * Converts class signatures into file records for the build mapping. For each class it builds
 * method records and line records. Line records carry a per-line hash and an id made from the
 * class name and line number. Method records carry a kind, start and end positions, and ids;
 * anonymous methods are put at the end after their ids are assigned as a batch.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.FileData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.LineData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.MethodData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.MethodMetaData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.MethodType;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.Line;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.LineNamingHelper;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.velradex.dependencies.org.slf4j.Logger;

public class FileDataBuilder {
    
	private static Logger LOG = LogFactory.getLogger(FileDataBuilder.class);
    
    /**
     * Null entries in the map are skipped. Output order follows the map's value iteration order.
     */
    public List<FileData> build(Map<String, ClassSignature> allFiles) {
        List<FileData> files = new ArrayList<>();

        for(ClassSignature cSig : allFiles.values()) {
        	if (cSig == null) {
        		continue;
        	}
            String className = cSig.getClassName();
            String classPackageName = cSig.getClassPackage();
            String classHash = cSig.getHash();
            
            List<MethodData> methods = toMethodData(cSig.getMethods());
            // The class name is passed as the file name for line ids. The package name is passed
            // but not used by toLineData.
            List<LineData> lines = toLineData(cSig.getLines(), className, classPackageName);

            FileData file = new FileData(className, cSig.getRelativePath(), methods, lines, classHash);
            files.add(file);
        }

        return files;
    }

    /**
     * When hashing or id creation throws for a line, the error is logged and that line is dropped,
     * so the result can be shorter than the input.
     */
    private List<LineData> toLineData(ArrayList<Line> lines, String fileName, String packageName) {
        ArrayList<LineData> results = new ArrayList<>(); 
        for (Line line : lines) {
            try {
                LineData ld = new LineData();
                ld.setName(line.getLineNumber());
                ld.setHash(line.getMD5());
                LineNamingHelper helper = new LineNamingHelper();
                ld.setUniqueId(helper.createUniqueId(fileName, line.getLineNumber()));
                
                results.add(ld);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                LOG.error("Failed to create MD5 hash for a line. Line: " + line + ", Exception:", e);
            }
        }
        return results;
    }
    
    
	/**
	 * Named methods keep their input order. Anonymous ones all come after them, in the order
	 * returned by AnonymousMethodsIdsBuilder. For example, [a, lambda1, b] yields a, b, then
	 * lambda1.
	 */
	private List<MethodData> toMethodData(List<MethodSignature> methodSignatures) {
		List<MethodData> methods = new ArrayList<>();

		// Anonymous methods are collected separately and processed together.
		List<MethodSignature> anonymousMethods = new ArrayList<>();
		
		for (MethodSignature mSig : methodSignatures) {
			if(!mSig.isAnonymous()) {
				methods.add(createMethodData(mSig));
			} else {
				anonymousMethods.add(mSig);
			}			
		}
		
		// Anonymous methods get their ids assigned by AnonymousMethodsIdsBuilder before being added.
		if (!anonymousMethods.isEmpty()) {
			AnonymousMethodsIdsBuilder anonymousMethodHandler = new AnonymousMethodsIdsBuilder();
			List<MethodSignature> anonymousSignature = anonymousMethodHandler.build(anonymousMethods);
			for (MethodSignature aSig : anonymousSignature) {
				methods.add(createMethodData(aSig));
			}
		}
		
		return methods;
	}
	
    /**
     * Position is [start line, column]. The end position has two slots, and only its first slot,
     * the end line, is filled here.
     */
    private MethodData createMethodData(MethodSignature mSig) {
    	MethodNamingHelper helper = new MethodNamingHelper();
        String uniqueId = mSig.getUniqueId();
        String displayName = helper.createDisplayName(mSig.getMethodInfo());
        boolean isAnonymous = mSig.isAnonymous();
        MethodType type = getMethodType(mSig);
        MethodMetaData methodMetaData = new MethodMetaData(type, isAnonymous);
        String hash = mSig.getHash();
        Integer[] position = new Integer[]{mSig.getStartLineNumber(), mSig.getColumnNumber()};
        Integer[] endPosition = new Integer[2];
        endPosition[0] = mSig.getEndLineNumber();
        
        
        String methodId = mSig.getElementId();
        MethodData methodData = new MethodData(uniqueId, displayName, position, endPosition, methodMetaData, hash, methodId);
        return methodData;
    }
    
    /**
     * Checks run in order, so an anonymous constructor would be typed lambda. A method that
     * matches none of the three checks gets a null type.
     */
    private MethodType getMethodType(MethodSignature methodSignature){
        if(methodSignature.isAnonymous()){
            return MethodType.lambda;
        }else if(methodSignature.isConstructor()){
            return MethodType.constructor;
        }else if(methodSignature.isSetterOrGetter()){
            return MethodType.getterSetter;
        }
        return null;
    }

}
