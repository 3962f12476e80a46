/*
 * Maps the two build-session create flags to a single flow.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

public class BuildSessionIdFlowResolver {

    /**
     * Both true gives the ambiguous error and both false resolves an existing session; by the
     * order of checks, the final branch is reached only when just isCreatePrBSID is true.
     */
    public static BuildSessionFlow resolveFlow(boolean isCreateBSID, boolean isCreatePrBSID) {
        // Both create flags set at once is ambiguous
        if (isCreateBSID && isCreatePrBSID) {
            return BuildSessionFlow.ERROR_AMBIGUOUS_PARAMS;
        }

        else if (!(isCreateBSID || isCreatePrBSID)) {
            return BuildSessionFlow.RESOLVE_EXISTING_SESSION;
        }
        else if (isCreateBSID) {
            return BuildSessionFlow.CREATE_BUILD_SESSION;
        }
        else {
            return BuildSessionFlow.CREATE_PR_BUILD_SESSION;
        }
    }
    
}
