/*
 * Mirrors edits of a score sheet to the server and, once the server accepts them, to local SQLite
 * and the open NilaisiswaActivity screen. Each of the five request builders makes a Volley POST
 * with the same Token header, the same retry setup, a form whose "aksi" value names the operation,
 * and a listener that parses a reply of status, statusInfo and dataInfo. State is shared through
 * the static nilaisiswaActivity: headers, params, views, lists and totals are all read from or
 * written to it. The four instance methods that send their own request show the loading dialog
 * first and close it at the start of both listeners. requestSaveNilai relies on the row's waiting
 * card instead and ends every outcome by rebinding the row.
 */
package com.syvifen.catatabsen.nilai.transaction;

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
import com.syvifen.catatabsen.nilai.NilaisiswaActivity;
import com.syvifen.catatabsen.nilai.pojo.NilaisiswaData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.CrudNilaiSiswa;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each change of a score sheet to the same "admin/mobile_nilaisiswa/action" endpoint and
 * picks the operation with the "aksi" form field. A successful change is then mirrored into
 * SQLite and the screen of nilaisiswaActivity. Any status other than "failed" is success.
 */
public class NilaisiswaTransacData extends NilaisiswaActivity {
    /**
     * Tag for every Log.e call below, so JSON and network errors from these requests show in
     * logcat under "Class".
     */
    private static final String TAG = "Class";
    /**
     * Built from nilaisiswaActivity when this object is constructed, so that field must already
     * point at the open score sheet.
     */
    CPublic cPublic = new CPublic(nilaisiswaActivity);
    /**
     * Used by the instance callbacks only; requestSaveNilai is static, cannot reach this field,
     * and opens its own CrudNilaiSiswa.
     */
    CrudNilaiSiswa crudNiswa = new CrudNilaiSiswa(nilaisiswaActivity);

    /**
     * Saves one student's score from the row editor. The row shows its own waiting card, which
     * only a rebind hides, so row position is rebound whatever the outcome.
     */
    public static void requestSaveNilai(final NilaisiswaData nilaisiswaData, final Integer position,
                                        final String nilaiId, final String nilai) {
        // A static method cannot see the instance field cPublic, so it builds its own for the
        // server URL and the message texts.
        final CPublic cPublic = new CPublic(nilaisiswaActivity);
        // Each call creates a fresh Volley queue; nothing in this class keeps it or stops it
        // afterwards.
        RequestQueue requestQueue = Volley.newRequestQueue(nilaisiswaActivity);
        // strUrlserver ends in "/", so the result is the base URL followed directly by
        // "admin/mobile_nilaisiswa/action".
        String URL = cPublic.strUrlserver + "admin/mobile_nilaisiswa/action";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON object with all three keys; a missing key
                            // or a body that is not JSON throws JSONException and ends in the
                            // catch below.
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus = jsonObject.getString("status");
                            String strStatusInfo = jsonObject.getString("statusInfo");
                            String strDataInfo = jsonObject.getString("dataInfo");

                            // The comparison ignores case, so "FAILED" counts as a failure too,
                            // and the server's statusInfo text is shown as the dialog message.
                            if (strStatus.equalsIgnoreCase("failed")) {
                                CPublic.showDialogAllow(nilaisiswaActivity, cPublic.strWarning, "", strStatusInfo);
                            } else if (!strDataInfo.equalsIgnoreCase("null")) {
                                // Android's org.json returns the text "null" for a JSON null, so
                                // the check above skips a reply without data: no local change, no
                                // snackbar, only the rebind.
                                JSONArray jsonArray = new JSONArray(strDataInfo);
                                // Only the first element is read; a dataInfo of "[]" makes
                                // getJSONObject(0) throw, so nothing is saved locally and the
                                // error toast shows.
                                JSONObject jsonObjectData = jsonArray.getJSONObject(0);
                                String totalNilaitidakkosong = jsonObjectData.getString("totalNilaitidakkosong");

                                // SQLite is written first, then the in-memory row; both take the
                                // score that was sent, not a value from the reply.
                                new CrudNilaiSiswa(nilaisiswaActivity).editNilaiSiswa(nilaisiswaData.getNiswaId(), nilai);
                                // The adapter's list holds this same object, so the rebind below
                                // shows the new score.
                                nilaisiswaData.setNiswaNilai(nilai);
                                // The server's count of non-empty scores replaces the local one,
                                // both in the activity field and in the header view.
                                nilaisiswaActivity.strTotalnilaitidakkosong = totalNilaitidakkosong;
                                nilaisiswaActivity.tvTotalscorenotempty.setText(totalNilaitidakkosong);

                                Snackbar.make(nilaisiswaActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                        // Reached after success, a "failed" status and a parse error alike; the
                        // error listener below does the same for network errors.
                        rebindRow(position);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A timeout, no connection or an HTTP error status arrives here once the
                        // retry is spent.
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        rebindRow(position);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers and params when it builds the request, so strTokenkey
                // and strUserlanguage are read then, not when the request is queued.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", nilaisiswaActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // nilai and nilaiId are the final arguments of the call, so the sent values are
                // exactly what the success path writes locally.
                params.put("aksi", "saveEditNilaiSiswa");
                params.put("niswa_id", nilaisiswaData.getNiswaId());
                params.put("nilai_id", nilaiId);
                params.put("niswa_nilai", nilai);
                params.put("admin_language", nilaisiswaActivity.strUserlanguage);
                return params;
            }

        };
        // The first attempt waits 30000 ms; one retry is allowed, and the 1.0 multiplier grows its
        // timeout by 100% to 60000 ms before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    private static void rebindRow(Integer position) {
        // getAdapterPosition gives -1 for a row that was being removed; there is nothing to rebind.
        if (position >= 0) {
            nilaisiswaActivity.nilaisiswaAdapter.notifyItemChanged(position);
        }
    }

