/*
 * Lets the user pick a month, a data type, a class, a course and a show-blank flag, then passes
 * those choices and the embedded WebView to DownloadTransacData.monthlyReqDownload. onCreateView
 * inflates the layout, allElement reads preferences and binds the views, and allListener then
 * wires each row to its picker. Class and course lists come from local SQLite tables when the sync
 * preference is "Y", and otherwise from Volley POST requests. Both paths fill shared id/name lists
 * and show a single-choice dialog that writes the chosen id into fields read at download time.
 * Changing the month or the data type clears the class and course choices, because both lists are
 * filtered by those values.
 */
package com.syvifen.catatabsen.download.fragment;

import android.Manifest;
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
import android.widget.ArrayAdapter;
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

public class BulananFragment extends Fragment {
    /**
     * Log tag used by the JSON and Volley error handlers below.
     */
    public static final String TAG = "Class";
    /**
     * Static, so every instance shares it. It is reassigned from getActivity() each time
     * allElement runs, and all dialogs, toasts, queues and preference reads use it as their
     * context.
     */
    public static DownloadActivity downloadActivity;
    View view;

    // allElement
    CPublic cPublic;
    /**
     * Filled from preferences in allElement. strSyncdata "Y" selects the SQLite path,
     * strAdminIdCode filters the SQLite queries, strTokenkey goes into the Token header, and
     * strUserlanguage is posted as admin_language.
     */
    public String strTokenkey, strAdminIdCode, strUserlanguage, strShowAds, strSyncdata;
    /**
     * Localized messages loaded once from resources: the missing-class toast and the data-type
     * dialog title.
     */
    public String strBelumpilihkelas, strBelumpilihcourse, strPilihtipedata;
    AbsenPrefmanager absenPrefmanager;
    DatabaseHelper databaseHelper;
    LinearLayout linWaktu, linTipedata, linKelas, linCourse, linShowblank;
    public CoordinatorLayout coordinatorLayout;
    TextView tvTipedata, tvMonth, tvKelas, tvCourse, tvShowblank;
    CardView cvDownload;
    Switch swShowblank;
    private AdView mAdView;
    public WebView myWebView;

