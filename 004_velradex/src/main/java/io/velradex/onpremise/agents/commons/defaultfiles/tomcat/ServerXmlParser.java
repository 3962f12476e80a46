/*
 * Reads a Tomcat server.xml under the conf directory of the given root and gathers the appBase
 * attribute of every Host element. collectAppBaseValues parses the file first, then walks the Host
 * elements found anywhere in the document. Hosts whose appBase is missing or empty are skipped,
 * and the rest go to a collector meant to keep distinct paths.
 */
package io.velradex.onpremise.agents.commons.defaultfiles.tomcat;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.w3c.dom.Element;
import io.velradex.dependencies.org.w3c.dom.NodeList;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.List;

public class ServerXmlParser extends XmlFileParser {

	private static Logger LOG = LogFactory.getLogger(ServerXmlParser.class);

	public static final String HOST = "Host";
	public static final String APP_BASE = "appBase";

	/**
	 * An instance field, so repeated collectAppBaseValues calls on one parser keep adding to the
	 * same collector.
	 */
	private DistinctPathCollector appBaseCollector = new DistinctPathCollector();

	public ServerXmlParser(String root) {
		super(TomcatConfiguration.getServerXmlPath(root));
	}

	public List<String> collectAppBaseValues() throws Exception {
		parse();
		List<Element> hosts = getNodes(HOST);

		for (Element host : hosts) {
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
		NodeList nodes = root.getElementsByTagName(tag);

		LOG.info("found {} elements of '{}'", nodes.getLength(), tag);

		return toElementList(nodes);
	}
}
