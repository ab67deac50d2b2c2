/*
 * Holds two string constants that name stored keys: one for a safe password and one for settings.
 */
package cn.lanberen.leancloud.constants;

public class PreferenceKey {
    public static final String KEY_SAFE_PASSWORD = "safe_password";
    public static final String SETTINGS = "settings";
}
