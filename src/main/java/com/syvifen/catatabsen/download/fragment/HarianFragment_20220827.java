/*
 * Collects the filters for a daily download (a date, a data type, a class, an optional course and
 * an open-file flag) and hands them, together with an embedded WebView, to DownloadTransacData
 * when the download card is tapped. onCreateView inflates the layout, then allElement binds fields
 * and views before allListener attaches the click handlers that use them. Class and course choices
 * come from the local SQLite tables when the sync preference is "Y", and otherwise from a Volley
 * POST to the server. Every picker dialog writes its choice into the shared txt fields and
 * TextViews, which klikBtnDownload reads later.
 */
package com.syvifen.catatabsen.download.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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

public class HarianFragment_20220827 extends Fragment {

    /**
     * Resolves to the simple name of java.lang.Class, so every log line written by this fragment
     * is tagged "Class".
     */
    public static final String TAG = Class.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this fragment and holds whichever activity ran
     * allElement last; all dialogs, toasts and requests use it as their context.
     */
    public static DownloadActivity downloadActivity;
    View view;
    public CoordinatorLayout coordinatorLayout;
    CPublic cPublic;
    AbsenPrefmanager absenPrefmanager;
    DatabaseHelper databaseHelper;
    public WebView myWebView;
    /**
     * The current selections; the id fields are what the download call receives, while the name
     * fields only mirror the labels shown in the TextViews.
     */
    String txtTipedata,txtKelasid,txtKelasnama,txtCourseid,txtCoursenama;
    CardView cvDownload;
    TextView tvTipedata,tvDate,tvKelas,tvCourse,tvOpenfile;
    LinearLayout linWaktu,linTipedata,linKelas,linCourse;
    Switch swOpenfile;
    /**
     * Today's date in dd/MM/yyyy, fixed when the fragment object is built; showDatePicker parses
     * this exact layout back by character position.
     */
    String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    private AdView mAdView;
    /**
     * Token, language, ad and sync flags are read from preferences in allElement; the three
     * strPilih/strBelum texts are localized resource strings used for the dialog title and toasts.
     */
    public String
            strTokenkey,
            strUserlanguage,
            strSyncdata,
            strPilihtipedata,
            strBelumpilihkelas,
            strBelumpilihcourse,
            strShowAds;
    /**
     * Parallel lists: index i in the id list and index i in the name list describe the same class.
     * Each fetch clears and refills both together so they keep the same length.
     */
    ArrayList<String> kelasIdList=new ArrayList<>();
    ArrayList<String> kelasNamaList=new ArrayList<>();
    /**
     * Parallel course lists, filled the same way as the class lists, except that index 0 always
     * holds a "-" placeholder entry.
     */
    ArrayList<String> courseIdList=new ArrayList<>();
    ArrayList<String> courseNamaList=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because a Fragment's view is attached to its container by the
        // FragmentManager after onCreateView returns.
        view=inflater.inflate(R.layout.fragment_harian_20220827, container, false);

