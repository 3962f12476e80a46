/*
 * Checks test names of the form package.Class.method and finds tests that would be skipped by
 * recommendations even though their class falls outside the included-packages filter. For each
 * such test it records the package and warns once per package, up to a cap. At shutdown it sends a
 * summary if more packages were found than were reported. TIAManager supplies the exclusion lookup
 * and calls the check and the shutdown message.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class TestPackageTiaMatcher {
    public final int MAX_NOTIFICATIONS = 30;
    private static final String DOT = ".";
    private static String WARNING_PACKAGES_FMT = "cannot be skipped by TIA recommendations since it doesn't match included packages filter:'%s'";
    private static String DEFAULT_PACKAGE_MSG_FMT = "Tests in the default package " + WARNING_PACKAGES_FMT;
    private static String DIFFERENT_PACKAGE_MSG_FMT = "Tests in the package '%s' " + WARNING_PACKAGES_FMT;
    private static String TOO_MANY_ERRORS_MSG_FMT = "Too many packages doesn't match included packages filter:'%s'";
    private static String SHUTDOWNT_MSG_FMT = "Detected %s packages, which doesn't match included packages filter:'%s'; the first %s were reported.";

    private TIAManager tiaManager;
    private String packagesIncluded;
    private WildcardPattern includesFilter;

    private static final String DEFAULT_PACKAGE = "";
    /**
     * Maps each normalized package name to whether a warning was sent for it; its size drives both
     * the notification cap and the shutdown summary.
     */
    private ConcurrentHashMap<String, Boolean> detectedPackages = new ConcurrentHashMap<>();

    public TestPackageTiaMatcher(TIAManager tiaManager, String packagesIncluded) {
        this.tiaManager = tiaManager;
        this.packagesIncluded = packagesIncluded;
        this.includesFilter = new WildcardPattern(packagesIncluded);
    }

    public void checkTestPackageIsIncluded(String testName) {
        // For 'com.a.FooTest.testX' this gives 'com.a.FooTest'; a name without a dot gives null,
        // which isTestRecommendationIgnored treats as not ignored.
        String fullClassName = extractLeftOfLastDot(testName);
        if (isTestRecommendationIgnored(fullClassName, testName)) {
            // A class name without a dot, e.g. 'FooTest', yields null here, which
            // handleTestPackage maps to the default package.
            String packageName = extractLeftOfLastDot(fullClassName);
            handleTestPackage(packageName);
        }
    }

    public void sendShutdownMessage() {
        // Fires only when more than MAX_NOTIFICATIONS packages were recorded, that is, when some
        // packages never got their own warning.
        if (this.detectedPackages.size() > MAX_NOTIFICATIONS) {
            AgentLifeCycle.notifyWarningMsg(buildShutdownMessage());
        }
    }

    public String buildDefaultPackageWarning() {
        return String.format(DEFAULT_PACKAGE_MSG_FMT, this.packagesIncluded);
    }

    public String buildDifferentPackageWarning(String packageName) {
        // The trailing dot turns 'com.a' into 'com.a.' in the message.
        return String.format(DIFFERENT_PACKAGE_MSG_FMT, packageName + DOT, this.packagesIncluded);
    }

    public String buildTooManyPackagesWarning() {
        return String.format(TOO_MANY_ERRORS_MSG_FMT, this.packagesIncluded);
    }

    public String buildShutdownMessage() {
        return String.format(SHUTDOWNT_MSG_FMT, this.detectedPackages.size(), this.packagesIncluded, MAX_NOTIFICATIONS);
    }

    private void handleTestPackage(String packageName) {
        // Each package is reported at most once; a package already recorded returns here.
        if (this.detectedPackages.containsKey(normalizedPackageName(packageName))) {
            return;
        }
        notifyTestPackage(normalizedPackageName(packageName));
    }

    private void notifyTestPackage(String packageName) {
        // newCtr is the count before this package is added. Counts 0 through 29 each send a
        // per-package warning. Count 30 sends the too-many warning and the package is still stored
        // as notified. Counts of 31 or more store the package as not notified and send no message.
        int newCtr = detectedPackages.size();
        if (newCtr > MAX_NOTIFICATIONS) {
            addPackage(packageName, false);
            return;
        }

        addPackage(packageName, true);

        if (newCtr < MAX_NOTIFICATIONS) {
            // The empty string from normalizedPackageName marks the default package.
            if (StringUtils.isNullOrEmpty(packageName)) {
                AgentLifeCycle.notifyWarningMsg(buildDefaultPackageWarning());
            } else {
                AgentLifeCycle.notifyWarningMsg(buildDifferentPackageWarning(packageName));
            }
        } else {
            AgentLifeCycle.notifyWarningMsg(buildTooManyPackagesWarning());
        }
    }

    /**
     * In case the package name is null => the default package
     * 
     * @param packageName
     * @return The default a package name for a <b>NULL</b> packageName, otherwise return the actual package name
     */
    private String normalizedPackageName(String packageName) {
        return packageName == null ? DEFAULT_PACKAGE : packageName;
    }

    /**
     * Add the packageName to the detected packages. wasNotified indicate whether we did report about this package yet
     * 
     * @param pakcageName
     * @param wasNotified
     */
    private void addPackage(String pakcageName, boolean wasNotified) {
        this.detectedPackages.put(pakcageName, wasNotified);
    }

    private boolean isTestRecommendationIgnored(String fullClassName, String testName) {
        // packages matching the includedPackages filter can't be skipped by tests recommendations
        if (fullClassName != null && !this.includesFilter.matches(fullClassName)) {
            // A test is reported only when its class falls outside the includes filter and the
            // manager would exclude this method.
            return this.tiaManager.isTestExcluded(fullClassName, extractMethodName(testName));
        }

        // Default result.
        return false;
    }

    private String extractLeftOfLastDot(String srcValue) {
        int lastDotIndex = srcValue.lastIndexOf(DOT);
        if (lastDotIndex != -1) {
            return srcValue.substring(0, lastDotIndex);
        }

        // There is no package specified
        return null;
    }

    private String extractMethodName(String fullClassName) {
        int lastDotIndex = fullClassName.lastIndexOf(DOT);
        // A trailing dot, e.g. 'com.a.Foo.', yields null rather than an empty method name.
        if (lastDotIndex != -1 && lastDotIndex < fullClassName.length() - 1) {
            return fullClassName.substring(lastDotIndex + 1);
        }

        // There is no method name specified
        return null;
    }
}
