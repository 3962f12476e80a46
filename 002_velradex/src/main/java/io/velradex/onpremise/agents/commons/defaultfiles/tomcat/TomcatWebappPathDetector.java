/*
 * Returns the folders in which the running Tomcat deploys web apps, as a new mutable list. The
 * server root is catalina.base, else catalina.home, and with neither set the list is empty.
 */
package io.velradex.onpremise.agents.commons.defaultfiles.tomcat;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Finds the web-app folders of the running Tomcat: the appBase of every Host in
 * catalina.base/conf/server.xml, or catalina.base/webapps when server.xml cannot be read.
 */
public class TomcatWebappPathDetector {
    private static final Logger LOG = LogFactory.getLogger(TomcatWebappPathDetector.class);

    public List<String> detect() {
        String root = TomcatConfiguration.getCatalinaBase();
        // catalina.base wins because it names the instance whose conf and webapps folders are in
        // use.
        if (StringUtils.isNullOrEmpty(root)) {
            root = TomcatConfiguration.getCatalinaHome();
        }
        if (StringUtils.isNullOrEmpty(root)) {
            LOG.warn("Tomcat was detected but neither catalina.base nor catalina.home is set");
            return new ArrayList<>();
        }
        // A parse failure and a server.xml without any appBase both fall through to the single
        // default folder under the root; e.g. root /opt/tomcat gives one entry joined from it and
        // DEFAULT_TOMCAT_WAR_LOCATION.
        try {
            List<String> appBases = new ServerXmlParser(root).collectAppBaseValues();
            if (!appBases.isEmpty()) {
                return appBases;
            }
        } catch (Exception e) {
            LOG.warn("Failed to read the web-app folders from server.xml in '{}': {}", root, e.toString());
        }
        return new ArrayList<>(Collections.singletonList(PathUtils.join(root, TomcatConfiguration.DEFAULT_TOMCAT_WAR_LOCATION)));
    }
}
