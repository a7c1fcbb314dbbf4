// Stand-in for the player SDK's offline key store, kept in memory.
package com.branovex.android.player;

import java.util.HashMap;
import java.util.Map;

public class KeyStore {

    private final Map<String, DrmKeyStorage> entries = new HashMap<>();

    public DrmKeyStorage get(String id) {
        return entries.get(id);
    }

    public Map<String, DrmKeyStorage> getAll() {
        return new HashMap<>(entries);
    }

    public void add(String id, DrmKeyStorage entry) {
        entries.put(id, entry);
    }
}
