package io.velradex.agents.infra.integration.maven.entities;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A pom file; its project coordinates and parent are read from the file when asked for.
 */
@Data
@EqualsAndHashCode(of = {"path"})
public class PomFile {
    private final String path;
    /**
     * A parent pom found outside the workspace (relative path, folder above, local repository).
     */
    private final boolean external;

    public PomFile(String path) {
        this(path, false);
    }

    public PomFile(String path, boolean external) {
        this.path = path;
        this.external = external;
    }

    /**
     * The project's coordinates; a missing groupId or version is inherited from the parent.
     */
    public Project getProject() throws IOException {
        Element projectElement = readProjectElement();
        Element parentElement = childElement(projectElement, "parent");
        String groupId = childText(projectElement, "groupId");
        String version = childText(projectElement, "version");
        if (parentElement != null) {
            groupId = groupId != null ? groupId : childText(parentElement, "groupId");
            version = version != null ? version : childText(parentElement, "version");
        }
        return new Project(groupId, childText(projectElement, "artifactId"), version);
    }

    /**
     * The 'parent' element, or null when the project has none.
     */
    public ParentProject getParentProject() throws IOException {
        Element parentElement = childElement(readProjectElement(), "parent");
        if (parentElement == null) {
            return null;
        }
        Project project = new Project(childText(parentElement, "groupId"), childText(parentElement, "artifactId"),
                childText(parentElement, "version"));
        return new ParentProject(project, childText(parentElement, "relativePath"));
    }

    @Override
    public String toString() {
        return external ? path + " (external)" : path;
    }

    private Element readProjectElement() throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(new File(path));
            return document.getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(String.format("Invalid pom file '%s': %s", path, e.getMessage()), e);
        }
    }

    private static Element childElement(Element parent, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        Element child = childElement(parent, name);
        return child != null ? child.getTextContent().trim() : null;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Project {
        private String groupId;
        private String artifactId;
        private String version;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ParentProject {
        private Project project;
        /**
         * The declared 'relativePath', or null when the pom declares none.
         */
        private String relativePath;
    }
}
