/*
 * Sends course add, edit and delete actions to the server with Volley and, on success, mirrors
 * each change into SQLite through CrudCourse, into the activity's lists and adapter, and into the
 * shown total. Adding and editing take two steps: requestCekEksisNew or requestCekEksisEdit first
 * asks whether the name is already used, then calls requestNew or requestEdit, directly or after
 * the user confirms. Every request opens the shared loading dialog before queueing and closes it
 * first in both callbacks. Each response is JSON with status, statusInfo and dataInfo, the last
 * holding an array whose first object carries the result.
 */
package com.syvifen.catatabsen.pelajaran.transaction;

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
import com.syvifen.catatabsen.pelajaran.PelajaranActivity;
import com.syvifen.catatabsen.pelajaran.pojo.PelajaranData;
import com.syvifen.catatabsen.storage.CrudCourse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelajaranTransacData extends PelajaranActivity {

    /**
     * Both helpers are built when this object is constructed, from whatever pelajaranActivity
     * holds at that moment.
     */
    CPublic cPublic = new CPublic(pelajaranActivity);    //panggil CPublic Class untuk procedure standard aplikasi
    CrudCourse crudCourse = new CrudCourse(pelajaranActivity);
    private static final String TAG = "Class";

    //cek course eksis atau tidak
    public void requestCekEksisNew (final String namaPelajaran) {
        CPublic.showLoadingDialog(pelajaranActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(pelajaranActivity);
        String url = cPublic.strUrlserver + "admin/mobile_course/cek_courseeksis";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jSon = new JSONObject(response);
                    // getString throws JSONException when a key is missing, which lands in the
                    // catch below and shows the generic error toast.
                    String status = jSon.getString("status");
                    String statusInfo = jSon.getString("statusInfo");
                    // With the platform's org.json, a JSON null in dataInfo comes back as the text
                    // "null", so the check below matches both a JSON null and that literal string.
                    String dataInfo = jSon.getString("dataInfo");

                    // A failed status wins over everything else and shows the server's own
                    // statusInfo in a dialog; dataInfo is only looked at otherwise.
                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(pelajaranActivity, cPublic.strWarning, "", statusInfo);
                    } else if (dataInfo.equalsIgnoreCase("null")){
                        Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    } else {
                        //cek nama course sudah digunakan ato belum
                        JSONArray jSonArray = new JSONArray(dataInfo);
                        // getJSONObject(0) throws on an empty array, so a dataInfo of "[]" ends in
                        // the catch with the generic toast and no save is sent.
                        JSONObject hasil = jSonArray.getJSONObject(0);
                        String statusEksis = hasil.getString("statusEksis");

                        // "N" in any case means the name is free: the activity's input dialog is
                        // closed and the save follows at once; any other value asks the user
                        // first.
                        if (statusEksis.equalsIgnoreCase("N")) {
                            pelajaranActivity.dialog.dismiss();
                            requestNew(namaPelajaran);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(pelajaranActivity);
                            builder.setTitle(cPublic.strConfirmation);
                            String tanya = pelajaranActivity.getResources().getString(R.string.course_saveeksis);

                            // With setCancelable(false) the two buttons are the only way out.
                            // Continue closes the input dialog and saves anyway; Cancel closes
                            // only this confirmation, so the input dialog stays open for another
                            // name.
                            builder.setMessage(tanya)
                                    .setCancelable(false)
                                    .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            pelajaranActivity.dialog.dismiss();
                                            requestNew(namaPelajaran);
                                        }
                                    })
                                    .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts, after the retry, end here, and no local data is
                // touched.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every request sends the activity's token in a Token header, read when Volley
                // builds the request rather than when this method runs.
                headers.put("Token", pelajaranActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // A new course has no id yet, so this check sends an empty pelajaran_id, while
                // requestCekEksisEdit sends the course's own id.
                params.put("pelajaran_id", "");
                params.put("pelajaran_name", namaPelajaran);
                params.put("admin_language", pelajaranActivity.strUserlanguage);
                return params;
            }

        }; //end StringRequest
        // Timeout of 30 s, one retry, multiplier 1.0: Volley grows the timeout by itself times the
        // multiplier. The retry therefore waits up to 60 s, and a dead server gives an error after
        // about 90 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    } //end method


    /**
     * Saves a new course; reached from requestCekEksisNew once the name is free or confirmed. On
     * success the id and active flag come from the server's first result object, while the stored
     * and shown name is the namaPelajaran that was sent.
     */
    public void requestNew(final String namaPelajaran) {
        CPublic.showLoadingDialog(pelajaranActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(pelajaranActivity);
        String url = cPublic.strUrlserver + "admin/mobile_course/action";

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
                        CPublic.showDialogAllow(pelajaranActivity, cPublic.strWarning, "", statusInfo);
                    } else if (dataInfo.equalsIgnoreCase("null")){
                        Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray jSonArray = new JSONArray(dataInfo);
                        JSONObject hasil = jSonArray.getJSONObject(0);
                        // A missing key throws here, before anything local is written, so a
                        // partial result changes nothing.
                        String pelajaranId = hasil.getString("pelajaranId");
                        String pelajaranNama = hasil.getString("pelajaranNama");
                        String pelajaranAktif = hasil.getString("pelajaranAktif");
                        // The total is the server's count, shown as given rather than computed
                        // from the lists.
                        String totalPelajaran = hasil.getString("totalPelajaran");

                        //update sqlite
                        crudCourse.tambahCourse(pelajaranId, namaPelajaran, pelajaranAktif);
                        //update array list
                        PelajaranData pelajaranData = new PelajaranData();
                        pelajaranData.setPelajaranId(pelajaranId);
                        pelajaranData.setPelajaranNama(namaPelajaran);
                        pelajaranData.setPelajaranAktif(pelajaranAktif);
                        //update total course
                        pelajaranActivity.tvTotal.setText(totalPelajaran);

                        //update adapter recycler
                        // After a load the adapter shows a filtered copy of pelajaranDataList, so the
                        // course goes into the full list as well, or the next search loses it.
                        if (pelajaranActivity.pelajaranAdapter.getPelajaranDataList() != pelajaranActivity.pelajaranDataList) {
                            pelajaranActivity.pelajaranDataList.add(pelajaranData);
                        }
                        // Appending at getItemCount puts the course last in whatever list the
                        // adapter holds. When that list is the full list itself, this one add
                        // covers both, which is why the check above skips it. E.g. with a full
                        // list of 10 and a filtered view of 2, the full list gets 11 and the view
                        // 3; with no filter, the one list goes from 10 to 11.
                        pelajaranActivity.pelajaranAdapter.addItem(pelajaranActivity.pelajaranAdapter.getItemCount(), pelajaranData);
                        // After the insert, getItemCount()-1 is the index of the new last row.
                        pelajaranActivity.recycleViewList.smoothScrollToPosition(pelajaranActivity.pelajaranAdapter.getItemCount()-1);
                        pelajaranActivity.recycleViewList.setAdapter(pelajaranActivity.pelajaranAdapter);

                        //show snackbars
                        Snackbar.make(pelajaranActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", pelajaranActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("aksi", "saveNewCourse");
                params.put("pelajaran_name", namaPelajaran);
                params.put("admin_language", pelajaranActivity.strUserlanguage);
                return params;
            }

        }; //end StringRequest
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    } //end method

    //cek course eksis atau tidak
    public void requestCekEksisEdit (final PelajaranData pelajaranData, final String namaPelajaran, final String aktifYN) {
        CPublic.showLoadingDialog(pelajaranActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(pelajaranActivity);
        String url = cPublic.strUrlserver + "admin/mobile_course/cek_courseeksis";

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
                        CPublic.showDialogAllow(pelajaranActivity, cPublic.strWarning, "", statusInfo);
                    } else if (dataInfo.equalsIgnoreCase("null")){
                        Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    } else {
                        //cek nama course sudah digunakan ato belum
                        JSONArray jSonArray = new JSONArray(dataInfo);
                        JSONObject hasil = jSonArray.getJSONObject(0);
                        String statusEksis = hasil.getString("statusEksis");

                        if (statusEksis.equalsIgnoreCase("N")) {
                            pelajaranActivity.dialog.dismiss();
                            requestEdit(pelajaranData, namaPelajaran, aktifYN);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(pelajaranActivity);
                            builder.setTitle(cPublic.strConfirmation);
                            String tanya = pelajaranActivity.getResources().getString(R.string.course_saveeksis);

                            builder.setMessage(tanya)
                                    .setCancelable(false)
                                    .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            pelajaranActivity.dialog.dismiss();
                                            requestEdit(pelajaranData, namaPelajaran, aktifYN);
                                        }
                                    })
                                    .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", pelajaranActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pelajaran_id", pelajaranData.getPelajaranId());
                params.put("pelajaran_name", namaPelajaran);
                params.put("admin_language", pelajaranActivity.strUserlanguage);
                return params;
            }
        }; //end StringRequest
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    } //end method


    /**
     * Saves a changed name and active flag for an existing course. Unlike the add and check flows,
     * a dataInfo of "null" shows nothing here: the loading dialog is already closed and no local
     * data changes.
     */
    public void requestEdit(final PelajaranData pelajaranData, final String namaPelajaran, final String aktifYN) {
        CPublic.showLoadingDialog(pelajaranActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(pelajaranActivity);
        String url = cPublic.strUrlserver + "admin/mobile_course/action";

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
                        CPublic.showDialogAllow(pelajaranActivity, cPublic.strWarning, "", statusInfo);
                    } else if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONArray jSonArray = new JSONArray(dataInfo);
                        // The object's fields are not read; fetching it only makes an empty array
                        // end in the catch before anything local changes.
                        JSONObject hasil = jSonArray.getJSONObject(0);

                        //update sqlite
                        crudCourse.editCourse(pelajaranData.getPelajaranId(), namaPelajaran, aktifYN);
                        //update array list
                        pelajaranData.setPelajaranNama(namaPelajaran);
                        pelajaranData.setPelajaranAktif(aktifYN);
                        //update adapter
                        pelajaranActivity.pelajaranAdapter.notifyDataSetChanged();

                        //show snackbars
                        Snackbar.make(pelajaranActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", pelajaranActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("aksi", "saveEditCourse");
                params.put("pelajaran_id", pelajaranData.getPelajaranId());
                params.put("pelajaran_name", namaPelajaran);
                // aktifYN is sent as given; the adapter later shows the row as inactive only when
                // it equals "N" in any case.
                params.put("pelajaran_aktif", aktifYN);
                params.put("admin_language", pelajaranActivity.strUserlanguage);
                return params;
            }

        }; //end StringRequest
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    } //end method

    /**
     * Deletes a course on the server and then locally. The adapter row is removed by
     * pelajaranActivity.positionNow, not by the object, so that field has to point at this
     * course's row in the adapter's current list.
     */
    public void delete(final PelajaranData pelajaranData) {
        CPublic.showLoadingDialog(pelajaranActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(pelajaranActivity);
        String url = cPublic.strUrlserver + "admin/mobile_course/action";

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
                        CPublic.showDialogAllow(pelajaranActivity, cPublic.strWarning, "", statusInfo);
                    } else if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONArray jSonArray = new JSONArray(dataInfo);
                        JSONObject hasil = jSonArray.getJSONObject(0);

                        //update sqlite
                        crudCourse.hapusCourse(pelajaranData.getPelajaranId());
                        //update total course
                        pelajaranActivity.tvTotal.setText(hasil.getString("totalPelajaran"));
                        //update adapter
                        pelajaranActivity.pelajaranAdapter.removeItem(pelajaranActivity.positionNow);
                        // The adapter may hold a filtered copy; the full list drops the course too.
                        pelajaranActivity.pelajaranDataList.remove(pelajaranData);

                        //show snackbars
                        Snackbar.make(pelajaranActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", pelajaranActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // aksi picks the operation on the shared action endpoint (saveNewCourse,
                // saveEditCourse or saveDeleteCourse), and delete needs only the id.
                params.put("aksi", "saveDeleteCourse");
                params.put("pelajaran_id", pelajaranData.getPelajaranId());
                params.put("admin_language", pelajaranActivity.strUserlanguage);
                return params;
            }

        }; //end StringRequest
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    } //end method

}
