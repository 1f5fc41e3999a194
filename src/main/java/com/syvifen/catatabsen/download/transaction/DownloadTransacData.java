/*
 * Builds authenticated form POST requests that ask the server for daily, monthly or yearly Excel
 * reports, then hands the returned file to the activity's downloader. Every method runs the same
 * sequence: show the loading dialog, create a Volley queue, and build a StringRequest whose
 * getHeaders adds the token and whose getParams carries the report filters. It then sets a
 * 30-second retry policy and enqueues the request. The listener reads a JSON envelope of status,
 * statusInfo and dataInfo and shows a dialog or starts the download, while the cPublic helper
 * supplies dialogs, message texts and the server base URL throughout.
 */
package com.syvifen.catatabsen.download.transaction;

import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvifen.catatabsen.download.DownloadActivity;
import com.syvifen.catatabsen.others.CPublic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method posts to the same admin/mobile_download/action endpoint; the "aksi" value picks the
 * report. On success, the first file's URL and name from dataInfo go to
 * downloadActivity.downloadFile.
 */
public class DownloadTransacData extends DownloadActivity {

    /**
     * Log tag used by every error log in this class, so all failures from these requests share one
     * tag.
     */
    private static final String TAG = "Class";
    /**
     * Built once per instance from the downloadActivity value present when this object's field
     * initializers run, after the superclass constructor has finished; every request and dialog
     * below goes through this one helper.
     */
    CPublic cPublic = new CPublic(downloadActivity);

