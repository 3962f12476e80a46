/*
 * Carries the agent's feature switches as JSON bound by Jackson; each switch is a Boolean whose
 * default is set at its declaration. Deserialization fills the fields through the setters. Keys
 * the class has no property for are skipped rather than failing, and keys left out keep their
 * declared defaults. toString lists all switches, so a new field needs an entry there as well as a
 * getter and setter. Getters return the wrapper type, so a JSON null reaches callers as null
 * instead of false.
 */
package io.velradex.onpremise.agents.java.agent.core.entities;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * ignoreUnknown lets JSON with extra keys deserialize without an UnrecognizedPropertyException.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FeaturesData {
    /**
     * Off by default, like both dump switches; setIsAddDefaultExceptionHandler and
     * setAddDefaultExceptionHandler both write this field.
     */
    private Boolean isAddDefaultExceptionHandler = false;
    private Boolean dumpFootprints = false;
    private Boolean dumpEvents = false;
    /**
     * The switches here and for RabbitMQ, Jetty, Netty, Spring, Java URL and the three Apache
     * clients all start true.
     */
    private Boolean enableAmazonSQS = true;
    private Boolean enableJersey = true;

    @Override
    public String toString() {
        // String concatenation turns a null switch into the text "null", so the output shows
        // fields cleared by a JSON null.
        return "FeaturesData{" +
                "isAddDefaultExceptionHandler=" + isAddDefaultExceptionHandler +
                ", dumpFootprints=" + dumpFootprints +
                ", dumpEvents=" + dumpEvents +
                ", enableAmazonSQS=" + enableAmazonSQS +
                ", enableJersey=" + enableJersey +
                ", enableRabbitMQ=" + enableRabbitMQ +
                ", enableJetty=" + enableJetty +
                ", enableNetty=" + enableNetty +
                ", enableSpring=" + enableSpring +
                ", enableJavaUrl=" + enableJavaUrl +
                ", enableApacheAbstractHttpClient=" + enableApacheAbstractHttpClient +
                ", enableApacheInternalHttpClient=" + enableApacheInternalHttpClient +
                ", enableApacheMinimalHttpClient=" + enableApacheMinimalHttpClient +
                ", enableTestParticipantNotifier=" + enableTestParticipantNotifier +
                ", enableTestEndSupport=" + enableTestEndSupport +
                ", addJunit4Listener=" + addJunit4Listener +
                ", addJunit3Listener=" + addJunit3Listener +
                ", addTestNGListener=" + addTestNGListener +
                ", addJMeterListener=" + addJMeterListener +
                ", enableSeleniumColoring=" + enableSeleniumColoring +
                ", compressRequests=" + compressRequests +
                ", enableHttpColoring=" + enableHttpColoring +
                ", enableQueuesColoring=" + enableQueuesColoring +
                ", shutdownOnSurefireExit=" + shutdownOnSurefireExit +
                ", enableExtendedFootprints=" + enableExtendedFootprints +
                ", enableSendLogs=" + enableSendLogs +
                ", sendFootprints=" + sendFootprints +
                ", sendTestEvents=" + sendTestEvents +
                ", ignoreClassFormatExceptions=" + ignoreClassFormatExceptions +
                ", logClassSource=" + logClassSource +
                ", enableBranchCoverage=" + enableBranchCoverage +
                ", enableLineCoverage=" + enableLineCoverage +
                ", enableResolvingWithoutHash=" + enableResolvingWithoutHash +
                ", enableCodeCoverage=" + enableCodeCoverage +
                ", enableProcessColoring=" + enableProcessColoring +
                ", enableTestFrameworksIntegration=" + enableTestFrameworksIntegration +
                '}';
    }

    /**
     * Declared after toString, which still reads these fields, since instance fields are visible
     * throughout the class body.
     */
    private Boolean enableRabbitMQ = true;
    private Boolean enableJetty = true;
    private Boolean enableNetty = true;
    private Boolean enableSpring = true;
    private Boolean enableJavaUrl = true;
    private Boolean enableApacheAbstractHttpClient = true;
    private Boolean enableApacheInternalHttpClient = true;
    private Boolean enableApacheMinimalHttpClient = true;
    /**
     * Among the test hooks, only this notifier and the JUnit 3 listener start false; test-end
     * support and the JUnit 4, TestNG and JMeter listeners start true.
     */
    private Boolean enableTestParticipantNotifier = false;
    private Boolean enableTestEndSupport = true;
    private Boolean addJunit4Listener = true;
    private Boolean addJunit3Listener = false;
    private Boolean addTestNGListener = true;
    private Boolean addJMeterListener = true;
    /**
     * Selenium coloring starts true while HTTP and queue coloring start false; process coloring,
     * further down, starts true.
     */
    private Boolean enableSeleniumColoring = true;
    /**
     * Starts true; its accessor is getCompressRequests rather than an is-prefixed name.
     */
    private Boolean compressRequests = true;
    private Boolean enableHttpColoring = false;
    private Boolean enableQueuesColoring = false;
    /**
     * From here through enableLineCoverage, only sendFootprints and sendTestEvents start true.
     */
    private Boolean shutdownOnSurefireExit = false;
    private Boolean enableExtendedFootprints = false;
    private Boolean enableSendLogs = false;
    private Boolean sendFootprints = true;
    private Boolean sendTestEvents = true;
    private Boolean ignoreClassFormatExceptions = false;
    private Boolean logClassSource = false;
    /**
     * Branch and line coverage start false even though enableCodeCoverage below starts true; each
     * is read as its own switch.
     */
    private Boolean enableBranchCoverage = false;
    private Boolean enableLineCoverage = false;
    /**
     * Starts true, as do the three switches after it.
     */
    private Boolean enableResolvingWithoutHash = true;
    private Boolean enableCodeCoverage = true;
    private Boolean enableProcessColoring = true;
    private Boolean enableTestFrameworksIntegration = true;

    /**
     * Accessors pass the wrapper in and out with no null check or conversion, so a null stored by
     * a setter comes back from its getter.
     */
    public Boolean isEnableResolvingWithoutHash() {
        return enableResolvingWithoutHash;
    }

    public void setEnableResolvingWithoutHash(Boolean enableResolvingWithoutHash) {
        this.enableResolvingWithoutHash = enableResolvingWithoutHash;
    }

    /**
     * Returns the one field that both exception-handler setters write.
     */
    public Boolean isAddDefaultExceptionHandler() {
        return isAddDefaultExceptionHandler;
    }

    /**
     * Jackson names this setter's property isAddDefaultExceptionHandler, so that JSON key sets the
     * same flag as addDefaultExceptionHandler does through setAddDefaultExceptionHandler below.
     */
    public void setIsAddDefaultExceptionHandler(Boolean isSetDefaultExceptionHandler) {
        this.isAddDefaultExceptionHandler = isSetDefaultExceptionHandler;
    }

    /**
     * Returns null rather than false if a JSON null was bound, so unboxing it to boolean throws
     * NullPointerException.
     */
    public Boolean isDumpFootprints() {
        return dumpFootprints;
    }

    public void setDumpFootprints(Boolean dumpFootprints) {
        this.dumpFootprints = dumpFootprints;
    }

    public Boolean isDumpEvents() {
        return dumpEvents;
    }

    public void setDumpEvents(Boolean dumpEvents) {
        this.dumpEvents = dumpEvents;
    }

    /**
     * Starts true, so a payload without this key keeps the switch on.
     */
    public Boolean isEnableAmazonSQS() {
        return enableAmazonSQS;
    }

    public void setEnableAmazonSQS(Boolean enableAmazonSQS) {
        this.enableAmazonSQS = enableAmazonSQS;
    }

    /**
     * Writes the same field as setIsAddDefaultExceptionHandler; whichever setter runs last decides
     * the value.
     */
    public void setAddDefaultExceptionHandler(Boolean addDefaultExceptionHandler) {
        isAddDefaultExceptionHandler = addDefaultExceptionHandler;
    }

    public Boolean isEnableJersey() {
        return enableJersey;
    }

    public void setEnableJersey(Boolean enableJersey) {
        this.enableJersey = enableJersey;
    }

    /**
     * The Jersey, Jetty, Netty and Spring switches all start true, and each is stored and read on
     * its own.
     */
    public Boolean isEnableJetty() {
        return enableJetty;
    }

    public void setEnableJetty(Boolean enableJetty) {
        this.enableJetty = enableJetty;
    }

    public Boolean isEnableNetty() {
        return enableNetty;
    }

    public void setEnableNetty(Boolean enableNetty) {
        this.enableNetty = enableNetty;
    }

    public Boolean isEnableSpring() {
        return enableSpring;
    }

    public void setEnableSpring(Boolean enableSpring) {
        this.enableSpring = enableSpring;
    }

    public Boolean isEnableJavaUrl() {
        return enableJavaUrl;
    }

    public void setEnableJavaUrl(Boolean enableJavaUrl) {
        this.enableJavaUrl = enableJavaUrl;
    }

    /**
     * The three Apache client switches are separate fields, so turning one off leaves the other
     * two unchanged.
     */
    public Boolean isEnableApacheAbstractHttpClient() {
        return enableApacheAbstractHttpClient;
    }

    public void setEnableApacheAbstractHttpClient(Boolean enableApacheAbstractHttpClient) {
        this.enableApacheAbstractHttpClient = enableApacheAbstractHttpClient;
    }

    public Boolean isEnableApacheInternalHttpClient() {
        return enableApacheInternalHttpClient;
    }

    public void setEnableApacheInternalHttpClient(Boolean enableApacheInternalHttpClient) {
        this.enableApacheInternalHttpClient = enableApacheInternalHttpClient;
    }

    public Boolean isEnableApacheMinimalHttpClient() {
        return enableApacheMinimalHttpClient;
    }

    public void setEnableApacheMinimalHttpClient(Boolean enableApacheMinimalHttpClient) {
        this.enableApacheMinimalHttpClient = enableApacheMinimalHttpClient;
    }

    public Boolean isEnableTestParticipantNotifier() {
        return enableTestParticipantNotifier;
    }

    public void setEnableTestParticipantNotifier(Boolean enableTestParticipantNotifier) {
        this.enableTestParticipantNotifier = enableTestParticipantNotifier;
    }

    public Boolean isEnableTestEndSupport() {
        return enableTestEndSupport;
    }

    public void setEnableTestEndSupport(Boolean enableTestEndSupport) {
        this.enableTestEndSupport = enableTestEndSupport;
    }

    /**
     * Starts true, while addJunit3Listener further down starts false, so only the JUnit 4 listener
     * of the two is on by default.
     */
    public Boolean isAddJunit4Listener() {
        return addJunit4Listener;
    }

    public void setAddJunit4Listener(Boolean addJunit4Listener) {
        this.addJunit4Listener = addJunit4Listener;
    }

    public Boolean isAddTestNGListener() {
        return addTestNGListener;
    }

    public void setAddTestNGListener(Boolean addTestNGListener) {
        this.addTestNGListener = addTestNGListener;
    }

    public Boolean isAddJMeterListener() {
        return addJMeterListener;
    }

    public void setAddJMeterListener(Boolean addJMeterListener) {
        this.addJMeterListener = addJMeterListener;
    }

    public Boolean getCompressRequests() {
        return compressRequests;
    }

    public void setCompressRequests(Boolean compressRequests) {
        this.compressRequests = compressRequests;
    }

    /**
     * Starts true like enableAmazonSQS, while enableQueuesColoring starts false.
     */
    public Boolean isEnableRabbitMQ() {
        return enableRabbitMQ;
    }

    public void setEnableRabbitMQ(Boolean enableRabbitMQ) {
        this.enableRabbitMQ = enableRabbitMQ;
    }

    /**
     * sendFootprints and sendTestEvents both start true, while dumpFootprints and dumpEvents start
     * false.
     */
    public Boolean isSendFootprints() {
        return sendFootprints;
    }

    public void setSendFootprints(Boolean sendFootprints) {
        this.sendFootprints = sendFootprints;
    }

    public Boolean isSendTestEvents() {
        return sendTestEvents;
    }

    public void setSendTestEvents(Boolean sendTestEvents) {
        this.sendTestEvents = sendTestEvents;
    }

    public Boolean isEnableHttpColoring() {
        return enableHttpColoring;
    }

    public void setEnableHttpColoring(Boolean enableHttpColoring) {
        this.enableHttpColoring = enableHttpColoring;
    }

    public Boolean isEnableQueuesColoring() {
        return enableQueuesColoring;
    }

    public void setEnableQueuesColoring(Boolean enableQueuesColoring) {
        this.enableQueuesColoring = enableQueuesColoring;
    }

    /**
     * Starts false, unlike addJunit4Listener.
     */
    public Boolean isAddJunit3Listener() {
        return addJunit3Listener;
    }

    public void setAddJunit3Listener(Boolean addJunit3Listener) {
        this.addJunit3Listener = addJunit3Listener;
    }

    /**
     * Uses a get prefix, like several switches from here down, while most others use is; callers
     * must use each name as declared.
     */
    public Boolean getIgnoreClassFormatExceptions() {
        return ignoreClassFormatExceptions;
    }

    public void setIgnoreClassFormatExceptions(Boolean ignoreClassFormatExceptions) {
        this.ignoreClassFormatExceptions = ignoreClassFormatExceptions;
    }

    public Boolean isShutdownOnSurefireExit() {
        return shutdownOnSurefireExit;
    }

    public void setShutdownOnSurefireExit(Boolean shutdownOnSurefireExit) {
        this.shutdownOnSurefireExit = shutdownOnSurefireExit;
    }

    public Boolean getEnableExtendedFootprints() {
        return enableExtendedFootprints;
    }

    public void setEnableExtendedFootprints(Boolean enableExtendedFootprints) {
        this.enableExtendedFootprints = enableExtendedFootprints;
    }

    /**
     * Starts false, as do enableExtendedFootprints and logClassSource nearby, so a payload must
     * carry true to turn it on.
     */
    public Boolean isEnableSendLogs() {
        return enableSendLogs;
    }

    public void setEnableSendLogs(Boolean enableSendLogs) {
        this.enableSendLogs = enableSendLogs;
    }

    public Boolean getLogClassSource() {
        return logClassSource;
    }

    public void setLogClassSource(Boolean logClassSource) {
        this.logClassSource = logClassSource;
    }

    public Boolean getEnableBranchCoverage() {
        return enableBranchCoverage;
    }

    public void setEnableBranchCoverage(Boolean enableBranchCoverage) {
        this.enableBranchCoverage = enableBranchCoverage;
    }

    public Boolean getEnableLineCoverage() {
        return enableLineCoverage;
    }

    public void setEnableLineCoverage(Boolean enableLineCoverage) {
        this.enableLineCoverage = enableLineCoverage;
    }

    /**
     * Starts true; among the coloring switches only this one and process coloring are on by
     * default.
     */
    public Boolean isEnableSeleniumColoring() {
        return enableSeleniumColoring;
    }

    public void setEnableSeleniumColoring(Boolean enableSeleniumColoring) {
        this.enableSeleniumColoring = enableSeleniumColoring;
    }

    /**
     * Starts true and is independent of the branch and line switches above, which start false.
     */
    public Boolean getEnableCodeCoverage() {
        return enableCodeCoverage;
    }

    public void setEnableCodeCoverage(Boolean enableCodeCoverage) {
        this.enableCodeCoverage = enableCodeCoverage;
    }

    /**
     * Starts true, unlike the HTTP and queue coloring switches, which start false.
     */
    public Boolean getEnableProcessColoring() {
        return enableProcessColoring;
    }

    public void setEnableProcessColoring(Boolean enableProcessColoring) {
        this.enableProcessColoring = enableProcessColoring;
    }

    /**
     * The last switch, on by default; a switch added after it must also be added to toString.
     */
    public Boolean getEnableTestFrameworksIntegration() {
        return enableTestFrameworksIntegration;
    }

    public void setEnableTestFrameworksIntegration(Boolean enableTestFrameworksIntegration) {
        this.enableTestFrameworksIntegration = enableTestFrameworksIntegration;
    }
}
