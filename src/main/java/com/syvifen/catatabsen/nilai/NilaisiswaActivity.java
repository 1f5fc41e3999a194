/*
 * Shows the per-student scores of one score record, whose id arrives in the launching intent, and
 * lets the user search, edit, add and remove those rows. Every load and lookup goes one of two
 * ways, chosen by the stored sync flag: a direct SQLite query when the flag is "Y", otherwise a
 * Volley POST whose JSON reply is parsed on the main thread. Both paths fill nilaisiswaDataList,
 * which backs the RecyclerView adapter. They also set the class, course and task fields that later
 * dialogs read, so a load must finish before those dialogs are used. Writes are handed to
 * NilaisiswaTransacData, and leaving the screen reopens NilaiActivity with the saved date.
 */
package com.syvifen.catatabsen.nilai;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.syvifen.catatabsen.nilai.adapter.NilaisiswaAdapter;
import com.syvifen.catatabsen.nilai.pojo.NilaisiswaData;
import com.syvifen.catatabsen.nilai.transaction.NilaisiswaTransacData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.CrudNilaiSiswa;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps from NilaisiswaAdapter through ItemClickListener. In onCreate, allElement must
 * run before any load, because the loads read the preferences, intent extras and views that
 * allElement fills.
 */
public class NilaisiswaActivity extends AppCompatActivity implements NilaisiswaAdapter.ItemClickListener {

    /**
     * Set to the running instance in allElement and used as the Context for dialogs, toasts,
     * requests and database helpers throughout. Because it is static, it points at the most
     * recently created instance.
     */
    public static NilaisiswaActivity nilaisiswaActivity;
    /**
     * Tag passed to each Log.e call in this class.
     */
    public static final String TAG = "Class";

    /**
     * Supplies the localized strings used in toasts and dialogs, and the server base URL that the
     * request URLs are built from.
     */
    CPublic cPublic;
    CrudNilaiSiswa crudNiswa;
    AbsenPrefmanager absenPrefmanager;
    DatabaseHelper databaseHelper;

    public CoordinatorLayout coordinatorLayout;
    LinearLayout linKelas, linPelajaran, linTugas;
    public LinearLayout linSearch;
    public TextView tvKelasnama, tvPelajarannama, tvTugas, tvTotalsiswa, tvTotalscorenotempty;

    EditText edtSearch;
    ImageView imgClearsearch;
    CardView cvAddsiswa;
    public RecyclerView recycleViewList;
    public NilaisiswaAdapter nilaisiswaAdapter;
    /**
     * Holds the full, unfiltered rows of the record; filtering builds a separate list, so this one
     * always keeps every loaded row.
     */
    public ArrayList<NilaisiswaData> nilaisiswaDataList;

    /**
     * Ids and display values of the loaded record. txtKelasid and txtPelajaranid are filled by
     * whichever load ran, then read by the add-student query and the course picker, so they are
     * null until the first load completes.
     */
    public String txtNilaiid, txtKelasid, txtPelajaranid, txtPelajaranNama, txtTugas, strTotalsiswa, strTotalnilaitidakkosong;
    /**
     * Copies of stored preferences read once in allElement; scoreNumberonly is also overwritten
     * and saved back when the server load returns.
     */
    public String strAdminIdCode, strUserlanguage, strShowAds, strSyncdata, strTokenkey, scoreNumberonly;
    boolean isRotate = false;

    /**
     * Length limits for the edit dialogs. In SQLite mode the defaults hold, except maxLengthTask,
     * which comes from preferences; the server load replaces all four. position is the first
     * visible row, refreshed whenever the scroll state changes, and each reload scrolls back to
     * it.
     */
    int paramYear, paramMonth, paramDate, maxLengthClassroom = 100, maxLengthCourse = 100, maxLengthTask = 250, maxLengthScore = 3, position;
    /**
     * Adapter position of the row last tapped or last asked to be deleted.
     */
    public int positionNow = 0;

    /**
     * Parallel lists for the pickers: index i of an id list and index i of its name list describe
     * the same course or student, so each pair is cleared and filled together.
     */
    ArrayList<String> pelajaranIdList = new ArrayList<>(), pelajaranNamaList = new ArrayList<>(), siswaIdList = new ArrayList<>(), siswaNamaList = new ArrayList<>();

    //admob
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before allElement looks up the views.
        setContentView(R.layout.activity_nilaisiswa);

