/*
 * Carries one build-mapping submission: a metadata map, the mapped files and the dependencies,
 * plus a creation timestamp taken from the clock when the object is made. Jackson is told to
 * ignore unknown JSON properties, and the no-argument constructor leaves all three collections
 * null until setters fill them. Method counts, for toString and for the reported totals, are
 * summed from each FileData's method list.
 */
package io.velradex.javaBuildAgent.entity;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.javaBuildAgent.services.ISubmitBuildMappingRequest;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitBuildMappingRequest implements ISubmitBuildMappingRequest {

    /**
     * Epoch milliseconds at construction; there is no setter, and equals ignores it.
     */
    private long creationTime = System.currentTimeMillis();
    private Map<String,Object> meta;
    private List<FileData> files;
    private List<DependencyData> dependencies;

    public SubmitBuildMappingRequest() {
        this(null,null,null);
    }

    public SubmitBuildMappingRequest(Map<String,Object> meta, List<FileData> files, List<DependencyData> dependencies) {
        this.meta = meta;
        this.files = files;
        this.dependencies = dependencies;
    }

    @Override
    public Map<String,Object> getMeta(){
        return this.meta;
    }

    public void setMeta(Map<String,Object> meta) {
        this.meta = meta;
    }


    public List<FileData> getFiles() {
        return files;
    }

    public void setFiles(List<FileData> files) {
        this.files = files;
    }

    public List<DependencyData> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<DependencyData> dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public String toString() {
        // App name and customer id are read from meta under the keys appName and customerId.
        return  new StringBuilder()
                .append("MappingRequest: ")
                .append("Methods: mapped ").append(countMethods()).append(", ")
                .append("Files: mapped ").append(files.size()).append(",")
                .append("Meta: App Name: ").append(meta.get("appName")).append(",")
                .append("Customer Id: ").append(meta.get("customerId")).append(".")
                .toString();
    }

    @Override
    public boolean equals(Object sbmr) {
        // instanceof is false for null, so equals(null) returns false; two requests with equal
        // content but different creation times compare equal.
        if (!(sbmr instanceof SubmitBuildMappingRequest))
            return false;

        SubmitBuildMappingRequest objectToCheck = (SubmitBuildMappingRequest) sbmr;

        return this.meta.equals(objectToCheck.getMeta()) &&
                this.files.equals(objectToCheck.getFiles()) &&
                this.dependencies.equals(objectToCheck.getDependencies());
    }

    public long getCreationTime(){
        return  this.creationTime;
    }

    /**
     * Skips null files and files with a null method list; e.g. a file with 3 methods, a null entry
     * and a file with a null list give 3.
     */
    private int countMethods() {

        int methodsCounter = 0;

        if(files != null) {
            for (FileData fd : files) {

                if(fd != null && fd.getMethods() != null)
                    methodsCounter += fd.getMethods().size();

            }
        }

        return methodsCounter;
    }

    @Override
    public int getNumOfReportedMethods() {
        // Adds each file's method-list size, e.g. files with 2 and 5 methods report 7.
        int counter = 0;
        for (FileData file : getFiles()){
            counter = counter + file.getMethods().size();
        }
        return counter;
    }

    @Override
    public int getNumOfReportedFiles() {
        return getFiles().size();
    }
}
