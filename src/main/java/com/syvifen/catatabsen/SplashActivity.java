/*
 * Launch screen that decides where the app starts. onCreate starts the Mobile Ads SDK and applies
 * a language taken from storage or from the device. After a 2000 ms delay it checks connectivity,
 * and offline it offers restart or exit. Online it asks the server for the app version and a
 * maintenance flag: it opens MaintenanceActivity, offers a download when the server version is
 * higher, or continues. Continuing opens LoginActivity when the stored login flag is false.
 * Otherwise it checks the stored token with the server, then either clears the login or saves the
 * returned user settings and opens HomeActivity.
 */
package com.syvifen.catatabsen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.login.LoginActivity;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    private final int TIME_TO_REFRESH = 5000;
    public AbsenPrefmanager absenPrefmanager;

    /**
     * txtTokenKey and txtVersionName are filled in allElement. The token goes out in the Token
     * header of cekTokenExp, and the version is compared in cekVersionName.
     */
    String txtUrlServer, txtVersionName, txtTokenKey, txtFcmToken;
    String txtPleasewait;
    String codeLangChose, countryLangChose;
    SplashActivity splashActivity;
    CPublic cPublic;
    Locale myLocale;
    /**
     * Read once in allElement; internetEksis branches on it.
     */
    Boolean keySudahlogin;
/**
 * START ON CREATE
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    // allElement has to run before cekDevice, because the delayed check uses splashActivity and
    // cPublic, which allElement sets.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    cekAdsInit(); // Ini dijadikan 1 sbg initial dari google ads
    allElement();
    cekDevice();
}
/** END ON CREATE */

/** START DECLARE VARIABLE */
ImageView imgRefresh;
private static int countTime = 1;

/**
 * Delay in milliseconds before the connectivity check, which keeps the splash layout visible.
 */
Integer splashInterval = 2000;

/**
 * Keeps a reference to the last connection-failure dialog shown by connectFailed.
 */
public Dialog dialog;
/** END DECLARE VARIABLE */

/**
 * START METHOD CUSTOM
 */
void allElement() {
    // Assigned first because the click listener and every later request and dialog use it as their
    // Context.
    splashActivity = this;
    cPublic = new CPublic(this);
    absenPrefmanager = new AbsenPrefmanager(this);

    // Only the stored country is tested. On a first run the device's default language and country
    // are taken and saved, so later launches go through the else branch and reuse them.
    if(absenPrefmanager.getSPNilai("keyLangCountry") == null) {
        codeLangChose = Locale.getDefault().getLanguage();
        countryLangChose = Locale.getDefault().getCountry();
        absenPrefmanager.saveSPString("keyLanguage", codeLangChose);
        absenPrefmanager.saveSPString("keyLangCountry", countryLangChose);
    } else {
        codeLangChose = absenPrefmanager.getSPNilai("keyLanguage");
        countryLangChose = absenPrefmanager.getSPNilai("keyLangCountry");
    }

    keySudahlogin = absenPrefmanager.getSPBoolean("keySudahlogin");
    txtTokenKey = absenPrefmanager.getSPNilai("keyToken");
    // Version name of this build (for example "1.6"), later compared part by part with the
    // server's value.
    txtVersionName = BuildConfig.VERSION_NAME;

    imgRefresh = findViewById(R.id.imgRefresh);
    imgRefresh.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            klikRestart();
        }
    });

    CPublic.updateResources(splashActivity, codeLangChose, countryLangChose);
    myLocale = new Locale(codeLangChose, countryLangChose);
}

/**
 * new Handler() binds to the calling thread's Looper, here the main thread, so the check and any
 * dialog run on the UI thread after splashInterval ms.
 */
void cekDevice() {
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            // Chooses between the server version check and the offline dialog; no server call is
            // made when there is no connection.
            boolean boolFlag = CPublic.internetIsConnected(splashActivity);
            if(boolFlag){
                SplashActivity.this.cekVersionName();
            } else {
                SplashActivity.this.connectFailed();
            }
        }
    }, splashInterval);
}
/** END METHOD CUSTOM */

private void cekAdsInit() {
    // Initialize the Mobile Ads SDK.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
        // The initialization result is ignored, so startup never waits for the ads SDK.
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
        }
    });
}

/**
 * START CEK VERSION NAME
 */