        // Order matters: allElement creates the adapter and reads the sync flag that
        // ambilDataNilaisiswa branches on, and allListener attaches handlers to the views found
        // there.
        allElement();
        ambilDataNilaisiswa();
        allListener();
    }

    /**
     * Wires up the helpers, preferences, intent extras, views and the adapter; runs once from
     * onCreate.
     */
    private void allElement() {
        nilaisiswaActivity = this;
        cPublic = new CPublic(nilaisiswaActivity);
        crudNiswa = new CrudNilaiSiswa(nilaisiswaActivity);
        absenPrefmanager = new AbsenPrefmanager(this);
        databaseHelper = new DatabaseHelper(nilaisiswaActivity);

        // Created here and never reassigned, so the adapter, which is given this same list object
        // below, sees every later clear and addition.
        nilaisiswaDataList = new ArrayList<>();

        //get data sementara dari sp
        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        // strAdminIdCode scopes each SQLite query in this class to the current admin through the
        // admin_idcode column.
        strAdminIdCode = absenPrefmanager.getSPNilai("keyCheckboxarray");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        // "Y" selects local SQLite for loads, course lists and student lists; any other value
        // selects the server.
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");
        scoreNumberonly = absenPrefmanager.getSPNilai("keyScoreNumberonly");
        // The stored value must be an integer string; otherwise Integer.parseInt throws here and
        // the screen fails to open.
        maxLengthTask = Integer.parseInt(absenPrefmanager.getSPNilai("keyMaxlengthnilaitask"));
        //end get data sementara dari sp

        //get extra
        Bundle mBundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so the caller must supply
        // nilaiId and the date values.
        txtNilaiid = mBundle.getString("nilaiId");
        //extra balik ke listdata nilaiperharinya
        paramYear = mBundle.getInt("paramYear");
        paramMonth = mBundle.getInt("paramMonth");
        paramDate = mBundle.getInt("paramDate");
        //end extra balik ke listdata nilai perharinya

        //inisialisasi
        coordinatorLayout = this.findViewById(R.id.coordinatorLayout);
        linKelas = this.findViewById(R.id.linKelas);
        linPelajaran = this.findViewById(R.id.linPelajaran);
        linTugas = this.findViewById(R.id.linInfo);
        linSearch = this.findViewById(R.id.linSearch);
        tvKelasnama = this.findViewById(R.id.tvKelasnama);
        tvPelajarannama = this.findViewById(R.id.tvPelajarannama);
        tvTugas = this.findViewById(R.id.tvInfo);
        tvTotalsiswa = this.findViewById(R.id.tvTotalsiswa);
        tvTotalscorenotempty = this.findViewById(R.id.tvTotalscorenotempty);
        edtSearch = this.findViewById(R.id.edtSearch);
        imgClearsearch = this.findViewById(R.id.imgClearsearch);
        cvAddsiswa = this.findViewById(R.id.cvAddsiswa);
        recycleViewList = this.findViewById(R.id.recycleViewList);
        mAdView = this.findViewById(R.id.adView); //admob
        //end inisialisasi

        //recyclerview data
        recycleViewList.setLayoutManager(new LinearLayoutManager(nilaisiswaActivity));
        // The adapter receives the same list object and this activity as its click listener; the
        // load methods attach it to the RecyclerView later.
        nilaisiswaAdapter = new NilaisiswaAdapter(nilaisiswaActivity, nilaisiswaDataList);
        nilaisiswaAdapter.setClickListener(nilaisiswaActivity);
        //end recyclerview data

        //Ads
        CPublic.showAdsBanner(mAdView, strShowAds);
        //End Ads
    }

    /**
     * Reloads the rows from the source chosen by strSyncdata. Both branches clear the list first,
     * so calling this again replaces the rows rather than appending to them.
     */
    public void ambilDataNilaisiswa() {
        if(strSyncdata.equalsIgnoreCase("Y")) {
            ambilDataNilaisiswaSqlite();
        } else {
            ambilDataNilaisiswaServer();
        }
    }

    /**
     * Synchronous local load. Header values come from CrudNilaiSiswa lookups keyed by txtNilaiid,
     * then the rows are read in display order. The loading dialog opens and closes within this
     * call.
     */
    public void ambilDataNilaisiswaSqlite() {
        CPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);
        // Clearing first makes a repeated call replace the rows instead of adding duplicates.
        nilaisiswaDataList.clear();

        txtKelasid = crudNiswa.detilNilai(txtNilaiid, "kelas_id");
        txtPelajaranid = crudNiswa.detilNilai(txtNilaiid, "pelajaran_id");
        txtPelajaranNama = crudNiswa.detilNilai(txtNilaiid, "pelajaran_nama");
        txtTugas = crudNiswa.detilNilai(txtNilaiid, "nilai_tugasinfo");
        strTotalsiswa = crudNiswa.totalSiswa(txtNilaiid);
        // The counts come back as strings. Below, an empty count is shown as "0", and empty course
        // or task text as "-".
        strTotalnilaitidakkosong = crudNiswa.totalNilaiTerisi(txtNilaiid);
        tvKelasnama.setText(crudNiswa.detilNilai(txtNilaiid, "kelas_nama"));
        tvPelajarannama.setText(txtPelajaranNama.equalsIgnoreCase("") ? "-" : txtPelajaranNama);
        tvTugas.setText(!txtTugas.equalsIgnoreCase("") ? txtTugas : "-");
        tvTotalsiswa.setText(strTotalsiswa.equalsIgnoreCase("") ? "0" : strTotalsiswa);
        tvTotalscorenotempty.setText(!strTotalnilaitidakkosong.equalsIgnoreCase("") ? strTotalnilaitidakkosong : "0");

        //ambil data sorting
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The ORDER BY puts names exactly equal to "0" first, then names whose leading number is
        // positive, in numeric order, then the rest alphabetically; SQLite takes a text's leading
        // numeric part when adding 0. Example: "Citra", "10 Budi", "2 Ani", "0" sorts to "0", "2
        // Ani", "10 Budi", "Citra".
        Cursor cursor = db.rawQuery("SELECT * FROM " + "tbl_nilaisiswa" + " WHERE " + "nilai_id" + " = ? AND " + "admin_idcode" + " = ? " + 
                "ORDER BY (siswa_fullname = '0') DESC, (siswa_fullname+0 > 0) DESC, siswa_fullname+0 ASC, siswa_fullname ASC" + ";", new String[]{txtNilaiid, strAdminIdCode});
        // Columns are read by index from SELECT *, so they follow the table's column order. Index
        // 2 is skipped, and a change to that order would shift every value read here.
        for (int i=0; i<cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String ttNiswaId        = cursor.getString(0);
            String ttNilaiId        = cursor.getString(1);
            String ttSiswaFullnama  = cursor.getString(3);
            String ttSiswaNicknama  = cursor.getString(4);
            String ttSiswaNilai     = cursor.getString(5);
            NilaisiswaData nilaisiswaData = new NilaisiswaData();
            nilaisiswaData.setNiswaId(ttNiswaId);
            nilaisiswaData.setNilaiId(ttNilaiId);
            nilaisiswaData.setSiswaFullnama(ttSiswaFullnama);
            nilaisiswaData.setSiswaNicknama(ttSiswaNicknama);
            nilaisiswaData.setNiswaNilai(ttSiswaNilai);
            nilaisiswaDataList.add(nilaisiswaData);
        }
        cursor.close();
        // The adapter already holds nilaisiswaDataList, so notifying it is enough for it to see
        // the new rows. setAdapter attaches it, and scrollToPosition asks for the row that was
        // first visible when scrolling last settled.
        nilaisiswaAdapter.notifyDataSetChanged();
        recycleViewList.scrollToPosition(position);
        recycleViewList.setAdapter(nilaisiswaAdapter);
        // After the loading dialog closes, the search box is cleared. That fires afterTextChanged,
        // so filterByName("") runs and the adapter gets every row, since every name contains the
        // empty string.
        CPublic.closeLoadingDialog();
        //end sort

        edtSearch.setText(""); //reset search
    }

    /**
     * Asynchronous server load. The list is cleared at once; the reply later sets the header
     * fields, the length limits and the rows on the main thread, where Volley delivers its
     * callbacks.
     */
    private void ambilDataNilaisiswaServer() {
        CPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);
        // nilaisiswaDataList stays empty until a reply is parsed, and a failed request leaves it
        // empty.
        nilaisiswaDataList.clear();
        RequestQueue requestQueue = Volley.newRequestQueue(nilaisiswaActivity);
        String url = cPublic.strUrlserver + "admin/mobile_nilaisiswa/get_datanilaisiswa";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closed before parsing, so the loading dialog goes away both on success and on a
                // JSON error.
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String dataInfo = jsonObject.getString("dataInfo");
                    // The server sends the text "null" when there is no record. In that case
                    // nothing is filled, and the empty list is still pushed to the adapter below.
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonObject1 = new JSONObject(dataInfo);
                        String dataNiswa = jsonObject1.getString("dataNiswa");

                        // These header values replace whatever an earlier load set; later dialogs
                        // read txtKelasid, txtPelajaranid and txtTugas from here.
                        txtKelasid = jsonObject1.getString("kelasId");
                        tvKelasnama.setText(jsonObject1.getString("kelasNama"));
                        txtPelajaranid = jsonObject1.getString("pelajaranId");
                        txtPelajaranNama = jsonObject1.getString("pelajaranNama");
                        txtTugas = jsonObject1.getString("tugasInfo");
                        strTotalsiswa = jsonObject1.getString("totalSiswa");
                        strTotalnilaitidakkosong = jsonObject1.getString("totalNilaitidakkosong");
                        // Saved to preferences so that allElement reads the server's latest
                        // setting the next time this screen opens.
                        scoreNumberonly = jsonObject1.getString("scoreNumberonly");
                        absenPrefmanager.saveSPString("keyScoreNumberonly", scoreNumberonly);
                        tvPelajarannama.setText(txtPelajaranNama.equalsIgnoreCase("") ? "-" : txtPelajaranNama);
                        tvTugas.setText(!txtTugas.equalsIgnoreCase("") ? txtTugas : "-");
                        tvTotalsiswa.setText(strTotalsiswa.equalsIgnoreCase("") ? "0" : strTotalsiswa);
                        tvTotalscorenotempty.setText(!strTotalnilaitidakkosong.equalsIgnoreCase("") ? strTotalnilaitidakkosong : "0");

                        // getInt throws JSONException when a key is missing or not numeric.
                        // Control then lands in the catch below, after some header fields have
                        // already been set.
                        maxLengthClassroom = jsonObject1.getInt("maxLengthClassroom");
                        maxLengthCourse = jsonObject1.getInt("maxLengthCourse");
                        maxLengthTask = jsonObject1.getInt("maxLengthTask");
                        maxLengthScore = jsonObject1.getInt("maxLengthScore");

                        // A "null" student array leaves the list empty while the header still
                        // shows the record's details.
                        if (!dataNiswa.equalsIgnoreCase("null")) {
                            JSONArray jsonArray = new JSONArray(dataNiswa);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                NilaisiswaData nilaisiswaData = new NilaisiswaData();
                                nilaisiswaData.setNiswaId(jsonObject2.getString("niswaId"));
                                nilaisiswaData.setNilaiId(jsonObject2.getString("nilaiId"));
                                nilaisiswaData.setSiswaFullnama(jsonObject2.getString("siswaFullnama"));
                                nilaisiswaData.setSiswaNicknama(jsonObject2.getString("siswaNicknama"));
                                nilaisiswaData.setNiswaNilai(jsonObject2.getString("niswaNilai"));
                                nilaisiswaDataList.add(nilaisiswaData);
                            }
                        }
                    }
                    // Reached even when dataInfo was "null". Notifying, scrolling, attaching and
                    // clearing the search mirror the SQLite load, so both paths end in the same
                    // state.
                    nilaisiswaAdapter.notifyDataSetChanged();
                    recycleViewList.scrollToPosition(position);
                    recycleViewList.setAdapter(nilaisiswaAdapter);

                    edtSearch.setText(""); //reset search
                } catch (JSONException e) {
                    // Any parse failure ends here: it is logged and reported by a toast, and the
                    // list keeps whatever rows were added before the failure.
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on a network failure, or on a timeout once the retries are used up; the
                // list stays empty.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The Token header carries the stored token key to the server.
                Map<String,String> params= new HashMap<>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Form fields for the POST body: the score record id and the user's language.
                Map<String, String> params = new HashMap<>();
                params.put("nilai_id", txtNilaiid);
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        // Allows 30000 ms per attempt, with Volley's default retry count and backoff multiplier,
        // so a slow server is retried before onErrorResponse runs.
        int socketTimeout = 30000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
    }

    /**
     * Attaches the view handlers once, after allElement has found the views.
     */
    private void allListener() {
        imgClearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
            }
        });

        linKelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Tapping the course row opens a course picker filled from SQLite or from the server,
        // following strSyncdata.
        linPelajaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(strSyncdata.equalsIgnoreCase("Y")) {
                    ambilDataPelajaranSqlite();
                } else {
                    ambilDataPelajaranServer();
                }
            }
        });

        // Passes the task text from the latest load, so the edit dialog starts with the current
        // value.
        linTugas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogEditTugas(txtTugas);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            // Filtering runs after every change to the search text, including the setText calls
            // made by the loads.
            @Override
            public void afterTextChanged(Editable s) {
                filterByName(s.toString());
            }
        });

        // Hides the soft keyboard once the search box loses focus; the touch listener below is
        // what takes that focus away.
        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        // Adding students follows the same strSyncdata split as loading.
        cvAddsiswa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                super.onScrollStateChanged(recyclerView, newState);
                // Saved on each scroll state change, so the next reload can scroll back to this
                // row.
                position = getCurrentItem();
            }
        });

        //remove focus on etd saat screen terclick
        recycleViewList.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // clearFocus on the layout passes down to its focused child, which takes focus
                // from the search box and makes the focus listener above hide the keyboard.
                // Returning false lets the RecyclerView still handle the touch for scrolling and
                // clicks.
                coordinatorLayout.clearFocus();
                return false;
            }
        });

    }

    /**
     * Called by NilaisiswaAdapter when a row is tapped; it only records the position.
     */
    @Override
    public void onItemClick(View view, int position) {
        positionNow = position;
    }

    //position on listview
    private int getCurrentItem() {
        // The cast holds because allElement sets a LinearLayoutManager. The call returns
        // RecyclerView.NO_POSITION (-1) when no row is visible.
        return ((LinearLayoutManager) recycleViewList.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Builds a new list of the rows whose full name contains the query, ignoring case, and hands
     * it to the adapter. nilaisiswaDataList is left whole, so clearing the query restores every
     * row. Example: the query "AN" keeps "Ani" and "Dian" but not "Budi".
     */
    public void filterByName(String query) {
        ArrayList<NilaisiswaData> templistAdapterfilter = new ArrayList<>();
        for (NilaisiswaData nilaisiswaData : nilaisiswaDataList) {
            // getSiswaFullnama must not return null here, or toLowerCase throws; rows get their
            // name from the database column or the JSON string.
            if(nilaisiswaData.getSiswaFullnama().toLowerCase().contains(query.toLowerCase())){
                templistAdapterfilter.add(nilaisiswaData);
            }
        }
        nilaisiswaAdapter.updateList(templistAdapterfilter);
    }

    //========================================================================
    // POPUP MENU EDIT NILAI
    //========================================================================
    private void onKlikPilihNilai(NilaisiswaData nilaisiswaData) {
        // Score editor for one row. On Save, the row, the record id and the typed score go to
        // NilaisiswaTransacData.requestEditNilai.
        Dialog dialog = new Dialog(nilaisiswaActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_nilaiedit);
        final EditText edtNilai = dialog.findViewById(R.id.edtNilai);
        final CardView cvSave = dialog.findViewById(R.id.cvSave);
        final Button btnClose = dialog.findViewById(R.id.btnClose);

        //set value
        edtNilai.setText(nilaisiswaData.getNiswaNilai());
        // setFilters replaces the field's existing filters, so only this length limit applies.
        // With the default of 3, "100" fits and a fourth character is refused.
        edtNilai.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLengthScore) }); //maxlength
        // "Y" switches the keyboard to digits only; any other value allows free text.
        if (scoreNumberonly.equalsIgnoreCase("Y")) {
            edtNilai.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            edtNilai.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        //end set value

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and the typed text is sent as it stands, even
                // when empty.
                dialog.dismiss();
                NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                nilaisiswaTransacData.requestEditNilai(nilaisiswaData, txtNilaiid, String.valueOf(edtNilai.getText()));
            }
        });
        // The width is set after setContentView and before show, so the dialog spans the screen
        // width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable: back presses and outside taps are ignored, so only Close or Save end the
        // dialog.
        dialog.setCancelable(false);
        dialog.show();
    }
    //========================================================================
    // END POPUP MENU EDIT NILAI
    //========================================================================

    public void ambilDataPelajaranSqlite() {
        // Synchronous local course picker. It opens its own loading dialog and closes it at the
        // end of this call, after the picker has been shown.
        CPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);
        // This local helper shadows the field of the same name.
        DatabaseHelper databaseHelper = new DatabaseHelper(nilaisiswaActivity);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Selects only active courses (course_aktif "Y") of the current admin. They are sorted
        // like the student rows: a name of "0" first, then names with a positive leading number in
        // numeric order, then the rest alphabetically.
        Cursor cursor = db.rawQuery("SELECT * FROM " + "mst_course" + " WHERE " + "course_aktif" + " = ? AND " + "admin_idcode" + " = ? " + 
                "ORDER BY (course_name = '0') DESC, (course_name+0 > 0) DESC, course_name+0 ASC, course_name ASC" + " ;", new String[] {"Y", strAdminIdCode});

        // With no active course, the picker is not shown at all, not even the "-" choice, and a
        // no-data toast appears instead.
        if (cursor.getCount()>0) {
            pelajaranIdList.clear();
            pelajaranNamaList.clear();
            // Puts this id at index 0, paired with the "-" name, so the two lists stay aligned;
            // picking it sends an empty course name.
            pelajaranIdList.add("00000000000"); //manual data pertama
            pelajaranNamaList.add("-");
            for (int i=0; i<cursor.getCount(); i++)  {
                cursor.moveToPosition(i);
                String ttCourseid = cursor.getString(0);
                String ttCoursename = cursor.getString(1);
                pelajaranIdList.add(ttCourseid);
                pelajaranNamaList.add(ttCoursename);
            }

            TextView titleView = new TextView(nilaisiswaActivity);
            titleView.setText(nilaisiswaActivity.getResources().getString(R.string.all_choosecourse));
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 20, 0, 20);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(null, Typeface.BOLD);

            // toArray makes fixed copies, so a later refill of the shared lists does not change
            // what an open picker maps its indexes to.
            String[] listCourseidDisp; listCourseidDisp = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
            String[] listCoursenamaDisp; listCoursenamaDisp = pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(nilaisiswaActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(titleView);
            // The preselected item is the index of the course name now on screen. "-" matches
            // index 0, and a name missing from the list gives -1, which leaves nothing checked.
            builder.setSingleChoiceItems(listCoursenamaDisp, Arrays.asList(listCoursenamaDisp).indexOf(tvPelajarannama.getText().toString()), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String txtPelajaranid = listCourseidDisp[item];
                    String txtPelajarannama = listCoursenamaDisp[item];
                    // The "-" choice becomes an empty name before it is sent.
                    if (txtPelajarannama.trim().equalsIgnoreCase("-")) {
                        txtPelajarannama = ""; //deksripsikosong, valuenya yang see minus diabaikan
                    }
                    // NilaisiswaActivity.this is needed because the local txtPelajaranid shadows
                    // the field. Choosing the course already set shows a nothing-changed toast
                    // instead of sending a request.
                    if (!txtPelajaranid.equalsIgnoreCase(NilaisiswaActivity.this.txtPelajaranid)) {
                        new NilaisiswaTransacData().requestEditPelajaran(txtNilaiid, txtPelajaranid, txtPelajarannama);
                    } else {
                        Toast.makeText(nilaisiswaActivity, cPublic.strNothingchange, Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });
            // Back presses and outside taps are ignored; only a choice or the Cancel button closes
            // the picker.
            builder.setCancelable(false);
            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(nilaisiswaActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        // Runs after alert.show(), which returns at once, so the picker stays open while the
        // loading dialog goes away.
        CPublic.closeLoadingDialog();
    }

    /**
     * Server course picker: fetches the course menu for the user's language and builds the same
     * "-"-first picker from the reply.
     */
    public void ambilDataPelajaranServer() {
        CPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(nilaisiswaActivity);
        String url = cPublic.strUrlserver + "admin/mobile_course/get_menucourse";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closed first, so the loading dialog ends whether or not the reply parses.
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String dataInfo = jsonObject.getString("dataInfo");

                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonObject1 = new JSONObject(dataInfo);
                        String dataPelajaran = jsonObject1.getString("dataPelajaran");

                        // If dataPelajaran or dataInfo is "null", no picker and no message are
                        // shown.
                        if (!dataPelajaran.equalsIgnoreCase("null")) {
                            pelajaranIdList.clear();
                            pelajaranNamaList.clear();
                            // Same alignment as in the SQLite picker: index 0 is the "-" choice.
                            pelajaranIdList.add("00000000000");
                            pelajaranNamaList.add("-");
                            JSONArray jsonArray = new JSONArray(dataPelajaran);
                            for (int i=0; i<jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                pelajaranIdList.add(jsonObject2.getString("pelajaranId"));
                                pelajaranNamaList.add(jsonObject2.getString("pelajaranNama"));
                            }

                            TextView titleView = new TextView(nilaisiswaActivity);
                            titleView.setText(nilaisiswaActivity.getResources().getString(R.string.all_choosecourse));
                            titleView.setGravity(Gravity.CENTER);
                            titleView.setPadding(0, 20, 0, 20);
                            titleView.setTextSize(18);
                            titleView.setTextColor(Color.BLACK);
                            titleView.setTypeface(null, Typeface.BOLD);

                            String[] listPelajaranidDisp; listPelajaranidDisp = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
                            String[] listPelajarannamaDisp; listPelajarannamaDisp = pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);
                            AlertDialog.Builder builder = new AlertDialog.Builder(nilaisiswaActivity, R.style.AlertDialogTheme);
                            builder.setCustomTitle(titleView);
                            builder.setSingleChoiceItems(listPelajarannamaDisp, Arrays.asList(listPelajarannamaDisp).indexOf(tvPelajarannama.getText().toString()), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    String txtPelajaranid = listPelajaranidDisp[item];
                                    String txtPelajarannama = listPelajarannamaDisp[item];
                                    if (txtPelajarannama.trim().equalsIgnoreCase("-")) {
                                        txtPelajarannama = "";
                                    }

                                    // Unlike the SQLite picker, this one sends the choice without
                                    // comparing it to the current course.
                                    NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                                    nilaisiswaTransacData.requestEditPelajaran(txtNilaiid, txtPelajaranid, txtPelajarannama);
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params= new HashMap<>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        // No retry policy is set, so Volley's defaults apply to this request.
        requestQueue.add(stringRequest);
    }

    //========================================================================
    // POPUP MENU EDIT TUGAS
    //========================================================================
    private void showDialogEditTugas(String strTugas) {
        // Task-text editor. Save sends the edited text for this record to
        // NilaisiswaTransacData.requestEditTugas.
        final Dialog dialog = new Dialog(nilaisiswaActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_nilaiedittugas);
        final EditText edtTugas = dialog.findViewById(R.id.edtTugas);
        final CardView cvSave = dialog.findViewById(R.id.cvSave);
        final Button btnClose = dialog.findViewById(R.id.btnClose);

        //set value
        edtTugas.setText(strTugas);
        // maxLengthTask comes from preferences, or from the server reply once the server load has
        // run.
        CPublic.textMaxlength(nilaisiswaActivity, edtTugas, maxLengthTask);
        //end set value

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Dismissed before the request. The text is sent as typed, so an empty box sends an empty
        // task.
        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                nilaisiswaTransacData.requestEditTugas(txtNilaiid, String.valueOf(edtTugas.getText()));
            }
        });
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }
    //========================================================================
    // END POPUP MENU EDIT TUGAS
    //========================================================================

    //========================================================================
    // ADD SISWA MANUAL DLL (ADD SISWA)
    //========================================================================
    private void klikAddsiswaSqlite() {
        // Synchronous local student picker with multiple choice; the loading dialog opens and
        // closes within this call.
        CPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Selects active students of the record's class who have no row yet under this nilai_id,
        // for the current admin, sorted like the score rows. txtKelasid must already be set by a
        // load.
        Cursor cursor = db.rawQuery("SELECT * FROM "+ "mst_siswa" + " WHERE " + "siswa_kelasid" + " = ?"
                + " AND " + "siswa_id" + " NOT IN (SELECT " + "siswa_id" + " FROM " + "tbl_nilaisiswa" + " WHERE " + "nilai_id" + " = ?) " + 
                "AND " + "siswa_aktif" + " = ? AND " + "admin_idcode" + " = ? " + 
                "ORDER BY (siswa_fullnama = '0') DESC, (siswa_fullnama+0 > 0) DESC, siswa_fullnama+0 ASC, siswa_fullnama ASC;",
                new String[]{String.valueOf(txtKelasid), String.valueOf(txtNilaiid), "Y", strAdminIdCode});

        // When the query finds no students, for example because every active student of the class
        // already has a row, only a no-data toast is shown.
        if (cursor.getCount()>0) {
            siswaIdList.clear();
            siswaNamaList.clear();
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Columns 0 and 1 of mst_siswa are read as id and full name, so this depends on
                // that table's column order.
                String ttId    = cursor.getString(0);
                String ttFullnm = cursor.getString(1);
                siswaIdList.add(ttId);
                siswaNamaList.add(ttFullnm);
            }

            String[] idSiswaDisp; idSiswaDisp = siswaIdList.toArray(new String[siswaIdList.size()]);
            String[] namaSiswaDisp; namaSiswaDisp = siswaNamaList.toArray(new String[siswaNamaList.size()]);
            // Holds the checked ids in the order they were ticked; the "##"-joined string sent on
            // Save is built from it.
            List<String> cekSiswaid = new LinkedList<>();

            TextView titleView = new TextView(nilaisiswaActivity);
            titleView.setText(nilaisiswaActivity.getResources().getString(R.string.all_choosestudent));
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 20, 0, 20);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(null, Typeface.BOLD);

            // A one-element array, so the anonymous listeners below can update the joined string
            // while capturing only effectively final locals.
            final String[] allCeksiswaid = {""}; //array
            AlertDialog.Builder builder = new AlertDialog.Builder(nilaisiswaActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(titleView);
            // Passing null as the checked array starts every student unticked.
            builder.setMultiChoiceItems(namaSiswaDisp, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
                    // Ticking appends the id and unticking removes it; the contains check skips
                    // ids that are not in the list.
                    if (isChecked)
                        cekSiswaid.add(idSiswaDisp[i]);
                    else if (cekSiswaid.contains(idSiswaDisp[i]))
                        cekSiswaid.remove(idSiswaDisp[i]);
                    // Rebuilt on each change. Example: ticking ids A then B gives "A##B";
                    // unticking A gives "B"; unticking B gives "".
                    allCeksiswaid[0] = TextUtils.join("##", cekSiswaid);
                }
            });
            builder.setCancelable(false);
            builder.setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton(cPublic.strSave, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // An empty string means nothing is ticked, so no request is made and a
                    // nothing-changed toast appears. AlertDialog buttons close the dialog on their
                    // own after this handler returns.
                    if (!allCeksiswaid[0].equalsIgnoreCase("")) {
                        NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                        nilaisiswaTransacData.addNilaisiswa(txtNilaiid, allCeksiswaid[0]);
                    } else {
                        Toast.makeText(nilaisiswaActivity, cPublic.strNothingchange, Toast.LENGTH_LONG).show();
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(nilaisiswaActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        // Closed right after show, as in the course picker, because the query and the dialog setup
        // ran synchronously.
        CPublic.closeLoadingDialog();
    }

    /**
     * Server student picker: asks for the class's students not yet in the record, then shows the
     * same multiple-choice dialog.
     */
    private void klikAddsiswaServer() {
        CPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);

        RequestQueue requestQueue = Volley.newRequestQueue(nilaisiswaActivity);
        String url = cPublic.strUrlserver + "admin/mobile_nilaisiswa/get_datasiswabelumada";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // status, statusInfo and dataInfo must all be present in the reply, or
                    // getString throws and the catch shows the error toast.
                    String status = jsonObject.getString("status");
                    String statusInfo = jsonObject.getString("statusInfo");
                    String dataInfo = jsonObject.getString("dataInfo");

                    // "failed" shows the server's own message in a warning dialog; otherwise a
                    // "null" dataInfo falls through to the generic error toast at the end.
                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(nilaisiswaActivity, cPublic.strWarning, "", statusInfo);
                    } else if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonObject1 = new JSONObject(dataInfo);

                        // A total of "0" students gets an information dialog instead of an empty
                        // picker.
                        if (jsonObject1.getString("totalSiswa").equalsIgnoreCase("0")) {
                            CPublic.showDialogAllow(nilaisiswaActivity, cPublic.strInformation, "", cPublic.strDatanoavail);
                        } else {
                            String dataSiswa = jsonObject1.getString("dataSiswa");
                            // A "null" list despite a nonzero total shows a no-data toast.
                            if (!dataSiswa.equalsIgnoreCase("null")) {
                                siswaIdList.clear();
                                siswaNamaList.clear();
                                JSONArray jsonArray = new JSONArray(dataSiswa);
                                for (int i=0; i<jsonArray.length(); i++) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    // The id and name lists are filled in the same order, so a
                                    // ticked index maps to its student's id.
                                    siswaIdList.add(jsonObject2.getString("siswaId"));
                                    siswaNamaList.add(jsonObject2.getString("siswaFullnm"));
                                }

                                TextView titleView = new TextView(nilaisiswaActivity);
                                titleView.setText(nilaisiswaActivity.getResources().getString(R.string.all_choosestudent));
                                titleView.setGravity(Gravity.CENTER);
                                titleView.setPadding(0, 20, 0, 20);
                                titleView.setTextSize(18);
                                titleView.setTextColor(Color.BLACK);
                                titleView.setTypeface(null, Typeface.BOLD);

                                String[] idSiswaDisp; idSiswaDisp = siswaIdList.toArray(new String[siswaIdList.size()]);
                                String[] namaSiswaDisp; namaSiswaDisp = siswaNamaList.toArray(new String[siswaNamaList.size()]);
                                List<String> cekSiswaid = new LinkedList<>();

                                final String[] allCeksiswaid = {""}; //array
                                AlertDialog.Builder builder = new AlertDialog.Builder(nilaisiswaActivity, R.style.AlertDialogTheme);
                                builder.setCustomTitle(titleView);
                                // Uses the same ticking and "##" joining as the SQLite picker.
                                builder.setMultiChoiceItems(namaSiswaDisp, null, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
                                        if (isChecked)
                                            cekSiswaid.add(idSiswaDisp[i]);
                                        else if (cekSiswaid.contains(idSiswaDisp[i]))
                                            cekSiswaid.remove(idSiswaDisp[i]);
                                        allCeksiswaid[0] = TextUtils.join("##", cekSiswaid);
                                    }
                                });
                                builder.setCancelable(false);
                                builder.setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                // Sends the joined ids as they stand, the empty string included,
                                // then dismisses the dialog.
                                builder.setPositiveButton(cPublic.strSave, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                                        nilaisiswaTransacData.addNilaisiswa(txtNilaiid, allCeksiswaid[0]);
                                        dialog.dismiss();
                                    }
                                });

                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                Toast.makeText(nilaisiswaActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params= new HashMap<>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Body fields: the record id, the class id from the last load, siswa_shownonaktif
                // set to "N", and the language.
                Map<String, String> params = new HashMap<>();
                params.put("nilai_id", txtNilaiid);
                params.put("kelas_id", txtKelasid);
                params.put("siswa_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //========================================================================
    // NO USE
    // POPUP MENU ADD SISWA Check 1 siswa
    //========================================================================
    private void klikAddsiswaServer_nouse() {
        // Single-choice student picker: the same server lookup as klikAddsiswaServer, but Save
        // adds exactly one student.
        CPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);
        ArrayList<String> siswaIdDataList = new ArrayList<>();
        ArrayList<String> siswaNamaDataList = new ArrayList<>();
        // A one-element array, so the listeners can change the chosen id.
        final String[] txtSiswaid = {""};


        RequestQueue requestQueue = Volley.newRequestQueue(nilaisiswaActivity);
        String url = cPublic.strUrlserver + "admin/mobile_nilaisiswa/get_datasiswabelumada";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String statusInfo = jsonObject.getString("statusInfo");
                    String dataInfo = jsonObject.getString("dataInfo");

                    if (status.equalsIgnoreCase("failed")) {
                        CPublic.showDialogAllow(nilaisiswaActivity, cPublic.strWarning, "", statusInfo);
                    } else if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonObject1 = new JSONObject(dataInfo);

                        if (jsonObject1.getString("totalSiswa").equalsIgnoreCase("0")) {
                            CPublic.showDialogAllow(nilaisiswaActivity, cPublic.strInformation, "", cPublic.strDatanoavail);
                        } else {
                            String dataSiswa = jsonObject1.getString("dataSiswa");
                            if (!dataSiswa.equalsIgnoreCase("null")) {
                                siswaIdDataList.clear();
                                siswaNamaDataList.clear();
                                JSONArray jsonArray = new JSONArray(dataSiswa);
                                for (int i=0; i<jsonArray.length(); i++) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    siswaIdDataList.add(jsonObject2.getString("siswaId"));
                                    siswaNamaDataList.add(jsonObject2.getString("siswaFullnm"));
                                }

                                TextView titleView = new TextView(nilaisiswaActivity);
                                titleView.setText(nilaisiswaActivity.getResources().getString(R.string.all_choosestudent));
                                titleView.setGravity(Gravity.CENTER);
                                titleView.setPadding(0, 20, 0, 20);
                                titleView.setTextSize(18);
                                titleView.setTextColor(Color.BLACK);
                                titleView.setTypeface(null, Typeface.BOLD);

                                // Built without R.style.AlertDialogTheme, so it uses the default
                                // dialog theme.
                                AlertDialog.Builder builder = new AlertDialog.Builder(nilaisiswaActivity);
                                builder.setCustomTitle(titleView);
                                String[] listSiswaidDisp; listSiswaidDisp = siswaIdDataList.toArray(new String[siswaIdDataList.size()]);
                                String[] listSiswanamaDisp; listSiswanamaDisp = siswaNamaDataList.toArray(new String[siswaNamaDataList.size()]);
                                // Preset to the first id because item 0 is checked from the start,
                                // so pressing Save without a tap adds the first student.
                                txtSiswaid[0] = String.valueOf(listSiswaidDisp[0]); //klu gk klik pertama dan gk rubah nilai akan ngambil pada id 0
                                builder.setSingleChoiceItems(listSiswanamaDisp, 0, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        txtSiswaid[0] = String.valueOf(listSiswaidDisp[item]);
                                    }
                                });
                                builder.setCancelable(false);
                                builder.setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.setPositiveButton(cPublic.strSave, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                                        nilaisiswaTransacData.addNilaisiswa(txtNilaiid, txtSiswaid[0]);
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    } else {
                        Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params= new HashMap<>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nilai_id", txtNilaiid);
                params.put("kelas_id", txtKelasid);
                params.put("siswa_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Asks for confirmation before deleting one student's row; on Continue, the record id and the
     * row data go to NilaisiswaTransacData.deleteNilaiSiswa.
     */
    public void klikBtnDelete(NilaisiswaData nilaisiswaData, int position) {
        // Recorded before the dialog opens, so the position is set even if the user cancels.
        positionNow = position;
        AlertDialog.Builder builder1 = new AlertDialog.Builder(nilaisiswaActivity);
        builder1.setTitle(cPublic.strConfirmation);
        builder1.setMessage(cPublic.strSure)
                .setCancelable(false)
                .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                    // The dialog is dismissed before the delete request is made.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // hapus dan ambil data baru
                        NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                        nilaisiswaTransacData.deleteNilaiSiswa(txtNilaiid, nilaisiswaData);
                    }
                })
                .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }//END get "klikBtnDelete"

    /**
     * Back goes through backPressed instead of the default handling, so NilaiActivity is opened
     * again rather than simply returned to.
     */
    @Override
    public void onBackPressed() {
        // null is passed because backPressed ignores its View argument.
        backPressed(null);
    }

    /**
     * Closes this screen and starts NilaiActivity with the date this screen was opened for.
     */
    public void backPressed(View view) {
        // finish() only marks the activity to close, so the intent below still starts normally.
        finish();

        Bundle mParambundle = new Bundle();
        mParambundle.putInt("paramYear", paramYear);
        // Example: a paramMonth of 5 received by this screen is passed on as 4.
        mParambundle.putInt("paramMonth", paramMonth - 1); //itu base indexnya 0
        mParambundle.putInt("paramDate", paramDate);
        Intent mIntent = new Intent(nilaisiswaActivity, NilaiActivity.class);
        mIntent.putExtras(mParambundle);
        startActivity(mIntent);
    }

    //hide keyboard
    public void hideKeyboard(View view) {
        // The view's window token picks the window whose keyboard is hidden; flags of 0 request no
        // special hide option.
        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
