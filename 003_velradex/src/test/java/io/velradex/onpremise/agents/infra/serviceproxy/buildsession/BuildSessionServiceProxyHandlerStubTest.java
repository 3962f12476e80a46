package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.stubs.StubServer;
import io.velradex.stubs.StubToken;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The build session handler against the replacement backend, in-process: create, read back, and what the server stored. */
public class BuildSessionServiceProxyHandlerStubTest {

    @Test
    public void createsAndGetsABuildSession() throws Exception {
        StubServer server = StubServer.start(0);
        File idFile = File.createTempFile("bsid", ".txt");
        try {
            String url = server.getBaseUrl();
            BuildSessionServiceProxyHandler handler = new BuildSessionServiceProxyHandler(StubToken.token(url, "c1"), url, null);
            BuildSessionData data = new BuildSessionData();
            data.setAppName("app");
            data.setBranchName("main");
            data.setBuildName("7");

            String bsId = handler.createBuildSessionId(data, idFile.getPath());

            assertEquals(bsId, new String(Files.readAllBytes(idFile.toPath()), StandardCharsets.UTF_8).trim());
            List<Map<String, Object>> stored = server.stored("build-sessions");
            assertEquals(1, stored.size());
            assertEquals(bsId, stored.get(0).get("buildSessionId"));
            assertEquals("7", stored.get(0).get("buildName"));
            BuildSessionData read = handler.getBuildSessionData(bsId);
            assertEquals("app", read.getAppName());
            assertEquals("main", read.getBranchName());
            assertEquals("BUILD", String.valueOf(read.getBuildSessionType()));
            assertNull(handler.getBuildSessionData("no-such-id"));
        } finally {
            server.stop();
            idFile.delete();
        }
    }
}
