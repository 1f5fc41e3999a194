/*
 * Shows the admin's classes in a searchable RecyclerView and lets the user add a class or open one
 * for editing. onCreate reads settings from AbsenPrefmanager and wires the views and listeners in
 * allElement. It then loads the list from the local SQLite table when the sync preference is "Y",
 * or from a server POST otherwise. Both load paths clear and refill the shared kelasDataList,
 * rebind the adapter and clear the search box. The search box filters that list by name through
 * the adapter, and the option button toggles two smaller buttons for refresh and add. Tapping a
 * row finishes this screen and starts EditKelasActivity with that row's id, name and active flag.
 */
package com.syvifen.catatabsen.ruangkelas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.others.ViewAnimation;
import com.syvifen.catatabsen.ruangkelas.adapter.RuangkelasAdapter;
import com.syvifen.catatabsen.ruangkelas.pojo.KelasData;
import com.syvifen.catatabsen.ruangkelas.transaction.RuangkelasTransacData;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.CrudKelas;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the adapter as its ItemClickListener, so row taps arrive in onItemClick.
 */
public class RuangkelasActivity extends AppCompatActivity implements RuangkelasAdapter.ItemClickListener {

    /**
     * Assigned in allElement to the instance being created. The Volley queue, dialogs, CrudKelas,
     * DatabaseHelper and toasts here all use it as their Context, so it refers to the most
     * recently created instance.
     */
    public static RuangkelasActivity ruangkelasActivity;
    public static final String TAG = Class.class.getSimpleName();

    CrudKelas crudKelas;
    CPublic cPublic;
    AbsenPrefmanager absenPrefmanager;

    /**
     * Read from shared preferences once at creation. The token goes into the request header and
     * the admin id code scopes the SQLite query. The language goes to the server, the ads flag
     * controls the banner, and the sync flag picks local ("Y") or server loading.
     */
    public String strTokenkey, strAdminIdCode, strUserlanguage, strShowAds, strSyncdata;

    /**
     * Holds the last class dialog, assigned right after show() in the dialog builders.
     */
    public Dialog dialog;

    public CoordinatorLayout coordinatorLayout;
    public RuangkelasAdapter ruangkelasAdapter;
    /**
     * The full, unfiltered list. The adapter is built over this same instance, and filterByName
     * hands the adapter filtered copies through updateList without changing this list.
     */
    public ArrayList<KelasData> kelasDataList;
    public RecyclerView recycleViewList;
    public TextView tvTotal;

    EditText edtSearch;
    ImageView imgClearsearch;

    CardView cvRefresh, cvAddclass;
    FloatingActionButton fabOption, fabRefresh, fabAddclass;
    /**
     * True while the option button is rotated open and the refresh and add buttons are showing.
     * Touches elsewhere call fabOption.performClick() while it is true, which closes the menu.
     */
    boolean isRotate = false;
    /**
     * Start from preference values and are overwritten by the server response when loading from
     * the server. limitKelas is compared with the displayed total before a new class dialog opens.
     */
    int maxLengthClassnm = 0;
    int limitKelas = 0;

    private AdView mAdView;

