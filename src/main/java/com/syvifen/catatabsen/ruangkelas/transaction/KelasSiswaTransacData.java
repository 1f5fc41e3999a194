/*
 * Sends the class-editing actions of the edit-class screen to the server and applies each
 * successful reply to local storage and to the views of the inherited editKelasActivity. Every
 * public method follows one path: show a loading dialog, POST a form with a Token header to a path
 * under cPublic.strUrlserver, then close the dialog in either the success or the error callback.
 * Replies are parsed as JSON with status, statusInfo and dataInfo; "failed" opens a warning dialog
 * showing statusInfo, otherwise dataInfo is read as an array. cekKelasEksis leads into
 * saveEditKelas, either at once or after a confirmation.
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
import com.syvifen.catatabsen.ruangkelas.EditKelasActivity;
import com.syvifen.catatabsen.ruangkelas.pojo.KelasSiswaData;
import com.syvifen.catatabsen.storage.CrudKelas;
import com.syvifen.catatabsen.storage.CrudSiswa;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reaches editKelasActivity, TAG and the screen's views through inherited members; each call acts
 * on the activity held in editKelasActivity rather than on this object.
 */
public class KelasSiswaTransacData extends EditKelasActivity {
    //Others
    CPublic cPublic = new CPublic(editKelasActivity);
    CrudKelas crudKelas = new CrudKelas(editKelasActivity);
    CrudSiswa crudSiswa = new CrudSiswa(editKelasActivity);

