/*
 * Sends a school's student add, edit and delete actions to the server as Volley POST requests and,
 * when the server reports success, mirrors the result into local storage through crudSiswa and
 * into the list screen reached through daftarsiswaActivity. Adding and editing take two steps: a
 * cek_siswaeksis request runs first, and the matching save request is sent only if the reply says
 * "N" or the user confirms in a dialog. Delete skips that check. Every request shows the shared
 * loading dialog before sending and closes it in both the success and error callbacks. Each
 * request sends the Token header and admin_language, and expects a JSON reply with status,
 * statusInfo and dataInfo, where dataInfo is the text of a JSON array whose first element carries
 * the data.
 */
package com.syvifen.catatabsen.daftarsiswa.transaction;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.daftarsiswa.DaftarsiswaActivity;
import com.syvifen.catatabsen.daftarsiswa.pojo.SiswaData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.CrudSiswa;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiswaTransacData extends DaftarsiswaActivity {

    /**
     * Class.class is java.lang.Class, so this tag is the literal "Class" rather than this type's
     * name; filter logcat on that word to see these errors.
     */
    private static final String TAG = Class.class.getSimpleName();
    /**
     * Both helpers are built by field initializers, which run after the superclass constructor, so
     * they capture whatever daftarsiswaActivity holds at construction time.
     */
    CrudSiswa crudSiswa = new CrudSiswa(daftarsiswaActivity);
    CPublic cPublic = new CPublic(daftarsiswaActivity);


    /**
     * First step of adding a student: asks the server whether a student with this full name or
     * nickname already exists. The class id is not part of the check; it is only carried forward
     * to requestNewMurid.
     */
    public void requestCekEksisNew(String inputNmsiswa, String inputPanggilan, String inputKelasid) {
        // The loading dialog opened here must be closed by exactly one of the two callbacks below;
        // both close it as their first step.
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);

        final StringRequest myRequest;
        // Volley.newRequestQueue creates and starts a fresh queue on every call, so requests from
        // different calls are not ordered against each other.
        RequestQueue myQueue = Volley.newRequestQueue(daftarsiswaActivity);

        final String strurl = cPublic.strUrlserver+ "admin/mobile_siswa/cek_siswaeksis";

        myRequest = new StringRequest(Request.Method.POST, strurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed before parsing, so the spinner goes away even when the JSON below
                        // is malformed and the catch block runs.
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject myJson = new JSONObject(response);
                            // getString throws JSONException when a key is absent, so a reply
                            // missing status, statusInfo or dataInfo ends in the catch block's
                            // toast.
                            String status = myJson.getString("status");
                            String statusInfo = myJson.getString("statusInfo");
                            String dataInfo = myJson.getString("dataInfo");

                            // Only "failed", compared without case, counts as a server refusal;
                            // any other status value falls through to the success branch.
                            if (status.equalsIgnoreCase("failed")) {
                                CPublic.showDialogAllow(daftarsiswaActivity, cPublic.strWarning, "", statusInfo);
                            } else {
                                // On Android's org.json, getString turns a JSON null into the text
                                // "null", so this test catches both a JSON null and the literal
                                // string.
                                if(!dataInfo.equalsIgnoreCase("null")) {
                                    // dataInfo arrives as a string holding a JSON array, so it is
                                    // parsed a second time. Only element 0 is read, and an empty
                                    // array throws into the catch block.
                                    JSONArray mainObj = new JSONArray(dataInfo);
                                    JSONObject c = mainObj.getJSONObject(0);
                                    String result = c.getString("statusEksis");

                                    // Only "N" saves straight away. Any other statusEksis value,
                                    // not just "Y", goes to the confirmation dialog.
                                    if(result.equalsIgnoreCase("N")){
                                        // The activity's dialog is dismissed only on the paths
                                        // that go on to save. Cancelling below closes just the
                                        // confirmation box and leaves that dialog open so the
                                        // input can be changed.
                                        daftarsiswaActivity.dialog.dismiss();
                                        requestNewMurid(inputNmsiswa, inputPanggilan, inputKelasid);

                                    }else{
                                        AlertDialog.Builder builder = new AlertDialog.Builder(daftarsiswaActivity);
                                        builder.setTitle(cPublic.strConfirmation);
                                        // Not cancelable, so a back press or an outside tap cannot
                                        // close it; the user must pick continue or cancel.
                                        builder.setMessage(daftarsiswaActivity.getResources().getString(R.string.siswa_saveeksis))
                                                .setCancelable(false)
                                                .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // close dialog and save anyway
                                                        daftarsiswaActivity.dialog.dismiss();
                                                        requestNewMurid(inputNmsiswa, inputPanggilan, inputKelasid);

                                                    }
                                                })
                                                .setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        //  Action for "Cancel".
                                                        dialog.dismiss();
                                                    }
                                                });

                                        final AlertDialog alert = builder.create();
                                        alert.show();

                                    }

                                }else{
                                    // A success status with no data is shown as a generic error,
                                    // and nothing is saved.
                                    Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs on timeout, connection failure or a non-2xx reply, after the retry
                        // below has been used up.
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + error.toString());
                        Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                // The session token travels as an HTTP header named Token on every request in this
                // class.
                params.put("Token", daftarsiswaActivity.strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // An empty siswa_id marks this as a check for a new record; requestCekEksisEdit
                // sends the real id in the same field.
                params.put("siswa_id", "");
                params.put("siswa_fullname", inputNmsiswa);
                params.put("siswa_nickname", inputPanggilan);
                params.put("admin_language", daftarsiswaActivity.strUserlanguage);

                return params;
            }
        };

        // 30 000 ms timeout with one retry and backoff multiplier 1.0: Volley adds timeout ×
        // multiplier before retrying, so the second attempt waits 60 000 ms, about 90 s in all
        // before onErrorResponse.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,1.0f));
        myQueue.add(myRequest);
    }

    /**
     * Saves a new student with aksi saveNewSiswa. It is called from requestCekEksisNew only after
     * the existence check passed or the user confirmed.
     */
    public void requestNewMurid(String inputNmsiswa, String inputPanggilan, String inputKelasid) {
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);

        final StringRequest myRequest;
        RequestQueue myQueue = Volley.newRequestQueue(daftarsiswaActivity);

        final String strurl = cPublic.strUrlserver+ "admin/mobile_siswa/action";

        myRequest = new StringRequest(Request.Method.POST, strurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject myJson = new JSONObject(response);
                            String status = myJson.getString("status");
                            String statusInfo = myJson.getString("statusInfo");
                            String dataInfo = myJson.getString("dataInfo");

                            if (status.equalsIgnoreCase("failed")) {
                                CPublic.showDialogAllow(daftarsiswaActivity, cPublic.strWarning, "", statusInfo);
                            } else {
                                if(!dataInfo.equalsIgnoreCase("null")) {
                                    JSONArray mainObj = new JSONArray(dataInfo);
                                    JSONObject c = mainObj.getJSONObject(0);
                                    // Only the server-issued id, active flag, class id, class name
                                    // and total are kept. The two unused getString calls still
                                    // make those keys required, since a missing one throws into
                                    // the catch.
                                    String Myid = c.getString("siswaId");
                                    c.getString("siswaFullnm");
                                    c.getString("siswaNicknm");
                                    String Aktif = c.getString("siswaAktif");
                                    String KelasId = c.getString("siswaKelasid");
                                    String KelasNama = c.getString("siswaKelasnm");
                                    String TotalSiswa = c.getString("totalSiswa");

                                    //store data to SQL
                                    crudSiswa.tambahSiswa(Myid, inputNmsiswa, inputPanggilan, KelasId, KelasNama, Aktif);

                                    //store to model
                                    SiswaData addSiswa = new SiswaData();
                                    // The same values go into a new model object so the list can
                                    // show the student without reloading from storage.
                                    addSiswa.setSiswaId(Myid);
                                    addSiswa.setSiswaFullnm(inputNmsiswa);
                                    addSiswa.setSiswaNicknm(inputPanggilan);
                                    addSiswa.setSiswaAktif(Aktif);
                                    addSiswa.setSiswaKelasid(KelasId);
                                    addSiswa.setSiswaKelasnama(KelasNama);

                                    // The count comes from the server's totalSiswa rather than
                                    // being computed from the local list.
                                    daftarsiswaActivity.tvTotal.setText(TotalSiswa);
                                    // Inserting at getItemCount() appends to the end. For example,
                                    // with 5 rows the item goes to index 5 and the count becomes
                                    // 6.
                                    daftarsiswaActivity.siswaAdapter.addItem(daftarsiswaActivity.siswaAdapter.getItemCount(), addSiswa);
                                    // The activity's own list is updated separately from the
                                    // adapter, keeping both in step with the new student.
                                    daftarsiswaActivity.siswaDataList.add(addSiswa);
                                    // Runs after the append, so getItemCount() - 1 is the new last
                                    // row (5 in the example above).
                                    daftarsiswaActivity.recycleViewList.smoothScrollToPosition(daftarsiswaActivity.siswaAdapter.getItemCount() - 1);
                                    daftarsiswaActivity.recycleViewList.setAdapter(daftarsiswaActivity.siswaAdapter);

                                    // The snackbar shows the server's statusInfo text as the
                                    // confirmation message.
                                    Snackbar.make(daftarsiswaActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }else{
                                    Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + error.toString());
                        Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Token", daftarsiswaActivity.strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("aksi", "saveNewSiswa");
                params.put("siswa_fullname", inputNmsiswa);
                params.put("siswa_nickname", inputPanggilan);
                params.put("siswa_kelasid", inputKelasid);
                params.put("admin_language", daftarsiswaActivity.strUserlanguage);

                return params;
            }
        };

        myRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,1.0f));
        myQueue.add(myRequest);
    }

    /**
     * First step of editing: the same existence check as for a new student, but with this
     * student's id. The class and active values skip the check and are passed through to
     * requestEditMurid.
     */
    public void requestCekEksisEdit(final SiswaData siswaData, String inputNmsiswa, String inputPanggilan, String inputKelasid, String inputAktif) {
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);

        final StringRequest myRequest;
        RequestQueue myQueue = Volley.newRequestQueue(daftarsiswaActivity);

        final String strurl = cPublic.strUrlserver+ "admin/mobile_siswa/cek_siswaeksis";

        myRequest = new StringRequest(Request.Method.POST, strurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject myJson = new JSONObject(response);
                            String status = myJson.getString("status");
                            String statusInfo = myJson.getString("statusInfo");
                            String dataInfo = myJson.getString("dataInfo");

                            if (status.equalsIgnoreCase("failed")) {
                                CPublic.showDialogAllow(daftarsiswaActivity, cPublic.strWarning, "", statusInfo);
                            } else {
                                if(!dataInfo.equalsIgnoreCase("null")) {
                                    JSONArray mainObj = new JSONArray(dataInfo);
                                    JSONObject c = mainObj.getJSONObject(0);
                                    String result = c.getString("statusEksis");

                                    if(result.equalsIgnoreCase("N")){
                                        // As in requestCekEksisNew, the activity's dialog closes
                                        // only when the save goes ahead; cancel keeps it open.
                                        daftarsiswaActivity.dialog.dismiss();
                                        requestEditMurid(siswaData, inputNmsiswa, inputPanggilan, inputKelasid, inputAktif);

                                    }else{
                                        AlertDialog.Builder builder = new AlertDialog.Builder(daftarsiswaActivity);
                                        builder.setTitle(cPublic.strConfirmation);
                                        builder.setMessage(daftarsiswaActivity.getResources().getString(R.string.siswa_saveeksis))
                                                .setCancelable(false)
                                                .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // close dialog and save anyway
                                                        daftarsiswaActivity.dialog.dismiss();
                                                        requestEditMurid(siswaData, inputNmsiswa, inputPanggilan, inputKelasid, inputAktif);

                                                    }
                                                })
                                                .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        //  Action for "Cancel".
                                                        dialog.dismiss();
                                                    }
                                                });

                                        final AlertDialog alert = builder.create();
                                        alert.show();
                                    }

                                }else{
                                    Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + error.toString());
                        Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Token", daftarsiswaActivity.strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The real id is sent here, unlike the empty id used for a new student.
                params.put("siswa_id", siswaData.getSiswaId());
                params.put("siswa_fullname", inputNmsiswa);
                params.put("siswa_nickname", inputPanggilan);
                params.put("admin_language", daftarsiswaActivity.strUserlanguage);

                return params;
            }
        };

        myRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,1.0f));
        myQueue.add(myRequest);
    }

    /**
     * Saves changes to an existing student with aksi saveEditSiswa. It is reached from
     * requestCekEksisEdit after the check passed or the user confirmed.
     */
    public void requestEditMurid(final SiswaData siswaData, String inputNmsiswa, String inputPanggilan, String inputKelasid, String inputAktif) {
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);

        final StringRequest myRequest;
        RequestQueue myQueue = Volley.newRequestQueue(daftarsiswaActivity);

        final String strurl = cPublic.strUrlserver+ "admin/mobile_siswa/action";

        myRequest = new StringRequest(Request.Method.POST, strurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject myJson = new JSONObject(response);
                            String status = myJson.getString("status");
                            String statusInfo = myJson.getString("statusInfo");
                            String dataInfo = myJson.getString("dataInfo");

                            if (status.equalsIgnoreCase("failed")) {
                                CPublic.showDialogAllow(daftarsiswaActivity, cPublic.strWarning, "", statusInfo);
                            } else {
                                // Unlike the add path, a success reply with a null dataInfo here
                                // ends silently; no toast is shown and nothing is changed.
                                if(!dataInfo.equalsIgnoreCase("null")) {
                                    JSONArray mainObj = new JSONArray(dataInfo);
                                    JSONObject c = mainObj.getJSONObject(0);
                                    // These two reads are unused, but they make the name keys
                                    // required in the reply, as for a new student.
                                    c.getString("siswaFullnm");
                                    c.getString("siswaNicknm");
                                    String KelasId = c.getString("siswaKelasid");
                                    String KelasNm = c.getString("siswaKelasnm");
                                    String isAktif = c.getString("siswaAktif");

                                    // The local row is updated by id, with names from the input
                                    // and class and active values from the server's reply.
                                    crudSiswa.editSiswa(siswaData.getSiswaId(), inputNmsiswa, inputPanggilan, KelasId, KelasNm, isAktif);

                                    //modify data to model
                                    siswaData.setSiswaFullnm(inputNmsiswa);
                                    siswaData.setSiswaNicknm(inputPanggilan);
                                    siswaData.setSiswaKelasid(KelasId);
                                    siswaData.setSiswaKelasnama(KelasNm);
                                    siswaData.setSiswaAktif(isAktif);

                                    // A full rebind of every row; no item is added or removed, so
                                    // the count label is left alone.
                                    daftarsiswaActivity.siswaAdapter.notifyDataSetChanged();

                                    Snackbar.make(daftarsiswaActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + error.toString());
                        Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Token", daftarsiswaActivity.strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("aksi", "saveEditSiswa");
                params.put("siswa_id", siswaData.getSiswaId());
                params.put("siswa_fullname", inputNmsiswa);
                params.put("siswa_nickname", inputPanggilan);
                params.put("siswa_kelasid", inputKelasid);
                params.put("siswa_aktif", inputAktif);
                params.put("admin_language", daftarsiswaActivity.strUserlanguage);

                return params;
            }
        };

        myRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,1.0f));
        myQueue.add(myRequest);
    }

    /**
     * Deletes a student with aksi saveDeleteSiswa. There is no existence check or confirmation in
     * this method, and the request is sent at once.
     */
    public void deleteSiswa(final SiswaData siswaData) {
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);

        final StringRequest myRequest;
        RequestQueue myQueue = Volley.newRequestQueue(daftarsiswaActivity);

        final String strurl = cPublic.strUrlserver+ "admin/mobile_siswa/action";

        myRequest = new StringRequest(Request.Method.POST, strurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject myJson = new JSONObject(response);
                            String status = myJson.getString("status");
                            String statusInfo = myJson.getString("statusInfo");
                            String dataInfo = myJson.getString("dataInfo");

                            if (status.equalsIgnoreCase("failed")) {
                                CPublic.showDialogAllow(daftarsiswaActivity, cPublic.strWarning, "", statusInfo);
                            } else {
                                if(!dataInfo.equalsIgnoreCase("null")) {
                                    JSONArray mainObj = new JSONArray(dataInfo);
                                    // Element 0 is needed only for totalSiswa; nothing else is
                                    // read from the reply.
                                    JSONObject c = mainObj.getJSONObject(0);

                                    //delete SQL
                                    crudSiswa.hapusSiswa(siswaData.getSiswaId());

                                    daftarsiswaActivity.tvTotal.setText(c.getString("totalSiswa"));
                                    // positionNow is read when the reply arrives, not when the
                                    // request was sent, so it must still point at this student's
                                    // row at that moment.
                                    daftarsiswaActivity.siswaAdapter.removeItem(daftarsiswaActivity.positionNow);
                                    // List.remove(Object) removes the first element equal to
                                    // siswaData, matched by equals rather than by position.
                                    daftarsiswaActivity.siswaDataList.remove(siswaData);

                                    Snackbar.make(daftarsiswaActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + error.toString());
                        Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Token", daftarsiswaActivity.strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Only the id and language are sent; the server works out the new total, which
                // comes back in totalSiswa.
                params.put("aksi", "saveDeleteSiswa");
                params.put("siswa_id", siswaData.getSiswaId());
                params.put("admin_language", daftarsiswaActivity.strUserlanguage);

                return params;
            }
        };

        // Same timing as the other requests: 30 s, then one retry at 60 s, before the error toast.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,1.0f));
        myQueue.add(myRequest);
    }

}
