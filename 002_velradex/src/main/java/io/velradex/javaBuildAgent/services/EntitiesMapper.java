/*
 * Converts scanned class signatures into the file, method and line records of two request formats:
 * a V1 shape and a V3 shape from the entity.v3 package. Each public method walks the values of the
 * signature map and skips null entries. For each class it maps the methods and lines through
 * private helpers and then builds one file record. The only shared state is the logger, which is
 * used when a line's MD5 hash cannot be computed; such lines are dropped rather than failing the
 * whole class. The naming and anonymous-method helpers are created inside the calls that use them,
 * so no state is carried from one class to the next.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.javaBuildAgent.entity.FileData;
import io.velradex.javaBuildAgent.entity.LineData;
import io.velradex.javaBuildAgent.entity.MethodData;
import io.velradex.javaBuildAgent.entity.MethodMetaData;
import io.velradex.javaBuildAgent.entity.MethodType;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.signatures.ClassSignature;
import io.velradex.onpremise.agents.commons.signatures.Line;
import io.velradex.onpremise.agents.commons.signatures.LineNamingHelper;
import io.velradex.onpremise.agents.commons.signatures.MethodNamingHelper;
import io.velradex.onpremise.agents.commons.signatures.MethodSignature;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntitiesMapper {
	/**
	 * Used only to report MD5 failures from the two line mappers; it is set once in the
	 * constructor.
	 */
	private ILogger log;
	
	public EntitiesMapper(ILogger log) {
		this.log = log;
	}
	
	/**
	 * Builds one V1 FileData per non-null signature, in the map's iteration order, and ignores the
	 * map keys. Every file stores the same baseSourceFolder unchanged, and an empty map yields an
	 * empty list.
	 */
	public List<FileData> toMappingRequestFileDataList(Map<String, ClassSignature> allFiles, String baseSourceFolder) {
		List<FileData> files = new ArrayList<FileData>();

		for (ClassSignature cSig: allFiles.values()) {
			if (cSig == null) continue;
			
			String fileName = cSig.getClassName();
			String sourceFileName = cSig.getSourceFile();
			String classPackageName = cSig.getClassPackage();
			String classHash = cSig.getHash();
			List<MethodData> methods = mapToV1format(cSig.getMethods());
			List<LineData> lines = toMappingRequestLineData(cSig.getLines());
			
			FileData file = new FileData(fileName, baseSourceFolder, sourceFileName, classPackageName, methods, lines, classHash);
			files.add(file);
		}
		
		return files;
	}

	/**
	 * V3 variant: instead of storing the base folder as its own field, it folds it into a single
	 * physical path per file. Its line records also carry unique ids built from the class name.
	 */
	public List<io.velradex.javaBuildAgent.entity.v3.FileData> toMappingRequestFileDataListV3(Map<String, ClassSignature> allFiles,
                                                                                               String baseSourceFolder) {
        List<io.velradex.javaBuildAgent.entity.v3.FileData> files = new ArrayList<>();

        for (ClassSignature cSig : allFiles.values()) {
            if(cSig == null) continue;

            String className = cSig.getClassName();
            String sourceFileName = cSig.getSourceFile();
            String classPackageName = cSig.getClassPackage();
            String classHash = cSig.getHash();
            List<io.velradex.javaBuildAgent.entity.v3.MethodData>  methods = mapToV3format(cSig.getMethods());
            List<io.velradex.javaBuildAgent.entity.v3.LineData> lines = toMappingRequestLineDataV3(cSig.getLines(), className, classPackageName);
            // Concatenates the base folder, a '/', and then the package name and source file name
            // exactly as the signature returns them, with nothing inserted between those last two.
            String physicalPath = baseSourceFolder + "/" + classPackageName + sourceFileName;

            io.velradex.javaBuildAgent.entity.v3.FileData file = new io.velradex.javaBuildAgent.entity.v3.FileData(className, physicalPath, methods, lines, classHash);
            files.add(file);
        }

        return files;
    }

	private List<LineData> toMappingRequestLineData(ArrayList<Line> lines) {
		ArrayList<LineData> results = new ArrayList<LineData>();
		
		for (Line line: lines) {
			try {
				LineData ld = new LineData();
				ld.setName(Integer.toString(line.getLineNumber()));
				ld.setHash(line.getMD5());
				results.add(ld);
			} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
				log.error("Failed to create MD5 hash for a line. Line: " + line + ", Exception:", e);				
			}
		}
				
		return results;
	}

	/**
	 * Works like the V1 line mapping, but the name stays an int. Each record also gets a unique id
	 * from LineNamingHelper, built from fileName (the caller passes the class name) and the line
	 * number.
	 */
	private List<io.velradex.javaBuildAgent.entity.v3.LineData> toMappingRequestLineDataV3(ArrayList<Line> lines, String fileName, String packageName) {
		ArrayList<io.velradex.javaBuildAgent.entity.v3.LineData> results = new ArrayList<io.velradex.javaBuildAgent.entity.v3.LineData>();

		for (Line line: lines) {
			try {
				io.velradex.javaBuildAgent.entity.v3.LineData ld = new io.velradex.javaBuildAgent.entity.v3.LineData();
				ld.setName(line.getLineNumber());
				ld.setHash(line.getMD5());
				LineNamingHelper helper = new LineNamingHelper();

                ld.setUniqueId(helper.createUniqueId(fileName, line.getLineNumber()));

				results.add(ld);
			} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
				log.error("Failed to create MD5 hash for a line. Line: " + line + ", Exception:", e);
			}
		}

		return results;
	}

	/**
	 * Converts every signature to a V1 record in input order, with the position given as [start
	 * line, column]. Each '$' in the name becomes '.', so a name such as "lambda$main$0" is sent
	 * as "lambda.main.0".
	 */
	private List<MethodData> mapToV1format(List<MethodSignature> methodSignatures) {
		List<MethodData> methods = new ArrayList<MethodData>();
		
		for (MethodSignature mSig: methodSignatures) {
			String id = mSig.getElementId();
			boolean isAnonymous = mSig.isAnonymous();
			boolean isConstructor = mSig.isConstructor();
			String hash = mSig.getHash();
			Integer[] position = new Integer[] { mSig.getStartLineNumber(), mSig.getColumnNumber() };
            String name = mSig.getName().replace('$', '.');
            // This format never carries a unique name; it is always null.
            String uniqueName = null ;
						
			MethodData method = new MethodData(id, isAnonymous, isConstructor, hash, position, name, uniqueName );
			
			methods.add(method);	
		}
		
		return methods;
	}

    /**
     * Puts all non-anonymous methods first, in input order, followed by the anonymous ones.
     * Anonymous signatures are collected and passed as one group to
     * AnonymousMethodHandler.setElementId, and the list it returns, not the collected list, is
     * what gets mapped. The handler is created only when at least one anonymous method exists.
     */
    private List<io.velradex.javaBuildAgent.entity.v3.MethodData> mapToV3format(List<MethodSignature> methodSignatures) {
        List<io.velradex.javaBuildAgent.entity.v3.MethodData> methods = new ArrayList<>();
        List<MethodSignature> anonymousMethods = new ArrayList<>();

        for (MethodSignature mSig : methodSignatures) {
            if (!mSig.isAnonymous()) {
                methods.add(createMethodData(mSig));
            } else {
                anonymousMethods.add(mSig);
            }
        }

        if (!anonymousMethods.isEmpty()) {
            AnonymousMethodHandler anonymousMethodHandler = new AnonymousMethodHandler();
            List<MethodSignature> anonymousSignature = anonymousMethodHandler.setElementId(anonymousMethods);
            for (MethodSignature aSig : anonymousSignature) {
                methods.add(createMethodData(aSig));
            }
        }
        return methods;
    }

    /**
     * Unique id and element id come straight from the signature, and the display name comes from
     * MethodNamingHelper applied to the method info. The metadata pairs the derived method type
     * with the anonymous flag, and the start position is [start line, column].
     */
    private io.velradex.javaBuildAgent.entity.v3.MethodData createMethodData(MethodSignature mSig) {
        MethodNamingHelper helper = new MethodNamingHelper();
        String uniqueId = mSig.getUniqueId();
        String displayName = helper.createDisplayName(mSig.getMethodInfo());
        boolean isAnonymous = mSig.isAnonymous();
        MethodType type = this.getMethodType(mSig);
        MethodMetaData methodMetaData = new MethodMetaData(type, isAnonymous);
        String hash = mSig.getHash();

        Integer[] position = new Integer[]{
                mSig.getStartLineNumber(),
                mSig.getColumnNumber()};

        // end column is not known, only the end line
        Integer[] endPosition = new Integer[]{
                mSig.getEndLineNumber(),
                null};

        String methodId = mSig.getElementId();

        io.velradex.javaBuildAgent.entity.v3.MethodData methodData = new io.velradex.javaBuildAgent.entity.v3.MethodData(
                uniqueId,
                displayName,
                position,
                endPosition,
                methodMetaData,
                hash,
				methodId
        );

        return methodData;
    }

    /**
     * Checks the flags in a fixed order, so a signature flagged as anonymous is reported as lambda
     * before the constructor test runs. A method matching none of the three flags gets null, and
     * that null is carried into MethodMetaData as its type.
     */
    private MethodType getMethodType(MethodSignature methodSignature) {
        if (methodSignature.isAnonymous()) {
            return MethodType.lambda;
        } else if (methodSignature.isConstructor()) {
            return MethodType.constructor;
        } else if (methodSignature.isSetterOrGetter()) {
            return MethodType.getterSetter;
        }
        return null;
	}
}
