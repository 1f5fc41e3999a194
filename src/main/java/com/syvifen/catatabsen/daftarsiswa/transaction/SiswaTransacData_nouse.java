/*
 * Sends the student list screen's register, edit and delete operations to the server with Volley,
 * and applies each JSON reply to views and fields reached through daftarsiswaActivity. Registering
 * and editing take two steps: requestCekEksisNew or requestCekEksisEdit posts to cek_siswaeksis
 * first, and only when the reply's statusEksis is "N", or the user confirms a warning dialog, does
 * it call requestNewMurid or requestEditMurid, which post to the action endpoint with an "aksi"
 * value. deleteSiswa posts to the action endpoint directly. Every request shows a loading dialog,
 * closes it in both listeners, and sends the Token header plus admin_language. Every reply is read
 * as status, statusInfo and dataInfo, where dataInfo holds a JSON array whose first element
 * carries the fields used.
 */
package com.syvifen.catatabsen.daftarsiswa.transaction;

import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no screen state of its own. Every view, adapter, token and dialog it touches is read
 * through daftarsiswaActivity when a request is built or a reply arrives, so that reference must
 * point at the live screen for the whole round trip.
 */
public class SiswaTransacData_nouse extends DaftarsiswaActivity {
    /**
     * Tag passed to Log.e in the JSON and Volley error paths of every request below.
     */
    private static final String TAG = Class.class.getSimpleName(); //Untuk Debuging
    /**
     * Built once, when the field initialisers run, from whatever daftarsiswaActivity holds at that
     * moment. It supplies the server base URL, the shared strings and the loading and warning
     * dialogs for every method.
     */
    CPublic cPublic = new CPublic(daftarsiswaActivity);

