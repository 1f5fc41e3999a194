/*
 * Sends class-editing actions to a server as Volley POST requests and applies each confirmed
 * result to the editKelasActivity screen and, for renames and the active flag, to the local
 * crudKelas store. Each request method shows a loading dialog, builds its own RequestQueue and
 * sends form parameters with a "Token" header. Each response is parsed as JSON with "status",
 * "statusInfo" and "dataInfo" keys: a "failed" status shows a warning dialog, and any other status
 * with a usable dataInfo updates the UI and shows a snackbar. cekKelasEksis checks the local store
 * for a duplicate name first, then either asks for confirmation or calls saveEditKelas directly;
 * cekKelasEksis_nouse makes the same decision from a server reply. All methods share the crudKelas
 * and cPublic helpers and the editKelasActivity reference.
 */
package com.syvifen.catatabsen.ruangkelas.transaction;

import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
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
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.ruangkelas.EditKelasActivity;
import com.syvifen.catatabsen.ruangkelas.pojo.KelasSiswaData;
import com.syvifen.catatabsen.storage.CrudKelas;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * All transaction related to class has saved here
 * */

public class KelasSiswaTransacData_nouse extends EditKelasActivity
{
    /**
     * Field initializers run when the instance is created, so both helpers capture whatever
     * editKelasActivity holds at that moment; a later reassignment of that reference does not
     * reach them.
     */
    CrudKelas crudKelas = new CrudKelas(editKelasActivity);
    CPublic cPublic = new CPublic(editKelasActivity);


    /**
     * Adds students to a class on the server. AllSiswaid is passed through unchanged as one
     * parameter, so any joining of several ids must already be done by the caller. On success the
     * list is reloaded from ambilDataSiswa instead of being edited locally.
     */
    public void addSiswa(String kelas_id, String AllSiswaid)
    {
        // SHOW LOADING DIALOG
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);

        // VOLLEY INITIALIZE
        RequestQueue queue = Volley.newRequestQueue(editKelasActivity);
        // addSiswa, deleteKelasSiswa, saveEditKelas and changeAktif all post to this same
        // endpoint, and the "aksi" parameter picks the action on the server.
        String url = cPublic.strUrlserver + "admin/mobile_class/action";

