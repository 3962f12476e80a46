package io.velradex.onpremise.agents.java.footprints;

/**
 * Contract for collecting coverage: methods and files are registered once to get integer ids, and
 * hits are then reported by those ids.
 */
public interface ICodeCoverageManager {

  /**
   * This method registers method and associates it with the file
   * @param uniqueId method unique id
   * @param fileName file that contains the method
   * @return method id
   */
	public int registerMethod(String uniqueId, String fileName);

  /**
   * Adds given methodId to the list of methods which were hit
   * @param runtimeMethodId method id
   */
  public void addMethodHit(int runtimeMethodId);

  /**
   * Adds the given line of the given file to the hit lines
   * @param runtimeFileId  file id
	 * @param lineNumber The line that was hit
   */
	public void addLineHit(int runtimeFileId, int lineNumber);

  /**
   * This method adds the file name to the list of files
   * @param fileName file name
   * @return file id
   */
	public int addFile(String fileName);


}
