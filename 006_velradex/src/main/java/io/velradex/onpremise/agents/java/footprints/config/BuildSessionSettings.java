/*
 * Holds the build session identity (session id, app, build and branch) and the include and exclude
 * patterns used for footprints collection. Values that are already set take precedence:
 * applyBuildSessionData fills only fields that are still empty, except excludes, which it appends
 * to. isConfigured checks that the five required fields are present. asBuildSessionData packs the
 * current values into a new transfer object. The nested converter renders all six fields as string
 * attributes.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Data;

@Data
public class BuildSessionSettings implements Cloneable {

    private String buildSessionId;
    private String appName;
    private String buildName;
    private String branchName;
    private String includes;
    /**
     * These default exclusion patterns remain after merging, because mergeExcludes appends rather
     * than replaces. Only an explicit setExcludes call overrides them.
     */
    private String excludes = "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, " +
            "*EnhancerBySpringCGLIB*, " +
            "*FastClassBySpringCGLIB*, *MockitoMock*";

    /**
     * Object.clone makes a shallow field copy, but every field is an immutable String, so the
     * clone and the original share no mutable state.
     */
    public BuildSessionSettings clone() throws CloneNotSupportedException {
        return (BuildSessionSettings) super.clone();
    }

    public BuildSessionData asBuildSessionData() {
        return new BuildSessionData(appName, buildName, branchName, buildSessionId,
                new AdditionalArgumentsData(includes, excludes));
    }

    /**
     * Appends with a bare comma, so the default list plus "com.a.*" becomes
     * "...*MockitoMock*,com.a.*". Calling it again with the same value appends that value a second
     * time.
     */
    public void mergeExcludes(String additionalExcludes) {
        if (StringUtils.isNullOrEmpty(additionalExcludes)) {
            return;
        }

        // When excludes is empty, the additional value replaces it, so the result has no leading
        // comma.
        if (StringUtils.isNotEmpty(excludes)) {
            excludes = excludes + "," + additionalExcludes;
        } else {
            excludes = additionalExcludes;
        }

    }

    /**
     * excludes is not required, but an empty includes leaves the settings unconfigured.
     */
    public boolean isConfigured() {
        return StringUtils.isNotEmpty(buildSessionId) &&
                StringUtils.isNotEmpty(appName) &&
                StringUtils.isNotEmpty(buildName) &&
                StringUtils.isNotEmpty(branchName) &&
                StringUtils.isNotEmpty(includes);
    }

    /**
     * buildSessionId is never taken from buildSessionData, so it can only come from configuration.
     */
    public void applyBuildSessionData(BuildSessionData buildSessionData) {
        if (buildSessionData == null) return;

        setAppName(replaceNullConfigValue(getAppName(), buildSessionData.getAppName()));
        setBuildName(replaceNullConfigValue(getBuildName(), buildSessionData.getBuildName()));
        setBranchName(replaceNullConfigValue(getBranchName(), buildSessionData.getBranchName()));

        AdditionalArgumentsData additionalData = buildSessionData.getAdditionalParams();
        if (additionalData != null) {
            setIncludes(replaceNullConfigValue(getIncludes(), additionalData.getPackagesIncluded()));
            mergeExcludes(additionalData.getPackagesExcluded());
        }

    }

    /**
     * For example, a configured appName "svc" stays "svc", while an empty one becomes the session
     * data's value, which may itself be null.
     */
    private String replaceNullConfigValue(String configValue, String buildSessionDataValue) {
        return StringUtils.isNullOrEmpty(configValue) ? buildSessionDataValue : configValue;
    }

    static class BuildSessionSettingsPropValueConverter extends TypePropertyConverter<BuildSessionSettings> {


        public BuildSessionSettingsPropValueConverter(String name, BuildSessionSettings value) {
            super(name, value);
        }

        /**
         * The order of these appends sets the order of the attributes in the rendered string.
         */
        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            builder.append(toStringAttr("buildSessionId", getValue().getBuildSessionId()));
            builder.append(toStringAttr("appName", getValue().getAppName()));
            builder.append(toStringAttr("buildName", getValue().getBuildName()));
            builder.append(toStringAttr("branchName", getValue().getBranchName()));
            builder.append(toStringAttr("includes", getValue().getIncludes()));
            builder.append(toStringAttr("excludes", getValue().getExcludes()));
            return builder.toString();
        }
    }
}
