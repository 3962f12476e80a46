/*
 * Loads propagator providers through ServiceLoader, the way autoconfiguration discovers them, to
 * find the one named "sl-cookie". The test then checks that extracting a request's Cookie header
 * fills the baggage with the test name and test session id.
 */
package io.velradex.opentelemetry.propagators;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigurablePropagatorProvider;
import org.testng.annotations.Test;

import java.util.Collections;
import java.util.Map;
import java.util.ServiceLoader;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;

public class CookieContextPropagatorProviderTest {

    /**
     * Carrier getter for a plain header map; a null carrier yields null instead of throwing.
     */
    private static final TextMapGetter<Map<String, String>> GETTER = new TextMapGetter<Map<String, String>>() {
        @Override
        public Iterable<String> keys(Map<String, String> carrier) {
            return carrier.keySet();
        }

        @Override
        public String get(Map<String, String> carrier, String key) {
            return carrier == null ? null : carrier.get(key);
        }
    };

    @Test
    public void slCookiePropagatorExtractsTestNameAndExecutionIdFromCookieIntoBaggage() {
        TextMapPropagator propagator = null;
        // The loop keeps the last provider named "sl-cookie"; passing null for the configuration
        // works because that provider never reads it.
        for (ConfigurablePropagatorProvider provider : ServiceLoader.load(ConfigurablePropagatorProvider.class)) {
            if ("sl-cookie".equals(provider.getName())) {
                propagator = provider.getPropagator(null);
            }
        }
        assertNotNull(propagator, "no propagator provider named sl-cookie");

        // The header also holds unrelated cookies and an x-sl-testid cookie, so only the name and
        // session id cookies should reach the baggage.
        Map<String, String> request = Collections.singletonMap("Cookie",
                "JSESSIONID=abc; x-sl-testid=exec-1/com.acme.LoginTest.login; x-sl-test-name=com.acme.LoginTest.login; x-sl-test-session-id=exec-1");

        Baggage baggage = Baggage.fromContext(propagator.extract(Context.root(), request, GETTER));

        assertEquals(baggage.getEntryValue("x-sl-test-name"), "com.acme.LoginTest.login");
        assertEquals(baggage.getEntryValue("x-sl-test-session-id"), "exec-1");
    }
}
