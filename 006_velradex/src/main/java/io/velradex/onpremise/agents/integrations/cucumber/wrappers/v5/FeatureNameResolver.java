package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.experimental.UtilityClass;

import java.net.URI;

@UtilityClass
public final class FeatureNameResolver {
    
    /**
     * 
     * Best effort: uses the raw path of the feature URI as the feature name,
     * falling back to the whole URI when it has no path.
     */
    public static String resolveUriName(URI featureUri) {
        // The raw path keeps percent-encoding. For example, "file:/a/my%20f.feature" gives
        // "/a/my%20f.feature".
        String rawPath = featureUri.getRawPath();
        // Opaque URIs such as "classpath:x.feature" have no path, so the whole URI string is
        // returned.
        if (StringUtils.isNullOrEmpty(rawPath)) {
            return featureUri.toString();
        }
        return rawPath;
    }
}
