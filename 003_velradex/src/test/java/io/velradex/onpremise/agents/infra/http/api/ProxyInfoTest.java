/*
 * Unit tests for ProxyInfo, which is built from one proxy config string and exposes host, port,
 * protocol, user, password, an authorized flag and an empty flag. Most tests build one ProxyInfo
 * per input and check its fields through shared assertion helpers. The table-driven tests loop
 * over string arrays so every entry gets the same assertions. Inputs cover values with and without
 * a scheme, port or credentials, percent-encoded passwords, a trailing slash, and empty, null and
 * malformed strings.
 */
package io.velradex.onpremise.agents.infra.http.api;

import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import org.testng.annotations.Test;

/**
 * The class-level annotation makes every public method of the class a test in the UnitTest group.
 */
@Test(groups = { "UnitTest" })
public class ProxyInfoTest {

    private static final int PORT = 8080;
    // A bare host name with no dots, which the tests expect to be taken as the host as is.
    private static final String URL = "AAA";

    private static final String USER = "username";
    private static final String PASSWORD = "password";
    private static final String HOST = "proxy-host.com";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTP_URL = HTTP_PREFIX + URL;
    // Gives "username:password@proxy-host.com", the credential form with no scheme and no port.
    private static final String URL_WITH_USER_PASSWORD = USER + ":" + PASSWORD + "@" + HOST;

    // Inputs without credentials that must parse to host proxy-host.com with protocol "http" and
    // some positive port, whether or not a scheme or port is written.
    private static final String[] VALID_VALUES_NOT_AUTHORIZED_HTTP = {
        HOST + ":" + PORT,
        HOST + ":" + PORT,
        HTTP_PREFIX + HOST + ":" + PORT,
        HTTP_PREFIX + HOST
    };

    private static final String[] VALID_VALUES_NOT_AUTHORIZED_HTTPS = {
        "https://proxy-host.com:8080",
        "https://proxy-host.com"
    };

    // Credential inputs without a scheme; the test that uses them checks only for a positive port,
    // not a specific one.
    private static final String[] VALID_VALUES_AUTHORIZED = {
        URL_WITH_USER_PASSWORD + ":" + PORT,
        URL_WITH_USER_PASSWORD
    };

    // Rows are read by position in createProxyInfo_validAuthorizedValues_validProxyInfoCreated, so
    // the column order must not change. The port column is a string that is turned into a number
    // with Integer.parseInt, and rows with no written port expect 80.
    private static final String[][] VALID_PROXY_WITH_CREDENTIALS = {
        // scheme is not needed, can be omitted
        
        // {testedURL, expectedUsername, expectedPassword, expectedHost, expectedPort }

        // proxy: url with port and auth creds
        {
            USER + ":" + PASSWORD + "@" + HOST + ":" + PORT, 
            USER, 
            PASSWORD, 
            HOST, 
            "" + PORT 
        },

        // proxy: url with auth creds
        {   
            USER + ":" + PASSWORD + "@" + HOST, 
            USER, 
            PASSWORD, 
            HOST, 
            "80" 
        },

        // proxy: url with port and auth creds with the encoded pwd with special characters
        {   
            "username:p%40ss%2C%3A%3D_%7B%5Dword@" + HOST + ":" + PORT, 
            "username", 
            "p@ss,:=_{]word", 
            HOST, 
            "" + PORT 
        },

        // proxy: url with auth creds with the encoded pwd with special characters
        {   
            "username:p%40ss%2C%3A%3D_%7B%5Dword@" + HOST, 
            "username", 
            "p@ss,:=_{]word", 
            HOST, 
            "80" 
        },

        // HTTP tests
        
        // proxy: url with port and auth creds
        {   
            HTTP_PREFIX + USER + ":" + PASSWORD + "@" + HOST + ":" + PORT, 
            USER, 
            PASSWORD, 
            HOST, 
            "" + PORT 
        },

        // proxy: url with auth creds
        {
            HTTP_PREFIX + USER + ":" + PASSWORD + "@" + HOST, 
            USER, 
            PASSWORD, 
            HOST, 
            "80" 
        },

        // proxy: url with port and auth creds with the encoded pwd with special characters
        {   
            "https://username:p%40ss%2C%3A%3D_%7B%5Dword@" + HOST + ":" + 8443, 
            "username", 
            "p@ss,:=_{]word", 
            HOST, 
            "8443" 
        },

        // proxy: url with auth creds with the encoded pwd with special characters
        {
            "https://username:p%40ss%2C%3A%3D_%7B%5Dword@" + HOST, 
            "username", 
            "p@ss,:=_{]word", 
            HOST,
            "80" 
        }
    };

