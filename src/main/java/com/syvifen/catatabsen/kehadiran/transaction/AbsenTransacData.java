/*
 * Sends attendance edits from the attendance screen to the server and, when the reply is not
 * "failed", mirrors the change into local SQLite storage through CrudAbsen and into the screen's
 * views. Every public method follows one path: show a loading dialog, POST a form with an "aksi"
 * action name plus "admin_language" and a "Token" header to the admin/mobile_absen/action
 * endpoint, then close the dialog in whichever listener Volley calls. Replies are JSON objects
 * with "status", "statusInfo" and "dataInfo". A "failed" status opens a warning dialog; any other
 * status applies the local change and shows the server's message in a Snackbar. All screen state
 * is reached through the inherited absenActivity reference, which the two helper fields capture
 * when the object is created.
 */
package com.syvifen.catatabsen.kehadiran.transaction;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.kehadiran.AbsenActivity;
import com.syvifen.catatabsen.kehadiran.pojo.AbsenData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.CrudAbsen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view, list, token and language value these methods touch is reached through the inherited
 * absenActivity reference rather than through this instance's own fields.
 */
public class AbsenTransacData extends AbsenActivity {
    private static final String TAG = "Class";
    /**
     * Built once, when this object is created, from whatever absenActivity holds at that moment.
     * It supplies the server base URL, the shared message strings and the loading and warning
     * dialogs used by every request below.
     */
    CPublic cPublic = new CPublic(absenActivity);
    /**
     * Local SQLite access shared by the success handlers. They write through it only after the
     * server has answered with a non-failed status, so a rejected or lost request leaves local
     * data as it was.
     */
    CrudAbsen crudAbsen = new CrudAbsen(absenActivity);

