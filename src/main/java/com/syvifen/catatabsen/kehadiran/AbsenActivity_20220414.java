/*
 * Loads a list of AbsenData rows from the server for the hadirId in the launching intent and shows
 * them in a RecyclerView, along with the kelas and pelajaran names that the same response carries.
 * onCreate runs allElement, ambilDataAbsen and allListener in that order. The first binds the
 * views, builds the shared absenDataList and its adapter, and starts two TextToSpeech engines; the
 * second posts a Volley request whose callback refills that list in place; the third wires the
 * floating menu, the search box and the list gestures. Every server call sends the stored token as
 * a header and the user language as a parameter. The ids kept from the last ambilDataAbsen
 * response are read by the later siswa request and by the kelas and pelajaran pickers. Changes
 * picked there and deletions confirmed in klikBtnDelete go to AbsenTransacData, while klikBtnSuara
 * speaks a string aloud.
 */
package com.syvifen.catatabsen.kehadiran;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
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
import androidx.core.app.ActivityCompat;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.kehadiran.adapter.AbsenAdapter_20220414;
import com.syvifen.catatabsen.kehadiran.pojo.AbsenData;
import com.syvifen.catatabsen.kehadiran.transaction.AbsenTransacData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.others.ViewAnimation;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's ItemClickListener so that row taps reach onItemClick. The adapter is
 * registered as that listener in allElement.
 */