    // Inputs the constructor must reject with a RuntimeException. Note that "http" alone is
    // expected to fail, although a bare word such as "AAA" is accepted as a host.
    private static final String[] INVALID_VALUES = {
            HTTP_PREFIX.replace("://", ":/"), // http:/
            HTTP_PREFIX, // http://
            "http:abc.com",
            HTTP_PREFIX.replace("://", "") // http
    };

    // With no scheme, "AAA:8080" must give host AAA and port 8080.
    @Test
    public void createProxyInfo_configValueNoProtocol_shouldContainHostAndPort() {
        // arrange & act
        ProxyInfo proxyInfo = new ProxyInfo(String.format("%s:%s", URL, PORT));

        // assert
        assertPortValue(proxyInfo, PORT);
        assertHostValue(proxyInfo, URL);
    }

    // With no port written, the expected default port is 80.
    @Test
    public void createProxyInfo_configValueNoProtocolNoPort_shouldContainHostAndDefaultPort() {
        // arrange & act
        ProxyInfo proxyInfo = new ProxyInfo(URL);

        // assert
        assertPortValue(proxyInfo, 80);
        assertHostValue(proxyInfo, URL);
    }

    @Test
    public void createProxyInfo_configValueWithProtocol_shouldContainHostAndPort() {
        // arrange & act
        ProxyInfo proxyInfo = new ProxyInfo(String.format("%s:%s", HTTP_URL, PORT));
        System.out.println(proxyInfo);
        // assert
        assertPortValue(proxyInfo, PORT);
        assertHostValue(proxyInfo, URL);
    }

    // This test also checks that the scheme is exposed as the protocol "http".
    @Test
    public void createProxyInfo_configValueWithHttpProtocolNoPort_shouldContainHostAndDefaultPort() {
        // arrange & act
        ProxyInfo proxyInfo = new ProxyInfo(HTTP_URL);

        // assert
        assertPortValue(proxyInfo, 80);
        assertHostValue(proxyInfo, URL);
        assertProtocolValue(proxyInfo, "http");
    }

    // The port is passed as -1 so that only a positive port is required, because the entries mix
    // an explicit 8080 with no port at all.
    @Test
    public void createProxyInfo_validNotAuthValuesHttp_validProxyInfoCreated() {
        for (String value : VALID_VALUES_NOT_AUTHORIZED_HTTP) {
            // arrange & act
            ProxyInfo proxyInfo = new ProxyInfo(value);

            // assert
            assertFalse(proxyInfo.isAuthorized(), "Not authorized proxyInfo is expected");
            assertPortValue(proxyInfo, -1);
            assertHostValue(proxyInfo, HOST);
            assertUserValue(proxyInfo, "");
            assertPasswordValue(proxyInfo, "");
            assertProtocolValue(proxyInfo, "http");
        }
    }

    // These https entries also pass only the positive-port check, since one has port 8080 and one
    // has none.
    @Test
    public void createProxyInfo_validNotAuthValuesHttps_validProxyInfoCreated() {
        for (String value : VALID_VALUES_NOT_AUTHORIZED_HTTPS) {
            // arrange & act
            ProxyInfo proxyInfo = new ProxyInfo(value);

            // assert
            assertFalse(proxyInfo.isAuthorized(), "Not authorized proxyInfo is expected");
            assertPortValue(proxyInfo, -1);
            assertHostValue(proxyInfo, HOST);
            assertUserValue(proxyInfo, "");
            assertPasswordValue(proxyInfo, "");
            assertProtocolValue(proxyInfo, "https");
        }
    }

    
    // Credentials without a scheme must still set isAuthorized and be split into user and
    // password, while the host keeps only proxy-host.com.
    @Test
    public void createProxyInfo_withCorrectCredentials() {
        for (String value : VALID_VALUES_AUTHORIZED) {
            // arrange & act
            ProxyInfo proxyInfo = new ProxyInfo(value);

            // assert
            assertTrue(proxyInfo.isAuthorized(), "Authorized proxyInfo is expected");
            assertPortValue(proxyInfo, -1);
            assertHostValue(proxyInfo, HOST);
            assertUserValue(proxyInfo, USER);
            assertPasswordValue(proxyInfo, PASSWORD);
        }
    }

    // Unlike the tests before it, this one asserts each row's exact port. It also expects the
    // percent-encoded password to come back decoded, as given in the table.
    @Test
    public void createProxyInfo_validAuthorizedValues_validProxyInfoCreated() {
        for (String[] values : VALID_PROXY_WITH_CREDENTIALS) {
            // arrange
            String testedProxy      = values[0];
            String expectedUsername = values[1];
            String expectedPassword = values[2];
            String expectedHost     = values[3];
            String expectedPort     = values[4];
            
            // act
            ProxyInfo proxyInfo = new ProxyInfo(testedProxy);

            // assert
            assertTrue(proxyInfo.isAuthorized(), "Authorized proxyInfo is expected");
            assertPortValue(proxyInfo, Integer.parseInt(expectedPort));
            assertHostValue(proxyInfo, expectedHost);
            assertUserValue(proxyInfo, expectedUsername);
            assertPasswordValue(proxyInfo, expectedPassword);
        }
    }

