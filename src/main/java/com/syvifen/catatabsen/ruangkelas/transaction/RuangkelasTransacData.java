/*
 * Creating a class takes two requests, and this class sends both on behalf of the open class list,
 * working through the inherited ruangkelasActivity reference and not through its own activity
 * state. requestCekEksisNew posts the typed name to the existence check. If the name is unused, or
 * the user confirms reusing it, that method calls requestNewKelas. requestNewKelas posts the save
 * and, only on success, writes the returned row to SQLite, appends it to the adapter, updates the
 * total label and scrolls to the new row. Both requests carry the Token header and the user
 * language, and both close the shared loading dialog before they handle any answer.
 */
package com.syvifen.catatabsen.ruangkelas.transaction;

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
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.ruangkelas.RuangkelasActivity;
import com.syvifen.catatabsen.ruangkelas.pojo.KelasData;
import com.syvifen.catatabsen.storage.CrudKelas;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the new-class requests of the class list, then mirrors a created class in SQLite, the
 * lists and the total label of ruangkelasActivity.
 */
public class RuangkelasTransacData extends RuangkelasActivity {

    /**
     * Built from ruangkelasActivity when this object is constructed, so that field must already
     * point at the open class list.
     */
    CPublic cPublic = new CPublic(ruangkelasActivity);
    /**
     * Like cPublic, this is bound to whatever ruangkelasActivity holds at construction;
     * requestNewKelas writes each created class through it.
     */
    CrudKelas crudKelas = new CrudKelas(ruangkelasActivity);

