/*
 * Shows one class's student roster and lets the user rename the class, switch whether it is
 * active, search its students, add students who have no class, and remove members. The class id,
 * name and active flag arrive as intent extras. Preference values read in allElement include the
 * sync flag, which decides whether lists come from the local SQLite mst_siswa table or from POST
 * requests to the server. Both loading paths refill siswaDataList and reset the search box.
 * Renames, active changes, additions and deletions are all handed to KelasSiswaTransacData, with
 * the local duplicate-name check done through CrudKelas first.
 */
package com.syvifen.catatabsen.ruangkelas;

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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.ruangkelas.adapter.KelasSiswaAdapter;
import com.syvifen.catatabsen.ruangkelas.pojo.KelasSiswaData;
import com.syvifen.catatabsen.ruangkelas.transaction.KelasSiswaTransacData;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.CrudKelas;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives row clicks from KelasSiswaAdapter through onItemClick, which only records the
 * clicked position in positionNow.
 */
public class EditKelasActivity extends AppCompatActivity implements KelasSiswaAdapter.ItemClickListener {
    public static final String TAG = Class.class.getSimpleName();
    /**
     * Static handle on the running instance. allElement assigns it before anything else uses it,
     * and every dialog, toast and request in this class is built with it as the context.
     */
    public static EditKelasActivity editKelasActivity;
    public CPublic cPublic;

    AbsenPrefmanager absenPrefmanager;
    public String strAdminIdCode, strTokenkey, strUserlanguage, strShowAds, strSyncdata;
    public String strKelasnama;
    String strKelasid, strKelasaktif;
    /**
     * Maximum length of the class name in the rename dialog. It stays 100 unless a server load
     * replaces it with maxLengthClassnm, so in local mode the default is what applies.
     */
    int maxLengthkelasnama = 100;
    /**
     * Row index of the last clicked or deleted student, written by onItemClick and klikBtnDelete.
     */
    public int positionNow = 0;

    public RecyclerView recycleViewList;
    public KelasSiswaAdapter kelasSiswaAdapter;
    public ArrayList<KelasSiswaData> siswaDataList;
    EditText edtSearch;
    LinearLayout linKelas;
    /**
     * First visible row, updated by the scroll listener and passed to scrollToPosition after each
     * reload so the list stays near where the user was.
     */
    int position;
    public Dialog dialog;
    public CoordinatorLayout coordinatorLayout;
    CrudKelas crudKelas;
    ImageView imgClearsearch;
    public TextView tvKelasnama, tvTotalmurid, tvAktif;
    public Switch swAktif;

    DatabaseHelper databaseHelper;
    /**
     * Shared by both SQLite queries; each query replaces the previous cursor in this field.
     */
    protected Cursor cursor;