    /**
     * Requests the daily report filtered by time, data type and the two ids, sending them as
     * download_waktu, download_tipedata, download_hadirid and download_nilaiid. The work is
     * asynchronous: the method returns as soon as the request is queued, and the outcome arrives
     * later in one of the two listeners.
     */
    public void dailyReqDownload(WebView webView, final String mCrDWaktu, final String mCrDTipedata,
                                 final String mCrDHadirID, final String mCrDNilaiID, final String txtMainBackAction){
        // The dialog is raised before the network call, and every failure branch below closes it;
        // the success branch leaves it open when it calls downloadFile.
        CPublic.showLoadingDialog(downloadActivity,"", cPublic.strPleasewait);
        // The base URL is joined to the path with no separator added, so strUrlserver must already
        // end in a slash for the path to form correctly.
        final String strRequestURL = cPublic.strUrlserver+"admin/mobile_download/action";
        // A fresh queue is created on every call rather than reused across requests.
        final RequestQueue requestQueue = Volley.newRequestQueue(downloadActivity);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                strRequestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        try {
                            // A body that is not a JSON object, or that lacks any of the three
                            // keys, throws JSONException and goes to the catch block.
                            JSONObject dataInfo_job = new JSONObject(ServerResponse);
                            String strStatus = dataInfo_job.getString("status");
                            String strStatusInfo = dataInfo_job.getString("statusInfo");
                            String strDataInfo = dataInfo_job.getString("dataInfo");

                            // Only a status of "failed", in any letter case, counts as an error
                            // here; every other value, including unexpected ones, falls through to
                            // the data branch.
                            if(strStatus.equalsIgnoreCase("failed")){
                                cPublic.closeLoadingDialog();
                                cPublic.showDialogAllow(downloadActivity,cPublic.strWarning,"",strStatusInfo);
                            }
                            else
                            {
                                // A JSON null in dataInfo comes back from getString as the text
                                // "null", so this test separates "no data" from a real array. An
                                // array comes back as its JSON text and is parsed again on the
                                // next line.
                                if(!strDataInfo.equalsIgnoreCase("null"))
                                {
                                    JSONArray dataInfo_json = new JSONArray(strDataInfo);
                                    // Only the first element is read; any further entries in the
                                    // array are ignored. An empty array throws here and ends in
                                    // the catch block.
                                    JSONObject sub_jsonObject = dataInfo_json.getJSONObject(0);
                                    String joNamaFile = sub_jsonObject.getString("namaFile");
                                    String joUrlFile = sub_jsonObject.getString("urlFile");

                                    // The call is made from the Volley response callback, which
                                    // Volley delivers on the main thread by default, so the
                                    // activity can touch its UI from here.
                                    downloadActivity.downloadFile(joUrlFile,joNamaFile);

                                }else
                                {
                                    cPublic.closeLoadingDialog();
                                    // Unlike the other methods, the daily report treats a missing
                                    // dataInfo as an error: it shows the "something wrong" title
                                    // together with the server's own statusInfo text.
                                    cPublic.showDialogAllow(downloadActivity,cPublic.strSomethingwrong,"",strStatusInfo);
                                }
                            }

                        }catch (JSONException e) {
                            // A missing key, bad JSON or an empty dataInfo array all end up here.
                            cPublic.closeLoadingDialog();
                            Log.e(TAG, "JSONException: "+e.toString());
                            Toast.makeText(downloadActivity,cPublic.strSomethingwrong,Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Reached for network failures, non-2xx HTTP responses and timeouts once
                        // the retry allowed by the policy is used up. In each case the dialog is
                        // closed and a generic toast is shown.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: "+volleyError.toString());
                        Toast.makeText(downloadActivity,cPublic.strSomethingwrong,Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            //Token
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read from the activity when Volley builds the request, not when
                // this method is called, so a token changed in between is the one sent.
                headers.put("Token", downloadActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The aksi value selects the server-side report; the remaining keys are the
                // filters for that report.
                params.put("aksi", "dailyDownloadExcel");
                params.put("download_waktu",mCrDWaktu);
                params.put("download_tipedata",mCrDTipedata);
                params.put("download_hadirid",mCrDHadirID);
                params.put("download_nilaiid",mCrDNilaiID);
                // The user's language is sent with every report request, in the same way in each
                // method.
                params.put("admin_language", downloadActivity.strUserlanguage);
                return params;
            }
        };
        // Timeout is 30000 ms with one retry and a backoff multiplier of 1.0. Volley grows the
        // timeout by timeout times multiplier on each retry, so the first attempt waits 30 s and
        // the retry waits 30000 + 30000 × 1.0 = 60000 ms. The worst case is about 90 s before the
        // error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
    /**
     * Sends the same dailyDownloadExcel action but filters by download_kelasid and
     * download_courseid instead of the hadir and nilai ids. It also handles an empty result
     * differently from dailyReqDownload.
     */
    public void dailyReqDownload_nouse(WebView webView, final String mCrDWaktu, final String mCrDTipedata, final String mCrDKelasID, final String mCrDCorseID, final String txtMainBackAction){
        CPublic.showLoadingDialog(downloadActivity,"", cPublic.strPleasewait);
        final String strRequestURL = cPublic.strUrlserver+"admin/mobile_download/action";
        final RequestQueue requestQueue = Volley.newRequestQueue(downloadActivity);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                strRequestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        try {
                            JSONObject dataInfo_job = new JSONObject(ServerResponse);
                            String strStatus = dataInfo_job.getString("status");
                            String strStatusInfo = dataInfo_job.getString("statusInfo");
                            String strDataInfo = dataInfo_job.getString("dataInfo");

                            if(strStatus.equalsIgnoreCase("failed")){
                                cPublic.closeLoadingDialog();
                                cPublic.showDialogAllow(downloadActivity,cPublic.strWarning,"",strStatusInfo);
                            }
                            else
                            {
                                if(!strDataInfo.equalsIgnoreCase("null"))
                                {
                                    JSONArray dataInfo_json = new JSONArray(strDataInfo);
                                    JSONObject sub_jsonObject = dataInfo_json.getJSONObject(0);
                                    String joNamaFile = sub_jsonObject.getString("namaFile");
                                    String joUrlFile = sub_jsonObject.getString("urlFile");

                                    downloadActivity.downloadFile(joUrlFile,joNamaFile);

                                }else
                                {
                                    cPublic.closeLoadingDialog();
                                    // A null dataInfo is reported as an information dialog saying
                                    // no data is available. The server's statusInfo is not shown
                                    // in this branch.
                                    cPublic.showDialogAllow(downloadActivity,cPublic.strInformation,"",cPublic.strDatanoavail);
                                }
                            }

                        }catch (JSONException e) {
                            cPublic.closeLoadingDialog();
                            Log.e(TAG, "JSONException: "+e.toString());
                            Toast.makeText(downloadActivity,cPublic.strSomethingwrong,Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: "+volleyError.toString());
                        Toast.makeText(downloadActivity,cPublic.strSomethingwrong,Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            //Token
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", downloadActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("aksi", "dailyDownloadExcel");
                params.put("download_waktu",mCrDWaktu);
                params.put("download_tipedata",mCrDTipedata);
                params.put("download_kelasid",mCrDKelasID);
                params.put("download_courseid",mCrDCorseID);
                params.put("admin_language", downloadActivity.strUserlanguage);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
    /**
     * Requests the monthly report for the given month, year, data type, class and course.
     * txtYNShwoBlank is forwarded unchanged as download_showblank, so its format must be whatever
     * the server expects.
     */
    public void monthlyReqDownload(WebView webView, final String mCRbulan, final String mCRtahun, final String mCrDTipedata,
                                   final String mCrDKelasID, final String mCrDCorseID, final String txtYNShwoBlank){
        CPublic.showLoadingDialog(downloadActivity,"", cPublic.strPleasewait);
        final String strRequestURL = cPublic.strUrlserver+"admin/mobile_download/action";
        final RequestQueue requestQueue = Volley.newRequestQueue(downloadActivity);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                strRequestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        try {
                            JSONObject dataInfo_job = new JSONObject(ServerResponse);
                            String strStatus = dataInfo_job.getString("status");
                            String strStatusInfo = dataInfo_job.getString("statusInfo");
                            String strDataInfo = dataInfo_job.getString("dataInfo");

                            // A server-declared failure shows the server's statusInfo under the
                            // warning title, the same as in the daily methods.
                            if(strStatus.equalsIgnoreCase("failed")){
                                cPublic.closeLoadingDialog();
                                cPublic.showDialogAllow(downloadActivity,cPublic.strWarning,"",strStatusInfo);
                            }
                            else
                            {
                                if(!strDataInfo.equalsIgnoreCase("null"))
                                {
                                    JSONArray dataInfo_json = new JSONArray(strDataInfo);
                                    JSONObject sub_jsonObject = dataInfo_json.getJSONObject(0);
                                    String joNamaFile = sub_jsonObject.getString("namaFile");
                                    String joUrlFile = sub_jsonObject.getString("urlFile");

                                    downloadActivity.downloadFile(joUrlFile,joNamaFile);
                                }else
                                {
                                    cPublic.closeLoadingDialog();
                                    // As in the class/course daily variant, an absent dataInfo is
                                    // treated as "no data" rather than as an error.
                                    cPublic.showDialogAllow(downloadActivity,cPublic.strInformation,"",cPublic.strDatanoavail);
                                }
                            }

                        }catch (JSONException e) {
                            cPublic.closeLoadingDialog();
                            Log.e(TAG, "JSONException: "+e.toString());
                            Toast.makeText(downloadActivity,cPublic.strSomethingwrong,Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every Volley failure ends the same way: the dialog is closed and a long
                        // toast with the generic message is shown.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: "+volleyError.toString());
                        Toast.makeText(downloadActivity,cPublic.strSomethingwrong,Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            //Token
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", downloadActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The month and year are sent as strings exactly as passed. No range or format
                // check is made on this side.
                params.put("aksi", "monthlyDownloadExcel");
                params.put("download_bulan",mCRbulan);
                params.put("download_tahun",mCRtahun);
                params.put("download_tipedata",mCrDTipedata);
                params.put("download_kelasid",mCrDKelasID);
                params.put("download_courseid",mCrDCorseID);
                // The show-blank flag is the only parameter that the daily methods do not send.
                params.put("download_showblank",txtYNShwoBlank);
                params.put("admin_language", downloadActivity.strUserlanguage);
                return params;
            }
        };
        // Same retry policy as the other methods: 30 s for the first attempt, 60 s for the single
        // retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
    /**
     * The parameter order here is year then month, the reverse of monthlyReqDownload. Callers must
     * match this order, because both values are plain strings and a swap would not be caught at
     * compile time.
     */
    public void yearlyReqDownload(WebView webView, final String mCRtahun,
                                  final String mCRbulan, final String mCrDTipedata, final String mCrDKelasID, final String mCrDCorseID, final String txtYNShwoBlank){
        // The dialog is raised here as in the other methods, but this listener closes it as soon
        // as any response arrives.
        CPublic.showLoadingDialog(downloadActivity,"", cPublic.strPleasewait);
        final String strRequestURL = cPublic.strUrlserver+"admin/mobile_download/action";
        final RequestQueue requestQueue = Volley.newRequestQueue(downloadActivity);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                strRequestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        // The dialog is closed before parsing, so the later closeLoadingDialog
                        // calls in this listener come after it is already closed. On success it is
                        // also gone before downloadFile runs.
                        cPublic.closeLoadingDialog();
                        try {
                            JSONObject dataInfo_job = new JSONObject(ServerResponse);
                            String strStatus = dataInfo_job.getString("status");
                            String strStatusInfo = dataInfo_job.getString("statusInfo");
                            String strDataInfo = dataInfo_job.getString("dataInfo");

                            if(strStatus.equalsIgnoreCase("failed")){
                                cPublic.closeLoadingDialog();
                                cPublic.showDialogAllow(downloadActivity,cPublic.strWarning,"",strStatusInfo);
                            }
                            else
                            {
                                if(!strDataInfo.equalsIgnoreCase("null"))
                                {
                                    // dataInfo is parsed from its string form, so a JSON array
                                    // that arrived as an escaped string and one that arrived as a
                                    // real array both parse the same way.
                                    JSONArray dataInfo_json = new JSONArray(strDataInfo);

                                    JSONObject sub_jsonObject = dataInfo_json.getJSONObject(0);
                                    String joNamaFile = sub_jsonObject.getString("namaFile");
                                    String joUrlFile = sub_jsonObject.getString("urlFile");

                                    // The download starts after the dialog is gone, so nothing
                                    // shows progress between parsing the response and the start of
                                    // downloadFile.
                                    downloadActivity.downloadFile(joUrlFile,joNamaFile);

                                }else
                                {
                                    cPublic.closeLoadingDialog();
                                    cPublic.showDialogAllow(downloadActivity,cPublic.strInformation,"",cPublic.strDatanoavail);
                                }
                            }

                        }catch (JSONException e) {
                            // Closing the dialog again in this branch repeats a call already made
                            // at the top of the listener.
                            cPublic.closeLoadingDialog();
                            Log.e(TAG, "JSONException: "+e.toString());
                            Toast.makeText(downloadActivity,cPublic.strSomethingwrong,Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The error path does not go through the response listener, so this is the
                        // only place the dialog is closed when a yearly request fails.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: "+volleyError.toString());
                        Toast.makeText(downloadActivity,cPublic.strSomethingwrong,Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            //Token
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", downloadActivity.strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The yearly request sends the same set of filter keys as the monthly one; only
                // the aksi value differs, so the server decides which filters it uses.
                params.put("aksi", "yearlyDownloadExcel");
                params.put("download_tahun",mCRtahun);
                params.put("download_bulan",mCRbulan);
                params.put("download_tipedata",mCrDTipedata);
                params.put("download_kelasid",mCrDKelasID);
                params.put("download_courseid",mCrDCorseID);
                params.put("download_showblank",txtYNShwoBlank);
                // The language is read from the activity at the moment the request body is built,
                // in the same way as the token header.
                params.put("admin_language", downloadActivity.strUserlanguage);
                return params;
            }
        };
        // Enqueueing is the last step, so the headers and params above are only evaluated once
        // Volley dispatches the request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
}
