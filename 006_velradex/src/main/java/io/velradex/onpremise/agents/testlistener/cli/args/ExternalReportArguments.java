/*
 * Adds a single report value to the common arguments; equality and hashing also cover the
 * inherited commonArguments field.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Deprecated
@Data
@EqualsAndHashCode(callSuper = true)
public class ExternalReportArguments extends AbstractTestExecutionArguments {
    private String report;

    public ExternalReportArguments(CommonArguments commonArguments, String report) {
        super(commonArguments);
        this.report = report;
    }
}
