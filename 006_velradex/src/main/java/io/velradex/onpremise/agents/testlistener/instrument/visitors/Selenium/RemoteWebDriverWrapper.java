package io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflective access to a Selenium RemoteWebDriver. What was last passed to its browser (cookie
 * state and color) is kept in the driver's "$VelradexState" field, which the weaving adds to
 * RemoteWebDriver, so it lives as long as the driver.
 */
public class RemoteWebDriverWrapper extends AbstractObjectWrapper {

    private static final Logger LOG = LogFactory.getLogger(RemoteWebDriverWrapper.class);

    static final String STATE_FIELD_NAME = "$VelradexState";
    static final String COOKIE_STATE = "cookieState";
    static final String COLOR = "color";

    public RemoteWebDriverWrapper(Object remoteWebDriver) {
        super(remoteWebDriver);
    }

    /**
     * Runs a script in the current page; null when it failed.
     */
    public Object executeScript(String script) {
        try {
            // The method is looked up on the driver's runtime class. The empty array means the
            // script gets no arguments.
            return wrappedObject.getClass().getMethod("executeScript", String.class, Object[].class)
                    .invoke(wrappedObject, script, new Object[0]);
        } catch (Exception e) {
            LOG.warn("Failed to execute script in the browser: {}", e.toString());
            return null;
        }
    }

    public Object getSessionId() {
        return invokeObjectMethod("getSessionId", null, buildErrorMsg("sessionId"));
    }

    public String getCurrentUrl() {
        return invokeObjectMethod("getCurrentUrl", null, buildErrorMsg("currentUrl"));
    }

    /**
     * Adds a cookie for the current page's domain (driver.manage().addCookie(new Cookie(name,
     * value))); false when it failed.
     */
    public boolean addCookie(String name, String value) {
        try {
            Object options = wrappedObject.getClass().getMethod("manage").invoke(wrappedObject);
            // Resolved through the driver's class loader, so Cookie is the same class the driver's
            // own methods take.
            Class<?> cookieClass = Class.forName("org.openqa.selenium.Cookie", true, wrappedObject.getClass().getClassLoader());
            Object cookie = cookieClass.getConstructor(String.class, String.class).newInstance(name, value);
            // addCookie is looked up on the Options interface instead of on the runtime class of
            // options.
            Class<?> optionsInterface = Class.forName("org.openqa.selenium.WebDriver$Options", true, wrappedObject.getClass().getClassLoader());
            optionsInterface.getMethod("addCookie", cookieClass).invoke(options, cookie);
            return true;
        } catch (Exception e) {
            LOG.warn("Failed to add cookie '{}': {}", name, e.toString());
            return false;
        }
    }

    public String getCurrentCookieState() {
        return getState().get(COOKIE_STATE);
    }

    public void setCurrentCookieState(String cookieState) {
        getState().put(COOKIE_STATE, cookieState);
    }

    public String getCurrentColor() {
        return getState().get(COLOR);
    }

    public void setCurrentColor(String color) {
        getState().put(COLOR, color);
    }

    /**
     * The driver's state map, created on first use; a driver without the state field gets a map
     * that is not kept.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> getState() {
        try {
            // getField finds only a public field, inherited ones included. A driver without it
            // ends in the catch below.
            Field stateField = wrappedObject.getClass().getField(STATE_FIELD_NAME);
            // Locking on the driver means concurrent first calls for the same driver create only
            // one map.
            synchronized (wrappedObject) {
                Object state = stateField.get(wrappedObject);
                if (state == null) {
                    state = new HashMap<String, String>();
                    stateField.set(wrappedObject, state);
                }
                return (Map<String, String>) state;
            }
        } catch (Exception e) {
            LOG.debug("No state field on the driver: {}", e.toString());
            // This map is stored nowhere. A value set on it is gone by the next call, so the
            // getters then return null for such a driver.
            return new HashMap<>();
        }
    }
}
