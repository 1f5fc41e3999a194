/*
 * Sends setting changes, a logout and a full data download from the app's settings screen to a
 * server, each as one Volley POST whose "aksi" form field picks the operation and whose "Token"
 * header carries the stored token. Most methods show a wait dialog, build a fresh request queue,
 * post, and then parse a JSON reply with the keys status, statusInfo and dataInfo. A status of
 * "failed" shows the server's message. Otherwise, a dataInfo that is not the text "null" triggers
 * the success work: updating labels and switches, clearing the login, handing over a new language,
 * or rewriting the local tables. All of them read shared state from settingActivity, namely its
 * token, its current language, its views and its preference manager.
 */
package com.syvifen.catatabsen.setting;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.SplashActivity;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.CrudAbsen;
import com.syvifen.catatabsen.storage.CrudCourse;
import com.syvifen.catatabsen.storage.CrudHadir;
import com.syvifen.catatabsen.storage.CrudKelas;
import com.syvifen.catatabsen.storage.CrudNilai;
import com.syvifen.catatabsen.storage.CrudNilaiSiswa;
import com.syvifen.catatabsen.storage.CrudSiswa;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Touches no widgets of its own: every view, preference and callback it uses is reached through
 * the settingActivity reference it gets from SettingActivity, so that reference has to point at a
 * live screen when any method here runs or its replies arrive.
 */
public class SettingTransacData extends SettingActivity {
    /**
     * Class.class.getSimpleName() evaluates to "Class", so every log line written from this file
     * carries the tag "Class", whichever method wrote it.
     */
    private static final String TAG = Class.class.getSimpleName();
    /**
     * Built once, when this object is constructed, from whatever settingActivity holds at that
     * moment. It supplies the server base URL (strUrlserver) and the localized texts used below:
     * strPleasewait, strWarning, strSomethingwrong, strYes, strNo and strInformation.
     */
    CPublic cPublic = new CPublic(settingActivity);