    /**
     * Parallel lists filled by the add-student loaders: index i of siswaIdList is the id of the
     * name at index i of siswaNamaList, which is what lets a checked dialog row be mapped back to
     * its id.
     */
    ArrayList<String> siswaIdList = new ArrayList<>();
    ArrayList<String> siswaNamaList = new ArrayList<>();

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_kelas);

        // The order matters: allElement creates the list, adapter, views and preference values
        // that loading and the listeners rely on. Listeners are attached after the first load, so
        // the initial setChecked on the switch cannot trigger a save.
        allElement();
        ambilDataSiswa();
        allListener();
    }

    private void allElement() {
        // Assigned first because every helper created just below takes this reference as its
        // context.
        editKelasActivity = this;
        absenPrefmanager = new AbsenPrefmanager(this);
        databaseHelper = new DatabaseHelper(editKelasActivity);
        siswaDataList = new ArrayList<>();
        cPublic = new CPublic(editKelasActivity);
        crudKelas=new CrudKelas(editKelasActivity);

        // Values from AbsenPrefmanager: the admin code filters local rows, the token is sent as a
        // header, the language goes with server requests, and the sync flag picks local or server
        // data.
        strAdminIdCode = absenPrefmanager.getSPNilai("keyCheckboxarray");
        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");

        // The intent must carry extras, and kelasAktif must be present, because it is compared
        // with equalsIgnoreCase without a null check.
        Bundle bData = getIntent().getExtras();
        strKelasid = bData.getString("kelasId");
        strKelasnama = bData.getString("kelasNama");
        strKelasaktif = bData.getString("kelasAktif");

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        linKelas = findViewById(R.id.linKelas);
        tvKelasnama = findViewById(R.id.tvKelasnama);
        tvTotalmurid = findViewById(R.id.tvTotalmurid);
        tvAktif = findViewById(R.id.tvAktif);
        swAktif = findViewById(R.id.swAktif);
        edtSearch = findViewById(R.id.edtSearch);
        imgClearsearch = findViewById(R.id.imgClearsearch);
        recycleViewList = findViewById(R.id.recycleViewList);
        mAdView = findViewById(R.id.adView);

        recycleViewList.setLayoutManager(new LinearLayoutManager(editKelasActivity));
        kelasSiswaAdapter = new KelasSiswaAdapter(editKelasActivity, siswaDataList);
        kelasSiswaAdapter.setClickListener(editKelasActivity);

        tvKelasnama.setText(strKelasnama);
        // Any value other than "N" (in any case) counts as active. For example, "y" shows the yes
        // text and turns the switch on.
        tvAktif.setText(strKelasaktif.equalsIgnoreCase("N") ? cPublic.strNo : cPublic.strYes);
        swAktif.setChecked(strKelasaktif.equalsIgnoreCase("N") ? false : true);

        // Hands the banner view and the show-ads preference to CPublic, which decides whether an
        // ad is displayed.
        CPublic.showAdsBanner(mAdView, strShowAds);
    }

    public void ambilDataSiswa() {
        // A sync flag of "Y" reads the local database; any other value, including "N", asks the
        // server.
        if (strSyncdata.equalsIgnoreCase("Y")) {
            ambilDataSiswaSqlite();
        } else {
            ambilDataSiswaServer();
        }
    }

    /**
     * Asynchronous load: the list is cleared immediately, then refilled in the Volley callback on
     * success. The loading dialog is closed in both the success and the error callback.
     */
    public void ambilDataSiswaServer() {
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);
        siswaDataList.clear();
        RequestQueue requestQueue = Volley.newRequestQueue(editKelasActivity);
        // POSTs kelas_id, siswa_shownonaktif and admin_language with a Token header. The reply is
        // expected as {"dataInfo": {"dataSiswa": [...], "totalSiswa": ..., "maxLengthClassnm":
        // ...}}.
        String url = cPublic.strUrlserver + "admin/mobile_siswa/get_datasiswa";

        StringRequest mStringReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObjectSrc = new JSONObject(response);
                    // Android's JSONObject.getString turns a JSON null into the text "null", which
                    // is why the checks below compare against that string rather than against a
                    // null reference.
                    String getDataInfo = jsonObjectSrc.getString("dataInfo");

                    if (!getDataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonObjectInfo = new JSONObject(getDataInfo);
                        String getDataSiswa = jsonObjectInfo.getString("dataSiswa");
                        String getTotalSiswa = jsonObjectInfo.getString("totalSiswa");
                        // Stored for later rename dialogs. A missing or non-integer value throws
                        // JSONException and ends in the error toast.
                        maxLengthkelasnama = jsonObjectInfo.getInt("maxLengthClassnm");

                        if (!getDataSiswa.equalsIgnoreCase("null")) {

                            JSONArray jsonSiswaArray = new JSONArray(getDataSiswa);
                            for (int i = 0; i < jsonSiswaArray.length(); i++) {
                                JSONObject jsonObjectData = jsonSiswaArray.getJSONObject(i);

                                KelasSiswaData cUserData = new KelasSiswaData();
                                cUserData.setSiswaId(jsonObjectData.getString("siswaId"));
                                cUserData.setSiswaFullname(jsonObjectData.getString("siswaFullnm"));
                                cUserData.setSiswaNickname(jsonObjectData.getString("siswaNicknm"));
                                cUserData.setSiswaAktif(jsonObjectData.getString("siswaAktif"));

                                siswaDataList.add(cUserData);
                            }
                            // The total shown is the server's own count, not the size of the
                            // parsed array. When dataSiswa is null, the label keeps its previous
                            // text.
                            tvTotalmurid.setText(getTotalSiswa);
                        }
                    }

                    // The adapter is notified, scrolled to the remembered position and then
                    // attached. Setting the same adapter again rebinds the list from scratch.
                    kelasSiswaAdapter.notifyDataSetChanged();
                    recycleViewList.scrollToPosition(position);
                    recycleViewList.setAdapter(kelasSiswaAdapter);

                    //Needed for clear search
                    edtSearch.setText("");

                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Authentication travels as a header, not as a form parameter.
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Asks for all students of this class, with siswa_shownonaktif set to "Y".
                params.put("kelas_id", strKelasid);
                params.put("siswa_shownonaktif", "Y");
                params.put("admin_language", strUserlanguage);

                return params;
            }
        };

        // Waits 30 seconds with one retry and a backoff multiplier of 1.0, so the second attempt
        // also gets 30 seconds.
        mStringReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        requestQueue.add(mStringReq);
    }

    /**
     * Synchronous local load that runs on the calling thread. The loading dialog is opened and
     * closed within the same call.
     */
    public void ambilDataSiswaSqlite() {
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);

        // Strips leading zeros but always keeps at least one digit, because the lookahead forbids
        // consuming the final character. For example, "007" becomes "7", "000" becomes "0" and "0"
        // stays "0". This is needed because siswa_kelasid is compared as stored text.
        String getKelasid = strKelasid.replaceFirst("^0+(?!$)", "");

        siswaDataList.clear();
        SQLiteDatabase sqLiteDB = databaseHelper.getReadableDatabase();
        // Only active students ('Y') of this admin and class are returned. Ordering puts a name
        // exactly '0' first, then names with a positive numeric prefix in numeric order, then the
        // rest alphabetically. For example, "0", "10 Budi", "2 Ani" and "Citra" come out as "0",
        // "2 Ani", "10 Budi", "Citra".
        String selectQuery = "SELECT * FROM mst_siswa WHERE admin_idcode = ? AND siswa_aktif = ? AND siswa_kelasid = ? ORDER BY (siswa_fullnama = '0') DESC, (siswa_fullnama+0 > 0) DESC, siswa_fullnama+0 ASC, siswa_fullnama ASC;";
        cursor = sqLiteDB.rawQuery(selectQuery, new String[]{strAdminIdCode, "Y", getKelasid});

        // The total is the number of matching rows, so locally it counts active students only.
        tvTotalmurid.setText(String.valueOf(cursor.getCount()));
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // SELECT * is read by position: column 0 is the id, 1 the full name, 2 the nickname
            // and 5 the active flag, so the column order of mst_siswa must stay the same.
            String getSiswaId = cursor.getString(0);
            String getSiswafullnama = cursor.getString(1);
            String getSiswanicknama = cursor.getString(2);
            String getAktif = cursor.getString(5);

            KelasSiswaData cUserData = new KelasSiswaData();
            cUserData.setSiswaId(getSiswaId);
            cUserData.setSiswaFullname(getSiswafullnama);
            cUserData.setSiswaNickname(getSiswanicknama);
            cUserData.setSiswaAktif(getAktif);

            siswaDataList.add(cUserData);
        }
        // This mirrors the server path so both sources leave the list in the same state: notified,
        // scrolled to the saved position and bound.
        kelasSiswaAdapter.notifyDataSetChanged();
        recycleViewList.scrollToPosition(position);
        recycleViewList.setAdapter(kelasSiswaAdapter);

        CPublic.closeLoadingDialog();

        //Needed for clear search
        edtSearch.setText("");
    }


    /**
     * Wires the class header to the rename dialog, the switch to saving the active flag, the
     * search box to filtering, and the list to scroll tracking and clearing focus.
     */
    private void allListener() {
        //klik kelas
        linKelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogEditKelas(strKelasnama);
            }
        });

        //change aktif
        swAktif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The click listener is installed from inside the checked-change callback. Because
                // CompoundButton toggles before it runs its click listener, a tap reaches
                // onChangesaktif with the new state, while a bare setChecked call only
                // re-registers the listener and saves nothing.
                compoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onChangesaktif(compoundButton.isChecked());
                    }
                });
            }
        });

        //Search
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including the programmatic setText("") after each load,
                // which resets the adapter to the full list.
                filterByName(editable.toString());
            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard once the search box loses focus, which the touch listener
                // below causes.
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        //clear search
        imgClearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
            }
        });

        //scroll RecycleView
        recycleViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the first visible row on each scroll-state change, whether it starts or
                // stops. The next reload scrolls back to this row.
                position = getCurrentItem();
            }
        });

        //touch RecycleView
        recycleViewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing focus on the root layout clears it from the focused child, usually the
                // search box. Its focus listener then hides the keyboard. Returning false leaves
                // the touch to the list for normal scrolling and clicks.
                coordinatorLayout.clearFocus();
                return false;
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // This parameter shadows the scroll field position, so only positionNow changes here.
        positionNow = position;
    }

    //get posisi recycleview saat ini
    private int getCurrentItem() {
        // Assumes the list uses a LinearLayoutManager, as set in allElement. The value is -1 when
        // no row is visible.
        return ((LinearLayoutManager) recycleViewList.getLayoutManager())
                .findFirstVisibleItemPosition();
    }

    //Search
    public void filterByName(String text) {
        // Filters the full siswaDataList rather than what the adapter currently shows, so
        // narrowing and widening a search both work. Matching is a case-insensitive substring on
        // the full name. For example, "an" keeps "Ani" and "Ananda" but not "Budi", and empty text
        // keeps everyone.
        List<KelasSiswaData> filterData = new ArrayList<>();

        for (KelasSiswaData data : siswaDataList) {
            //if the existing elements contains the search input
            if (data.getSiswaFullname().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filterData.add(data);
            }
        }

        //calling a method of the adapter class and passing the filtered list
        kelasSiswaAdapter.updateList(filterData);
    }

    //Dialog
    private void showDialogEditKelas(String getKelasnama) {
        // Builds the rename dialog each time it is opened. It cannot be cancelled with back or an
        // outside touch, so only Close or a successful save dismisses it.
        final Dialog dialogkelas = new Dialog(editKelasActivity);
        dialogkelas.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogkelas.setContentView(R.layout.dialog_kelasedit);

        final EditText edtKelasnama = dialogkelas.findViewById(R.id.edtKelasnama);

        CardView cvSave = dialogkelas.findViewById(R.id.cvSave);
        Button btnClose = dialogkelas.findViewById(R.id.btnClose);

        // Prefilled with the name from the intent, which is the value linKelas passes in.
        edtKelasnama.setText(getKelasnama);

        //text maxlength
        CPublic.textMaxlength(editKelasActivity, edtKelasnama, maxLengthkelasnama);

        //close
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogkelas.dismiss();
            }
        });

        //save
        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is empty after trimming is rejected with an inline error. When it
                // passes, the untrimmed text is what gets passed on.
                Boolean valid = true;
                edtKelasnama.setError(null);

                if (edtKelasnama.getText().toString().trim().equalsIgnoreCase("")) {
                    edtKelasnama.requestFocus();
                    edtKelasnama.setError(cPublic.strFieldempty);
                    valid = false;
                }

                if (valid.equals(true)) {
                    // When the sync flag is "N", the duplicate check and save are left to
                    // KelasSiswaTransacData.cekKelasEksis. The dialog stays open here, reachable
                    // through the dialog field. Any other flag value takes the local branch.
                    if (strSyncdata.equalsIgnoreCase("N")) {
                        KelasSiswaTransacData kelasSiswaTransacData = new KelasSiswaTransacData();
                        kelasSiswaTransacData.cekKelasEksis(strKelasid, String.valueOf(edtKelasnama.getText()));

                    } else {
                        String getKelasnm = String.valueOf(edtKelasnama.getText());

                        //cek jika kelasnama eksis?
                        String cekKelasEksis=crudKelas.cekKelasEksis(strKelasid, getKelasnm);
                        // CrudKelas reports "Y" when the name is already taken. The user must then
                        // confirm before saving; any other result saves at once.
                        if(cekKelasEksis.equalsIgnoreCase("Y")){
                            //JIka eksis?
                            AlertDialog.Builder builder = new AlertDialog.Builder(editKelasActivity);
                            builder.setTitle(cPublic.strConfirmation);
                            builder.setMessage(editKelasActivity.getResources().getString(R.string.kelas_saveeksis)).setCancelable(false).setPositiveButton(R.string.all_textlanjut, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    //save
                                    dialogkelas.dismiss();
                                    // Continue closes both the confirmation and the rename dialog,
                                    // then saves under the same class id.
                                    dialog.dismiss();

                                    KelasSiswaTransacData kelasSiswaTransacData = new KelasSiswaTransacData();
                                    kelasSiswaTransacData.saveEditKelas(strKelasid, getKelasnm);

                                }
                            }).setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel closes only the confirmation, leaving the rename
                                    // dialog open with the typed name for another try.
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }else{
                            // With no clash, the rename dialog closes first and the name is saved
                            // by class id.
                            dialogkelas.dismiss();

                            //edit kelasnama berdasarkan idkelas
                            KelasSiswaTransacData kelasSiswaTransacData = new KelasSiswaTransacData();
                            kelasSiswaTransacData.saveEditKelas(strKelasid, getKelasnm);
                        }
                    }

                }

            }
        });

        Window window = dialogkelas.getWindow();
        // Window sizing is applied after setContentView so the dialog spans the full width and
        // wraps its height.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogkelas.setCancelable(false);
        dialogkelas.show();
        // Kept in a public field so code outside this method can reach the open rename dialog.
        dialog = dialogkelas;
    }


    void onChangesaktif(boolean isChecked) {
        // Converts the switch state to the "Y"/"N" convention used for the class active flag
        // elsewhere in this class.
        String getAktif = isChecked ? "Y" : "N";

        KelasSiswaTransacData kelasSiswaTransacData = new KelasSiswaTransacData();
        kelasSiswaTransacData.changeAktif(strKelasid, getAktif);
    }

    public void onClick(View view) {
        // Only the add-student card is handled; clicks from any other view id fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.cvAddsiswa:
                ambilDataSiswanokelas();
                break;
        }
    }

    public void ambilDataSiswanokelas() {
        // Uses the same sync rule as ambilDataSiswa: "Y" reads locally, anything else asks the
        // server.
        if (strSyncdata.equalsIgnoreCase("Y")) {
            ambilDataSiswanokelasSqlite();
        } else {
            ambilDataSiswanokelasServer();
        }
    }

    /**
     * Lists active students of this admin whose class id is empty or '0', using the same name
     * ordering as the roster query, and offers them in a multi-choice dialog for adding to this
     * class.
     */
    public void ambilDataSiswanokelasSqlite() {
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);

        SQLiteDatabase sqLiteDB = databaseHelper.getReadableDatabase();
        String selectQuery = "SELECT * FROM mst_siswa WHERE admin_idcode = ? AND siswa_aktif = ? AND (siswa_kelasid = '' OR siswa_kelasid='0') ORDER BY (siswa_fullnama = '0') DESC, (siswa_fullnama+0 > 0) DESC, siswa_fullnama+0 ASC, siswa_fullnama ASC;";
        cursor = sqLiteDB.rawQuery(selectQuery, new String[]{strAdminIdCode, "Y"});

        // With no unassigned students, a toast is shown and no dialog is built. The loading dialog
        // is still closed at the end in both cases.
        if (cursor.getCount() > 0) {
            siswaIdList.clear();
            siswaNamaList.clear();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String getSiswaid = cursor.getString(0);
                String getSiswanama = cursor.getString(1);

                siswaIdList.add(getSiswaid);
                siswaNamaList.add(getSiswanama);
            }

            // Arrays are captured by the dialog callbacks. Row positions in siswaNamaArray index
            // straight into siswaIdArray.
            final String[] siswaIdArray = siswaIdList.toArray(new String[siswaIdList.size()]);
            final String[] siswaNamaArray = siswaNamaList.toArray(new String[siswaNamaList.size()]);
            final List<String> finalSelected = new LinkedList<>();

            TextView tvTitle = new TextView(editKelasActivity);
            tvTitle.setText(editKelasActivity.getResources().getString(R.string.all_choosestudent));
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(0, 20, 0, 20);
            tvTitle.setTextSize(18);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTypeface(null, Typeface.BOLD);
            // A one-element array works as a mutable holder that the anonymous listeners can
            // reassign while still capturing an effectively final variable.
            final String[] siswaselectid = {""};

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(editKelasActivity, R.style.AlertDialogTheme);
            alertDialog.setCustomTitle(tvTitle);

            alertDialog.setMultiChoiceItems(siswaNamaArray, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position, boolean isChecked) {
                    // Checking adds the id and unchecking removes it, so the list keeps the order
                    // in which rows were ticked.
                    if (isChecked) {
                        finalSelected.add(siswaIdArray[position]);
                    } else if (finalSelected.contains(siswaIdArray[position])) {
                        finalSelected.remove(siswaIdArray[position]);
                    }

                    // Rebuilt after each change. For example, ticking ids 12 and then 7 gives
                    // "12##7", and unticking 12 leaves "7".
                    siswaselectid[0] = TextUtils.join("##", finalSelected);
                }
            });

            // Not cancelable, so the dialog closes only through Cancel or Save.
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setPositiveButton(cPublic.strSave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // An empty string means nothing is ticked, so only a toast is shown. Otherwise
                    // the class id, class name and "##"-joined ids go to addSiswa.
                    if (!siswaselectid[0].equalsIgnoreCase("")) {
                        KelasSiswaTransacData kelasSiswaTransacData = new KelasSiswaTransacData();
                        kelasSiswaTransacData.addSiswa(strKelasid, strKelasnama, siswaselectid[0]);
                    } else {
                        Toast.makeText(editKelasActivity, cPublic.strNothingchange, Toast.LENGTH_LONG).show();
                    }
                }
            });

            alertDialog.create().show();

        } else {
            Toast.makeText(editKelasActivity, editKelasActivity.getResources().getString(R.string.all_studentnoclassnotavail), Toast.LENGTH_LONG).show();
        }

        // Closed only after the choice dialog is shown, because the query and dialog setup run
        // synchronously.
        CPublic.closeLoadingDialog();
    }

    /**
     * Server version of the unassigned-student picker. It sends kelas_id "0" and builds the same
     * multi-choice dialog from the reply's dataSiswa array of siswaId and siswaFullnm.
     */
    public void ambilDataSiswanokelasServer() {
        CPublic.showLoadingDialog(editKelasActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(editKelasActivity);
        String url = cPublic.strUrlserver + "admin/mobile_siswa/get_menusiswa";

        StringRequest mStringReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    JSONObject jsonObjectSrc = new JSONObject(response);
                    String getDataInfo = jsonObjectSrc.getString("dataInfo");

                    if (!getDataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonObjectInfo = new JSONObject(getDataInfo);
                        String getDataSiswa = jsonObjectInfo.getString("dataSiswa");

                        // The id and name lists are reset only when data is present. When dataInfo
                        // itself is null, no dialog and no toast appear.
                        if (!getDataSiswa.equalsIgnoreCase("null")) {

                            siswaIdList.clear();
                            siswaNamaList.clear();
                            JSONArray jsonSiswaArray = new JSONArray(getDataSiswa);
                            for (int i = 0; i < jsonSiswaArray.length(); i++) {
                                JSONObject jsonObjectData = jsonSiswaArray.getJSONObject(i);
                                siswaIdList.add(jsonObjectData.getString("siswaId"));
                                siswaNamaList.add(jsonObjectData.getString("siswaFullnm"));
                            }

                            // As in the local version, the two arrays share indices, so a ticked
                            // row maps to its id by position.
                            final String[] siswaIdArray = siswaIdList.toArray(new String[siswaIdList.size()]);
                            final String[] siswaNamaArray = siswaNamaList.toArray(new String[siswaNamaList.size()]);
                            final List<String> finalSelected = new LinkedList<>();

                            TextView tvTitle = new TextView(editKelasActivity);
                            tvTitle.setText(editKelasActivity.getResources().getString(R.string.all_choosestudent));
                            tvTitle.setGravity(Gravity.CENTER);
                            tvTitle.setPadding(0, 20, 0, 20);
                            tvTitle.setTextSize(18);
                            tvTitle.setTextColor(Color.BLACK);
                            tvTitle.setTypeface(null, Typeface.BOLD);
                            final String[] siswaselectid = {""};

                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(editKelasActivity, R.style.AlertDialogTheme);
                            alertDialog.setCustomTitle(tvTitle);

                            alertDialog.setMultiChoiceItems(siswaNamaArray, null, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position, boolean isChecked) {
                                    if (isChecked) {
                                        finalSelected.add(siswaIdArray[position]);
                                    } else if (finalSelected.contains(siswaIdArray[position])) {
                                        finalSelected.remove(siswaIdArray[position]);
                                    }

                                    // Produces the same "##"-joined id string as the local picker,
                                    // so addSiswa receives one format from both sources.
                                    siswaselectid[0] = TextUtils.join("##", finalSelected);
                                }
                            });

                            alertDialog.setCancelable(false);
                            alertDialog.setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.setPositiveButton(cPublic.strSave, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The save rule matches the local picker: an empty selection
                                    // gives the nothing-changed toast.
                                    if (!siswaselectid[0].equalsIgnoreCase("")) {
                                        KelasSiswaTransacData kelasSiswaTransacData = new KelasSiswaTransacData();
                                        kelasSiswaTransacData.addSiswa(strKelasid, strKelasnama, siswaselectid[0]);
                                    } else {
                                        Toast.makeText(editKelasActivity, cPublic.strNothingchange, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                            alertDialog.create().show();
                        } else {
                            // The reply parsed, but the server listed no unassigned students.
                            Toast.makeText(editKelasActivity, editKelasActivity.getResources().getString(R.string.all_studentnoclassnotavail), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(editKelasActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Class id "0" selects students with no class.
                params.put("kelas_id", "0");
                params.put("admin_language", strUserlanguage);

                return params;
            }
        };

        // No retry policy is set here, so Volley's default timeout and retry apply, unlike the
        // roster request.
        requestQueue.add(mStringReq);
    }


    public void klikBtnDelete(KelasSiswaData siswaData, int positionNow) {
        // The position is stored before delegating, so positionNow matches the row being deleted
        // while the deletion runs.
        this.positionNow = positionNow;

        //Delete
        KelasSiswaTransacData kelasSiswaTransacData = new KelasSiswaTransacData();
        // Passes the row data, its index and this class id to deleteKelasSiswa.
        kelasSiswaTransacData.deleteKelasSiswa(siswaData, positionNow, strKelasid);
    }

    @Override
    public void onBackPressed() {
        backPressed(null);
    }

    public void backPressed(View view) {
        // Finishes this screen and starts a new RuangkelasActivity, so back always leads to a
        // freshly created class list instead of an earlier back-stack entry.
        finish();
        startActivity(new Intent(editKelasActivity, RuangkelasActivity.class));
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the token of the view that lost focus, and flag 0 hides the keyboard
        // unconditionally.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