    /**
     * Asks the server whether a class name is already taken before saving it; the first dataInfo
     * entry carries statusEksis, and only "N" saves without asking the user.
     */
    public void cekKelasEksis(final String kelasId, final String namaKelas){
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);
        // Each call builds a new request queue rather than sharing one.
        RequestQueue queue = Volley.newRequestQueue(editKelasActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/cek_kelaseksis";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closed before parsing, so the dialog goes away even when parsing below throws.
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String statusInfo = jsonObject.getString("statusInfo");
                    // getString throws JSONException when any of these three keys is missing,
                    // which lands in the catch block; a JSON null in dataInfo comes back as the
                    // text "null", checked next.
                    String dataInfo = jsonObject.getString("dataInfo");

                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(editKelasActivity, cPublic.strWarning, "", statusInfo);
                    } else if (!dataInfo.equalsIgnoreCase("null")) {
                        // An empty array makes getJSONObject(0) throw, which also ends in the
                        // catch block and its toast.
                        JSONArray jsonArray = new JSONArray(dataInfo);
                        JSONObject eksisInfo = jsonArray.getJSONObject(0);
                        String statusEksis = eksisInfo.getString("statusEksis");
                        if (statusEksis.equalsIgnoreCase("N")){
                            // Closes the dialog held by the activity before saveEditKelas opens
                            // its own loading dialog.
                            editKelasActivity.dialog.dismiss();
                            saveEditKelas(kelasId, namaKelas);
                        } else {
                            // Any other statusEksis value, such as "Y", asks the user to confirm;
                            // setCancelable(false) keeps back or an outside touch from closing it.
                            AlertDialog.Builder builder = new AlertDialog.Builder(editKelasActivity);
                            builder.setTitle(cPublic.strConfirmation);
                            builder.setMessage(editKelasActivity.getResources().getString(R.string.kelas_saveeksis))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.all_textlanjut, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            editKelasActivity.dialog.dismiss();
                                            saveEditKelas(kelasId, namaKelas);
                                        }
                                    }).setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Cancel closes only this confirmation, so the
                                            // activity's dialog stays open and no save is sent.
                                            dialog.dismiss();
                                        }
                                    });

                            AlertDialog alertDialogBox = builder.create();
                            alertDialogBox.show();
                        }
                    } else {
                        // Reached when status is not "failed" but dataInfo is null.
                        Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", editKelasActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("kelas_id", kelasId);
                params.put("kelas_classname", namaKelas);
                params.put("admin_language", editKelasActivity.strUserlanguage);
                return params;
            }
        };
        // 30000 ms timeout with one retry; with multiplier 1.0 Volley grows the timeout by 30000 ×
        // 1.0, so the retry waits up to 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        queue.add(stringRequest);
    }

    /**
     * Assigns several students to a class. allSiswaid holds ids joined by "##"; it is sent whole,
     * and after success it is split so each id's local record is moved to kelasId and kelasNama.
     */
    public void addSiswa(final String kelasId, final String kelasNama, final String allSiswaid) {
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(editKelasActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/action";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String statusInfo = jsonObject.getString("statusInfo");
                    String dataInfo = jsonObject.getString("dataInfo");

                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(editKelasActivity, cPublic.strWarning, "", statusInfo);
                    } else if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONArray jsonArray = new JSONArray(dataInfo);
                        // getJSONObject(0) throws on an empty array, sending that case to the
                        // catch block before any local record changes.
                        JSONObject objInfo = jsonArray.getJSONObject(0);

                        // Example: "12##15" gives ["12","15"]; trailing empty parts are dropped,
                        // but an empty allSiswaid yields one empty id, so editKelas is called once
                        // with "".
                        String [] arrSiswaid = allSiswaid.split("##");
                        for (int i=0; i < arrSiswaid.length; i++) {
                            crudSiswa.editKelas(arrSiswaid[i], kelasId, kelasNama);
                        }

                        // Runs only after every id in the loop has been written locally.
                        editKelasActivity.ambilDataSiswa();

                        // The snackbar text is statusInfo from the server; its action has no
                        // listener.
                        Snackbar.make(editKelasActivity.coordinatorLayout, statusInfo,  Snackbar.LENGTH_LONG).setAction("Action", null).show();

                    } else {
                        Log.e(TAG, "Exception: Data info is null");
                        Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {                
            @Override                
            public Map<String, String> getHeaders() {
                Map<String, String>  headers = new HashMap<String, String>();
                headers.put("Token", editKelasActivity.strTokenkey);
                return headers;            
            }            
            @Override            
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("aksi", "saveAddsiswa");
                params.put("kelas_id", kelasId);
                // Sent unsplit, with the "##" separators as given.
                params.put("allsiswa_id", allSiswaid);
                params.put("admin_language", editKelasActivity.strUserlanguage);
                return params;
            }        
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        queue.add(stringRequest);
    }

    /**
     * Removes one student from a class: kelasSiswaData supplies the id sent to the server,
     * urutanSiswa is the adapter position to drop, and kelasId names the class.
     */
    public void deleteKelasSiswa(final KelasSiswaData kelasSiswaData, final int urutanSiswa, final String kelasId) {
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(editKelasActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/action";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String statusInfo = jsonObject.getString("statusInfo");
                    String dataInfo = jsonObject.getString("dataInfo");

                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(editKelasActivity, cPublic.strWarning, "", statusInfo);
                    } else if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONArray jsonArray = new JSONArray(dataInfo);
                        JSONObject kelasInfo = jsonArray.getJSONObject(0);
                        // totalKelassiswa is the server's count after the removal and is shown as
                        // given; a missing key throws before anything local changes.
                        String strTotalKelassiswa = kelasInfo.getString("totalKelassiswa");

                        // Empty class id and name clear the student's class in local storage.
                        crudSiswa.editKelas(kelasSiswaData.getSiswaId(), "", "");
                        editKelasActivity.tvTotalmurid.setText(strTotalKelassiswa);

                        // The adapter removal uses the position while the list removal uses the
                        // object, so urutanSiswa must still point at this student when the reply
                        // arrives.
                        editKelasActivity.kelasSiswaAdapter.removeItem(urutanSiswa);
                        editKelasActivity.siswaDataList.remove(kelasSiswaData);
                        Snackbar.make(editKelasActivity.coordinatorLayout, statusInfo,  Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A JSON error here only prints the stack trace; unlike the other methods, no
                    // toast is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  headers = new HashMap<>();
                headers.put("Token", editKelasActivity.strTokenkey);
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("aksi", "deleteKelasSiswa");
                params.put("siswa_id", kelasSiswaData.getSiswaId());
                params.put("kelas_id", kelasId);
                params.put("admin_language", editKelasActivity.strUserlanguage);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        queue.add(stringRequest);
    }

    /**
     * Renames a class on the server and, after success, in local storage, in
     * editKelasActivity.strKelasnama and in tvKelasnama.
     */
    public void saveEditKelas(final String kelasId, final String namaKelas){
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(editKelasActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/action";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String statusInfo = jsonObject.getString("statusInfo");
                    String dataInfo = jsonObject.getString("dataInfo");

                    // When status is not "failed" and dataInfo is "null", no branch runs: the
                    // loading dialog is already closed and no message appears.
                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(editKelasActivity, cPublic.strWarning, "", statusInfo);
                    } else if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONArray jsonArray = new JSONArray(dataInfo);
                        // Throws on an empty array, so the rename is applied locally only when
                        // dataInfo has at least one entry.
                        JSONObject resultInfo = jsonArray.getJSONObject(0);

                        // Local storage is updated before the in-memory name and label, all from
                        // the namaKelas that was sent.
                        crudKelas.editKelasNama(kelasId, namaKelas);

                        editKelasActivity.strKelasnama = namaKelas;
                        editKelasActivity.tvKelasnama.setText(namaKelas);

                        Snackbar.make(editKelasActivity.coordinatorLayout, statusInfo,  Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  headers = new HashMap<>();
                headers.put("Token", editKelasActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("aksi", "saveEditKelas");
                params.put("kelas_id", kelasId);
                params.put("kelas_classname", namaKelas);
                params.put("admin_language", editKelasActivity.strUserlanguage);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        queue.add(stringRequest);
    }

    /**
     * Sets a class active or inactive; yesNo is sent as value_yesno and then stored locally, where
     * "N" in any case means inactive and any other text means active.
     */
    public void changeAktif(final String kelasId, final String yesNo){
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(editKelasActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/action";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String statusInfo = jsonObject.getString("statusInfo");
                    String dataInfo = jsonObject.getString("dataInfo");

                    // As in saveEditKelas, a "null" dataInfo without a "failed" status changes
                    // nothing and shows no message.
                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(editKelasActivity, cPublic.strWarning, "", statusInfo);
                    } else if (!dataInfo.equalsIgnoreCase("null")) {
                        // This branch does not parse dataInfo, so any value other than "null"
                        // counts as success.
                        crudKelas.editKelasaktif(kelasId, yesNo);

                        // Example: yesNo "n" shows strNo and unchecks swAktif, while "Y" shows
                        // strYes and checks it.
                        editKelasActivity.tvAktif.setText(yesNo.equalsIgnoreCase("N") ? cPublic.strNo : cPublic.strYes);
                        editKelasActivity.swAktif.setChecked(!yesNo.equalsIgnoreCase("N") ? true : false);

                        Snackbar.make(editKelasActivity.coordinatorLayout, statusInfo,  Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  headers = new HashMap<>();
                headers.put("Token", editKelasActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                // aksi picks the operation on the shared action endpoint, as it does in addSiswa,
                // deleteKelasSiswa and saveEditKelas.
                params.put("aksi", "changeAktif");
                params.put("kelas_id", kelasId);
                params.put("value_yesno", yesNo);
                params.put("admin_language", editKelasActivity.strUserlanguage);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        queue.add(stringRequest);
    }
}