    /** Saves a score from the score dialog: the same request as the row editor. */
    public void requestEditNilai(NilaisiswaData nilaisiswaData, String nilaiId, String nilai) {
        // indexOf looks in the adapter's current list; a row not shown there gives -1, and
        // rebindRow then leaves the list alone.
        requestSaveNilai(nilaisiswaData, nilaisiswaActivity.nilaisiswaAdapter.getNilaisiswaDataList().indexOf(nilaisiswaData), nilaiId, nilai);
    }

    /**
     * Changes the course of the task. pelajaranId "00000000000" with an empty name means no
     * course. The course name the server replies with is kept, the form its lists use.
     */
    public void requestEditPelajaran(final String nilaiId, final String pelajaranId, final String pelajaranNama) {
        // The dialog opens before the request is queued; a second call replaces it, since CPublic
        // keeps only one.
        CPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(nilaisiswaActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_nilaisiswa/action";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Closed before parsing, so the dialog goes away on any reply, whether it
                        // parses or not.
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus = jsonObject.getString("status");
                            String strStatusInfo = jsonObject.getString("statusInfo");
                            String strDataInfo = jsonObject.getString("dataInfo");

                            if (strStatus.equalsIgnoreCase("failed")) {
                                CPublic.showDialogAllow(nilaisiswaActivity, cPublic.strWarning, "", strStatusInfo);
                            } else if (!strDataInfo.equalsIgnoreCase("null")) {
                                JSONArray jsonArray = new JSONArray(strDataInfo);
                                // The stored name comes from the reply; pelajaranNama is only
                                // sent, so if the server returns another spelling, the local copy
                                // follows the server.
                                String savedNama = jsonArray.getJSONObject(0).getString("pelajaranNama");

                                // SQLite gets the id and the server's name first, then the same
                                // pair goes into the activity fields and the label.
                                crudNiswa.editNilaiCourse(nilaiId, pelajaranId, savedNama);

                                nilaisiswaActivity.txtPelajaranid = pelajaranId;
                                nilaisiswaActivity.txtPelajaranNama = savedNama;
                                // No course shows as "-", the label the course picker preselects.
                                nilaisiswaActivity.tvPelajarannama.setText(savedNama.equalsIgnoreCase("") ? "-" : savedNama);

                                Snackbar.make(nilaisiswaActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network errors close the dialog too; the course on screen and in SQLite
                        // then stays as it was.
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", nilaisiswaActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("aksi", "saveEditPelajaran");
                params.put("nilai_id", nilaiId);
                params.put("nilai_pelajaranid", pelajaranId);
                params.put("nilai_pelajarannama", pelajaranNama);
                params.put("admin_language", nilaisiswaActivity.strUserlanguage);
                return params;
            }

        };
        // Same 30 s first timeout and single retry as the score save.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /** Changes the task text, which may be empty. */
    public void requestEditTugas(final String nilaiId, final String tugasInfo) {
        CPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(nilaisiswaActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_nilaisiswa/action";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus = jsonObject.getString("status");
                            String strStatusInfo = jsonObject.getString("statusInfo");
                            String strDataInfo = jsonObject.getString("dataInfo");

                            if (strStatus.equalsIgnoreCase("failed")) {
                                CPublic.showDialogAllow(nilaisiswaActivity, cPublic.strWarning, "", strStatusInfo);
                            } else if (!strDataInfo.equalsIgnoreCase("null")) {
                                // dataInfo is not parsed here; it only has to be something other
                                // than null for the new text to be kept.
                                crudNiswa.editNilaiTugas(nilaiId, tugasInfo);

                                // txtTugas fills the edit dialog the next time it opens.
                                nilaisiswaActivity.txtTugas = tugasInfo;
                                // An empty text is stored and sent as "", and only the label shows
                                // "-".
                                nilaisiswaActivity.tvTugas.setText(tugasInfo.equalsIgnoreCase("") ? "-" : tugasInfo);

                                Snackbar.make(nilaisiswaActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error the old text stays in SQLite, in txtTugas and on
                        // screen.
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", nilaisiswaActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("aksi", "saveEditTugas");
                params.put("nilai_id", nilaiId);
                params.put("nilai_tugasinfo", tugasInfo);
                params.put("admin_language", nilaisiswaActivity.strUserlanguage);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Adds students to the task. allSiswaid is one student id or several joined with "##"; the
     * server answers with the new score rows, which are stored before the sheet reloads.
     */
    public void addNilaisiswa(final String nilaiId, final String allSiswaid) {
        CPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(nilaisiswaActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_nilaisiswa/action";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus = jsonObject.getString("status");
                            String strStatusInfo = jsonObject.getString("statusInfo");
                            String strDataInfo = jsonObject.getString("dataInfo");

                            if (strStatus.equalsIgnoreCase("failed")) {
                                CPublic.showDialogAllow(nilaisiswaActivity, cPublic.strWarning, "", strStatusInfo);
                            } else if (!strDataInfo.equalsIgnoreCase("null")) {
                                // Here dataInfo is an object, not an array as in the other
                                // replies, and its dataNiswa key holds the new score rows.
                                JSONObject jsonObjectData = new JSONObject(strDataInfo);
                                String strDataNiswa = jsonObjectData.getString("dataNiswa");
                                // A null dataNiswa with a status other than "failed" shows the
                                // error toast, yet the sheet still reloads and the snackbar still
                                // shows.
                                if (!strDataNiswa.equalsIgnoreCase("null")) {
                                    JSONArray jsonArray = new JSONArray(strDataNiswa);
                                    // One SQLite insert per returned row: if two rows come back, x
                                    // runs 0 and 1 and both are stored.
                                    for (int x = 0; x < jsonArray.length(); x++) {
                                        JSONObject jsonArrData = jsonArray.getJSONObject(x);
                                        // A missing key in any row throws and ends the loop there,
                                        // so earlier rows stay stored while the reload and the
                                        // snackbar are skipped.
                                        crudNiswa.tambahNiswa(
                                                jsonArrData.getString("niswaId"),
                                                jsonArrData.getString("nilaiId"),
                                                jsonArrData.getString("siswaId"),
                                                jsonArrData.getString("siswaFullnama"),
                                                jsonArrData.getString("siswaNicknama"),
                                                jsonArrData.getString("niswaNilai"),
                                                jsonArrData.getString("niswaTanggal")
                                        );
                                    }
                                } else {
                                    Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                                }
                                // Reloads the rows and the totals from the current source.
                                nilaisiswaActivity.ambilDataNilaisiswa();

                                Snackbar.make(nilaisiswaActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error no rows are stored and the sheet is not reloaded.
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", nilaisiswaActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("aksi", "saveAddNilaiSiswa");
                params.put("nilai_id", nilaiId);
                // The joined ids go to the server unchanged; splitting on "##" is left to the
                // server.
                params.put("niswa_allsiswaid", allSiswaid);
                params.put("admin_language", nilaisiswaActivity.strUserlanguage);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /** Removes one student's score row from the task. */
    public void deleteNilaiSiswa(final String nilaiId, final NilaisiswaData nilaisiswaData) {
        CPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(nilaisiswaActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_nilaisiswa/action";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strStatus = jsonObject.getString("status");
                            String strStatusInfo = jsonObject.getString("statusInfo");
                            String strDataInfo = jsonObject.getString("dataInfo");

                            if (strStatus.equalsIgnoreCase("failed")) {
                                CPublic.showDialogAllow(nilaisiswaActivity, cPublic.strWarning, "", strStatusInfo);
                            } else if (!strDataInfo.equalsIgnoreCase("null")) {
                                // Both totals come from the first element; a dataInfo of "[]"
                                // throws before hapusNiswa, so nothing is removed locally.
                                JSONArray jsonArray = new JSONArray(strDataInfo);
                                JSONObject jsonObjectData = jsonArray.getJSONObject(0);
                                String totalSiswa = jsonObjectData.getString("totalSiswa");
                                String totalNilaitidakkosong = jsonObjectData.getString("totalNilaitidakkosong");

                                // The SQLite row goes first, then the in-memory lists, then the
                                // totals.
                                crudNiswa.hapusNiswa(nilaisiswaData.getNiswaId());

                                // After a load the adapter shows a filtered copy of
                                // nilaisiswaDataList, so the row leaves the full list as well, or
                                // it comes back with the next search.
                                List<NilaisiswaData> adapterList = nilaisiswaActivity.nilaisiswaAdapter.getNilaisiswaDataList();
                                // A reference comparison, not equals: when the adapter holds the
                                // full list itself, removing the row here first would make indexOf
                                // below return -1 and skip removeItem.
                                if (adapterList != nilaisiswaActivity.nilaisiswaDataList) {
                                    nilaisiswaActivity.nilaisiswaDataList.remove(nilaisiswaData);
                                }
                                // The position is looked up when the reply arrives, so it accounts
                                // for rows removed while the request was out; a row no longer
                                // shown gives -1 and no view change.
                                int posisiRow = adapterList.indexOf(nilaisiswaData);
                                if (posisiRow >= 0) {
                                    nilaisiswaActivity.nilaisiswaAdapter.removeItem(posisiRow);
                                }

                                // The reply's counts replace the local ones instead of being
                                // decremented here.
                                nilaisiswaActivity.strTotalsiswa = totalSiswa;
                                nilaisiswaActivity.strTotalnilaitidakkosong = totalNilaitidakkosong;
                                nilaisiswaActivity.tvTotalsiswa.setText(totalSiswa);
                                nilaisiswaActivity.tvTotalscorenotempty.setText(totalNilaitidakkosong);

                                Snackbar.make(nilaisiswaActivity.coordinatorLayout, strStatusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + volleyError.toString());
                        Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", nilaisiswaActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("aksi", "saveDeleteNilaiSiswa");
                // niswa_id names the score row to remove; nilai_id is sent alongside it so the
                // server can recount the task's totals returned in the reply.
                params.put("niswa_id", nilaisiswaData.getNiswaId());
                params.put("nilai_id", nilaiId);
                params.put("admin_language", nilaisiswaActivity.strUserlanguage);
                return params;
            }

        };
        // Same retry setup as the other requests: a 30 s first attempt and one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
}