    //============================================ Daftarkan siswa baru =======================================================================
    public void requestCekEksisNew(final String namaSiswa, final String panggilanSiswa, final String kelasId){
        // First step of registering. It asks the server about the full name and nickname only.
        // kelasId is not sent here and is just carried forward to requestNewMurid once the check
        // passes.
        cPublic.showLoadingDialog(daftarsiswaActivity,"", cPublic.strPleasewait);

        RequestQueue requestQueue = Volley.newRequestQueue(daftarsiswaActivity);
        // Same endpoint as requestCekEksisEdit. This variant sends an empty siswa_id.
        String url = cPublic.strUrlserver +"admin/mobile_siswa/cek_siswaeksis";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed before parsing, so the loading dialog goes away on every path,
                        // including the JSONException catch below.
                        cPublic.closeLoadingDialog();

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            // getString throws JSONException when a key is absent, which lands in
                            // the catch and shows the generic toast. A JSON null value comes back
                            // as the text "null", which is why dataInfo is compared with that word
                            // further down.
                            String status = jsonObj.getString("status");
                            String statusInfo = jsonObj.getString("statusInfo");
                            String dataInfo = jsonObj.getString("dataInfo");

                            // Only a case-insensitive "failed" is treated as an error and shows
                            // the server's statusInfo. Any other status value takes the success
                            // branch.
                            if(status.equalsIgnoreCase("failed")){
                                cPublic.showDialogAllow(daftarsiswaActivity, cPublic.strWarning, "", statusInfo);

                            }else{

                                // When dataInfo is null, nothing more happens: no dialog, no
                                // toast, and the activity's dialog stays open.
                                if(!dataInfo.equalsIgnoreCase("null")) {
                                    // dataInfo is a string that holds a JSON array, so it is
                                    // parsed a second time. Only element 0 is read, and an empty
                                    // array throws JSONException, which ends in the toast.
                                    JSONArray jsonArray = new JSONArray(dataInfo);
                                    JSONObject jObjDetail = jsonArray.getJSONObject(0);

                                    String statusEksis = jObjDetail.getString("statusEksis");


                                    // "N", in any letter case, means no matching student was
                                    // found. Any other value, for example "Y", leads to the
                                    // confirmation dialog instead.
                                    if(statusEksis.equalsIgnoreCase("N")) {//Lanjutkan simpan data

                                        // The activity's dialog is dismissed before the save
                                        // request starts, so it does not stay over the list while
                                        // saving.
                                        daftarsiswaActivity.dialog.dismiss();

                                        //Simpan data
                                        requestNewMurid(namaSiswa, panggilanSiswa, kelasId);

                                    }else{

                                        // setCancelable(false) means back and outside touches do
                                        // not close this confirmation; only its two buttons do.
                                        // Continue dismisses the activity's dialog and saves
                                        // anyway. Cancel closes just this confirmation and leaves
                                        // the activity's dialog open, so the input can be changed.
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(daftarsiswaActivity);
                                        dialogBuilder.setTitle(cPublic.strConfirmation);
                                        dialogBuilder.setMessage(daftarsiswaActivity.getResources().getString(R.string.siswa_saveeksis))
                                                .setCancelable(false)
                                                .setPositiveButton(cPublic.strLanjut,
                                                        new DialogInterface.OnClickListener() { //POSITIF
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                daftarsiswaActivity.dialog.dismiss();

                                                                //Simpan data
                                                                requestNewMurid(namaSiswa, panggilanSiswa, kelasId);

                                                            }
                                                        })
                                                .setNegativeButton(R.string.all_textcancel,
                                                        new DialogInterface.OnClickListener() { //NEGATIF
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                        // The message view is looked up only after show(), once
                                        // the dialog layout has been installed. Before that,
                                        // findViewById can return null.
                                        AlertDialog dialogNbr = dialogBuilder.create();
                                        dialogNbr.show();
                                        WindowManager.LayoutParams layoutParams = dialogNbr.getWindow().getAttributes();
                                        TextView textView = dialogNbr.findViewById(android.R.id.message);
                                        // setTextSize(float) takes scaled pixels, so the message
                                        // is drawn at 15sp.
                                        textView.setTextSize(15);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // Reached for any missing key or malformed JSON in the reply. The
                            // loading dialog has already been closed, so only the log and the
                            // toast remain.
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network failures, HTTP error codes and timeouts left over
                // after the retry. The loading dialog must be closed here too, or it would stay on
                // screen.
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: "+error.toString());
                Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // The token is read from the activity when Volley builds the request, not when the
                // method is called.
                HashMap<String, String> paramsRequestHeader = new HashMap<String, String>();
                paramsRequestHeader.put("Token", daftarsiswaActivity.strTokenkey);

                return paramsRequestHeader;
            }

            @Override
            protected Map<String, String> getParams() {
                // For a POST StringRequest, Volley sends these pairs form-encoded in the request
                // body.
                Map<String, String> params = new HashMap<>();
                // The empty id is what separates this existence check from the edit variant, which
                // sends the student's real id.
                params.put("siswa_id", "");
                params.put("siswa_fullname", namaSiswa);
                params.put("siswa_nickname", panggilanSiswa);
                params.put("admin_language", daftarsiswaActivity.strUserlanguage);

                return params;
            }
        };
        // DefaultRetryPolicy(30000, 1, 1.0f) waits 30000 ms, then retries once with the timeout
        // grown by 30000 × 1.0. The second try therefore waits 60000 ms, about 90 s in the worst
        // case before onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // A new queue is built from the activity on each call. Adding the request starts it, and
        // Volley delivers both listeners on the main thread.
        requestQueue.add(stringRequest);
    }

    public void requestCekEksisEdit(final SiswaData siswaData, final String namaSiswa, final String panggilanSiswa, final String kelasId, final String aktifYN){
        // Existence check for an edit. It sends the stored student's id with the new names;
        // kelasId and aktifYN are only carried on to requestEditMurid.
        cPublic.showLoadingDialog(daftarsiswaActivity,"", cPublic.strPleasewait);

        RequestQueue requestQueue = Volley.newRequestQueue(daftarsiswaActivity);
        String url = cPublic.strUrlserver +"admin/mobile_siswa/cek_siswaeksis";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed first, for the same reason as in the new-student check, so every
                        // branch and the catch find it already gone.
                        cPublic.closeLoadingDialog();

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            String status = jsonObj.getString("status");
                            String statusInfo = jsonObj.getString("statusInfo");
                            String dataInfo = jsonObj.getString("dataInfo");

                            // Same reply handling as the new-student check. Only "failed" is an
                            // error, and a "null" dataInfo silently does nothing.
                            if(status.equalsIgnoreCase("failed")){
                                cPublic.showDialogAllow(daftarsiswaActivity, cPublic.strWarning, "", statusInfo);

                            }else{

                                if(!dataInfo.equalsIgnoreCase("null")) {
                                    JSONArray jsonArray = new JSONArray(dataInfo);
                                    JSONObject jObjDetail = jsonArray.getJSONObject(0);

                                    String statusEksis = jObjDetail.getString("statusEksis");


                                    // "N" continues straight to the update. Any other value asks
                                    // the user first.
                                    if(statusEksis.equalsIgnoreCase("N")) {//Lanjutkan Simpan data

                                        // Dismissed before requestEditMurid starts, so the save
                                        // runs with the activity's dialog already closed.
                                        daftarsiswaActivity.dialog.dismiss();

                                        requestEditMurid(siswaData, namaSiswa, panggilanSiswa, kelasId, aktifYN);

                                    }else{

                                        // Non-cancelable confirmation. Continue closes the
                                        // activity's dialog and updates; cancel closes only this
                                        // dialog.
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(daftarsiswaActivity);
                                        dialogBuilder.setTitle(cPublic.strConfirmation);
                                        dialogBuilder.setMessage(daftarsiswaActivity.getResources().getString(R.string.siswa_saveeksis))
                                                .setCancelable(false)
                                                .setPositiveButton(cPublic.strLanjut,
                                                        new DialogInterface.OnClickListener() { //POSITIF
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                daftarsiswaActivity.dialog.dismiss();

                                                                requestEditMurid(siswaData, namaSiswa, panggilanSiswa, kelasId, aktifYN);

                                                            }
                                                        })
                                                .setNegativeButton(cPublic.strCancel,
                                                        new DialogInterface.OnClickListener() { //NEGATIF
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                        // As in the new-student flow, the message view exists only
                                        // after show(), so the 15sp size is applied afterwards.
                                        AlertDialog dialogNbr = dialogBuilder.create();
                                        dialogNbr.show();
                                        WindowManager.LayoutParams layoutParams = dialogNbr.getWindow().getAttributes();
                                        TextView textView = dialogNbr.findViewById(android.R.id.message);
                                        textView.setTextSize(15);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Also covers the case where both the 30 s and the 60 s attempts time out.
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: "+error.toString());
                Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> paramsRequestHeader = new HashMap<String, String>();
                paramsRequestHeader.put("Token", daftarsiswaActivity.strTokenkey);

                return paramsRequestHeader;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The existing student's id is sent with the names being saved.
                params.put("siswa_id", siswaData.getSiswaId());
                params.put("siswa_fullname", namaSiswa);
                params.put("siswa_nickname", panggilanSiswa);
                params.put("admin_language", daftarsiswaActivity.strUserlanguage);

                return params;
            }
        };
        // Same 30000 ms timeout with one retry as every other request here.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    public void requestNewMurid(final String namaSiswa, final String panggilanSiswa, final String kelasId){
        // Second step of registering, reached only from requestCekEksisNew. It posts aksi
        // saveNewSiswa with the class id and, on success, appends the returned student to the list
        // and updates the total.
        cPublic.showLoadingDialog(daftarsiswaActivity,"", cPublic.strPleasewait);

        RequestQueue requestQueue = Volley.newRequestQueue(daftarsiswaActivity);
        String url = cPublic.strUrlserver +"admin/mobile_siswa/action";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cPublic.closeLoadingDialog();

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            String status = jsonObj.getString("status");
                            String statusInfo = jsonObj.getString("statusInfo");
                            String dataInfo = jsonObj.getString("dataInfo");

                            if(status.equalsIgnoreCase("failed")){
                                // A failed save shows statusInfo and leaves the list and total
                                // unchanged.
                                cPublic.showDialogAllow(daftarsiswaActivity, cPublic.strWarning, "", statusInfo);

                            }else{

                                if(!dataInfo.equalsIgnoreCase("null")) {
                                    JSONArray jsonArray = new JSONArray(dataInfo);
                                    JSONObject jObjDetail = jsonArray.getJSONObject(0);

                                    // The row is filled from the server's reply rather than from
                                    // the arguments, so it shows the stored values. These include
                                    // the id and the class name siswaKelasnm, which the request
                                    // never sends.
                                    SiswaData mySiswa= new SiswaData();
                                    mySiswa.setSiswaId(jObjDetail.getString("siswaId"));
                                    mySiswa.setSiswaFullnm(jObjDetail.getString("siswaFullnm"));
                                    mySiswa.setSiswaNicknm(jObjDetail.getString("siswaNicknm"));
                                    mySiswa.setSiswaKelasid(jObjDetail.getString("siswaKelasid"));
                                    mySiswa.setSiswaKelasnama(jObjDetail.getString("siswaKelasnm"));
                                    mySiswa.setSiswaAktif(jObjDetail.getString("siswaAktif"));

                                    //Update TotalSiswa dan tambahkan Sistwa
                                    daftarsiswaActivity.tvTotal.setText(jObjDetail.getString("totalSiswa"));
                                    // Inserting at getItemCount() appends at the end. With 5 rows
                                    // the new one goes to index 5 and the count becomes 6.
                                    daftarsiswaActivity.siswaAdapter.addItem(daftarsiswaActivity.siswaAdapter.getItemCount(), mySiswa);
                                    // getItemCount() is read again after the insert, so count − 1
                                    // is the new row's index, 5 in that example.
                                    daftarsiswaActivity.recycleViewList.smoothScrollToPosition(daftarsiswaActivity.siswaAdapter.getItemCount()-1);
                                    daftarsiswaActivity.recycleViewList.setAdapter(daftarsiswaActivity.siswaAdapter);

                                    // The server's statusInfo is shown as the success message. The
                                    // action has a null listener.
                                    Snackbar.make(daftarsiswaActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: "+error.toString());
                Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> paramsRequestHeader = new HashMap<String, String>();
                paramsRequestHeader.put("Token", daftarsiswaActivity.strTokenkey);

                return paramsRequestHeader;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // "aksi" selects the operation on the shared action endpoint: saveNewSiswa here,
                // saveEditSiswa and saveDeleteSiswa below.
                params.put("aksi", "saveNewSiswa");
                params.put("siswa_fullname", namaSiswa);
                params.put("siswa_nickname", panggilanSiswa);
                params.put("siswa_kelasid", kelasId);
                params.put("admin_language", daftarsiswaActivity.strUserlanguage);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    //=========================================== Edit data siswa ===============================================================
    public void requestEditMurid(final SiswaData siswaData, final String namaSiswa, final String panggilanSiswa, final String kelasId, final String aktifYN){
        // Second step of editing, reached from requestCekEksisEdit. It posts aksi saveEditSiswa
        // with all fields and, on success, overwrites siswaData in place from the reply.
        cPublic.showLoadingDialog(daftarsiswaActivity,"", cPublic.strPleasewait);

        RequestQueue requestQueue = Volley.newRequestQueue(daftarsiswaActivity);
        String url = cPublic.strUrlserver +"admin/mobile_siswa/action";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cPublic.closeLoadingDialog();

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            String status = jsonObj.getString("status");
                            String statusInfo = jsonObj.getString("statusInfo");
                            String dataInfo = jsonObj.getString("dataInfo");

                            if(status.equalsIgnoreCase("failed")){
                                // On failure siswaData is left untouched, so the list still shows
                                // the old values.
                                cPublic.showDialogAllow(daftarsiswaActivity, cPublic.strWarning, "", statusInfo);

                            }else{

                                if(!dataInfo.equalsIgnoreCase("null")) {
                                    JSONArray jsonArray = new JSONArray(dataInfo);
                                    JSONObject jObjDetail = jsonArray.getJSONObject(0);

                                    //Update data siswa
                                    siswaData.setSiswaFullnm(jObjDetail.getString("siswaFullnm"));
                                    // The id is not overwritten and the rest comes from the reply.
                                    // The list shows the change only if siswaData is the same
                                    // object the adapter holds, since the next step just redraws
                                    // existing rows.
                                    siswaData.setSiswaNicknm(jObjDetail.getString("siswaNicknm"));
                                    siswaData.setSiswaKelasid(jObjDetail.getString("siswaKelasid"));
                                    siswaData.setSiswaKelasnama(jObjDetail.getString("siswaKelasnm"));
                                    siswaData.setSiswaAktif(jObjDetail.getString("siswaAktif"));

                                    // Redraws every row instead of one position, because this
                                    // method is not told where siswaData sits in the list.
                                    daftarsiswaActivity.siswaAdapter.notifyDataSetChanged();

                                    // Confirms the update with the server's own message.
                                    Snackbar.make(daftarsiswaActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: "+error.toString());
                Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> paramsRequestHeader = new HashMap<String, String>();
                paramsRequestHeader.put("Token", daftarsiswaActivity.strTokenkey);

                return paramsRequestHeader;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The edit sends every field, including the active flag aktifYN, which the
                // existence check does not send.
                params.put("aksi", "saveEditSiswa");
                params.put("siswa_id", siswaData.getSiswaId());
                params.put("siswa_fullname", namaSiswa);
                params.put("siswa_nickname", panggilanSiswa);
                params.put("siswa_kelasid", kelasId);
                params.put("siswa_aktif", aktifYN);
                params.put("admin_language", daftarsiswaActivity.strUserlanguage);

                return params;
            }
        };
        // One retry with the 30000 ms base timeout, as in the other calls.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    public void deleteSiswa(final SiswaData siswaData){
        // Deletes without a confirmation step. The request carries only the student's id, and a
        // successful reply removes a row and updates the total.
        cPublic.showLoadingDialog(daftarsiswaActivity,"", cPublic.strPleasewait);

        RequestQueue requestQueue = Volley.newRequestQueue(daftarsiswaActivity);
        String url = cPublic.strUrlserver +"admin/mobile_siswa/action";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cPublic.closeLoadingDialog();

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            String status = jsonObj.getString("status");
                            String statusInfo = jsonObj.getString("statusInfo");
                            String dataInfo = jsonObj.getString("dataInfo");

                            if(status.equalsIgnoreCase("failed")){
                                // A failed delete leaves the row and the total in place.
                                cPublic.showDialogAllow(daftarsiswaActivity, cPublic.strWarning, "", statusInfo);

                            }else{

                                if(!dataInfo.equalsIgnoreCase("null")) {
                                    JSONArray jsonArray = new JSONArray(dataInfo);
                                    JSONObject jObjDetail = jsonArray.getJSONObject(0);

                                    //Update TotalSiswa dan remove Siswa
                                    daftarsiswaActivity.tvTotal.setText(jObjDetail.getString("totalSiswa"));
                                    // The row removed is daftarsiswaActivity.positionNow, not one
                                    // looked up by siswaData's id. positionNow must still index
                                    // this student when the reply arrives, or a different row is
                                    // removed.
                                    daftarsiswaActivity.siswaAdapter.removeItem(daftarsiswaActivity.positionNow);

                                    // Shows the server's statusInfo once the row has been removed.
                                    Snackbar.make(daftarsiswaActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();


                                }
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: "+error.toString());
                Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> paramsRequestHeader = new HashMap<String, String>();
                paramsRequestHeader.put("Token", daftarsiswaActivity.strTokenkey);

                return paramsRequestHeader;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Unlike save and edit, the delete request sends only the id and the language,
                // with no names or class.
                params.put("aksi", "saveDeleteSiswa");
                params.put("siswa_id", siswaData.getSiswaId());
                params.put("admin_language", daftarsiswaActivity.strUserlanguage);

                return params;
            }
        };
        // Same retry setting: 30000 ms, then one retry at 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
}
