package com.syvifen.catatabsen.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "keyAbsen" preferences file that every screen shares. Each save commits straight away,
 * and each read falls back to a fixed default.
 */
public class AbsenPrefmanager {

    //nama sharedpref yang akan dipakai oleh semua activity atau fragment
    public static final String KEY_MAIN_APP    = "keyAbsen";

    //di semua activity buat pake variable ini
    public static final String KEY_SUDAHREGISTER = "keySudahregister";
    public static final String KEY_SUDAHLOGIN   = "keySudahlogin";

    public static final String KEY_TOKEN        = "keyToken";

    public static final String KEY_FCMTOKEN     = "keyFcmToken"; //fcm config

    public static final String KEY_CALLFULLNAMA = "keyCallfullnama"; //untuk nama pemanggil siswa

    public static final String KEY_SCORENUMBERONLY  = "keyScoreNumberonly"; //untuk inputkan nilai angka aja di siswa

    public static final String KEY_SHOWADS      = "keyShowAds";

    public static final String KEY_SYNCDATA     = "keySyncdata"; //tracer untuk sync
    public static final String KEY_LIMITSISWA   = "keyLimitsiswa";
    public static final String KEY_LIMITKELAS   = "keyLimitkelas";
    public static final String KEY_LIMITCOURSE  = "keyLimitcourse";

    public static final String KEY_MAXLENCLASSNM    = "keyMaxlengthclassnm";
    public static final String KEY_MAXLENCOURSENM   = "keyMaxlengthcoursenm";
    public static final String KEY_MAXLENSISWAFULLNM= "keyMaxlengthsiswafullnmm";
    public static final String KEY_MAXLENSISWANICKNM= "keyMaxlengthsiswanicknm";
    public static final String KEY_MAXLENHADIRINFO  = "keyMaxlengthadirinfo";
    public static final String KEY_MAXLENNILAITASK  = "keyMaxlengthnilaitask";

    //produksi ads
    public static final String KEY_ADSINTERIMPORT   = "app_adsinterimport";
    public static final String KEY_ADSINTERREPORT   = "keyAdsinterreport";
    public static final String KEY_ADSINTERSYNC     = "keyAdsintersync";

    //jika admin menggunakan bahasa lain dari default bahasa HP-nya
    public static final String KEY_LANGUAGE     = "keyLanguage";
    public static final String KEY_LANGCOUNTRY  = "keyLangCountry";

    //key untuk admin code
    public static final String KEY_ADMINIDCODE  = "keyCheckboxarray";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor spEditor;

    public AbsenPrefmanager(Context context)
    {
        // MODE_PRIVATE keeps the file readable only by this app.
        sharedPreferences = context.getSharedPreferences(KEY_MAIN_APP, Context.MODE_PRIVATE);
        // A single editor is reused for every save made through this instance.
        spEditor = sharedPreferences.edit();
    }

    public void saveSPString(String keySP, String value)
    {
        spEditor.putString(keySP,value);
        // commit() writes synchronously on the calling thread, so the value is on disk before this
        // method returns.
        spEditor.commit();
    }

    public void saveSPBoolean(String keySP, boolean value)
    {
        spEditor.putBoolean(keySP,value);
        spEditor.commit();
    }

    /**
     * Returns null for a key that was never saved. Callers that use the result as a row filter or
     * column value get null.
     */
    public String getSPNilai(String key)
    {
        //belum di entry maka null
        return sharedPreferences.getString(key, null);
    }

    /**
     * Returns false for a key that was never saved, so unset flags read as "no".
     */
    public boolean getSPBoolean(String key)
    {
        //belum di entry maka false
        return sharedPreferences.getBoolean(key, false);
    }
}
