/*
 * Settings screen that loads the signed-in user's profile and preferences from the server, lets
 * them edit name, school name, two Y/N switches and the app language, and triggers data sync and
 * logout. onCreate builds the Google sign-in client, then allElement reads stored keys and binds
 * views, then ambilDataSetting fetches values asynchronously and fills the views, and allListener
 * wires the switches. Edits go through confirmation dialogs and are handed to SettingTransacData.
 * The static settingActivity reference is shared with other code as this screen's context. Banner
 * and interstitial ads are gated by stored flags.
 */
package com.syvifen.catatabsen.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.SplashActivity;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity {

    /**
     * Static handle to the current instance, assigned in allElement before anything that passes it
     * as a context, so it must be set before cPublic, the preferences and the dialogs are created.
     */
    public static SettingActivity settingActivity;
    public CPublic cPublic;
    public ConstraintLayout constraintLayout;
    public TextView tvCallfullname, tvScorenumber, tvSynclasttime;
    public Switch swCallfullname, swScorenumber;
    /**
     * Values read once from AbsenPrefmanager in allElement; strUserlanguage is also overwritten by
     * picks in the language dialog.
     */
    public String strTokenkey, strShowAds, strUserlanguage, strAdsInterSync;
    AbsenPrefmanager absenPrefmanager;
    DatabaseHelper databaseHelper;
    GoogleSignInClient mGoogleSignInClient;
    TextView tvYourname, tvSchoolname, tvLanguage;
    String strYourname, strSchoolname;
    /**
     * strUserLangCountry and strOldUserLangCountry hold the combined "language-country" code, e.g.
     * "en" and "US" give "en-US"; the old value is a snapshot used to detect whether the user
     * actually picked a different language.
     */
    String strUserLangCountry, strUsercountry, strOldUserLangCountry;
    /**
     * Maximum input lengths sent by the server; they stay 0 until the settings response arrives.
     */
    int maxLengthYournm = 0, maxLengthSchoolnm = 0;
    private AdView mAdView;

    private InterstitialAd mInterstitialAd;

    String TAG = "Class";

    /**
     * The order matters: the sign-in client must exist for logOut, allElement must create cPublic,
     * read the token and bind the views before ambilDataSetting uses them, and the listeners are
     * attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupGoogleSignIn();

        allElement();
        ambilDataSetting();

        allListener();
    }

    void allElement() {
        // Assigned first because every helper created below receives this reference as its
        // context.
        settingActivity = this;
        cPublic = new CPublic(settingActivity);
        databaseHelper = new DatabaseHelper(SettingActivity.this);
        absenPrefmanager = new AbsenPrefmanager(settingActivity);
        //value from strStorage
        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strUsercountry = absenPrefmanager.getSPNilai("keyLangCountry");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        strAdsInterSync = absenPrefmanager.getSPNilai("keyAdsintersync");
        // Both combined codes start equal; only the language dialog changes the parts they are
        // built from.
        strUserLangCountry = strUserlanguage + "-" + strUsercountry;
        strOldUserLangCountry = strUserlanguage + "-" + strUsercountry;
        //plain string
        strYourname = settingActivity.getResources().getString(R.string.setting_yourname);
        strSchoolname = settingActivity.getResources().getString(R.string.all_schoolname);
        getIntent().getExtras();
        constraintLayout = findViewById(R.id.coordinatorLayout);

        tvYourname = findViewById(R.id.tvYourname);
        tvSchoolname = findViewById(R.id.tvSchoolname);
        tvLanguage = findViewById(R.id.tvLanguage);
        tvCallfullname = findViewById(R.id.tvCallfullname);
        swCallfullname = findViewById(R.id.swCallfullname);
        tvScorenumber = findViewById(R.id.tvScorenumber);
        swScorenumber = findViewById(R.id.swScorenumber);
        tvSynclasttime = findViewById(R.id.tvSynclasttime);
        mAdView = findViewById(R.id.adView);

        // The stored code must appear in the language code array, otherwise findLangDisplay cannot
        // find an index.
        tvLanguage.setText(findLangDisplay(strUserLangCountry));
        //AD
        CPublic.showAdsBanner(mAdView, strShowAds);
        // Starts loading an interstitial early so one may be ready when showAdsInterstitial is
        // called.
        prePareAdsInterstitial();
    }

    /**
     * Fetches the current settings with a POST and fills the views from the JSON reply; the
     * loading dialog is closed first in both the success and error callbacks, so it is always
     * dismissed when Volley reports back.
     */
    void ambilDataSetting() {
        cPublic.showLoadingDialog(settingActivity, "", cPublic.strPleasewait);
        RequestQueue MyRequestQueue = Volley.newRequestQueue(settingActivity);
        String url = cPublic.strUrlserver + "admin/mobile_setting/get_data";

        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String dataInfo = json.getString("dataInfo");
                    // getString returns the text "null" when dataInfo is JSON null, meaning there
                    // is no settings object to show, so the views keep their layout defaults.
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonData = new JSONObject(dataInfo);
                        String yourName = jsonData.getString("yourName");
                        String schoolname = jsonData.getString("schoolName");
                        String callFullname = jsonData.getString("callFullname");
                        String scoreNumber = jsonData.getString("scoreNumber");
                        String everSyncdata = jsonData.getString("everSyncdata");
                        String lastSyncdata = jsonData.getString("lastSyncdata");
                        // getInt throws JSONException if these keys are missing or not numeric,
                        // which lands in the catch below and leaves the remaining views unfilled.
                        maxLengthYournm = jsonData.getInt("maxLengthYourname");
                        maxLengthSchoolnm = jsonData.getInt("maxLengthSchoolname");
                        tvYourname.setText(yourName);
                        tvSchoolname.setText(schoolname);
                        // Any value other than "N", in any letter case, is treated as yes, so an
                        // empty or unexpected string shows as enabled.
                        tvCallfullname.setText((callFullname.equalsIgnoreCase("N")) ? cPublic.strNo : cPublic.strYes);
                        // Setting the checked state here fires the checked-change listeners if
                        // allListener has already run, which only re-installs the click listeners
                        // and sends no change to the server.
                        swCallfullname.setChecked((callFullname.equalsIgnoreCase("N")) ? false : true);
                        tvScorenumber.setText((scoreNumber.equalsIgnoreCase("N")) ? cPublic.strNo : cPublic.strYes);
                        swScorenumber.setChecked((scoreNumber.equalsIgnoreCase("N")) ? false : true);

                        // The last sync time is shown only when the server says a sync has
                        // happened at least once.
                        if (everSyncdata.equalsIgnoreCase("Y")) {
                            tvSynclasttime.setText(settingActivity.getResources().getString(R.string.all_last)+" : "+lastSyncdata);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "JSONException: " + e.getStackTrace().toString());
                    Log.e(TAG, "JSONException: " + e.getMessage().toString());
                    Toast.makeText(settingActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage() + "");
                Toast.makeText(settingActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // The stored token goes in a "Token" header on every settings request.
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The language is sent as a form parameter so the server can localise its reply.
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        // 30 s initial timeout, one retry, backoff 1.0; Volley grows the timeout by timeout times
        // multiplier, so the retry waits 30000 + 30000 × 1.0 = 60000 ms.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Server updates are sent from click listeners rather than from the checked-change callback,
     * so programmatic setChecked calls from the settings response send nothing.
     */
    void allListener() {
        swCallfullname.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // CompoundButton toggles before it calls the click listener, so a listener
                // installed during the first user toggle is already in place when that same click
                // is dispatched; each later change just replaces it with an equivalent one.
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the state after the toggle, so it sends the new value.
                        onChangecallfullnm(buttonView.isChecked());
                    }
                });
            }
        });

        swScorenumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChangescorenumber(buttonView.isChecked());
                    }
                });
            }
        });
    }

    /**
     * Public method taking a View, the signature Android uses for layout onClick handlers; ids not
     * listed fall through and do nothing.
     */
    public void onclick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.linYourname:
                // "N" means the field may not be left empty; the current text is passed in as the
                // starting value.
                showDialogAllowinput("N", maxLengthYournm, strYourname, tvYourname.getText().toString(), "yourname");
                break;
            case R.id.linSchoolname:
                showDialogAllowinput("N", maxLengthSchoolnm, strSchoolname, tvSchoolname.getText().toString(), "schoolname");
                break;
            case R.id.linLanguage:
                showAlertLanguage();
                break;
            case R.id.cvSync:
                klikBtnSync();
                break;
            case R.id.cvSynchelp:
                klikBtnSyncHelp();
                break;
            case R.id.linLogout:
                logOut();
                break;

        }
    }

    /**
     * Must run before logOut, which signs out through the client built here.
     */
    private void setupGoogleSignIn() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Shows a form dialog for one text setting: bolehKosong "N" forbids blank input, maxLength
     * limits typing, strju is the label, strisi the initial text, and aksi selects which server
     * change to request on save.
     */
    void showDialogAllowinput(final String bolehKosong, int maxLength, String strju, String strisi, final String aksi) {
        final Dialog myDialog = new Dialog(settingActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_settingwithinput);

        TextView mydialogtitle, tvIsijudul;
        final EditText edtIsiparam;
        Button btnCancel, btnSave;

        mydialogtitle = myDialog.findViewById(R.id.mydialogtitle);
        tvIsijudul = myDialog.findViewById(R.id.tvIsijudul);
        edtIsiparam = myDialog.findViewById(R.id.edtIsiparam);
        btnSave = myDialog.findViewById(R.id.btnSave);
        btnCancel = myDialog.findViewById(R.id.btnCancel);

        mydialogtitle.setText(cPublic.strConfirmation);
        tvIsijudul.setText(strju);
        edtIsiparam.setText(strisi);
        // The filter is added after the initial text, so it only limits later edits; with
        // maxLength 0, before the settings reply, no characters can be typed.
        edtIsiparam.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Shows the soft keyboard when the field gains focus and hides it when focus leaves.
        edtIsiparam.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(edtIsiparam, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtIsiparam.getWindowToken(), 0);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation is done inside the click handler so the form dialog stays open and
                // shows the error instead of closing.
                Boolean cancel = false;
                if (bolehKosong.equalsIgnoreCase("N")) {
                    edtIsiparam.setError(null);
                    // Input made only of spaces counts as empty because it is trimmed first.
                    if (edtIsiparam.getText().toString().trim().equalsIgnoreCase("")) {
                        edtIsiparam.setError(cPublic.strFieldempty);
                        edtIsiparam.requestFocus();
                        cancel = true;
                    }
                }

                if (cancel.equals(false)) {
                    // Input is valid, ask for confirmation before sending the change
                    AlertDialog.Builder builderganti = new AlertDialog.Builder(settingActivity);
                    builderganti.setTitle(cPublic.strConfirmation);
                    builderganti.setMessage(cPublic.strSure)
                            .setCancelable(false)
                            .setPositiveButton(R.string.all_textlanjut, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The form dialog is closed only after confirmation; the
                                    // trimmed text is sent, so "  Ana  " becomes "Ana".
                                    myDialog.dismiss();
                                    String newValue = edtIsiparam.getText().toString().trim();
                                    // Any aksi other than the two cases does nothing.
                                    switch (aksi) {
                                        case "yourname":
                                            new SettingTransacData().requestChange("yourname", newValue);
                                            break;
                                        case "schoolname":
                                            new SettingTransacData().requestChange("schoolname", newValue);
                                            break;
                                    }
                                }
                            }).setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builderganti.create();
                    alert.show();

                }
            }
        });

        // The layout is set before show so the dialog fills the screen width.
        myDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so it closes only through Cancel or a confirmed save.
        myDialog.setCancelable(false);
        myDialog.show();
    }

    /**
     * Lets the user pick a language; item clicks write the choice into strUserlanguage and
     * strUsercountry at once, so the old values are saved here to be restored if the user cancels.
     */
    void showAlertLanguage() {
        final String strUserlanguageOld = strUserlanguage;
        final String strUsercountryOld = strUsercountry;
        AlertDialog.Builder builder = new AlertDialog.Builder(settingActivity);
        builder.setTitle(settingActivity.getResources().getString(R.string.setting_chooselanguage));
        List<String> listAsArray = Arrays.asList(getResources().getStringArray(R.array.language_codearray));
        final String[] listLangCode = listAsArray.toArray(new String[listAsArray.size()]);
        List<String> listDispAsArray = Arrays.asList(getResources().getStringArray(R.array.language_disparray));
        final String[] listLangDispl = listDispAsArray.toArray((new String[listDispAsArray.size()]));
        // binarySearch needs a sorted array, so the code list is sorted first; if the current code
        // is absent the result is negative and the list opens with no item checked.
        Arrays.sort(listLangCode);
        int posisi = Arrays.binarySearch(listLangCode, strUserLangCountry);

        builder.setSingleChoiceItems(
                listLangDispl,
                posisi,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Codes are split on the hyphen, so "en-US" gives language "en" and
                        // country "US"; an entry without a hyphen has no index 1 and the access
                        // throws.
                        String[] listpartLangCountry = listLangCode[item].split("-");
                        strUserlanguage = listpartLangCountry[0];
                        strUsercountry = listpartLangCountry[1];
                    }
                }
        );


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Compares against the code stored when the screen opened, not the last pick, so
                // choosing the current language again only shows a toast.
                if (strOldUserLangCountry.equalsIgnoreCase(strUserlanguage + "-" + strUsercountry)) {
                    Toast.makeText(settingActivity, settingActivity.getResources().getString(R.string.all_languagebeingused), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builderganti = new AlertDialog.Builder(settingActivity);
                    builderganti.setTitle(cPublic.strConfirmation);
                    builderganti.setMessage(settingActivity.getResources().getString(R.string.setting_needrestart))
                            .setCancelable(false)
                            .setPositiveButton(cPublic.strOk, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Restart confirmation; the change itself is handed to
                                    // SettingTransacData.changeLanguage.
                                    new SettingTransacData().changeLanguage(strUserlanguage, strUsercountry);
                                }
                            }).setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builderganti.create();
                    // The cancel button is hidden once the dialog is shown, and the dialog is not
                    // cancelable, so OK is the only way out.
                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            final Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                            negativeButton.setVisibility(View.GONE);
                        }
                    });
                    alert.show();
                }
            }
        });

        builder.setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Restores the values overwritten by item clicks so an abandoned pick does not
                // leak into later comparisons.
                strUserlanguage = strUserlanguageOld;
                strUsercountry = strUsercountryOld;
            }
        });
        AlertDialog alert2 = builder.create();
        alert2.show();
    }

    /**
     * Maps a "language-country" code to its display text by finding its index in the code array
     * and reading the same index of the display array, so both arrays must be the same length and
     * in the same order.
     */
    String findLangDisplay(String longLanguageCountry) {
        List<String> listAsArray = Arrays.asList(getResources().getStringArray(R.array.language_codearray));
        final String[] listLangCode = listAsArray.toArray(new String[listAsArray.size()]);
        List<String> listDispAsArray = Arrays.asList(getResources().getStringArray(R.array.language_disparray));
        final String[] listLangDispl = listDispAsArray.toArray((new String[listDispAsArray.size()]));
        // indexOf returns -1 for a code not in the array, and the lookup below then throws.
        int index = Arrays.asList(listLangCode).indexOf(longLanguageCountry);
        String result = listLangDispl[index];
        return result;
    }

    /**
     * Saves the new language keys, then closes this screen and starts SplashActivity, so the app
     * comes back through its entry screen with the saved keys.
     */
    void afterSaveLanguage(String strNewlang, String strNewCountry) {
        absenPrefmanager.saveSPString("keyLanguage", strNewlang);
        absenPrefmanager.saveSPString("keyLangCountry", strNewCountry);
        finish();
        startActivity(new Intent(settingActivity, SplashActivity.class));
    }

    private void onChangecallfullnm(boolean isChecked) {
        // The switch state is turned into the server's "Y"/"N" form before being sent.
        String value = (isChecked) ? "Y" : "N";
        new SettingTransacData().changecallfullnm(value);
    }

    private void onChangescorenumber(boolean isChecked) {
        String value = (isChecked) ? "Y" : "N";
        new SettingTransacData().changeScorenumber(value);
    }

    private void klikBtnSyncHelp() {
        String strInfosyncdata = settingActivity.getResources().getString(R.string.all_textsynchelp);
        cPublic.showDialogAllow(settingActivity, cPublic.strInformation, "", strInfosyncdata);
    }

    /**
     * Asks for confirmation before handing a sync request to SettingTransacData.
     */
    private void klikBtnSync() {
        AlertDialog.Builder builderhapus = new AlertDialog.Builder(settingActivity);
        builderhapus.setTitle(cPublic.strConfirmation);
        builderhapus.setMessage(settingActivity.getResources().getString(R.string.all_textareyousure))
                .setCancelable(false)
                .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        new SettingTransacData().requestSync();
                    }
                }).setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builderhapus.create();
        alert.show();
    }

    /**
     * Stores the loaded ad for showAdsInterstitial; on failure the field is cleared so no stale ad
     * is shown.
     */
    public void prePareAdsInterstitial() {
        InterstitialAd.load(this, settingActivity.getResources().getString(R.string.adsid_interstitial), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i("Prepare ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e("Prepare ads", loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Shows the interstitial only when the stored keyAdsintersync flag is "Y" and an ad has
     * finished loading; otherwise it only logs.
     */
    public void showAdsInterstitial() {
        if (strAdsInterSync.equalsIgnoreCase("Y")) {
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.e(TAG, "The ad was dismissed.");
                        // Loads the next ad after one is closed, since each loaded ad is cleared
                        // once shown.
                        prePareAdsInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.e(TAG, "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.e(TAG, "The ad was shown.");
                    }
                });
                mInterstitialAd.show(settingActivity);
            } else {
                Log.d(TAG, "Ads is null");
            }
        }
    }

    /**
     * Signs out of Google first; onComplete runs whether sign-out succeeds or fails, so the server
     * logout request is always made after it.
     */
    private void logOut() {
        cPublic.showLoadingDialog(settingActivity,"",cPublic.strPleasewait);
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        new SettingTransacData().requestLogout();
                    }
                });
    }

    /**
     * After the default back handling the home screen is started and this one finished, so back
     * always returns to HomeActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(settingActivity, HomeActivity.class));
        finish();
    }

    /**
     * Layout click handler for a back button that follows the same path as the system back key.
     */
    public void backPressed(View v) {
        onBackPressed();
    }
}
