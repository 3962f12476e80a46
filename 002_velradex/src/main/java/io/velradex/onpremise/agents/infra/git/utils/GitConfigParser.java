/*
 * Reads a git-style INI config file line by line. For each header whose section name equals the
 * requested one, it maps the subsection name to that subsection's key/value pairs.
 * detectSectionLine classifies every line: a matching header opens a fresh property map, any other
 * header closes the open one, and property lines are stored only while a matching subsection is
 * open. For example, [remote "origin"] followed by url = x yields {origin={url=x}}.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.velradex.dependencies.org.slf4j.Logger;

public class GitConfigParser {
    private static Logger LOG = LogFactory.getLogger(GitConfigParser.class);
    /**
     * Group 1 is the section name. Group 2 is the text before the closing bracket with surrounding
     * quotes stripped, so [core] gives an empty subsection and [remote "origin"] gives origin.
     */
    private static final Pattern SECTION_HEADER_LINE_PATTERN = Pattern.compile("\\[\\s*([a-zA-Z0-9]+)\\s*\"*([^\"]*)\"*\\s*\\]\\s*");
    /**
     * Keys may hold only letters and digits, so lines such as a-b = c or # note are not
     * properties. The value drops leading spaces but keeps everything else after the equals sign.
     */
    private static final Pattern PROPERTY_LINE_PATTERN = Pattern.compile("\\s*([a-zA-Z0-9]+)\\s*=\\s*(.*)");

    enum SectionDetectResult {
        NON_SECTION_LINE,
        EXPECTED,
        UNEXPECTED_SECTION
    }

    public Map<String,Map<String,String>> parseSection(File iniConfigFile, String sectionTypeName) {
        Map<String,Map<String,String>> result = new HashMap<>();
        // A missing file yields an empty map; an unreadable one does too, through
        // readLinesFromFile.
        if (!iniConfigFile.exists())
            return result;
        // Null means no matching subsection is open, so lines before the first header and lines
        // under other sections are dropped.
        String currentSubsection = null;
        List<String> iniFileLines = readLinesFromFile(iniConfigFile);
        for (String iniLine : iniFileLines) {

            SectionDetectResult sectionLineDetectResult = detectSectionLine(iniLine, sectionTypeName, currentSubsection);
            switch(sectionLineDetectResult) {
                case EXPECTED: {
                    currentSubsection = startNewSubsection(result, iniLine);
                    break;
                }
                case UNEXPECTED_SECTION: {
                    currentSubsection = null;
                    break;
                }
                case NON_SECTION_LINE: {
                    if (isPropertyLine(iniLine)) {
                        if (currentSubsection != null) {
                            addSubsectionProperty(result, currentSubsection, iniLine);
                        }
                    }
                    break;
                }
            }
        }
        return result;
    }

    private void addSubsectionProperty(Map<String, Map<String, String>> result, String currentSubsection, String iniLine) {
        Matcher matcher = PROPERTY_LINE_PATTERN.matcher(iniLine);
        if (matcher.matches()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if (StringUtils.isNotEmpty(key)) {
                Map<String, String> subsectionPropertiesMap = result.get(currentSubsection);
                // The map is always present, because currentSubsection is set only by
                // startNewSubsection, which inserts it. A repeated key keeps the last value.
                subsectionPropertiesMap.put(key, value);
            }
        }
    }

    private SectionDetectResult detectSectionLine(String iniLine, String sectionTypeName, String currentSubsection) {
        Matcher matcher = SECTION_HEADER_LINE_PATTERN.matcher(iniLine);
        if (matcher.matches()) {
            String sectionName = matcher.group(1);
            // The comparison is exact, so [Remote] does not match remote.
            if (sectionName.equals(sectionTypeName)) {
                return SectionDetectResult.EXPECTED;
            } else {
                return SectionDetectResult.UNEXPECTED_SECTION;
            }
        } else {
            return SectionDetectResult.NON_SECTION_LINE;
        }
    }

    private String startNewSubsection(Map<String, Map<String, String>> result, String iniLine) {
        Matcher matcher = SECTION_HEADER_LINE_PATTERN.matcher(iniLine);
        if (matcher.matches()) {
            String subsectionName = matcher.group(2);
            subsectionName = subsectionName != null ? subsectionName.trim() : "";
            // A repeated header for the same subsection replaces its map, which drops the
            // properties read under the earlier header.
            result.put(subsectionName, new HashMap<>());
            return subsectionName;
        }
        return null;
    }

    private boolean isPropertyLine(String iniLine) {
        Matcher matcher = PROPERTY_LINE_PATTERN.matcher(iniLine);
        return matcher.matches();
    }

    private List<String> readLinesFromFile(File iniConfigFile) {
        try {
            // readAllLines decodes as UTF-8; a read or decoding failure is treated as an empty
            // file.
            return Files.readAllLines(iniConfigFile.toPath());
        } catch (IOException e) {
            LOG.error("Could not read from the " + iniConfigFile.toPath(), e);
            return Collections.emptyList();
        }
    }

}