    /**
     * Asks the server whether the typed name is already used by another class. An unused name is
     * saved at once; a used one needs the user's confirmation first.
     */
    public void requestCekEksisNew(final String namaKelas) {
        // The dialog opens before the request goes out, and each listener closes it as its first
        // step, so it closes on every outcome.
        CPublic.showLoadingDialog(ruangkelasActivity, "", cPublic.strPleasewait);
        // Each call builds its own request queue rather than sharing one.
        RequestQueue queue = Volley.newRequestQueue(ruangkelasActivity);
        // The path is appended with no separator, so strUrlserver must end with its own slash.
        String url = cPublic.strUrlserver + "admin/mobile_class/cek_kelaseksis";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is closed before parsing, so it is already gone if a JSONException is
                // thrown below.
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jSon = new JSONObject(response);
                    String status = jSon.getString("status");
                    String statusInfo = jSon.getString("statusInfo");
                    // getString throws when a key is absent, which lands in the catch below, and a
                    // JSON null comes back as the text "null", which the next check relies on.
                    String dataInfo = jSon.getString("dataInfo");

                    // A failed status shows the server's statusInfo, and the class dialog stays
                    // open for another try.
                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(ruangkelasActivity, cPublic.strWarning, "", statusInfo);
                    } else if (dataInfo.equalsIgnoreCase("null")) {
                        Toast.makeText(ruangkelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    } else {
                        // dataInfo is itself array text, and only its first row is read; an empty
                        // array makes getJSONObject(0) throw, which ends in the generic toast.
                        JSONArray jSonArray = new JSONArray(dataInfo);
                        JSONObject hasil = jSonArray.getJSONObject(0);
                        String statusEksis = hasil.getString("statusEksis");

                        // The class dialog stays open while asking, so it is closed here before
                        // saving.
                        if (statusEksis.equalsIgnoreCase("N")) {
                            ruangkelasActivity.dialog.dismiss();
                            requestNewKelas(namaKelas);
                        } else {
                            // setCancelable(false) means only the two buttons can close this
                            // confirmation.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ruangkelasActivity);
                            builder.setTitle(cPublic.strConfirmation);
                            builder.setMessage(ruangkelasActivity.getResources().getString(R.string.kelas_saveeksis))
                                    .setCancelable(false)
                                    .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ruangkelasActivity.dialog.dismiss();
                                            requestNewKelas(namaKelas);
                                        }
                                    })
                                    .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Only the confirmation closes; the name can be changed
                                            // in the class dialog and sent again.
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (JSONException e) {
                    // The loading dialog is already closed, so only the log and the toast remain
                    // for the user.
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(ruangkelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached after the retry policy is used up, including on timeouts, and nothing in
                // the list changes.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(ruangkelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", ruangkelasActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // No class id exists yet; the rename check sends the class's own id instead.
                params.put("kelas_id", "");
                params.put("kelas_classname", namaKelas);
                params.put("admin_language", ruangkelasActivity.strUserlanguage);
                return params;
            }

        };
        // With a 30000 ms timeout, one retry and a multiplier of 1.0, Volley doubles the timeout
        // for the retry (30 s + 30 s × 1.0 = 60 s), so the error can take about 90 s to arrive.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Creates a class on the action endpoint. On success the class is added to SQLite, to the
     * list and to the total.
     */
    public void requestNewKelas(final String namaKelas) {
        CPublic.showLoadingDialog(ruangkelasActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(ruangkelasActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/action";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jSon = new JSONObject(response);
                    String status = jSon.getString("status");
                    String statusInfo = jSon.getString("statusInfo");
                    String dataInfo = jSon.getString("dataInfo");

                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(ruangkelasActivity, cPublic.strWarning, "", statusInfo);
                    } else if (dataInfo.equalsIgnoreCase("null")) {
                        Toast.makeText(ruangkelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    } else {
                        // All four keys are read before anything is written, so a row missing any
                        // one of them throws here and leaves SQLite, the lists and the total
                        // untouched.
                        JSONArray jSonArray = new JSONArray(dataInfo);
                        JSONObject hasil = jSonArray.getJSONObject(0);
                        String kelasId = hasil.getString("kelasId");
                        String kelasAktif = hasil.getString("kelasAktif");
                        String totalSiswa = hasil.getString("totalSiswa");
                        String totalKelas = hasil.getString("totalKelas");

                        //update sqlite
                        crudKelas.tambahKelas(kelasId, namaKelas, kelasAktif, totalSiswa);

                        // The stored name is the one the user typed, not one echoed back by the
                        // server.
                        KelasData kelasData = new KelasData();
                        kelasData.setKelasId(kelasId);
                        kelasData.setKelasNama(namaKelas);
                        kelasData.setKelasAktif(kelasAktif);
                        kelasData.setTotalSiswa(totalSiswa);

                        // After a load the adapter shows a filtered copy of kelasDataList, so the
                        // class goes into the full list as well, or the next search loses it.
                        List<KelasData> adapterList = ruangkelasActivity.ruangkelasAdapter.getKelasDataList();
                        // This is an identity check: when the adapter still holds kelasDataList
                        // itself, addItem alone adds the row, and adding it here too would list it
                        // twice.
                        if (adapterList != ruangkelasActivity.kelasDataList) {
                            ruangkelasActivity.kelasDataList.add(kelasData);
                        }
                        // Inserting at the current size appends the row; with four rows shown it
                        // goes in at position 4.
                        ruangkelasActivity.ruangkelasAdapter.addItem(adapterList.size(), kelasData);
                        // The total label takes the server's totalKelas instead of counting rows
                        // on the device.
                        ruangkelasActivity.tvTotal.setText(totalKelas);
                        // Scrolls to the last index, where the new row was just placed.
                        ruangkelasActivity.recycleViewList.smoothScrollToPosition(ruangkelasActivity.ruangkelasAdapter.getItemCount() - 1);

                        // A "Action" label with a null listener gives the snackbar a button that
                        // does nothing beyond its default handling.
                        Snackbar.make(ruangkelasActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(ruangkelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(ruangkelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", ruangkelasActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The aksi field selects the save operation on the shared action endpoint; no
                // kelas_id is sent, since the server returns the new one.
                params.put("aksi", "saveNewKelas");
                params.put("kelas_classname", namaKelas);
                params.put("admin_language", ruangkelasActivity.strUserlanguage);
                return params;
            }

        };
        // The same retry policy as the existence check, so a failed save can also take about 90 s
        // to report.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }
}