        // Volley delivers both listeners on the main thread, so they can touch views and show
        // dialogs directly.
        StringRequest volleyRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The dialog is closed before parsing, so every branch below, including the JSON
                // error path, leaves it dismissed.
                cPublic.closeLoadingDialog();
                // CHECK JSON RETURNED DATA
                try
                {
                    // getString throws JSONException if any of the three keys is missing, which
                    // sends control to the catch block. On Android's org.json a JSON null value is
                    // returned as the text "null", so the later dataInfo check treats a real null
                    // and the string "null" the same way.
                    JSONObject jsonRoot = new JSONObject(response);
                    String status = jsonRoot.getString("status");
                    String statusInfo = jsonRoot.getString("statusInfo");
                    String dataInfo = jsonRoot.getString("dataInfo");

                    // Only "failed" (in any letter case) counts as failure; every other status
                    // value, including an unexpected one, takes the success path.
                    if(status.equalsIgnoreCase("failed")){
                        cPublic.showDialogAllow(editKelasActivity, cPublic.strWarning, "", statusInfo);
                    }
                    else{
                        // NOT NULL INFO , SUCCESS
                        if(!dataInfo.equalsIgnoreCase("null")){
                            // refresh list
                            editKelasActivity.ambilDataSiswa();

                            // The snackbar shows the server's own statusInfo text. Its action has
                            // a null listener, so tapping "Action" only dismisses it.
                            Snackbar snackbar = Snackbar.make(editKelasActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG);
                            snackbar.setAction("Action", null).show();
                        }
                        else{
                            // The server reported success but returned no data, so the screen is
                            // not refreshed and only a generic message is shown.
                            Log.e(TAG, "Exception: Data info is null");
                            Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e)
                {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener()
        {
            // Called after the retry policy gives up, or on an HTTP error response, so the loading
            // dialog must be closed here as well.
            @Override
            public void onErrorResponse(VolleyError e)
            {
                cPublic.closeLoadingDialog();
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + e.toString());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        })
        {
            // Headers are rebuilt for every attempt, so a retry sends the token value current at
            // that time.
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Token", editKelasActivity.strTokenkey);

                return params;
            }

            // Volley sends these pairs as a form-encoded POST body; the map is built lazily when
            // the request is sent, not when it is queued.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("aksi", "saveAddsiswa");
                params.put("kelas_id",  kelas_id);
                params.put("allsiswa_id", AllSiswaid);
                params.put("admin_language", editKelasActivity.strUserlanguage);
                return params;
            }
        };
        // Each attempt gets a 30000 ms timeout. Volley's DefaultRetryPolicy adds timeout times
        // multiplier after each failure, so with 1.0 and the default single retry the second
        // attempt waits 60000 ms, about 90 s in total before onErrorResponse runs. A timed-out
        // POST is sent again, so the server can receive the same action twice.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy( 30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f ) );
        // A new queue is created on every call rather than shared across the methods.
        queue.add(volleyRequest);

    }

    /**
     * Removes one student from a class on the server. kelasSiswaData supplies the student id, and
     * kelas_id names the class. No local store is touched; only the counter label and the list row
     * on screen change.
     */
    public void deleteKelasSiswa(final KelasSiswaData kelasSiswaData, final String kelas_id){
        // NO LOCAL DATABASE USED
        // DELETE VIA ONLINE

        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);

        RequestQueue queue = Volley.newRequestQueue(editKelasActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/action";

        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Closed before parsing so it is dismissed whatever the outcome.
                CPublic.closeLoadingDialog();

                // DATA RETURNED PLEASE
                try
                {
                    JSONObject jsonRoot = new JSONObject(response);
                    String status = jsonRoot.getString("status");
                    String statusInfo = jsonRoot.getString("statusInfo");
                    String dataInfo = jsonRoot.getString("dataInfo");

                    // A "failed" status leaves the list and counter unchanged and only shows the
                    // server's statusInfo.
                    if(status.equalsIgnoreCase("failed")){
                        CPublic.showDialogAllow(editKelasActivity, cPublic.strWarning, "", statusInfo);
                    }
                    else{
                        if(!dataInfo.equalsIgnoreCase("null")){
                            // SUCCESS AND DATA INFO GET
                            JSONArray array = new JSONArray(dataInfo);
                            // dataInfo must be a JSON array with at least one object; an empty
                            // array throws JSONException here, and the catch block in this method
                            // only prints the stack trace, so nothing is shown to the user and the
                            // row stays.
                            JSONObject object = array.getJSONObject(0);

                            // The server sends back the new student count, for example "12" after
                            // removing one of 13, and the label shows that value as given rather
                            // than a locally computed count.
                            String totalKelassiswa = object.getString("totalKelassiswa");
                            // The row is then removed at editKelasActivity.positionNow as read
                            // when the response arrives, not when the request was sent, so that
                            // position must still point at the deleted row.
                            editKelasActivity.tvTotalmurid.setText(totalKelassiswa);

                            // DELETE ROW IN RECYCLER VIEW
                            editKelasActivity.kelasSiswaAdapter.removeItem(editKelasActivity.positionNow);

                            Snackbar snackbar = Snackbar.make(editKelasActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG);
                            snackbar.setAction("Action", null).show();
                        }
                        else{
                            // SUCCESS , BUT DATAINFO NULL
                            Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError e)
            {
                // The row stays in the list and the counter is unchanged when the request fails.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + e.toString());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();


            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Token", editKelasActivity.strTokenkey);

                return params;
            }

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // POST TO ONLINE
                params.put("aksi", "deleteKelasSiswa");
                // The student id is read from kelasSiswaData when the body is built, which happens
                // when the request is sent.
                params.put("siswa_id",  kelasSiswaData.getSiswaId());
                params.put("kelas_id",  kelas_id);
                params.put("admin_language", editKelasActivity.strUserlanguage);
                return params;
            }
        };

        strRequest.setRetryPolicy(new DefaultRetryPolicy( 30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f ) );
        queue.add(strRequest);


    }

    /**
     * Asks the server whether the new class name already exists before saving. The reply's first
     * dataInfo object carries "statusEksis": "N" saves at once, and any other value asks the user
     * first. A success reply whose dataInfo is "null" does nothing after the dialog closes.
     */
    public void cekKelasEksis_nouse(final String kelas_id, final String strNamaKelas){
        // No. Use
        // SHOW LOADING DIALOG
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);

        // VOLLEY INITIALIZE
        RequestQueue queue = Volley.newRequestQueue(editKelasActivity);
        // Unlike the other requests, this one goes to a separate check endpoint and sends no
        // "aksi" parameter.
        String url = cPublic.strUrlserver + "admin/mobile_class/cek_kelaseksis";

        StringRequest volleyRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                cPublic.closeLoadingDialog();
                // CHECK JSON RETURNED DATA
                try
                {
                    JSONObject jsonRoot = new JSONObject(response);
                    String status = jsonRoot.getString("status");
                    String statusInfo = jsonRoot.getString("statusInfo");
                    String dataInfo = jsonRoot.getString("dataInfo");

                    if(status.equalsIgnoreCase("failed")){
                        cPublic.showDialogAllow(editKelasActivity, cPublic.strWarning, "", statusInfo);
                    }
                    else{
                        // NOT NULL INFO , SUCCESS
                        if(!dataInfo.equalsIgnoreCase("null")){
                            JSONArray jsonArray = new JSONArray(dataInfo);
                            JSONObject object  = jsonArray.getJSONObject(0);
                            String kelasEksis = object.getString("statusEksis");
                            // Case-insensitive, so "n" also saves directly; any other value, "Y"
                            // or anything else, leads to the confirmation dialog.
                            if(kelasEksis.equalsIgnoreCase("N")){
                                // editing directly
                                saveEditKelas(kelas_id, strNamaKelas);
                            }
                            else{
                                // show dialog, really save it ?
                                AlertDialog.Builder builder;
                                // setCancelable(false) keeps back presses and outside taps from
                                // closing the dialog, so the user must choose continue or cancel.
                                builder = new AlertDialog.Builder(editKelasActivity);
                                builder.setTitle(cPublic.strConfirmation);
                                builder.setMessage(editKelasActivity.getResources().getString(R.string.kelas_saveeksis))
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.all_textlanjut, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The save is a second request that shows its own
                                                // loading dialog.
                                                saveEditKelas(kelas_id, strNamaKelas);
                                            }
                                        })
                                        .setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.show();
                                alert.getWindow().getAttributes();
                                TextView textView = alert.findViewById(android.R.id.message);
                                // findViewById on an AlertDialog finds the message view only after
                                // show() has built the content, which is why the text size is set
                                // after alert.show(). The dimension is in pixels, so
                                // COMPLEX_UNIT_PX applies it without further scaling.
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editKelasActivity.getResources().getDimension(R.dimen.sizeDialogmsg));
                            }
                        }
                    }

                } catch (JSONException e)
                {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError e)
            {
                // No save is attempted if the check fails.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + e.toString());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Token", editKelasActivity.strTokenkey);

                return params;
            }

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("kelas_id", kelas_id);
                params.put("kelas_classname", strNamaKelas);
                params.put("admin_language", editKelasActivity.strUserlanguage);
                return params;
            }
        };

        volleyRequest.setRetryPolicy(new DefaultRetryPolicy( 30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f ) );
        queue.add(volleyRequest);


    }

    /**
     * Renames a class on the server, then, after the server confirms, in the local store and on
     * screen. The local copy is changed only after a success reply, so a failed or unreachable
     * server leaves the local name as it was.
     */
    public void saveEditKelas(final String kelas_id, final String strNamaKelas){
        // SHOW LOADING DIALOG
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);

        // VOLLEY INITIALIZE
        RequestQueue queue = Volley.newRequestQueue(editKelasActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/action";

        StringRequest volleyRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                cPublic.closeLoadingDialog();
                // CHECK JSON RETURNED DATA
                try
                {
                    JSONObject jsonRoot = new JSONObject(response);
                    String status = jsonRoot.getString("status");
                    String statusInfo = jsonRoot.getString("statusInfo");
                    String dataInfo = jsonRoot.getString("dataInfo");

                    if(status.equalsIgnoreCase("failed")){
                        cPublic.showDialogAllow(editKelasActivity, cPublic.strWarning, "", statusInfo);
                    }
                    else{
                        // NOT NULL INFO , SUCCESS
                        if(!dataInfo.equalsIgnoreCase("null")){
                            // The array and its first element are parsed but not read. The parse
                            // still acts as a check: a dataInfo that is not a non-empty array
                            // throws and skips the local update below.
                            JSONArray jsonArray = new JSONArray(dataInfo);
                            JSONObject object  = jsonArray.getJSONObject(0);

                            // UPDATE DATA LOCAL & ACTIVITY
                            crudKelas.editKelasNama(kelas_id, strNamaKelas);
                            // The activity field and the title label are both updated so later
                            // actions on the screen use the new name.
                            editKelasActivity.strKelasnama = strNamaKelas;
                            editKelasActivity.tvKelasnama.setText(strNamaKelas);

                            // SHOW SAVED NOTIFICATION VIA SNACKBAR
                            Snackbar snackbar = Snackbar.make(editKelasActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG);
                            snackbar.setAction("Action", null).show();
                        }
                    }

                } catch (JSONException e)
                {
                    // Reached after the server may already have renamed the class, so the local
                    // name can stay behind until the data is loaded again.
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError e)
            {
                // The old name stays locally and on screen.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + e.toString());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Token", editKelasActivity.strTokenkey);

                return params;
            }

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("aksi", "saveEditKelas");
                params.put("kelas_id", kelas_id);
                params.put("kelas_classname", strNamaKelas);
                params.put("admin_language", editKelasActivity.strUserlanguage);
                return params;
            }
        };

        volleyRequest.setRetryPolicy(new DefaultRetryPolicy( 30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f ) );
        queue.add(volleyRequest);
    }

    /**
     * Sets a class's active flag on the server, then in the local store and on screen. strAktif is
     * sent unchanged as "value_yesno".
     */
    public void changeAktif(final String kelas_id, final String strAktif)
    {
        // SHOW LOADING DIALOG
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);

        // VOLLEY INITIALIZE
        RequestQueue queue = Volley.newRequestQueue(editKelasActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/action";

        StringRequest volleyRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                cPublic.closeLoadingDialog();
                // CHECK JSON RETURNED DATA
                try
                {
                    JSONObject jsonRoot = new JSONObject(response);
                    String status = jsonRoot.getString("status");
                    String statusInfo = jsonRoot.getString("statusInfo");
                    String dataInfo = jsonRoot.getString("dataInfo");

                    if(status.equalsIgnoreCase("failed")){
                        cPublic.showDialogAllow(editKelasActivity, cPublic.strWarning, "", statusInfo);
                    }
                    else{
                        // NOT NULL INFO , SUCCESS
                        if(!dataInfo.equalsIgnoreCase("null")){

                            // SAVE DATA LOCAL & OTHER TEXVIEW
                            crudKelas.editKelasaktif(kelas_id, strAktif);
                            // Only "N", in any case, means inactive. For example, "N" shows strNo
                            // and unchecks the switch, while "Y", "y" or any other text shows
                            // strYes and checks it.
                            editKelasActivity.tvAktif.setText(strAktif.equalsIgnoreCase("N")?cPublic.strNo:cPublic.strYes);
                            // The switch is set to the confirmed value here, so if the user
                            // already toggled it, setting it again only matches what the server
                            // stored.
                            editKelasActivity.swAktif.setChecked(strAktif.equalsIgnoreCase("N")? false :true);

                            // SHOW SAVED NOTIFICATION VIA SNACKBAR
                            Snackbar snackbar = Snackbar.make(editKelasActivity.coordinatorLayout, statusInfo, Snackbar.LENGTH_LONG);
                            snackbar.setAction("Action", null).show();
                        }
                    }

                } catch (JSONException e)
                {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError e)
            {
                // The local flag and the label stay unchanged on failure; whether the switch has
                // already moved depends on the caller.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + e.toString());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Token", editKelasActivity.strTokenkey);

                return params;
            }

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("aksi", "changeAktif");
                params.put("kelas_id", kelas_id);
                params.put("value_yesno", strAktif);
                params.put("admin_language", editKelasActivity.strUserlanguage);
                return params;
            }
        };

        volleyRequest.setRetryPolicy(new DefaultRetryPolicy( 30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f ) );
        queue.add(volleyRequest);

    }

    /**
     * Makes the duplicate-name decision from the local store and needs no network round trip. The
     * local lookup returns a marker string: "Y" (any case) means the name already exists and a
     * confirmation is asked for, and any other value saves at once.
     */
    public void cekKelasEksis(final String kelas_id, final String strNamaKelas){
        String cekKelaseksis = crudKelas.cekKelasEksis(kelas_id, strNamaKelas);

        // Cancel only closes the dialog, so a duplicate name is sent to the server only after the
        // user explicitly confirms.
        if(cekKelaseksis.equalsIgnoreCase("Y")){
            // show dialog, really save it ?
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(editKelasActivity);
            builder.setTitle(cPublic.strConfirmation);
            builder.setMessage(editKelasActivity.getResources().getString(R.string.kelas_saveeksis))
                    .setCancelable(false)
                    .setPositiveButton(R.string.all_textlanjut, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            saveEditKelas(kelas_id, strNamaKelas);
                        }
                    })
                    .setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            // Unlike cekKelasEksis_nouse, the message text size is left at the dialog's default
            // here.
            AlertDialog alert = builder.create();
            alert.show();
        }
        else{
            // With no duplicate found, the save request starts without any prompt.
            saveEditKelas(kelas_id, strNamaKelas);
        }

    }
}
