/*
 * Shows and edits the student scores of one score entry, identified by the "nilaiId" intent extra.
 * onCreate binds the views, sends one Volley POST that fills the header texts and
 * nilaisiswaDataList, and then wires the listeners. Typing in the search box filters the adapter's
 * rows by full name and leaves the master list unchanged. Changing the course, the task info,
 * adding a student or deleting a row each opens a dialog and then hands the change to
 * NilaisiswaTransacData. Every request sends the stored token in a "Token" header and the admin
 * language in the form body, and shows a loading dialog that both the success and error listeners
 * close.
 */
package com.syvifen.catatabsen.nilai;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's ItemClickListener, so tapping a row only records its position in
 * positionNow; all other row actions reach this class through its public methods.
 */
public class NilaisiswaActivity_20220810 extends AppCompatActivity implements NilaisiswaAdapter.ItemClickListener {

    public static final String TAG = "Class";
    /**
     * Holds the most recently created instance; allElement reassigns it on every onCreate, and it
     * is the Context used for dialogs, toasts and request queues throughout.
     */
    public static NilaisiswaActivity_20220810 nilaisiswaActivity;
    CPublic cPublic;
    AbsenPrefmanager absenPrefmanager;
    /**
     * Read once from shared preferences in allElement; strTokenkey is sent as the "Token" header
     * and strUserlanguage as "admin_language" in every request below.
     */
    public String strTokenkey, strUserlanguage, strShowAds;
    /**
     * Taken from the intent and not used on this screen except to be sent back to NilaiActivity in
     * backPressed.
     */
    int paramYear, paramMonth, paramDate;

    /**
     * Full list as loaded from the server; filterByName builds a new filtered list for the
     * adapter, so this one stays complete and an empty search brings back every row.
     */
    public ArrayList<NilaisiswaData> nilaisiswaDataList;
    public RecyclerView recycleViewList;
    public NilaisiswaAdapter nilaisiswaAdapter;
    public CoordinatorLayout coordinatorLayout;
    LinearLayout linKelas, linPelajaran, linTugas;
    public LinearLayout linSearch;
    public TextView tvKelasnama, tvPelajarannama, tvTugas, tvTotalsiswa, tvTotalscorenotempty;
    EditText edtSearch;
    ImageView imgClearsearch;
    CardView cvAddsiswa;

    /**
     * txtNilaiid comes from the intent, and the rest are filled by the load response; until that
     * arrives they are null, so klikAddsiswa would send a null kelas_id and the task dialog would
     * open empty.
     */
    public String txtNilaiid, txtPelajaranNama, txtPelajaranid, txtTugas, txtKelasid,
            strTotalsiswa, strTotalnilaitidakkosong, scoreNumberonly;

    private AdView mAdView;
    boolean isRotate = false;

    /**
     * Fallback limits that apply until the load response replaces them with the server's values;
     * maxLengthScore and maxLengthTask cap the score and task inputs.
     */
    int maxLengthClassroom = 100, maxLengthCourse = 100, maxLengthTask = 250, maxLengthScore = 3;
    /**
     * Updated to the first visible row whenever the list's scroll state changes, and used to
     * restore the scroll after loading; positionNow instead records the row last tapped or chosen
     * for deletion.
     */
    int position;
    public int positionNow = 0;

