/*
 * Runs a daily download screen: the user picks a date, a data type from the download_arrtipedata
 * array and then one record of that type, and the download card passes those choices to
 * DownloadTransacData together with the embedded WebView. The records offered come either from the
 * local SQLite tables mst_hadir and mst_nilai or from a POST to the server, depending on whether
 * the keySyncdata preference equals "Y". Views and fields hold the shared state: tvDate,
 * tvTipedata, tvPilihdata and tvOpenfile carry the visible text that is later sent, and txtHadirid
 * or txtNilaiid keep the id of the picked record. onCreateView has to run allElement before
 * allListener, because every listener reads views and preference strings that allElement loads.
 * Changing the date or the type puts "-" back into tvPilihdata, and klikBtnDownload reads that
 * text as "nothing picked".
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

import com.android.volley.AuthFailureError;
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

import java.text.ParseException;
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
 * Fragment meant to live inside DownloadActivity. allElement casts getActivity() to that class, so
 * hosting it in any other activity fails with a ClassCastException as the view is created.
 */
public class HarianFragment extends Fragment {

    /**
     * Tag used by every Log.e call in the JSON and Volley error paths below.
     */
    public static final String TAG = "Class";
    View view;
    /**
     * Static, so all instances share it. Each onCreateView overwrites it with the current host,
     * and every dialog, toast, resource lookup, database helper and Volley queue in this class
     * goes through it.
     */
    public static DownloadActivity downloadActivity;
    CPublic cPublic;
    AbsenPrefmanager absenPrefmanager;
    DatabaseHelper databaseHelper;

