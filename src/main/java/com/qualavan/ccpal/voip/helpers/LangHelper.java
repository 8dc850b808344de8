/*
 * Switches the app's resource locale among eight fixed languages and saves the choice through
 * StorageUtils. One integer index picks both a Locale and its language code; a stored index of -1
 * falls back to matching the system default locale by prefix. checkLanguage applies the saved or
 * derived index through switchLanguage, and restartActivity relaunches the activity so its views
 * reload.
 */
package com.qualavan.ccpal.voip.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qualavan.ccpal.helpers.StorageUtils;

import java.util.Locale;

public class LangHelper {
    /**
     * Parallel to localValues: the same index selects the Locale here and its code there, so both
     * arrays must change together and in the same position.
     */
    private Locale[] locals = new Locale[] { Locale.ENGLISH, Locale.GERMANY,
            Locale.TAIWAN, Locale.CHINA, Locale.FRANCE, new Locale("es","ES"),
            Locale.JAPAN, new Locale("el", "GR") };
    private String[] localValues = new String[] { "en", "de", "zh_TW", "zh_CN",
            "fr", "es", "ja", "el" };

    private static LangHelper instance = null;


    private LangHelper() {
    }

    public static LangHelper Instance() {
        if (instance == null)
            instance = new LangHelper();
        return instance;
    }

    /**
     * lang must be 0 to 7, or the array lookup throws; the index is saved before getLangValue
     * reads it back, so the stored code always matches lang.
     */
    public void switchLanguage(Activity activity, int lang) {
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locals[lang];
        resources.updateConfiguration(config, dm);
        StorageUtils.setSipLangValue(activity, lang);
        StorageUtils.setSipLang(activity, getLangValue(activity));
    }

    public void restartActivity(Activity activity) {
        Intent intent = activity.getIntent();
        activity.startActivity(intent);
        activity.finish();
    }

    public void checkLanguage(Activity activity) {
        int v = StorageUtils.getSipLangValue(activity);
        if (v == -1)
            v = getCurrentLang();
        Log.d("ccpal", "lang is = " + v);
        LangHelper.Instance().switchLanguage(activity, v);
    }

    public String getLangValue(Context context) {
        int langId = StorageUtils.getSipLangValue(context);
        if (langId == -1)
            langId = getCurrentLang();
        // Returns the full default locale string when it starts with the chosen code: default
        // "en_US" with index 0 gives "en_US", but with index 1 it gives "de".
        String currentIsoCode = Locale.getDefault().toString();
        if (currentIsoCode.startsWith(localValues[langId]))
            return currentIsoCode;
        return localValues[langId];
    }

    /**
     * The first prefix match wins, else 0: default "es_MX" gives 5, while "zh_HK" matches neither
     * Chinese code and gives English.
     */
    public int getCurrentLang() {
        String currentIsoCode = Locale.getDefault().toString();
        for (int i = 0; i < localValues.length; i++) {
            if (currentIsoCode.startsWith(localValues[i]))
                return i;
        }
        return 0;// default value is english.
    }

    public void uploadLangToServer(Context context) {
    }
}
