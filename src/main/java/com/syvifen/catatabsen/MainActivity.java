/*
 * Shows the profile of the last signed-in Google account and logs the user out on request.
 * onCreate reads the stored token and loads the message strings, fills the text view when an
 * account exists, and builds the Google sign-in client. A click on the logout button shows a
 * loading dialog and signs out of Google. When that finishes, requestLogout posts a logout action
 * to the server with the stored token as a header. On success it clears the stored login flag and
 * token, then restarts the app at SplashActivity, which then routes to the login screen.
 */
package com.syvifen.catatabsen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Preference store shared with SplashActivity: onCreate reads the token, language and country
     * from it, and a successful logout writes the login flag and token back.
     */
    public AbsenPrefmanager absenPrefmanager;

    TextView tvHelloWorld;
    /**
     * Holds this activity so the anonymous listeners below can pass it as a Context without
     * qualifying this.
     */
    MainActivity mainActivity;
    CPublic cPublic;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * txtTokenKey is read once in onCreate, so the logout request sends whatever token was stored
     * when this screen was created.
     */
    String txtTokenKey, txtUserLanguage, txtUserCountry;
    String txtPleasewait, txtSomethingwrong, txtWarning, txtInformation, txtUrlServer;

    /**
     * Every text used by dialogs in the network callbacks is loaded here, before any request can
     * start, so the callbacks never read these fields unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainActivity = this;
        cPublic = new CPublic(this);
        absenPrefmanager = new AbsenPrefmanager(this);
        txtTokenKey = absenPrefmanager.getSPNilai("keyToken");
        txtUserLanguage = absenPrefmanager.getSPNilai("keyLanguage");
        txtUserCountry = absenPrefmanager.getSPNilai("keyLangCountry");

// Langsung tambah titik 3 di string nya
        txtPleasewait = mainActivity.getResources().getString(R.string.all_silahkantunggu) + "...";
        txtSomethingwrong = mainActivity.getResources().getString(R.string.all_somethingiswrong);
        txtWarning = mainActivity.getResources().getString(R.string.all_textwarning);
        txtInformation = mainActivity.getResources().getString(R.string.all_textinformation);

        tvHelloWorld = findViewById(R.id.tvHelloWorld);

// Check for existing Google Sign In account, if the user is already signed in
// the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);


        // With no previous sign-in the text view keeps its layout text. Any getter below that
        // returns null is printed as "null" by the string concatenation.
        if (account != null) {
            String personName = account.getDisplayName();
            String personGivenName = account.getGivenName();
            String personFamilyName = account.getFamilyName();
            String personEmail = account.getEmail();
            String personId = account.getId();
            account.getPhotoUrl();


            // Builds five labelled lines followed by a dashed separator line.
            StringBuilder sb = new StringBuilder();
            sb.append("Welcome " + personName).append("\n");
            sb.append("personGivenName " + personGivenName).append("\n");
            sb.append("personFamilyName " + personFamilyName).append("\n");
            sb.append("personEmail " + personEmail).append("\n");
            sb.append("personId " + personId).append("\n");
            sb.append("------------------------------------");
            tvHelloWorld.setText(sb);
        }

// Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.

        this.setupGoogleSignIn();
        // Runs after the client is built, so mGoogleSignInClient is set before any logout click
        // can reach signOut.
        allElement();
    }

    private void cekAkunSign() {

    }

    /**
     * Asks for an ID token issued for the server client id, plus the email, on top of the default
     * sign-in scope.
     */
    private void setupGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Only the btnLogoutGoogle id starts a logout; any other view passed in is ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btnLogoutGoogle) {
            signOut();
        }
    }

    private void signOut() {
        // The loading dialog opened here is closed in both the success and error callbacks of
        // requestLogout.
        CPublic.showLoadingDialog(mainActivity, "", txtPleasewait);

        // signOut runs asynchronously and the listener is bound to this activity. onComplete does
        // not check the task result, so the server logout is sent whether or not the Google
        // sign-out succeeded.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        MainActivity.this.requestLogout();
                    }
                });
    }

    /**
     * START LOGOUT FROM SERVER
     */
    private void requestLogout() {
        // Each call creates a new Volley queue for this single request.
        RequestQueue requestQueue = Volley.newRequestQueue(mainActivity);
        // Same endpoint that SplashActivity uses for its token check; the aksi form field in
        // getParams picks the action.
        String URL = cPublic.strUrlserver + "admin/mobile/action";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code is executed if the server responds, whether or not the response contains data.
                //The String 'response' contains the server's response.
                Log.d(TAG, "Response: " +response);
                cPublic.closeLoadingDialog();
                try {
                    // Expects an object with status, statusInfo and dataInfo. A missing key makes
                    // getString throw, which ends in the generic warning dialog in the catch
                    // block.
                    JSONObject resObj = new JSONObject(response);

                    String status = resObj.getString("status");
                    String statusInfo = resObj.getString("statusInfo");
                    String dataInfo   = resObj.getString("dataInfo");

                    // A "failed" status, in any letter case, shows the server's own statusInfo
                    // text as the warning.
                    if(status.equalsIgnoreCase("failed")){
                        cPublic.showDialogAllow(mainActivity, txtWarning, "",statusInfo);
                    } else {
                        // dataInfo equal to "null" (a JSON null or that literal text) means
                        // nothing happens: the dialog is already closed and the user stays on this
                        // screen.
                        if(!dataInfo.equalsIgnoreCase("null")){
                            // dataInfo must be the text of a JSON array whose first element holds
                            // an "aksi" key. An empty array or a missing key throws and ends in
                            // the generic warning.
                            JSONArray arrayObj = new JSONArray(dataInfo);
                            JSONObject oneObj = arrayObj.getJSONObject(0);

                            String aksi = oneObj.getString("aksi");

                            // Clearing the flag makes SplashActivity's internetEksis go straight
                            // to LoginActivity instead of checking the token again.
                            absenPrefmanager.saveSPBoolean("keySudahlogin", false);
                            absenPrefmanager.saveSPString("keyToken", "");
                            mainActivity.finish();
                            Log.e(TAG, "Sukses logout");
                            Intent refresh = new Intent(mainActivity, SplashActivity.class);
                            mainActivity.startActivity(refresh);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cPublic.showDialogAllow(mainActivity, txtWarning, "", txtSomethingwrong);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the loading dialog on timeouts and HTTP errors as well, so it never stays
                // open.
                cPublic.closeLoadingDialog();
                Log.e(TAG, "Error: " + error.toString());
                Log.e(TAG, "Error: " + error.getMessage());
                cPublic.showDialogAllow(mainActivity, txtWarning, "", txtSomethingwrong);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // The stored token goes in a "Token" header, not in the form body.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Token", txtTokenKey);
                return params;
            }

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("aksi", "logoutAccount");
                return params;
            }
        };
        // 30000 ms socket timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /** FINISH LOGOUT FROM SERVER */

    private void allElement() {

    }
}
