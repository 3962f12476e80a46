package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the default token file (sltoken.txt) and build session id file (buildSessionId.txt) of an
 * agent that was given neither the values nor the files: in the web-app folders when it runs in an
 * application server, else in the default places (see DefaultFileResolveProcedure).
 */
public class DefaultFileResolver {

    /**
     * @param folder a folder to look in first; null for the default places only
     */
    public String resolveToken(String folder) {
        // The infra resolver's answer wins; the default places are searched only when it returns
        // null.
        String inFolder = io.velradex.onpremise.agents.infra.defaultfiles.DefaultFileResolver.resolveToken(folder);
        return inFolder != null ? inFolder : new TokenFileResolveProcedure().execute();
    }

    public static String resolveBldSessionId() {
        return new DefaultFileResolveProcedure(Constants.DEFAULT_SESSION_ID_FILE_NAME_WITH_EXTENSION).execute();
    }

    public String resolveTokenFileLocation(WebAppSettings webAppSettings) {
        for (String location : webAppLocations(webAppSettings)) {
            // The same flag that chose the locations picks the Tomcat or the generic lookup. The
            // first location, in list order, holding the file wins.
            String tokenFile = webAppSettings.isRunningOnTomcat()
                    ? io.velradex.onpremise.agents.infra.defaultfiles.DefaultFileResolver.resolveTokenFileOnTomcat(location)
                    : io.velradex.onpremise.agents.infra.defaultfiles.DefaultFileResolver.resolveTokenFileForWebApp(location);
            if (tokenFile != null) {
                return tokenFile;
            }
        }
        // No web-app folder held the file: fall back to the plain token search with no folder.
        return resolveToken(null);
    }

    public String resolveBsIdFileLocation(WebAppSettings webAppSettings) {
        for (String location : webAppLocations(webAppSettings)) {
            String bsIdFile = webAppSettings.isRunningOnTomcat()
                    ? io.velradex.onpremise.agents.infra.defaultfiles.DefaultFileResolver.resolveBldSessionIdOnTomcat(location)
                    : io.velradex.onpremise.agents.infra.defaultfiles.DefaultFileResolver.resolveBldSessionIdForWebApp(location);
            if (bsIdFile != null) {
                return bsIdFile;
            }
        }
        // Fallback: the default places only.
        return resolveBldSessionId();
    }

    /**
     * The Tomcat web-app folders when running on Tomcat, else the configured web-app location.
     */
    private static List<String> webAppLocations(WebAppSettings webAppSettings) {
        List<String> locations = new ArrayList<>();
        // Null settings give an empty list, so callers go straight to the fallback.
        if (webAppSettings == null) {
            return locations;
        }
        // Running on Tomcat with no detected locations falls through to the configured web-app
        // location.
        if (webAppSettings.isRunningOnTomcat() && webAppSettings.getTomcatWebappLocations() != null) {
            locations.addAll(webAppSettings.getTomcatWebappLocations());
        } else if (StringUtils.isNotEmpty(webAppSettings.getWebappLocationPropValue())) {
            locations.add(webAppSettings.getWebappLocationPropValue());
        }
        return locations;
    }
}
