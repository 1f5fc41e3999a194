/*
 * Sends nilai records to a server through Volley POST requests and mirrors each server reply in
 * the activity's list and calendar. Saving a new record takes two steps: requestCekEksisNew asks
 * the server whether a record already exists for the date, class and subject, and only on an "N"
 * reply does it call requestNewNilai, which posts the save and appends the returned row to the
 * adapter. deleteNilai posts the removal of one record and drops the adapter row at the activity's
 * current position. The three methods share the same loading dialog, Token header, language
 * parameter and 30-second retry policy, and they mark or unmark the calendar date based on the
 * server's totalDataNilai count.
 */
package com.syvifen.catatabsen.nilai.transaction;

import android.graphics.Color;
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
import com.syvifen.catatabsen.nilai.NilaiActivity;
import com.syvifen.catatabsen.nilai.pojo.NilaiData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.others.EventDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NilaiTransacData_20220810 extends NilaiActivity {
    /**
     * Class.class names java.lang.Class, so this resolves to "Class" and every log line from this
     * file carries that tag.
     */
    private static final String TAG = Class.class.getSimpleName();
    /**
     * Built from the inherited nilaiActivity when this object is created; it supplies the server
     * base URL and the shared wait, warning and error strings used below.
     */
    CPublic cPublic = new CPublic(nilaiActivity);

    /**
     * Only checks for an existing record; strInfotugas is not sent here and is passed on to
     * requestNewNilai when the check comes back clear.
     */
    public void requestCekEksisNew(String strTanggal,String strIddatakelas, String strIdmapel, String strInfotugas) {

        // The loading dialog opened here is closed first thing in both the success and the error
        // callback, so it comes down whatever the server replies.
        CPublic.showLoadingDialog(nilaiActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(nilaiActivity);
        String url = cPublic.strUrlserver + "admin/mobile_nilai/cek_nilaieksis";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {

                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    String statusInfo = responseObj.getString("statusInfo");
                    String dataInfo = responseObj.getString("dataInfo");

                    // Only "failed", in any letter case, counts as a refusal and shows the
                    // server's statusInfo; every other status value is treated as success.
                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(nilaiActivity, cPublic.strWarning, "", statusInfo);

                    } else {
                        // getString turns a JSON null into the text "null", so this test catches a
                        // null dataInfo; in that case nothing is shown and no save follows.
                        if (!dataInfo.equalsIgnoreCase("null")) {
                            JSONArray jArrayData = new JSONArray(dataInfo);
                            // Only the first array element is read; an empty array throws
                            // JSONException and ends in the generic toast below.
                            JSONObject jObjData = jArrayData.getJSONObject(0);

                            String statusEksis = jObjData.getString("statusEksis");

                            // On "N" the input dialog is dismissed before the save starts, because
                            // requestNewNilai opens its own loading dialog; any other value keeps
                            // the input dialog open and shows the nilai_saveeksis warning instead.
                            if (statusEksis.equalsIgnoreCase("N")) {
                                nilaiActivity.dialog.dismiss();
                                requestNewNilai(strTanggal,strIddatakelas, strIdmapel, strInfotugas);


                            } else {
                                String nilai_saveeksis = nilaiActivity.getResources().getString(R.string.nilai_saveeksis);
                                CPublic.showDialogAllow(nilaiActivity, cPublic.strWarning, "", nilai_saveeksis);
                            }

                        }
                    }

                } catch (JSONException e) {
                    // Reached for unparseable replies, missing keys or an empty data array; the
                    // user sees only the generic error toast.
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            //set headers
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap();
                // Every request in this file sends the activity's token in a "Token" header.
                params.put("Token", nilaiActivity.strTokenkey);

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();

                params.put("nilai_id", "");
                // The check sends only date, class and subject, which are the fields that decide
                // whether a record already exists.
                params.put("nilai_tanggal", strTanggal);
                params.put("nilai_kelasid", strIddatakelas);
                params.put("nilai_pelajaranid", strIdmapel);

                params.put("admin_language", nilaiActivity.strUserlanguage);


                return params;
            }
        };

        // Each attempt may take up to 30000 ms before it times out; Volley then retries using its
        // default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }

    /**
     * Posts aksi saveNewNilai to the shared action endpoint; within this file it is only called
     * after requestCekEksisNew gets an "N" reply.
     */
    public void requestNewNilai(String strTanggal,String strIddatakelas, String strIdmapel, String strInfotugas) {

        CPublic.showLoadingDialog(nilaiActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(nilaiActivity);
        String url = cPublic.strUrlserver + "admin/mobile_nilai/action";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {

                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    String statusInfo = responseObj.getString("statusInfo");
                    String dataInfo = responseObj.getString("dataInfo");

                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(nilaiActivity, cPublic.strWarning, "", statusInfo);

                    } else {
                        if (!dataInfo.equalsIgnoreCase("null")) {
                            JSONArray jArrayData = new JSONArray(dataInfo);
                            JSONObject jObjData = jArrayData.getJSONObject(0);

                            // The calendar mark uses the date the caller passed in, not the
                            // nilaiTanggal the server returns.
                            String nilaiTanggal = strTanggal;

                            NilaiData itemData = new NilaiData();

                            itemData.setNilaiId(jObjData.getString("nilaiId"));
                            itemData.setNilaiTanggal(jObjData.getString("nilaiTanggal"));
                            itemData.setNilaiKelas(jObjData.getString("kelasNama"));
                            itemData.setNilaiMatapelaran(jObjData.getString("pelajaranNama"));
                            itemData.setNilaiTugasinfo(jObjData.getString("nilaiTugasinfo"));


                            // Inserting at getItemCount() appends to the end; with 4 rows the item
                            // goes to index 4, the count becomes 5, and the scroll targets 5 - 1 =
                            // 4, the new last row.
                            nilaiActivity.nilaiAdapter.addItem(nilaiActivity.nilaiAdapter.getItemCount(), itemData);
                            nilaiActivity.recycleViewList.smoothScrollToPosition(nilaiActivity.nilaiAdapter.getItemCount() - 1);
                            nilaiActivity.recycleViewList.setAdapter(nilaiActivity.nilaiAdapter);

                            String totalDataNilai = jObjData.getString("totalDataNilai");

                            // The date is added to datesTandaList only when the server count is
                            // exactly "1"; any other value, such as "2", leaves the calendar as it
                            // was.
                            if (totalDataNilai.equalsIgnoreCase("1")) {

                                Date date = null;

                                try {
                                    // The date text must be day/month/year separated by slashes;
                                    // if parsing fails the stack trace is printed, the list stays
                                    // unchanged and the snackbar below still appears.
                                    date = new SimpleDateFormat("dd/MM/yyyy").parse(nilaiTanggal);

                                    nilaiActivity.datesTandaList.add(CalendarDay.from(nilaiActivity.cPublic.toCalendar(date)));
                                    // Each time, a new pink_500 EventDecorator covering the whole
                                    // shared list is added to the calendar.
                                    nilaiActivity.calendarView.addDecorator(new EventDecorator(nilaiActivity.getResources().getColor(R.color.pink_500), nilaiActivity.datesTandaList));

                                    nilaiActivity.calendarView.invalidateDecorators();

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Success feedback is the server's own statusInfo text; the action has
                            // a null listener, so tapping it only dismisses the bar.
                            Snackbar snackbar = Snackbar.make(nilaiActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG).setAction("Action", null);

                            snackbar.show();

                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            //set headers
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap();
                params.put("Token", nilaiActivity.strTokenkey);

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();

                params.put("aksi", "saveNewNilai");
                // Unlike the existence check, this request also carries the task info text entered
                // by the user.
                params.put("nilai_tanggal", strTanggal);
                params.put("nilai_kelasid", strIddatakelas);
                params.put("nilai_pelajaranid", strIdmapel);
                params.put("nilai_tugasinfo", strInfotugas);

                params.put("admin_language", nilaiActivity.strUserlanguage);


                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }

    /**
     * The record's id and date go to the server, but the row removed locally is
     * nilaiActivity.positionNow, so the caller must set that field to this record's row before
     * calling.
     */
    public void deleteNilai(final NilaiData nilaidata) {

        CPublic.showLoadingDialog(nilaiActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(nilaiActivity);
        String url = cPublic.strUrlserver + "admin/mobile_nilai/action";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {

                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    String statusInfo = responseObj.getString("statusInfo");
                    String dataInfo = responseObj.getString("dataInfo");

                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(nilaiActivity, cPublic.strWarning, "", statusInfo);

                    } else {

                        if (!dataInfo.equalsIgnoreCase("null")) {
                            JSONArray jArrayData = new JSONArray(dataInfo);
                            JSONObject jObjData = jArrayData.getJSONObject(0);

                            // The row is removed as soon as the reply is neither failed nor
                            // "null", before the count is read, so it goes even if the count
                            // parsing below fails.
                            nilaiActivity.nilaiAdapter.removeItem(nilaiActivity.positionNow);

                            String totalDataNilai = jObjData.getString("totalDataNilai");
                            // A count of "0" removes that date's mark from the calendar; any other
                            // count keeps it.
                            if (totalDataNilai.equalsIgnoreCase("0")) {

                                Date date = null;

                                try {
                                    date = new SimpleDateFormat("dd/MM/yyyy").parse(nilaidata.getNilaiTanggal());
                                    // The CalendarDay is rebuilt from the stored date text, so
                                    // removal depends on it being equal to the day entry added
                                    // when the record was saved.
                                    nilaiActivity.datesTandaList.remove(CalendarDay.from(nilaiActivity.cPublic.toCalendar(date)));
                                    nilaiActivity.calendarView.removeDecorator(new EventDecorator(Color.parseColor("#FFA000"), nilaiActivity.datesTandaList));

                                    // Makes the calendar re-run its decorators so the display
                                    // reflects datesTandaList as it now stands.
                                    nilaiActivity.calendarView.invalidateDecorators();

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }


                            Snackbar snackbar = Snackbar.make(nilaiActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG).setAction("Action", null);

                            snackbar.show();


                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.toString());
                Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            //set headers
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap();
                params.put("Token", nilaiActivity.strTokenkey);

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();

                // The delete action is chosen by aksi on the same endpoint used for saving.
                params.put("aksi", "saveDeleteNilai");
                params.put("nilai_id", nilaidata.getNilaiId());
                // The record's date is sent along with its id on every delete request.
                params.put("nilai_tanggal", nilaidata.getNilaiTanggal());

                params.put("admin_language", nilaiActivity.strUserlanguage);


                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }


}