    /**
     * Parallel lists, where the id at index i belongs to the name at index i; ambilDataPelajaran
     * clears and rebuilds both on every fetch, so repeated opens do not stack duplicates.
     */
    ArrayList<String> pelajaranIdList = new ArrayList<>();
    ArrayList<String> pelajaranNamaList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nilaisiswa);

        //attached element with variable
        allElement();

        //load data
        ambilDataNilaisiswa();

        //view listener
        allListener();
    }

    /**
     * Must run before ambilDataNilaisiswa and allListener in onCreate, because both dereference
     * the views, cPublic, the preference values and the adapter set up here.
     */
    private void allElement() {
        nilaisiswaActivity = this;
        cPublic = new CPublic(nilaisiswaActivity);
        absenPrefmanager = new AbsenPrefmanager(this);
        // Created before the adapter is constructed with it, so the load response can append rows
        // and then call notifyDataSetChanged.
        nilaisiswaDataList = new ArrayList<>();

        //get string from global variable shared preferences
        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        // Reading the preference values needs absenPrefmanager, so it must be built on the line
        // above first.
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");

        //get data from intent
        Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the starting intent must carry extras; a
        // missing "nilaiId" gives null, and a missing int gives 0.
        txtNilaiid = extras.getString("nilaiId");
        paramYear = extras.getInt("paramYear");
        paramMonth = extras.getInt("paramMonth");
        paramDate = extras.getInt("paramDate");

        //attached element with ID
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        linKelas = findViewById(R.id.linKelas);
        linPelajaran = findViewById(R.id.linPelajaran);
        linTugas = findViewById(R.id.linInfo);
        linSearch = findViewById(R.id.linSearch);
        tvKelasnama = findViewById(R.id.tvKelasnama);
        tvPelajarannama = findViewById(R.id.tvPelajarannama);
        tvTugas = findViewById(R.id.tvInfo);
        tvTotalsiswa = findViewById(R.id.tvTotalsiswa);
        tvTotalscorenotempty = findViewById(R.id.tvTotalscorenotempty);
        edtSearch = findViewById(R.id.edtSearch);
        imgClearsearch = findViewById(R.id.imgClearsearch);
        cvAddsiswa = findViewById(R.id.cvAddsiswa);
        recycleViewList = findViewById(R.id.recycleViewList);
        mAdView = findViewById(R.id.adView);

        // The LinearLayoutManager set here is what getCurrentItem casts to, so it must stay a
        // LinearLayoutManager.
        recycleViewList.setLayoutManager(new LinearLayoutManager(nilaisiswaActivity));
        nilaisiswaAdapter = new NilaisiswaAdapter(nilaisiswaActivity, nilaisiswaDataList);
        // Passing this activity as the listener routes row taps to onItemClick.
        nilaisiswaAdapter.setClickListener(nilaisiswaActivity);

        //show google ad banner
        cPublic.showAdsBanner(mAdView, strShowAds);
    }

    /**
     * Runs once from onCreate. The token goes in a header and nilai_id plus language go in the
     * POST form. Both listeners close the loading dialog; the error listener also shows a
     * toast.
     */
    private void ambilDataNilaisiswa() {
        // The loading dialog opened here is closed by whichever listener runs, success or error.
        cPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);

        // Each call builds a fresh RequestQueue rather than sharing one across requests.
        RequestQueue queue = Volley.newRequestQueue(nilaisiswaActivity);
        String url = cPublic.strUrlserver + "admin/mobile_nilaisiswa/get_datanilaisiswa";
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //hide loading dialog
                        cPublic.closeLoadingDialog();

                        try {
                            //convert response from server to json and get value from that json fomat
                            JSONObject jObject = new JSONObject(response);
                            String dataInfo = jObject.getString("dataInfo");

                            // A JSON null read through getString arrives as the text "null", so
                            // that string is the sign that there is no entry data; in that case
                            // the list stays empty, but the adapter is still refreshed below.
                            if (!dataInfo.equalsIgnoreCase("null")) {
                                JSONObject jArrayData = new JSONObject(dataInfo);

                                String dataNiswa = jArrayData.getString("dataNiswa");
                                txtKelasid = jArrayData.getString("kelasId");
                                tvKelasnama.setText(jArrayData.getString("kelasNama"));
                                txtPelajaranid = jArrayData.getString("pelajaranId");
                                txtPelajaranNama = jArrayData.getString("pelajaranNama");
                                txtTugas = jArrayData.getString("tugasInfo");
                                strTotalsiswa = jArrayData.getString("totalSiswa");
                                strTotalnilaitidakkosong = jArrayData.getString("totalNilaitidakkosong");
                                // Saved to preferences under "keyScoreNumberonly" so other code
                                // can read whether scores must be numeric; "Y" means numbers only.
                                scoreNumberonly = jArrayData.getString("scoreNumberonly");

                                absenPrefmanager.saveSPString("keyScoreNumberonly", scoreNumberonly);

                                // An empty course name shows as "-", which matches the placeholder
                                // name that ambilDataPelajaran puts into the course chooser, so
                                // that entry is found and checked there.
                                tvPelajarannama.setText(txtPelajaranNama.equalsIgnoreCase("") ? "-" : txtPelajaranNama);
                                tvTugas.setText(!txtTugas.equalsIgnoreCase("") ? txtTugas : "-");
                                // Empty counts fall back to "0"; for example, totalSiswa "" shows
                                // 0 while "12" shows 12.
                                tvTotalsiswa.setText(strTotalsiswa.equalsIgnoreCase("") ? "0" : strTotalsiswa);
                                tvTotalscorenotempty.setText(!strTotalnilaitidakkosong.equalsIgnoreCase("") ? strTotalnilaitidakkosong : "0");
                                // getInt throws JSONException when a key is missing or not
                                // numeric, and that jumps to the catch; text views set above keep
                                // their new values.
                                maxLengthClassroom = jArrayData.getInt("maxLengthClassroom");
                                maxLengthCourse = jArrayData.getInt("maxLengthCourse");
                                maxLengthTask = jArrayData.getInt("maxLengthTask");
                                maxLengthScore = jArrayData.getInt("maxLengthScore");

                                // The student array has its own "null" check, so an entry with no
                                // students still fills the header.
                                if (!dataNiswa.equalsIgnoreCase("null")) {
                                    JSONArray jaData = new JSONArray(dataNiswa);

                                    // Each array element becomes one NilaisiswaData appended in
                                    // server order; nothing is cleared first, which relies on this
                                    // running only once on an empty list.
                                    for (int i = 0; i < jaData.length(); i++) {
                                        JSONObject jObjData = jaData.getJSONObject(i);

                                        // set value
                                        NilaisiswaData data = new NilaisiswaData();
                                        data.setNiswaId(jObjData.getString("niswaId"));
                                        data.setNilaiId(jObjData.getString("nilaiId"));
                                        data.setSiswaFullnama(jObjData.getString("siswaFullnama"));
                                        data.setSiswaNicknama(jObjData.getString("siswaNicknama"));
                                        data.setNiswaNilai(jObjData.getString("niswaNilai"));

                                        nilaisiswaDataList.add(data);
                                    }
                                }
                            }

                            // Notifies, then scrolls to the last recorded first-visible row, and
                            // then attaches the adapter to the RecyclerView.
                            nilaisiswaAdapter.notifyDataSetChanged();
                            recycleViewList.scrollToPosition(position);
                            recycleViewList.setAdapter(nilaisiswaAdapter);
                            // Clearing the search text fires afterTextChanged, which calls
                            // filterByName(""); every name contains "", so the adapter receives
                            // every loaded row.
                            edtSearch.setText("");
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures close the loading dialog and show the same
                        // generic toast as a JSON failure, so the user cannot tell the two apart.
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + error.getMessage());
                        Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getHeaders when it sends the request, so it reads the token held in
                // the field at that moment.
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // getParams form-encodes these values into the POST body; txtNilaiid is the id
                // from the intent.
                params.put("nilai_id", txtNilaiid);
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        // 30000 ms timeout per attempt, with Volley's default retry count and backoff multiplier;
        // the other requests here keep Volley's default policy.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    private void allListener() {
        // Clearing the text also triggers the TextWatcher below, which restores the full list.
        imgClearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSearch.setText("");
            }
        });

        linKelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        linPelajaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the course list from the server each time and opens the chooser only after
                // the response arrives.
                ambilDataPelajaran();
            }
        });

        linTugas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current txtTugas, which is null until the load response has been
                // handled.
                showDialogEditTugas(txtTugas);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, so each keystroke rebuilds the filtered list from the full
                // nilaisiswaDataList.
                filterByName(editable.toString());
            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Hides the keyboard only when focus is lost; touching the list clears focus from
                // the layout, which leads here.
                if (!b) {
                    hideKeyboard(view);
                }
            }
        });

        cvAddsiswa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                klikAddsiswa();
            }
        });

        recycleViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the first visible row whenever the scroll state changes, including when
                // scrolling stops.
                position = getCurrentItem();
            }
        });

        recycleViewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Clearing focus lets the search box lose focus and hide the keyboard; returning
                // false leaves the touch for the RecyclerView to scroll or click.
                coordinatorLayout.clearFocus();
                return false;
            }
        });
    }

    // implements method from NilaisiswaAdapter.ItemClickListener
    @Override
    public void onItemClick(View view, int pposition) {
        // Only stores the tapped position; it does not open any dialog.
        positionNow = pposition;
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) when no row is visible, for example while the list is
     * empty.
     */
    private int getCurrentItem() {
        return ((LinearLayoutManager) recycleViewList.getLayoutManager())
                .findFirstVisibleItemPosition();
    }

    /**
     * Public, so it can be called from outside as well as from the TextWatcher; its result goes to
     * the adapter through updateList, not back into nilaisiswaDataList.
     */
    public void filterByName(final String text) {
        List<NilaisiswaData> filteredNilaisiswaDataList = new ArrayList<>();

        for (NilaisiswaData item : nilaisiswaDataList) {
            // Both sides are lowercased for a case-insensitive substring match; for example, "AN"
            // keeps "Ani" and "Diana" but drops "Budi".
            if (item.getSiswaFullnama().toLowerCase().contains(text.toLowerCase())) {
                filteredNilaisiswaDataList.add(item);
            }
        }
        nilaisiswaAdapter.updateList(filteredNilaisiswaDataList);
    }

    private void onKlikPilihNilai(NilaisiswaData data) {
        Dialog dialog = new Dialog(nilaisiswaActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_nilaiedit);

        final EditText edtNilai = dialog.findViewById(R.id.edtNilai);
        CardView cvSave = dialog.findViewById(R.id.cvSave);
        Button btnClose = dialog.findViewById(R.id.btnClose);

        edtNilai.setText(data.getNiswaNilai());
        edtNilai.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthScore)});
        if (scoreNumberonly.equalsIgnoreCase("Y")) {
            edtNilai.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            edtNilai.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                nilaisiswaTransacData.requestEditNilai(data, txtNilaiid, String.valueOf(edtNilai.getText()));
            }
        });

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Fetches active courses ("kelas_shownonaktif" = "N") and shows them as a single-choice list;
     * picking one hands the change to NilaisiswaTransacData.requestEditPelajaran.
     */
    public void ambilDataPelajaran() {
        cPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);

        RequestQueue queue = Volley.newRequestQueue(nilaisiswaActivity);
        String url = cPublic.strUrlserver + "admin/mobile_course/get_datacourse";
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //hide loading dialog
                        cPublic.closeLoadingDialog();

                        try {
                            //convert response from server to json and get value from that json fomat
                            JSONObject jObject = new JSONObject(response);
                            String dataInfo = jObject.getString("dataInfo");

                            if (!dataInfo.equalsIgnoreCase("null")) {
                                JSONObject jObjectData = new JSONObject(dataInfo);
                                String dataPelajaran = jObjectData.getString("dataPelajaran");

                                if (!dataPelajaran.equalsIgnoreCase("null")) {
                                    // Cleared only when the response carries a course array, so a
                                    // "null" array leaves the old lists as they were and shows no
                                    // dialog.
                                    pelajaranIdList.clear();
                                    pelajaranNamaList.clear();

                                    // A placeholder course named "-" is always added first, so the
                                    // chooser offers an entry that matches the "-" shown when no
                                    // course is set.
                                    pelajaranIdList.add("00000000000");
                                    pelajaranNamaList.add("-");

                                    JSONArray jaData = new JSONArray(dataPelajaran);
                                    for (int i = 0; i < jaData.length(); i++) {
                                        JSONObject jObjData = jaData.getJSONObject(i);
                                        pelajaranIdList.add(jObjData.getString("pelajaranId"));
                                        pelajaranNamaList.add(jObjData.getString("pelajaranNama"));
                                    }

                                    TextView textView = new TextView(nilaisiswaActivity);
                                    textView.setText(nilaisiswaActivity.getResources().getString(R.string.all_choosecourse));
                                    textView.setGravity(Gravity.CENTER);
                                    textView.setPadding(0, 20, 0, 20);
                                    textView.setTextSize(18);
                                    textView.setTextColor(Color.BLACK);
                                    textView.setTypeface(null, Typeface.BOLD);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(nilaisiswaActivity);
                                    builder.setCustomTitle(textView);

                                    // These arrays are created at full length here, and their
                                    // contents are overwritten by the sorted loop below.
                                    final String[] listCourseidDisp = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
                                    final String[] listCoursenamaDisp = pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);
                                    // sort by name and keep each id at the index of its name
                                    Integer[] order = new Integer[listCoursenamaDisp.length];
                                    for (int j = 0; j < order.length; j++) order[j] = j;
                                    Arrays.sort(order, (first, second) -> pelajaranNamaList.get(first).compareTo(pelajaranNamaList.get(second)));
                                    for (int j = 0; j < order.length; j++) {
                                        listCourseidDisp[j] = pelajaranIdList.get(order[j]);
                                        listCoursenamaDisp[j] = pelajaranNamaList.get(order[j]);
                                    }
                                    // binarySearch needs the array sorted in the same String order
                                    // as the comparator above, which it is; when the header text
                                    // is not in the list, the result is negative rather than a row
                                    // index.
                                    builder.setSingleChoiceItems(listCoursenamaDisp, Arrays.binarySearch(listCoursenamaDisp, tvPelajarannama.getText().toString()), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String courseId = listCourseidDisp[which];
                                            String courseNama = listCoursenamaDisp[which];

                                            // Choosing the course that is already set sends
                                            // nothing and shows the generic toast instead.
                                            if (!courseId.equalsIgnoreCase(txtPelajaranid)) {
                                                NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                                                nilaisiswaTransacData.requestEditPelajaran(txtNilaiid, courseId, courseNama);
                                            } else {
                                                Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                                            }

                                            // Every tap on an item closes the chooser after acting
                                            // on it, so no separate confirm button is needed.
                                            dialog.dismiss();
                                        }
                                    });
                                    // The dialog cannot be closed by tapping outside it; the
                                    // positive button, labelled cancel, only dismisses it.
                                    builder.setCancelable(false);

                                    builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog1, int id) {
                                            dialog1.dismiss();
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + error.getMessage());
                        Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends "N" for kelas_shownonaktif together with the admin language; this request
                // uses no nilai_id.
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        // Add the request to the RequestQueue.
        queue.add(sr);
    }

    /**
     * Receives txtTugas from the caller, and maxLengthTask (as replaced by the server) is the
     * limit given to the input.
     */
    private void showDialogEditTugas(String tugasinfo) {
        Dialog dialog = new Dialog(nilaisiswaActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_nilaiedittugas);

        final EditText edtTugas = dialog.findViewById(R.id.edtTugas);
        CardView cvSave = dialog.findViewById(R.id.cvSave);
        Button btnClose = dialog.findViewById(R.id.btnClose);

        edtTugas.setText(tugasinfo);
        cPublic.textMaxlength(nilaisiswaActivity, edtTugas, maxLengthTask);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the request is handed off, and the text goes to
                // requestEditTugas as typed, which can be empty.
                dialog.dismiss();

                NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                nilaisiswaTransacData.requestEditTugas(txtNilaiid, String.valueOf(edtTugas.getText()));
            }
        });

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Fetches the students of the current class who are not yet in this score entry, offers them
     * in a single-choice dialog, and on Save adds the chosen one through
     * NilaisiswaTransacData.addNilaisiswa.
     */
    private void klikAddsiswa() {
        cPublic.showLoadingDialog(nilaisiswaActivity, "", cPublic.strPleasewait);

        //initialization variable
        final ArrayList<String> siswaIdDataList = new ArrayList<>();
        final ArrayList<String> siswaNamaDataList = new ArrayList<>();
        // A one-element array, so the anonymous listeners can change the chosen id while the
        // reference itself stays final.
        final String[] txtSiswaid = {""};

        RequestQueue queue = Volley.newRequestQueue(nilaisiswaActivity);
        String url = cPublic.strUrlserver + "admin/mobile_nilaisiswa/get_datasiswabelumada";
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //hide loading dialog
                        cPublic.closeLoadingDialog();

                        try {
                            //convert response from server to json and get value from that json fomat
                            JSONObject jObject = new JSONObject(response);
                            String status = jObject.getString("status");
                            String statusInfo = jObject.getString("statusInfo");
                            String dataInfo = jObject.getString("dataInfo");

                            // A "failed" status shows the server's statusInfo in a warning dialog,
                            // and any dataInfo is ignored.
                            if (status.equalsIgnoreCase("failed")) {
                                cPublic.showDialogAllow(nilaisiswaActivity, cPublic.strWarning, "", statusInfo);
                            } else {
                                if (!dataInfo.equalsIgnoreCase("null")) {
                                    JSONObject jObjectData = new JSONObject(dataInfo);
                                    String totalSiswa = jObjectData.getString("totalSiswa");
                                    // totalSiswa is compared as text, so only exactly "0" shows
                                    // the no-data dialog.
                                    if (totalSiswa.equalsIgnoreCase("0")) {
                                        cPublic.showDialogAllow(nilaisiswaActivity, cPublic.strInformation, "", cPublic.strDatanoavail);
                                    } else {
                                        String dataSiswa = jObjectData.getString("dataSiswa");

                                        if (!dataSiswa.equalsIgnoreCase("null")) {
                                            siswaIdDataList.clear();
                                            siswaNamaDataList.clear();

                                            JSONArray jaData = new JSONArray(dataSiswa);
                                            for (int i = 0; i < jaData.length(); i++) {
                                                JSONObject jObjData = jaData.getJSONObject(i);
                                                siswaIdDataList.add(jObjData.getString("siswaId"));
                                                siswaNamaDataList.add(jObjData.getString("siswaFullnm"));
                                            }

                                            TextView textView = new TextView(nilaisiswaActivity);
                                            textView.setText(nilaisiswaActivity.getResources().getString(R.string.all_choosestudent));
                                            textView.setGravity(Gravity.CENTER);
                                            textView.setPadding(0, 20, 0, 20);
                                            textView.setTextSize(18);
                                            textView.setTextColor(Color.BLACK);
                                            textView.setTypeface(null, Typeface.BOLD);

                                            AlertDialog.Builder builder = new AlertDialog.Builder(nilaisiswaActivity);
                                            builder.setCustomTitle(textView);

                                            final String[] listSiswaidDisp = siswaIdDataList.toArray(new String[siswaIdDataList.size()]);
                                            final String[] listSiswanamaDisp = siswaNamaDataList.toArray(new String[siswaNamaDataList.size()]);
                                            // Preselects the first student, so pressing Save
                                            // without tapping any row adds that student.
                                            txtSiswaid[0] = String.valueOf(listSiswaidDisp[0]);
                                            builder.setSingleChoiceItems(listSiswanamaDisp, 0, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Tapping a row only updates the chosen id; nothing
                                                    // is sent until Save is pressed.
                                                    txtSiswaid[0] = String.valueOf(listSiswaidDisp[which]);
                                                }
                                            });
                                            builder.setCancelable(false);

                                            builder.setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog1, int id) {
                                                    dialog1.dismiss();
                                                }
                                            });

                                            builder.setPositiveButton(cPublic.strSave, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                                                    // Sends this entry's id from the intent along with
                                                    // whichever student id was last chosen.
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
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + error.getMessage());
                        Toast.makeText(nilaisiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nilai_id", txtNilaiid);
                // txtKelasid comes from the load response, so this request depends on
                // ambilDataNilaisiswa having finished first.
                params.put("kelas_id", txtKelasid);
                params.put("siswa_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        queue.add(sr);
    }

    /**
     * Public, so it can be reached from outside this class; it records the row's position first
     * and sends the delete only after the user confirms.
     */
    public void klikBtnDelete(final NilaisiswaData data, final int pposition) {
        positionNow = pposition;

        AlertDialog.Builder builder = new AlertDialog.Builder(nilaisiswaActivity);

        builder.setTitle(cPublic.strConfirmation);
        builder.setMessage(cPublic.strSure)
                .setCancelable(false)
                .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        NilaisiswaTransacData nilaisiswaTransacData = new NilaisiswaTransacData();
                        // The whole NilaisiswaData row is passed, not just its id, together with
                        // this entry's id.
                        nilaisiswaTransacData.deleteNilaiSiswa(txtNilaiid, data);
                    }
                })
                .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().getAttributes();
        TextView messageText = dialog.findViewById(android.R.id.message);
        // Runs after show() because the dialog builds its message view when first shown; before
        // that the lookup would find nothing.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nilaisiswaActivity.getResources().getDimension(R.dimen.sizeDialogmsg));
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through the same path as a view's onClick, which passes a View that
        // backPressed ignores.
        backPressed(null);
    }

    public void backPressed(View v) {
        // Finishes this screen and then starts a new NilaiActivity instead of returning to an
        // existing one.
        finish();

        Bundle bundle = new Bundle();
        bundle.putInt("paramYear", paramYear);
        // The month goes back one lower than it was received; for example, paramMonth 8 is sent as
        // 7.
        bundle.putInt("paramMonth", paramMonth - 1);
        bundle.putInt("paramDate", paramDate);

        Intent intent = new Intent(nilaisiswaActivity, NilaiActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void hideKeyboard(View v) {
        // Hides the soft keyboard using the window token of the given view, here the search box
        // that just lost focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