    /**
     * Changes one student's attendance status. absenData is the row's model object and posisiRow
     * its adapter position; the callbacks capture both, so on success the row is patched in place
     * instead of reloading the whole list.
     */
    public void requestEditAbsen(final AbsenData absenData, final Integer posisiRow, final String absenStatus){
        // The dialog is shown before the request is queued. Both listeners close it, so every way
        // the request can end dismisses it.
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        // A new RequestQueue is built for this call alone. Volley starts its dispatcher threads
        // when the queue is created, so the request begins as soon as it is added at the end of
        // the method.
        RequestQueue requestQueue = Volley.newRequestQueue(absenActivity);
        // All methods post to this same endpoint; the "aksi" form field tells the server which
        // action to run.
        String URL = cPublic.strUrlserver + "admin/mobile_absen/action";

        // StringRequest passes the raw body to onResponse, and the JSON is parsed by hand there.
        // Volley delivers both listeners on the main thread, which is why they can change views
        // directly.
        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST , URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Closed before parsing, so a JSONException further down still leaves no
                        // dialog on screen.
                        cPublic.closeLoadingDialog();
                        try {
                            // getString throws JSONException if "status", "statusInfo" or
                            // "dataInfo" is missing. Control then jumps to the catch before any
                            // local change is made.
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus	 	= jsonObject.getString("status");
                            String strStatusInfo 	= jsonObject.getString("statusInfo");
                            String strDataInfo 		= jsonObject.getString("dataInfo");

                            // The match ignores case, so "FAILED" also counts. Any other status
                            // value falls through to the success branch, not only one specific
                            // success word.
                            if (strStatus.equalsIgnoreCase("failed")){
                                cPublic.showDialogAllow(absenActivity, cPublic.strWarning, "", strStatusInfo);
                            } else {
                                // For a JSON null, org.json's getString returns the text "null".
                                // When the server sends no data, both the local update and the
                                // Snackbar are skipped and the user sees nothing more.
                                if (!strDataInfo.equalsIgnoreCase("null")) {
                                    JSONArray jsonArray = new JSONArray(strDataInfo);
                                    // An empty array makes getJSONObject(0) throw. The catch then
                                    // runs, and neither storage nor the list is changed.
                                    JSONObject jsonObjectData = jsonArray.getJSONObject(0);

                                    // EDIT KOMPONEN SQLITE
                                    crudAbsen.editAbsenStatus(absenData.getAbsenId(), absenStatus);

                                    // The in-memory model is changed before notifyItemChanged
                                    // below, so a rebind of that row sees the new status rather
                                    // than the old one.
                                    absenData.setAbsenStatus(absenStatus);
                                    // posisiRow is the position captured when the request was
                                    // made. The list must not be reordered or filtered while the
                                    // request is pending, or a different row gets refreshed.
                                    absenActivity.absenAdapter.notifyItemChanged(posisiRow);

                                    // Shows the server's own statusInfo text. Snackbar hides the
                                    // action button when its listener is null, so only the message
                                    // appears.
                                    Snackbar.make(absenActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are logged and answered with a generic toast. The
                            // server's statusInfo is not shown in this case.
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Timeouts, connection errors and non-2xx HTTP codes arrive here once
                        // retries are used up. The dialog is closed and no local data changes.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls getHeaders when it sends the request. The token is therefore read
                // at send time, not when requestEditAbsen is called.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", absenActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body. The values are the ones captured
                // by the method's final parameters.
                Map<String, String> params = new HashMap<>();
                params.put("aksi", "saveEditStatusAbsen");
                // The same absen_id is later used as the key for the local SQLite update, so
                // server and local rows stay matched.
                params.put("absen_id", absenData.getAbsenId());
                params.put("absen_status", absenStatus);
                params.put("admin_language", absenActivity.strUserlanguage);
                return params;
            }

        };
        // Volley's timeout is 30000 ms, with one retry and a backoff multiplier of 1.0. The
        // retry's timeout grows to 30000 + 30000 × 1.0 = 60000 ms, so a silent server can keep the
        // loading dialog up for about 90 seconds before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Adding the request starts it. The method returns at once, and results arrive only
        // through the two listeners.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sets one status for every student in session hadirId. It rebuilds the visible list
     * afterwards instead of patching single rows, because many rows change at once.
     */
    public void requestCheckall(final String hadirId, final String absenStatus){
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(absenActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_absen/action";

        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST , URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, just as in requestEditAbsen, so parse errors cannot
                        // leave the dialog open.
                        cPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus	 	= jsonObject.getString("status");
                            String strStatusInfo 	= jsonObject.getString("statusInfo");
                            String strDataInfo 		= jsonObject.getString("dataInfo");

                            // Only a case-insensitive "failed" is treated as a rejection;
                            // everything else counts as success.
                            if (strStatus.equalsIgnoreCase("failed")){
                                cPublic.showDialogAllow(absenActivity, cPublic.strWarning, "", strStatusInfo);
                            } else {
                                // A JSON null dataInfo skips both the bulk local update and the
                                // reload.
                                if (!strDataInfo.equalsIgnoreCase("null")) {
                                    JSONArray jsonArray = new JSONArray(strDataInfo);
                                    // If dataInfo is an empty array this call throws, and the
                                    // catch below runs instead of the local update.
                                    JSONObject jsonObjectData = jsonArray.getJSONObject(0);

                                    // EDIT KOMPONEN SQLITE
                                    crudAbsen.checkAll(hadirId, absenStatus);

                                    // Runs after checkAll, so any read it makes of local storage
                                    // already sees the new statuses. It replaces per-row
                                    // notifications for the whole list.
                                    absenActivity.ambilDataAbsen();

                                    Snackbar.make(absenActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }
                            }
                        } catch (JSONException e) {
                            // The JSON error is logged under TAG, and the user only gets the
                            // generic failure toast.
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On network failure no local rows are touched, so the screen keeps the
                        // statuses shown before the request.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The same Token header as every other action here, read from the activity when
                // the request is sent.
                headers.put("Token", absenActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // "saveAbsenCheckAll" selects the bulk action. Its session key is hadir_id, unlike
                // the absen_hadirid used by the other session-level actions.
                params.put("aksi", "saveAbsenCheckAll");
                params.put("hadir_id", hadirId);
                params.put("absen_status", absenStatus);
                params.put("admin_language", absenActivity.strUserlanguage);
                return params;
            }

        };
        // Same policy as the other requests: at most two attempts, the second with a 60000 ms
        // timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Changes the class of session hadirId. On success only the on-screen label changes; no
     * CrudAbsen call is made, so the locally stored session keeps its earlier class.
     */
    public void requestEditKelas(final String hadirId, final String kelasId, final String kelasNama){
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(absenActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_absen/action";

        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST , URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Closed before parsing, so the JSON handling below never needs to close
                        // it.
                        cPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus	 	= jsonObject.getString("status");
                            String strStatusInfo 	= jsonObject.getString("statusInfo");
                            String strDataInfo 		= jsonObject.getString("dataInfo");

                            // Compared without regard to case, as in the other handlers.
                            if (strStatus.equalsIgnoreCase("failed")){
                                // Passes "failed" as the third argument where the other handlers
                                // pass an empty string.
                                cPublic.showDialogAllow(absenActivity, cPublic.strWarning, "failed", strStatusInfo);
                            } else {
                                // The content of dataInfo is never parsed here; only whether it is
                                // JSON null matters.
                                if (!strDataInfo.equalsIgnoreCase("null")) {
                                    // Only the name is shown. kelasId goes to the server but is
                                    // not kept on the activity.
                                    absenActivity.tvKelasnama.setText(kelasNama);
                                    Snackbar.make(absenActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors here only print a stack trace. The dialog is already
                            // closed and the user sees no message.
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // No label change happens on failure, so the old class name stays on
                        // screen.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", absenActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The class is sent as both id and name; the server receives both even though only
                // the name is used locally.
                params.put("aksi", "saveEditKelas");
                params.put("absen_hadirid", hadirId);
                params.put("absen_kelasid", kelasId);
                params.put("absen_kelasnama", kelasNama);
                params.put("admin_language", absenActivity.strUserlanguage);
                return params;
            }

        };
        // Up to two attempts of 30000 and 60000 ms before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Changes the course of session hadirId. On success it updates the local session record, the
     * activity's stored course id and the course label, so all three agree.
     */
    public void requestEditPelajaran(final String hadirId, final String pelajaranId, final String pelajaranNama){
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(absenActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_absen/action";

        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST , URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Closed first so that every branch below runs without the dialog.
                        cPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus	 	= jsonObject.getString("status");
                            String strStatusInfo 	= jsonObject.getString("statusInfo");
                            String strDataInfo 		= jsonObject.getString("dataInfo");

                            // A failed status leaves storage, the id field and the label
                            // unchanged.
                            if (strStatus.equalsIgnoreCase("failed")) {
                                cPublic.showDialogAllow(absenActivity, cPublic.strWarning, "", strStatusInfo);
                            }
                            else {
                                // JSON null data means no local change, even though the status was
                                // not "failed".
                                if (!strDataInfo.equalsIgnoreCase("null")) {
                                    // EDIT SQLITE
                                    crudAbsen.editHadirCourse(hadirId, pelajaranId, pelajaranNama);

                                    // Keeps the activity's current course id in step with the
                                    // label, so later code that reads txtPelajaranid sees the new
                                    // course.
                                    absenActivity.txtPelajaranid = pelajaranId;
                                    absenActivity.tvPelajarannama.setText(pelajaranNama);

                                    Snackbar.make(absenActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }
                            }
                        } catch (JSONException e) {
                            // As in requestEditKelas, parse errors are only printed and the user
                            // gets no feedback.
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On network failure the previous course id and name remain on the
                        // activity.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", absenActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The session field keys share the absen_ prefix with the other session edits;
                // aksi picks the server action.
                params.put("aksi", "saveEditPelajaran");
                params.put("absen_hadirid", hadirId);
                params.put("absen_pelajaranid", pelajaranId);
                params.put("absen_pelajarannama", pelajaranNama);
                params.put("admin_language", absenActivity.strUserlanguage);
                return params;
            }

        };
        // Same 30000 ms first timeout and single retry as every other request here.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Saves a new start time for session hadirId. jamMulai is sent and stored as given; its format
     * is not checked in this method.
     */
    public void requestEditJamMulai(final String hadirId, final String jamMulai){
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(absenActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_absen/action";

        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST , URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Closed before the JSON work, as in every handler here.
                        cPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus	 	= jsonObject.getString("status");
                            String strStatusInfo 	= jsonObject.getString("statusInfo");
                            String strDataInfo 		= jsonObject.getString("dataInfo");

                            // Rejections show statusInfo in a warning dialog and leave the
                            // displayed time alone.
                            if (strStatus.equalsIgnoreCase("failed")){
                                cPublic.showDialogAllow(absenActivity, cPublic.strWarning, "", strStatusInfo);
                            }
                            else {
                                // Only a non-null dataInfo leads to the local write and the label
                                // update.
                                if (!strDataInfo.equalsIgnoreCase("null")) {
                                    // Written locally first, then shown, so the stored record and
                                    // the screen carry the same text.
                                    crudAbsen.editHadirJamMulai(hadirId, jamMulai);

                                    absenActivity.tvJammulai.setText(jamMulai);

                                    Snackbar.make(absenActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply ends silently here apart from the printed trace.
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The start time label keeps its old value when the request fails.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", absenActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("aksi", "saveEditJamMulai");
                params.put("absen_hadirid", hadirId);
                // The time string travels unchanged as absen_jammulai.
                params.put("absen_jammulai", jamMulai);
                params.put("admin_language", absenActivity.strUserlanguage);
                return params;
            }

        };
        // Up to two attempts, as for the other edits.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Saves a new end time for session hadirId. It mirrors requestEditJamMulai field for field,
     * with the jamselesai keys and the end-time label.
     */
    public void requestEditJamSelesai(final String hadirId, final String jamSelesai){
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(absenActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_absen/action";

        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST , URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Closing first means the dialog is gone even if the body is not valid
                        // JSON.
                        cPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus	 	= jsonObject.getString("status");
                            String strStatusInfo 	= jsonObject.getString("statusInfo");
                            String strDataInfo 		= jsonObject.getString("dataInfo");

                            // Case-insensitive "failed" check, with the same reading as the other
                            // handlers.
                            if (strStatus.equalsIgnoreCase("failed")){
                                cPublic.showDialogAllow(absenActivity, cPublic.strWarning, "", strStatusInfo);
                            }
                            else {
                                if (!strDataInfo.equalsIgnoreCase("null")) {
                                    // The end time is stored locally only after the server has
                                    // accepted it.
                                    crudAbsen.editHadirJamSelesai(hadirId, jamSelesai);

                                    // The label is updated after storage, matching the order used
                                    // for the start time.
                                    absenActivity.tvJamselesai.setText(jamSelesai);

                                    Snackbar.make(absenActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }
                            }
                        } catch (JSONException e) {
                            // No toast on parse errors; only the stack trace is printed.
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error leaves both storage and the label unchanged.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", absenActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("aksi", "saveEditJamSelesai");
                params.put("absen_hadirid", hadirId);
                // jamSelesai is sent exactly as the caller passed it.
                params.put("absen_jamselesai", jamSelesai);
                params.put("admin_language", absenActivity.strUserlanguage);
                return params;
            }

        };
        // Same retry policy: 30000 ms, then a single 60000 ms retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Saves the free-text info for session hadirId. On success it writes it locally, keeps the
     * activity's txtInfo field in step and shows it in the label.
     */
    public void requestEditTugas(final String hadirId, final String hadirInfo){
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(absenActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_absen/action";

        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST , URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, consistent with the other handlers.
                        cPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus	 	= jsonObject.getString("status");
                            String strStatusInfo 	= jsonObject.getString("statusInfo");
                            String strDataInfo 		= jsonObject.getString("dataInfo");

                            // On rejection the previous info text stays in storage and on screen.
                            if (strStatus.equalsIgnoreCase("failed")){
                                cPublic.showDialogAllow(absenActivity, cPublic.strWarning, "", strStatusInfo);
                            }
                            else {
                                // A JSON null dataInfo skips all three local updates.
                                if (!strDataInfo.equalsIgnoreCase("null")) {
                                    // EDIT DATA
                                    crudAbsen.editInfo(hadirId, hadirInfo);

                                    // The field is updated along with the label, so code that
                                    // later reads txtInfo gets the saved text and not the earlier
                                    // one.
                                    absenActivity.txtInfo = hadirInfo;
                                    absenActivity.tvInfo.setText(hadirInfo);
                                    Snackbar.make(absenActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are silent for the user; only the trace is printed.
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure txtInfo and the label both keep their previous values.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", absenActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("aksi", "saveEditInfo");
                params.put("absen_hadirid", hadirId);
                // The whole text is posted as one form field, absen_info.
                params.put("absen_info", hadirInfo);
                params.put("admin_language", absenActivity.strUserlanguage);
                return params;
            }

        };
        // Up to two attempts before the user sees the failure toast.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Removes one student's attendance row. absenActivity.positionNow must already hold that row's
     * adapter position before the call, because the success handler removes by that position
     * rather than searching for absenData.
     */
    public void deleteAbsenSiswa(final AbsenData absenData) {
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(absenActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_absen/action";

        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST , URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Closed at once so the delete branch runs without the dialog.
                        cPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus	 	= jsonObject.getString("status");
                            String strStatusInfo 	= jsonObject.getString("statusInfo");
                            // The value is discarded, but the call still throws if "dataInfo" is
                            // missing, and that stops the deletion before anything local is
                            // removed.
                            jsonObject.getString("dataInfo");

                            // This handler has no JSON null check on dataInfo, so any non-failed
                            // status deletes locally.
                            if (strStatus.equalsIgnoreCase("failed")){
                                cPublic.showDialogAllow(absenActivity, cPublic.strWarning, "failed", strStatusInfo);
                            } else {
                                // hapus data absen
                                crudAbsen.hapusAbsen(absenData.getAbsenId());

                                // Uses positionNow as read when the reply arrives, so it must
                                // still point at this row then.
                                absenActivity.absenAdapter.removeItem(absenActivity.positionNow);
                                // The adapter may hold a filtered copy; the full list drops the row too.
                                absenActivity.absenDataList.remove(absenData);
                                // The message is shown after the row has left storage, the adapter
                                // and the full list.
                                Snackbar.make(absenActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        } catch (JSONException e) {
                            // If parsing fails nothing is deleted locally, and only a stack trace
                            // is printed.
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On network failure the row stays in storage and on screen.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", absenActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("aksi", "saveDelete");
                // The server deletes by this absen_id, the same id that hapusAbsen later uses
                // locally.
                params.put("absen_id", absenData.getAbsenId());
                params.put("admin_language", absenActivity.strUserlanguage);
                return params;
            }

        };
        // At most two attempts, with the second waiting up to 60000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Adds students to session hadirId. allSiswaid is sent as one string, and the server returns
     * the created attendance rows, which are inserted locally before the list is rebuilt.
     */
    public void addAbsensiswa(final String hadirId, final String allSiswaid) {
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(absenActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_absen/action";

        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST , URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Closed first, so the insert loop runs without the dialog.
                        cPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus	 	= jsonObject.getString("status");
                            String strStatusInfo 	= jsonObject.getString("statusInfo");
                            String strDataInfo 		= jsonObject.getString("dataInfo");

                            // A failed status shows statusInfo and inserts nothing.
                            if (strStatus.equalsIgnoreCase("failed")){
                                cPublic.showDialogAllow(absenActivity, cPublic.strWarning, "", strStatusInfo);
                            } else {
                                if (!strDataInfo.equalsIgnoreCase("null")) {
                                    // Here dataInfo is an object, not the array used by
                                    // requestEditAbsen. It must contain "dataAbsen", or getString
                                    // throws and the catch runs.
                                    JSONObject jsonObjectData = new JSONObject(strDataInfo);

                                    String strDataAbsen = jsonObjectData.getString("dataAbsen");
                                    // A JSON null "dataAbsen" means no rows came back. A toast is
                                    // shown, but control still goes on to the reload and the
                                    // Snackbar below.
                                    if (!strDataAbsen.equalsIgnoreCase("null")){
                                        // This local CrudAbsen hides the field of the same name
                                        // inside this block; the inserts go through this new
                                        // instance.
                                        CrudAbsen crudAbsen = new CrudAbsen(absenActivity);

                                        JSONArray jsonArray = new JSONArray(strDataAbsen);
                                        // Each array element becomes one local row. If an element
                                        // lacks any of the nine keys, getString throws partway
                                        // through: earlier rows stay inserted, while later rows
                                        // and the reload are skipped.
                                        for(int x=0; x<jsonArray.length(); x++){
                                            JSONObject jsonArrData = jsonArray.getJSONObject(x);

                                            // Nine values in the order tambahAbsen takes them,
                                            // each read as text from the JSON key of the same
                                            // name.
                                            crudAbsen.tambahAbsen(
                                                    jsonArrData.getString("absenId"),
                                                    jsonArrData.getString("hadirId"),
                                                    jsonArrData.getString("siswaId"),
                                                    jsonArrData.getString("siswaFullnama"),
                                                    jsonArrData.getString("siswaNicknama"),
                                                    jsonArrData.getString("absenStatus"),
                                                    jsonArrData.getString("absenStatusinfo"),
                                                    jsonArrData.getString("absenSudahpanggil"),
                                                    jsonArrData.getString("absenTanggal")
                                            );
                                        }
                                    } else {
                                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                                    }
                                    // Runs once after all inserts, so the list is rebuilt a single
                                    // time with every new row.
                                    absenActivity.ambilDataAbsen();

                                    // Shown even when "dataAbsen" was null, together with the
                                    // toast above.
                                    Snackbar.make(absenActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Any JSON error, including one from a partial insert loop, ends here
                            // with a log line and the generic toast.
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On network failure nothing is inserted and the list is not reloaded.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", absenActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("aksi", "saveAddAbsenSiswa");
                params.put("absen_hadirid", hadirId);
                // The caller's combined id string is passed through unchanged; this method does
                // not split or check it.
                params.put("absen_allsiswaid", allSiswaid);
                params.put("admin_language", absenActivity.strUserlanguage);
                return params;
            }

        };
        // Same retry policy as the other requests: one retry after a 30000 ms first timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

}
