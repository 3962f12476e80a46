/*
 * Creates a pooling connection manager that presents a client certificate for mutual TLS, but only
 * when the sl.mTlsEnabled system property is true. It reads the keystore path, keystore password,
 * key password and key alias from system properties. It then checks that they are set and that the
 * file exists, and loads the key material into an SSLContext. That context is registered for
 * https, with plain sockets for http. A missing setting or a load failure is logged and yields
 * null, which HttpRequestConfigurator treats as a signal to use its default manager.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import io.velradex.dependencies.org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import io.velradex.dependencies.org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import io.velradex.dependencies.org.apache.hc.core5.http.config.Registry;
import io.velradex.dependencies.org.apache.hc.core5.http.config.RegistryBuilder;
import io.velradex.dependencies.org.apache.hc.core5.ssl.SSLContextBuilder;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import io.velradex.dependencies.org.slf4j.Logger;

public class MtlsHttpClientConnectionManagerFactory {

    private static final Logger LOG = LogFactory.getLogger(MtlsHttpClientConnectionManagerFactory.class);

    static PoolingHttpClientConnectionManager createClientConnectionManager() {
        // Defaults to false, so mTLS must be explicitly enabled.
        if (!SystemPropertiesHelper.getBoolProperty("sl.mTlsEnabled", false)) {
            LOG.debug("mTLS is disabled. To enable set the '-Dsl.mTlsEnabled=true' system property");
            return null;
        }

        LOG.debug("SSL: Trying to configure mTLS");
        String keystoreLocation = SystemPropertiesHelper.getStrProperty("sl.mTlsKeystore");
        String keystorePassword = SystemPropertiesHelper.getStrProperty("sl.mTlsKeystorePassword");
        String keystoreKeyPassword = SystemPropertiesHelper.getStrProperty("sl.mTlsKeystoreKeyPassword");
        String keyAlias = SystemPropertiesHelper.getStrProperty("sl.mTlsKeystoreKeyAlias");

        if (invalidParametersPassed(keystoreLocation, keystorePassword, keyAlias)) {
            return null;
        }

        // The key password is checked separately. Null disables mTLS, but unlike the other three
        // settings an empty string is accepted.
        if (keystoreKeyPassword == null) {
            LOG.warn("mTLS disabled. The mTLS parameter: {} is not set.", "sl.mTlsKeystoreKeyPassword");
            return null;
        }

        SSLContext sslContext = createSslContext(keystoreLocation, keystorePassword, keystoreKeyPassword, keyAlias);

        if (sslContext != null) {
            return createClientConnectionManager(sslContext);
        } else {
            return null;
        }

    }

    private static boolean invalidParametersPassed(String keystoreLocation, String keystorePassword, String keyAlias) {
        if (StringUtils.isNullOrEmpty(keystoreLocation) || StringUtils.isNullOrEmpty(keystorePassword) ||
                StringUtils.isNullOrEmpty(keyAlias)) {
            LOG.warn("mTLS disabled. One of the mTLS parameters: {}, {} or {} is not set.",
                     "sl.mTlsKeystore", "sl.mTlsKeystorePassword", "sl.mTlsKeystoreKeyAlias");
            return true;
        }

        // Only existence is checked. An unreadable or malformed file shows up later as a load
        // error in createSslContext.
        File keystoreFile = new File(keystoreLocation);
        if (!keystoreFile.exists()) {
            LOG.warn("mTLS disabled. Keystore file: {} does not exist", keystoreLocation);
            return true;
        }

        return false;
    }

    private static PoolingHttpClientConnectionManager createClientConnectionManager(SSLContext sslContext) {

        // DefaultHostnameVerifier keeps hostname checking on for mTLS connections, unlike the
        // certificate-ignoring path in HttpRequestConfigurator.
        ConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, new DefaultHostnameVerifier());

        // Both schemes are registered so that plain http requests through this manager still find
        // a socket factory.
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("https", sslSocketFactory).register("http", new PlainConnectionSocketFactory())
                .build();

        return new PoolingHttpClientConnectionManager(socketFactoryRegistry);
    }

    private static SSLContext createSslContext(String keystoreLocation, String keystorePassword, String keyPassword, String keyAlias) {
        SSLContext sslContext = null;

        try {
            LOG.debug("Reading HTTP client certificate from {} and alias {}", keystoreLocation, keyAlias);
            // The alias strategy ignores the offered aliases and always returns the configured
            // alias. A keystore holding several keys therefore still yields the intended one.
            sslContext = SSLContextBuilder.create()
                    .loadKeyMaterial(new File(keystoreLocation),
                            keystorePassword.toCharArray(), //Password to be able to open the keystore (to access the keys)
                            keyPassword.toCharArray(), //Password to be able to access the specific key
                            (aliases, sslParameters) -> keyAlias).setProtocol("TLS").build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException | CertificateException e) {
            // Each caught failure is logged and leaves sslContext null, which the public method
            // turns into a null manager.
            LOG.error("Can not create mTLS ssl Context", e);
        } catch (UnrecoverableKeyException e) {
            // UnrecoverableKeyException is handled on its own to point at the key password rather
            // than the keystore password.
            LOG.error("Possible INCORRECT PRIVATE KEY password. Can NOT read the key from keystore.", e);
        } catch (IOException e) {
            LOG.error("Can not create mTLS ssl Context due to IOException or INCORRECT KEYSTORE PASSWORD.", e);
        }
        return sslContext;
    }
}
