/*
 * Loads the rule groups from a JSON file whose name is given at construction. When no name is
 * given, the file is absent, parsing returns null, or reading throws, an empty rules object is
 * returned instead of null. In the last three cases a warning or exception is also reported to the
 * agent life cycle.
 */
package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CustomRulesReader {

    private static Logger LOG = LogFactory.getLogger(CustomRulesReader.class);
    public static final String FILE_NOT_EXISTS_FMT = "Custom rules file '%s' not exists in working directory '%s'";
    public static final String FILE_READ_ERROR_FMT = "Failed to read custom rules file '%s' in working directory '%s'";

    private String rulesFileName;

    public CustomMethodExcludeRules read() {
        if(StringUtils.isNullOrEmpty(rulesFileName)) {
            LOG.info("No rules file was provided; customer rules filter is empty");
            return returnEmptyRules();
        }

        LOG.info("Loading customer rules from '{}', working directory: '{}'", rulesFileName, DefaultDirs.WORKING_DIR);
        // A relative name resolves against the JVM's current directory.
        File rulesFile = new File(rulesFileName);

        if(rulesFile.exists()) {
            return readFile(rulesFile);
        }

        AgentLifeCycle.notifyWarningMsg(String.format(FILE_NOT_EXISTS_FMT, rulesFileName, DefaultDirs.WORKING_DIR));
        return returnEmptyRules();
    }

    private CustomMethodExcludeRules readFile(File rulesFile) {
        try {
            // A null parse result is reported with the same read-error text as an exception, but
            // as a warning.
            CustomMethodExcludeRules customerRules = JsonObjectMapper.toObject(rulesFile, CustomMethodExcludeRules.class);
            if(customerRules != null) {
                LOG.info("Loaded from file {}", customerRules);
                return customerRules;
            }

            AgentLifeCycle.notifyWarningMsg(String.format(FILE_READ_ERROR_FMT, rulesFileName, DefaultDirs.WORKING_DIR));
        } catch (Exception e) {
            // Catching Exception keeps a malformed or unreadable file from escaping read; the
            // caller still gets empty rules.
            AgentLifeCycle.notifyException(getClass(),
                    String.format(FILE_READ_ERROR_FMT, rulesFileName, DefaultDirs.WORKING_DIR), e);
        }

        return returnEmptyRules();
    }

    /**
     * A new object each time with an empty groups list, which CustomRulesFilter treats as having
     * no rules.
     */
    private CustomMethodExcludeRules returnEmptyRules() {
        return new CustomMethodExcludeRules();
    }
}
