/*
 * Collects the CI job name, ID and URL from the process environment into a CiInfo record; fillData
 * feeds every variable through consume and then swaps in an empty record when CiInfo reports it as
 * partial.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;

public class CiInfoBuilder extends InfoBuilder<AgentStartInfo.CiInfo> implements InfoBuilder.SysEnvConsumer {

    public static final String JOB_NAME_ENV = "JOB_NAME";
    public static final String JOB_ID_ENV = "BUILD_ID";
    public static final String JOB_URL_ENV = "BUILD_URL";

    public CiInfoBuilder() {
        data = new AgentStartInfo.CiInfo();
    }

    @Override
    protected AgentStartInfo.CiInfo getEmptyData() {
        return new AgentStartInfo.CiInfo();
    }

    @Override
    protected void fillData() {
        fetchSystemEnv(this);
        resetIfPartialValues();
    }

    @Override
    public void consume(String key, String value) {
        // Keys match regardless of case, so job_name fills the same field as JOB_NAME; when both
        // exist, whichever the environment map yields last wins.
        if (JOB_NAME_ENV.equalsIgnoreCase(key)) {
            data.setJobName(value);
        }

        if (JOB_ID_ENV.equalsIgnoreCase(key)) {
            data.setJobId(value);
        }

        if (JOB_URL_ENV.equalsIgnoreCase(key)) {
            data.setJobUrl(value);
        }
    }

    // Discard the CI info when only some of the values were found in the environment.
    private void resetIfPartialValues() {
        if (data.isPartialData()) {
            data = getEmptyData();
        }
    }
}
