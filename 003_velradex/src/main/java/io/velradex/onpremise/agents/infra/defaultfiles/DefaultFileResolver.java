package io.velradex.onpremise.agents.infra.defaultfiles;

import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;

import io.velradex.dependencies.org.slf4j.Logger;

import lombok.experimental.UtilityClass;

/**
 * Finds the default token file (sltoken.txt) and build session id file (buildSessionId.txt) when
 * none was given: in a folder, in a web-app deployment folder, or in Tomcat's one.
 */
@UtilityClass
public class DefaultFileResolver {

    private static final Logger LOG = LogFactory.getLogger(DefaultFileResolver.class);

    private static final String CATALINA_BASE = "catalina.base";
    private static final String CATALINA_HOME = "catalina.home";

    /**
     * The token file in the folder; null if there is none.
     */
    public static String resolveToken(String folder) {
        return resolveInFolder(folder, Constants.DEFAULT_TOKEN_FILE_NAME_WITH_EXTENSION);
    }

    /**
     * The build session id file in the folder; null if there is none.
     */
    public static String resolveBldSessionId(String folder) {
        return resolveInFolder(folder, Constants.DEFAULT_SESSION_ID_FILE_NAME_WITH_EXTENSION);
    }

    public static String resolveTokenFileForWebApp(String webappLocation) {
        return resolveToken(webappLocation);
    }

    public static String resolveBldSessionIdForWebApp(String webappLocation) {
        return resolveBldSessionId(webappLocation);
    }

    /**
     * Like {@link #resolveTokenFileForWebApp}, a relative location being taken from Tomcat's
     * catalina.base (or catalina.home).
     */
    public static String resolveTokenFileOnTomcat(String webappLocation) {
        return resolveToken(toTomcatLocation(webappLocation));
    }

    public static String resolveBldSessionIdOnTomcat(String webappLocation) {
        return resolveBldSessionId(toTomcatLocation(webappLocation));
    }

    private static String toTomcatLocation(String webappLocation) {
        // Null, empty and absolute locations pass through unchanged.
        if (StringUtils.isNullOrEmpty(webappLocation) || new File(webappLocation).isAbsolute()) {
            return webappLocation;
        }
        // catalina.base wins, and catalina.home is used only when base is unset. With neither, the
        // location stays relative to the working directory.
        String root = System.getProperty(CATALINA_BASE, System.getProperty(CATALINA_HOME));
        return StringUtils.isNullOrEmpty(root) ? webappLocation : new File(root, webappLocation).getPath();
    }

    private static String resolveInFolder(String folder, String fileName) {
        // Needed because new File("", name) would resolve against the file system root instead of
        // the working directory.
        if (StringUtils.isNullOrEmpty(folder)) {
            return null;
        }
        File file = new File(folder, fileName);
        // isFile, so a directory of that name does not count. The returned path is absolute even
        // for a relative folder.
        if (file.isFile()) {
            LOG.info("Found default file '{}'", file.getAbsolutePath());
            return file.getAbsolutePath();
        }
        return null;
    }
}
