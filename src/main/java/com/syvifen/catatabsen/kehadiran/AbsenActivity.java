/*
 * Drives the attendance screen for one attendance record: loads the record's header (class,
 * course, start and end time, info text) and its student rows, shows them in a filterable list,
 * and lets the user edit those fields, mark everyone at once, add or delete students, and hear a
 * name read aloud. Each load or lookup goes either to the local SQLite database or to the server
 * over Volley, chosen by the "keySyncdata" preference ("Y" means local). onCreate must run
 * allElement first, because it reads the preferences and intent extras and builds the views and
 * adapter that every later method uses. Edits are not written here; each one is passed to a new
 * AbsenTransacData object. Back navigation reopens KehadiranActivity on the same date.
 */
package com.syvifen.catatabsen.kehadiran;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.kehadiran.adapter.AbsenAdapter;
import com.syvifen.catatabsen.kehadiran.pojo.AbsenData;
import com.syvifen.catatabsen.kehadiran.transaction.AbsenTransacData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.CrudAbsen;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives item clicks from AbsenAdapter through onItemClick, which only records the tapped
 * row index.
 */
public class AbsenActivity extends AppCompatActivity implements AbsenAdapter.ItemClickListener {

    /**
     * There is one speech engine per spoken language, both created in allElement and shut down in
     * onDestroy. klikBtnSuara picks between them by the user's language preference.
     */
    private TextToSpeech textToSpeechInggris, textToSpeechIndonesia, textToSpeechAll;
    /**
     * Tag for every log line here; it is the simple name of java.lang.Class, so logs show "Class"
     * rather than this activity's name.
     */
    public static final String TAG = Class.class.getSimpleName();
    /**
     * Read once from AbsenPrefmanager in allElement. The token goes into every request header, and
     * the admin id code scopes every SQLite query to the current account.
     */
    public String strUserlanguage, strTokenkey, strAdminIdCode, strShowAds, strSyncdata;
    /**
     * When this equals "Y" (ignoring case), the full name is spoken; otherwise the nickname is
     * spoken. It starts from the preference and is overwritten by a server load.
     */
    String strCallfullnama;
    /**
     * The date handed over by the caller; this screen only passes it back when returning to
     * KehadiranActivity.
     */
    int paramYear, paramMonth, paramDate;
    boolean isRotate = false;
    /**
     * txtHadirid comes from the intent and identifies the record. The others are filled by
     * whichever load path runs and are sent with later edit requests.
     */
    public String txtKelasid, txtPelajaranid, txtHadirid, txtInfo;
    String txtPelajaranNama, txtJamMulai, txtJamSelesai;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Always holds the full, unfiltered list of the last load. Search results are passed to the
     * adapter as separate lists, so clearing the search can restore every row from here.
     */
    public ArrayList<AbsenData> absenDataList;
    private AdView mAdView;

    public RecyclerView recycleViewList;
    public AbsenAdapter absenAdapter;

