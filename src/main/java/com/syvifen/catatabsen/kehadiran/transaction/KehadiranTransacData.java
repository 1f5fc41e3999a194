/*
 * Posts attendance-session changes to the server and mirrors each confirmed change into local
 * SQLite storage, the activity's list adapter and the calendar markers. Creating a session sends
 * the form values and stores the returned session and its per-student absence rows. Deleting a
 * session removes its local row and its list entry. Both calls share the same request shape: the
 * same endpoint, selected by the "aksi" form field, a "Token" header, and a loading dialog closed
 * in both success and error callbacks. Every UI and storage step goes through the shared
 * kehadiranActivity reference.
 */
package com.syvifen.catatabsen.kehadiran.transaction;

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
import com.syvifen.catatabsen.kehadiran.KehadiranActivity;
import com.syvifen.catatabsen.kehadiran.pojo.KehadiranData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.others.EventDecorator;
import com.syvifen.catatabsen.storage.CrudAbsen;
import com.syvifen.catatabsen.storage.CrudHadir;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the activity type but does all UI and storage work through the kehadiranActivity
 * reference, not through this instance's own views.
 */
public class KehadiranTransacData extends KehadiranActivity {

    /**
     * Class.class resolves to java.lang.Class, so this tag is always "Class" whichever class logs
     * with it.
     */
    private static final String TAG = Class.class.getSimpleName();
    /**
     * Built from kehadiranActivity as it stands when this object is constructed, because field
     * initializers run after the superclass constructor. The strings and server URL used below are
     * read from this instance.
     */
    CPublic cPublic = new CPublic(kehadiranActivity);