private void cekVersionName() {
    // POSTs an empty form. Only the dataInfo field of the reply is read, and here it is a JSON
    // object, not an array.
    RequestQueue requestQueue = Volley.newRequestQueue(splashActivity);
    String URL = cPublic.strUrlserver + "admin/mobile_json/get_appversion";

    StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            //This code is executed if the server responds, whether or not the response contains data.
            //The String 'response' contains the server's response.
            try {
                // dataInfo equal to "null", or a JSONException that is only printed, leaves the
                // user on the splash screen with no dialog and no navigation.
                JSONObject resObj = new JSONObject(response);
                String dataInfo   = resObj.getString("dataInfo");
                if(!dataInfo.equalsIgnoreCase("null")){
                    JSONObject oneObj = new JSONObject(dataInfo);
                    // Holds the server's versionName, the value compared with the local one below.
                    final String versionCode = oneObj.getString("versionName");
                    final String urlDownload = oneObj.getString("urlDownload");
                    String appMaintenance = oneObj.getString("appMaintenance");
                    // "Y" in any letter case sends the user to MaintenanceActivity. This activity
                    // is finished first, so Back does not return to it.
                    if(appMaintenance.equalsIgnoreCase("Y")){
                        splashActivity.finish();
                        Log.i(TAG,"On maintenance");
                        Intent refresh = new Intent(splashActivity, MaintenanceActivity.class);
                        startActivity(refresh);
                    } else {
                        // Versions are compared part by part as integers, a missing part counting
                        // as 0. For example, a local "1.6" against a server "1.7" or "2" offers the
                        // update. Both strings must hold only digits and dots, or parseInt throws
                        // NumberFormatException.
                        String[] localParts = txtVersionName.trim().split("\\."), serverParts = versionCode.trim().split("\\.");
                        int versionCompare = 0;
                        // The loop stops at the first part that differs. For example, "1.6"
                        // against "1.6.0" compares 1=1, 6=6, then 0=0, so the result is equal and
                        // no update is offered.
                        for (int p = 0; versionCompare == 0 && p < Math.max(localParts.length, serverParts.length); p++) {
                            versionCompare = Integer.compare(p < localParts.length ? Integer.parseInt(localParts[p]) : 0,
                                    p < serverParts.length ? Integer.parseInt(serverParts[p]) : 0);
                        }
                        // Only a strictly lower local version prompts an update; equal or higher
                        // versions go straight to internetEksis.
                        if(versionCompare < 0){
                            AlertDialog.Builder builder = new AlertDialog.Builder(splashActivity);
                            builder.setTitle(cPublic.strPembaruanbaru);

                            builder.setPositiveButton(cPublic.strUpdate, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Opens urlDownload with whatever app handles ACTION_VIEW for
                                    // it, then finishes the splash, so the start flow goes no
                                    // further.
                                    SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlDownload)));
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            });

                            builder.setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Declining the update continues the normal start flow as if
                                    // the versions matched.
                                    internetEksis();
                                }
                            });

                            // Not cancelable, so Back or a touch outside cannot dismiss the
                            // dialog; one of its two buttons must be chosen.
                            builder.setCancelable(false);

                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            internetEksis();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "Error: " + error.toString());
            Log.e(TAG, "Error: " + error.getMessage());
            // A network or HTTP failure shows a warning and stops the start flow on this screen.
            CPublic.showDialogAllow(splashActivity, cPublic.strWarning,"", cPublic.strSomethingwrong);
        }
    }){
        @Override
        protected Map<String, String> getParams()
        {
            Map<String, String> params = new HashMap<>();
            return params;
        }
    };
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    requestQueue.add(stringRequest);
}
/** START CEK TOKEN */

private void internetEksis() {
    // A stored login flag of true sends the token to the server for checking; otherwise the login
    // screen opens without any server call.
    if(keySudahlogin.equals(true)){
        this.cekTokenExp();
    } else {
        // finish comes before startActivity so the splash is not left on the back stack.
        finish();
        Log.i(TAG,"Splash done");
        startActivity(new Intent(splashActivity, LoginActivity.class));
    }
}