    DatabaseHelper databaseHelper;
    AbsenPrefmanager absenPrefmanager;
    CPublic cPublic;
    CrudAbsen crudAbsen;
    public static AbsenActivity absenActivity;
    LinearLayout linKelas, linPelajaran, linJammulai, linJamselesai, linInfo;
    EditText edtSearch;
    ImageView imgClearsearch;
    public TextView tvKelasnama, tvPelajarannama, tvJammulai, tvJamselesai, tvInfo;
    CardView cvChekcallhadir, cvCheckallalpa, cvAddsiswa;
    /**
     * Defaults of 100, 100 and 250 characters. maxLengthInfo is replaced by the preference in
     * allElement, and all three are replaced by a server load; only maxLengthInfo is used here, to
     * cap the info dialog.
     */
    int maxLengthClassroom = 100, maxLengthCourse = 100, maxLengthInfo = 250;
    /**
     * Index of the first visible row, updated by the scroll listener, so that a reload can scroll
     * back to where the user was.
     */
    int position;
    /**
     * Row the user last tapped or chose to delete; set by onItemClick and klikBtnDelete.
     */
    public int positionNow = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absen);

        // Order matters: the load needs the preferences, the extras, the views and the adapter
        // from allElement. On the SQLite path the first load finishes before allListener attaches
        // the search watcher.
        allElement();
        ambilDataAbsen();
        allListener();
    }

    private void allElement() {

        // Exposes the current instance through a public static field and uses it as the Context
        // for the helpers, dialogs and requests created below.
        absenActivity = AbsenActivity.this;
        databaseHelper = new DatabaseHelper(absenActivity);
        cPublic = new CPublic(absenActivity);
        absenPrefmanager = new AbsenPrefmanager(this);
        crudAbsen = new CrudAbsen(absenActivity);

        absenDataList = new ArrayList<>();

        // Each key is read with AbsenPrefmanager.getSPNilai; the values are kept as Strings and
        // compared with equalsIgnoreCase later.
        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strAdminIdCode = absenPrefmanager.getSPNilai("keyCheckboxarray");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");
        strCallfullnama = absenPrefmanager.getSPNilai("keyCallfullnama");
        // The stored value must be a decimal integer, for example "250". Otherwise
        // Integer.parseInt throws NumberFormatException and onCreate fails.
        maxLengthInfo = Integer.parseInt(absenPrefmanager.getSPNilai("keyMaxlengthadirinfo"));

        // The caller must supply extras, or getExtras returns null and the next line throws. If an
        // int key is missing, getInt returns 0.
        Bundle extra = getIntent().getExtras();
        txtHadirid = extra.getString("hadirId");
        paramYear = extra.getInt("paramYear");
        paramMonth = extra.getInt("paramMonth");
        paramDate = extra.getInt("paramDate");

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        linKelas = findViewById(R.id.linKelas);
        linPelajaran = findViewById(R.id.linPelajaran);
        tvKelasnama = findViewById(R.id.tvKelasnama);
        tvPelajarannama = findViewById(R.id.tvPelajarannama);
        linJammulai = findViewById(R.id.linJammulai);
        linJamselesai = findViewById(R.id.linJamselesai);
        tvJammulai = findViewById(R.id.tvJammulai);
        tvJamselesai = findViewById(R.id.tvJamselesai);
        linInfo = findViewById(R.id.linInfo);
        tvInfo = findViewById(R.id.tvInfo);
        edtSearch = findViewById(R.id.edtSearch);
        imgClearsearch = findViewById(R.id.imgClearsearch);
        cvChekcallhadir = findViewById(R.id.cvChekcallhadir);
        cvCheckallalpa = findViewById(R.id.cvCheckallalpa);
        cvAddsiswa = findViewById(R.id.cvAddsiswa);

        recycleViewList = findViewById(R.id.recycleViewList);
        mAdView = findViewById(R.id.adView);

        // The adapter is built here around absenDataList but is only attached to the RecyclerView
        // at the end of a load, through setAdapter.
        recycleViewList.setLayoutManager(new LinearLayoutManager(absenActivity));
        absenAdapter = new AbsenAdapter(absenActivity, absenDataList);
        absenAdapter.setClickListener(absenActivity);

        // Engine setup is asynchronous, and setLanguage can only be called once onInit reports
        // SUCCESS. A missing or unsupported language is only logged, so a later speak call may
        // produce no sound.
        textToSpeechInggris = new TextToSpeech(absenActivity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // US English, used whenever the language preference is anything other than
                    // "in".
                    int result = textToSpeechInggris.setLanguage(new Locale("en", "US"));
                    if (result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e(TAG, "The Language is not supported!");
                    } else {
                        Log.i(TAG, "Language Supported.");
                    }
                    Log.i(TAG, "Language initialization success.");
                } else {
                    Log.i(TAG, "Language initialization failed!");
                }
            }
        });

        textToSpeechIndonesia = new TextToSpeech(absenActivity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Indonesian for Indonesia, built with the "in" language code that the
                    // preference also uses.
                    int result = textToSpeechIndonesia.setLanguage(new Locale("in", "ID"));
                    if (result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e(TAG, "The Language is not supported!");
                    } else {
                        Log.i(TAG, "Language Supported.");
                    }
                    Log.i(TAG, "Language initialization success.");
                } else {
                    Log.i(TAG, "Language initialization failed!");
                }
            }
        });

        // CPublic decides from strShowAds whether the banner is loaded or shown.
        CPublic.showAdsBanner(mAdView, strShowAds);
    }

    @Override
    protected void onDestroy() {
        // The two speech engines bound in onCreate are released with the screen.
        textToSpeechInggris.shutdown();
        textToSpeechIndonesia.shutdown();
        super.onDestroy();
    }

    public void ambilDataAbsen() {
        // Dispatch point for every full reload. It is public, so other classes can refresh the
        // list through absenActivity.
        if(strSyncdata.equalsIgnoreCase("Y")) {
            ambilDataAbsenSqlite();
        } else {
            ambilDataAbsenServer();
        }
    }

    public void ambilDataAbsenServer() {
        // The loading dialog opened here is closed at the start of both the success and the error
        // listener.
        CPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        // The list is emptied before the request is sent, so after a failed request nothing from
        // the previous load remains in absenDataList.
        absenDataList.clear();

        // Each call builds a new Volley RequestQueue instead of sharing one.
        RequestQueue queue = Volley.newRequestQueue(absenActivity);
        String URLSTRING = cPublic.strUrlserver + "admin/mobile_absen/get_dataabsen";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLSTRING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();

                try {
                    // Expected shape: a top-level "dataInfo" holding a JSON object with the header
                    // fields, three max-length ints and "dataAbsen", an array of student rows. A
                    // JSON null is detected by comparing the returned string with "null".
                    JSONObject object = new JSONObject(response);
                    String dataInfo = object.getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonObject1 = new JSONObject(dataInfo);
                        String dataAbsen = jsonObject1.getString("dataAbsen");
                        txtKelasid = jsonObject1.getString("kelasId");
                        tvKelasnama.setText(jsonObject1.getString("kelasNama"));
                        txtPelajaranid = jsonObject1.getString("pelajaranId");
                        txtPelajaranNama = jsonObject1.getString("pelajaranNama");
                        txtJamMulai = jsonObject1.getString("jamMulai");
                        txtJamSelesai = jsonObject1.getString("jamSelesai");
                        txtInfo = jsonObject1.getString("hadirInfo");
                        // The server's setting replaces the preference value for the rest of this
                        // screen's life.
                        strCallfullnama = jsonObject1.getString("callFullnama");

                        // An empty value is displayed as "-". showDateTimePicker and the course
                        // dialogs depend on that exact text: "-" means no time is set, and for
                        // courses "-" matches the first, empty entry.
                        tvPelajarannama.setText(txtPelajaranNama.equalsIgnoreCase("") ? "-" : txtPelajaranNama);
                        tvJammulai.setText(txtJamMulai.equalsIgnoreCase("") ? "-" : txtJamMulai);
                        tvJamselesai.setText(txtJamSelesai.equalsIgnoreCase("") ? "-" : txtJamSelesai);
                        tvInfo.setText(!txtInfo.equalsIgnoreCase("") ? txtInfo : "-");

                        // getInt throws JSONException if a key is missing, which takes the catch
                        // branch before the list is refreshed.
                        maxLengthClassroom = jsonObject1.getInt("maxLengthClassroom");
                        maxLengthCourse = jsonObject1.getInt("maxLengthCourse");
                        maxLengthInfo = jsonObject1.getInt("maxLengthInfo");

                        if (!dataAbsen.equalsIgnoreCase("null")) {
                            JSONArray jsonArray = new JSONArray(dataAbsen);
                            // Every field is required; one missing key in any row aborts the whole
                            // parse, and only the rows added before it stay in absenDataList.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AbsenData absenData = new AbsenData();
                                absenData.setAbsenId(jsonObject.getString("absenId"));
                                absenData.setHadirId(jsonObject.getString("hadirId"));
                                absenData.setSiswaFullnama(jsonObject.getString("siswaFullnama"));
                                absenData.setSiswaNicknama(jsonObject.getString("siswaNicknama"));
                                absenData.setAbsenStatus(jsonObject.getString("absenStatus"));
                                absenData.setAbsenStatusInfo(jsonObject.getString("absenStatusinfo"));
                                absenData.setAbsenSudahpanggil(jsonObject.getString("absenSudahpanggil"));
                                absenDataList.add(absenData);
                            }
                        }
                    }

                    // This also runs when dataInfo is "null", in which case the already cleared
                    // list is shown empty.
                    absenAdapter.notifyDataSetChanged();
                    // Restores the first visible row saved by the scroll listener, so edits that
                    // trigger a reload keep the user's place.
                    recycleViewList.scrollToPosition(position);
                    recycleViewList.setAdapter(absenAdapter);
                    // Clearing the search field fires afterTextChanged, which calls filterByName
                    // with "" and hands the adapter every loaded row.
                    edtSearch.setText("");

                } catch (JSONException e) {
                    // A malformed body is only logged and reported with a toast; whatever rows
                    // were parsed before the failure stay in absenDataList.
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts, network errors and non-2xx responses. The list was already
                // cleared by this point.
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("hadir_id", txtHadirid);
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        // Each attempt waits up to 30,000 ms, with Volley's default retry count and backoff
        // multiplier. The other requests in this class keep Volley's default policy.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    /**
     * Runs synchronously on the calling thread, so the loading dialog is opened and closed within
     * the same pass.
     */
    public void ambilDataAbsenSqlite() {
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        absenDataList.clear();

        // Each header value is a separate crudAbsen.detilHadir lookup keyed by the record id and a
        // column name.
        txtKelasid = crudAbsen.detilHadir(txtHadirid, "kelas_id");
        txtPelajaranid = crudAbsen.detilHadir(txtHadirid, "pelajaran_id");
        txtPelajaranNama = crudAbsen.detilHadir(txtHadirid, "pelajaran_nama");
        txtJamMulai = crudAbsen.detilHadir(txtHadirid, "hadir_jammulai");
        txtJamSelesai = crudAbsen.detilHadir(txtHadirid, "hadir_jamselesai");
        txtInfo = crudAbsen.detilHadir(txtHadirid, "hadir_informasi");

        // The class name is only displayed, not kept in a field.
        tvKelasnama.setText(crudAbsen.detilHadir(txtHadirid, "kelas_nama"));
        tvPelajarannama.setText(txtPelajaranNama.equalsIgnoreCase("") ? "-" : txtPelajaranNama);
        tvJammulai.setText(txtJamMulai.equalsIgnoreCase("") ? "-" : txtJamMulai);
        tvJamselesai.setText(txtJamSelesai.equalsIgnoreCase("") ? "-" : txtJamSelesai);
        tvInfo.setText(!txtInfo.equalsIgnoreCase("") ? txtInfo : "-");

        // Gets the data repository in read mode
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The order puts a name that is exactly '0' first, then names whose leading number is
        // positive, sorted numerically, then the rest alphabetically. SQLite's +0 turns a leading
        // number into its value and other text into 0. Example: "Ana", "10 Ani", "0", "2 Budi"
        // sort as "0", "2 Budi", "10 Ani", "Ana".
        String query = "SELECT * FROM " + "tbl_absen" + " WHERE " + "hadir_id" + " = ? AND " + "admin_idcode" + " = ? " +
                "ORDER BY (siswa_fullname = '0') DESC, (siswa_fullname+0 > 0) DESC, " +
                "siswa_fullname+0 ASC, siswa_fullname ASC" + ";";
        // Binding both values as parameters limits the rows to this record and to the signed-in
        // account's data.
        Cursor cursor = db.rawQuery(query, new String[]{txtHadirid, strAdminIdCode});
        // The indexes 0, 3, 4 and 5 follow the column order of tbl_absen, because the query uses
        // SELECT *. Adding or reordering columns shifts them. Status info and the called flag,
        // which the server path fills, are not set here.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String absenId = cursor.getString(0);
            String siswaFullnama = cursor.getString(3);
            String siswaNicknama = cursor.getString(4);
            String absenStatus = cursor.getString(5);
            AbsenData absenData = new AbsenData();
            absenData.setAbsenId(absenId);
            absenData.setHadirId(txtHadirid);
            absenData.setSiswaFullnama(siswaFullnama);
            absenData.setSiswaNicknama(siswaNicknama);
            absenData.setAbsenStatus(absenStatus);
            absenDataList.add(absenData);
        }
        cursor.close();
        // The same tail as the server path: refresh, restore the scroll position, attach the
        // adapter, then clear the search so the watcher shows every row.
        absenAdapter.notifyDataSetChanged();
        recycleViewList.scrollToPosition(position);
        recycleViewList.setAdapter(absenAdapter);
        cPublic.closeLoadingDialog();
        edtSearch.setText("");
    }

    private void allListener() {
        linKelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Opens the course chooser; edits to the class row have no handler body.
        linPelajaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ambilDataPelajaran();
            }
        });

        // Both time rows share one picker; the last argument tells it which field to send to the
        // server.
        linJammulai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker(absenActivity, tvJammulai, "mulai");
            }
        });

        linJamselesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker(absenActivity, tvJamselesai, "selesai");
            }
        });

        linInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog starts with the info text from the last load, not with what the label
                // shows.
                showDialogEditTugas(txtInfo);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Filters on every edit, including programmatic setText calls.
            @Override
            public void afterTextChanged(Editable s) {
                filterByName(s.toString());

            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus is lost when the list is touched (see the touch listener below), and that
                // hides the soft keyboard.
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        imgClearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through the text watcher, so the full list returns without a
                // reload.
                edtSearch.setText("");
            }
        });

        cvChekcallhadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status code is passed unchanged to the confirmation dialog and then to
                // requestCheckall.
                klikCheckall("H");
            }
        });

        cvCheckallalpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                klikCheckall("A");
            }
        });

        cvAddsiswa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same "Y"-means-local switch as the other loads.
                if(strSyncdata.equalsIgnoreCase("Y")) {
                    klikAddsiswaSqlite();
                } else {
                    klikAddsiswaServer();
                }
            }
        });

        recycleViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Fires on every state change, including the return to idle, so position holds the
                // top row of the last settled scroll.
                super.onScrollStateChanged(recyclerView, newState);
                position = getCurrentItem();
            }
        });

        recycleViewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ViewGroup.clearFocus clears focus on whichever child holds it, here the search
                // box, which fires its focus listener. Returning false leaves the touch to the
                // RecyclerView, so scrolling and taps still work.
                coordinatorLayout.clearFocus();
                return false;
            }
        });

    }

    @Override
    public void onItemClick(View view, int position) {
        // This only records the index; no other action happens on a row tap here.
        positionNow = position;
    }

    private int getCurrentItem() {
        // The cast holds because allElement installs a LinearLayoutManager. With no rows the
        // result is RecyclerView.NO_POSITION (-1).
        return ((LinearLayoutManager) recycleViewList.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Case-insensitive substring match on the full name only. Example: "AN" keeps "Ana" and
     * "Budiman" but not "Citra". An empty text matches every row, so "" restores the whole list.
     */
    public void filterByName(String text) {
        List<AbsenData> filterdNames = new ArrayList<>();
        for (AbsenData s : absenDataList) {
            if (s.getSiswaFullnama().toLowerCase().contains(text.toLowerCase())){
                filterdNames.add(s);
            }
        }
        // The adapter receives a new list; absenDataList itself is never narrowed.
        absenAdapter.updateList(filterdNames);
    }

    /**
     * Public entry point for setting one row's status. The row object, its index and the status
     * code go to AbsenTransacData.requestEditAbsen.
     */
    public void onKlikPilihAbsen(AbsenData absenData, Integer position, String txtHadirstatus) {
        new AbsenTransacData().requestEditAbsen(absenData, position, txtHadirstatus);
    }

    private void ambilDataPelajaran() {
        if(strSyncdata.equalsIgnoreCase("Y")) {
            ambilDataPelajaranSqlite();
        } else {
            ambilDataPelajaranServer();
        }
    }

    /**
     * Parallel lists shared by both course loaders: the id at index i belongs to the name at index
     * i. Each loader clears them before refilling, and index 0 is always the empty choice.
     */
    ArrayList<String> pelajaranIdList = new ArrayList<>();
    ArrayList<String> pelajaranNamaList = new ArrayList<>();
    public void ambilDataPelajaranSqlite() {
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);

        // Gets the data repository in read mode
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Only active courses ("Y") of the current account are listed, in the same
        // number-then-text order as the student list.
        String query = "SELECT * FROM " + "mst_course" + " WHERE " + "course_aktif" + " = ? AND " + "admin_idcode" + " = ? " +
                "ORDER BY (course_name = '0') DESC, (course_name+0 > 0) DESC, " +
                "course_name+0 ASC, course_name ASC" + " ;";
        Cursor results = db.rawQuery(query, new String[]{"Y", strAdminIdCode});
        // With no course rows, only a toast is shown, and the two lists keep whatever an earlier
        // call left in them.
        if(results.getCount()>0) {
            pelajaranIdList.clear();
            pelajaranNamaList.clear();
            // The fixed first entry pairs the id "00000000000" with the name "-". Choosing it
            // clears the course, because "-" is turned into an empty name below.
            pelajaranIdList.add("00000000000");
            pelajaranNamaList.add("-");
            for (int i = 0; i < results.getCount(); i++) {
                results.moveToPosition(i);
                // Columns 0 and 1 of mst_course under SELECT * are read as the course id and the
                // name.
                String txtIdcourse = results.getString(0);
                String txtNamacourse = results.getString(1);

                pelajaranIdList.add(txtIdcourse);
                pelajaranNamaList.add(txtNamacourse);
            }

            TextView title = new TextView(absenActivity);
            title.setText(absenActivity.getResources().getString(R.string.all_choosecourse));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 20, 0, 20);
            title.setTextSize(18.0f);
            // setTextSize with a plain float is in sp units, so this title follows the user's font
            // scale.
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builder = new AlertDialog.Builder(absenActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(title);

            // Array snapshots captured by the click listener, so later changes to the shared lists
            // do not affect an open dialog.
            String[] listCourseidDisp = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
            String[] listCoursenamaDisp = pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);

            // Preselects the entry whose name equals the label text. A label of "-" selects index
            // 0; a name not in the list gives -1, which checks nothing.
            builder.setSingleChoiceItems(listCoursenamaDisp, Arrays.asList(listCoursenamaDisp).indexOf(tvPelajarannama.getText().toString()), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    String txtIdcourse = listCourseidDisp[(int)i];
                    String txtNamacourse = listCoursenamaDisp[(int)i];
                    if (txtNamacourse.trim().equalsIgnoreCase("-")) {
                        txtNamacourse = "";
                    }
                    // A request is sent only if the chosen id differs from the current one.
                    // Picking the course already set shows the "nothing changed" toast instead.
                    if(!txtIdcourse.equalsIgnoreCase(txtPelajaranid)) {
                        new AbsenTransacData().requestEditPelajaran(txtHadirid, txtIdcourse, txtNamacourse);
                    } else {
                        Toast.makeText(absenActivity, cPublic.strNothingchange, Toast.LENGTH_LONG).show();
                    }
                    dialogInterface.dismiss();
                }
            });
            // Back and outside taps are ignored; the dialog closes only by picking an item or
            // pressing the Cancel button.
            builder.setCancelable(false);
            builder.setPositiveButton(cPublic.strCancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            Toast.makeText(absenActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        results.close();
        // The cursor is closed and the loading dialog is closed whether or not the chooser was
        // shown.
        cPublic.closeLoadingDialog();
    }

    private void showDateTimePicker(Context context, TextView textview, String kategori) {
        // Get current time
        final Calendar mcurrentTime = Calendar.getInstance();
        int hour, minute;
        // The label must be "-" or start with a two-digit hour, a colon and a two-digit minute.
        // Any other text makes substring or parseInt throw.
        String isi_tv = String.valueOf(textview.getText());
        if(textview.getText().toString().equalsIgnoreCase("-")) {
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        } else {
            // Example: "07:30" gives hour 7 and minute 30. "-" means no time is set, so the picker
            // opens at the current time instead.
            hour = Integer.parseInt(isi_tv.substring(0, 2));
            minute = Integer.parseInt(isi_tv.substring(3, 5));
        }
        // This Calendar is filled with today's date and only feeds the log line below; the value
        // sent to the server is the formatted text.
        final Calendar datewaktu = Calendar.getInstance();

        TimePickerDialog mTimePicker = new TimePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog,
                new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                datewaktu.set(Calendar.HOUR_OF_DAY, selectedHour);
                datewaktu.set(Calendar.MINUTE, selectedMinute);
                Log.i(TAG, "The choosen one " + datewaktu.getTime());

                // Zero-padding keeps the "HH:mm" shape that the parser above expects next time.
                // Example: 7 and 5 become "07:05".
                String strjam = String.format("%02d", selectedHour);
                String strmenit = String.format("%02d", selectedMinute);
                String strwaktu = strjam + ":" + strmenit;

                // The label is set here, before the request is issued.
                textview.setText(strwaktu);

                // Any kategori other than "mulai" is sent as the end time.
                if(kategori.equalsIgnoreCase("mulai")) {
                    new AbsenTransacData().requestEditJamMulai(txtHadirid, strwaktu);
                } else {
                    new AbsenTransacData().requestEditJamSelesai(txtHadirid, strwaktu);
                }
            }
        }, hour, minute, true);
        // The preceding argument true selects the 24-hour clock, matching the 00–23 hour in the
        // label.
        mTimePicker.setTitle(getString(R.string.all_picktime));
        mTimePicker.show();
    }

    /**
     * Free-text editor for the record's info field, opened from the info row.
     */
    private void showDialogEditTugas(String isi_tugas) {
        final Dialog dialog = new Dialog(absenActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hadireditinfo);
        final EditText edtTugas = dialog.findViewById(R.id.edtTugas);
        final CardView cvSave = dialog.findViewById(R.id.cvSave);
        final Button btnClose = dialog.findViewById(R.id.btnClose);

        edtTugas.setText(isi_tugas);
        // The length cap is maxLengthInfo as it stands when the dialog opens: from the preference,
        // or from the last server load.
        CPublic.textMaxlength(absenActivity, edtTugas, maxLengthInfo);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and then the text is sent as typed; an empty text
                // is sent too.
                dialog.dismiss();
                new AbsenTransacData().requestEditTugas(txtHadirid, String.valueOf(edtTugas.getText()));
            }
        });

        // The window is stretched to the full screen width, which must happen after setContentView
        // for the dialog to take it.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Server version of the course chooser. It fills the same shared lists, and the dialog is
     * built inside the response callback.
     */
    public void ambilDataPelajaranServer() {
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);

        RequestQueue queue = Volley.newRequestQueue(absenActivity);
        String URLSTRING = cPublic.strUrlserver + "admin/mobile_course/get_menucourse";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLSTRING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();

                try {
                    JSONObject object = new JSONObject(response);
                    String dataInfo = object.getString("dataInfo");
                    // If either "dataInfo" or "dataPelajaran" is "null", the loading dialog is
                    // closed and nothing else happens.
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonObject1 = new JSONObject(dataInfo);
                        String dataPelajaran = jsonObject1.getString("dataPelajaran");

                        if (!dataPelajaran.equalsIgnoreCase("null")) {
                            pelajaranIdList.clear();
                            pelajaranNamaList.clear();
                            pelajaranIdList.add("00000000000");
                            pelajaranNamaList.add("-");

                            JSONArray jsonArray = new JSONArray(dataPelajaran);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each course object must have "pelajaranId" and "pelajaranNama";
                                // a missing key sends the parse to the catch branch.
                                pelajaranIdList.add(jsonObject.getString("pelajaranId"));
                                pelajaranNamaList.add(jsonObject.getString("pelajaranNama"));
                            }

                            TextView title = new TextView(absenActivity);
                            title.setText(absenActivity.getResources().getString(R.string.all_choosecourse));
                            title.setGravity(Gravity.CENTER);
                            title.setPadding(0, 20, 0, 20);
                            // The title size comes from the sizeDialogtitle dimension in pixels,
                            // unlike the 18 sp of the SQLite version.
                            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sizeDialogtitle));
                            title.setTextColor(Color.BLACK);
                            title.setTypeface(null, Typeface.BOLD);

                            AlertDialog.Builder builder = new AlertDialog.Builder(absenActivity, R.style.AlertDialogTheme);
                            builder.setCustomTitle(title);

                            String[] listCourseidDisp = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
                            String[] listCoursenamaDisp = pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);

                            builder.setSingleChoiceItems(listCoursenamaDisp, Arrays.asList(listCoursenamaDisp).indexOf(tvPelajarannama.getText().toString()), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String txtIdcourse = listCourseidDisp[(int)i];
                                    String txtNamacourse = listCoursenamaDisp[(int)i];
                                    if (txtNamacourse.trim().equalsIgnoreCase("-")) {
                                        txtNamacourse = "";
                                    }
                                    // Unlike the SQLite version, the request is sent even when the
                                    // chosen course is already the current one.
                                    new AbsenTransacData().requestEditPelajaran(txtHadirid, txtIdcourse, txtNamacourse);
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            builder.setPositiveButton(cPublic.strCancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the language is posted; the course list does not depend on the record.
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        // Sent with Volley's default retry policy.
        queue.add(stringRequest);
    }

    /**
     * Asks for confirmation, then sends one request that sets every row of this record to the
     * given status code.
     */
    private void klikCheckall(String txtHadirstatus) {
        AlertDialog.Builder builder = new AlertDialog.Builder(absenActivity);
        builder.setTitle(cPublic.strConfirmation);
        builder.setMessage(absenActivity.getResources().getString(R.string.all_textareyousure)).setCancelable(false)
                .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        new AbsenTransacData().requestCheckall(txtHadirid, txtHadirstatus);
                    }
                })
                .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Parallel id and name lists shared by the two add-student paths, cleared before each refill.
     */
    ArrayList<String> siswaIdList = new ArrayList<>();
    ArrayList<String> siswaNamaList = new ArrayList<>();
    /**
     * Offers the students who can still be added and sends the ticked ones in one request.
     */
    private void klikAddsiswaSqlite() {
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);

        // Gets the data repository in read mode
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The query lists active ("Y") students of this account in the record's class who do not
        // yet have a row for this record. They are ordered by number, then text, as in the main
        // list.
        String query = "SELECT * FROM " + "mst_siswa" + " WHERE " + "siswa_kelasid" + " = ? AND "
                + "siswa_id" + " NOT IN (SELECT " + "siswa_id" + " FROM " + "tbl_absen"
                + " WHERE " + "hadir_id" + " = ?) AND " + "siswa_aktif" + " = ? AND " + "admin_idcode" + " = ? " +
                "ORDER BY (siswa_fullnama = '0') DESC, (siswa_fullnama+0 > 0) DESC, " +
                "siswa_fullnama+0 ASC, siswa_fullnama ASC" + ";";
        // txtKelasid must already be loaded; String.valueOf on a null String binds the text
        // "null", which matches no class.
        Cursor results = db.rawQuery(query, new String[]{String.valueOf(txtKelasid), String.valueOf(txtHadirid), "Y", strAdminIdCode});
        if(results.getCount()>0) {
            siswaIdList.clear();
            siswaNamaList.clear();
            for (int i = 0; i < results.getCount(); i++) {
                results.moveToPosition(i);
                // Columns 0 and 1 of mst_siswa under SELECT * are read as the student id and the
                // full name.
                String txtIdsiswa = results.getString(0);
                String txtFullname = results.getString(1);
                siswaIdList.add(txtIdsiswa);
                siswaNamaList.add(txtFullname);
            }

            final String[] listSiswaidDisp = siswaIdList.toArray(new String[siswaIdList.size()]);
            final String[] siswaNamaDisp = siswaNamaList.toArray(new String[siswaNamaList.size()]);

            // Ids are kept in the order they are ticked. Unticking removes that id through
            // remove(Object), because the argument is a String.
            List checkedList = new LinkedList();

            TextView title = new TextView(absenActivity);
            title.setText(absenActivity.getResources().getString(R.string.all_choosestudent));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 20, 0, 20);
            title.setTextSize(18.0f);
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);

            // A one-element array lets the listener replace the joined string while still being
            // captured from the enclosing method.
            final String[] allCeksiswaid = {""};
            AlertDialog.Builder builder = new AlertDialog.Builder(absenActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(title);

            // null for the checked states means every box starts unticked.
            builder.setMultiChoiceItems(siswaNamaDisp, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i, boolean ischecked) {
                    if(ischecked) {
                        checkedList.add(listSiswaidDisp[i]);
                    } else if (checkedList.contains(listSiswaidDisp[i])) {
                        checkedList.remove(listSiswaidDisp[i]);
                    }
                    // Rebuilt after each tick. Example: ticking "S3", then "S1", then unticking
                    // "S3" gives "S3##S1" and then "S1".
                    allCeksiswaid[0] = TextUtils.join("##",checkedList);
                }
            });
            builder.setCancelable(false);
            builder.setNegativeButton(cPublic.strCancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(cPublic.strSave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // With nothing ticked, no request is sent and a "nothing changed" toast
                    // appears. The dialog closes by itself after the button.
                    if (!allCeksiswaid[0].equalsIgnoreCase("")) {
                        new AbsenTransacData().addAbsensiswa(txtHadirid, allCeksiswaid[0]);
                    } else {
                        Toast.makeText(absenActivity, cPublic.strNothingchange, Toast.LENGTH_LONG).show();
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            Toast.makeText(absenActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        // Closed right after show(), as everything above ran synchronously.
        cPublic.closeLoadingDialog();
    }

    /**
     * Server version of the add-student dialog. The server returns the candidate students for this
     * record and class.
     */
    private void klikAddsiswaServer() {
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);

        RequestQueue queue = Volley.newRequestQueue(absenActivity);
        String URLSTRING = cPublic.strUrlserver + "admin/mobile_absen/get_datasiswabelumada";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLSTRING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();

                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String statusInfo = object.getString("statusInfo");
                    String dataInfo = object.getString("dataInfo");
                    // A "failed" status shows the server's statusInfo in a dialog. A non-failed
                    // reply with "dataInfo" of "null" falls to the final toast.
                    if (status.equalsIgnoreCase("failed")) {
                        cPublic.showDialogAllow(absenActivity, cPublic.strWarning, "", statusInfo);
                    } else if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonObject1 = new JSONObject(dataInfo);

                        String ttlSiswa = jsonObject1.getString("totalSiswa");
                        // A "totalSiswa" of "0" is shown as an information dialog, not as an empty
                        // chooser.
                        if(ttlSiswa.equalsIgnoreCase("0")) {
                            cPublic.showDialogAllow(absenActivity, cPublic.strInformation, "", cPublic.strDatanoavail);
                        } else {
                            String dataSiswa = jsonObject1.getString("dataSiswa");
                            if (!dataSiswa.equalsIgnoreCase("null")) {
                                siswaIdList.clear();
                                siswaNamaList.clear();
                                JSONArray jsonArray = new JSONArray(dataSiswa);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    siswaIdList.add(jsonObject.getString("siswaId"));
                                    // The name key here is "siswaFullnm", not the key used for
                                    // rows of the main list.
                                    siswaNamaList.add(jsonObject.getString("siswaFullnm"));
                                }

                                TextView title = new TextView(absenActivity);
                                title.setText(absenActivity.getResources().getString(R.string.all_choosestudent));
                                title.setGravity(Gravity.CENTER);
                                title.setPadding(0, 20, 0, 20);
                                title.setTextSize(18.0f);
                                title.setTextColor(Color.BLACK);
                                title.setTypeface(null, Typeface.BOLD);

                                AlertDialog.Builder builder = new AlertDialog.Builder(absenActivity, R.style.AlertDialogTheme);
                                builder.setCustomTitle(title);

                                final String[] listSiswaidDisp = siswaIdList.toArray(new String[siswaIdList.size()]);
                                final String[] siswaNamaDisp = siswaNamaList.toArray(new String[siswaNamaList.size()]);

                                // Holds ticked ids in tick order; they are joined with "##" the
                                // same way as in the SQLite path.
                                List cekSiswaid = new LinkedList();
                                final String[] allCeksiswaid = {""};

                                builder.setMultiChoiceItems(siswaNamaDisp, null, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i, boolean ischecked) {
                                        if(ischecked) {
                                            cekSiswaid.add(listSiswaidDisp[i]);
                                        } else if (cekSiswaid.contains(listSiswaidDisp[i])) {
                                            cekSiswaid.remove(listSiswaidDisp[i]);
                                        }
                                        allCeksiswaid[0] = TextUtils.join("##",cekSiswaid);
                                    }
                                });

                                builder.setCancelable(false);
                                builder.setNegativeButton(cPublic.strCancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setPositiveButton(cPublic.strSave, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Unlike the SQLite path, the request is sent even with
                                        // nothing ticked, in which case the id string is empty.
                                        dialogInterface.dismiss();
                                        new AbsenTransacData().addAbsensiswa(txtHadirid, allCeksiswaid[0]);
                                    }
                                });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }
                    } else {
                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("hadir_id", txtHadirid);
                params.put("kelas_id", txtKelasid);
                // "N" is sent as the value of siswa_shownonaktif; the rest of the request matches
                // klikAddsiswaServer.
                params.put("siswa_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    private void klikAddsiswa_nouse() {
        cPublic.showLoadingDialog(absenActivity, "", cPublic.strPleasewait);
        // These local lists shadow the fields of the same names, so this method leaves the shared
        // lists untouched.
        ArrayList<String> siswaIdList = new ArrayList<>();
        ArrayList<String> siswaNamaList = new ArrayList<>();
        final String[] txtSiswaid = {""};

        RequestQueue queue = Volley.newRequestQueue(absenActivity);
        String URLSTRING = cPublic.strUrlserver + "admin/mobile_absen/get_datasiswabelumada";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLSTRING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();

                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String statusInfo = object.getString("statusInfo");
                    String dataInfo = object.getString("dataInfo");
                    if (status.equalsIgnoreCase("failed")) {
                        cPublic.showDialogAllow(absenActivity, cPublic.strWarning, "", statusInfo);
                    } else if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonObject1 = new JSONObject(dataInfo);

                        String ttlSiswa = jsonObject1.getString("totalSiswa");
                        if(ttlSiswa.equalsIgnoreCase("0")) {
                            cPublic.showDialogAllow(absenActivity, cPublic.strInformation, "", cPublic.strDatanoavail);
                        } else {
                            String dataSiswa = jsonObject1.getString("dataSiswa");
                            if (!dataSiswa.equalsIgnoreCase("null")) {
                                siswaIdList.clear();
                                siswaNamaList.clear();
                                JSONArray jsonArray = new JSONArray(dataSiswa);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    siswaIdList.add(jsonObject.getString("siswaId"));
                                    siswaNamaList.add(jsonObject.getString("siswaFullnm"));
                                }

                                TextView title = new TextView(absenActivity);
                                title.setText(absenActivity.getResources().getString(R.string.all_choosestudent));
                                title.setGravity(Gravity.CENTER);
                                title.setPadding(0, 20, 0, 20);
                                title.setTextSize(18.0f);
                                title.setTextColor(Color.BLACK);
                                title.setTypeface(null, Typeface.BOLD);

                                AlertDialog.Builder builder = new AlertDialog.Builder(absenActivity, R.style.AlertDialogTheme);
                                builder.setCustomTitle(title);

                                final String[] listSiswaidDisp = siswaIdList.toArray(new String[siswaIdList.size()]);
                                final String[] siswaNamaDisp = siswaNamaList.toArray(new String[siswaNamaList.size()]);
                                // The selection starts at the first student, so pressing Save
                                // without tapping sends that student's id. This line needs at
                                // least one entry in dataSiswa.
                                txtSiswaid[0] = String.valueOf(listSiswaidDisp[0]);

                                // Single choice: one id at a time, sent as is, without the "##"
                                // joining.
                                builder.setSingleChoiceItems(siswaNamaDisp, 0, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        txtSiswaid[0] = String.valueOf(listSiswaidDisp[i]);
                                    }
                                });
                                builder.setCancelable(false);
                                builder.setNegativeButton(cPublic.strCancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setPositiveButton(cPublic.strSave, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new AbsenTransacData().addAbsensiswa(txtHadirid, txtSiswaid[0]);
                                        dialogInterface.dismiss();
                                    }
                                });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }
                    } else {
                        Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(absenActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("hadir_id", txtHadirid);
                params.put("kelas_id", txtKelasid);
                params.put("siswa_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Reads one student's name aloud in the user's language, choosing full name or nickname by
     * strCallfullnama.
     */
    public void klikBtnSuara(String namalengkap, String panggilan) {
        if (!CPublic.isMicrophoneAllowed(absenActivity)) {
            // Without the microphone permission, the permission is requested with request code 4
            // and nothing is spoken on this tap; the user has to tap again.
            ActivityCompat.requestPermissions(absenActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 4);
        } else {
            // "in" (ignoring case) selects the Indonesian engine; any other value uses English.
            if(strUserlanguage.equalsIgnoreCase("in")) {
                // stop clears anything still queued, so the QUEUE_ADD below queues only this name
                // and repeated taps do not pile up.
                textToSpeechIndonesia.stop();
                // A slightly lower pitch and a speech rate of 0.7 of normal make names easier to
                // follow.
                textToSpeechIndonesia.setPitch(0.9f);
                textToSpeechIndonesia.setSpeechRate(0.7f);

                if(strCallfullnama.equalsIgnoreCase("Y")) {
                    // Text is lowercased before speaking; the log line keeps the original
                    // spelling.
                    textToSpeechIndonesia.speak(namalengkap.toLowerCase(), TextToSpeech.QUEUE_ADD, null);
                    Log.i("TTS", "button clicked: Panggil " + namalengkap);
                } else {
                    textToSpeechIndonesia.speak(panggilan.toLowerCase(), TextToSpeech.QUEUE_ADD, null);
                    Log.i("TTS", "button clicked: Panggil " + panggilan);
                }
            } else {
                textToSpeechInggris.stop();
                textToSpeechInggris.setPitch(0.9f);
                textToSpeechInggris.setSpeechRate(0.7f);

                if(strCallfullnama.equalsIgnoreCase("Y")) {
                    textToSpeechInggris.speak(namalengkap.toLowerCase(), TextToSpeech.QUEUE_ADD, null);
                    Log.i("TTS", "button clicked: Call " + namalengkap);
                } else {
                    textToSpeechInggris.speak(panggilan.toLowerCase(), TextToSpeech.QUEUE_ADD, null);
                    Log.i("TTS", "button clicked: Call " + panggilan);
                }
            }
        }
    }

    /**
     * Records the row index, then asks for confirmation before passing the row to
     * deleteAbsenSiswa.
     */
    public void klikBtnDelete(AbsenData absenData, int position) {
        positionNow = position;
        AlertDialog.Builder alert = new AlertDialog.Builder(absenActivity);
        alert.setTitle(cPublic.strConfirmation);
        alert.setMessage(cPublic.strSure).setCancelable(false)
                .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        new AbsenTransacData().deleteAbsenSiswa(absenData);
                    }
                })
                .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the on-screen back control, which is why
        // backPressed accepts a null View.
        backPressed(null);
    }

    public void backPressed(View view) {
        // This screen is finished and KehadiranActivity is started again with the date this screen
        // received, so the user returns to the same day.
        finish();
        Bundle bundle = new Bundle();
        bundle.putInt("paramYear", paramYear);
        bundle.putInt("paramMonth", paramMonth);
        bundle.putInt("paramDate", paramDate);
        Intent intent = new Intent(AbsenActivity.this, KehadiranActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Any view in the window works here, because only its window token is used.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
