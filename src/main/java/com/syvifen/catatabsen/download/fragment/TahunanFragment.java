/*
 * Builds a yearly report download screen where the user picks a year, one or more months, a class,
 * an optional course and whether blank rows are shown, then hands those choices to
 * DownloadTransacData.yearlyReqDownload. All the choices live in fragment fields: each picker
 * dialog writes its field and its label, and later pickers and the download button read those
 * fields back. The class and course pickers get their lists from the local SQLite table mst_hadir
 * when the stored sync preference is "Y", and from a Volley POST to the server otherwise. Changing
 * the year or the months clears the chosen class and course, because those lists depend on both.
 * The download button checks for write-storage permission before it validates the choices.
 */
package com.syvifen.catatabsen.download.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import android.webkit.WebView;
import android.widget.Button;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TahunanFragment extends Fragment {

    /**
     * Class.class.getSimpleName() evaluates to "Class", so every log line from this fragment
     * carries that word as its tag.
     */
    public static final String TAG = Class.class.getSimpleName();

    /**
     * Static, so all instances share it, and allElement overwrites it each time a view is created.
     */
    public static DownloadActivity downloadActivity;
    public CoordinatorLayout coordinatorLayout;
    View view;
    private AdView mAdView;

    CPublic cPublic;
    AbsenPrefmanager absenPrefmanager;
    DatabaseHelper databaseHelper;

    LinearLayout linYear, linMonth, linTipedata, linKelas, linCourse, linShowblank;
    TextView tvYear, tvAllMonthId, tvAllMonthName, tvTipedata, tvKelas, tvCourse, tvShowblank;
    Switch swShowblank;
    CardView cvDownload;
    public WebView myWebView;

    /**
     * These date strings are formatted once, when the fragment object is constructed, using the
     * default locale. The year, month and day strings give the year picker its starting date, and
     * showDialogTahun parses them back with Integer.parseInt.
     */
    String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    String txtYearChoose = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
    String txtMonthChoose = new SimpleDateFormat("MM", Locale.getDefault()).format(new Date());
    String txtDateChoose = new SimpleDateFormat("dd", Locale.getDefault()).format(new Date());
    /**
     * Sent as the last argument of yearlyReqDownload. The show-blank switch listener sets it to
     * "Y" or "N".
     */
    String txtYNShwoBlank = "Y";

    public String strTokenkey, strUserlanguage, strShowAds, strAdminIdCode;
    /**
     * listBulanNamaDisp and checkedItems are parallel: index i of checkedItems records whether
     * month name i is ticked. selectedItems is a list view of the same array, so it keeps the same
     * order.
     */
    String[] listBulanNamaDisp;
    boolean[] checkedItems;
    List<String> selectedItems;
    /**
     * The choices sent with a download. txtAllbulanid holds 1-based month positions, each followed
     * by "##", for example "1##3##". It is empty when no month is chosen. txtKelasid and
     * txtCourseid start as "0" and are cleared to "" whenever the year or months change.
     */
    String txtTahunid, txtAllbulanid, txtTipedata, txtKelasid, txtKelasnama, txtCourseid, txtCoursenama;

    /**
     * Two parallel lists of ids and display names. Each fetch, from SQLite or the server, rebuilds
     * them so that index i of the id list matches index i of the name list.
     */
    ArrayList<String> kelasIdList = new ArrayList<>();
    ArrayList<String> kelasNamaList = new ArrayList<>();
    ArrayList<String> pelajaranIdList = new ArrayList<>();
    ArrayList<String> pelajaranNamaList = new ArrayList<>();


    //string language
    public String strPilihbulan;
    public String strPilihtipedata;
    public String strBelumpilihcourse;
    public String strBelumpilihkelas;

    public String strSyncdata;

    public TahunanFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must be inflated before allElement runs, because allElement looks up every
        // widget through view. allListener runs last because it attaches handlers to those
        // widgets.
        view = inflater.inflate(R.layout.fragment_tahunan, container, false);
        allElement();
        allListener();
        return view;
    }

    private void allElement() {
        // The cast requires the host activity to be a DownloadActivity; any other host throws
        // ClassCastException here.
        downloadActivity = (DownloadActivity) getActivity();
        cPublic = new CPublic(downloadActivity);
        absenPrefmanager = new AbsenPrefmanager(downloadActivity);
        databaseHelper = new DatabaseHelper(downloadActivity);

        // strSyncdata picks the data source in klikBtnKelas and klikBtnCourse ("Y" means SQLite).
        // strAdminIdCode is bound to admin_idcode in the local queries. strTokenkey and
        // strUserlanguage go into the server requests.
        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strAdminIdCode = absenPrefmanager.getSPNilai("keyCheckboxarray");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");

        // Starting state: the current year, no months, the first data type from the resource
        // array, and class and course both "0", which klikBtnDownload treats as no class chosen.
        txtTahunid = txtYearChoose;
        txtAllbulanid = "";
        txtTipedata = findTipedataDisplay(0);
        txtKelasid = "0";
        txtCourseid = "0";

        strPilihbulan = downloadActivity.getResources().getString(R.string.hadir_choosemonth);
        strPilihtipedata = downloadActivity.getResources().getString(R.string.download_choosedatatype);

        linYear = view.findViewById(R.id.linYear);
        tvYear = view.findViewById(R.id.tvYear);
        linMonth = view.findViewById(R.id.linMonth);
        tvAllMonthId = view.findViewById(R.id.tvAllMonthId);
        tvAllMonthName = view.findViewById(R.id.tvAllMonthName);
        linTipedata = view.findViewById(R.id.linTipedata);
        tvTipedata = view.findViewById(R.id.tvTipedata);
        linKelas = view.findViewById(R.id.linKelas);
        tvKelas = view.findViewById(R.id.tvKelas);
        linCourse = view.findViewById(R.id.linCourse);
        tvCourse = view.findViewById(R.id.tvCourse);
        linShowblank = view.findViewById(R.id.linShowblank);
        tvShowblank = view.findViewById(R.id.tvShowblank);
        swShowblank = view.findViewById(R.id.swShowblank);
        cvDownload = view.findViewById(R.id.cvDownload);

        mAdView = view.findViewById(R.id.adView);

        tvYear.setText(txtYearChoose);
        tvTipedata.setText(findTipedataDisplay(0));

        // checkedItems is sized to match the month-name array, so the multi-choice dialog and the
        // loops over it stay in bounds.
        listBulanNamaDisp = getResources().getStringArray(R.array.all_monthname);
        checkedItems = new boolean[listBulanNamaDisp.length];
        selectedItems = Arrays.asList(listBulanNamaDisp);
        // Whether the banner appears depends on the strShowAds preference value passed to cPublic.
        cPublic.showAdsBanner(mAdView, strShowAds);
    }

    private void allListener() {
        linYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogTahun();
            }
        });

        linMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogBulan();
            }
        });

        linTipedata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        linKelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                klikBtnKelas();
            }
        });

        linCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                klikBtnCourse();
            }
        });

        linShowblank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row forwards to the switch, so the switch's own listener below
                // updates both the flag and the label.
                swShowblank.performClick();
            }
        });

        swShowblank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the flag and the visible Yes/No label in step with the switch state.
                txtYNShwoBlank = isChecked ? "Y" : "N";
                tvShowblank.setText(isChecked ? cPublic.strYes : cPublic.strNo);
            }
        });

        cvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When write-storage permission is missing, this tap only requests it with request
                // code 1 and does not start the download. The user must tap again after granting
                // it.
                if(!cPublic.isWriteStorage(downloadActivity)) {
                    ActivityCompat.requestPermissions(downloadActivity, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }else{
                    klikBtnDownload();
                }
            }
        });
    }

    private void showDialogTahun() {
        int dateValue = Integer.parseInt(txtDateChoose);
        // DatePickerDialog months are zero-based, so the stored "MM" string, for example "03",
        // becomes 2.
        int monthValue = Integer.parseInt(txtMonthChoose) - 1;
        int yearValue = Integer.parseInt(txtYearChoose);

        android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(downloadActivity,
                android.app.AlertDialog.THEME_HOLO_LIGHT, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only the year is used afterwards. txtMonthChoose is kept so that the picker
                // reopens on the same month position.
                txtYearChoose = String.valueOf(year);
                txtMonthChoose = cPublic.zeroFill("2", month + 1);
                txtTahunid = txtYearChoose;
                tvYear.setText(txtYearChoose);
                // The class and course lists depend on the year, so any earlier choice is cleared.
                // The ids become "", which klikBtnDownload rejects for the class.
                tvKelas.setText("-");
                tvCourse.setText("-");
                txtKelasid = "";
                txtCourseid = "";
            }
        }, yearValue, monthValue, dateValue) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getDatePicker().findViewById(getResources().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                getDatePicker().findViewById(getResources().getIdentifier("month", "id", "android")).setVisibility(View.GONE);
            }
        };

        datePickerDialog.setTitle(getString(R.string.all_chooseyear));

        datePickerDialog.show();
    }

    private void showDialogBulan() {
        // The Done handler appends to these two labels, so they are emptied each time the dialog
        // opens. Without this, reopening and confirming would repeat the months already listed.
        tvAllMonthId.setText("");
        tvAllMonthName.setText("");
        TextView tvTitle = new TextView(downloadActivity);
        tvTitle.setText(strPilihbulan);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(0, 20, 0, 20);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTypeface(null, Typeface.BOLD);

        AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
        builder.setCustomTitle(tvTitle);

        // checkedItems is both the starting state and the array the click handler updates in
        // place, so ticks stay in place between openings of the dialog.
        builder.setMultiChoiceItems(listBulanNamaDisp, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[which] = isChecked;
            }
        });

        // With cancel-by-outside-tap off and the negative button hidden after show, Done is the
        // only way to close this dialog.
        builder.setCancelable(false);

        builder.setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //dismiss the dialog
            }
        });

        builder.setPositiveButton(cPublic.strDone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // totalChosen ends as the 1-based position of the last ticked month, not as a
                // count. For example, ticking indexes 0 and 2 gives 3, and ticking nothing leaves
                // 0.
                int totalChosen = 0;
                for (int i = 0; i < checkedItems.length; i++) {
                    if (checkedItems[i]) {
                        totalChosen = i + 1;
                    }
                }

                // When no month is ticked, txtAllbulanid goes back to empty, which the class,
                // course and download checks reject, and the label shows "-".
                if(totalChosen == 0){
                    //kosong
                    txtAllbulanid = "";
                    tvAllMonthName.setText("-");
                }else{
                    for (int i = 0; i < checkedItems.length; i++) {
                        if (checkedItems[i]) {
                            int resPosition = i + 1;
                            // txtAllbulanid is rebuilt from the id label on every pass, so after
                            // the loop it holds every ticked position. For example, ticking
                            // indexes 0 and 2 gives "1##" and then "1##3##".
                            txtAllbulanid = tvAllMonthId.getText() + String.valueOf(resPosition) + "##";
                            tvAllMonthId.setText(tvAllMonthId.getText() + String.valueOf(resPosition) + "##");
                            // A month whose position equals totalChosen is the last ticked one, so
                            // it gets no trailing ", ". Ticking indexes 0 and 2 shows the first
                            // and third names joined as "name1, name3".
                            if(resPosition == totalChosen){
                                //item terakhir tidak pakai koma(,)
                                tvAllMonthName.setText(tvAllMonthName.getText() + selectedItems.get(i));
                            }else{
                                tvAllMonthName.setText(tvAllMonthName.getText() + selectedItems.get(i) + ", ");
                            }
                            // The class and course lists depend on the chosen months, so any
                            // earlier choice is cleared whenever at least one month is confirmed.
                            tvKelas.setText("-");
                            tvCourse.setText("-");
                            txtKelasid = "";
                            txtCourseid = "";
                        }
                    }
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns a button after show() has built it, so the negative button is
        // hidden here rather than on the builder.
        Button buttonDone = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonDone.setVisibility(View.GONE);
    }

    /**
     * Shows a single-choice dialog of the data-type names from R.array.download_arrtipedata and
     * preselects the one that matches the current label. A tap stores the chosen name in
     * txtTipedata and in the label, then closes the dialog. If no name matches the label, indexOf
     * returns -1 and no item is preselected. The only button, labelled with cPublic.strCancel,
     * just dismisses the dialog.
     */
    public void ambilDataTipedata() {
        TextView tvTitle = new TextView(downloadActivity);
        tvTitle.setText(strPilihtipedata);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(0, 20, 0, 20);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTypeface(null, Typeface.BOLD);

        AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
        builder.setCustomTitle(tvTitle);

        Resources res = getResources();
        final String[] listTipeDisp = res.getStringArray(R.array.download_arrtipedata);

        List<String> listTipe = Arrays.asList(listTipeDisp);
        String[] listTipeDispFix = listTipe.toArray(new String[listTipe.size()]);

        builder.setSingleChoiceItems(listTipeDispFix, Arrays.asList(listTipeDispFix).indexOf(tvTipedata.getText().toString()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                txtTipedata = listTipeDispFix[whichButton];
                tvTipedata.setText(listTipeDispFix[whichButton]);
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);

        builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //dismiss the dialog
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * A class can be picked only after at least one month is chosen. The stored sync preference
     * then decides whether the list comes from local SQLite data ("Y") or from the server.
     */
    private void klikBtnKelas() {
        if(txtAllbulanid.trim().equalsIgnoreCase("")){
            Toast.makeText(downloadActivity, downloadActivity.getResources().getString(R.string.download_notselectmonth), Toast.LENGTH_LONG).show();
        }else{
            if(strSyncdata.equalsIgnoreCase("Y")){
                ambilDataKelasSqlite();
            }else{
                ambilDataKelasServer();
            }
        }
    }

    /**
     * Lists the distinct classes in local attendance rows for the admin code, the chosen year and
     * the chosen months, and shows them as a single-choice dialog. The query runs on the calling
     * thread, so the loading dialog is opened and closed within this one call.
     */
    private void ambilDataKelasSqlite() {
        cPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        int intTemp = 0;

        // Turns txtAllbulanid into an SQL IN list. "1##3##" splits into ["1","3"], because split
        // drops the trailing empty piece. Each position is zero-filled to width "2" and quoted,
        // then the pieces are joined with commas. They must match the two-digit strings that
        // strftime('%m') returns.
        String[] listBulanid = txtAllbulanid.split("##");
        String strBulanIn = "";
        for(int a = 0; a < listBulanid.length; a++){
            intTemp = Integer.parseInt(listBulanid[a]);
            String strTemp = "'" + cPublic.zeroFill("2", intTemp) + "'";
            if(a == (listBulanid.length - 1)){
                strBulanIn += strTemp;
            }else{
                strBulanIn += strTemp + ",";
            }
        }

        // The sort puts a class named '0' first, then names that SQLite reads as positive numbers
        // in numeric order, then the rest alphabetically. Names "B", "10", "2", "0" come out as
        // "0", "2", "10", "B". The month list is built into the text, while the admin code and
        // year are bound to the two ? markers.
        String SQL_SELECT_KELAS = "SELECT DISTINCT(kelas_id), kelas_nama"
                + " FROM mst_hadir "
                + " WHERE admin_idcode = ? "
                + " AND strftime('%Y',hadir_tanggal) = ?"
                + " AND strftime('%m',hadir_tanggal) IN (" + strBulanIn + ")"
                + " ORDER BY (kelas_nama = '0') DESC, (kelas_nama+0 > 0) DESC, kelas_nama+0 ASC, kelas_nama ASC ;";

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL_SELECT_KELAS, new String[]{strAdminIdCode, txtTahunid});

        // The id and name lists are replaced only when rows exist. With no rows they keep their
        // old contents and only a no-data toast is shown.
        if (cursor.getCount() > 0) {
            kelasIdList.clear();
            kelasNamaList.clear();

            for (int a = 0; a < cursor.getCount(); a++) {
                cursor.moveToPosition(a);

                String dbKelasid = cursor.getString(0);
                String dbKelasnama = cursor.getString(1);

                kelasIdList.add(dbKelasid);
                // Blank class names show as "-" so that the dialog row is not empty. The id is
                // kept unchanged.
                kelasNamaList.add(dbKelasnama.equalsIgnoreCase("") ? "-" : dbKelasnama);
            }

            String[] listKelasidDisp = kelasIdList.toArray(new String[kelasIdList.size()]);
            final String[] listKelasnamaDisp = kelasNamaList.toArray(new String[kelasNamaList.size()]);

            String strPilihkelas = downloadActivity.getResources().getString(R.string.all_chooseclass);
            TextView tvTitle = new TextView(downloadActivity);
            tvTitle.setText(strPilihkelas);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(0, 20, 0, 20);
            tvTitle.setTextSize(18);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(tvTitle);

            // Preselects the row whose name equals the current label. When names repeat, indexOf
            // picks the first one, and "-" after a reset matches any class shown as "-".
            builder.setSingleChoiceItems(listKelasnamaDisp, Arrays.asList(listKelasnamaDisp).indexOf(tvKelas.getText().toString()), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    txtKelasid = listKelasidDisp[whichButton];
                    txtKelasnama = listKelasnamaDisp[whichButton];
                    tvKelas.setText(txtKelasnama);
                    dialog.dismiss();
                }
            });

            builder.setCancelable(false);

            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //dismiss the dialog
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        // The cursor is closed and the loading dialog dismissed after both the found and the
        // not-found branches.
        cursor.close();
        cPublic.closeLoadingDialog();
    }

    /**
     * Same class picker as the SQLite path, but the list comes from a POST to the
     * get_yearmenukelas endpoint. A new Volley queue is created on each call. The dialog is built
     * in the response callback, which Volley delivers on the main thread.
     */
    private void ambilDataKelasServer() {
        cPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(downloadActivity);

        String url = cPublic.strUrlserver + "admin/mobile_download/get_yearmenukelas";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is closed first, so it goes away on success, on an empty
                // result and on a JSON error alike.
                cPublic.closeLoadingDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Get sub string from json model
                    String getArrHeader = jsonObject.getString("dataInfo");

                    // org.json's getString returns the text "null" when dataInfo is JSON null,
                    // which is treated as no classes. Any other value must parse as a JSON array,
                    // or the catch below shows an error toast.
                    if (!getArrHeader.equalsIgnoreCase("null")) {
                        kelasIdList.clear();
                        kelasNamaList.clear();

                        JSONArray jsonArray = new JSONArray(getArrHeader);

                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject jsonObjects = jsonArray.getJSONObject(a);
                            // Each array element must have kelasId and kelasNama string fields. A
                            // missing field throws JSONException, which stops the loop and shows
                            // the error toast.
                            kelasIdList.add(jsonObjects.getString("kelasId"));
                            kelasNamaList.add(jsonObjects.getString("kelasNama").equalsIgnoreCase("") ? "-" : jsonObjects.getString("kelasNama"));
                        }

                        String strPilihkelas = downloadActivity.getResources().getString(R.string.all_chooseclass);
                        TextView tvTitle = new TextView(downloadActivity);
                        tvTitle.setText(strPilihkelas);
                        tvTitle.setGravity(Gravity.CENTER);
                        tvTitle.setPadding(0, 20, 0, 20);
                        tvTitle.setTextSize(18);
                        tvTitle.setTextColor(Color.BLACK);
                        tvTitle.setTypeface(null, Typeface.BOLD);

                        AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                        builder.setCustomTitle(tvTitle);

                        final String[] listKelasidDisp = kelasIdList.toArray(new String[kelasIdList.size()]);
                        final String[] listKelasnamaDisp = kelasNamaList.toArray(new String[kelasNamaList.size()]);

                        builder.setSingleChoiceItems(listKelasnamaDisp, Arrays.asList(listKelasnamaDisp).indexOf(tvKelas.getText().toString()), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                txtKelasid = listKelasidDisp[whichButton];
                                txtKelasnama = listKelasnamaDisp[whichButton];
                                tvKelas.setText(txtKelasnama);
                                dialog.dismiss();
                            }
                        });

                        builder.setCancelable(false);

                        builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //dismiss the dialog
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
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
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("download_year", txtTahunid);
                params.put("download_allmonth", txtAllbulanid);
                params.put("download_tipedata", txtTipedata);
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Same gate as klikBtnKelas, but for the course list: a month must be chosen first, then the
     * sync preference picks SQLite or the server.
     */
    private void klikBtnCourse() {
        if(txtAllbulanid.trim().equalsIgnoreCase("")){
            Toast.makeText(downloadActivity, downloadActivity.getResources().getString(R.string.download_notselectmonth), Toast.LENGTH_LONG).show();
        }else{
            if(strSyncdata.equalsIgnoreCase("Y")){
                ambilDataPelajaranSqlite();
            }else{
                ambilDataPelajaranServer();
            }
        }
    }

    /**
     * Lists the distinct courses in local attendance rows for the admin code, year and chosen
     * months, using the same month IN list and numeric-then-text sort as the class query, and
     * shows them as a single-choice dialog.
     */
    private void ambilDataPelajaranSqlite() {
        cPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        int intTemp = 0;

        String[] listBulanid = txtAllbulanid.split("##");
        String strBulanIn = "";
        for(int a = 0; a < listBulanid.length; a++){
            intTemp = Integer.parseInt(listBulanid[a]);
            String strTemp = "'" + cPublic.zeroFill("2", intTemp) + "'";
            if(a == (listBulanid.length - 1)){
                strBulanIn += strTemp;
            }else{
                strBulanIn += strTemp + ",";
            }
        }

        String SQL_SELECT_PELAJARAN = "SELECT DISTINCT(pelajaran_id), pelajaran_nama"
                + " FROM mst_hadir "
                + " WHERE admin_idcode = ? "
                + " AND strftime('%Y',hadir_tanggal) = ?"
                + " AND strftime('%m',hadir_tanggal) IN (" + strBulanIn + ")"
                + " ORDER BY (pelajaran_nama = '0') DESC, (pelajaran_nama+0 > 0) DESC, pelajaran_nama+0 ASC, pelajaran_nama ASC ;";

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL_SELECT_PELAJARAN, new String[]{strAdminIdCode, txtTahunid});

        // As with classes, the course lists are replaced only when rows exist. Blank course names
        // are shown as "-".
        if (cursor.getCount() > 0) {
            pelajaranIdList.clear();
            pelajaranNamaList.clear();

            for (int a = 0; a < cursor.getCount(); a++) {
                cursor.moveToPosition(a);

                String dbPelajaranid = cursor.getString(0);
                String dbPelajarannama = cursor.getString(1);

                pelajaranIdList.add(dbPelajaranid);
                pelajaranNamaList.add(dbPelajarannama.equalsIgnoreCase("") ? "-" : dbPelajarannama);
            }

            String strPilihpelajaran = downloadActivity.getResources().getString(R.string.all_choosecourse);
            TextView tvTitle = new TextView(downloadActivity);
            tvTitle.setText(strPilihpelajaran);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(0, 20, 0, 20);
            tvTitle.setTextSize(18);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(tvTitle);

            final String[] listCourseidDisp = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
            final String[] listCoursenamaDisp = pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);

            // Preselects the course whose name matches the current label. Picking one stores its
            // id and name and closes the dialog.
            builder.setSingleChoiceItems(listCoursenamaDisp, Arrays.asList(listCoursenamaDisp).indexOf(tvCourse.getText().toString()), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    txtCourseid = listCourseidDisp[whichButton];
                    txtCoursenama = listCoursenamaDisp[whichButton];
                    tvCourse.setText(txtCoursenama);
                    dialog.dismiss();
                }
            });

            builder.setCancelable(false);

            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //dismiss the dialog
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        cPublic.closeLoadingDialog();
    }

    /**
     * Server version of the course picker. It POSTs the same headers and parameters as the class
     * request to get_yearmenucourse and reads courseId and courseNama from each element of the
     * dataInfo array.
     */
    public void ambilDataPelajaranServer() {
        cPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(downloadActivity);

        String url = cPublic.strUrlserver + "admin/mobile_download/get_yearmenucourse";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Get sub string from json model
                    String getArrHeader = jsonObject.getString("dataInfo");

                    // A dataInfo of JSON null reads as the text "null" and gives the no-data
                    // toast. Anything else is parsed as an array, and failures go to the
                    // JSONException toast.
                    if (!getArrHeader.equalsIgnoreCase("null")) {
                        pelajaranIdList.clear();
                        pelajaranNamaList.clear();

                        JSONArray jsonArray = new JSONArray(getArrHeader);

                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject jsonObjects = jsonArray.getJSONObject(a);
                            pelajaranIdList.add(jsonObjects.getString("courseId"));
                            pelajaranNamaList.add(jsonObjects.getString("courseNama").equalsIgnoreCase("") ? "-" : jsonObjects.getString("courseNama"));
                        }

                        String strPilihpelajaran = downloadActivity.getResources().getString(R.string.all_choosecourse);
                        TextView tvTitle = new TextView(downloadActivity);
                        tvTitle.setText(strPilihpelajaran);
                        tvTitle.setGravity(Gravity.CENTER);
                        tvTitle.setPadding(0, 20, 0, 20);
                        tvTitle.setTextSize(18);
                        tvTitle.setTextColor(Color.BLACK);
                        tvTitle.setTypeface(null, Typeface.BOLD);

                        AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                        builder.setCustomTitle(tvTitle);

                        final String[] listCourseidDisp = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
                        final String[] listCoursenamaDisp = pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);

                        builder.setSingleChoiceItems(listCoursenamaDisp, Arrays.asList(listCoursenamaDisp).indexOf(tvCourse.getText().toString()), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                txtCourseid = listCourseidDisp[whichButton];
                                txtCoursenama = listCoursenamaDisp[whichButton];
                                tvCourse.setText(txtCoursenama);
                                dialog.dismiss();
                            }
                        });

                        builder.setCancelable(false);

                        builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //dismiss the dialog
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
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
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(downloadActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("download_year", txtTahunid);
                params.put("download_allmonth", txtAllbulanid);
                params.put("download_tipedata", txtTipedata);
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Returns true when any "##"-separated piece of the month-name label equals strBulan1,
     * ignoring case. A blank label returns false without splitting. Because the Done handler joins
     * names with ", ", a label of two or more months forms a single piece, so only a one-month
     * label can match a single name.
     */
    private boolean cekBulanTerpilih(String strBulan1){
        String strBulan2 = tvAllMonthName.getText().toString();
        boolean sudahAda = false;
        if(strBulan2.trim().equalsIgnoreCase("")){
            sudahAda = false;
        }else{
            String[] strBulan2Split = strBulan2.split("##");
            for(int a=0; a<strBulan2Split.length; a++){
                if(strBulan2Split[a].equalsIgnoreCase(strBulan1)){
                    sudahAda = true;
                }
            }
        }
        return sudahAda;
    }

    /**
     * Returns the data-type display name at index chooseNumb of R.array.download_arrtipedata. An
     * index outside the array throws ArrayIndexOutOfBoundsException. It calls getResources, so the
     * fragment must be attached, as it is during onCreateView.
     */
    public String findTipedataDisplay(int chooseNumb){
        Resources res = getResources();
        final String[] listTipeDisp = res.getStringArray(R.array.download_arrtipedata);

        List<String> listTipe = Arrays.asList(listTipeDisp);
        String[] listTipeDispFix = listTipe.toArray(new String[listTipe.size()]);

        return listTipeDispFix[chooseNumb];
    }

    /**
     * Checks months, then data type, then class, and stops at the first missing one with its own
     * toast. The class id counts as missing when it is "" (after a year or month change) or "0"
     * (the starting value). The course is not checked, so "0" or "" can be passed on.
     */
    private void klikBtnDownload() {
        if(txtAllbulanid.trim().equalsIgnoreCase("")){
            Toast.makeText(downloadActivity, downloadActivity.getResources().getString(R.string.download_notselectmonth), Toast.LENGTH_LONG).show();
        }else if(txtTipedata.trim().equalsIgnoreCase("")){
            Toast.makeText(downloadActivity, downloadActivity.getResources().getString(R.string.download_notselectdatatype), Toast.LENGTH_LONG).show();
        }else if(txtKelasid.trim().equalsIgnoreCase("") || txtKelasid.trim().equalsIgnoreCase("0")){
            Toast.makeText(downloadActivity, downloadActivity.getResources().getString(R.string.download_notselectclass), Toast.LENGTH_LONG).show();
        }else{
            // Hands every choice, including the fragment's myWebView field and the "Y"/"N"
            // show-blank flag, to yearlyReqDownload.
            DownloadTransacData downloadTransacData = new DownloadTransacData();
            downloadTransacData.yearlyReqDownload(myWebView, txtTahunid, txtAllbulanid, txtTipedata, txtKelasid, txtCourseid, txtYNShwoBlank);
        }
    }

}
