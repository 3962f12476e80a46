package io.velradex.onpremise.agents.android.instrumentation.manifest;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the (merged) AndroidManifest.xml of the app for the class names of its components.
 */
public class ManifestParser {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    private static final String[] COMPONENT_TAGS = {"activity", "service"};

    private final Path manifestLocation;

    public ManifestParser(Path manifestLocation) {
        this.manifestLocation = manifestLocation;
    }

    /**
     * The fully qualified names of the activities and services: a name that starts with "." or
     * has no package is taken relative to the manifest's package, e.g. ".MainActivity" in package
     * "com.example" gives "com.example.MainActivity".
     */
    public List<String> extractActivitiesAndServicesClassNames() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets getAttributeNS find android:name by its URI, whatever prefix
        // the manifest binds to it.
        factory.setNamespaceAware(true);
        // Any DOCTYPE makes the parse throw, so a manifest that declares one is rejected rather
        // than read.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(manifestLocation.toFile());

        // This is "" when the root has no package attribute.
        String packageName = document.getDocumentElement().getAttribute("package");
        List<String> classNames = new ArrayList<>();
        for (String tag : COMPONENT_TAGS) {
            // Matches these tags at any depth, in document order, so all activities come before
            // all services in the result.
            NodeList components = document.getElementsByTagName(tag);
            for (int i = 0; i < components.getLength(); i++) {
                String name = ((Element) components.item(i)).getAttributeNS(ANDROID_NAMESPACE, "name");
                // A component without android:name gives "" and is left out.
                if (!name.isEmpty()) {
                    classNames.add(toClassName(packageName, name));
                }
            }
        }
        return classNames;
    }

    private static String toClassName(String packageName, String name) {
        if (name.startsWith(".")) {
            return packageName + name;
        }
        // A bare "Main" in package "com.example" gives "com.example.Main". With no package it
        // stays "Main". A name with an inner dot is taken as already qualified.
        if (!name.contains(".") && !packageName.isEmpty()) {
            return packageName + "." + name;
        }
        return name;
    }
}
