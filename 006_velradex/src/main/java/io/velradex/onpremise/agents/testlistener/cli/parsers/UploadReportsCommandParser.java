/*
 * Handles the uploadReports command. After resolving the shared fields, it collects possibly
 * repeated report file and report folder options and a hasMoreRequests flag. It also reads source
 * and type values and packs everything into UploadReportsArguments. The multi-valued options come
 * back as raw string arrays, while the single-valued ones are cast from their parsed values.
 * Errors are reported with the exception message, then help, and the method returns null.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.UploadReportsArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.UploadReportsOptions;

public class UploadReportsCommandParser extends AbstractCommandParser<UploadReportsArguments> {

    public UploadReportsCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
        super(args, shouldDisplayCommandHelp);
    }

    @Override
    protected void displayHelp() {
        // The options are built only so that displayModeHelpView can list them after the example.
        UploadReportsOptions urmo = new UploadReportsOptions();
        System.out.println("uploadReports options:");

        StringBuilder sb = new StringBuilder();
        sb.append("java -jar velradex-test-listener.jar ");
        sb.append("uploadReports ");
        sb.append("-").append("appname").append(" helloWorldApp ");
        sb.append("-").append("customerid").append(" exampleCustomer ");
        sb.append("-").append("environment").append(" integrationTests ");
        sb.append("-").append("server").append(" https://prod-gw.agent-vendor.example/api ");
        sb.append("-").append("reportFile").append(" C:/path/to/report.xml");

        displayExample(sb.toString());

        String cmdLineSyntax = "java -jar <velradex test listener> <uploadReports>";
        displayModeHelpView(urmo.getOptions(), cmdLineSyntax);
    }

    @Override
    protected UploadReportsArguments createArguments() {
        UploadReportsOptions urmo = new UploadReportsOptions();
        try {
            // Parse errors from unknown or malformed options jump straight to the catch, so no
            // partial arguments object is built.
            CommandLine cmdLine = parser.parse(urmo.getOptions(), this.args);

            BaseArguments baseArguments = createBaseArguments(cmdLine);
            CommonArguments commonArguments = createCommonArguments(cmdLine, baseArguments);


            //cmdLine is where we shove all uploadReports command values

            String hasMoreRequestsAsString = (String) cmdLine.getParsedOptionValue("hasMoreRequests");
            // Boolean.parseBoolean returns true only for "true" in any letter case. An absent
            // option (null) or text such as "yes" gives false, which is then autoboxed.
            Boolean hasMoreRequests = Boolean.parseBoolean(hasMoreRequestsAsString);

            // getOptionValues returns every occurrence of a repeated option, so passing reportFile
            // twice yields a two-element array. Commons CLI returns null when the option is
            // absent.
            return new UploadReportsArguments(commonArguments,
                    cmdLine.getOptionValues("reportFile"),
                    cmdLine.getOptionValues("reportFilesFolder"),
                    hasMoreRequests,
                    (String) cmdLine.getParsedOptionValue("source"),
                    (String) cmdLine.getParsedOptionValue("type"));

        } catch (Exception e) {
            // A failure anywhere above, including the Boolean conversion path, ends in the same
            // message-plus-help output and a null result.
            System.err.println(e.getMessage());
            displayHelp();
        }
        return null;
    }

}