public class AbsenActivity_20220414 extends AppCompatActivity implements AbsenAdapter_20220414.ItemClickListener {
    /**
     * Log tag used for every Log call in this class except the TTS lines in klikBtnSuara.
     */
    public static final String TAG = "Class";
    /**
     * True while the option FAB menu is expanded. Several listeners call fabOption.performClick()
     * only when this is true, so they collapse an open menu and never open a closed one.
     */
    boolean isRotate = false;
    /**
     * The token and language are read from AbsenPrefmanager in allElement and sent with every
     * request. The other strings are localized messages loaded from resources once, so dialogs and
     * toasts do not look them up again.
     */
    public String txtUserlanguage, txtTokenkey, txtUrlserver,
            txtPleasewait, txtSomethingwrong, txtInformation, txtConfirmation, txtFieldempty, txtWarning,
            txtCancel, txtLanjut, txtNothingchange;
    public CoordinatorLayout coordinatorLayout;
    public TextView tvKelasnama, tvPelajarannama;
    LinearLayout linKelas, linPelajaran;
    CardView cvRefresh, cvAdd;
    /**
     * Start at 100, 100 and 250. The first two are overwritten by the maxLengthClassroom and
     * maxLengthCourse values of each ambilDataAbsen response that carries dataInfo.
     */
    int maxLengthClassroom = 100, maxLengthCourse = 100, maxLengthInfo = 250;
    CPublic cPublic;
    public RecyclerView recycleViewList;
    /**
     * Static reference to the current instance, assigned at the start of allElement. It is used as
     * the Context for dialogs, request queues, toasts and the adapter, and it keeps pointing at
     * the most recently created instance.
     */
    public static AbsenActivity_20220414 absenActivity_20220414;
    /**
     * txtHadirid comes from the intent extras. txtKelasid and txtPelajaranid stay null until an
     * ambilDataAbsen response with dataInfo arrives; after that they feed the siswa request and
     * the "nothing changed" checks in the pickers.
     */
    String txtKelasid, txtPelajaranid, txtHadirid;
    /**
     * Index of the row last tapped via onItemClick or passed to klikBtnDelete.
     */
    public int positionNow = 0;
    /**
     * The same list instance is handed to the adapter in allElement. ambilDataAbsen clears and
     * refills it rather than replacing it, so notifyDataSetChanged is enough for the adapter to
     * see new rows.
     */
    public ArrayList<AbsenData> absenDataList;
    public AbsenAdapter_20220414 absenAdapter;
    AbsenPrefmanager absenPrefmanager;
    /**
     * klikBtnSuara uses one engine per locale and picks between them by txtUserlanguage, so
     * neither engine has to switch language between calls.
     */
    private TextToSpeech textToSpeechAll, textToSpeechInggris, textToSpeechIndonesia;
    FloatingActionButton fabOption, fabRefresh, fabAdd;
    /**
     * Each dialog adapter is rebuilt from its list on every response. A list is filled in the same
     * order as its JSON array, so a dialog's `which` index points at the matching JSON entry for
     * the id lookup.
     */
    ArrayAdapter<String> spinnerKelas, spinnerPelajaran, spinnerSiswa;
    ArrayList<String> kelasDataList = new ArrayList<>();
    ArrayList<String> pelajaranDataList = new ArrayList<>();
    ArrayList<String> siswaDataList = new ArrayList<>();
    /**
     * Taken from the intent extras; they are used only to reopen KehadiranActivity on the same
     * date in onBackPressed.
     */
    int paramYear, paramMonth, paramDate;
    EditText edtSearch;
    ImageView imgClearsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: allElement assigns the views, the list, the adapter and mAdView,
        // which ambilDataAbsen's callback, allListener and showAdsBanner all use. Calling either
        // later method first would meet null fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absen_20220414);
        allElement();
        ambilDataAbsen();
        allListener();
        CPublic.showAdsBanner(mAdView,"Y");
    }

    /**
     * Sets up all state the other methods rely on: prefs values, resource strings, intent extras,
     * views, the adapter and the speech engines.
     */
    private void allElement() {
        absenActivity_20220414 = this;
        cPublic = new CPublic(this);
        absenPrefmanager = new AbsenPrefmanager(this);
        absenDataList = new ArrayList<>();

        txtTokenkey =  absenPrefmanager.getSPNilai("keyToken");
        txtUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");

        txtPleasewait = getResources().getString(R.string.all_silahkantunggu) + "...";
        txtSomethingwrong = getResources().getString(R.string.all_somethingiswrong);
        txtWarning = getResources().getString(R.string.all_textwarning);
        txtFieldempty = getResources().getString(R.string.all_textfieldempty);
        txtInformation = getResources().getString(R.string.all_textinformation);
        txtConfirmation = getResources().getString(R.string.all_textconfirmation);
        txtLanjut = getResources().getString(R.string.all_textlanjut);
        txtCancel = getResources().getString(R.string.all_textcancel);
        txtNothingchange = getResources().getString(R.string.setting_nothingchanged);

        // getExtras() returns null if the intent carries no extras, which would make the next line
        // throw. Callers must supply hadirId and the three date ints; getInt yields 0 for a
        // missing key.
        Bundle bundle = getIntent().getExtras();
        txtHadirid = bundle.getString("hadirId");
        paramYear = bundle.getInt("paramYear");
        paramMonth = bundle.getInt("paramMonth");
        paramDate = bundle.getInt("paramDate");

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        linKelas = findViewById(R.id.linKelas);
        linPelajaran = findViewById(R.id.linPelajaran);
        tvKelasnama = findViewById(R.id.tvKelasnama);
        tvPelajarannama = findViewById(R.id.tvPelajarannama);
        edtSearch = findViewById(R.id.edtSearch);
        imgClearsearch = findViewById(R.id.imgClearsearch);

        recycleViewList = findViewById(R.id.recycleViewList);
        fabOption = findViewById(R.id.fabOption);
        fabRefresh = findViewById(R.id.fabRefresh);
        fabAdd = findViewById(R.id.fabAdd);
        cvRefresh = findViewById(R.id.cvRefresh);
        cvAdd = findViewById(R.id.cvAdd);
        mAdView = findViewById(R.id.adView);

        // The adapter is created and given the click listener here, but it is attached to the
        // RecyclerView only in ambilDataAbsen's success path.
        recycleViewList.setLayoutManager(new LinearLayoutManager(absenActivity_20220414));
        absenAdapter = new AbsenAdapter_20220414(absenActivity_20220414, absenDataList);
        absenAdapter.setClickListener(AbsenActivity_20220414.this);

        // TextToSpeech initializes asynchronously. The language is set only once onInit reports
        // SUCCESS, and a missing or unsupported language is just logged, so later speak calls on
        // this engine may produce no sound.
        textToSpeechInggris = new TextToSpeech(absenActivity_20220414, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int langResult = textToSpeechInggris.setLanguage(new Locale( "en", "US"));
                    if (langResult == TextToSpeech.LANG_MISSING_DATA
                            || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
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
        textToSpeechIndonesia = new TextToSpeech(absenActivity_20220414, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Locale code "in" with country "ID"; klikBtnSuara routes text here when the
                    // stored language equals "in".
                    int langResult = textToSpeechIndonesia.setLanguage(new Locale( "in", "ID"));
                    if (langResult == TextToSpeech.LANG_MISSING_DATA
                            || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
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

    }

    @Override
    protected void onDestroy() {
        // The two speech engines bound in onCreate are released with the screen.
        textToSpeechInggris.shutdown();
        textToSpeechIndonesia.shutdown();
        // The engines are shut down before super.onDestroy so their service bindings are released
        // while this Activity is still alive.
        super.onDestroy();
    }

    /**
     * POSTs hadir_id and admin_language, with the token header, to the server base plus the absen
     * path. The loading dialog shown first is closed in both the success and the error callback.
     * Called from onCreate and from klikBtnRefresh.
     */
    private void ambilDataAbsen(){
        CPublic.showLoadingDialog(absenActivity_20220414, "", txtPleasewait);
        // A new RequestQueue is built on every call rather than shared between requests.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        String url = cPublic.strUrlserver + "admin/mobile_absen/get_dataabsen";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    // Replace the old list instead of appending to it on refresh
                    absenDataList.clear();
                    JSONObject jObjHadir = new JSONObject(response);

                    String dataInfo = jObjHadir.getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {

                        JSONObject jObjInfo = new JSONObject(dataInfo);

                        // Set data absen
                        String dataAbsen = jObjInfo.getString("dataAbsen");

                        txtKelasid = jObjInfo.getString("kelasId");
                        tvKelasnama.setText(jObjInfo.getString("kelasNama"));
                        txtPelajaranid = jObjInfo.getString("pelajaranId");
                        tvPelajarannama.setText(jObjInfo.getString("pelajaranNama"));

                        // getInt throws JSONException when a key is missing or not numeric. The
                        // catch block then runs after the ids and names above have already been
                        // applied.
                        maxLengthClassroom = jObjInfo.getInt("maxLengthClassroom");
                        maxLengthCourse = jObjInfo.getInt("maxLengthCourse");

                        if (!dataAbsen.equalsIgnoreCase("null")) {
                            JSONArray jArray = new JSONArray(dataAbsen);

                            // Each array element becomes one AbsenData, added in server order. If
                            // element 3 of 10 fails to parse, rows 0 to 2 stay in the list and the
                            // catch block shows them.
                            for (int i = 0; i<jArray.length(); i++){
                                JSONObject jObj = jArray.getJSONObject(i);
                                AbsenData absenData = new AbsenData();

                                absenData.setAbsenId(jObj.getString("absenId"));
                                absenData.setHadirId(jObj.getString("hadirId"));
                                absenData.setSiswaFullnama(jObj.getString("siswaFullnama"));
                                absenData.setSiswaNicknama(jObj.getString("siswaNicknama"));
                                absenData.setAbsenStatus(jObj.getString("absenStatus"));
                                absenData.setAbsenStatusInfo(jObj.getString("absenStatusinfo"));
                                absenData.setAbsenSudahpanggil(jObj.getString("absenSudahpanggil"));

                                absenDataList.add(absenData);
                            }
                        }
                    }
                    // Runs whether or not dataInfo held rows. `position` is the first visible row
                    // recorded by the scroll listener (0 before any scroll), so a refresh tries to
                    // return near where the user was.
                    absenAdapter.notifyDataSetChanged();
                    recycleViewList.scrollToPosition(position);
                    recycleViewList.setAdapter(absenAdapter);
                    // The search box is emptied after every successful load.
                    edtSearch.setText("");
                } catch (JSONException e) {
                    // Still notifies the adapter so that any rows parsed before the failure are
                    // shown, then reports the error with a toast.
                    absenAdapter.notifyDataSetChanged();
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(getApplicationContext(),
                            txtSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The loading dialog is closed before the toast, so a network failure does not
                // leave it on screen.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        txtSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Every request in this class sends the same token header from prefs.
                headers.put("Token", txtTokenkey);
                return headers;
            }

            /**
             * Passing some request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("hadir_id", txtHadirid);
                params.put("admin_language", txtUserlanguage);
                return params;
            }
        };
        // 30000 ms first timeout, 1 retry, backoff multiplier 1. Volley grows the timeout by
        // timeout × multiplier per retry, so the retry waits 30000 + 30000 = 60000 ms. This is the
        // only request here with a custom policy; the others use Volley's default.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        queue.add(strReq);
    }

    /**
     * Wires every user gesture on the screen. Many handlers collapse an open option menu first,
     * via isRotate and performClick.
     */
    private void allListener() {

        // Gaining or losing focus in the search box collapses the menu if it is open.
        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(isRotate){
                    fabOption.performClick();
                }
            }
        });

        imgClearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSearch.setText("");
            }
        });

        linKelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Tapping the pelajaran row fetches the pelajaran list and opens the picker dialog.
        linPelajaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ambilDataPelajaran();
            }
        });

        // Toggles the menu: rotateFab returns the new expanded state, which is stored in isRotate.
        // On open, the two card views become visible 100 ms after the FABs start showIn. On close,
        // they are hidden at once together with showOut.
        fabOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRotate = ViewAnimation.rotateFab(view, !isRotate);
                if (isRotate) {
                    ViewAnimation.showIn(fabRefresh);
                    ViewAnimation.showIn(fabAdd);
                    new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                cvAdd.setVisibility(View.VISIBLE);
                                cvRefresh.setVisibility(View.VISIBLE);

                            }
                        },(100));
                } else {
                    ViewAnimation.showOut(fabRefresh);
                    ViewAnimation.showOut(fabAdd);
                    cvAdd.setVisibility(View.GONE);
                    cvRefresh.setVisibility(View.GONE);

                }
            }
        });

        // The add FAB and its card view both route to klikBtnAddhadir, and the refresh pair both
        // route to klikBtnRefresh, so each action behaves the same from either control.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klikBtnAddhadir();
            }
        });

        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klikBtnRefresh();
            }
        });

        cvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klikBtnRefresh();
            }
        });

        cvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klikBtnAddhadir();
            }
        });

        // Records the first visible row on every scroll-state change. ambilDataAbsen scrolls back
        // to that index after a reload.
        recycleViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                position = getCurrentItem();
            }
        });

        // Returns false so the RecyclerView still handles the touch for scrolling and item clicks
        // after the menu is collapsed.
        recycleViewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent ) {
                if(isRotate){
                    fabOption.performClick();
                }
                return false;
            }
        });

        coordinatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRotate){
                    fabOption.performClick();
                }
            }
        });

        // Prepares both sub-FABs through ViewAnimation before the first toggle, so showIn and
        // showOut start from a known state.
        ViewAnimation.init(fabRefresh);
        ViewAnimation.init(fabAdd);
    }

    /**
     * Assigned in allElement and passed to CPublic.showAdsBanner at the end of onCreate.
     */
    private AdView mAdView;

    /**
     * Called by the adapter on a row tap. It collapses an open menu and remembers the tapped index
     * in positionNow.
     */
    public void onItemClick(View view, int position) {
        if(isRotate){
            fabOption.performClick();
        }
        positionNow = position;
    }

    /**
     * Shared between the scroll listener, which writes it, and ambilDataAbsen, which reads it. It
     * starts at 0.
     */
    int position;
    private int getCurrentItem(){
        // The cast holds because allElement installs a LinearLayoutManager on this RecyclerView.
        return ((LinearLayoutManager)recycleViewList.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Reached only from the menu's own controls, so performClick collapses the menu before the
     * list is reloaded.
     */
    private void klikBtnRefresh(){
        fabOption.performClick();
        ambilDataAbsen();
    }

    /**
     * Collapses the menu like klikBtnRefresh, then fetches the siswa list for the current kelas.
     */
    private void klikBtnAddhadir(){
        fabOption.performClick();
        ambilDataSiswa();
    }

    @Override
    public void onBackPressed() {
        // Instead of the default back behaviour, this Activity finishes and starts
        // KehadiranActivity with the same year, month and date extras, so that screen reopens on
        // the date this one was launched for.
        finish();
        Bundle bundle = new Bundle();
        bundle.putInt("paramYear",paramYear);
        bundle.putInt("paramMonth",paramMonth);
        bundle.putInt("paramDate",paramDate);

        Intent intent = new Intent(this, KehadiranActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same request-and-picker pattern as ambilDataPelajaran, but for kelas. A pick whose kelasId
     * differs from txtKelasid goes to AbsenTransacData.requestEditKelas along with txtHadirid and
     * the picked name.
     */
    private void ambilDataKelas(){
        CPublic.showLoadingDialog(absenActivity_20220414, "", txtPleasewait);
        RequestQueue queue = Volley.newRequestQueue(absenActivity_20220414);
        String url = cPublic.strUrlserver + "admin/mobile_class/get_datakelas";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jObjInfo = new JSONObject(response);

                    String dataInfo = jObjInfo.getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {

                        JSONObject jObjKelas = new JSONObject(dataInfo);

                        // Set data kelas
                        String dataKelas = jObjKelas.getString("dataKelas");
                        // When dataKelas is "null", no dialog is shown and kelasDataList keeps its
                        // previous contents.
                        if (!dataKelas.equalsIgnoreCase("null")) {
                            kelasDataList.clear();
                            // Declared final so the dialog's click handler can read the kelasId of
                            // the picked index from the same array that filled kelasDataList.
                            final JSONArray jArray = new JSONArray(dataKelas);
                            for (int i = 0; i<jArray.length(); i++){
                                JSONObject jObj = jArray.getJSONObject(i);
                                kelasDataList.add(jObj.getString("kelasNama"));
                            }

                            spinnerKelas = new ArrayAdapter<String>(absenActivity_20220414, android.R.layout.simple_spinner_dropdown_item,
                                    kelasDataList);

                            new AlertDialog.Builder(absenActivity_20220414)
                                    .setTitle(getResources().getString(R.string.kelas_classname))
                                    .setAdapter(spinnerKelas, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                String Kelasid = jArray.getJSONObject(which).getString("kelasId");
                                                String KelasNama = kelasDataList.get(which);
                                                // The comparison ignores case. Picking the kelas
                                                // already shown only produces the "nothing changed"
                                                // toast, and no edit request is sent.
                                                if(!Kelasid.equalsIgnoreCase(txtKelasid)){
                                                    AbsenTransacData absenTransacData = new AbsenTransacData();
                                                    absenTransacData.requestEditKelas(txtHadirid, Kelasid, KelasNama);
                                                }else{
                                                    Toast.makeText(absenActivity_20220414,
                                                            txtNothingchange, Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // The dialog is dismissed after a pick even if the id
                                            // lookup threw.
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                } catch (JSONException e) {
                    // This catch does not close the loading dialog again, because it was already
                    // closed at the top of onResponse.
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(absenActivity_20220414,
                            txtSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());

                Toast.makeText(absenActivity_20220414,
                        txtSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Token", txtTokenkey);
                return headers;
            }

            /**
             * Passing some request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", txtUserlanguage);
                return params;
            }
        };
        queue.add(strReq);
    }

    /**
     * Fetches the pelajaran list and shows it in a non-cancelable picker that closes only on a
     * pick or the cancel button. A pick whose pelajaranId differs from txtPelajaranid is sent with
     * txtHadirid and the name to AbsenTransacData.requestEditPelajaran.
     */
    public void ambilDataPelajaran(){
        CPublic.showLoadingDialog(absenActivity_20220414, "", txtPleasewait);
        RequestQueue queue = Volley.newRequestQueue(absenActivity_20220414);
        String url = cPublic.strUrlserver + "admin/mobile_course/get_datacourse";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jObjInfo = new JSONObject(response);

                    String dataInfo = jObjInfo.getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {

                        JSONObject jObjKelas = new JSONObject(dataInfo);

                        // Set data pelajaran
                        String dataPelajaran = jObjKelas.getString("dataPelajaran");
                        if (!dataPelajaran.equalsIgnoreCase("null")) {
                            // The list is cleared only when new data exists, so an empty ("null")
                            // response leaves the old names and shows no dialog.
                            pelajaranDataList.clear();
                            final JSONArray jArray = new JSONArray(dataPelajaran);
                            for (int i = 0; i<jArray.length(); i++){
                                JSONObject jObj = jArray.getJSONObject(i);
                                pelajaranDataList.add(jObj.getString("pelajaranNama"));
                            }

                            spinnerPelajaran = new ArrayAdapter<String>(absenActivity_20220414, android.R.layout.simple_spinner_dropdown_item,
                                    pelajaranDataList);

                            new AlertDialog.Builder(absenActivity_20220414)
                                    .setTitle(getResources().getString(R.string.course_coursename))
                                    .setAdapter(spinnerPelajaran, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                String pelajaranId = jArray.getJSONObject(which).getString("pelajaranId");
                                                String pelajaranNama = pelajaranDataList.get(which);
                                                // An unchanged pick, compared ignoring case, shows
                                                // the "nothing changed" toast and sends nothing.
                                                if(!pelajaranId.equalsIgnoreCase(txtPelajaranid)){
                                                    AbsenTransacData absenTransacData = new AbsenTransacData();
                                                    absenTransacData.requestEditPelajaran(txtHadirid, pelajaranId, pelajaranNama);
                                                }else{
                                                    Toast.makeText(absenActivity_20220414,
                                                            txtNothingchange, Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(absenActivity_20220414,
                            txtSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());

                Toast.makeText(absenActivity_20220414,
                        txtSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Token", txtTokenkey);
                return headers;
            }

            /**
             * Passing some request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The body carries the same fixed kelas_shownonaktif value as the kelas request,
                // plus the user language.
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", txtUserlanguage);
                return params;
            }
        };
        queue.add(strReq);
    }

    /**
     * Fetches the siswa of the current kelas, since txtKelasid is sent as kelas_id, and lists them
     * in a picker. A useful result therefore depends on an earlier ambilDataAbsen response having
     * set txtKelasid.
     */
    public void ambilDataSiswa(){
        CPublic.showLoadingDialog(absenActivity_20220414, "", txtPleasewait);
        RequestQueue queue = Volley.newRequestQueue(absenActivity_20220414);
        String url = cPublic.strUrlserver + "admin/mobile_siswa/get_datasiswa";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                CPublic.closeLoadingDialog();
                CPublic.showDialogAllow(absenActivity_20220414, txtWarning, "failed", response);
                try {
                    JSONObject jObjInfo = new JSONObject(response);

                    String dataInfo = jObjInfo.getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {

                        JSONObject jObjKelas = new JSONObject(dataInfo);

                        // Set data siswa
                        String dataSiswa = jObjKelas.getString("dataSiswa");
                        if (!dataSiswa.equalsIgnoreCase("null")) {
                            // Cleared only when dataSiswa holds data, matching the kelas and
                            // pelajaran handlers.
                            siswaDataList.clear();
                            final JSONArray jArray = new JSONArray(dataSiswa);
                            for (int i = 0; i<jArray.length(); i++){
                                JSONObject jObj = jArray.getJSONObject(i);
                                // Each entry combines the full name and nickname, for example
                                // siswaFullnm "Budi Santoso" and siswaNicknm "Budi" give "Budi
                                // Santoso ( Budi )".
                                siswaDataList.add(jObj.getString("siswaFullnm") + " ( " + jObj.getString("siswaNicknm") + " )");
                            }

                            spinnerSiswa = new ArrayAdapter<String>(absenActivity_20220414, android.R.layout.simple_spinner_dropdown_item,
                                    siswaDataList);

                            new AlertDialog.Builder(absenActivity_20220414)
                                    .setTitle(getResources().getString(R.string.all_fullname))
                                    .setAdapter(spinnerSiswa, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(absenActivity_20220414,
                            txtSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());

                Toast.makeText(absenActivity_20220414,
                        txtSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Token", txtTokenkey);
                return headers;
            }

            /**
             * Passing some request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // txtKelasid comes from the last ambilDataAbsen response and is null if none has
                // arrived yet.
                params.put("kelas_id", txtKelasid);
                params.put("siswa_shownonaktif", "N");
                params.put("admin_language", txtUserlanguage);
                return params;
            }
        };
        queue.add(strReq);
    }

    /**
     * Speaks stringCall when the microphone permission check passes. Otherwise it requests
     * RECORD_AUDIO with request code 4 and returns without speaking, so the text is not queued for
     * later.
     */
    public void klikBtnSuara(String stringCall){
        if(!CPublic.isMicrophoneAllowed(absenActivity_20220414)){
            // Permission - Microphone
            ActivityCompat.requestPermissions(absenActivity_20220414, new String[]{
                    Manifest.permission.RECORD_AUDIO}, 4);
        }else {
            // Text to speech
            if (txtUserlanguage.equalsIgnoreCase("in")) {
                // stop() drops anything still queued or playing, so QUEUE_ADD then starts only
                // this string. A pitch of 0.9 and a rate of 0.7 are slightly lower and slower than
                // the 1.0 defaults.
                textToSpeechIndonesia.stop();
                textToSpeechIndonesia.setPitch(0.9f);
                textToSpeechIndonesia.setSpeechRate(0.7f);
                textToSpeechIndonesia.speak(stringCall, TextToSpeech.QUEUE_ADD, null);
                Log.i("TTS", "button clicked: Panggil " + stringCall);
            } else {
                // Every language other than "in" uses the en-US engine, with the same stop, pitch
                // and rate steps as the Indonesian branch.
                textToSpeechInggris.stop();
                textToSpeechInggris.setPitch(0.9f);
                textToSpeechInggris.setSpeechRate(0.7f);
                textToSpeechInggris.speak(stringCall, TextToSpeech.QUEUE_ADD, null);
                Log.i("TTS", "button clicked: Call " + stringCall);
            }
        }
    }

    /**
     * Records the row index, then asks for confirmation. Only the continue button passes the row
     * to AbsenTransacData.deleteAbsenSiswa; cancel just closes the dialog, which cannot be
     * dismissed any other way.
     */
    public void klikBtnDelete(AbsenData absenData, int intPosition){
        positionNow = intPosition;
        AlertDialog.Builder builder1 = new AlertDialog.Builder(absenActivity_20220414);
        builder1.setTitle(txtConfirmation);
        builder1.setMessage(getResources()
                .getString(R.string.all_textareyousure))
                .setCancelable(false)
                .setPositiveButton(txtLanjut,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        AbsenTransacData absenTransacData = new AbsenTransacData();
                        absenTransacData.deleteAbsenSiswa(absenData);
                    }
                })
                .setNegativeButton(txtCancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();

        alert11.getWindow().getAttributes();
        // The message TextView exists only after show(), which is why the size is set here and not
        // on the builder.
        TextView tvMsg = alert11.findViewById(android.R.id.message);
        // getDimension already returns pixels, so the unit is COMPLEX_UNIT_PX to avoid scaling the
        // value a second time.
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sizeDialogmsg));
    }

    public void onKlikPilihAbsen(AbsenData absenData, String txtStatusAbsen){
    }

}