    private AdView mAdView;
    public WebView myWebView;
    /**
     * Filled from AbsenPrefmanager and resources in allElement. strSyncdata decides between the
     * SQLite and server paths in ambilPilihdata, klikBtnKelas and klikBtnCourse, and a match is
     * made only when it equals "Y" in any letter case.
     */
    public String strTokenkey, strUserlanguage, strShowAds, strSyncdata, strBelumpilihdata, strPilihtipedata;
    /**
     * txtTipedata mirrors the type label and is what ambilPilihdata compares against. txtHadirid
     * and txtNilaiid start empty and are set only by the record-picking dialogs, and
     * klikBtnDownload passes both of them on.
     */
    String txtTipedata,txtHadirid, txtNilaiid;
    /**
     * Evaluated once, when the fragment object is built, in dd/MM/yyyy form. That fixed-width
     * layout is what showDatePicker later cuts apart by character position.
     */
    String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());

    public CoordinatorLayout coordinatorLayout;
    LinearLayout linWaktu,linTipedata,linPilihdata;
    TextView tvDate,tvTipedata,tvPilihdata,tvOpenfile;
    Switch swOpenfile;
    CardView cvDownload;
    /**
     * hadirIdList and pilihDataList are parallel: entry i of pilihDataList is the display text for
     * the id at entry i of hadirIdList. The selection dialogs rely on this to turn a clicked row
     * into an id.
     */
    ArrayList<String> hadirIdList = new ArrayList<>();
    ArrayList<String> pilihDataList = new ArrayList<>();

    /**
     * Pairs with pilihDataList in the same way, but for mst_nilai records. pilihDataList is
     * shared, so it holds whichever type was loaded last.
     */
    ArrayList<String> nilaiIdList = new ArrayList<>();

    /**
     * Class ids and names, kept index-aligned and refilled by ambilDataKelasSqlite or
     * ambilDataKelasServer.
     */
    ArrayList<String> kelasIdList = new ArrayList<>();
    ArrayList<String> kelasNamaList = new ArrayList<>();

    /**
     * Course ids and names, kept index-aligned. Index 0 always holds a fixed "-" entry placed
     * before the real rows.
     */
    ArrayList<String> courseIdList = new ArrayList<>();
    ArrayList<String> courseNamaList = new ArrayList<>();

    /**
     * The framework recreates fragments through a public no-argument constructor, so all setup is
     * left to onCreateView.
     */
    public HarianFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates fragment_harian, then wires fields before listeners. Reversing the two calls would
     * leave the listeners with null views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_harian, container, false);
        allElement();
        allListener();
        return view;
    }

    /**
     * Resolves the host, helpers, preference strings and views, and sets the first type and
     * today's date as defaults. It runs on every view creation, so each recreation also resets
     * both record ids.
     */
    private void allElement() {
        downloadActivity = (DownloadActivity) getActivity();
        cPublic = new CPublic(downloadActivity);
        absenPrefmanager = new AbsenPrefmanager(downloadActivity);
        databaseHelper = new DatabaseHelper(downloadActivity);

        // Every value is read again from AbsenPrefmanager on each view creation. A preference
        // change therefore takes effect the next time the view is built.
        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");
        strBelumpilihdata = downloadActivity.getResources().getString(R.string.download_notselectdata);
        strPilihtipedata = downloadActivity.getResources().getString(R.string.download_choosedatatype);

        // Both ids start empty, so a download can never carry an id left over from an earlier
        // view.
        txtHadirid = "";
        txtNilaiid = "";


        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        linWaktu = view.findViewById(R.id.linWaktu);
        linTipedata = view.findViewById(R.id.linTipedata);
        linPilihdata = view.findViewById(R.id.linPilihdata);
        tvTipedata = view.findViewById(R.id.tvTipedata);
        tvDate = view.findViewById(R.id.tvDate);
        tvPilihdata = view.findViewById(R.id.tvPilihdata);
        tvOpenfile = view.findViewById(R.id.tvOpenfile);
        swOpenfile = view.findViewById(R.id.swOpenfile);
        cvDownload = view.findViewById(R.id.cvDownload);

        myWebView = view.findViewById(R.id.webPage);

        // The default type is entry 0 of the unsorted resource array. ambilPilihdata compares
        // against that same entry to pick the mst_hadir path.
        txtTipedata = findTipedataDisplay(0);

        tvTipedata.setText(findTipedataDisplay(0));
        // Starting with currentDate keeps tvDate in the dd/MM/yyyy form that showDatePicker parses
        // by position.
        tvDate.setText(currentDate);

        //aktifkan webview untuk javascript
        myWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled, and a plain WebChromeClient is attached, on the same WebView that
        // klikBtnDownload hands to dailyReqDownload.
        myWebView.setWebChromeClient(new WebChromeClient(){});


        mAdView = view.findViewById(R.id.adView);
        // The raw keyShowAds preference text is handed to CPublic together with the banner view.
        CPublic.showAdsBanner(mAdView, strShowAds);


    } // end allElement



    /**
     * Connects the five interactive views. All of them depend on fields that allElement has
     * already set.
     */
    private void allListener() {

        linWaktu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes tvDate itself, so the picker both reads the starting date from this view
                // and writes the chosen date back into it.
                showDatePicker(tvDate);
            }
        });

        linTipedata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the type chooser, which rewrites tvTipedata and txtTipedata.
                ambilDataTipedata();
            }
        });

        linPilihdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Which list appears depends on txtTipedata and strSyncdata at the moment of the
                // tap, not at the moment the view was built.
                ambilPilihdata();
            }
        });

        // The label text strYes or strNo, not the switch state, is what klikBtnDownload later
        // sends as the open-file flag.
        swOpenfile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Toast.makeText(downloadActivity, "isChecked: "+isChecked, Toast.LENGTH_LONG).show();
                tvOpenfile.setText(isChecked ? cPublic.strYes : cPublic.strNo);
            }
        });

        cvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download starts only when write permission is already held. If it is not,
                // this tap only requests it with request code 1, and the user has to tap again
                // once it is granted.
                if(!CPublic.isWriteStorage(downloadActivity))
                {
                    ActivityCompat.requestPermissions(downloadActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                else
                {
                    klikBtnDownload();
                }

            }
        });

    } // end allListener



    /**
     * Shows the type list as a single-choice dialog and pre-checks the current type. The list is
     * sorted alphabetically for display, while findTipedataDisplay still works on resource order;
     * this is harmless because every comparison uses the text, not the index.
     */
    public void ambilDataTipedata(){
        final TextView title = new TextView(downloadActivity);
        title.setText(strPilihtipedata);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 20, 0, 20);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);

        AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
        builder.setCustomTitle(title);

        List<String> listTipeDisp = Arrays.asList(downloadActivity.getResources().getStringArray(R.array.download_arrtipedata));
        // A sorted copy is made because Arrays.binarySearch below only gives a correct index on a
        // sorted array.
        final String[] listTipeDisp_sort = listTipeDisp.toArray(new String[listTipeDisp.size()]);
        Arrays.sort(listTipeDisp_sort);
        // tvTipedata only ever holds entries from this same array, so the search normally finds
        // it. The index it returns points into the sorted copy that the dialog displays.
        builder.setSingleChoiceItems(listTipeDisp_sort, Arrays.binarySearch(listTipeDisp_sort,tvTipedata.getText().toString()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets both the field and the label, because ambilPilihdata reads the field while
                // the request bodies read the label. Resetting tvPilihdata to "-" marks any
                // earlier record choice as void.
                txtTipedata = listTipeDisp_sort[which];
                tvTipedata.setText(listTipeDisp_sort[which]);
                tvPilihdata.setText("-");
                dialog.dismiss();
            }
        });
        // The dialog cannot be dismissed by tapping outside it; it closes only through a choice or
        // the cancel button.
        builder.setCancelable(false);
        builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Returns the nth entry in resource order, not sorted order. Only indices 0 and 1 are used
     * here; an n past the end of the array throws ArrayIndexOutOfBoundsException.
     */
    public String findTipedataDisplay(int n){
        List<String> arrList = Arrays.asList(downloadActivity.getResources().getStringArray(R.array.download_arrtipedata));
        String[] arrList2 = arrList.toArray(new String[arrList.size()]);
        return arrList2[n];
    }


    /**
     * Opens a DatePickerDialog preset to the date currently shown in txtView and writes the new
     * choice back to it. The parse expects exactly dd/MM/yyyy: characters 0–1 give the day, 3–4
     * the month and 6–9 the year.
     */
    private void showDatePicker(final TextView txtView) {
        final Calendar date = Calendar.getInstance();
        String strDate = String.valueOf(txtView.getText());
        int day = Integer.parseInt(strDate.substring(0,2));
        // One is subtracted because DatePickerDialog counts months from 0. A label month of 12
        // becomes 11 here, and onDateSet adds the 1 back.
        int month = Integer.parseInt(strDate.substring(3,5)) -1;
        int year = Integer.parseInt(strDate.substring(6,10));

        DatePickerDialog dialog = new DatePickerDialog(downloadActivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // %02d pads one-digit values, so d=5 and m=0 print as "05" and "01". This
                        // keeps the label fixed-width for the next substring parse.
                        date.set(y,m,d);
                        String print_day = String.format("%02d", d);
                        String print_month = String.format("%02d", m+1);
                        String print_year = String.valueOf(y);
                        txtView.setText(print_day+"/"+print_month+"/"+print_year);
                        // A new date invalidates the record chosen for the old date, so the label
                        // goes back to "-".
                        tvPilihdata.setText("-");
                    } // end dateSet
                }, year, month, day);
        dialog.show();
    }


    /**
     * Sends the tap to one of four loaders, chosen by data source and by which of the first two
     * array entries txtTipedata matches. If it matches neither entry, nothing happens.
     */
    private void ambilPilihdata(){
        String tipekehadiran = findTipedataDisplay(0), tipenilai = findTipedataDisplay(1);
        if(strSyncdata.equalsIgnoreCase("Y"))
        {
            if(txtTipedata.equalsIgnoreCase(tipekehadiran))
            {
                ambilPilihdatakehadiranSqlite();
            }
            else if(txtTipedata.equalsIgnoreCase(tipenilai))
            {
                ambilPilihdatanilaiSqlite();
            }
        }
        else
        {
            if(txtTipedata.equalsIgnoreCase(tipekehadiran))
            {
                ambilPilihdatakehadiranServer();
            }
            else if(txtTipedata.equalsIgnoreCase( tipenilai))
            {
                ambilPilihdatanilaiServer();
            }
        }
    }


    /**
     * Lists the mst_hadir rows for the shown date and lets the user pick one, which sets
     * txtHadirid. The date label is reformatted to yyyy-MM-dd because the query compares that text
     * directly with hadir_tanggal.
     */
    private void ambilPilihdatakehadiranSqlite(){
        cPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        Date date = null;
        try {
            date = new SimpleDateFormat("dd/MM/yyyy").parse(tvDate.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String tanggalReq = new SimpleDateFormat("yyyy-MM-dd").format(date);

        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        String sqlQuery =   "SELECT * FROM "+ "mst_hadir"+" WHERE "+"hadir_tanggal"+" = ? " +
                            "ORDER BY "+"hadir_id"+" ASC ;";
        // The date is bound through the ? placeholder rather than built into the SQL string.
        Cursor cursor = sqLiteDatabase.rawQuery(sqlQuery, new String[]{tanggalReq});
        // The lists are cleared only when rows exist. With no rows, a "no data" toast is shown and
        // the old list contents stay as they were.
        if(cursor.getCount() > 0){
            hadirIdList.clear();
            pilihDataList.clear();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                // Columns are read by position from SELECT *, so these indices follow the table's
                // column order: 0 id, 2 and 3 start and end time, 5 class name and 7 course name.
                // Reordering the columns in the schema would shift every value.
                String hadirId = cursor.getString(0);
                String hadirJammulai = cursor.getString(2);
                String hadirJamselesai = cursor.getString(3);
                String kelasNama = cursor.getString(5);
                String pelajaranNama = cursor.getString(7);
                // An empty course name is displayed as "-" instead of a blank.
                String displayPelajaran = downloadActivity.getResources().getString(R.string.all_course)+" : "+(pelajaranNama.equalsIgnoreCase("") ? "-"
                        : pelajaranNama);
                String displayWaktu = downloadActivity.getResources().getString(R.string.all_time)+" : "+hadirJammulai+" - "+hadirJamselesai;
                String displayNamakelas = kelasNama;
                // Html.fromHtml turns each <br> into a line break, and String.valueOf flattens the
                // result into a plain three-line string. Any markup inside the names is
                // interpreted as well.
                String displayPilihdata = String.valueOf(Html.fromHtml( displayNamakelas+"<br>"+
                                                                        displayPelajaran+"<br>"+
                                                                        displayWaktu ));

                hadirIdList.add(hadirId);
                pilihDataList.add(displayPilihdata);

            }

            final TextView title = new TextView(downloadActivity);
            title.setText(downloadActivity.getResources().getString(R.string.all_choosedata));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 20, 0, 20);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(title);

            // Copies the lists into arrays captured by the click listener, so the dialog works on
            // a fixed snapshot taken at this moment.
            String[] listHadiridDisp = hadirIdList.toArray(new String[hadirIdList.size()]);
            String[] listPilihdataDisp = pilihDataList.toArray(new String[pilihDataList.size()]);

            // Pre-checks the row whose text equals the current label. After a reset the label is
            // "-", indexOf returns -1 and no row is checked; two rows with identical text would
            // match only the first.
            builder.setSingleChoiceItems(listPilihdataDisp, Arrays.asList(listPilihdataDisp).indexOf(tvPilihdata.getText().toString()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Because the lists are parallel, the clicked row index gives the matching
                    // hadir id directly.
                    txtHadirid = listHadiridDisp[which];
                    tvPilihdata.setText(listPilihdataDisp[which]);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();

            // kasih pembatas antar item
            ListView listView = dialog.getListView();
            // Adds a grey_300 line, 1 pixel high, between the multi-line rows so that neighbouring
            // records are easy to tell apart.
            listView.setDivider(new ColorDrawable(downloadActivity.getResources().getColor(R.color.grey_300)));
            listView.setDividerHeight(1);

            dialog.show();


        }
        else
        {
            Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }

        // The query runs synchronously, so the loading dialog closes right after the selection
        // dialog or toast appears.
        cPublic.closeLoadingDialog();



    }

    /**
     * Server counterpart of ambilPilihdatakehadiranSqlite, and asynchronous: the list is built
     * only inside onResponse. Each call creates a new Volley queue.
     */
    private void ambilPilihdatakehadiranServer(){
        cPublic.showLoadingDialog(downloadActivity,"",cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(downloadActivity);
        String myUrl = cPublic.strUrlserver+"admin/mobile_download/get_menupilihdata";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is closed before any parsing, so it closes even if a
                // JSONException follows.
                cPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    // getString returns the text "null" both for a JSON null and for a literal
                    // "null" string, so this single test covers both ways the server can report no
                    // data.
                    String dataInfo = jsonObjectData.getString("dataInfo");
                    if(!dataInfo.equalsIgnoreCase("null"))
                    {
                        hadirIdList.clear();
                        pilihDataList.clear();

                        // dataInfo is itself JSON array text and is parsed a second time. A
                        // missing key in any item throws JSONException, which ends in the
                        // strSomethingwrong toast.
                        JSONArray jsonArrayInfo = new JSONArray(dataInfo);
                        for (int i = 0; i < jsonArrayInfo.length(); i++) {
                            JSONObject jsonObjectInfo = jsonArrayInfo.getJSONObject(i);

                            String displayPelajaran = downloadActivity.getResources().getString(R.string.all_course)+" : "
                                    +(jsonObjectInfo.getString("pelajaranNama").equalsIgnoreCase("") ? "-" : jsonObjectInfo.getString("pelajaranNama"));
                            String displayWaktu = downloadActivity.getResources().getString(R.string.all_time)+" : "
                                    +jsonObjectInfo.getString("hadirJammulai")+" - "
                                    +jsonObjectInfo.getString("hadirJamselesai");
                            String displayNamakelas = jsonObjectInfo.getString("kelasNama");
                            String displayPilihdata = String.valueOf(Html.fromHtml( displayNamakelas+"<br>"+
                                                                                    displayPelajaran+"<br>"+
                                                                                    displayWaktu ));

                            // The server's hadirId goes into hadirIdList at the same index as its
                            // display text, which keeps the two lists aligned for the click
                            // handler.
                            hadirIdList.add(jsonObjectInfo.getString("hadirId"));
                            pilihDataList.add(displayPilihdata);
                        }

                        final TextView title = new TextView(downloadActivity);
                        title.setText(downloadActivity.getResources().getString(R.string.all_choosedata));
                        title.setGravity(Gravity.CENTER);
                        title.setPadding(0, 20, 0, 20);
                        title.setTextSize(18);
                        title.setTextColor(Color.BLACK);
                        title.setTypeface(null, Typeface.BOLD);

                        AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                        builder.setCustomTitle(title);

                        final String[] listHadiridDisp = hadirIdList.toArray(new String[hadirIdList.size()]);
                        final String[] listPilihdataDisp = pilihDataList.toArray(new String[pilihDataList.size()]);

                        // Pre-checks the same way as the SQLite version, by matching the current
                        // label text.
                        builder.setSingleChoiceItems(listPilihdataDisp, Arrays.asList(listPilihdataDisp).indexOf(tvPilihdata.getText().toString()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                txtHadirid = listHadiridDisp[which];
                                tvPilihdata.setText(listPilihdataDisp[which]);
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();

                        // kasih pembatas antar item
                        ListView listView = dialog.getListView();
                        listView.setDivider(new ColorDrawable(downloadActivity.getResources().getColor(R.color.grey_300)));
                        listView.setDividerHeight(1);

                        dialog.show();

                    }
                    else
                    {
                        Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Covers a body that is not JSON as well as missing fields. No dialog is
                    // shown, and the lists may have been cleared already.
                    Log.e(TAG,"JSONException: "+e.toString());
                    Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors close the loading dialog too, so it never stays open
                // after a failure.
                cPublic.closeLoadingDialog();
                Log.e(TAG,"VolleyError: "+error.getMessage());
                Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }

        }){
            // The stored keyToken value goes into a "Token" header on every request from this
            // screen.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            // The date is sent in the displayed dd/MM/yyyy form, not the yyyy-MM-dd form used for
            // the SQLite query. The type is sent as the label text taken from the string resource.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("download_waktu", tvDate.getText().toString());
                MyData.put("download_tipedata", tvTipedata.getText().toString());
                MyData.put("admin_language", strUserlanguage);
                return MyData;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Same flow as the mst_hadir version, but for mst_nilai rows, and it sets txtNilaiid. The
     * shown date is again converted to yyyy-MM-dd to match nilai_tanggal.
     */
    private void ambilPilihdatanilaiSqlite(){
        cPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        Date date = null;
        try {
            date = new SimpleDateFormat("dd/MM/yyyy").parse(tvDate.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String tanggalReq = new SimpleDateFormat("yyyy-MM-dd").format(date);

        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        String sqlQuery =   "SELECT * FROM "+ "mst_nilai"+" WHERE "+"nilai_tanggal"+" = ? " +
                            "ORDER BY "+"nilai_id"+" ASC ;";
        Cursor cursor = sqLiteDatabase.rawQuery(sqlQuery, new String[]{tanggalReq});
        if(cursor.getCount() > 0){
            nilaiIdList.clear();
            pilihDataList.clear();

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Positional columns of mst_nilai: 0 id, 3 class name, 5 course name and 6 task
                // text.
                String nilaiId = cursor.getString(0);
                String kelasNama = cursor.getString(3);
                String pelajaranNama = cursor.getString(5);
                String nilaiTugas = cursor.getString(6);

                String displayNamakelas = kelasNama;
                String displayPelajaran = downloadActivity.getResources().getString(R.string.all_course)+" : "
                                                +(pelajaranNama.equalsIgnoreCase("") ? "-" : pelajaranNama);
                // A non-empty task text is passed through cPublic.potongAkhirTitik with 50 before
                // it is displayed; an empty one shows "-".
                String displayTugas = downloadActivity.getResources().getString(R.string.all_task)+" : "
                                            +(nilaiTugas.equalsIgnoreCase("") ? "-" : cPublic.potongAkhirTitik(50,nilaiTugas));
                String displayPilihdata = String.valueOf(Html.fromHtml( displayNamakelas+"<br>"
                                                                        +displayPelajaran+"<br>"+
                                                                        displayTugas ));

                nilaiIdList.add(nilaiId);
                pilihDataList.add(displayPilihdata);


            }

            final TextView title = new TextView(downloadActivity);
            title.setText(downloadActivity.getResources().getString(R.string.all_choosedata));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 20, 0, 20);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(title);

            String[] listNilaiidDisp = nilaiIdList.toArray(new String[nilaiIdList.size()]);
            String[] listPilihdataDisp = pilihDataList.toArray(new String[pilihDataList.size()]);

            // The preset index again comes from matching the current label text, and "-" gives -1,
            // so no row is checked.
            builder.setSingleChoiceItems(listPilihdataDisp, Arrays.asList(listPilihdataDisp).indexOf(tvPilihdata.getText().toString()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Maps the clicked row to its nilai id through the parallel nilaiIdList.
                    txtNilaiid = listNilaiidDisp[which];
                    tvPilihdata.setText(listPilihdataDisp[which]);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();

            // kasih pembatas antar item
            ListView listView = dialog.getListView();
            listView.setDivider(new ColorDrawable(downloadActivity.getResources().getColor(R.color.grey_300)));
            listView.setDividerHeight(1);

            dialog.show();

        }
        else
        {
            Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }

        // Runs after the dialog or the toast, because the query above is synchronous.
        cPublic.closeLoadingDialog();



    }


    /**
     * Server version of the mst_nilai list. It calls the same get_menupilihdata endpoint as the
     * hadir request, and only the download_tipedata field in the body differs.
     */
    private void ambilPilihdatanilaiServer(){
        cPublic.showLoadingDialog(downloadActivity,"",cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(downloadActivity);
        String myUrl = cPublic.strUrlserver+"admin/mobile_download/get_menupilihdata";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String dataInfo = jsonObjectData.getString("dataInfo");
                    if(!dataInfo.equalsIgnoreCase("null"))
                    {
                        nilaiIdList.clear();
                        pilihDataList.clear();

                        JSONArray jsonArrayInfo = new JSONArray(dataInfo);
                        for (int i = 0; i < jsonArrayInfo.length(); i++) {
                            JSONObject jsonObjectInfo = jsonArrayInfo.getJSONObject(i);

                            String displayPelajaran = downloadActivity.getResources().getString(R.string.all_course)+" : "
                                                        +(jsonObjectInfo.getString("pelajaranNama").equalsIgnoreCase("") ? "-" : jsonObjectInfo.getString("pelajaranNama"));
                            // The server's nilaiTugas goes through the same empty check and the
                            // same potongAkhirTitik(50, …) call as the SQLite path, so both
                            // sources show task text the same way.
                            String displayTugas = downloadActivity.getResources().getString(R.string.all_task)+" : "
                                                        +(jsonObjectInfo.getString("nilaiTugas").equalsIgnoreCase("") ? "-" : cPublic.potongAkhirTitik(50,jsonObjectInfo.getString("nilaiTugas")));
                            String displayNamakelas = jsonObjectInfo.getString("kelasNama");
                            String displayPilihdata = String.valueOf(Html.fromHtml( displayNamakelas+"<br>"+
                                                                                    displayPelajaran+"<br>"+
                                                                                    displayTugas ));

                            // Stores the server's nilaiId at the same index as its display text.
                            nilaiIdList.add(jsonObjectInfo.getString("nilaiId"));
                            pilihDataList.add(displayPilihdata);
                        }

                        final TextView title = new TextView(downloadActivity);
                        title.setText(downloadActivity.getResources().getString(R.string.all_choosedata));
                        title.setGravity(Gravity.CENTER);
                        title.setPadding(0, 20, 0, 20);
                        title.setTextSize(18);
                        title.setTextColor(Color.BLACK);
                        title.setTypeface(null, Typeface.BOLD);

                        AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                        builder.setCustomTitle(title);

                        final String[] listNilaiidDisp = nilaiIdList.toArray(new String[nilaiIdList.size()]);
                        final String[] listPilihdataDisp = pilihDataList.toArray(new String[pilihDataList.size()]);

                        builder.setSingleChoiceItems(listPilihdataDisp, Arrays.asList(listPilihdataDisp).indexOf(tvPilihdata.getText().toString()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                txtNilaiid = listNilaiidDisp[which];
                                tvPilihdata.setText(listPilihdataDisp[which]);
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();

                        // kasih pembatas antar item
                        ListView listView = dialog.getListView();
                        listView.setDivider(new ColorDrawable(downloadActivity.getResources().getColor(R.color.grey_300)));
                        listView.setDividerHeight(1);

                        dialog.show();

                    }
                    else
                    {
                        Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Parse failures give the same generic toast as network failures, so the two
                    // cases can only be told apart in the log.
                    Log.e(TAG,"JSONException: "+e.toString());
                    Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG,"VolleyError: "+error.getMessage());
                Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }

        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // The body is identical to the hadir request. The server relies on
                // download_tipedata to decide which kind of record to list.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("download_waktu", tvDate.getText().toString());
                MyData.put("download_tipedata", tvTipedata.getText().toString());
                MyData.put("admin_language", strUserlanguage);
                return MyData;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Chooses the class loader by strSyncdata: "Y" in any letter case reads SQLite, any other
     * value goes to the server.
     */
    private void klikBtnKelas(){
        if(strSyncdata.equalsIgnoreCase("Y"))
        {
            ambilDataKelasSqlite();
        }
        else
        {
            ambilDataKelasServer();
        }

    }


    /**
     * Loads every mst_kelas row into the parallel class lists and opens a dialog titled
     * all_chooseclass.
     */
    private void ambilDataKelasSqlite() {
        cPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);

        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        // The '' + kelas_nama expression makes SQLite sort by the numeric value of the name's
        // leading digits. A name starting "2" therefore comes before one starting "10", and names
        // without leading digits all compare as 0.
        String sqlQuery = "SELECT * FROM " + "mst_kelas" + " ORDER BY ''+" + "kelas_nama" + " ASC;";
        Cursor cursor = sqLiteDatabase.rawQuery(sqlQuery, null);
        if (cursor.getCount() > 0) {
            kelasIdList.clear();
            kelasNamaList.clear();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Column 0 is taken as the id and column 1 as the name, so this depends on
                // mst_kelas keeping that column order.
                String kelasId = cursor.getString(0);
                String kelasNama = cursor.getString(1);

                kelasIdList.add(kelasId);
                kelasNamaList.add(kelasNama);
            }

            String[] kelasIdArray = kelasIdList.toArray(new String[kelasIdList.size()]);
            String[] namaKelasArray = kelasNamaList.toArray(new String[kelasNamaList.size()]);

            final TextView title = new TextView(downloadActivity);
            title.setText(downloadActivity.getResources().getString(R.string.all_chooseclass));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 20, 0, 20);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(title);

            builder.setCancelable(false);
            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();


        } else {
            Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        cPublic.closeLoadingDialog();
    }

    /**
     * Server version of the class list: it posts to get_datakelas and reads a nested shape,
     * dataInfo as an object containing a dataKelas array.
     */
    private void ambilDataKelasServer() {
        cPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(downloadActivity);
        String myURL = cPublic.strUrlserver + "admin/mobile_class/get_datakelas";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, myURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();

                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String dataInfo = jsonObjectData.getString("dataInfo");
                    // When either dataInfo or dataKelas is "null", the method only closes the
                    // loading dialog, with no toast and no dialog.
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonObjectInfo = new JSONObject(dataInfo);
                        String dataKelas = jsonObjectInfo.getString("dataKelas");
                        if (!dataKelas.equalsIgnoreCase("null")) {
                            kelasIdList.clear();
                            kelasNamaList.clear();
                            JSONArray jsonArrayDataKelas = new JSONArray(dataKelas);
                            for (int i = 0; i < jsonArrayDataKelas.length(); i++) {
                                JSONObject jsonObject = jsonArrayDataKelas.getJSONObject(i);
                                kelasIdList.add(jsonObject.getString("kelasId"));
                                kelasNamaList.add(jsonObject.getString("kelasNama"));
                            }



                            final TextView title = new TextView(downloadActivity);
                            title.setText(downloadActivity.getResources().getString(R.string.all_chooseclass));
                            title.setGravity(Gravity.CENTER);
                            title.setPadding(0, 20, 0, 20);
                            title.setTextSize(18);
                            title.setTextColor(Color.BLACK);
                            title.setTypeface(null, Typeface.BOLD);

                            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                            builder.setCustomTitle(title);

                            String[] kelasIdArray = kelasIdList.toArray(new String[kelasIdList.size()]);
                            final String[] namaKelasArray = kelasNamaList.toArray(new String[kelasNamaList.size()]);

                            builder.setCancelable(false);
                            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.create().show();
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
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                // kelas_shownonaktif is always sent as "N" from this screen, along with the user's
                // language.
                MyData.put("kelas_shownonaktif", "N");
                MyData.put("admin_language", strUserlanguage);
                return MyData;
            }
        };

        requestQueue.add(stringRequest);
    }




    /**
     * Chooses the course loader with the same strSyncdata test as klikBtnKelas.
     */
    private void klikBtnCourse() {
        if(strSyncdata.equalsIgnoreCase("Y"))
        {
            ambilDataPelajaranSqlite();
        }
        else
        {
            ambilDataPelajaranServer();
        }
    }

    /**
     * Loads mst_course rows into the parallel course lists, after a fixed first entry.
     */
    private void ambilDataPelajaranSqlite() {
        cPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        // Uses the same numeric-prefix sort trick as the class query, applied to course_name.
        String sqlQuery = "SELECT * FROM " + "mst_course" + " ORDER BY ''+" + "course_name" + " ASC;";
        Cursor cursor = sqLiteDatabase.rawQuery(sqlQuery, null);
        if (cursor.getCount() > 0) {
            courseIdList.clear();
            courseNamaList.clear();

            // The fixed entry has id "0" and the name "-", the same text the record lists show for
            // an empty course. Real rows start at index 1, so index i+1 here is cursor row i.
            courseIdList.add("0");
            courseNamaList.add("-");

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // The local names reuse the class wording, but the values come from mst_course
                // columns 0 and 1.
                String kelasId = cursor.getString(0);
                String kelasNama = cursor.getString(1);

                courseIdList.add(kelasId);
                courseNamaList.add(kelasNama);
            }

            final TextView title = new TextView(downloadActivity);
            title.setText(downloadActivity.getResources().getString(R.string.all_choosecourse));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 20, 0, 20);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(title);

            String[] evIdArray = courseIdList.toArray(new String[courseIdList.size()]);
            final String[] namaEvArray = courseNamaList.toArray(new String[courseNamaList.size()]);

            builder.setCancelable(false);
            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        cPublic.closeLoadingDialog();

    }
    /**
     * Server version of the course list. It posts to get_datacourse and reads dataInfo as an
     * object containing a dataPelajaran array.
     */
    public void ambilDataPelajaranServer() {
        cPublic.showLoadingDialog(downloadActivity,"",cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(downloadActivity);
        String myURL = cPublic.strUrlserver+"admin/mobile_course/get_datacourse";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, myURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();

                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String dataInfo = jsonObjectData.getString("dataInfo");
                    if(!dataInfo.equalsIgnoreCase("null"))
                    {
                        JSONObject jsonObjectInfo = new JSONObject(dataInfo);
                        String dataPelajaran = jsonObjectInfo.getString("dataPelajaran");
                        if(!dataPelajaran.equalsIgnoreCase("null"))
                        {
                            courseIdList.clear();
                            courseNamaList.clear();

                            // The fixed first entry uses the id "00000000000" here, while the
                            // SQLite path uses "0". Code that compares course ids has to accept
                            // both forms.
                            courseIdList.add("00000000000");
                            courseNamaList.add("-");

                            JSONArray jsonArrayDataPelajaran = new JSONArray(dataPelajaran);
                            for (int i = 0; i < jsonArrayDataPelajaran.length(); i++) {
                                JSONObject jsonObject = jsonArrayDataPelajaran.getJSONObject(i);
                                // Each server item has to provide pelajaranId and pelajaranNama; a
                                // missing key ends in the JSONException toast.
                                courseIdList.add(jsonObject.getString("pelajaranId"));
                                courseNamaList.add(jsonObject.getString("pelajaranNama"));
                            }



                            final TextView title = new TextView(downloadActivity);
                            title.setText(downloadActivity.getResources().getString(R.string.all_chooseclass));
                            title.setGravity(Gravity.CENTER);
                            title.setPadding(0, 20, 0, 20);
                            title.setTextSize(18);
                            title.setTextColor(Color.BLACK);
                            title.setTypeface(null, Typeface.BOLD);

                            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                            builder.setCustomTitle(title);

                            String[] evIdArray = courseIdList.toArray(new String[courseIdList.size()]);
                            final String[] namaEvArray = courseNamaList.toArray(new String[courseNamaList.size()]);

                            builder.setCancelable(false);
                            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG,"JSONException: "+e.toString());
                    Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG,"VolleyError: "+error.getMessage());
                Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                // Sends the same kelas_shownonaktif "N" and language fields as the class request.
                MyData.put("kelas_shownonaktif", "N");
                MyData.put("admin_language", strUserlanguage);
                return MyData;
            }
        };

        requestQueue.add(stringRequest);
    }




    /**
     * Refuses to start while tvPilihdata still shows "-", meaning no record has been picked since
     * the last date or type change. Otherwise it passes the WebView, the displayed date and type
     * text, both record ids and the open-file label to a new DownloadTransacData.
     */
    private void klikBtnDownload() {
        if(tvPilihdata.getText().toString().equalsIgnoreCase("-"))
        {
            Toast.makeText(downloadActivity, strBelumpilihdata, Toast.LENGTH_LONG).show();
        }
        else
        {
            // Both ids are always passed, whatever the type. The one that does not belong to the
            // chosen type keeps whatever value it last had, possibly "".
            new DownloadTransacData().dailyReqDownload(myWebView, tvDate.getText().toString(), tvTipedata.getText().toString(),
                    txtHadirid, txtNilaiid, tvOpenfile.getText().toString());
        }
    }





} // end class