        // ----------------------------------------
        // Panggil element & listener secara terpisah
        // ----------------------------------------
        allElement();
        // Must run after allElement: the listeners are set on views that allElement looks up, and
        // without that step they would still be null here.
        allListener();
        return view;
    }

    // ----------------------------------------
    // allElement
    // ----------------------------------------
    private void allElement() {

        // Deklarasi variabel
        downloadActivity =(DownloadActivity) getActivity();
        cPublic = new CPublic(downloadActivity);
        absenPrefmanager= new AbsenPrefmanager(downloadActivity);
        databaseHelper = new DatabaseHelper(downloadActivity);
        // Preference values are read once per view creation, so a token or language changed while
        // this screen is open is not seen until the view is recreated.
        strTokenkey=absenPrefmanager.getSPNilai("keyToken");
        strUserlanguage=absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds=absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata=absenPrefmanager.getSPNilai("keySyncdata");
        strBelumpilihkelas = downloadActivity.getResources().getString(R.string.download_notselectclass);
        strBelumpilihcourse = downloadActivity.getResources().getString(R.string.download_notselectcourse);
        strPilihtipedata = downloadActivity.getResources().getString(R.string.download_choosedatatype);
        // An empty class id means no class has been chosen yet, and klikBtnDownload blocks the
        // download on it. An empty course id is allowed through as is.
        txtKelasid="";
        txtCourseid="";

        // Referensi layout
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        linWaktu = view.findViewById(R.id.linWaktu);
        linTipedata = view.findViewById(R.id.linTipedata);
        linKelas = view.findViewById(R.id.linKelas);
        linCourse = view.findViewById(R.id.linCourse);
        tvTipedata = view.findViewById(R.id.tvTipedata);
        tvDate = view.findViewById(R.id.tvDate);
        tvKelas = view.findViewById(R.id.tvKelas);
        tvCourse = view.findViewById(R.id.tvCourse);
        tvOpenfile = view.findViewById(R.id.tvOpenfile);
        swOpenfile = view.findViewById(R.id.swOpenfile);
        cvDownload = view.findViewById(R.id.cvDownload);
        myWebView = view.findViewById(R.id.webPage);

        // The default data type is element 0 in the resource's own order; the picker dialog sorts
        // its copy, so this default need not be the first row the user sees there.
        txtTipedata=findTipedataDisplay(0);
        tvTipedata.setText(findTipedataDisplay(0));
        tvDate.setText(currentDate);

        // JavaScript is enabled and a plain WebChromeClient is attached because this WebView is
        // passed to the download call, which renders into it.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient() {
        });

        mAdView = view.findViewById(R.id.adView);
        // Whether the banner is actually shown is decided by CPublic from the "keyShowAds"
        // preference value.
        CPublic.showAdsBanner(mAdView,strShowAds);

    }

    // ----------------------------------------
    // allListener
    // ----------------------------------------
    private void allListener() {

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

        // The label is set to cPublic's yes or no text, and that label string itself is what
        // klikBtnDownload passes on as the open-file flag.
        swOpenfile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Toast.makeText(downloadActivity, "isChecked: "+isChecked, Toast.LENGTH_LONG).show();
                tvOpenfile.setText(isChecked?cPublic.strYes:cPublic.strNo);
            }
        });

        cvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write-storage permission the tap only requests it, with request code 1,
                // and nothing is downloaded. The download runs only on a tap made while the
                // permission is already held.
                if (!CPublic.isWriteStorage(downloadActivity)) ActivityCompat.requestPermissions(downloadActivity, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                else klikBtnDownload();
            }
        });

    }

    // ----------------------------------------
    // ambilDataTipedata
    // ----------------------------------------
    public void ambilDataTipedata() {

        // Setting judul array
        TextView textView = new TextView(downloadActivity);
        textView.setText(strPilihtipedata);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 20, 0, 20);
        textView.setTextSize(18);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(null, Typeface.BOLD);

        // Buat dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
        dialog.setCustomTitle(textView);

        // Copies the data-type resource array into a fresh String[], so sorting it below does not
        // touch the resource values or the order findTipedataDisplay reads.
        List<String> gd = Arrays.asList(downloadActivity.getResources().getStringArray(R.array.download_arrtipedata));
        final String[] listTipeDisp = gd.toArray(new String[gd.size()]);

        // Buat array-nya
        Arrays.sort(listTipeDisp);
        // binarySearch needs the sorted array from the previous line. It returns the row matching
        // the current label, or a negative value when that text is not in the list.
        int selectedIndex = Arrays.binarySearch(listTipeDisp, tvTipedata.getText().toString());
        // The chosen row is written to both txtTipedata and the label, and the dialog closes on
        // the first tap, so no confirm step is needed.
        dialog.setSingleChoiceItems(listTipeDisp, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                txtTipedata = listTipeDisp[i];
                tvTipedata.setText(listTipeDisp[i]);
                dialogInterface.dismiss();
            }
        });

        // Outside taps and the back key cannot close the dialog; only picking an item or the
        // button below dismisses it.
        dialog.setCancelable(false);

        // Tombol batal
        dialog.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Buat & tampilkan dialog-nya
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }

    // ----------------------------------------
    // findTipedataDisplay
    // ----------------------------------------
    public String findTipedataDisplay(int indexArr) {
        // Re-reads the resource array on every call and returns the element at indexArr in
        // resource order; an index outside the array throws ArrayIndexOutOfBoundsException.
        List<String> gd = Arrays.asList(downloadActivity.getResources().getStringArray(R.array.download_arrtipedata));
        String [] listTipeDisp = gd.toArray(new String[gd.size()]);
        return listTipeDisp[indexArr];
    }

    // ----------------------------------------
    // showDatePicker (menampilkan dialog pilih tanggal)
    // ----------------------------------------
    private void showDatePicker(final TextView textView) {

        // Reads the label by fixed position and expects dd/MM/yyyy: "27/08/2022" gives day 27 from
        // chars 0–2, month 8 from chars 3–5 and year 2022 from chars 6–10.
        String strDate = String.valueOf(textView.getText());
        final Calendar date = Calendar.getInstance();
        int iTgl = Integer.parseInt(strDate.substring(0,2));
        int iBln = Integer.parseInt(strDate.substring(3,5));
        // DatePickerDialog months are zero-based, so August (8) becomes 7 before the dialog opens.
        // onDateSet adds the 1 back.
        iBln = iBln-1;
        int iThn = Integer.parseInt(strDate.substring(6,10));

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                downloadActivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        date.set(year, monthOfYear, dayOfMonth);
                        // Zero-pads day and month so the label keeps the fixed layout the parser
                        // above relies on. For example, day 5, monthOfYear 0 and year 2023 give
                        // "05/01/2023".
                        String formatDate = String.format("%02d", dayOfMonth)+"/"+String.format("%02d", (monthOfYear + 1))+"/"+year;
                        tvDate.setText(formatDate);
                    }
                },
                iThn,
                iBln,
                iTgl
        );
        datePickerDialog.show();
    }

    // ----------------------------------------
    // klikBtnKelas
    // ----------------------------------------
    private void klikBtnKelas() {

        // Ambil data dari SQLite jika sinkron aktif, selain itu dari server
        if (strSyncdata.equalsIgnoreCase("Y")) ambilDataKelasSqlite();
        else ambilDataKelasServer();
    }

    // ----------------------------------------
    // ambilDataKelasSqlite
    // ----------------------------------------
    private void ambilDataKelasSqlite() {

        // Tampilkan loading dialog
        CPublic.showLoadingDialog(downloadActivity,"",cPublic.strPleasewait);

        // Baca data dari SQLite, jika ada hasilnya
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // ''+kelas_nama makes SQLite add numerically, so rows are ordered by the numeric prefix of
        // the name: "9B" sorts before "10A". Names with no leading digits all count as 0, and
        // their order among themselves is not fixed.
        String selectQuery = "SELECT * FROM "+ "mst_kelas" +" ORDER BY ''+"+ "kelas_nama"+" ASC;";
        // The query runs on the calling UI thread, so the loading dialog shown above is opened and
        // closed within this one synchronous call.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // With no rows, only a "no data" toast appears, and the lists keep whatever the previous
        // fetch left in them.
        if (cursor.getCount()>0){

            // Reset & tambahkan dulu semua ke dalam arraylist
            kelasIdList.clear();
            // Both lists are cleared together so repeated taps do not append duplicates and the
            // indexes of ids and names stay aligned.
            kelasNamaList.clear();
            // Column 0 is taken as the id and column 1 as the name, so this depends on the column
            // order of mst_kelas because the query selects *.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String kelasId = cursor.getString(0);
                String kelasNama = cursor.getString(1);
                kelasIdList.add(kelasId);
                kelasNamaList.add(kelasNama);
            }
            //khusus kelas
            String[] listKelasidDisp=kelasIdList.toArray(new String[kelasIdList.size()]);
            // Snapshot arrays for the dialog callback; a later clear of the shared lists does not
            // change what an already open dialog returns.
            String[] listKelasnamaDisp=kelasNamaList.toArray(new String[kelasNamaList.size()]);

            // Setting judul array
            TextView titleView = new TextView(downloadActivity);
            titleView.setText(downloadActivity.getResources().getString(R.string.all_chooseclass));
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 20, 0, 20);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(null, Typeface.BOLD);

            // Buat dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            dialog.setCustomTitle(titleView);

            // indexOf gives -1 when the current label matches no class name, and for
            // setSingleChoiceItems -1 means no row starts checked.
            int selectedIndex = Arrays.asList(listKelasnamaDisp).indexOf(tvKelas.getText().toString());
            dialog.setSingleChoiceItems(listKelasnamaDisp, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The id and name are taken from the same index i of the two snapshots, which
                    // is why the lists must stay parallel.
                    txtKelasid = listKelasidDisp[i];
                    txtKelasnama = listKelasnamaDisp[i];
                    tvKelas.setText(txtKelasnama);

                    dialogInterface.dismiss();
                }
            });

            // Atur supaya tidak bisa dibatalkan dengan klik luar & BackKey
            dialog.setCancelable(false);

            // Tombol batal
            dialog.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            // Buat & tampilkan dialog-nya
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();

        }
        else Toast.makeText(downloadActivity,cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        // Runs on both branches, so the loading dialog is closed whether or not any rows were
        // found.
        CPublic.closeLoadingDialog();
    }

    // ----------------------------------------
    // ambilDataKelasServer
    // ----------------------------------------
    private void ambilDataKelasServer() {

        // Tampilkan loading dialog
        CPublic.showLoadingDialog(downloadActivity,"",cPublic.strPleasewait);

        // Deklarasi & parameter
        RequestQueue queue= Volley.newRequestQueue(downloadActivity);
        // Endpoint relative to the server base URL held in CPublic; the request is a POST, so its
        // parameters go in the form body built by getParams.
        String URL=cPublic.strUrlserver+"admin/mobile_class/get_datakelas";

        // Mulai request
        StringRequest req = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Tutupi loading dialog
                CPublic.closeLoadingDialog();

                // The loading dialog is closed before parsing starts, so a malformed response
                // cannot leave it on screen.
                try {

                    // Ambil dulu data dari dataInfo
                    JSONObject obj = new JSONObject(response);
                    // org.json's getString turns a JSON null into the text "null", which is why
                    // the checks below compare against that string. When either level is null, no
                    // dialog and no toast appear.
                    String dataInfo = obj.getString("dataInfo");

                    // Jika data bukan null, ambil lagi data kelas
                    if (!dataInfo.equalsIgnoreCase("null")) {

                        JSONObject obj0 = new JSONObject(dataInfo);
                        String strDatakelas = obj0.getString("dataKelas");

                        //Jika nilai kelas bukan null, maka masukkan data ke arraylist
                        if (!strDatakelas.equalsIgnoreCase("null")) {

                            // The class lists are cleared only after the response shows real data,
                            // so a null answer keeps the lists from the previous fetch.
                            kelasIdList.clear();
                            kelasNamaList.clear();

                            JSONArray jsonArray = new JSONArray(strDatakelas);
                            for (int i=0; i<jsonArray.length(); i++) {

                                JSONObject objdatakelas = jsonArray.getJSONObject(i);

                                // Each array element must have both "kelasId" and "kelasNama"; a
                                // missing key throws JSONException and the whole response falls to
                                // the catch block.
                                String kelasId = objdatakelas.getString("kelasId");
                                String kelasNama = objdatakelas.getString("kelasNama");

                                kelasIdList.add(kelasId);
                                kelasNamaList.add(kelasNama);

                            }

                            // Setting judul array
                            TextView textView = new TextView(downloadActivity);
                            textView.setText(downloadActivity.getResources().getString(R.string.all_chooseclass));
                            textView.setGravity(Gravity.CENTER);
                            textView.setPadding(0, 20, 0, 20);
                            textView.setTextSize(18);
                            textView.setTextColor(Color.BLACK);
                            textView.setTypeface(null, Typeface.BOLD);

                            // Buat dialog
                            AlertDialog.Builder dialog = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                            dialog.setCustomTitle(textView);

                            // Buat list array untuk ditampilkan
                            String[] listKelasidDisp=kelasIdList.toArray(new String[kelasIdList.size()]);
                            // Snapshots taken after the loop, with the same reason as in the
                            // SQLite path: the dialog callback reads these arrays and not the
                            // shared lists.
                            String[] listKelasnamaDisp=kelasNamaList.toArray(new String[kelasNamaList.size()]);

                            // Buat array-nya
                            int selectedIndex = Arrays.asList(listKelasnamaDisp).indexOf(tvKelas.getText().toString());
                            // Selection handling matches the SQLite path, so both data sources
                            // leave txtKelasid, txtKelasnama and the label in the same state.
                            dialog.setSingleChoiceItems(listKelasnamaDisp, selectedIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    txtKelasid = listKelasidDisp[i];
                                    txtKelasnama = listKelasnamaDisp[i];
                                    tvKelas.setText(txtKelasnama);
                                    dialogInterface.dismiss();
                                }
                            });

                            // The dialog cannot be dismissed by tapping outside or pressing back;
                            // the user must pick a class or press the button.
                            dialog.setCancelable(false);

                            // Tombol batal
                            dialog.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            // Buat & tampilkan dialog-nya
                            AlertDialog alertDialog = dialog.create();
                            alertDialog.show();

                        }
                    }

                } catch (JSONException e) {
                    // Any parse failure ends in a generic error toast; the lists may already be
                    // partly refilled if the failure happened inside the loop.
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(downloadActivity,cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures also close the loading dialog first and then show the
                // same generic error toast as parse failures.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            // Kirim token key
            @Override
            public Map<String,String> getHeaders(){
                // The session token from preferences is sent as the "Token" HTTP header on each
                // request.
                Map<String,String> params = new HashMap<>();
                params.put("Token",strTokenkey);
                return params;
            }

            // Kirim parameter
            @Override
            protected Map<String,String> getParams(){
                // Asks the server to leave out inactive classes ("N") and to answer in the user's
                // language from preferences.
                Map<String,String> params = new HashMap<>();
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        // Each tap builds a new RequestQueue; the callbacks above run on the main thread after the
        // response arrives.
        queue.add(req);

    }

    // ----------------------------------------
    // klikBtnCourse
    // ----------------------------------------
    private void klikBtnCourse() {

        // Ambil data dari SQLite jika sinkron aktif, selain itu dari server
        if (strSyncdata.equalsIgnoreCase("Y")) ambilDataPelajaranSqlite();
        else ambilDataPelajaranServer();
    }

    // ----------------------------------------
    // ambilDataPelajaranSqlite
    // ----------------------------------------
    private void ambilDataPelajaranSqlite() {

        // Tampilkan loading dialog
        CPublic.showLoadingDialog(downloadActivity,"",cPublic.strPleasewait);

        // Baca data dari SQLite, jika ada hasilnya
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Same numeric-prefix ordering trick as the class query, applied to course_name.
        String selectQuery = "SELECT * FROM "+ "mst_course"+" ORDER BY ''+"+ "course_name"+" ASC;";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount()>0){

            // Reset & tambahkan dulu semua ke dalam arraylist
            courseIdList.clear();
            courseNamaList.clear();
            // A "-" entry with id "0" always comes first, so the user can choose no specific
            // course; its id is what gets sent when that row is picked.
            courseIdList.add("0");
            courseNamaList.add("-");
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Columns 0 and 1 are read as course id and name, in the same position-based way
                // as the class table.
                String kelasId = cursor.getString(0);
                String kelasNama = cursor.getString(1);
                courseIdList.add(kelasId);
                courseNamaList.add(kelasNama);
            }

            // Setting judul array
            TextView textView = new TextView(downloadActivity);
            textView.setText(downloadActivity.getResources().getString(R.string.all_choosecourse));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, 20, 0, 20);
            textView.setTextSize(18);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(null, Typeface.BOLD);

            // Buat dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            dialog.setCustomTitle(textView);

            // Buat list array untuk ditampilkan
            String[] listCourseidDisp=courseIdList.toArray(new String[courseIdList.size()]);
            // Because of the placeholder, these arrays are one longer than the number of rows the
            // query returned.
            String[] listCoursenamaDisp=courseNamaList.toArray(new String[courseNamaList.size()]);

            // Buat array-nya
            int selectedIndex = Arrays.asList(listCoursenamaDisp).indexOf(tvCourse.getText().toString());
            dialog.setSingleChoiceItems(listCoursenamaDisp, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    txtCourseid = listCourseidDisp[i];
                    txtCoursenama = listCoursenamaDisp[i];
                    tvCourse.setText(txtCoursenama);
                    dialogInterface.dismiss();
                }
            });

            dialog.setCancelable(false);

            // Tombol batal
            dialog.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            // Buat & tampilkan dialog-nya
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();

        }
        else Toast.makeText(downloadActivity,cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        // Closes the loading dialog on both the data and the no-data branch.
        CPublic.closeLoadingDialog();
    }

    // ----------------------------------------
    // ambilDataPelajaranServer
    // ----------------------------------------
    public void ambilDataPelajaranServer() {

        // Tampilkan loading dialog
        CPublic.showLoadingDialog(downloadActivity,"",cPublic.strPleasewait);

        // Deklarasi & parameter
        RequestQueue queue= Volley.newRequestQueue(downloadActivity);
        // Course endpoint; the request reuses the same header and form parameters as the class
        // request.
        String URL=cPublic.strUrlserver+"admin/mobile_course/get_datacourse";

        // Mulai request
        StringRequest req = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Tutupi loading dialog
                CPublic.closeLoadingDialog();

                try {

                    // Ambil dulu data dari dataInfo
                    JSONObject obj = new JSONObject(response);
                    // The same two-level "null" text check as the class request, here on the
                    // "dataPelajaran" key.
                    String dataInfo = obj.getString("dataInfo");

                    // Jika data bukan null, ambil lagi data pelajaran
                    if (!dataInfo.equalsIgnoreCase("null")) {

                        JSONObject obj0 = new JSONObject(dataInfo);
                        String strDatakelas = obj0.getString("dataPelajaran");

                        //Jika nilai pelajaran bukan null, maka masukkan data ke arraylist
                        if (!strDatakelas.equalsIgnoreCase("null")) {

                            courseIdList.clear();
                            courseNamaList.clear();
                            // The server path prepends its own "-" placeholder, but with id
                            // "00000000000" instead of the "0" used by the SQLite path; the
                            // download receives whichever id the active source supplied.
                            courseIdList.add("00000000000");
                            courseNamaList.add("-");

                            JSONArray jsonArray = new JSONArray(strDatakelas);
                            for (int i=0; i<jsonArray.length(); i++) {

                                JSONObject objdatakelas = jsonArray.getJSONObject(i);

                                // Each element must carry both "pelajaranId" and "pelajaranNama",
                                // or the JSONException handler takes over.
                                String kelasId = objdatakelas.getString("pelajaranId");
                                String kelasNama = objdatakelas.getString("pelajaranNama");

                                courseIdList.add(kelasId);
                                courseNamaList.add(kelasNama);

                            }

                            // Setting judul array
                            TextView textView = new TextView(downloadActivity);
                            textView.setText(downloadActivity.getResources().getString(R.string.all_chooseclass));
                            textView.setGravity(Gravity.CENTER);
                            textView.setPadding(0, 20, 0, 20);
                            textView.setTextSize(18);
                            textView.setTextColor(Color.BLACK);
                            textView.setTypeface(null, Typeface.BOLD);

                            // Buat dialog
                            AlertDialog.Builder dialog = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                            dialog.setCustomTitle(textView);

                            // Buat list array untuk ditampilkan
                            String[] listCourseidDisp=courseIdList.toArray(new String[courseIdList.size()]);
                            String[] listCoursenamaDisp=courseNamaList.toArray(new String[courseNamaList.size()]);

                            // Buat array-nya
                            int selectedIndex = Arrays.asList(listCoursenamaDisp).indexOf(tvCourse.getText().toString());
                            dialog.setSingleChoiceItems(listCoursenamaDisp, selectedIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The chosen index maps into the snapshot arrays, so index 0
                                    // selects the placeholder id and the "-" name.
                                    txtCourseid = listCourseidDisp[i];
                                    txtCoursenama = listCoursenamaDisp[i];
                                    tvCourse.setText(txtCoursenama);
                                    dialogInterface.dismiss();
                                }
                            });

                            dialog.setCancelable(false);

                            // Tombol batal
                            dialog.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            // Buat & tampilkan dialog-nya
                            AlertDialog alertDialog = dialog.create();
                            alertDialog.show();

                        }

                    }

                } catch (JSONException e) {
                    // A parse failure shows the generic error toast; the course lists may already
                    // be partly rebuilt at that point.
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(downloadActivity,cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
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

            // Kirim token key
            @Override
            public Map<String,String> getHeaders(){
                // The same token header as the class request.
                Map<String,String> params = new HashMap<>();
                params.put("Token",strTokenkey);
                return params;
            }

            // Kirim parameter
            @Override
            protected Map<String,String> getParams(){
                // Sends the same form fields as the class request, including the
                // "kelas_shownonaktif" flag.
                Map<String,String> params = new HashMap<>();
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        // Queues the course request on a new per-tap RequestQueue, just like the class request.
        queue.add(req);
    }

    // ----------------------------------------
    // klikBtnDownload
    // ----------------------------------------
    private void klikBtnDownload() {

        // Only the class is required. The course id is passed as is, so it stays "" if the course
        // picker was never used.
        if (txtKelasid.equalsIgnoreCase("")) Toast.makeText(downloadActivity, strBelumpilihkelas, Toast.LENGTH_LONG).show();
        else {
            DownloadTransacData downloadTransacData= new DownloadTransacData();
            // The date, data type and open-file flag are taken from the visible labels, while the
            // class and course are passed as the ids stored by the picker dialogs.
            downloadTransacData.dailyReqDownload_nouse(myWebView,tvDate.getText().toString(),tvTipedata.getText().toString(),txtKelasid,txtCourseid,tvOpenfile.getText().toString());
        }

    }

}
