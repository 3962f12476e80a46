/*
 * Holds the ordered list of named Settings layers that configuration lookups search from front to
 * back. Each layer name appears at most once, because addFirst and addLast first remove any layer
 * with the same name. So re-adding a layer replaces it and moves it to the front or back.
 */
package io.velradex.onpremise.agents.ftv.env;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class AgentSettings implements Iterable<Settings> {

    private final List<Settings> settingsList = new ArrayList<>();

    @Override
    public Iterator<Settings> iterator() {
        return settingsList.iterator();
    }

    public Stream<Settings> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    /**
     * Matches by layer name, not by content; get returns the first layer with that name, or null
     * if there is none.
     */
    public boolean contains(String name) {

        for (Settings settings : settingsList) {
            if (settings.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    public Settings get(String name) {
        for (Settings settings : settingsList) {
            if (settings.getName().equals(name)) {
                return settings;
            }
        }

        return null;
    }

    public AgentSettings addFirst(Settings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("illegal null setting provided");
        }

        // The removal and the insert happen under one lock, so concurrent adds cannot leave two
        // layers with the same name.
        synchronized (settingsList) {
            removeIfPresent(settings);
            settingsList.add(0, settings);
        }

        return this;
    }

    public AgentSettings addLast(Settings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("illegal null setting provided");
        }

        synchronized (settingsList) {
            removeIfPresent(settings);
            settingsList.add(settings);
        }

        return this;
    }

    public int size() {
        return settingsList.size();
    }

    /**
     * Returning right after the removal stops the for-each loop before its iterator could see the
     * changed list.
     */
    private void removeIfPresent(Settings settingsToRemove) {
        for (Settings settings : settingsList) {
            if (settings.getName().equals(settingsToRemove.getName())) {
                settingsList.remove(settings);
                return;
            }
        }
    }

    /**
     * Matching ignores case and collects into a set, so a key defined in several layers is listed
     * once.
     */
    public Collection<String> getPropertyKeysWithPrefix(String keyPrefix) {
        String keyPrefixLowerCase = keyPrefix.toLowerCase();

        return stream()
                .flatMap(settings -> settings.getSource()
                        .keySet()
                        .stream())
                .filter(k -> k.toLowerCase()
                        .startsWith(keyPrefixLowerCase))
                .collect(Collectors.toSet());
    }

    /**
     * Settings are returned according to their precedence.
     */
    public String getProperty(String key) {
        for (Settings settings : this) {
            String value = settings.getValue(key);
            if (value != null) {
                return value;
            }
        }

        return null;
    }

    /**
     * Walks the same front-to-back order as getProperty; defaultValue is used only when no layer
     * holds a non-null value.
     */
    public String getPropertyOrDefault(String key, String defaultValue) {
        for (Settings settings : this) {
            String value = settings.getValue(key);
            if (value != null) {
                return value;
            }
        }

        return defaultValue;
    }
}
