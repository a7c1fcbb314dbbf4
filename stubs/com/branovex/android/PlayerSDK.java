// Stand-in for the player SDK's entry point: keeps the plug-ins, the key store and the DRM components.
package com.branovex.android;

import android.content.Context;

import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.player.KeyStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayerSDK {

    public static KeyStore DEFAULT_KEY_STORE;

    public static List<DrmLicenseManagerComponent> drmLicenseManagerComponents = new ArrayList<>();

    private static final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public static void register(Plugin plugin) {
        plugins.put(plugin.getId(), plugin);
        plugin.register();
    }

    public static void init(Context context) {
        DEFAULT_KEY_STORE = new KeyStore();
        drmLicenseManagerComponents = new ArrayList<>();
        for (Plugin plugin : plugins.values()) {
            plugin.init(context);
        }
    }

    public static void registerDrmLicenseManagerComponent(DrmLicenseManagerComponent component) {
        component.register();
        drmLicenseManagerComponents.add(component);
    }
}