    // If a value constructs without throwing, fail raises an AssertionError. That is an Error, not
    // a RuntimeException, so the catch does not swallow it and the test fails.
    @Test
    public void createProxyInfo_invalidConfigValueFormat_shouldThrowRuntimeException() {
        for (String value : INVALID_VALUES) {
            try {
                // arrange & act
                new ProxyInfo(value);

                // assert
                fail(String.format("RuntimeException is expected on invalid proxy value '%s', but is was not thrown",
                        value));
            } catch (RuntimeException ignored) {
            }
        }
    }


    @Test
    public void createProxyInfoWithUserPasswordPort_validProxyInfoCreated() {
        // arrange & act
        ProxyInfo proxyInfo = new ProxyInfo(String.format("%s%s:%s", HTTP_PREFIX, URL_WITH_USER_PASSWORD, PORT));

        // assert
        assertPortValue(proxyInfo, PORT);
        assertHostValue(proxyInfo, HOST);
    }

    // With credentials but no port, the port falls back to the default 80.
    @Test
    public void createProxyInfoWithUserPasswordNoPort_validProxyInfoCreatedWithDefaultPort() {
        // arrange & act
        ProxyInfo proxyInfo = new ProxyInfo(HTTP_PREFIX + URL_WITH_USER_PASSWORD);

        // assert
        assertPortValue(proxyInfo, 80);
        assertHostValue(proxyInfo, HOST);
    }

    // Empty input must give an empty ProxyInfo instead of throwing as the malformed values do.
    @Test
    public void createProxyInfo_emptyConfigValue_shouldBeEmptyProxy() {
        // arrange & act
        ProxyInfo proxyInfo = new ProxyInfo("");

        // assert
        assertTrue(proxyInfo.isEmpty(), "Empty proxy is expected, but not empty was created ");
    }

    @Test
    public void createEmptyProxyInfo_toStringDoesNotPrintUrlInfo() {
        // arrange & act
        ProxyInfo proxyInfo = spy(new ProxyInfo(""));

        // assert
        verify(proxyInfo, never()).getUrlString();
    }

    // Null must be handled the same as the empty string.
    @Test
    public void createProxyInfo_nullConfigValue_shouldBeEmptyProxy() {
        // arrange & act
        ProxyInfo proxyInfo = new ProxyInfo(null);

        // assert
        assertTrue(proxyInfo.isEmpty(), "Empty proxy is expected, but not empty was created ");
    }

    // TestNG's assertEquals takes the actual value before the expected one, so the parsed field
    // comes first.
    private void assertHostValue(ProxyInfo proxyInfo, String expected) {
        assertEquals(proxyInfo.getHost(), expected, "Wrong host value: ");
    }

    private void assertPortValue(ProxyInfo proxyInfo, int expected) {
        if (expected == -1) {
            assertTrue(proxyInfo.getPort() > 0, "Positive port value is expected. "); // -1: any positive port is accepted
        }
        else {
            assertEquals(proxyInfo.getPort(), expected, "Wrong port value: ");
        }
    }

    private void assertUserValue(ProxyInfo proxyInfo, String expected) {
        assertEquals(proxyInfo.getUser(), expected, "Wrong user value: ");
    }

    private void assertPasswordValue(ProxyInfo proxyInfo, String expected) {
        assertEquals(proxyInfo.getPassword(), expected, "Wrong password value: ");
    }

    private void assertProtocolValue(ProxyInfo proxyInfo, String expected) {
        assertEquals(proxyInfo.getProtocol(), expected, "Wrong protocol value: ");
    }

    // The trailing slash must not become part of the port, which has to parse as 8080.
    @Test
    public void createProxyInfo_configValueWithSlashInTheEnd_shouldContainValidPort() {
        // arrange & act
        ProxyInfo proxyInfo = new ProxyInfo(String.format("%s:%s/", HTTP_URL, PORT));

        // assert
        assertEquals(proxyInfo.getPort(), PORT);
    }

    @Test
    public void createProxyInfo_configValueWithSlashInTheEndWithoutPort_shouldContainValidURL() {
        // arrange & act
        String expected = String.format("%s:%s", HTTP_URL, 80);
        ProxyInfo proxyInfo = new ProxyInfo(String.format("%s/", HTTP_URL));

        // assert
        assertEquals(proxyInfo.getUrlString(), expected);
    }
}
