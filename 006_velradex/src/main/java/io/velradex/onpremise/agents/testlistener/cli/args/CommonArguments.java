/*
 * Lombok data holder for the build session, lab and test group settings shared by the commands,
 * together with the BaseArguments.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CommonArguments {
    private String buildSessionId;
    private String buildSessionIdFile;
    private String labId;
    private String testGroupId;
    private BaseArguments baseArguments;

    /**
     * Sets labId and testGroupId to null.
     */
    public CommonArguments(String buildsessionid, String buildsessionidfile, BaseArguments baseArguments) {
        this(buildsessionid, buildsessionidfile, null, null, baseArguments);
    }
}
