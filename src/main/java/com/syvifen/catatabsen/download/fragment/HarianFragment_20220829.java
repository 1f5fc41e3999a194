/*
 * Builds a daily-download form in which the user picks a date, a data type, an attendance entry, a
 * class and a course, then starts a download that is rendered through the embedded WebView. Each
 * row opens a single-choice dialog whose entries come either from local SQLite tables or from
 * Volley POST requests to the server, depending on the stored sync preference. The chosen ids and
 * labels are kept in fields and TextViews that later feed the download request. onCreateView must
 * run allElement before allListener, because every listener reads the views, preferences and
 * helpers that allElement assigns.
 */
package com.syvifen.catatabsen.download.fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.download.DownloadActivity;
import com.syvifen.catatabsen.download.transaction.DownloadTransacData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by DownloadActivity; all state lives in instance fields plus one static activity
 * reference, and nothing is saved across view recreation.
 */
public class HarianFragment_20220829 extends Fragment {
    /**
     * Log tag used by the JSON and Volley error handlers below.
     */
    public static final String TAG = "Class";
    View view;
    /**
     * Assigned in allElement from getActivity(); every dialog, toast, request queue and resource
     * lookup goes through it, so no listener may fire before allElement has run.
     */
    public static DownloadActivity downloadActivity;
    CPublic cPublic;
    AbsenPrefmanager absenPrefmanager;
    DatabaseHelper databaseHelper;
    public CoordinatorLayout coordinatorLayout;
    LinearLayout linWaktu, linTipedata, linPilihdata, linKelas, linCourse;
    TextView tvTipedata, tvDate, tvPilihdata, tvKelas, tvCourse, tvOpenfile;
    CardView cvDownload;
    Switch swOpenfile;
    public WebView myWebView;
    private AdView mAdView;
    /**
     * Filled from AbsenPrefmanager in allElement. strSyncdata equal to "Y" (any case) routes the
     * class and course lists to SQLite; any other value routes them to the server and lets
     * ambilPilihdata query the server.
     */
    public String strTokenkey, strUserlanguage, strShowAds, strSyncdata,
            strPilihtipedata, strBelumpilihkelas, strBelumpilihcourse;
    /**
     * Formatted once when the fragment instance is created; the dd/MM/yyyy pattern is what
     * showDatePicker later parses by fixed character positions.
     */
    String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    /**
     * txtKelasid and txtCourseid start as "" in allElement and are set only by the class and
     * course dialogs; klikBtnDownload treats an empty txtKelasid as no class chosen.
     */
    String txtTipedata, txtKelasid, txtKelasnama, txtCourseid, txtCoursenama;
    /**
     * Parallel lists filled by the attendance request: index i of the id list belongs to the text
     * at index i of the class list.
     */
    ArrayList<String> hadirIdList = new ArrayList<>();
    ArrayList<String> hadirKelasList = new ArrayList<>();
    ArrayList<String> hadirCourseList = new ArrayList<>();
    /**
     * Parallel id and name lists for classes, cleared and refilled on each successful load so the
     * dialog position maps back to the matching id.
     */
    ArrayList<String> kelasIdList = new ArrayList<>();
    ArrayList<String> kelasNamaList = new ArrayList<>();
    /**
     * Parallel id and name lists for courses; both loaders put a "-" placeholder at index 0 before
     * the real rows.
     */
    ArrayList<String> courseIdList = new ArrayList<>();
    ArrayList<String> courseNamaList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = _inflater.inflate(R.layout.fragment_harian_20220829, _container, false);
        // Order matters: allListener dereferences views and fields that allElement assigns, so
        // swapping these calls would throw a NullPointerException on the first listener setup.
        allElement();
        allListener();
        return view;
    }

    private void allElement() {
        // The cast throws ClassCastException if this fragment is hosted by any other activity
        // type.
        downloadActivity = (DownloadActivity) getActivity();
        cPublic = new CPublic(downloadActivity);
        absenPrefmanager = new AbsenPrefmanager(downloadActivity);
        databaseHelper = new DatabaseHelper(downloadActivity);
        // Preferences are read once per view creation, so a change made elsewhere is seen only
        // after the view is rebuilt.
        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");
        strBelumpilihkelas = downloadActivity.getResources().getString(R.string.download_notselectclass);
        strBelumpilihcourse = downloadActivity.getResources().getString(R.string.download_notselectcourse);
        strPilihtipedata = downloadActivity.getResources().getString(R.string.download_choosedatatype);
        // Empty ids mark "nothing selected yet"; the download click checks txtKelasid against "".
        txtKelasid = "";
        txtCourseid = "";
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        linWaktu = view.findViewById(R.id.linWaktu);
        linTipedata = view.findViewById(R.id.linTipedata);
        linPilihdata = view.findViewById(R.id.linPilihdata);
        linKelas = view.findViewById(R.id.linKelas);
        linCourse = view.findViewById(R.id.linCourse);
        tvTipedata = view.findViewById(R.id.tvTipedata);
        tvDate = view.findViewById(R.id.tvDate);
        tvPilihdata = view.findViewById(R.id.tvPilihdata);
        tvKelas = view.findViewById(R.id.tvKelas);
        tvCourse = view.findViewById(R.id.tvCourse);
        tvOpenfile = view.findViewById(R.id.tvOpenfile);
        swOpenfile = view.findViewById(R.id.swOpenfile);
        cvDownload = view.findViewById(R.id.cvDownload);
        myWebView = view.findViewById(R.id.webPage);
        // The default data type is entry 0 of the resource array, in resource order;
        // ambilPilihdata compares txtTipedata against that same entry to decide whether to call
        // the server.
        txtTipedata = findTipedataDisplay(0);
        tvTipedata.setText(findTipedataDisplay(0));
        // The date label must keep the dd/MM/yyyy layout, because showDatePicker reads day, month
        // and year from fixed substrings of this text.
        tvDate.setText(currentDate);
        // The WebView is handed to DownloadTransacData in klikBtnDownload, so its JavaScript and
        // chrome client settings apply to whatever that helper loads.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient() {
        });
        mAdView = view.findViewById(R.id.adView);
        // Banner display is delegated to CPublic together with the stored ad preference value.
        CPublic.showAdsBanner(mAdView, strShowAds);
    }

    private void allListener() {
        // Each form row opens its own chooser; the row layouts, not the TextViews inside them,
        // receive the clicks.
        linWaktu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDate);
            }
        });
        linTipedata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ambilDataTipedata();
            }
        });
        linPilihdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ambilPilihdata();
            }
        });
        linKelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klikBtnKelas();
            }
        });
        linCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klikBtnCourse();
            }
        });
        // The switch only changes the label text; klikBtnDownload sends tvOpenfile's text
        // (CPublic's yes or no string), not the switch state itself.
        swOpenfile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Toast.makeText(downloadActivity, "isChecked: " + isChecked, Toast.LENGTH_LONG).show();
                tvOpenfile.setText(isChecked ? cPublic.strYes : cPublic.strNo);
            }
        });
        cvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write permission the request is made with request code 1 and nothing is
                // downloaded; the download only starts on a later tap once the permission is held.
                if (!CPublic.isWriteStorage(downloadActivity)) {
                    ActivityCompat.requestPermissions(downloadActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    klikBtnDownload();
                }
            }
        });

    }

    /**
     * Shows the data types as a single-choice dialog; tapping a row stores the choice both in
     * txtTipedata and in the tvTipedata label, then closes the dialog.
     */
    public void ambilDataTipedata() {
        TextView myMsg = new TextView(downloadActivity);
        myMsg.setText(strPilihtipedata);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        myMsg.setPadding(0, 20, 0, 20);
        myMsg.setTextSize(18f);
        myMsg.setTextColor(Color.BLACK);
        myMsg.setTypeface(null, Typeface.BOLD);
        AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
        builder.setCustomTitle(myMsg);
        List<String> listArray = Arrays.asList(downloadActivity.getResources().getStringArray(R.array.download_arrtipedata));
        final String[] listTipeDisp = listArray.toArray(new String[listArray.size()]);
        // The array is sorted so binarySearch can find the current label. For example, resource
        // order ["b","a","c"] becomes ["a","b","c"], and label "b" gives index 1. The dialog
        // therefore lists types alphabetically rather than in resource order, and a label that is
        // not in the array gives a negative index, so no row is pre-checked.
        Arrays.sort(listTipeDisp);
        int checked = Arrays.binarySearch(listTipeDisp, tvTipedata.getText().toString());//index of the tipedata choice
        builder.setSingleChoiceItems(listTipeDisp, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the sorted array, the same array the dialog displays, so the
                // stored text always matches the tapped row.
                txtTipedata = listTipeDisp[which];
                tvTipedata.setText(listTipeDisp[which]);
                dialog.dismiss();
            }
        });
        // With cancel disabled, only a row tap or the Cancel button, attached as the positive
        // button, closes the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //klik btncancel
                dialog.dismiss();
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the data-type label at the given position in resource order (unsorted, unlike the
     * dialog); an index past the array end throws ArrayIndexOutOfBoundsException.
     */
    public String findTipedataDisplay(int index) {
        List<String> listArray = Arrays.asList(downloadActivity.getResources().getStringArray(R.array.download_arrtipedata));
        String[] listTipeDisp = listArray.toArray(new String[listArray.size()]);
        return listTipeDisp[index];
    }

    /**
     * Opens a date picker preset to the date already shown in the label and writes the picked date
     * back in the same format.
     */
    private void showDatePicker(TextView textView) {
        final Calendar date = Calendar.getInstance();
        String sdate = String.valueOf(textView.getText());
        // Parsing relies on exact positions: "05/09/2022" gives day 5, month 9-1=8 (Calendar
        // months start at 0) and year 2022. Text in any other layout throws NumberFormatException
        // or StringIndexOutOfBoundsException.
        int day = Integer.parseInt(sdate.substring(0, 2));
        int month = Integer.parseInt(sdate.substring(3, 5)) - 1;
        int year = Integer.parseInt(sdate.substring(6, 10));


        DatePickerDialog datePickerDialog = new DatePickerDialog(downloadActivity,

                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selyear, int selmonth, int selday) {
                        date.set(selyear, selmonth, selday);
                        // The picker reports a 0-based month, hence +1. Padding to two digits
                        // keeps the label parseable on the next open: selday 5 and selmonth 8 in
                        // 2022 give "05/09/2022".
                        String strdateSelected = "" + String.format("%02d", selday) + "/"
                                + String.format("%02d", selmonth + 1) + "/"
                                + selyear;
                        tvDate.setText(strdateSelected);
                        // The attendance choices depend on the date sent as download_waktu, so any
                        // earlier selection is reset to "-" when the date changes.
                        tvPilihdata.setText("-");
                    }

                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Does nothing when sync is "Y". Otherwise only the first data type (resource index 0,
     * compared case-insensitively) triggers the server request; the second type matches its own
     * branch, which makes no call.
     */
    private void ambilPilihdata() {
        if (!strSyncdata.equalsIgnoreCase("Y")) {
            String stt1 = findTipedataDisplay(0);
            String stt2 = findTipedataDisplay(1);
            if (txtTipedata.equalsIgnoreCase(stt1)) {
                ambilPilihdatakehadiranServer();
            } else if (txtTipedata.equalsIgnoreCase(stt2)) {
            }
        }
    }

    /**
     * POSTs the date, type label and language to get_menupilihdata and turns the returned dataInfo
     * array into one multi-line text per attendance entry for a single-choice dialog; a "null"
     * dataInfo shows a no-data toast instead.
     */
    private void ambilPilihdatakehadiranServer() {
        CPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(downloadActivity);
        String url = cPublic.strUrlserver + "admin/mobile_download/get_menupilihdata";
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //close loading dialog
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String _dataInfo = jObj.getString("dataInfo");
                            // getString turns a JSON null into the text "null", which is why the
                            // check compares against that string rather than testing for null.
                            if (!_dataInfo.equalsIgnoreCase("null")) {//jika ada data
                                // Clearing first keeps repeated opens from appending duplicates to
                                // the parallel lists.
                                hadirIdList.clear();
                                hadirKelasList.clear();
                                JSONArray jarray = new JSONArray(_dataInfo);
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject jsonObj = jarray.getJSONObject(i);

                                    // An empty course name is shown as "-" so the line never ends
                                    // in a bare colon.
                                    String strTxtCourse = downloadActivity.getResources().getString(R.string.all_course) + " : " +
                                            (jsonObj.getString("pelajaranNama").equalsIgnoreCase("") ? "-" :
                                                    jsonObj.getString("pelajaranNama"));
                                    String strTxtTime = downloadActivity.getResources().getString(R.string.all_time) + " : " +
                                            jsonObj.getString("hadirJammulai")
                                            + " - " + jsonObj.getString("hadirJamselesai");

                                    // The <br> tags become line breaks once Html.fromHtml parses
                                    // them, and String.valueOf flattens the result to plain text.
                                    // For kelasNama "7A", an empty pelajaranNama and times "07:00"
                                    // to "08:00", the entry reads "7A", then "<course label> : -",
                                    // then "<time label> : 07:00 - 08:00" on three lines.
                                    String txtinfo =
                                            jsonObj.getString("kelasNama")
                                                    + "<br>" + strTxtCourse
                                                    + "<br>" + strTxtTime;

                                    String finalinfo = String.valueOf(Html.fromHtml(txtinfo));

                                    hadirIdList.add(jsonObj.getString("hadirId"));
                                    hadirKelasList.add(finalinfo);
                                }
                                TextView myMsg = new TextView(downloadActivity);
                                myMsg.setText(downloadActivity.getResources().getString(R.string.all_chooseclass));
                                myMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                                myMsg.setPadding(0, 20, 0, 20);
                                myMsg.setTextSize(18f);
                                myMsg.setTextColor(Color.BLACK);
                                myMsg.setTypeface(null, Typeface.BOLD);
                                AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                                builder.setCustomTitle(myMsg);
                                final String[] listHadiridDisp = hadirIdList.toArray(new String[hadirIdList.size()]);
                                final String[] listHadirkelasnamaDisp = hadirKelasList.toArray(new String[hadirKelasList.size()]);
                                // indexOf pre-checks the entry currently shown in tvPilihdata; the
                                // reset text "-" matches nothing, so it returns -1 and no row is
                                // pre-checked.
                                int checked = Arrays.asList(listHadirkelasnamaDisp).indexOf(
                                        tvPilihdata.getText().toString());//index of the nama choice
                                builder.setSingleChoiceItems(listHadirkelasnamaDisp, checked, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        tvPilihdata.setText(listHadirkelasnamaDisp[which]);
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //klik btncancel
                                        dialog.dismiss();
                                    }

                                });
                                AlertDialog dialog = builder.create();
                                // The list view exists once create() has run, so its divider can
                                // be styled before show().
                                ListView listView = dialog.getListView();
                                listView.setDivider(new ColorDrawable(downloadActivity.getResources().getColor(R.color.grey_300)));
                                listView.setDividerHeight(1);
                                dialog.show();

                            } else {
                                Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closing the loading dialog on error too means a failed request never leaves the
                // wait spinner on screen.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            // Every request in this fragment sends the stored token in a "Token" header.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", strTokenkey);//sending token to server
                return headers;
            }

            // Volley reads these form parameters when it builds the request body, so they reflect
            // the date and type labels as they are at dispatch time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("download_waktu", tvDate.getText().toString());
                params.put("download_tipedata", tvTipedata.getText().toString());
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        // Each call builds a fresh RequestQueue through Volley.newRequestQueue rather than reusing
        // one.
        queue.add(jsonObjectRequest);
    }


    /**
     * The sync preference decides the source of the class list: "Y" (any case) reads the local
     * mst_kelas table, and any other value asks the server.
     */
    private void klikBtnKelas() {
        if (strSyncdata.equalsIgnoreCase("Y")) {
            ambilDataKelasSqlite();
        } else {
            ambilDataKelasServer();
        }
    }

    /**
     * The query runs synchronously on the calling (UI) thread, so the loading dialog opens and
     * closes within this one call.
     */
    private void ambilDataKelasSqlite() {
        CPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String sortby = "kelas_nama";
        // SELECT * is read positionally below: column 0 is taken as the class id and column 1 as
        // the name, so this depends on mst_kelas column order.
        String sqlstr = "SELECT * FROM " + "mst_kelas"
                + " ORDER BY ''+" + sortby + " ASC;";
        Cursor cursor = db.rawQuery(sqlstr, null);
        // An empty table shows the no-data toast; the cursor is closed after either branch.
        if (cursor.getCount() > 0) {
            kelasIdList.clear();
            kelasNamaList.clear();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String s1 = cursor.getString(0);
                String s2 = cursor.getString(1);
                kelasIdList.add(s1);
                kelasNamaList.add(s2);
            }
            final String[] listKelasidDisp = kelasIdList.toArray(new String[kelasIdList.size()]);
            final String[] listKelasnamaDisp = kelasNamaList.toArray(new String[kelasNamaList.size()]);
            TextView myMsg = new TextView(downloadActivity);
            myMsg.setText(downloadActivity.getResources().getString(R.string.all_chooseclass));
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            myMsg.setPadding(0, 20, 0, 20);
            myMsg.setTextSize(18f);
            myMsg.setTextColor(Color.BLACK);
            myMsg.setTypeface(null, Typeface.BOLD);
            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(myMsg);
            int checked = Arrays.asList(listKelasnamaDisp).indexOf(
                    tvKelas.getText().toString());//index of the nama choice
            builder.setSingleChoiceItems(listKelasnamaDisp, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes both arrays alike because ids and names were appended in the
                    // same loop, so the stored id belongs to the shown name.
                    txtKelasid = listKelasidDisp[which];
                    txtKelasnama = listKelasnamaDisp[which];
                    tvKelas.setText(txtKelasnama);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //klik btncancel
                    dialog.dismiss();
                }

            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        cursor.close();
        CPublic.closeLoadingDialog();
    }

    /**
     * Fetches classes from get_datakelas. dataInfo is an object whose dataKelas field holds the
     * array. Unlike the attendance request, a "null" at either level simply shows nothing, with no
     * toast.
     */
    private void ambilDataKelasServer() {
        CPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(downloadActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/get_datakelas";
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //close loading dialog
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String _dataInfo = jObj.getString("dataInfo");
                            if (!_dataInfo.equalsIgnoreCase("null")) {//jika ada data
                                JSONObject jObjDataKelas = new JSONObject(_dataInfo);
                                String _dataKelas = jObjDataKelas.getString("dataKelas");
                                if (!_dataKelas.equalsIgnoreCase("null")) {//jika ada data
                                    // Lists are cleared only after both "null" checks pass, so an
                                    // empty response keeps the previously loaded classes.
                                    kelasIdList.clear();
                                    kelasNamaList.clear();
                                    JSONArray jarray = new JSONArray(_dataKelas);
                                    for (int i = 0; i < jarray.length(); i++) {
                                        JSONObject jsonObj = jarray.getJSONObject(i);
                                        kelasIdList.add(jsonObj.getString("kelasId"));
                                        kelasNamaList.add(jsonObj.getString("kelasNama"));
                                    }
                                    TextView myMsg = new TextView(downloadActivity);
                                    myMsg.setText(downloadActivity.getResources().getString(R.string.all_chooseclass));
                                    myMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                                    myMsg.setPadding(0, 20, 0, 20);
                                    myMsg.setTextSize(18f);
                                    myMsg.setTextColor(Color.BLACK);
                                    myMsg.setTypeface(null, Typeface.BOLD);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                                    builder.setCustomTitle(myMsg);
                                    final String[] listKelasidDisp = kelasIdList.toArray(new String[kelasIdList.size()]);
                                    final String[] listKelasnamaDisp = kelasNamaList.toArray(new String[kelasNamaList.size()]);
                                    // Pre-checks the class already shown in tvKelas; a label not
                                    // in the new list gives -1 and nothing is pre-checked.
                                    int checked = Arrays.asList(listKelasnamaDisp).indexOf(
                                            tvKelas.getText().toString());//index of the nama choice
                                    builder.setSingleChoiceItems(listKelasnamaDisp, checked, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            txtKelasid = listKelasidDisp[which];
                                            txtKelasnama = listKelasnamaDisp[which];
                                            tvKelas.setText(txtKelasnama);
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //klik btncancel
                                            dialog.dismiss();
                                        }

                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }

                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", strTokenkey);//sending token to server
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends "N" for kelas_shownonaktif together with the user language.
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        queue.add(jsonObjectRequest);
    }


    /**
     * Same routing as the class chooser: sync "Y" reads mst_course locally, and anything else asks
     * the server.
     */
    private void klikBtnCourse() {
        if (strSyncdata.equalsIgnoreCase("Y")) {
            ambilDataPelajaranSqlite();
        } else {
            ambilDataPelajaranServer();
        }
    }

    /**
     * Loads courses from mst_course, reading column 0 as id and column 1 as name, and prepends a
     * "-" placeholder so the user can choose no course.
     */
    private void ambilDataPelajaranSqlite() {
        CPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String sortby = "course_name";
        String sqlstr = "SELECT * FROM " + "mst_course" +
                " ORDER BY ''+" + sortby + " ASC;";
        Cursor cursor = db.rawQuery(sqlstr, null);
        if (cursor.getCount() > 0) {
            courseIdList.clear();
            courseNamaList.clear();
            //default blank
            courseIdList.add("0");
            courseNamaList.add("-");
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String s1 = cursor.getString(0);
                String s2 = cursor.getString(1);
                courseIdList.add(s1);
                courseNamaList.add(s2);
            }
            TextView myMsg = new TextView(downloadActivity);
            myMsg.setText(downloadActivity.getResources().getString(R.string.all_choosecourse));
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            myMsg.setPadding(0, 20, 0, 20);
            myMsg.setTextSize(18f);
            myMsg.setTextColor(Color.BLACK);
            myMsg.setTypeface(null, Typeface.BOLD);
            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(myMsg);
            final String[] listCourseidDisp = courseIdList.toArray(new String[courseIdList.size()]);
            final String[] listCoursenamaDisp = courseNamaList.toArray(new String[courseNamaList.size()]);
            // A label of "-" matches the placeholder at index 0, so a cleared course choice is
            // pre-checked as that row.
            int checked = Arrays.asList(listCoursenamaDisp).indexOf(
                    tvCourse.getText().toString());//index of the nama choice
            builder.setSingleChoiceItems(listCoursenamaDisp, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing the placeholder stores its id "0" in txtCourseid rather than
                    // leaving it empty.
                    txtCourseid = listCourseidDisp[which];
                    txtCoursenama = listCoursenamaDisp[which];
                    tvCourse.setText(txtCoursenama);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //klik btncancel
                    dialog.dismiss();
                }

            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        cursor.close();
        CPublic.closeLoadingDialog();
    }

    /**
     * Fetches courses from get_datacourse, where dataInfo holds a dataPelajaran array. As in the
     * class request, a "null" at either level shows nothing and keeps the old lists.
     */
    public void ambilDataPelajaranServer() {
        CPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(downloadActivity);
        String url = cPublic.strUrlserver + "admin/mobile_course/get_datacourse";
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //close loading dialog
                        CPublic.closeLoadingDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String _dataInfo = jObj.getString("dataInfo");
                            if (!_dataInfo.equalsIgnoreCase("null")) {//jika ada data
                                JSONObject jObjDataPelajaran = new JSONObject(_dataInfo);
                                String _dataPelajaran = jObjDataPelajaran.getString("dataPelajaran");
                                if (!_dataPelajaran.equalsIgnoreCase("null")) {//jika ada data
                                    courseIdList.clear();
                                    courseNamaList.clear();
                                    //default blank
                                    courseIdList.add("00000000000");
                                    courseNamaList.add("-");
                                    JSONArray jarray = new JSONArray(_dataPelajaran);
                                    for (int i = 0; i < jarray.length(); i++) {
                                        JSONObject jsonObj = jarray.getJSONObject(i);
                                        courseIdList.add(jsonObj.getString("pelajaranId"));
                                        courseNamaList.add(jsonObj.getString("pelajaranNama"));
                                    }
                                    TextView myMsg = new TextView(downloadActivity);
                                    myMsg.setText(downloadActivity.getResources().getString(R.string.all_choosecourse));
                                    myMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                                    myMsg.setPadding(0, 20, 0, 20);
                                    myMsg.setTextSize(18f);
                                    myMsg.setTextColor(Color.BLACK);
                                    myMsg.setTypeface(null, Typeface.BOLD);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                                    builder.setCustomTitle(myMsg);
                                    final String[] listCourseidDisp = courseIdList.toArray(new String[courseIdList.size()]);
                                    final String[] listCoursenamaDisp = courseNamaList.toArray(new String[courseNamaList.size()]);
                                    // Pre-checks the course shown in tvCourse; "-" maps to the
                                    // placeholder at index 0.
                                    int checked = Arrays.asList(listCoursenamaDisp).indexOf(
                                            tvCourse.getText().toString());//index of the nama choice
                                    builder.setSingleChoiceItems(listCoursenamaDisp, checked, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            txtCourseid = listCourseidDisp[which];
                                            txtCoursenama = listCoursenamaDisp[which];
                                            tvCourse.setText(txtCoursenama);
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //klik btncancel
                                            dialog.dismiss();
                                        }

                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }

                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", strTokenkey);//sending token to server
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the same two parameters as the class request.
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        queue.add(jsonObjectRequest);
    }

    /**
     * Requires a chosen class; the course id goes through unchanged, so it may be "" if the course
     * dialog was never used, or a placeholder id. The date, the data-type label and the open-file
     * label are passed as their displayed text, together with the WebView that the helper uses.
     */
    private void klikBtnDownload() {
        if (txtKelasid.equalsIgnoreCase("")) {//cek jika txtKelasid masih kosong
            Toast.makeText(downloadActivity, strBelumpilihkelas, Toast.LENGTH_LONG).show();
        } else {
            DownloadTransacData downloadTransacData = new DownloadTransacData();
            downloadTransacData.dailyReqDownload_nouse(
                    myWebView,
                    tvDate.getText().toString(), tvTipedata.getText().toString(),
                    txtKelasid, txtCourseid,
                    tvOpenfile.getText().toString());
        }
    }
}
