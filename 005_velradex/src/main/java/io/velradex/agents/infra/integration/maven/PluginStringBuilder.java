/*
 * Assembles the indented XML text of a Maven plugin element in one StringBuilder. Block tags
 * (configuration, executions, caller-named map tags) open on their own line and deepen a shared
 * indent counter, and their closing tags undo it, so open and close calls must pair in order. Text
 * tags put key, value and closing tag on one line. toString returns everything appended so far.
 */
package io.velradex.agents.infra.integration.maven;

import io.velradex.agents.infra.integration.maven.utils.PomFileUtils;

public class PluginStringBuilder {


    private static final String PLUGIN_TAG = "plugin";
    private static final String GROUP_ID_TAG = "groupId";    //group id of the maven plugin
    private static final String ARTIFACT_ID_TAG = "artifactId"; //name of the maven plugin
    private static final String VERSION_TAG = "version";
    private static final String CONFIGURATION_TAG = "configuration";
    private static final String EXECUTIONS_TAG = "executions";

    /**
     * Used only by closePluginTag.
     */
    private int pluginIndentLevel;
    /**
     * Level at which the next block or text tag is written. Each openTag(String) raises it and
     * each closeTag(String) lowers it.
     */
    private int currentIndent;
    private String indentStr;
    private final StringBuilder sb = new StringBuilder();


    /**
     * With pluginIndentLevel 2, currentIndent starts at 3, one level inside the plugin element.
     */
    public PluginStringBuilder(int pluginIndentLevel, String indentStr) {
        this.pluginIndentLevel = pluginIndentLevel;
        this.currentIndent = pluginIndentLevel + 1;
        this.indentStr = indentStr;
    }

    private PluginStringBuilder incrementIndent() {
        currentIndent++;
        return this;
    }

    private PluginStringBuilder decrementIndent() {
        currentIndent--;
        return this;
    }

    /**
     * The prefix comes from PomFileUtils.prepareIndentStr, given indentStr and indentLevel.
     */
    public PluginStringBuilder append(int indentLevel, String str) {
        sb.append(PomFileUtils.prepareIndentStr(indentStr, indentLevel)).append(str);
        return this;
    }

    /**
     * Level 0 continues the current line.
     */
    public PluginStringBuilder append(String str) {
        return append(0, str);
    }

    public PluginStringBuilder openTag(int indentLevel, String tag) {
        return append(indentLevel, "<").append(tag).append(">");
    }

    /**
     * With currentIndent 3, writes the tag at level 3, ends the line, then moves to 4 so children
     * nest one level deeper.
     */
    public PluginStringBuilder openTag(String tag) {
        return openTag(currentIndent, tag).newLine().incrementIndent();
    }

    private PluginStringBuilder openTextTag(String tag) {
        return openTag(currentIndent, tag);
    }

    private PluginStringBuilder closeTag(int indent, String tag) {
        return append(indent, "</" + tag + ">").newLine();
    }

    /**
     * Decrementing first lines the closing tag up with its opening tag.
     */
    public PluginStringBuilder closeTag(String tag) {
        return decrementIndent().closeTag(currentIndent, tag);
    }

    /**
     * The closing tag directly follows the value, so no indent is added.
     */
    private PluginStringBuilder closeTextTag(String tag) {
        return closeTag(0, tag);
    }

    public PluginStringBuilder newLine() {
        sb.append("\n");
        return this;
    }

    public PluginStringBuilder openPluginTag() {
        return openTag(PLUGIN_TAG);
    }

    /**
     * Writes at the fixed pluginIndentLevel and leaves currentIndent unchanged.
     */
    public PluginStringBuilder closePluginTag() {
        return closeTag(pluginIndentLevel, PLUGIN_TAG);
    }

    public PluginStringBuilder appendGroupId(String groupId) {
        return appendTextTag(GROUP_ID_TAG, groupId);
    }

    public PluginStringBuilder appendArtifactId(String artifactId) {
        return appendTextTag(ARTIFACT_ID_TAG, artifactId);
    }

    public PluginStringBuilder appendVersion(String version) {
        return appendTextTag(VERSION_TAG, version);
    }

    public PluginStringBuilder openConfigurationTag() {
        return openTag(CONFIGURATION_TAG);
    }

    public PluginStringBuilder closeConfigurationTag() {
        return closeTag(CONFIGURATION_TAG);
    }

    public PluginStringBuilder openConfigurationMapTag(String tag) {
        return openTag(tag);
    }


    public PluginStringBuilder closeConfigurationMapTag(String tag) {
        return closeTag(tag);
    }

    /**
     * At level 4, appendTextTag("version", "1.0") writes the prefix, then "<version>1.0</version>"
     * and a newline. currentIndent is unchanged, and the value is appended as given.
     */
    public PluginStringBuilder appendTextTag(String key, String value) {
        return openTextTag(key).append(value).closeTextTag(key);
    }

    public PluginStringBuilder openExecutionsTag() {
        return openTag(EXECUTIONS_TAG);
    }

    public PluginStringBuilder closeExecutionsTag() {
        return closeTag(EXECUTIONS_TAG);
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