private void cekTokenExp() {
    RequestQueue requestQueue = Volley.newRequestQueue(splashActivity);
    // Same action endpoint as the logout in MainActivity; the aksi field "cekToken" picks the
    // token check.
    String URL = cPublic.strUrlserver + "admin/mobile/action";
    Log.i(TAG, "Request: " + txtUrlServer + "admin/mobile/action");

    StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            //This code is executed if the server responds, whether or not the response contains data.
            //The String 'response' contains the server's response.
            try {
                JSONObject resObj = new JSONObject(response);

                String status = resObj.getString("status");
                final String responseStatusInfo = resObj.getString("statusInfo");
                String dataInfo   = resObj.getString("dataInfo");

                // A "failed" status is handled as an expired token: after 1000 ms suksesCek gets
                // token_exp "Y", which clears the login and opens LoginActivity.
                if(status.equalsIgnoreCase("failed")){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            suksesCek("","","","", "Y", responseStatusInfo);
                        }
                    }, 1000);
                } else {
                    // dataInfo must be the text of a JSON array. Its first element must hold all
                    // five keys read below, otherwise the JSONException is only printed and the
                    // user stays on the splash screen.
                    if(!dataInfo.equalsIgnoreCase("null")){
                        JSONArray arrayObj = new JSONArray(dataInfo);
                        JSONObject oneObj = arrayObj.getJSONObject(0);

                        String token_exp = oneObj.getString("token_exp");
                        String adminIdcode = oneObj.getString("admin_idcode");
                        String admin_syncdata = oneObj.getString("admin_syncdata");

                        String adminLanguage   = oneObj.getString("admin_language");
                        String adminCountry   = oneObj.getString("admin_country");

                        // Argument order follows suksesCek's parameters: id code, sync data,
                        // language, country, then the expiry flag.
                        suksesCek(adminIdcode,admin_syncdata, adminLanguage, adminCountry, token_exp,responseStatusInfo);
                    } else {
                        // A successful status with a "null" dataInfo shows the generic warning and
                        // stops here.
                        CPublic.showDialogAllow(splashActivity, cPublic.strWarning,"", cPublic.strSomethingwrong);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "Error: " + error.toString());
            Log.e(TAG, "Error: " + error.getMessage());
            CPublic.showDialogAllow(splashActivity, cPublic.strWarning,"", cPublic.strSomethingwrong);
        }
    }){
        @Override
        public Map<String, String> getHeaders() {
            HashMap<String, String> params = new HashMap<String, String>();
            // Sends the token read in allElement; the server's status and token_exp answer decide
            // where suksesCek routes.
            params.put("Token", txtTokenKey);
            return params;
        }

        @Override
        protected Map<String, String> getParams()
        {
            Map<String, String> params = new HashMap<>();
            params.put("aksi", "cekToken");
            return params;
        }
    };
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    requestQueue.add(stringRequest);
}

/**
 * token_exp decides the route: "Y" in any letter case logs out, and any other value logs in with
 * the values the server returned.
 */
private void suksesCek(String adminIdcode,
                       String syncData,
                       String adminLanguage,
                       String adminCountry,
                       String token_exp,
                       final String responseStatusInfo) {
    // Clears the same flag and token that MainActivity clears on logout, so the next launch also
    // goes straight to LoginActivity.
    if(token_exp.equalsIgnoreCase("Y")){
        absenPrefmanager.saveSPBoolean("keySudahlogin", false);
        absenPrefmanager.saveSPString("keyToken", "");
        finish();
        Log.i(TAG,responseStatusInfo);
        startActivity(new Intent(splashActivity, LoginActivity.class));
    } else {
        // The server's language and country overwrite the values chosen in allElement, so the next
        // launch applies the account's setting.
        absenPrefmanager.saveSPString("keyCheckboxarray", adminIdcode);
        absenPrefmanager.saveSPString("keySyncdata", syncData);
        absenPrefmanager.saveSPString("keyLanguage", adminLanguage); // bahasa yang ada di setting
        absenPrefmanager.saveSPString("keyLangCountry", adminCountry); // bahasa yang ada di setting

        finish();
        Log.i(TAG,responseStatusInfo);
        Bundle bundle = new Bundle();
        Intent refresh = new Intent(splashActivity, HomeActivity.class);
        // HomeActivity receives the extra showInfo = "Y" only on this path.
        bundle.putString("showInfo", "Y");
        refresh.putExtras(bundle);
        startActivity(refresh);
    }
}
/** END CEK TOKEN */

/** START ALWAYS CONNECTION CHECK */
private void connectFailed() {
    // Shown when no connection is found. It is not cancelable, so the user must either restart or
    // exit.
    AlertDialog.Builder builder = new AlertDialog.Builder(splashActivity);
    builder.setTitle(splashActivity.getResources().getString(R.string.all_jaringantidakterhubung));

    builder.setPositiveButton(cPublic.strRestart, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            klikRestart();
        }
    });

    builder.setNegativeButton(cPublic.strKeluar, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Ends the whole process without opening any other screen.
            System.exit(0);
        }
    });

    builder.setCancelable(false);

    AlertDialog alert = builder.create();
    alert.show();
    // Kept in the dialog field after it is shown.
    dialog = alert;
}

/**
 * Shared by the refresh image and the Restart button. It clears every activity in the task, sends
 * a new splash intent, then ends the process, so the start flow runs again from the beginning.
 */
private void klikRestart() {
    Intent refresh = new Intent(splashActivity, SplashActivity.class);
    finishAffinity();
    startActivity(refresh);
    System.exit(0);
}
/** END ALWAYS CONNECTION CHECK */
}
