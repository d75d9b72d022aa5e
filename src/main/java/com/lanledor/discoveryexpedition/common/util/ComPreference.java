/*
 * Lazily created singleton around one private SharedPreferences file holding three boolean flags:
 * permission agreement, first install and tutorial seen. Setters put their value into one shared
 * editor and write it from a new background thread. Getters read the preferences directly and
 * return false for a flag that was never saved.
 */
package com.lanledor.discoveryexpedition.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <pre>
 * ComPreference
 * </pre>
 */
public class ComPreference {

    private final String PREFERENCE = "FNF_Discovery_Pref";

    private final String PREF_APP_PERMISSION = "PREF_APP_PERMISSION";
    private final String PREF_APP_INSTALL = "PREF_APP_INSTALL";
    private final String PREF_APP_TUTORIAL = "PREF_APP_TUTORIAL";

    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private static ComPreference sInstance;

    /**
     * The preferences and editor come from whichever context first calls getInstance. Contexts
     * passed in later are ignored.
     */
    private ComPreference(final Context context) {
        mShared = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        mEditor = mShared.edit();
    }

    public static synchronized ComPreference getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new ComPreference(context);
        }

        return sInstance;
    }

    /**
     * Editor changes reach the preferences only when commit runs. A getter called right after a
     * setter may still see the old value until this thread has run.
     */
    private void commit() {
        new Thread() {
            public void run() {
                mEditor.commit();
            }
        }.start();
    }

    /**
     * 접근권한 동의여부
     */
    public void setPref_AppPermission(final boolean confirm) {
        mEditor.putBoolean(PREF_APP_PERMISSION, confirm);
        commit();
    }

    public boolean getPref_AppPermission() {
        return mShared.getBoolean(PREF_APP_PERMISSION, false);
    }

    /**
     * 최초앱 설치 구분값
     */
    public void setPref_AppInstall(final boolean confirm) {
        mEditor.putBoolean(PREF_APP_INSTALL, confirm);
        commit();
    }

    public boolean getPref_AppInstall() {
        return mShared.getBoolean(PREF_APP_INSTALL, false);
    }

    /**
     * 튜토리얼 확인여부
     */
    public void setPref_AppTutorial(final boolean confirm) {
        mEditor.putBoolean(PREF_APP_TUTORIAL, confirm);
        commit();
    }

    public boolean getPref_AppTutorial() {
        return mShared.getBoolean(PREF_APP_TUTORIAL, false);
    }
}
