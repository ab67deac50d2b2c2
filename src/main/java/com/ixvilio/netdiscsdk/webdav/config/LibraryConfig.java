/*
 * initialize must run before getInstance, which throws otherwise. initialize builds the config
 * once, and later calls return at once. A missing or unreadable asset is only logged and still
 * installs an instance with no properties, so getString then returns null for every key rather
 * than failing.
 */
package com.ixvilio.netdiscsdk.webdav.config;

import android.content.Context;

import com.ixvilio.netdiscsdk.webdav.log.MKLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once at the app's start from the asset CONFIG_FILE (key=value lines).
 */
public class LibraryConfig {

    public static final String CONFIG_FILE = "netdiscsdk.properties";

    private static LibraryConfig sInstance;

    private final Properties mProperties = new Properties();

    private LibraryConfig() {
    }

    public static synchronized void initialize(Context context) {
        if (sInstance != null) {
            return;
        }
        LibraryConfig config = new LibraryConfig();
        InputStream in = null;
        try {
            in = context.getApplicationContext().getAssets().open(CONFIG_FILE);
            config.mProperties.load(in);
        } catch (IOException e) {
            MKLog.e(LibraryConfig.class, "Cannot read %s: %s", CONFIG_FILE, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Assigned whether or not loading succeeded, so a failed read is not retried by a later
        // initialize.
        sInstance = config;
    }

    public static LibraryConfig getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("LibraryConfig.initialize(Context) has not been called");
        }
        return sInstance;
    }

    /**
     * Returns null for a key the file does not contain.
     */
    public String getString(String key) {
        return mProperties.getProperty(key);
    }
}
