package com.syvifen.catatabsen.others;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syvifen.catatabsen.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared texts and helpers of every screen. The texts are read from the resources of the context
 * given to the constructor, so they follow that context's language. The helpers are static; the
 * loading dialog is kept in a static field because closeLoadingDialog takes no arguments.
 */
public class CPublic {

    private static Dialog loadingDialog;

    public String strUrlserver, strPleasewait, strSomethingwrong, strWarning, strInformation,
            strConfirmation, strFieldempty, strLanjut, strCancel, strNothingchange, strSure,
            strYes, strNo, strSave, strDelete, strDone, strOk, strUpdate, strRestart, strKeluar,
            strPembaruanbaru, strLoginfailed, strDatanoavail;

    public CPublic(Context context) {
        Resources res = context.getResources();
        // Base URL of the server, ending in "/"; callers append "admin/...".
        strUrlserver = res.getString(R.string.url_server);
        strPleasewait = res.getString(R.string.all_silahkantunggu) + "...";
        strSomethingwrong = res.getString(R.string.all_somethingiswrong);
        strWarning = res.getString(R.string.all_textwarning);
        strInformation = res.getString(R.string.all_textinformation);
        strConfirmation = res.getString(R.string.all_textconfirmation);
        strFieldempty = res.getString(R.string.all_textfieldempty);
        strLanjut = res.getString(R.string.all_textlanjut);
        strCancel = res.getString(R.string.all_textcancel);
        strNothingchange = res.getString(R.string.setting_nothingchanged);
        strSure = res.getString(R.string.all_textareyousure);
        // Labels are read back as Y/N by comparing with strNo, so the two texts must differ.
        strYes = res.getString(R.string.all_textyes);
        strNo = res.getString(R.string.all_textno);
        strSave = res.getString(R.string.all_textsave);
        strDelete = res.getString(R.string.all_textdelete);
        strDone = res.getString(R.string.all_textdone);
        strOk = res.getString(R.string.all_textok);
        strUpdate = res.getString(R.string.all_textupdate);
        strRestart = res.getString(R.string.all_textrestart);
        strKeluar = res.getString(R.string.all_textexit);
        strPembaruanbaru = res.getString(R.string.all_pembaruanbaru);
        strLoginfailed = res.getString(R.string.all_loginfailed);
        strDatanoavail = res.getString(R.string.all_datanoavail);
    }

    /**
     * Shows the one loading dialog, replacing one still open. Back cancels it.
     */
    public static void showLoadingDialog(Context context, String title, String message) {
        closeLoadingDialog();
        loadingDialog = ProgressDialog.show(context, title, message, true, true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /** Closes the loading dialog if one is open; safe to call any number of times. */
    public static void closeLoadingDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The activity that showed it is already gone, and the dialog with it.
            }
            loadingDialog = null;
        }
    }

    /**
     * Message dialog on layout dialog_allow with one OK button. The message may hold HTML.
     * aksi tags the message ("" or "failed") and does not change the dialog.
     */
    public static void showDialogAllow(Context context, String title, String aksi, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_allow);

        TextView myDialogTitle = dialog.findViewById(R.id.mydialogtitle);
        TextView myDialogMessage = dialog.findViewById(R.id.txtMessage);
        Button myDialogButtonAllow = dialog.findViewById(R.id.btnAllow);
        Button myDialogButtonCancel = dialog.findViewById(R.id.btnCancel);

        myDialogTitle.setText(title);
        myDialogMessage.setText(Html.fromHtml(message));
        myDialogButtonCancel.setVisibility(View.GONE);
        myDialogButtonAllow.setText(context.getResources().getString(R.string.all_textok));
        myDialogButtonAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.show();
    }

    /** "Y" (any case) loads and shows the banner; any other value, null included, hides it. */
    public static void showAdsBanner(AdView adView, String showAds) {
        if ("Y".equalsIgnoreCase(showAds)) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /** Left-pads value with zeros to width digits: zeroFill("2", 3) gives "03". */
    public static String zeroFill(String width, int value) {
        return String.format(Locale.US, "%0" + width + "d", value);
    }

    public static void textMaxlength(Context context, EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * From Android 10 on, DownloadManager saves into the public Downloads folder without this
     * permission, which is then never granted, so only older versions check it.
     */
    public static boolean isWriteStorage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMicrophoneAllowed(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean internetIsConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Switches the app to the given language. The application context is changed too, so screens
     * opened later show the same language.
     */
    public static void updateResources(Context context, String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        setLocale(context.getResources(), locale);
        setLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void setLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Cuts text to maxLength characters and marks the cut with "...". */
    public String potongAkhirTitik(int maxLength, String text) {
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }
}
