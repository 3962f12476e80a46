/*
 * Reads the Tomcat server.xml found under a given root and collects the appBase attribute of every
 * Host element. The non-empty values go to a DistinctPathCollector, which merges them into shared
 * roots.
 */
package io.velradex.onpremise.agents.commons.defaultfiles.tomcat;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerXmlParser extends XmlFileParser {


    private static Logger LOG = LogFactory.getLogger(ServerXmlParser.class);

    public final static String HOST = "Host";
    public final static String APP_BASE = "appBase";

    /**
     * Held per parser, so calling collectAppBaseValues again adds to the same set.
     */
    private DistinctPathCollector appBaseCollector = new DistinctPathCollector();

    public ServerXmlParser(String root) {
        super(TomcatConfiguration.getServerXmlPath(root));
    }

    public List<String> collectAppBaseValues() throws Exception{
        // parse must run before getNodes, which reads the parsed document element.
        parse();
        List<Element> hosts = getNodes(HOST);
        for (Element host: hosts) {
            String appBase = host.getAttribute(APP_BASE);
            if (StringUtils.isNotEmpty(appBase)) {
                appBaseCollector.add(appBase);
            }
        }

        LOG.info("Collected " + appBaseCollector.getValues());
        return appBaseCollector.getValues();
    }

    private List<Element> getNodes(String tag) {
        Element root = getDocumentElement();
        // getElementsByTagName matches Host elements at any depth below the root, in document
        // order.
        NodeList nodes = root.getElementsByTagName(tag);
        LOG.info("found {} elements of '{}'", nodes.getLength(), tag);
        return toElementList(nodes);
    }


}
