/*
 * Checks when MtlsHttpClientConnectionManagerFactory.createClientConnectionManager yields a
 * connection manager, judged only by the sl.mTls* system properties. Every negative case expects
 * null: mTLS unset or false; a missing keystore path, keystore password or key alias; a keystore
 * file that does not exist; or a wrong keystore password, key alias or key password. The one
 * positive case loads a test keystore from the classpath with all five properties set and expects
 * a pooling connection manager. System properties are JVM-wide, so each test starts and ends with
 * all five cleared.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.apache.hc.client5.http.io.HttpClientConnectionManager;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MtlsHttpClientConnectionManagerFactoryTest {
	
	/**
	 * Clearing again after each test keeps the values set here from reaching other test classes in
	 * the same JVM.
	 */
	@After
	public void tearDown() throws Exception {
		System.clearProperty("sl.mTlsEnabled");
		System.clearProperty("sl.mTlsKeystore");
		System.clearProperty("sl.mTlsKeystorePassword");
		System.clearProperty("sl.mTlsKeystoreKeyPassword");
		System.clearProperty("sl.mTlsKeystoreKeyAlias");
	}

	@Before
	public void setUp() throws Exception {
		// Clearing before each test guards against properties left by earlier code, so the default
		// case really sees none.
		System.clearProperty("sl.mTlsEnabled");
		System.clearProperty("sl.mTlsKeystore");
		System.clearProperty("sl.mTlsKeystorePassword");
		System.clearProperty("sl.mTlsKeystoreKeyPassword");
		System.clearProperty("sl.mTlsKeystoreKeyAlias");
	}

	@Test
	public void shouldNotReturnConnectionManagerByDefault() {
		// With no properties set, mTLS counts as off.
		assertClientConnectionManagerIsNull();
	}

	@Test
	public void shouldNotReturnConnectionManagerOnMtlsDisabled() {
		System.setProperty("sl.mTlsEnabled", "false");
		assertClientConnectionManagerIsNull();
	}
	
	@Test
	public void shouldNotReturnConnectionManagerOnMissingKeystoreProperty() {
		// Enabled but without a keystore path; the key password is also absent in this case.
		System.setProperty("sl.mTlsEnabled", "true");
		System.setProperty("sl.mTlsKeystorePassword", "secret");
		System.setProperty("sl.mTlsKeystoreKeyAlias", "alias");
		assertClientConnectionManagerIsNull();		
	}
	
	@Test
	public void shouldNotReturnConnectionManagerOnMissingKeystorePasswordProperty() {
		System.setProperty("sl.mTlsEnabled", "true");
		System.setProperty("sl.mTlsKeystore", "keystore.jks");
		System.setProperty("sl.mTlsKeystoreKeyAlias", "alias");
		assertClientConnectionManagerIsNull();		
	}
	
	@Test
	public void shouldNotReturnConnectionManagerOnMissingKeystoreAliasProperty() {
		System.setProperty("sl.mTlsEnabled", "true");
		System.setProperty("sl.mTlsKeystore", "keystore.jks");
		System.setProperty("sl.mTlsKeystorePassword", "secret");
		assertClientConnectionManagerIsNull();		
	}
	
	@Test
	public void shouldNotReturnConnectionManagerOnNonExistingKeystoreFile() {
		System.setProperty("sl.mTlsEnabled", "true");
		// A path expected not to exist, so loading fails even with the other three properties
		// present.
		System.setProperty("sl.mTlsKeystore", "non-existing-keystore.jks");
		System.setProperty("sl.mTlsKeystoreKeyAlias", "alias");
		System.setProperty("sl.mTlsKeystorePassword", "secret");
		assertClientConnectionManagerIsNull();		
	}
	
	@Test
	public void shouldNotReturnConnectionManagerOnInvalidKeystorePassword() {
		// The keystore comes from the test resources; in this case only the keystore password is
		// wrong.
		String keystorePath = getClass().getClassLoader().getResource("mtls/keystore.jks").getPath();
		System.setProperty("sl.mTlsEnabled", "true");
		System.setProperty("sl.mTlsKeystore", keystorePath);
		System.setProperty("sl.mTlsKeystorePassword", "invalid-password");
		System.setProperty("sl.mTlsKeystoreKeyAlias", "client");
		System.setProperty("sl.mTlsKeystoreKeyPassword", "client-secret");
		assertClientConnectionManagerIsNull();		
	}
	
	@Test	
	public void shouldNotReturnConnectionManagerOnInvalidKeyAlias() {
		// A different keystore file, combined with an alias that is expected not to be in it.
		String keystorePath = getClass().getClassLoader().getResource("mtls/multi-keystore.jks").getPath();
		System.setProperty("sl.mTlsEnabled", "true");
		System.setProperty("sl.mTlsKeystore", keystorePath);
		System.setProperty("sl.mTlsKeystorePassword", "keystore-secret");
		System.setProperty("sl.mTlsKeystoreKeyAlias", "invalid-alias");
		System.setProperty("sl.mTlsKeystoreKeyPassword", "client-secret");
		assertClientConnectionManagerIsNull();		
	}
	
	@Test	
	public void shouldNotReturnConnectionManagerOnInvalidKeyPassword() {
		// Keystore, keystore password and alias are right; only the key password is wrong.
		String keystorePath = getClass().getClassLoader().getResource("mtls/keystore.jks").getPath();
		System.setProperty("sl.mTlsEnabled", "true");
		System.setProperty("sl.mTlsKeystore", keystorePath);
		System.setProperty("sl.mTlsKeystorePassword", "keystore-secret");
		System.setProperty("sl.mTlsKeystoreKeyAlias", "client");
		System.setProperty("sl.mTlsKeystoreKeyPassword", "invalid-password");
		assertClientConnectionManagerIsNull();			
	}
	
	@Test
	public void shouldReturnCustomConnectionManagerFromSingleKeyKeystore() {
		String keystorePath = getClass().getClassLoader().getResource("mtls/keystore.jks").getPath();
		System.setProperty("sl.mTlsEnabled", "true");
		System.setProperty("sl.mTlsKeystore", keystorePath);
		System.setProperty("sl.mTlsKeystorePassword", "keystore-secret");
		System.setProperty("sl.mTlsKeystoreKeyPassword", "client-secret");
		System.setProperty("sl.mTlsKeystoreKeyAlias", "client");
		
		HttpClientConnectionManager clientConnectionManager = MtlsHttpClientConnectionManagerFactory.createClientConnectionManager();
		
		// Compared by name because the expected class lives under the relocated
		// io.velradex.dependencies package; a null result would fail on getClass before the
		// comparison.
		Assert.assertEquals("io.velradex.dependencies.org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager",
				clientConnectionManager.getClass().getName());
	}	

	/**
	 * Shared by all negative tests: the factory has to return null rather than throw, or the test
	 * fails.
	 */
	private void assertClientConnectionManagerIsNull() {
		HttpClientConnectionManager clientConnectionManager = MtlsHttpClientConnectionManagerFactory.createClientConnectionManager();
		Assert.assertNull(clientConnectionManager);
	}

}