    //###########################################################################
    public void changecallfullnm(final String yesno) {
        // The wait dialog opens before the request is queued. Both listeners of this method close
        // it again, the response listener at its first step and the error listener at its first
        // step, so it never outlives the call.
        CPublic.showLoadingDialog(settingActivity, "", cPublic.strPleasewait);

        // A new RequestQueue is created on every call. Volley.newRequestQueue starts its own cache
        // and network dispatchers, so each call runs on its own queue instead of sharing one.
        RequestQueue queue = Volley.newRequestQueue(settingActivity);
        // The same endpoint path serves changecallfullnm, changeScorenumber, requestChange,
        // changeLanguage and requestSync. The server tells them apart only by the "aksi" value put
        // in getParams.
        String url = cPublic.strUrlserver + "admin/mobile_setting/action";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // The dialog is closed before parsing, so it goes away even when the reply is
                    // not valid JSON. Volley runs this listener on the main thread, which is why
                    // views can be changed directly below.
                    CPublic.closeLoadingDialog();
                    //############################################################
                    try {
                        //Create JSONObject here
                        JSONObject jsonObject = new JSONObject(response);

                        // getString throws JSONException when a key is absent, so a reply missing
                        // any of these three keys goes straight to the catch block. A JSON null in
                        // dataInfo is read as the text "null", which is why the code below
                        // compares against that string.
                        String status = jsonObject.getString("status");
                        String statusInfo = jsonObject.getString("statusInfo");
                        String dataInfo = jsonObject.getString("dataInfo");

                        //Select Case : status
                        if (status.equalsIgnoreCase("failed")) {
                            // The server's own statusInfo becomes the dialog message. The label
                            // and switch are left as they were, so the screen keeps showing the
                            // previous setting.
                            CPublic.showDialogAllow(settingActivity, cPublic.strWarning, "", statusInfo);
                        } else {
                            //Status Success
                            //Select Case : dataInfo
                            if (dataInfo.equalsIgnoreCase("null")) {
                                //Nothing to do
                            } else {
                                // Every value except "N" (case ignored) counts as yes. "n" gives
                                // strNo and an unchecked switch, while "Y", or even "", gives
                                // strYes and a checked switch. The widgets change only here, after
                                // the server has confirmed, so the screen follows the stored value
                                // rather than the tap.
                                settingActivity.tvCallfullname.setText(yesno.equalsIgnoreCase("N") ? cPublic.strNo : cPublic.strYes);
                                settingActivity.swCallfullname.setChecked(!yesno.equalsIgnoreCase("N"));
                                // statusInfo is reused as the snackbar text. Because the action's
                                // listener is null, Material's Snackbar hides the action button,
                                // so only the message is shown.
                                Snackbar.make(settingActivity.constraintLayout, statusInfo, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is logged and reported with the generic toast, and no
                        // widget is changed.
                        Log.e(TAG, "JSONException: " + e.toString());
                        Toast.makeText(settingActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                    //############################################################
                }, error -> {
            // Timeouts (after all retries), missing connectivity and HTTP error statuses all
            // arrive here. The dialog is closed and the generic toast is shown, and the switch
            // keeps its old state.
            CPublic.closeLoadingDialog();
            Log.e(TAG, "VolleyError: " + error.toString());
            Toast.makeText(settingActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
        }) {
            // Volley asks for the headers when the request is actually sent, so the token is read
            // from settingActivity at send time, not when this object is built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Token", settingActivity.strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body, one key=value pair per entry.
                Map<String, String> params = new HashMap<>();

                // "aksi" selects the server-side operation on the shared endpoint. value_yesno
                // carries the caller's yesno string exactly as given, and admin_language sends the
                // user's current language along.
                params.put("aksi", "changeCallfullname");
                params.put("value_yesno", yesno);
                params.put("admin_language", settingActivity.strUserlanguage);
                return params;
            }
        };

        // The first attempt times out after 30000 ms. With Volley's default of one retry and a
        // backoff multiplier of 1, the retry's timeout grows to 30000 + 30000 × 1 = 60000 ms. That
        // makes about 90 s in the worst case before the error listener runs, and a retry sends the
        // same POST a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
    //###########################################################################

    //###########################################################################
    public void changeScorenumber(final String yesno) {
        // Same flow as changecallfullnm. Only the "aksi" value (changeScorenumber) and the label
        // and switch it updates on success differ.
        CPublic.showLoadingDialog(settingActivity, "", cPublic.strPleasewait);

        RequestQueue queue = Volley.newRequestQueue(settingActivity);
        String url = cPublic.strUrlserver + "admin/mobile_setting/action";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    CPublic.closeLoadingDialog();
                    //############################################################
                    try {
                        //Create JSONObject here
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        String statusInfo = jsonObject.getString("statusInfo");
                        String dataInfo = jsonObject.getString("dataInfo");

                        //Select Case : status
                        if (status.equalsIgnoreCase("failed")) {
                            CPublic.showDialogAllow(settingActivity, cPublic.strWarning, "", statusInfo);
                        } else {
                            //Status Success
                            //Select Case : dataInfo
                            if (dataInfo.equalsIgnoreCase("null")) {
                                //Nothing to do
                            } else {
                                // As before, only "N" with case ignored shows strNo and unchecks
                                // the switch. Any other yesno, such as "Y", shows strYes and
                                // checks it.
                                settingActivity.tvScorenumber.setText(yesno.equalsIgnoreCase("N") ? cPublic.strNo : cPublic.strYes);
                                settingActivity.swScorenumber.setChecked(!yesno.equalsIgnoreCase("N"));
                                Snackbar.make(settingActivity.constraintLayout, statusInfo, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException: " + e.toString());
                        Toast.makeText(settingActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                    //############################################################
                }, error -> {
            CPublic.closeLoadingDialog();
            Log.e(TAG, "VolleyError: " + error.toString());
            Toast.makeText(settingActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Token", settingActivity.strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("aksi", "changeScorenumber");
                params.put("value_yesno", yesno);
                params.put("admin_language", settingActivity.strUserlanguage);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
    //###########################################################################

    //###########################################################################
    public void requestLogout() {
        //Volley
        RequestQueue queue = Volley.newRequestQueue(settingActivity);
        // Logout posts to a different path from the settings actions. It opens no wait dialog of
        // its own and sends only the "aksi" field, with no language.
        String url = cPublic.strUrlserver + "admin/mobile/action";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    CPublic.closeLoadingDialog();
                    //############################################################
                    try {
                        //Create JSONObject here
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        String statusInfo = jsonObject.getString("statusInfo");
                        String dataInfo = jsonObject.getString("dataInfo");

                        //Select Case : status
                        if (status.equalsIgnoreCase("failed")) {
                            CPublic.showDialogAllow(settingActivity, cPublic.strWarning, "", statusInfo);
                        } else {
                            //Status Success
                            //Select Case : dataInfo
                            if (dataInfo.equalsIgnoreCase("null")) {
                                //Nothing to do
                            } else {
                                // Here dataInfo must be the text of a JSON array, and only its
                                // first element is read. For an empty array "[]", getJSONObject(0)
                                // throws JSONException, so no local logout happens.
                                JSONArray jsonArray = new JSONArray(dataInfo);
                                JSONObject c = jsonArray.getJSONObject(0);
                                // The first element must have an "aksi" key. If it does not,
                                // getString throws and the preference reset, finish and splash
                                // start below are all skipped.
                                String aksiLogout = c.getString("aksi");

                                //Nonaktifkan keySudahlogin
                                settingActivity.absenPrefmanager.saveSPBoolean("keySudahlogin", false);

                                //Hapus Token
                                settingActivity.absenPrefmanager.saveSPString("keyToken", "");

                                //Pindah Ke Halaman Pertama Login
                                settingActivity.finish();

                                // Reached only after the login flag has been set to false and the
                                // stored token blanked, so SplashActivity starts with a logged-out
                                // state. finish() only marks this screen for closing, so calling
                                // startActivity on it afterwards still launches the splash screen.
                                Log.e(TAG, "Sukses logout");
                                Intent intent = new Intent(settingActivity, SplashActivity.class);
                                settingActivity.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        // On a malformed reply the exception is only printed. No dialog or toast
                        // appears, and the saved login is not cleared.
                        e.printStackTrace();
                    }
                    //############################################################
                }, error -> {
            CPublic.closeLoadingDialog();
            Log.e(TAG, "Error: " + error.toString());
            Log.e(TAG, "Error: " + error.getMessage());
            // Unlike the other methods, a network failure on logout is shown as a warning dialog
            // rather than a toast, after the error text and message are logged.
            CPublic.showDialogAllow(settingActivity, cPublic.strWarning, "", cPublic.strSomethingwrong);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Token", settingActivity.strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Only the operation name is sent. The server identifies the session through the
                // Token header.
                params.put("aksi", "logoutAccount");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
    //###########################################################################

    //###########################################################################
    public void requestChange(final String field, final String isiField) {
        // Saves one named text setting on the server. field names the setting and isiField is its
        // new value, and on success the matching label shows the new value.
        CPublic.showLoadingDialog(settingActivity, "", cPublic.strPleasewait);

        RequestQueue queue = Volley.newRequestQueue(settingActivity);
        String url = cPublic.strUrlserver + "admin/mobile_setting/action";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    CPublic.closeLoadingDialog();
                    //############################################################
                    try {
                        //Create JSONObject here
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        String statusInfo = jsonObject.getString("statusInfo");
                        String dataInfo = jsonObject.getString("dataInfo");

                        //Select Case : status
                        if (status.equalsIgnoreCase("failed")) {
                            // On failure the server's statusInfo is shown. Neither label is
                            // changed, so the old name stays on screen.
                            CPublic.showDialogAllow(settingActivity, cPublic.strWarning, "failed", statusInfo);
                        } else {
                            //Status Success
                            //Select Case : dataInfo
                            if (dataInfo.equalsIgnoreCase("null")) {
                                //Nothing to do
                            } else {
                                // Only "yourname" and "schoolname" map to a label. Any other field
                                // is still sent and still gets the success snackbar, but no label
                                // changes. For example, requestChange("schoolname", "X") sets
                                // tvSchoolname to "X", using the local argument rather than a
                                // value echoed back by the server.
                                switch (field) {
                                    case "yourname":
                                        settingActivity.tvYourname.setText(isiField);
                                        break;
                                    case "schoolname":
                                        settingActivity.tvSchoolname.setText(isiField);
                                        break;
                                }
                                Snackbar.make(settingActivity.constraintLayout, statusInfo, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error is only printed. The dialog was already closed when the
                        // reply arrived, so nothing else is shown.
                        e.printStackTrace();
                    }
                    //############################################################
                }, error -> {
            CPublic.closeLoadingDialog();
            Log.e(TAG, "Error: " + error.toString());
            Toast.makeText(settingActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Token", settingActivity.strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("aksi", "saveField");
                // setting_field and setting_isifield carry the two arguments exactly as given.
                params.put("setting_field", field);
                params.put("setting_isifield", isiField);
                params.put("admin_language", settingActivity.strUserlanguage);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
    //###########################################################################

    //###########################################################################
    public void changeLanguage(final String newLanguage, final String newCountryRegion) {
        // Sends the new language and region to the server, and hands them back to settingActivity
        // only after the server accepts them.
        CPublic.showLoadingDialog(settingActivity, "", cPublic.strPleasewait);

        RequestQueue queue = Volley.newRequestQueue(settingActivity);
        String url = cPublic.strUrlserver + "admin/mobile_setting/action";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    CPublic.closeLoadingDialog();
                    //############################################################
                    try {
                        //Create JSONObject here
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        String statusInfo = jsonObject.getString("statusInfo");
                        String dataInfo = jsonObject.getString("dataInfo");

                        //Select Case : status
                        if (status.equalsIgnoreCase("failed")) {
                            CPublic.showDialogAllow(settingActivity, cPublic.strWarning, "failed", statusInfo);
                        } else {
                            //Status Success
                            //Select Case : dataInfo
                            if (dataInfo.equalsIgnoreCase("null")) {
                                //Nothing to do
                            } else {
                                Log.i(TAG, statusInfo);
                                // Runs only for a success reply whose dataInfo is not "null". The
                                // server's statusInfo is just logged at info level here, not
                                // shown, and afterSaveLanguage receives the same two values that
                                // were sent.
                                settingActivity.afterSaveLanguage(newLanguage, newCountryRegion);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "JSONException: " + e.getStackTrace().toString());
                        Log.e(TAG, "JSONException: " + e.getMessage().toString());
                        // After logging, the user sees the generic toast, and afterSaveLanguage is
                        // not called.
                        Toast.makeText(settingActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                    //############################################################
                }, error -> {
            CPublic.closeLoadingDialog();
            Log.e(TAG, "Error: " + error.toString());
            Toast.makeText(settingActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Token", settingActivity.strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("aksi", "changeLanguage");
                // Both the requested language and region are sent, while admin_language still
                // carries the current strUserlanguage as read at send time.
                params.put("setting_newlanguage", newLanguage);
                params.put("setting_newregion", newCountryRegion);
                params.put("admin_language", settingActivity.strUserlanguage);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
    //###########################################################################

    //###########################################################################
    public void requestSync() {
        // The wait dialog stays open through the whole table rewrite. For that reason it is not
        // closed at the top of the response listener but separately in each branch: on failure, on
        // a "null" dataInfo, after a completed sync, in the catch block and in the error listener.
        CPublic.showLoadingDialog(settingActivity, "", cPublic.strPleasewait);

        RequestQueue queue = Volley.newRequestQueue(settingActivity);
        String url = cPublic.strUrlserver + "admin/mobile_setting/action";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    //############################################################
                    try {
                        //Create JSONObject here
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        String statusInfo = jsonObject.getString("statusInfo");
                        String dataInfo = jsonObject.getString("dataInfo");

                        //Select Case : status
                        if (status.equalsIgnoreCase("failed")) {
                            // Failure path: the dialog closes before the warning shows the
                            // server's statusInfo, and no table is touched.
                            CPublic.closeLoadingDialog();

                            CPublic.showDialogAllow(settingActivity, cPublic.strWarning, "", statusInfo);
                        } else {
                            //Status Success
                            //Select Case : dataInfo
                            if (dataInfo.equalsIgnoreCase("null")) {
                                // Success with nothing to sync: the dialog closes, no table
                                // changes, and keySyncdata is left as it was.
                                CPublic.closeLoadingDialog();
                            } else {
                                //dataSync
                                JSONObject c = new JSONObject(dataInfo);
                                // dataInfo is read as a JSON object, and all eight keys are read
                                // before any table is touched. A reply missing any one of them
                                // therefore throws here and leaves every local table unchanged.
                                String lastSyncdata = c.getString("lastSyncdata");
                                String dataKelas = c.getString("dataKelas");
                                String dataPelajaran = c.getString("dataPelajaran");
                                String dataSiswa = c.getString("dataSiswa");
                                String dataHadir = c.getString("dataHadir");
                                String dataAbsen = c.getString("dataAbsen");
                                String dataNilai = c.getString("dataNilai");
                                String dataNiswa = c.getString("dataNiswa");

                                // Each helper is created only inside its own section's branch, so
                                // a section sent as "null" never opens its store.
                                CrudKelas crudKelas;
                                CrudCourse crudCourse;
                                CrudSiswa crudSiswa;
                                CrudHadir crudHadir;
                                CrudAbsen crudAbsen;
                                CrudNilai crudNilai;
                                CrudNilaiSiswa crudNilaiSiswa;
                                //################################################
                                //dataKelas
                                if (!dataKelas.equalsIgnoreCase("null")) {
                                    // The same rule holds for every section below. The text "null"
                                    // keeps the existing rows, and anything else first empties the
                                    // table and then refills it from the array. For example, a
                                    // dataKelas of "[]" empties the class table and inserts
                                    // nothing, while "null" keeps it as it was.
                                    crudKelas = new CrudKelas(settingActivity);
                                    crudKelas.emptyKelas();

                                    // The table has already been emptied when this parse runs. If
                                    // the text is not a valid array, or an element lacks a key,
                                    // the class table stays empty or partly filled, later sections
                                    // keep their old rows, and keySyncdata is not set.
                                    JSONArray jsonArray = new JSONArray(dataKelas);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        String strKelasId = object.getString("kelasId");
                                        String strKelasNama = object.getString("kelasNama");
                                        String strKelasAktif = object.getString("kelasAktif");
                                        String strTotalSiswa = object.getString("totalSiswa");
                                        // Arguments are passed in the order the fields were read:
                                        // id, name, active flag and the student total, all as
                                        // strings.
                                        crudKelas.tambahKelas(strKelasId, strKelasNama, strKelasAktif, strTotalSiswa);
                                    }//For
                                }
                                //################################################
                                //dataPelajaran
                                if (!dataPelajaran.equalsIgnoreCase("null")) {
                                    // Courses come from the section named "dataPelajaran" and are
                                    // stored through CrudCourse with id, name and active flag.
                                    crudCourse = new CrudCourse(settingActivity);
                                    crudCourse.emptyCourse();

                                    JSONArray jsonArray = new JSONArray(dataPelajaran);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        String strCourseId = object.getString("courseId");
                                        String strCourseNama = object.getString("courseNama");
                                        String strCourseAktif = object.getString("courseAktif");
                                        crudCourse.tambahCourse(strCourseId, strCourseNama, strCourseAktif);
                                    }//For
                                }
                                //################################################
                                //dataSiswa
                                if (!dataSiswa.equalsIgnoreCase("null")) {
                                    crudSiswa = new CrudSiswa(settingActivity);
                                    crudSiswa.emptySiswa();

                                    JSONArray jsonArray = new JSONArray(dataSiswa);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        String strSiswaId = object.getString("siswaId");
                                        String strSiswaFullNama = object.getString("siswaFullNama");
                                        String strSiswaNickNama = object.getString("siswaNickNama");
                                        String strSiswaAktif = object.getString("siswaAktif");
                                        String strSiswaKelasId = object.getString("siswaKelasId");
                                        String strSiswaKelasNama = object.getString("siswaKelasNama");

                                        // The argument order here differs from the read order: the
                                        // class id and class name go before the active flag, so
                                        // any change to tambahSiswa's parameters must keep this
                                        // mapping.
                                        crudSiswa.tambahSiswa(strSiswaId, strSiswaFullNama, strSiswaNickNama, strSiswaKelasId, strSiswaKelasNama, strSiswaAktif);
                                    }//For
                                }
                                //################################################
                                //dataHadir
                                if (!dataHadir.equalsIgnoreCase("null")) {
                                    // Attendance sessions ("dataHadir") are replaced wholesale.
                                    // Each row carries its date, start and end times, class,
                                    // course and info text.
                                    crudHadir = new CrudHadir(settingActivity);
                                    crudHadir.emptyHadir();

                                    JSONArray jsonArray = new JSONArray(dataHadir);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        String strHadirId = object.getString("hadirId");
                                        String strHadirTanggal = object.getString("hadirTanggal");
                                        String strHadirJammulai = object.getString("hadirJammulai");
                                        String strHadirJamselesai = object.getString("hadirJamselesai");
                                        String strKelasId = object.getString("kelasId");
                                        String strKelasNama = object.getString("kelasNama");
                                        String strPelajaranId = object.getString("pelajaranId");
                                        String strPelajaranNama = object.getString("pelajaranNama");
                                        String strHadirInformasi = object.getString("hadirInformasi");

                                        // Nine string fields are passed in the same order they
                                        // were read from the element.
                                        crudHadir.tambahHadir(strHadirId, strHadirTanggal, strHadirJammulai, strHadirJamselesai, strKelasId, strKelasNama,
                                                strPelajaranId, strPelajaranNama, strHadirInformasi);
                                    }//For
                                }
                                //################################################
                                //dataAbsen
                                if (!dataAbsen.equalsIgnoreCase("null")) {
                                    // Per-student attendance rows ("dataAbsen") are replaced next.
                                    // Each links a hadirId to a siswaId and carries the status,
                                    // its info text, a called flag and a date.
                                    crudAbsen = new CrudAbsen(settingActivity);
                                    crudAbsen.emptyAbsen();

                                    JSONArray jsonArray = new JSONArray(dataAbsen);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        String absenId = object.getString("absenId");
                                        String hadirId = object.getString("hadirId");
                                        String siswaId = object.getString("siswaId");
                                        String siswaFullnama = object.getString("siswaFullnama");
                                        String siswaNicknama = object.getString("siswaNicknama");
                                        String absenStatus = object.getString("absenStatus");
                                        String absenStatusinfo = object.getString("absenStatusinfo");
                                        String absenSudahpanggil = object.getString("absenSudahpanggil");
                                        String absenTanggal = object.getString("absenTanggal");

                                        crudAbsen.tambahAbsen(absenId, hadirId, siswaId, siswaFullnama, siswaNicknama,
                                                absenStatus, absenStatusinfo, absenSudahpanggil, absenTanggal);
                                    }//For
                                }
                                //################################################
                                //dataNilai
                                if (!dataNilai.equalsIgnoreCase("null")) {
                                    // Score headers ("dataNilai") are replaced with their date,
                                    // class, course and task info.
                                    crudNilai = new CrudNilai(settingActivity);
                                    crudNilai.emptyNilai();

                                    JSONArray jsonArray = new JSONArray(dataNilai);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        String nilaiId = object.getString("nilaiId");
                                        String nilaiTanggal = object.getString("nilaiTanggal");
                                        String kelasId = object.getString("kelasId");
                                        String kelasNama = object.getString("kelasNama");
                                        String pelajaranId = object.getString("pelajaranId");
                                        String pelajaranNama = object.getString("pelajaranNama");
                                        String nilaiTugasinfo = object.getString("nilaiTugasinfo");

                                        // Seven fields are passed in read order. The nilaiId used
                                        // here is the key referenced by the per-student rows of
                                        // the next section.
                                        crudNilai.tambahNilai(nilaiId, nilaiTanggal, kelasId, kelasNama, pelajaranId, pelajaranNama, nilaiTugasinfo);
                                    }//For
                                }
                                //################################################
                                //dataNiswa
                                if (!dataNiswa.equalsIgnoreCase("null")) {
                                    // The last section, "dataNiswa", goes to CrudNilaiSiswa
                                    // through emptyNiswa and tambahNiswa. Because sections run in
                                    // a fixed order (classes, courses, students, hadir, absen,
                                    // nilai, niswa), a parse failure midway leaves the earlier
                                    // tables replaced and the later ones old.
                                    crudNilaiSiswa = new CrudNilaiSiswa(settingActivity);
                                    crudNilaiSiswa.emptyNiswa();

                                    JSONArray jsonArray = new JSONArray(dataNiswa);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        String niswaId = object.getString("niswaId");
                                        String nilaiId = object.getString("nilaiId");
                                        String siswaId = object.getString("siswaId");
                                        String siswaFullnama = object.getString("siswaFullnama");
                                        String siswaNicknama = object.getString("siswaNicknama");
                                        String niswaNilai = object.getString("niswaNilai");
                                        String niswaTanggal = object.getString("niswaTanggal");

                                        // Each per-student score row links a nilaiId to a siswaId
                                        // and carries the score and its date, all passed as
                                        // strings.
                                        crudNilaiSiswa.tambahNiswa(niswaId, nilaiId, siswaId, siswaFullnama, siswaNicknama, niswaNilai, niswaTanggal);
                                    }//For
                                }
                                //################################################
                                //Jangan lupa simpan data harus sudah sync
                                settingActivity.absenPrefmanager.saveSPString("keySyncdata", "Y");

                                //Update Informasi Text
                                settingActivity.tvSynclasttime.setText(settingActivity.getResources().getString(R.string.all_last) + " : " + lastSyncdata);

                                //###############################################
                                CPublic.closeLoadingDialog();
                                // Reached only when every non-"null" section has parsed, after
                                // keySyncdata is saved as "Y" and the label is set to the
                                // R.string.all_last text plus " : " plus lastSyncdata (for a
                                // lastSyncdata of X, "<all_last> : X"). The wait dialog is closed
                                // before the interstitial ad is requested and before the
                                // information dialog shows the server's statusInfo.
                                settingActivity.showAdsInterstitial();
                                CPublic.showDialogAllow(settingActivity, cPublic.strInformation, "", statusInfo);
                            }
                        }
                    } catch (JSONException e) {
                        // The dialog is closed here because an exception skips the close calls
                        // inside the try block. Tables emptied before the failing section stay as
                        // they were left.
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "JSONException: " + e.toString());
                        Toast.makeText(settingActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                    //############################################################
                }, error -> {
            // A network error happens before any table is touched, so local data and keySyncdata
            // stay as they were.
            CPublic.closeLoadingDialog();
            Log.e(TAG, "VolleyError: " + error.toString());
            Toast.makeText(settingActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Token", settingActivity.strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Only the operation name and current language are sent. The server decides which
                // sections to return as data and which as "null".
                params.put("aksi", "syncData");
                params.put("admin_language", settingActivity.strUserlanguage);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
    //###########################################################################

}