    // Laporan-variable
    String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    /**
     * Today's year as four digits. The month picker overwrites it, and it is sent both as a SQLite
     * strftime('%Y') argument and as download_year.
     */
    String txtYearChoose = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
    /**
     * Month as two digits, for example "03". It must stay zero-padded because SQLite's
     * strftime('%m') yields "03", and a bare "3" would match no rows.
     */
    String txtMonthChoose = new SimpleDateFormat("MM", Locale.getDefault()).format(new Date());
    /**
     * Day of month, kept only so the picker reopens on the same day. The day spinner is hidden, so
     * it never affects a query.
     */
    String txtDateChoose = new SimpleDateFormat("dd", Locale.getDefault()).format(new Date());
    /**
     * txtTipedata holds the display text of the chosen data type and is compared with entries 0
     * and 1 of the type array. An empty class or course id means nothing is chosen. txtYNShwoBlank
     * mirrors the switch as "Y" or "N" and starts as "Y".
     */
    String txtTipedata, txtKelasnama, txtKelasid, txtCoursenama, txtCourseid, txtYNShwoBlank = "Y";
    /**
     * Parallel lists in which the same index pairs a class id with its display name. They are
     * cleared and refilled each time a class dialog is built, so they only ever hold the latest
     * result.
     */
    ArrayList<String> kelasIdList = new ArrayList<>();
    ArrayList<String> kelasNamaList = new ArrayList<>();
    /**
     * Same parallel id/name layout as the class lists, filled by the course dialogs.
     */
    ArrayList<String> courseIdList = new ArrayList<>();
    ArrayList<String> courseNamaList = new ArrayList<>();
    ArrayAdapter<String> spinnerPelajaran;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view must be assigned before allElement, which calls view.findViewById. allElement must
     * also run before allListener, because the listeners attach to the views it binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_bulanan, container, false);

        allElement();

        allListener();

        return view;
    }

    /**
     * Reads settings and resources, binds every view, and sets the initial data type, month label
     * and ad banner. It runs on each onCreateView, so a recreated view gets fresh bindings.
     */
    private void allElement() {
        downloadActivity = (DownloadActivity) getActivity();
        cPublic = new CPublic(downloadActivity);

        absenPrefmanager = new AbsenPrefmanager(downloadActivity);
        databaseHelper = new DatabaseHelper(downloadActivity);

        // Preference keys are read as strings. keySyncdata is later tested against "Y" and
        // keyCheckboxarray is used as the admin code in SQLite WHERE clauses.
        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strAdminIdCode = absenPrefmanager.getSPNilai("keyCheckboxarray");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");
        strBelumpilihkelas = downloadActivity.getResources().getString(R.string.download_notselectclass);
        strBelumpilihcourse = downloadActivity.getResources().getString(R.string.download_notselectcourse);
        strPilihtipedata = downloadActivity.getResources().getString(R.string.download_choosedatatype);

        // Empty ids mark "nothing chosen". klikBtnDownload refuses to start while the class id is
        // empty.
        txtKelasid = "";
        txtCourseid = "";

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        linWaktu = view.findViewById(R.id.linWaktu);
        linTipedata = view.findViewById(R.id.linTipedata);
        linKelas = view.findViewById(R.id.linKelas);
        linCourse = view.findViewById(R.id.linCourse);
        linShowblank = view.findViewById(R.id.linShowblank);
        tvTipedata = view.findViewById(R.id.tvTipedata);
        tvMonth = view.findViewById(R.id.tvAllMonthName);
        cvDownload = view.findViewById(R.id.cvDownload);
        tvKelas = view.findViewById(R.id.tvKelas);
        tvCourse = view.findViewById(R.id.tvCourse);
        tvShowblank = view.findViewById(R.id.tvShowblank);
        swShowblank = view.findViewById(R.id.swShowblank);
        myWebView = view.findViewById(R.id.webPage);
        // The default data type is entry 0 in resource order. Setting both the field and the label
        // keeps the SQLite branch comparisons and the posted download_tipedata in agreement from
        // the first tap.
        txtTipedata = findTipedataDisplay(0);
        tvTipedata.setText(findTipedataDisplay(0));
        // Builds the month label. For example "03" parses to 3, findMonthDisplay(3) returns the
        // third entry of all_monthname, and the year is appended after a space.
        tvMonth.setText(findMonthDisplay(Integer.parseInt(txtMonthChoose)) + " " + txtYearChoose);
        // This WebView is handed to monthlyReqDownload, which receives the report request.
        // JavaScript and a chrome client are set up before any download can start.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient());

        mAdView = view.findViewById(R.id.adView);
        // The stored ad preference is passed to CPublic.showAdsBanner together with the banner
        // view.
        CPublic.showAdsBanner(mAdView, strShowAds);
    }

    /**
     * Connects each row to its action. Month and type pickers, class and course pickers, the
     * blank-row switch and the download card all write to or read from the shared selection
     * fields.
     */
    private void allListener() {
        linWaktu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthPicker();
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

        // Tapping the whole row toggles the switch through performClick, so the checked-change
        // listener below runs exactly as for a direct tap.
        linShowblank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swShowblank.performClick();
            }
        });
        // Keeps the "Y"/"N" flag sent to the download and the yes/no label in step with the switch
        // state.
        swShowblank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                txtYNShwoBlank = b ? "Y" : "N";
                tvShowblank.setText(b ? cPublic.strYes : cPublic.strNo);
            }
        });

        // If storage write access is missing, this tap only requests it with request code 1 and
        // does not download. A download starts only on a tap made while the permission is held.
        cvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CPublic.isWriteStorage(downloadActivity)) {
                    ActivityCompat.requestPermissions(downloadActivity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    klikBtnDownload();
                }
            }
        });
    }

    /**
     * Shows the data types as a single-choice dialog with the current one preselected. Picking one
     * updates the type and resets the class and course choices.
     */
    public void ambilDataTipedata() {
        // Set message title
        TextView tvTitle = new TextView(downloadActivity);
        tvTitle.setText(strPilihtipedata);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(0, 20, 0, 20);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTypeface(null, Typeface.BOLD);

        AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
        builder.setCustomTitle(tvTitle);

        List<String> listTipedata = Arrays.asList(getResources().getStringArray(R.array.download_arrtipedata));
        String[] arrTipedatadisp = listTipedata.toArray(new String[listTipedata.size()]);
        // Sorting is required because binarySearch below only works on a sorted array. The dialog
        // order may therefore differ from resource order, but only the display string is stored,
        // so findTipedataDisplay(0) and (1) still match by text.
        Arrays.sort(arrTipedatadisp);

        int currentTipedata = Arrays.binarySearch(arrTipedatadisp, tvTipedata.getText().toString());

        builder.setSingleChoiceItems(arrTipedatadisp, currentTipedata, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Class and course lists are filtered by data type, so any earlier pick is
                // cleared. Otherwise an id from the other table could be sent.
                txtTipedata = arrTipedatadisp[which];
                tvTipedata.setText(arrTipedatadisp[which]);
                tvKelas.setText("-");
                tvCourse.setText("-");
                txtKelasid = "";
                txtCourseid = "";
                dialog.dismiss();
            }
        });

        // With cancel disabled, the dialog closes only through an item pick or the Cancel button.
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
     * Returns the type label at the given index in unsorted resource order. Index 0 selects the
     * mst_hadir queries and index 1 the mst_nilai queries in the SQLite methods.
     */
    public String findTipedataDisplay(int idx_tipedata) {
        List<String> listTipedata = Arrays.asList(getResources().getStringArray(R.array.download_arrtipedata));
        String[] arrTipedatadisp = listTipedata.toArray(new String[listTipedata.size()]);
        return arrTipedatadisp[idx_tipedata];
    }

    //MONTH YEAR PICKER
    private void showMonthPicker() {
        // DatePickerDialog months are zero-based, so the stored "03" becomes 2 here. The dialog
        // then adds 1 back in onDateSet.
        int dateNya = Integer.parseInt(txtDateChoose);
        int monthNya = Integer.parseInt(txtMonthChoose) - 1;
        int yearNya = Integer.parseInt(txtYearChoose);

        DatePickerDialog dialog = new DatePickerDialog(downloadActivity, android.app.AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                txtYearChoose = String.valueOf(year);
                // The picker's zero-based month 2 becomes 3, and CPublic.zeroFill is called with
                // "2" before the value is stored. The stored text is later compared with
                // strftime('%m') and posted as download_month.
                txtMonthChoose = CPublic.zeroFill("2", month + 1);
                txtDateChoose = String.valueOf(dayOfMonth);
                String strBulan = findMonthDisplay(Integer.parseInt(txtMonthChoose));
                tvMonth.setText(strBulan + " " + txtYearChoose);

                // A new month can have different classes and courses, so both choices are reset to
                // "-" with empty ids.
                tvKelas.setText("-");
                tvCourse.setText("-");
                txtKelasid = "";
                txtCourseid = "";
            }
        }, yearNya, monthNya, dateNya) {
            // Hides the platform's "day" spinner, looked up by its android id name, so the dialog
            // works as a month/year picker. The day value is still passed but is never shown.
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Hide the day spinner so only month and year can be picked
                getDatePicker().findViewById(getResources().getIdentifier("day", "id", "android"))
                        .setVisibility(View.GONE);
            }
        };

        dialog.setTitle(getString(R.string.hadir_choosemonth));
        dialog.show();
    }

    /**
     * Converts a 1-based month to a 0-based array index. 1 gives the first entry of all_monthname
     * and 12 gives the twelfth.
     */
    public String findMonthDisplay(int idx_bulan) {
        List<String> listBulanNama = Arrays.asList(getResources().getStringArray(R.array.all_monthname));
        String[] arrBulanNama = listBulanNama.toArray(new String[listBulanNama.size()]);
        return arrBulanNama[idx_bulan - 1];
    }

    // ========================================= KELAS ===============================================
    private void klikBtnKelas() {
        // A sync preference of "Y", in either case, reads classes locally. Any other value,
        // including empty, asks the server.
        if (strSyncdata.equalsIgnoreCase("Y")) {
            ambilDataKelasSqlite();
        } else {
            ambilDataKelasServer();
        }
    }

    /**
     * Runs the query synchronously on the calling thread, fills the class lists and shows the
     * picker. If the query returns no rows, a "no data" toast appears instead.
     */
    private void ambilDataKelasSqlite() {
        CPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        Cursor dataClient = null;
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // The chosen type label picks the table. Entry 0 reads mst_hadir dated by hadir_tanggal,
        // and entry 1 reads mst_nilai dated by nilai_tanggal.
        if (txtTipedata.equalsIgnoreCase(findTipedataDisplay(0))) {
            // Distinct classes for this admin code within the chosen year and month. The ORDER BY
            // puts the literal name "0" first, then names with a positive numeric prefix in
            // numeric order, then the rest alphabetically. For "10A", "2B" and "X": SQLite reads
            // "2B"+0 as 2 and "10A"+0 as 10, giving "2B", "10A", "X".
            dataClient = database.rawQuery("SELECT DISTINCT(kelas_id), kelas_nama FROM " + "mst_hadir" +
                    " WHERE " + "admin_idcode" + " = ? " +
                    " AND strftime('%Y',hadir_tanggal) = ? AND strftime('%m',hadir_tanggal) = ? " +
                    "ORDER BY (" + "kelas_nama" + " = '0') DESC, (" + "kelas_nama" + "+0 > 0) DESC, " +
                    "kelas_nama" + "+0 ASC, " + "kelas_nama" + " ASC" + " ;", new String[]{strAdminIdCode, txtYearChoose, txtMonthChoose});
        } else if (txtTipedata.equalsIgnoreCase(findTipedataDisplay(1))) {
            // Same class query and ordering as above, run against mst_nilai and its nilai_tanggal
            // column.
            dataClient = database.rawQuery("SELECT DISTINCT(kelas_id), kelas_nama FROM " + "mst_nilai" +
                    " WHERE " + "admin_idcode" + " = ? " +
                    " AND strftime('%Y',nilai_tanggal) = ? AND strftime('%m',nilai_tanggal) = ? " +
                    "ORDER BY (" + "kelas_nama" + " = '0') DESC, (" + "kelas_nama" + "+0 > 0) DESC, " +
                    "kelas_nama" + "+0 ASC, " + "kelas_nama" + " ASC" + " ;", new String[]{strAdminIdCode, txtYearChoose, txtMonthChoose});
        }

        // Jika data di sqlite tersedia, menggunakan data ini
        if (dataClient.getCount() > 0) {
            // Clearing first prevents results from earlier opens from piling up in the shared
            // lists.
            kelasIdList.clear();
            kelasNamaList.clear();
            for (int i = 0; i < dataClient.getCount(); i++) {
                dataClient.moveToPosition(i);
                String idJson = dataClient.getString(0);
                String namaJson = dataClient.getString(1);

                kelasIdList.add(idJson);
                // A blank class name is shown as "-" so the dialog has no empty row.
                kelasNamaList.add(namaJson.equalsIgnoreCase("") ? "-" : namaJson);
            }
            String[] listKelasidDisp = kelasIdList.toArray(new String[kelasIdList.size()]);
            String[] listKelasnamaDisp = kelasNamaList.toArray(new String[kelasNamaList.size()]);

            // Set message title
            TextView tvTitle = new TextView(downloadActivity);
            tvTitle.setText(downloadActivity.getResources().getString(R.string.all_chooseclass));
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(0, 20, 0, 20);
            tvTitle.setTextSize(18);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(tvTitle);

            // Preselects the entry whose name equals the current label. indexOf gives -1 when
            // nothing matches, which leaves no item checked. Note that the "-" placeholder label
            // would match a class whose blank name was shown as "-".
            int currentkelas = Arrays.asList(listKelasnamaDisp).indexOf(tvKelas.getText().toString());

            builder.setSingleChoiceItems(listKelasnamaDisp, currentkelas, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The arrays were built from the lists just before the dialog, so "which" maps
                    // straight to the matching id and name.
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
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        // The query and dialog creation finish before this point, so the loading dialog closes
        // after the picker or toast appears.
        CPublic.closeLoadingDialog();
    }

    /**
     * POSTs the chosen year, month, type and language to get_monthmenukelas, then builds the same
     * class picker from the JSON reply. The loading dialog closes in both the success and the
     * error callback.
     */
    private void ambilDataKelasServer() {
        cPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        // A new request queue is created on every call rather than kept in a field.
        RequestQueue queue = Volley.newRequestQueue(downloadActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_download/get_monthmenukelas";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();
                try {
                    //Parsing JSON dari Server
                    JSONObject jsonObj = new JSONObject(response);
                    // A JSON null in dataInfo is read by getString as the text "null" and treated
                    // as no data. Any other value is parsed as an array of objects with kelasId
                    // and kelasNama.
                    String dataInfo = jsonObj.getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        kelasIdList.clear();
                        kelasNamaList.clear();
                        JSONArray arrayNya = new JSONArray(dataInfo);
                        for (int i = 0; i < arrayNya.length(); i++) {
                            JSONObject jsonStudi = arrayNya.getJSONObject(i);
                            kelasIdList.add(jsonStudi.getString("kelasId"));
                            // As in the SQLite path, a blank kelasNama is shown as "-".
                            kelasNamaList.add(jsonStudi.getString("kelasNama").equalsIgnoreCase("") ? "-" : jsonStudi.getString("kelasNama"));
                        }

                        // Set message title
                        TextView tvTitle = new TextView(downloadActivity);
                        tvTitle.setText(downloadActivity.getResources().getString(R.string.all_chooseclass));
                        tvTitle.setGravity(Gravity.CENTER);
                        tvTitle.setPadding(0, 20, 0, 20);
                        tvTitle.setTextSize(18);
                        tvTitle.setTextColor(Color.BLACK);
                        tvTitle.setTypeface(null, Typeface.BOLD);

                        AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                        builder.setCustomTitle(tvTitle);

                        String[] listKelasidDisp = kelasIdList.toArray(new String[kelasIdList.size()]);
                        String[] listKelasnamaDisp = kelasNamaList.toArray(new String[kelasNamaList.size()]);

                        int currentkelas = Arrays.asList(listKelasnamaDisp).indexOf(tvKelas.getText().toString());

                        builder.setSingleChoiceItems(listKelasnamaDisp, currentkelas, new DialogInterface.OnClickListener() {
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
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is logged and shown as a generic error toast. No dialog
                    // opens and the lists keep whatever they held.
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
            // Header
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            // parameter post data
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("download_year", txtYearChoose);
                params.put("download_month", txtMonthChoose);
                params.put("download_tipedata", tvTipedata.getText().toString());
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        // Memasukan request ke dalam queue
        queue.add(stringRequest);
    }

    // ================================================= COURSE ==================================================
    private void klikBtnCourse() {
        // Uses the same "Y" test as klikBtnKelas to choose between the local and server course
        // lists.
        if (strSyncdata.equalsIgnoreCase("Y")) {
            ambilDataPelajaranSqlite();
        } else {
            ambilDataPelajaranServer();
        }
    }

    /**
     * Mirrors the class SQLite path but selects pelajaran_id and pelajaran_nama into the course
     * lists. It uses the same table choice, month filter and numeric-first ordering.
     */
    private void ambilDataPelajaranSqlite() {
        CPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        Cursor dataClient = null;
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        if (txtTipedata.equalsIgnoreCase(findTipedataDisplay(0))) {
            // Same ordering rule as the class query: literal "0" first, then names with a numeric
            // prefix in numeric order, then the rest alphabetically.
            dataClient = database.rawQuery("SELECT DISTINCT(pelajaran_id), pelajaran_nama FROM " + "mst_hadir" +
                    " WHERE " + "admin_idcode" + " = ? " +
                    " AND strftime('%Y',hadir_tanggal) = ? AND strftime('%m',hadir_tanggal) = ? " +
                    "ORDER BY (" + "pelajaran_nama" + " = '0') DESC, (" + "pelajaran_nama" + "+0 > 0) DESC, " +
                    "pelajaran_nama" + "+0 ASC, " + "pelajaran_nama" + " ASC" + " ;", new String[]{strAdminIdCode, txtYearChoose, txtMonthChoose});
        } else if (txtTipedata.equalsIgnoreCase(findTipedataDisplay(1))) {
            dataClient = database.rawQuery("SELECT DISTINCT(pelajaran_id), pelajaran_nama FROM " + "mst_nilai" +
                    " WHERE " + "admin_idcode" + " = ? " +
                    " AND strftime('%Y',nilai_tanggal) = ? AND strftime('%m',nilai_tanggal) = ? " +
                    "ORDER BY (" + "pelajaran_nama" + " = '0') DESC, (" + "pelajaran_nama" + "+0 > 0) DESC, " +
                    "pelajaran_nama" + "+0 ASC, " + "pelajaran_nama" + " ASC" + " ;", new String[]{strAdminIdCode, txtYearChoose, txtMonthChoose});
        }

        // Jika data di sqlite tersedia, menggunakan data ini
        if (dataClient.getCount() > 0) {
            courseIdList.clear();
            courseNamaList.clear();
            for (int i = 0; i < dataClient.getCount(); i++) {
                dataClient.moveToPosition(i);
                String idJson = dataClient.getString(0);
                String namaJson = dataClient.getString(1);

                courseIdList.add(idJson);
                courseNamaList.add(namaJson.equalsIgnoreCase("") ? "-" : namaJson);
            }

            // Set message title
            TextView tvTitle = new TextView(downloadActivity);
            tvTitle.setText(downloadActivity.getResources().getString(R.string.all_choosecourse));
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(0, 20, 0, 20);
            tvTitle.setTextSize(18);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(tvTitle);

            final String[] listCourseidDisp = courseIdList.toArray(new String[courseIdList.size()]);
            final String[] listCoursenamaDisp = courseNamaList.toArray(new String[courseNamaList.size()]);

            // Preselects the course whose name equals the current course label. A -1 result leaves
            // nothing checked.
            int currentkelas = Arrays.asList(listCoursenamaDisp).indexOf(tvCourse.getText().toString());

            builder.setSingleChoiceItems(listCoursenamaDisp, currentkelas, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the course fields change here. The class choice stays as it was.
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
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(downloadActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        CPublic.closeLoadingDialog();
    }

    /**
     * POSTs to get_monthmenucourse with the same parameters as the class request and reads
     * courseId and courseNama. When dataInfo is "null", no dialog and no toast appear, and the
     * course lists stay unchanged.
     */
    public void ambilDataPelajaranServer() {
        cPublic.showLoadingDialog(downloadActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(downloadActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_download/get_monthmenucourse";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();
                try {
                    //Parsing JSON dari Server
                    JSONObject jsonObj = new JSONObject(response);
                    String dataInfo = jsonObj.getString("dataInfo");
                    // Lists are cleared only once a non-null array has arrived.
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        courseIdList.clear();
                        courseNamaList.clear();
                        JSONArray arrayNya = new JSONArray(dataInfo);
                        for (int i = 0; i < arrayNya.length(); i++) {
                            JSONObject jsonStudi = arrayNya.getJSONObject(i);
                            courseIdList.add(jsonStudi.getString("courseId"));
                            courseNamaList.add(jsonStudi.getString("courseNama").equalsIgnoreCase("") ? "-" : jsonStudi.getString("courseNama"));
                        }

                        // Set message title
                        TextView tvTitle = new TextView(downloadActivity);
                        tvTitle.setText(downloadActivity.getResources().getString(R.string.all_choosecourse));
                        tvTitle.setGravity(Gravity.CENTER);
                        tvTitle.setPadding(0, 20, 0, 20);
                        tvTitle.setTextSize(18);
                        tvTitle.setTextColor(Color.BLACK);
                        tvTitle.setTypeface(null, Typeface.BOLD);

                        AlertDialog.Builder builder = new AlertDialog.Builder(downloadActivity, R.style.AlertDialogTheme);
                        builder.setCustomTitle(tvTitle);

                        String[] listCourseidDisp = courseIdList.toArray(new String[courseIdList.size()]);
                        String[] listCoursenamaDisp = courseNamaList.toArray(new String[courseNamaList.size()]);

                        int currentkelas = Arrays.asList(listCoursenamaDisp).indexOf(tvCourse.getText().toString());

                        builder.setSingleChoiceItems(listCoursenamaDisp, currentkelas, new DialogInterface.OnClickListener() {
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
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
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
            // Header
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            // parameter post data
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("download_year", txtYearChoose);
                params.put("download_month", txtMonthChoose);
                // Like the class request, this sends the type as its display text.
                params.put("download_tipedata", tvTipedata.getText().toString());
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        // Memasukan request ke dalam queue
        queue.add(stringRequest);
    }

    // ================================================= DOWNLOAD ==================================================
    private void klikBtnDownload() {
        // A class must be chosen before downloading. The course id may still be empty and is
        // passed through as is.
        if (txtKelasid.equalsIgnoreCase("")) {
            Toast.makeText(downloadActivity, strBelumpilihkelas, Toast.LENGTH_LONG).show();
            return;
        }
        DownloadTransacData dtd = new DownloadTransacData();
        // Passes the WebView and every current choice to monthlyReqDownload: two-digit month,
        // year, type label, class id, course id and the "Y"/"N" blank flag.
        dtd.monthlyReqDownload(myWebView, txtMonthChoose, txtYearChoose, tvTipedata.getText().toString(), txtKelasid, txtCourseid, txtYNShwoBlank);
    }
}
