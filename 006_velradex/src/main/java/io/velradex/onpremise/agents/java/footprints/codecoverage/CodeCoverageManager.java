package io.velradex.onpremise.agents.java.footprints.codecoverage;

import io.velradex.onpremise.agents.java.footprints.HitExceptionHandler;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.LineHitsCollector;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.LinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodHitsCollector;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodsHits;

/**
 * This class is responsible for tracking method and line hits.
 * The mapping between registered methods and files is maintained using this class.
 */
public class CodeCoverageManager implements ICodeCoverageManager {

	/**
	 * Set by the most recent constructor call; the static report methods always use this one, so a
	 * second manager takes over all reporting.
	 */
	private static CodeCoverageManager instance;

	private MethodHitsCollector methodHitsCollector;

	private LineHitsCollector lineHitsCollector;

	public CodeCoverageManager(){
		lineHitsCollector = new LineHitsCollector();
		methodHitsCollector = new MethodHitsCollector();
		instance = this;
	}

	/**
	 * When this method is called all hits are cleared.
	 */
	public synchronized void clearHits(){
			methodHitsCollector.clearHits();
			lineHitsCollector.clearHits();
	}

	public synchronized MethodsHits getMethodHitsAndClear(){
		return methodHitsCollector.getFootprintsAndClear();
	}

	public synchronized LinesHits getLineHitsAndClear() {
		return lineHitsCollector.getLineFootprintsAndClear();
	}

	/**
	 * Adds given methodId to the list of methods which were hit
	 * @param runtimeMethodId method id
	 */
	@Override
	public void addMethodHit(int runtimeMethodId){
		methodHitsCollector.addMethodHit(runtimeMethodId);
	}

	@Override
	public synchronized void addLineHit(int runtimeFileId, int lineNumber) {
		lineHitsCollector.addLineHit(runtimeFileId, lineNumber);
	}


	/**
	 * This method registers method and associates it with the file
	 * @param uniqueId method unique id
	 * @param fileName file that contains the method
	 * @return method id
	 */
	@Override
	public synchronized int registerMethod(String uniqueId, String fileName){
		return methodHitsCollector.registerMethod(uniqueId, fileName);
	}

	/**
	 * This method adds the file name to the list of files
	 * @param fileName file name
	 * @return file id
	 */
	@Override
	public synchronized int addFile(String fileName){
		return lineHitsCollector.addFile(fileName);
	}

	protected int getTotalRegisteredMethods(){
		return methodHitsCollector.getTotalRegisteredMethods();
	}


	/**
	 * Entry point called from instrumented code. Every Throwable is caught, so a failed hit never
	 * reaches the instrumented application; a null instance fails here too.
	 */
	public static void reportMethodHit(int runtimeMethodId) {
		try {
			instance.addMethodHit(runtimeMethodId);
		} catch (Throwable e) {
			HitExceptionHandler.handleHitException(CodeCoverageManager.class, e, "method");
		}
	}

	/**
	 * Same contract as reportMethodHit, for line hits.
	 */
	public static void reportLineHit(int runtimeFileId, int lineNumber){
		try {
			instance.addLineHit(runtimeFileId, lineNumber);
		} catch (Throwable e) {
			HitExceptionHandler.handleHitException(CodeCoverageManager.class, e, "line");
		}
	}
}
