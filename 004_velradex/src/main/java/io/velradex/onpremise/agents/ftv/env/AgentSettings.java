/*
 * Keeps an ordered list of named Settings holding at most one entry per name, because addFirst and
 * addLast, the only ways to insert, each remove an existing entry of the same name before
 * inserting. Lookups by name scan from the head and return the first match.
 */
package io.velradex.onpremise.agents.ftv.env;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class AgentSettings implements Iterable<Settings> {

    private final List<Settings> settingsList = new ArrayList<>();


    public Iterator<Settings> iterator() {
        return settingsList.iterator();
    }

    public Stream<Settings> stream() {
        return StreamSupport.stream(this.spliterator(), false);
    }

    public boolean contains(String name) {
        for (Settings settings : settingsList) {
            if (settings.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null, not an exception, when no entry has the given name.
     */
    public Settings get(String name) {
        for (Settings settings : settingsList) {
            if (settings.getName().equals(name)) {
                return settings;
            }
        }
        return null;
    }

    /**
     * Rejects null before locking; for example, adding a Settings named sl.settings.bs while one
     * sits at position 2 removes that one and puts the new one at position 0, leaving the size
     * unchanged.
     */
    public AgentSettings addFirst(Settings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("illegal null setting provided");
        }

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
     * Returns right after the first removal, which stops iteration over the changed list and
     * suffices because the add methods keep names unique.
     */
    private void removeIfPresent(Settings settingsToRemove) {
        for (Settings settings : settingsList) {
            if (settings.getName().equals(settingsToRemove.getName())) {
                settingsList.remove(settings);
                return;
            }
        }
    }

}
