/*
 * Runs the sign-in screen. Tapping the card opens the Google account chooser, and onActivityResult
 * hands the chosen account to handleSignInResult. That method posts the account details, the
 * stored language and country, and the app version to the server with Volley. A successful JSON
 * reply goes to suksesLogin, which saves the server values in AbsenPrefmanager and opens
 * HomeActivity. The static loginAcivity, set in allElement, is the Context used by the toasts,
 * dialogs and request queue, so allElement must run before any of those callbacks.
 */
package com.syvifen.catatabsen.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Tag shared by every Log call in this class.
     */
    private static final String TAG = "Class";
    public AbsenPrefmanager absenPrefmanager;
    CPublic cPublic;
    CardView cvLogin;
    TextView tvHelp;

    /**
     * Static handle to the latest created instance, assigned in allElement; callbacks use it
     * instead of `this` as their Context.
     */
    public static LoginActivity loginAcivity;
    Integer loginInterval = 2000;
    //============================================================
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Checked in onActivityResult so only the result of the sign-in launch is parsed.
     */
    int RC_SIGN_IN = 1;
    /**
     * Filled once in allElement and read later by getParams when the login POST is built.
     */
    String txtUserLanguage, txtUserCountry, txtVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before allElement calls findViewById, and setupGoogleSignIn
        // must finish before a tap reaches signIn, which uses mGoogleSignInClient.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        allElement();
        setupGoogleSignIn(); ///untuk setup google sign in
    }
    //============================================================================

    void allElement() {
        loginAcivity = this;
        cPublic = new CPublic(this);
        absenPrefmanager = new AbsenPrefmanager(this);

        //====================================================
        txtUserLanguage = absenPrefmanager.getSPNilai("keyLanguage");
        // Preferences are read only here, so a later change to language or country is not sent
        // until the activity is created again.
        txtUserCountry = absenPrefmanager.getSPNilai("keyLangCountry");

        // Sent to the server as admin_appversion.
        txtVersionName = "1.6"; //==> versi
        //====================================================

        cvLogin = findViewById(R.id.cvLogin);
        tvHelp = findViewById(R.id.tvHelp);

        cvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                klikTextHelp();
            }
        });

    }


    private void setupGoogleSignIn() {
        // requestIdToken with the server client id makes account.getIdToken() return a token for
        // the POST, and requestEmail makes getEmail() available.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void signIn() {
        //Kalau belum login
        //Jalankan login dengan pilihan akun google
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The chooser's result comes back through onActivityResult tagged with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, so requestLogin
            // runs only with a real account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            requestLogin(account);
        } catch (ApiException e) {
            Log.e(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.e(TAG, "signInResult:failed msg=" + e.getMessage());
            Log.e(TAG, "signInResult:failed loc=" + e.getLocalizedMessage());
            Log.e(TAG, "signInResult:failed sts=" + e.getStatus());
            // The user only sees a short toast; signing in again needs another tap on the card.
            Toast.makeText(loginAcivity, cPublic.strLoginfailed, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestLogin(final GoogleSignInAccount account) {
        // Every exit path closes this dialog: the success listener, the error listener, and
        // suksesLogin.
        cPublic.showLoadingDialog(loginAcivity, "", cPublic.strPleasewait);
        // A new request queue is created for each login attempt.
        RequestQueue requestQueue = Volley.newRequestQueue(loginAcivity);
        String URL = cPublic.strUrlserver + "admin/mobile/action";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();
                try {
                    // The reply must be an object with status, statusInfo and dataInfo; if any key
                    // is missing, getString throws and the generic warning dialog is shown.
                    JSONObject obj = new JSONObject(response);
                    String txtStatus = obj.getString("status");
                    String txtStatusinfo = obj.getString("statusInfo");
                    String txtDatainfo = obj.getString("dataInfo");

                    // A status of "failed", in any case, shows the server's own statusInfo text.
                    // If dataInfo is the text "null", neither branch runs, and the dialog is
                    // closed with no message.
                    if (txtStatus.equalsIgnoreCase("failed")) {
                        cPublic.showDialogAllow(loginAcivity, cPublic.strWarning, "", txtStatusinfo);
                    } else if (!txtDatainfo.equalsIgnoreCase("null")) {
                        // dataInfo holds a JSON array as a string. Only its first element is read,
                        // and an empty array throws JSONException into the catch below.
                        JSONArray jsonArray = new JSONArray(txtDatainfo);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // The value is discarded, but the call still throws if the element lacks
                        // "aksi", which sends the flow to the warning dialog.
                        jsonObject.getString("aksi");
                        String txtToken = jsonObject.getString("admin_token");
                        String txtAdminidcode = jsonObject.getString("admin_idcode"); //--valueserver
                        String txtAdminSyncdata = jsonObject.getString("admin_syncdata"); //--valueserver
                        //===========================================================================
                        //jika dapat idcode dan login berhasil, lanjutkan proses login berhasil dibawah ini
                        suksesLogin(txtAdminidcode, txtAdminSyncdata, txtToken, txtStatusinfo);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    cPublic.showDialogAllow(loginAcivity, cPublic.strWarning, "", cPublic.strSomethingwrong);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "Error: " + error.toString());
                Log.e(TAG, "Error: " + error.getMessage());
                cPublic.showDialogAllow(loginAcivity, cPublic.strWarning, "", cPublic.strSomethingwrong);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form body of the POST; "aksi" selects the
                // loginAccount action on the shared endpoint.
                Map<String, String> postParam = new HashMap<>();
                postParam.put("aksi", "loginAccount");
                postParam.put("admin_googleemail", account.getEmail()); //==akun email google
                postParam.put("admin_googledispname", account.getDisplayName()); //==akun nama google
                postParam.put("admin_googleid", account.getId()); //==akun id google
                postParam.put("admin_googletoken", account.getIdToken()); //==akun token google
                postParam.put("admin_appversion", txtVersionName); //==versi app rilis no
                postParam.put("admin_language", txtUserLanguage); //==bahasa
                postParam.put("admin_country", txtUserCountry); //==country
                return postParam;
            }
        };
        // 30 * 1000 = 30000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 30 * 1000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
    //===============================================================================

    public void suksesLogin(String txtAdminidcode, String txtAdminSyncdata, String txtToken, String txtStatusinfo) {
        // keySudahlogin set to true marks the user as logged in, next to the server idcode, sync
        // data and token.
        absenPrefmanager.saveSPString("keyCheckboxarray", txtAdminidcode); //==valueserver
        absenPrefmanager.saveSPString("keySyncdata", txtAdminSyncdata); //==value server sync data
        absenPrefmanager.saveSPBoolean("keySudahlogin", true); //==sudah login==1
        absenPrefmanager.saveSPString("keyToken",txtToken );
        ///---stop loading
        cPublic.closeLoadingDialog();
        ///---ke home
        finish();
        Log.i(TAG, txtStatusinfo);
        //==========================================
        //--- kalau belum membuat preview, dan data kelas/data siswa/&mapel masih kosong, mau langsung buka activity home dengan isi pesan
        final Bundle bundle = new Bundle();
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        // Extra "showInfo" = "Y" is passed to HomeActivity in the bundle.
        bundle.putString("showInfo", "Y");
        intent.putExtras(bundle);
        startActivity(intent);

    }


    public void klikTextHelp() {
        // The help message is the contact text followed by a second string resource wrapped in <b>
        // tags, and it is shown in an information dialog.
        String txtMessage = loginAcivity.getResources().getString(R.string.login_contactus)
                + "  <b>" + loginAcivity.getResources().getString(R.string.all_antrianportgmailcom) + "</b>";
        cPublic.showDialogAllow(loginAcivity, cPublic.strInformation, "", txtMessage);
    }


    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }


}
