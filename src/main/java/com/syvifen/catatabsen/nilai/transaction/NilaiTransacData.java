/*
 * Sends nilai create and delete actions to the server and applies each confirmed result to the
 * screen that nilaiActivity refers to. Both methods follow the same path: show a loading dialog,
 * POST to the same action URL with an aksi parameter and a Token header, close the dialog in
 * whichever callback runs, then parse a JSON reply with status, statusInfo and dataInfo. On
 * success they change local storage through CrudNilai or CrudNilaiSiswa, then the list adapter,
 * then the calendar decorators, and finally show statusInfo in a Snackbar. A failed status shows a
 * warning dialog, while network or JSON errors are logged and shown as a toast.
 */
package com.syvifen.catatabsen.nilai.transaction;

import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.nilai.NilaiActivity;
import com.syvifen.catatabsen.nilai.pojo.NilaiData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.others.EventDecorator;
import com.syvifen.catatabsen.storage.CrudNilai;
import com.syvifen.catatabsen.storage.CrudNilaiSiswa;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NilaiTransacData extends NilaiActivity {

    /**
     * Tag used by every Log.e call below, for both JSON parse errors and Volley errors.
     */
    private static final String TAG = "Class";

    /**
     * Built from nilaiActivity when this object is created, so it takes whatever nilaiActivity
     * holds at that moment; it supplies the server base URL and the dialog and toast texts.
     */
    CPublic cPublic = new CPublic(nilaiActivity);

    /**
     * Asks the server to create a nilai record from the given date, class id, subject id and task
     * info, and on success stores it and its student rows locally and appends it to the visible
     * list.
     */
    public void requestNewNilai(final String nilaiTanggal, final String kelasId, final String pelajaranId, final String tugasInfo){

        // Shown before the request is queued; each path through both callbacks below closes it
        // first.
        CPublic.showLoadingDialog(nilaiActivity, "", cPublic.strPleasewait);

        // A new request queue is created on every call rather than shared between calls.
        RequestQueue requestQueue = Volley.newRequestQueue(nilaiActivity);
        String url = cPublic.strUrlserver+"admin/mobile_nilai/action";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Closed before any parsing, so the dialog is also dismissed when the reply turns
                // out not to be valid JSON.
                CPublic.closeLoadingDialog();

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // getString throws JSONException when a key is absent, which lands in the
                    // catch at the end and shows the generic error toast.
                    String status = jsonObject.getString("status");
                    String statusInfo = jsonObject.getString("statusInfo");
                    String dataInfo = jsonObject.getString("dataInfo");

                    // Only a status of failed, in any letter case, counts as an error; any other
                    // status value is handled as success.
                    if (status.equalsIgnoreCase("failed")) {

                        CPublic.showDialogAllow(nilaiActivity, cPublic.strWarning, "", statusInfo);

                    } else {

                        // A JSON null comes back from getString as the text null, which is treated
                        // as an unusable reply and shown as the generic error toast.
                        if (!dataInfo.equalsIgnoreCase("null")){

                            JSONArray jsonArray = new JSONArray(dataInfo);
                            // Only the first element of the dataInfo array is read; any further
                            // elements are ignored.
                            JSONObject dataNilai = jsonArray.getJSONObject(0);

                            String nilaiId = dataNilai.getString("nilaiId");
                            String nilaiTanggal = dataNilai.getString("nilaiTanggal");
                            // Two forms of the date are kept: nilaiTanggalDB goes into local
                            // storage, while nilaiTanggal goes into the list item and is later
                            // parsed with the dd/MM/yyyy pattern.
                            String nilaiTanggaldb = dataNilai.getString("nilaiTanggalDB");
                            String kelasId = dataNilai.getString("kelasId");
                            // Backslashes are stripped from the text fields before they are stored
                            // or shown.
                            String kelasNama = dataNilai.getString("kelasNama").replace("\\", "");
                            String pelajaranId = dataNilai.getString("pelajaranId");
                            String pelajaranNama = dataNilai.getString("pelajaranNama").replace("\\", "");
                            String tugasInfo = dataNilai.getString("nilaiTugasinfo").replace("\\", "");
                            String dataNiswa = dataNilai.getString("dataNiswa");

                            CrudNilai crudNilai = new CrudNilai(nilaiActivity);
                            // The local row is written before the student rows and before the list
                            // changes.
                            crudNilai.tambahNilai(nilaiId, nilaiTanggaldb, kelasId, kelasNama, pelajaranId, pelajaranNama, tugasInfo);

                            NilaiData nilaiData = new NilaiData();
                            nilaiData.setNilaiId(nilaiId);
                            nilaiData.setNilaiTanggal(nilaiTanggal);
                            nilaiData.setNilaiKelas(kelasNama);
                            nilaiData.setNilaiMatapelaran(pelajaranNama);
                            nilaiData.setNilaiTugasinfo(tugasInfo);

                            // When dataNiswa is null the record is still stored and listed, just
                            // without any student rows.
                            if (!dataNiswa.equalsIgnoreCase("null")){

                                CrudNilaiSiswa crudNilaiSiswa = new CrudNilaiSiswa(nilaiActivity);

                                JSONArray jsonArray1 = new JSONArray(dataNiswa);
                                for (int x=0; x<jsonArray1.length(); x++){

                                    JSONObject dataObjSiswa = jsonArray1.getJSONObject(x);

                                    String niswaId = dataObjSiswa.getString("niswaId");
                                    String siswaId = dataObjSiswa.getString("siswaId");
                                    String nilaikSiswaFullnama = dataObjSiswa.getString("siswaFullnama");
                                    String nilaikSiswaNicknama = dataObjSiswa.getString("siswaNicknama");
                                    String nilaikSiswaNilai = dataObjSiswa.getString("niswaNilai");

                                    // Each student row is stored with the parent nilaiId and the
                                    // database form of the date.
                                    crudNilaiSiswa.tambahNiswa(niswaId, nilaiId, siswaId, nilaikSiswaFullnama, nilaikSiswaNicknama, nilaikSiswaNilai, nilaiTanggaldb);

                                }

                            }

                            // Appends at the end: with three items the new one goes to index 3,
                            // and the scroll target below, count minus one, is then also 3.
                            nilaiActivity.nilaiAdapter.addItem(nilaiActivity.nilaiAdapter.getItemCount(), nilaiData);
                            nilaiActivity.recycleViewList.smoothScrollToPosition(nilaiActivity.nilaiAdapter.getItemCount()-1);
                            // Sets the same adapter on the list again after the insert and scroll.
                            nilaiActivity.recycleViewList.setAdapter(nilaiActivity.nilaiAdapter);

                            String totalDataNilai = dataNilai.getString("totalDataNilai");
                            // The date is marked on the calendar only when the server reports
                            // totalDataNilai exactly as 1; any other count leaves the calendar as
                            // it is.
                            if (totalDataNilai.equalsIgnoreCase("1")){
                                try {
                                    // A date that does not match dd/MM/yyyy is only printed; the
                                    // stored rows and the list item added above remain.
                                    Date nDate1 = new SimpleDateFormat("dd/MM/yyyy").parse(nilaiTanggal);
                                    nilaiActivity.datesTandaList.add(CalendarDay.from(nilaiActivity.cPublic.toCalendar(nDate1)));
                                    // A new pink decorator is added over the whole marked-date
                                    // list, followed by a redraw of the decorators.
                                    nilaiActivity.calendarView.addDecorator(new EventDecorator(nilaiActivity.getResources().getColor(R.color.pink_500), nilaiActivity.datesTandaList));
                                    nilaiActivity.calendarView.invalidateDecorators();

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            Snackbar.make(nilaiActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();

                        } else {
                            Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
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
        }
        ) {
            // Each request carries the user's token key in a Token header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", nilaiActivity.strTokenkey);
                return headers;
            }

            // The server picks the action from aksi and answers in the user's language from
            // admin_language.
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("aksi", "saveNewNilai");
                params.put("nilai_tanggal", nilaiTanggal);
                params.put("nilai_kelasid", kelasId);
                params.put("nilai_pelajaranid", pelajaranId);
                params.put("nilai_tugasinfo", tugasInfo);
                params.put("admin_language", nilaiActivity.strUserlanguage);
                return params;
            }
        };

        // Each attempt waits up to 30000 ms, that is 30 seconds, with Volley's default retry count
        // and backoff multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

    /**
     * Asks the server to delete the given record and, once confirmed, removes it from local
     * storage, from the calendar marks when needed, and from the list.
     */
    public void deleteNilai(final NilaiData nilaiData){

        CPublic.showLoadingDialog(nilaiActivity, "", cPublic.strPleasewait);

        RequestQueue requestQueue = Volley.newRequestQueue(nilaiActivity);
        String url = cPublic.strUrlserver+"admin/mobile_nilai/action";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Closed first, as in requestNewNilai, so that JSON errors also dismiss the
                // dialog.
                CPublic.closeLoadingDialog();

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    String statusInfo = jsonObject.getString("statusInfo");
                    String dataInfo = jsonObject.getString("dataInfo");


                    if (status.equalsIgnoreCase("failed")) {

                        CPublic.showDialogAllow(nilaiActivity, cPublic.strWarning, "", statusInfo);

                    } else {

                        // Unlike requestNewNilai, a null dataInfo here shows nothing further: no
                        // toast, no Snackbar, and no change to storage or the list.
                        if (!dataInfo.equalsIgnoreCase("null")){

                            JSONArray jsonArray = new JSONArray(dataInfo);
                            JSONObject dataNilai = jsonArray.getJSONObject(0);

                            CrudNilai crudNilai = new CrudNilai(nilaiActivity);
                            // Local deletion uses only the record's id and happens before the
                            // calendar and list are updated.
                            crudNilai.hapusNilai(nilaiData.getNilaiId());

                            String totalDataNilai = dataNilai.getString("totalDataNilai");
                            // The date's mark is removed only when the server reports
                            // totalDataNilai exactly as 0; any other count keeps the mark.
                            if (totalDataNilai.equalsIgnoreCase("0")){
                                try {
                                    // The record's own nilaiTanggal must be in dd/MM/yyyy form; on
                                    // a parse error the mark stays, but the list item is still
                                    // removed below.
                                    Date nDate1 = new SimpleDateFormat("dd/MM/yyyy").parse(nilaiData.getNilaiTanggal());
                                    nilaiActivity.datesTandaList.remove(CalendarDay.from(nilaiActivity.cPublic.toCalendar(nDate1)));
                                    nilaiActivity.calendarView.removeDecorator(new EventDecorator(Color.parseColor("#FFA000"), nilaiActivity.datesTandaList));
                                    nilaiActivity.calendarView.invalidateDecorators();
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            // Removes the row at positionNow, not the row found from nilaiData, so
                            // the caller must set positionNow to this record's row before calling.
                            nilaiActivity.nilaiAdapter.removeItem(nilaiActivity.positionNow);
                            Snackbar.make(nilaiActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG).setAction("Action", null).show();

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
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", nilaiActivity.strTokenkey);
                return headers;
            }

            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Sends the record's id and date with the saveDeleteNilai action.
                params.put("aksi", "saveDeleteNilai");
                params.put("nilai_id", nilaiData.getNilaiId());
                params.put("nilai_tanggal", nilaiData.getNilaiTanggal());
                params.put("admin_language", nilaiActivity.strUserlanguage);
                return params;
            }
        };

        // Same timeout and retry settings as requestNewNilai: 30 seconds per attempt, with default
        // retries and backoff.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

}
