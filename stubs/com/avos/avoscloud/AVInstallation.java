/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): this device's
 * installation, its id made once and kept in the SharedPreferences "avoscloud". The app binds it
 * to a user through the cloud functions setInstallationAndroid / clearInstallationAndroid.
 */
package com.avos.avoscloud;

import android.content.SharedPreferences;

import java.util.UUID;

public class AVInstallation {
    private static AVInstallation current;
    private final String installationId;

    private AVInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            SharedPreferences preferences = AVOSCloud.preferences();
            String id = preferences == null ? null : preferences.getString("installationId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                if (preferences != null) {
                    preferences.edit().putString("installationId", id).commit();
                }
            }
            current = new AVInstallation(id);
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }
}
