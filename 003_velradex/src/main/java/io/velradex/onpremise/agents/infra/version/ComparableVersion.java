package io.velradex.onpremise.agents.infra.version;

/**
 * A version of any form ("6.9.13", "0.8.7", "1.0-SNAPSHOT"), ordered the way Maven orders
 * versions; the bundled maven-artifact implementation does the work.
 */
public class ComparableVersion extends io.velradex.dependencies.org.apache.maven.artifact.versioning.ComparableVersion {

    public ComparableVersion(String version) {
        super(version);
    }
}
