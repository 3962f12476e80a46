/*
 * Holds the inputs for uploading test reports: report file paths, report folder paths, a flag for
 * more requests, and source and type labels. The arrays are stored and returned as given, without
 * copying, so changes a caller makes to them show through the getters.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class UploadReportsArguments extends AbstractTestExecutionArguments {
    private String[] reportFiles;
    private String[] reportFilesFolders;
    private Boolean hasMoreRequests;
    private String source;
    private String type;

    public UploadReportsArguments(CommonArguments commonArguments, String[] reportFiles, String[] reportFilesFolders,
                                  Boolean hasMoreRequests, String source, String type) {
        super(commonArguments);
        this.reportFiles = reportFiles;
        this.reportFilesFolders = reportFilesFolders;
        this.hasMoreRequests = hasMoreRequests;
        this.source = source;
        this.type = type;
    }

    /**
     * Passes a null type on to the full constructor.
     */
    public UploadReportsArguments(CommonArguments commonArguments, String[] reportFiles,
                                  String[] reportFilesFolders, Boolean hasMoreRequests, String source) {
        this(commonArguments, reportFiles, reportFilesFolders, hasMoreRequests, source, null);
    }

    public String[] getReportFiles() {
        return reportFiles;
    }

    public String[] getReportFilesFolders() {
        return reportFilesFolders;
    }

    public Boolean getHasMoreRequests() {
        return hasMoreRequests;
    }

    /**
     * A null or empty source reads as unknown; any other value passes through unchanged.
     */
    public String getSource() {
        if (StringUtils.isNullOrEmpty(source)) {
            return "unknown";
        }
        return source;
    }

    /**
     * Unlike getSource, this getter applies no default and may return null; if the value is given
     * to the AgentData constructor, AgentData.getType turns null or empty into JUnitReport.
     */
    public String getType() {
        return type;
    }

}