    protected Cursor cursor;
    /**
     * First visible row index, refreshed on every scroll state change and used to scroll back
     * after a reload.
     */
    int position;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_ruangkelas);

        allElement();

        ambilDataKelas();
    }

    /**
     * Adapter position of the last tapped row, set in onItemClick.
     */
    public int positionNow=0;

    private void allElement() {
        // Set before anything else, because CrudKelas, the layout manager and the adapter below
        // take this static reference as their Context.
        ruangkelasActivity = this;
        cPublic = new CPublic(this);
        crudKelas = new CrudKelas(ruangkelasActivity);
        absenPrefmanager = new AbsenPrefmanager(this);

        kelasDataList = new ArrayList<KelasData>();

        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strAdminIdCode = absenPrefmanager.getSPNilai("keyCheckboxarray");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");
        // Integer.parseInt throws NumberFormatException if either preference is empty or not a
        // number, which would end onCreate at this point.
        limitKelas = Integer.parseInt(absenPrefmanager.getSPNilai("keyLimitkelas"));
        maxLengthClassnm = Integer.parseInt(absenPrefmanager.getSPNilai("keyMaxlengthclassnm"));

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        tvTotal = findViewById(R.id.tvTotal);
        edtSearch = findViewById(R.id.edtSearch);
        imgClearsearch = findViewById(R.id.imgClearsearch);
        recycleViewList = findViewById(R.id.recycleViewList);
        fabOption = findViewById(R.id.fabOption);
        fabRefresh = findViewById(R.id.fabRefresh);
        fabAddclass = findViewById(R.id.fabAddclass);
        cvRefresh = findViewById(R.id.cvRefresh);
        cvAddclass = findViewById(R.id.cvAddclass);
        mAdView = findViewById(R.id.adView);

        recycleViewList.setLayoutManager(new LinearLayoutManager(ruangkelasActivity));

        // The adapter wraps the same list instance that the loaders clear and refill, so a reload
        // followed by notifyDataSetChanged shows the new rows. It is attached to the RecyclerView
        // only after data loads.
        ruangkelasAdapter = new RuangkelasAdapter(ruangkelasActivity, kelasDataList);
        ruangkelasAdapter.setClickListener(this);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the setText("") calls from the clear icon and
                // after each reload. Clearing the box therefore hands the adapter the full list
                // again.
                filterByName(editable.toString());
            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change closes an open option menu, and losing focus also hides the
                // soft keyboard.
                if (isRotate) {
                    fabOption.performClick();
                }
                if (hasFocus == false) {
                    hideKeyboard(v);
                }
            }
        });

        imgClearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
            }
        });

        fabOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rotateFab receives the desired new state, and its return value becomes isRotate,
                // which drives the branch below.
                isRotate = ViewAnimation.rotateFab(v, !isRotate);
                if (isRotate) {
                    ViewAnimation.showIn(fabRefresh);
                    ViewAnimation.showIn(fabAddclass);
                    // The labels appear 100 ms after the buttons start showing. On close they are
                    // hidden at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cvAddclass.setVisibility(View.VISIBLE);
                            cvRefresh.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                } else {
                    ViewAnimation.showOut(fabRefresh);
                    ViewAnimation.showOut(fabAddclass);
                    cvAddclass.setVisibility(View.GONE);
                    cvRefresh.setVisibility(View.GONE);
                }
            }
        });

        fabAddclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klikBtnAddclass();
            }
        });

        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klikBtnRefresh();
            }
        });

        recycleViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Recorded at each scroll state change so the next reload can scroll back near the
                // same row.
                position = getCurrentItem();
            }
        });

        recycleViewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isRotate) {
                    fabOption.performClick();
                }
                // Clearing focus on the layout clears focus on its focused child, so the search
                // box loses focus and its listener hides the keyboard. Returning false lets the
                // RecyclerView still handle the touch as a scroll or tap.
                coordinatorLayout.clearFocus();
                return false;
            }
        });

        coordinatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRotate) {
                    fabOption.performClick();
                }
            }
        });


        ViewAnimation.init(fabRefresh);
        ViewAnimation.init(fabAddclass);

        // Whether the banner is shown depends on the ads flag read from preferences.
        CPublic.showAdsBanner(mAdView, strShowAds);
    }

    /**
     * Picks the data source. Any case of "Y" in the sync preference reads SQLite, and every other
     * value calls the server. The refresh button also uses this method.
     */
    private void ambilDataKelas() {
        if(strSyncdata.equalsIgnoreCase("Y")) {
            ambilDataKelasSqlite();
        }else{
            ambilDataKelasServer();
        }
    }

    /**
     * Posts to the server asynchronously with the token header, then parses a nested JSON reply
     * into KelasData rows on the main thread.
     */
    private void ambilDataKelasServer() {
        cPublic.showLoadingDialog(ruangkelasActivity,"",cPublic.strPleasewait);

        // Cleared before the request is queued, so the list is empty until a response is parsed.
        // After a network or JSON error it stays empty.
        kelasDataList.clear();

        // A new Volley request queue is created for each load.
        RequestQueue queue = Volley.newRequestQueue(ruangkelasActivity);
        String url = cPublic.strUrlserver + "admin/mobile_classnew/get_datakelas";

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed first, so the loading dialog goes away whether or not the parsing
                        // below throws.
                        cPublic.closeLoadingDialog();
                        String strResponse;
                        String strDataKelas, strTotalKelas;
                        String kelasId, kelasNama, kelasAktif;
                        String totalSiswa;
                        try {
                            JSONObject obj = new JSONObject(response);

                            // dataInfo holds JSON as a string. The text "null" in any case means
                            // no data, which leaves the list empty and skips the limit and total
                            // updates.
                            strResponse = obj.getString("dataInfo");
                            if (!strResponse.equalsIgnoreCase("null")) {
                                JSONObject jsonObz = new JSONObject(strResponse);

                                strDataKelas = jsonObz.getString("dataKelas");
                                strTotalKelas = jsonObz.getString("totalKelas");
                                // These server values replace the preference values for later
                                // name-length checks and the add limit.
                                maxLengthClassnm = jsonObz.getInt("maxLengthClassnm");
                                limitKelas = jsonObz.getInt("limitKelas");
                                // tvTotal is set only when dataKelas is present, so a "null"
                                // dataKelas leaves the previous total on screen.
                                if (!strDataKelas.equalsIgnoreCase("null")) {
                                    JSONArray jArrayKelas = new JSONArray(strDataKelas);
                                    for (int i = 0; i < jArrayKelas.length(); i++) {
                                        JSONObject jObjList = jArrayKelas.getJSONObject(i);

                                        // getString throws when a key is missing. If the third row
                                        // lacks totalSiswa, the first two rows stay in the list,
                                        // and the catch shows the error toast without notifying
                                        // the adapter.
                                        kelasId = jObjList.getString("kelasId");
                                        kelasNama = jObjList.getString("kelasNama");
                                        kelasAktif = jObjList.getString("kelasAktif");
                                        totalSiswa = jObjList.getString("totalSiswa");

                                        KelasData kelasData = new KelasData();
                                        kelasData.setKelasId(kelasId);
                                        kelasData.setKelasNama(kelasNama);
                                        kelasData.setKelasAktif(kelasAktif);
                                        kelasData.setTotalSiswa(totalSiswa);
                                        kelasDataList.add(kelasData);
                                    }
                                    tvTotal.setText(strTotalKelas);
                                }
                            }

                            // Notifies the adapter, scrolls to the remembered first visible row,
                            // then sets the adapter, which binds the refilled list afresh.
                            ruangkelasAdapter.notifyDataSetChanged();
                            recycleViewList.scrollToPosition(position);
                            recycleViewList.setAdapter(ruangkelasAdapter);

                            // Clearing the search box fires afterTextChanged, which calls
                            // filterByName("") and gives the adapter a copy holding every loaded
                            // row.
                            edtSearch.setText("");

                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(ruangkelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(ruangkelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The Token header carries the token read from preferences.
                headers.put("Token", strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Asks for inactive classes as well, in line with the SQLite query, which does not
                // filter on the active flag.
                params.put("kelas_shownonaktif", "Y");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        //untuk menambah timeout volley
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued after the retry policy is set: 30000 ms per attempt, with Volley's default retry
        // count and backoff multiplier.
        queue.add(strReq);
    }

    /**
     * Loads classes from the local mst_kelas table for the stored admin id code. It runs on the
     * calling thread and adds a student count per class from CrudKelas.
     */
    public void ambilDataKelasSqlite() {
        cPublic.showLoadingDialog(ruangkelasActivity,"",cPublic.strPleasewait);

        String kelasId, kelasNama, kelasAktif;

        kelasDataList.clear();

        DatabaseHelper databaseHelper = new DatabaseHelper(ruangkelasActivity);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        // Active classes first, then "0", then numeric names in numeric order, then the rest alphabetically
        String strSql = "SELECT * FROM " + "mst_kelas" + " WHERE " + "admin_idcode" + " = ? "
                + "ORDER BY kelas_aktif DESC, (kelas_nama = '0') DESC, (kelas_nama+0 > 0) DESC, kelas_nama+0 ASC, kelas_nama ASC"
                + ";";
        // SELECT * is read by index below: 0 as id, 1 as name and 2 as active flag, so the table's
        // first three columns must keep that order. For active classes named "10", "2", "A" and
        // "0", the result is "0", "2", "10", "A". The equality test lifts "0", positive numeric
        // names follow in numeric order, and "A" (numeric value 0) falls through to the plain name
        // sort.
        cursor = sqLiteDatabase.rawQuery(strSql, new String[]{strAdminIdCode});

        // The total shown is the cursor's row count. klikBtnAddclass later parses it back from
        // tvTotal to test the limit.
        tvTotal.setText(String.valueOf(cursor.getCount()));

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            kelasId = cursor.getString(0);
            kelasNama = cursor.getString(1);
            kelasAktif = cursor.getString(2);

            // One extra CrudKelas lookup per row for the student count.
            String totalSiswa = crudKelas.totalSiswaByKelas(kelasId);

            KelasData kelasData = new KelasData();
            kelasData.setKelasId(kelasId);
            kelasData.setKelasNama(kelasNama);
            kelasData.setKelasAktif(kelasAktif);
            kelasData.setTotalSiswa(totalSiswa);
            kelasDataList.add(kelasData);
        }
        cursor.close();

        ruangkelasAdapter.notifyDataSetChanged();
        recycleViewList.scrollToPosition(position);
        recycleViewList.setAdapter(ruangkelasAdapter);
        // The loading dialog is opened and closed around this load, which is synchronous.
        cPublic.closeLoadingDialog();

        edtSearch.setText("");
    }

    public void hapusKelasSqlite(String kelasId) {

    }

    /**
     * Performs the default back action; the View argument is not used.
     */
    public void backPressed(View view) {
        super.onBackPressed();
    }

    /**
     * The position indexes the adapter's list, which filterByName may have replaced with a
     * filtered copy. The row is therefore read from getKelasDataList() and not from kelasDataList.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (isRotate) {
            fabOption.performClick();
        }
        // Stored before the screen finishes; the local parameter shadows the scroll position
        // field.
        positionNow=position;
        KelasData kelasData = ruangkelasAdapter.getKelasDataList().get(position);

        // finish() runs before the intent is started, so this list is not kept on the back stack
        // behind the editor.
        finish();
        Bundle mBundle = new Bundle();

        Intent intent = new Intent(ruangkelasActivity, EditKelasActivity.class);

        // Passes the id, name and active flag as string extras under these keys.
        mBundle.putString("kelasId", kelasData.getKelasId());
        mBundle.putString("kelasNama", kelasData.getKelasNama());
        mBundle.putString("kelasAktif", kelasData.getKelasAktif());

        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Case-insensitive substring match over the full list, keeping list order; empty text matches
     * every class. For "ipa", the names "X IPA 1" and "XI IPA 2" match and "X IPS" does not.
     */
    public void filterByName(String text) {
        ArrayList<KelasData> filterList = new ArrayList<>();

        for (KelasData kelas : kelasDataList) {
            if (kelas.getKelasNama().toLowerCase().contains(text.toLowerCase())) {
                filterList.add(kelas);
            }
        }
        ruangkelasAdapter.updateList(filterList);
    }

    private int getCurrentItem() {
        // Returns the first visible adapter position, or RecyclerView.NO_POSITION (-1) when no row
        // is laid out.
        return ((LinearLayoutManager) recycleViewList.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private void klikBtnEditkelas(KelasData kelas) {
        showDialognewkelas("edit", kelas);
    }

    /**
     * performClick toggles the option menu, which is open while this button is tapped. The
     * displayed total is then compared with limitKelas. With limitKelas 5 and tvTotal "5", the
     * limit dialog shows; with "4", the new-class dialog opens. parseInt throws if tvTotal does
     * not hold a number.
     */
    private void klikBtnAddclass() {
        fabOption.performClick();
        if (Integer.parseInt(String.valueOf(tvTotal.getText())) >= limitKelas) {
            // Formats limitKelas into the kelas_limitlist string resource for the information
            // dialog.
            String strLimit = ruangkelasActivity.getResources().getString(R.string.kelas_limitlist, limitKelas);
            cPublic.showDialogAllow(
                    ruangkelasActivity,
                    cPublic.strInformation,
                    "",
                    strLimit
            );
        } else {
            showDialognewkelas("new", null);
        }
    }

    /**
     * Closes the option menu, then reloads from the source chosen by the sync flag.
     */
    private void klikBtnRefresh() {
        fabOption.performClick();
        ambilDataKelas();
    }

    private void showDialognewkelas_nouse(String statusNewEdit, KelasData kelas) {
        Dialog dialog = new Dialog(ruangkelasActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_kelasnew);

        EditText edtNamakelas = dialog.findViewById(R.id.edtNamakelas);
        LinearLayout linAktif = dialog.findViewById(R.id.linAktif);

        TextView tvAktif = dialog.findViewById(R.id.tvAktif);
        Switch swAktif = dialog.findViewById(R.id.swAktif);
        CardView cvDelete = dialog.findViewById(R.id.cvDelete);
        CardView cvSave = dialog.findViewById(R.id.cvSave);
        Button btnClose = dialog.findViewById(R.id.btnClose);

        if (statusNewEdit.equalsIgnoreCase("new")) {
            edtNamakelas.setText("");
            linAktif.setVisibility(View.GONE);
            cvDelete.setVisibility(View.GONE);
        } else {
            edtNamakelas.setText(kelas.getKelasNama());
            tvAktif.setText(kelas.getKelasAktif().equalsIgnoreCase("N") ? cPublic.strNo : cPublic.strYes);
            swAktif.setChecked(kelas.getKelasAktif().equalsIgnoreCase("N") ? false : true);
            linAktif.setVisibility(View.VISIBLE);
            cvDelete.setVisibility(View.VISIBLE);
        }

        swAktif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                tvAktif.setText(b == true ? cPublic.strYes : cPublic.strNo);
            }
        });

        CPublic.textMaxlength(ruangkelasActivity, edtNamakelas, maxLengthClassnm);

        cvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ruangkelasActivity);
                alertDialog.setTitle(cPublic.strConfirmation);
                alertDialog
                        .setMessage(cPublic.strSure)
                        .setCancelable(false)
                        .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                dialogInterface.dismiss();
                            }
                        });
                AlertDialog alertDialog2 = alertDialog.create();
                alertDialog2.show();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean cancel = true;
                edtNamakelas.setError(null);
                if (edtNamakelas.getText().toString().trim().equalsIgnoreCase("")) {
                    cancel = false;
                    edtNamakelas.requestFocus();
                    edtNamakelas.setError(cPublic.strFieldempty);
                }

                if (cancel.equals(true)) {
                    String namakelas = String.valueOf(edtNamakelas.getText());
                    if (statusNewEdit.equalsIgnoreCase("new")) {
                        //untuk cek klo namakelasnya eksis
                        if (crudKelas.cekKelasEksis("", namakelas).equalsIgnoreCase("Y")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ruangkelasActivity);
                            alertDialog.setTitle(cPublic.strConfirmation);
                            alertDialog
                                    .setMessage(ruangkelasActivity.getResources().getString(R.string.kelas_saveeksis))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.all_textlanjut, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            dialog.dismiss();
                                            dialogInterface.dismiss();
                                            new RuangkelasTransacData().requestNewKelas(namakelas);
                                        }
                                    })
                                    .setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            AlertDialog alertDialog2 = alertDialog.create();
                            alertDialog2.show();
                        } else {
                            dialog.dismiss();
                            new RuangkelasTransacData().requestNewKelas(namakelas);
                        }
                    }
                }
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

        dialog.show();
        this.dialog = dialog;
    }

    /**
     * Builds the add/edit class dialog from dialog_kelasnew. In "new" mode the active-toggle row
     * and delete card are hidden; other modes leave the layout's visibility and name field as they
     * are. The dialog cannot be cancelled by back or an outside tap, so it closes only through
     * Close or a save path that calls dismiss().
     */
    private void showDialognewkelas(String statusNewEdit, KelasData kelas) {
        Dialog dialog = new Dialog(ruangkelasActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_kelasnew);

        EditText edtNamakelas = dialog.findViewById(R.id.edtNamakelas);
        LinearLayout linAktif = dialog.findViewById(R.id.linAktif);

        TextView tvAktif = dialog.findViewById(R.id.tvAktif);
        Switch swAktif = dialog.findViewById(R.id.swAktif);
        CardView cvDelete = dialog.findViewById(R.id.cvDelete);
        CardView cvSave = dialog.findViewById(R.id.cvSave);
        Button btnClose = dialog.findViewById(R.id.btnClose);

        if (statusNewEdit.equalsIgnoreCase("new")){
            edtNamakelas.setText("");
            linAktif.setVisibility(View.GONE);
            cvDelete.setVisibility(View.GONE);
        }

        // Keeps the Yes/No label in step with the switch state.
        swAktif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                tvAktif.setText(b == true ? cPublic.strYes : cPublic.strNo);
            }
        });

        // Applies maxLengthClassnm to the name field through CPublic.textMaxlength. The value may
        // have come from the server response.
        CPublic.textMaxlength(ruangkelasActivity, edtNamakelas, maxLengthClassnm);

        cvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here cancel being true means the input is valid. An empty or all-space name sets
                // the field error and stops the save.
                Boolean cancel = true;
                edtNamakelas.setError(null);
                if (edtNamakelas.getText().toString().trim().equalsIgnoreCase("")) {
                    cancel = false;
                    edtNamakelas.requestFocus();
                    edtNamakelas.setError(cPublic.strFieldempty);
                }

                if (cancel.equals(true)) {
                    // With sync "N" (any case), the untrimmed name goes to requestCekEksisNew,
                    // this branch does not look at statusNewEdit, and the dialog is not dismissed
                    // here. Any other flag value takes the local path with its duplicate check.
                    if(strSyncdata.equalsIgnoreCase("N")){
                        new RuangkelasTransacData().requestCekEksisNew(
                                String.valueOf(edtNamakelas.getText())
                                );
                    }else{
                        String namakelas = String.valueOf(edtNamakelas.getText());
                        // On the local path, the save runs for "new" mode.
                        if (statusNewEdit.equalsIgnoreCase("new")) {
                            //untuk cek klo namakelasnya eksis
                            if (crudKelas.cekKelasEksis("", namakelas).equalsIgnoreCase("Y")) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ruangkelasActivity);
                                alertDialog.setTitle(cPublic.strConfirmation);
                                alertDialog
                                        .setMessage(ruangkelasActivity.getResources().getString(R.string.kelas_saveeksis))
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.all_textlanjut, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int id) {
                                                // Both the confirmation and the class dialog close
                                                // before the new class request is sent.
                                                dialog.dismiss();
                                                dialogInterface.dismiss();
                                                new RuangkelasTransacData().requestNewKelas(namakelas);
                                            }
                                        })
                                        .setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int id) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                AlertDialog alertDialog2 = alertDialog.create();
                                alertDialog2.show();
                            } else {
                                dialog.dismiss();
                                new RuangkelasTransacData().requestNewKelas(namakelas);
                            }
                        }
                    }
                }
            }
        });

        // Makes the dialog span the screen width and size its height to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

        dialog.show();
        this.dialog = dialog;
    }

    /**
     * Hides the soft keyboard for the window holding the given view; the search box calls it when
     * it loses focus.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