    // ========== REQUEST HADIR =====================================
    public void requestNewHadir(final String hadirTanggal,
                                          final String kelasId,
                                          final String pelajaranId,
                                          final String jamMulai,
                                          final String jamSelesai,
                                          final String informasi)
    {
        // Show loading dialog
        CPublic.showLoadingDialog(kehadiranActivity, "", cPublic.strPleasewait);
        // New request to server
        RequestQueue requestQueue = Volley.newRequestQueue(kehadiranActivity);
        // Both methods post to this one URL and the server tells them apart by the "aksi" value
        // set in getParams.
        String url = cPublic.strUrlserver + "admin/mobile_hadir/action";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                // Volley delivers this callback on the main thread, which is why it can update
                // dialogs, the adapter and the calendar directly.
                @Override
                public void onResponse(String response) {
                    // Close loading dialog
                    CPublic.closeLoadingDialog();
                    // A missing key or malformed body throws JSONException at any step below and
                    // falls through to the generic toast. The loading dialog has already closed by
                    // then.
                    try {
                        JSONObject resObj = new JSONObject(response);
                        String status = resObj.getString("status");
                        String statusInfo = resObj.getString("statusInfo");
                        String dataInfo = resObj.getString("dataInfo");
                        // Only the exact text "failed", in any case, counts as failure and shows
                        // the server's message. Any other status takes the success path.
                        if(status.equalsIgnoreCase("failed")){
                            // Failed response from server
                            CPublic.showDialogAllow(kehadiranActivity, cPublic.strWarning, "", statusInfo);
                        }else{
                            // OK response from server
                            if(!dataInfo.equalsIgnoreCase("null")){
                                // dataInfo arrives as text and is parsed here as an array. Only
                                // element 0 is used.
                                JSONArray respArray = new JSONArray(dataInfo);
                                JSONObject respObject = respArray.getJSONObject(0);

                                // Variable dari respObject
                                String respHadirId = respObject.getString("hadirId");
                                String respHadirTanggal = respObject.getString("hadirTanggal");
                                String respHadirTanggalDB = respObject.getString("hadirTanggalDB");
                                String respJamMulai = respObject.getString("jamMulai");
                                String respJamSelesai = respObject.getString("jamSelesai");
                                String respKelasId = respObject.getString("kelasId");
                                // Strips every backslash from the server text, so a value such as
                                // a\'b becomes a'b. The same applies to the subject name and the
                                // info text below.
                                String respKelasNama = respObject.getString("kelasNama").replace("\\","");
                                String respPelajaranId = respObject.getString("pelajaranId");
                                String respPelajaranNama = respObject.getString("pelajaranNama").replace("\\","");
                                String respHadirInformasi = respObject.getString("hadirInformasi").replace("\\","");
                                // The counts stay as strings, exactly as the server sent them, and
                                // are passed to the list item unchanged.
                                String respTotalHadir = respObject.getString("totalHadir");
                                String respTotalAlfa = respObject.getString("totalAlfa");
                                String respTotalIzin = respObject.getString("totalIzin");
                                String respTotalSakit = respObject.getString("totalSakit");
                                String respDataAbsen = respObject.getString("dataAbsen");

                                // Tambah data kehadiran ke CrudHadir (SQLITE)
                                CrudHadir crudHadir = new CrudHadir(kehadiranActivity);
                                // The local row stores hadirTanggalDB, while the list item and
                                // calendar below use hadirTanggal. They are two forms of the date
                                // from the same response.
                                crudHadir.tambahHadir(
                                        respHadirId,
                                        respHadirTanggalDB,
                                        respJamMulai,
                                        respJamSelesai,
                                        respKelasId,
                                        respKelasNama,
                                        respPelajaranId,
                                        respPelajaranNama,
                                        respHadirInformasi
                                );

                                // KehadiranData baru
                                KehadiranData kehadiranData = new KehadiranData();
                                // Only names, times, info and counts go into the list item. The
                                // class and subject IDs are stored in SQLite only.
                                kehadiranData.setHadirId(respHadirId);
                                kehadiranData.setHadirTanggal(respHadirTanggal);
                                kehadiranData.setHadirJammulai(respJamMulai);
                                kehadiranData.setHadirJamselesai(respJamSelesai);
                                kehadiranData.setHadirRuangkelas(respKelasNama);
                                kehadiranData.setHadirMatapelaran(respPelajaranNama);
                                kehadiranData.setHadirInformasi(respHadirInformasi);
                                kehadiranData.setTotalHadir(respTotalHadir);
                                kehadiranData.setTotalAlfa(respTotalAlfa);
                                kehadiranData.setTotalIzin(respTotalIzin);
                                kehadiranData.setTotalSakit(respTotalSakit);

                                // A JSON null for dataAbsen reads back as the text "null" and
                                // skips storing absence rows. The session itself is still stored
                                // and listed.
                                if(!respDataAbsen.equalsIgnoreCase("null")){
                                    // Tambah data absen kehadiran ke SQLITE
                                    CrudAbsen crudAbsen = new CrudAbsen(kehadiranActivity);
                                    JSONArray dataAbsenArray = new JSONArray(respDataAbsen);
                                    // Each student row is saved under the parent's respHadirId and
                                    // respHadirTanggalDB, not under values from the row itself.
                                    // For a three-element array this makes three tambahAbsen
                                    // calls.
                                    for (int a=0; a < dataAbsenArray.length(); a++) {
                                        JSONObject dataAbsenObject = dataAbsenArray.getJSONObject(a);
                                        crudAbsen.tambahAbsen(
                                                dataAbsenObject.getString("absenId"),
                                                respHadirId,
                                                dataAbsenObject.getString("siswaId"),
                                                dataAbsenObject.getString("siswaFullnama"),
                                                dataAbsenObject.getString("siswaNicknama"),
                                                dataAbsenObject.getString("absenStatus"),
                                                dataAbsenObject.getString("absenStatusinfo"),
                                                dataAbsenObject.getString("absenSudahpanggil"),
                                                respHadirTanggalDB
                                        );
                                    }
                                }

                                // Tambah ke recycleview
                                kehadiranActivity.kehadiranAdapter.addItem(kehadiranActivity.kehadiranAdapter.getItemCount(), kehadiranData);
                                // The item was inserted at the old count, which is the end of the
                                // list, so count-1 is its position. With two items before the
                                // insert, it lands at index 2 and the list scrolls to 2.
                                kehadiranActivity.recycleViewList.smoothScrollToPosition(kehadiranActivity.kehadiranAdapter.getItemCount()-1);
                                // Reattaching the same adapter makes the list rebind its rows
                                // after the insert.
                                kehadiranActivity.recycleViewList.setAdapter(kehadiranActivity.kehadiranAdapter);

                                // Jika total data kehadiran sudah 1 berarti ini data kehadiran pertama
                                // pada tanggal yang dipilih, maka tandai kalender
                                if(respObject.getString("totalDataHadir").equalsIgnoreCase("1")){
                                    // If parsing fails here, the date is not marked, but the list
                                    // item and SQLite rows added above stay.
                                    try {
                                        String dateString = respHadirTanggal;
                                        // The display date must be day/month/four-digit-year text.
                                        // A SimpleDateFormat built this way is lenient, so
                                        // out-of-range fields roll over instead of failing.
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                        Date setDate = sdf.parse(dateString);
                                        // CalendarDay.from takes the Calendar made by the
                                        // activity's own cPublic helper. The day goes into
                                        // datesTandaList, the list the decorator reads.
                                        kehadiranActivity.datesTandaList.add(CalendarDay.from(((KehadiranActivity) kehadiranActivity).cPublic.toCalendar(setDate)));
                                        // Set decorator
                                        kehadiranActivity.calendarView.addDecorator(
                                                new EventDecorator(
                                                        kehadiranActivity.getResources().getColor(R.color.pink_500),
                                                        kehadiranActivity.datesTandaList
                                                )
                                        );
                                        // Forces the calendar to redraw so the new dot shows
                                        // without changing months.
                                        kehadiranActivity.calendarView.invalidateDecorators();

                                    } catch (ParseException e) {
                                        // Only the stack trace records a bad date. The user still
                                        // sees the success snackbar below.
                                        e.printStackTrace();
                                    }
                                }

                                // Show succes response from server
                                Snackbar.make(kehadiranActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }else{
                                // A success status with a null dataInfo still gets the generic
                                // error toast, because nothing was created to show.
                                Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // JSON error
                        Log.e(TAG, "JSONException: " + e.toString());
                        // The user sees one generic message for every JSON failure, and the real
                        // cause goes only to the log.
                        Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog must close here as well. Otherwise a timeout or network failure
                    // would leave it open, since onResponse never runs.
                    CPublic.closeLoadingDialog();
                    // Volley error
                    Log.e(TAG, "VolleyError: " + error.toString());
                    // Covers timeouts, no connection and non-2xx replies, all reported with the
                    // same generic text.
                    Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // The server reads the session token from this header on every call. It is read
                // from the activity when the request is built for sending.
                Map<String, String> headers  = new HashMap<String, String>();
                headers.put("Token", kehadiranActivity.strTokenkey);
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // "saveNewHadir" selects the create action on the shared endpoint. Volley sends
                // these pairs as a form-encoded POST body.
                params.put("aksi", "saveNewHadir");
                params.put("hadir_tanggal", hadirTanggal);
                params.put("hadir_kelasid", kelasId);
                params.put("hadir_pelajaranid", pelajaranId);
                params.put("hadir_jammulai", jamMulai);
                params.put("hadir_jamselesai", jamSelesai);
                params.put("hadir_informasi", informasi);
                // Sends the user's language so that statusInfo comes back in it, and that text is
                // shown directly to the user.
                params.put("admin_language", kehadiranActivity.strUserlanguage);
                return params;
            }
        };
        // Timeout 30 detik
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        // With the policy above, the first attempt waits 30 seconds. One retry is allowed, and its
        // timeout grows by the default backoff multiplier to 60 seconds. Adding the request
        // returns at once, and all results arrive later through the listeners.
        requestQueue.add(postRequest);

    }

    // DELETE HADIR ============================================================
    public void deleteHadir(final KehadiranData kehadiranData){
        // Show loading dialog
        CPublic.showLoadingDialog(kehadiranActivity, "", cPublic.strPleasewait);
        // New request to server
        RequestQueue requestQueue = Volley.newRequestQueue(kehadiranActivity);
        String url = cPublic.strUrlserver + "admin/mobile_hadir/action";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                // Runs on the main thread, as in the create path, and closes the dialog before
                // parsing.
                @Override
                public void onResponse(String response) {
                    // Close loading dialog
                    CPublic.closeLoadingDialog();
                    try {
                        JSONObject resObj = new JSONObject(response);
                        String status = resObj.getString("status");
                        String statusInfo = resObj.getString("statusInfo");
                        String dataInfo = resObj.getString("dataInfo");
                        // As when creating, only the text "failed" counts as failure and shows the
                        // server's message in a dialog.
                        if(status.equalsIgnoreCase("failed")){
                            CPublic.showDialogAllow(kehadiranActivity, cPublic.strWarning, "", statusInfo);
                        }else{
                            // If dataInfo is null on success, nothing happens: no local delete, no
                            // list change and no message.
                            if(!dataInfo.equalsIgnoreCase("null")){
                                JSONArray respArray = new JSONArray(dataInfo);
                                // Only totalDataHadir is read from the first element, to decide
                                // whether the date loses its marker.
                                JSONObject respObject = respArray.getJSONObject(0);

                                // Hapus data kehadiran di database SQLITE
                                CrudHadir crudHadir = new CrudHadir(kehadiranActivity);
                                // Deletes the local row first, so if reading totalDataHadir then
                                // throws, the row is already gone while the list item stays.
                                crudHadir.hapusKelas(kehadiranData.getHadirId());

                                // Jika total data kehadiran telah 0 berarti sudah tidak ada data
                                // kehadiran pada tanggal yang dipilih, maka hapus penandaan pada kalender
                                if(respObject.getString("totalDataHadir").equalsIgnoreCase("0")){
                                    try {
                                        // The item's hadirTanggal is the display-format date, the
                                        // same text the create path parses with this pattern.
                                        String dateString = kehadiranData.getHadirTanggal();
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                        Date setDate = sdf.parse(dateString);
                                        // CalendarDay compares by year, month and day, so removing
                                        // a freshly built instance drops the matching entry from
                                        // the shared list.
                                        kehadiranActivity.datesTandaList.remove(CalendarDay.from(((KehadiranActivity) kehadiranActivity).cPublic.toCalendar(setDate)));
                                        // Set decorator
                                        kehadiranActivity.calendarView.removeDecorator(
                                                new EventDecorator(
                                                        Color.parseColor("#FFA000"),
                                                        kehadiranActivity.datesTandaList)
                                        );
                                        // Redraws the calendar so the change to datesTandaList
                                        // shows at once.
                                        kehadiranActivity.calendarView.invalidateDecorators();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Hapus dari recycleview
                                kehadiranActivity.kehadiranAdapter.removeItem(kehadiranActivity.positionNow);

                                // Show succes response from server
                                Snackbar.make(kehadiranActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        }
                    } catch (JSONException e) {
                        // JSON error
                        Log.e(TAG, "JSONException: " + e.toString());
                        // Reports any parse failure in the delete reply with the same generic
                        // toast as the create path.
                        Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CPublic.closeLoadingDialog();
                    // Volley error
                    Log.e(TAG, "VolleyError: " + error.toString());
                    // Same error handling as the create request: close the dialog, log, then
                    // toast.
                    Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers  = new HashMap<String, String>();
                headers.put("Token", kehadiranActivity.strTokenkey);
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // "saveDeleteHadir" selects the delete action. The server receives both the
                // session ID and its display date.
                params.put("aksi", "saveDeleteHadir");
                params.put("hadir_id", kehadiranData.getHadirId());
                params.put("hadir_tanggal", kehadiranData.getHadirTanggal());
                params.put("admin_language", kehadiranActivity.strUserlanguage);
                return params;
            }
        };
        // Timeout 30 detik
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        // This request uses the same 30-second timeout and single retry as the create request, and
        // it is queued asynchronously.
        requestQueue.add(postRequest);
    }


}
