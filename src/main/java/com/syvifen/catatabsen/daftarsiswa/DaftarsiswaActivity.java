/*
 * Shows a school's student list, loads it from the local SQLite table or the server by the
 * "keySyncdata" preference, and lets the user filter, add, edit and delete students in a popup
 * form. The activity keeps the loaded rows in siswaDataList and passes filtered views of them to
 * SiswaAdapter, while item clicks come back through onItemClick. Both the list load and the class
 * picker split into a SQLite branch and a Volley POST branch, and the two branches fill the same
 * fields. Saving and deleting go to SiswaTransacData. The form writes the chosen class id into the
 * shared txtKelasid field and the open form into the public dialog field, and the save paths read
 * both.
 */
package com.syvifen.catatabsen.daftarsiswa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.daftarsiswa.adapter.SiswaAdapter;
import com.syvifen.catatabsen.daftarsiswa.pojo.SiswaData;
import com.syvifen.catatabsen.daftarsiswa.transaction.SiswaTransacData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.others.ViewAnimation;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.CrudSiswa;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaftarsiswaActivity extends AppCompatActivity implements SiswaAdapter.ItemClickListener {
    public static final String TAG = Class.class.getSimpleName();
    private AdView mAdView;
    /**
     * Static reference to the running instance, set in allElement, and used as the Context by
     * every method here.
     */
    public static DaftarsiswaActivity daftarsiswaActivity;
    CrudSiswa crudSiswa;
    CPublic cPublic;
    AbsenPrefmanager absenPrefmanager;
    DatabaseHelper databaseHelper;

    public Dialog dialog;
    /**
     * Loaded from AbsenPrefmanager in allElement, and read afterwards by the request headers, the
     * request parameters and the SQLite queries.
     */
    public String strTokenkey, strUserlanguage, strAdminIdCode, strShowAds, strSyncdata;
    public CoordinatorLayout coordinatorLayout;

    public TextView tvTotal;
    EditText edtSearch;
    ImageView imgClearsearch;

    public RecyclerView recycleViewList;
    public SiswaAdapter siswaAdapter;
    public ArrayList<SiswaData> siswaDataList;

    FloatingActionButton fabOption, fabRefresh, fabAdd;
    CardView cvRefresh, cvAdd;
    /**
     * Index of the first visible row, updated whenever the scroll state changes and reapplied
     * after each reload so the list stays near where the user was.
     */
    int position;
    /**
     * True while the FAB menu is open; several listeners call fabOption.performClick() when it is
     * true so that any outside interaction closes the menu.
     */
    boolean isRotate = false;

    public EditText edtKelas;
    /**
     * txtKelasid holds the class id picked in the class dialog, or the edited student's class id.
     * The save handlers read this field rather than the dialog's text.
     */
    String txtKelasid, txtKelasnama, txtSiswaid;
    /**
     * These three start from preferences; a successful server load overwrites them with the
     * server's values.
     */
    int maxLengthFullnm = 0;
    int maxLengthNicknm = 0;
    int limitSiswa = 0;

    /**
     * Adapter index of the last tapped row, kept public so other classes can read it.
     */
    public int positionNow = 0;

    ArrayAdapter<String> spinnerKelas;
    /**
     * Class picker data for the SQLite branch, kept as parallel lists so the same index gives a
     * class's id and its name.
     */
    ArrayList<String> kelasIdList = new ArrayList<>();
    ArrayList<String> kelasNamaList = new ArrayList<>();
    /**
     * Class picker data for the server branch, also kept as parallel id and name lists.
     */
    ArrayList<String> kelasIdDataList = new ArrayList<>();
    ArrayList<String> kelasNamaDataList = new ArrayList<>();
    ArrayList<String> kelasDataList = new ArrayList<>();

    /**
     * allElement must run first because ambilDataSiswa reads strSyncdata and the views that
     * allElement sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftarsiswa);
        allElement();
        ambilDataSiswa();
    }

    /**
     * Binds the preferences, views, adapter and listeners. It must finish before any load, because
     * every load method uses the fields set here.
     */
    private void allElement() {
        daftarsiswaActivity = this;
        crudSiswa = new CrudSiswa(daftarsiswaActivity);
        cPublic = new CPublic(daftarsiswaActivity);
        absenPrefmanager = new AbsenPrefmanager(this);
        databaseHelper = new DatabaseHelper(daftarsiswaActivity);
        siswaDataList = new ArrayList<>();

        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strAdminIdCode = absenPrefmanager.getSPNilai("keyCheckboxarray");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");

        // Integer.parseInt throws NumberFormatException unless each of these preferences holds a
        // decimal integer string, so they must be stored before this screen opens.
        limitSiswa = Integer.parseInt(absenPrefmanager.getSPNilai("keyLimitsiswa"));
        maxLengthFullnm = Integer.parseInt(absenPrefmanager.getSPNilai("keyMaxlengthsiswafullnmm"));
        maxLengthNicknm = Integer.parseInt(absenPrefmanager.getSPNilai("keyMaxlengthsiswanicknm"));

        txtSiswaid = "";

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        tvTotal = findViewById(R.id.tvTotal);
        edtSearch = findViewById(R.id.edtSearch);
        imgClearsearch = findViewById(R.id.imgClearsearch);
        recycleViewList = findViewById(R.id.recycleViewList);
        fabOption = findViewById(R.id.fabOption);
        fabRefresh = findViewById(R.id.fabRefresh);
        fabAdd = findViewById(R.id.fabAdd);
        cvRefresh = findViewById(R.id.cvRefresh);
        cvAdd = findViewById(R.id.cvAdd);
        mAdView = findViewById(R.id.adView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(daftarsiswaActivity);
        recycleViewList.setLayoutManager(layoutManager);
        // The adapter wraps siswaDataList itself, so the loaders clear and refill that list and
        // then call notifyDataSetChanged instead of creating a new adapter.
        siswaAdapter = new SiswaAdapter(daftarsiswaActivity, siswaDataList);
        siswaAdapter.setClickListener(daftarsiswaActivity);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so a cleared field (empty text) matches every name and
                // restores the full list.
                filterByName(s.toString());
            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus changes close an open FAB menu. Losing focus also hides the keyboard for
                // the search field.
                if (isRotate) {
                    fabOption.performClick();
                }
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        imgClearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSearch.setText("");
            }
        });

        fabOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rotateFab receives the wanted state (!isRotate) and its return value becomes the
                // new isRotate, so the rest of this handler follows the state it reports.
                isRotate = ViewAnimation.rotateFab(view, !isRotate);
                if (isRotate) {
                    ViewAnimation.showIn(fabRefresh);
                    ViewAnimation.showIn(fabAdd);
                    // When opening, the two label cards appear 100 ms after the buttons start
                    // showing. When closing, the cards are hidden at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cvAdd.setVisibility(View.VISIBLE);
                            cvRefresh.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                } else {
                    ViewAnimation.showOut(fabRefresh);
                    ViewAnimation.showOut(fabAdd);
                    cvAdd.setVisibility(View.GONE);
                    cvRefresh.setVisibility(View.GONE);
                }
            }
        });


        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                klikBtnAdd();
            }
        });

        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               klikBtnRefresh();
            }
        });

        recycleViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only fires on scroll state changes, such as the start and end of a fling, not on
                // every scrolled pixel.
                position = getCurrentItem();
            }
        });

        recycleViewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isRotate) {
                    fabOption.performClick();
                }
                // Clearing focus inside the root layout takes focus off the search field, which
                // fires its focus listener and hides the keyboard.
                coordinatorLayout.clearFocus();
                // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls
                // and handles taps.
                return false;
            }
        });

        coordinatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRotate) {
                    fabOption.performClick();
                }
            }
        });

        ViewAnimation.init(fabRefresh);
        ViewAnimation.init(fabAdd);

        CPublic.showAdsBanner(mAdView, strShowAds);
    }

    /**
     * "Y" in keySyncdata selects local SQLite, and any other value selects the server.
     * ambilDataKelas uses the same rule.
     */
    private void ambilDataSiswa(){
        if (strSyncdata.equalsIgnoreCase("Y")){
            ambilDataSiswaSqlite();
        } else {
            ambilDataSiswaServer();
        }
    }

    /**
     * Sends an asynchronous POST. The list is cleared at once, but it is refilled only inside
     * onResponse on the main thread, and the loading dialog stays up until either callback closes
     * it.
     */
    private void ambilDataSiswaServer(){
//        KHUSUS SERVER
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);
        siswaDataList.clear();

        RequestQueue queue = Volley.newRequestQueue(daftarsiswaActivity);
        String url = cPublic.strUrlserver + "admin/mobile_siswa/get_datasiswa";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    // The org.json getString call returns the text "null" for a JSON null, so a
                    // missing payload is detected by comparing against that string. In that case
                    // the list stays empty and tvTotal keeps its old value.
                    String dataInfo = new JSONObject(response).getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject objectInfo = new JSONObject(dataInfo);
                        String dataSiswa = objectInfo.getString("dataSiswa");
                        String totalSiswa = objectInfo.getString("totalSiswa");
                        // The server's limits replace the preference values and apply to the next
                        // add check and to the max lengths of the form fields.
                        maxLengthFullnm = objectInfo.getInt("maxLengthFullnm");
                        maxLengthNicknm = objectInfo.getInt("maxLengthNicknm");
                        limitSiswa = objectInfo.getInt("limitSiswa");

                        if (!dataSiswa.equalsIgnoreCase("null")) {
                            JSONArray objectSiswa = new JSONArray(dataSiswa);
                            for (int i = 0; i < objectSiswa.length(); i++) {
                                JSONObject jsonObject = objectSiswa.getJSONObject(i);
                                SiswaData siswa = new SiswaData();
                                siswa.setSiswaId(jsonObject.getString("siswaId"));
                                siswa.setSiswaFullnm(jsonObject.getString("siswaFullnm"));
                                siswa.setSiswaNicknm(jsonObject.getString("siswaNicknm"));
                                siswa.setSiswaKelasid(jsonObject.getString("siswaKelasid"));
                                siswa.setSiswaKelasnama(jsonObject.getString("siswaKelasnm"));
                                siswa.setSiswaAktif(jsonObject.getString("siswaAktif"));
                                siswaDataList.add(siswa);
                            }
                            // tvTotal shows the server's totalSiswa count, not the number of rows
                            // parsed, and klikBtnAdd compares that number against limitSiswa.
                            tvTotal.setText(totalSiswa);
                        }
                    }
                    siswaAdapter.notifyDataSetChanged();
                    recycleViewList.scrollToPosition(position);
                    recycleViewList.setAdapter(siswaAdapter);
                    // Clearing the search fires afterTextChanged, which pushes the whole reloaded
                    // list to the adapter through filterByName.
                    edtSearch.setText("");
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            //bagian ini untuk mengirim header token
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Every request here sends the stored token in a "Token" header.
                headers.put("Token", strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The request sends an empty kelas_id together with siswa_shownonaktif set to "Y".
                params.put("kelas_id", "");
                params.put("siswa_shownonaktif", "Y");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        // Volley settings: 30,000 ms timeout, one retry and a backoff multiplier of 1, so the
        // timeout stays the same on the retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        queue.add(postRequest);
    }

    /**
     * Synchronous version of the load. It reads the admin's rows from mst_siswa on the main thread
     * and follows the same refill, notify, scroll and clear-search steps as the server branch.
     */
    public void ambilDataSiswaSqlite(){
//        KHUSUS SQLITE
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);
        siswaDataList.clear();
        DatabaseHelper databaseHelper = new DatabaseHelper(daftarsiswaActivity);

        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // Active rows come first, because "Y" sorts above "N" in DESC order. Within each group, a
        // name that is exactly '0' comes first. Names whose leading number is positive come next,
        // sorted by that number (SQLite's +0 takes the numeric prefix). All other names follow in
        // text order. For example, "10 Budi", "2 Ani" and "Citra" sort as "2 Ani", "10 Budi",
        // "Citra".
        String selectQuery = "SELECT * FROM "
                + "mst_siswa"
                + " WHERE " + "admin_idcode" + " = ? "
                + "ORDER BY siswa_aktif DESC, (siswa_fullnama = '0') DESC, (siswa_fullnama+0 > 0) DESC, siswa_fullnama+0 ASC, siswa_fullnama ASC"
                + " ;";
        // The admin id code from keyCheckboxarray limits the rows to the current admin.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{strAdminIdCode});
        // Here the total is the row count, so it always matches the number of list entries.
        tvTotal.setText(String.valueOf(cursor.getCount()));
        for (int i=0;i<cursor.getCount();i++) {
            cursor.moveToPosition(i);
            // The column indexes 0 to 5 assume that mst_siswa's columns are id, full name,
            // nickname, class id, class name and active flag, in that order, because the query
            // uses SELECT *.
            String siswaId = cursor.getString(0);
            String siswaFullnm = cursor.getString(1);
            String siswaNicknm = cursor.getString(2);
            String siswaKelasid = cursor.getString(3);
            String siswaKelasnama = cursor.getString(4);
            String siswaAktif = cursor.getString(5);
            SiswaData siswa = new SiswaData();
            siswa.setSiswaId(siswaId);
            siswa.setSiswaFullnm(siswaFullnm);
            siswa.setSiswaNicknm(siswaNicknm);
            siswa.setSiswaKelasid(siswaKelasid);
            siswa.setSiswaKelasnama(siswaKelasnama);
            siswa.setSiswaAktif(siswaAktif);
            siswaDataList.add(siswa);
        }
        cursor.close();
        siswaAdapter.notifyDataSetChanged();
        recycleViewList.scrollToPosition(position);
        recycleViewList.setAdapter(siswaAdapter);
        CPublic.closeLoadingDialog();
        edtSearch.setText("");
    }

    /**
     * Takes a View so that it matches the signature a layout onClick attribute needs, and performs
     * the default back navigation.
     */
    public void backPressed(View view) {
        super.onBackPressed();
    }

    /**
     * The position comes from the adapter's current, possibly filtered list, so the item is looked
     * up there and not in siswaDataList.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (isRotate) {
            fabOption.performClick();
        }
        positionNow = position;
        klikBtnEdit(siswaAdapter.getSiswaDataList().get(position));
    }

    /**
     * Case-insensitive substring match on the full name, always run against the complete
     * siswaDataList. For example, "an" keeps "Ani" and "Dani". The adapter receives a new list, so
     * siswaDataList is never changed by filtering.
     */
    public void filterByName(String text){
        List<SiswaData> filterList = new ArrayList<>();
        for (SiswaData item: siswaDataList){
            if (item.getSiswaFullnm().toLowerCase().contains(text.toLowerCase())){
                filterList.add(item);
            }
        }
        siswaAdapter.updateList(filterList);
    }

    /**
     * The cast holds because allElement installs a LinearLayoutManager. The result is
     * RecyclerView.NO_POSITION (-1) when no row is visible.
     */
    private int getCurrentItem() {
        return ((LinearLayoutManager) recycleViewList.getLayoutManager())
                .findFirstVisibleItemPosition();
    }

    private void klikBtnAdd(){
        // The Add button can only be tapped while the menu is open, so this click closes the menu.
        fabOption.performClick();
        // Adding is blocked once the shown total reaches limitSiswa. For example, with a limit of
        // 30, a total of 30 shows the limit message and 29 opens the form. The total text must
        // parse as an integer.
        if (Integer.parseInt(String.valueOf(tvTotal.getText())) >= limitSiswa) {
            String Msg = daftarsiswaActivity.getResources().getString(R.string.siswa_limitlist, limitSiswa);
            CPublic.showDialogAllow(daftarsiswaActivity, cPublic.strInformation, "", Msg);
        } else {
            showDialognew("new", null);
        }
    }

    private void klikBtnEdit(SiswaData siswa){
        showDialognew("edit", siswa);
    }

    /**
     * Closes the menu and reloads from whichever store keySyncdata selects.
     */
    private void klikBtnRefresh(){
        fabOption.performClick();
        ambilDataSiswa();
    }

    /**
     * Builds the add or edit form. "new" clears the fields and txtKelasid and hides the active
     * switch and the delete button. Any other value fills the fields from the student passed in,
     * which must then be non-null. The dialog cannot be cancelled, so it closes only through
     * Close, Delete or a save path.
     */
    private void showDialognew(String statusNewEdit, SiswaData siswa) {
        Dialog dialogSiswa = new Dialog(daftarsiswaActivity);
        dialogSiswa.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSiswa.setContentView(R.layout.dialog_siswanew);

        EditText edtFullnm = dialogSiswa.findViewById(R.id.edtFullnm);
        EditText edtPanggilan = dialogSiswa.findViewById(R.id.edtPanggilan);
        edtKelas = dialogSiswa.findViewById(R.id.edtRuangkelas);
        LinearLayout linAktif = dialogSiswa.findViewById(R.id.linAktif);
        TextView tvAktif = dialogSiswa.findViewById(R.id.tvAktif);
        Switch swAktif = dialogSiswa.findViewById(R.id.swAktif);
        CardView cvDelete = dialogSiswa.findViewById(R.id.cvDelete);
        CardView cvSave = dialogSiswa.findViewById(R.id.cvSave);
        Button btnClose = dialogSiswa.findViewById(R.id.btnClose);

        if (statusNewEdit.equalsIgnoreCase("new")) {
            edtFullnm.setText("");
            edtPanggilan.setText("");
            edtKelas.setText("");
            txtKelasid = "";
            linAktif.setVisibility(View.GONE);
            cvDelete.setVisibility(View.GONE);
        } else {
            edtFullnm.setText(siswa.getSiswaFullnm());
            edtPanggilan.setText(siswa.getSiswaNicknm());
            edtKelas.setText(siswa.getSiswaKelasnama());
            txtKelasid = siswa.getSiswaKelasid();
            // Any flag other than "N" is shown as active. The label text set here is later read
            // back by the save handler.
            tvAktif.setText(siswa.getSiswaAktif().equalsIgnoreCase("N") ? cPublic.strNo : cPublic.strYes);
            swAktif.setChecked(siswa.getSiswaAktif().equalsIgnoreCase("N") ? false : true);
            linAktif.setVisibility(View.VISIBLE);
            cvDelete.setVisibility(View.VISIBLE);
        }

        swAktif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvAktif.setText(isChecked ? cPublic.strYes : cPublic.strNo);
            }
        });

        // The field lengths use the current limits, which may already have been replaced by a
        // server load.
        CPublic.textMaxlength(daftarsiswaActivity, edtFullnm, maxLengthFullnm);
        CPublic.textMaxlength(daftarsiswaActivity, edtPanggilan, maxLengthNicknm);

        // TYPE_NULL keeps the keyboard from opening, so the class can only be changed through the
        // picker that a tap opens.
        edtKelas.setInputType(InputType.TYPE_NULL);
        edtKelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ambilDataKelas();
            }
        });

        cvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(daftarsiswaActivity);
                builder1.setTitle(cPublic.strConfirmation);
                builder1.setMessage(cPublic.strSure).setCancelable(false)
                        .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialogSiswa.dismiss();
                                // The form is dismissed before the delete request goes out. Only
                                // the edit form shows this button, so siswa is set here.
                                new SiswaTransacData().deleteSiswa(siswa);
                            }
                        })
                        .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder1.create();
                dialog.show();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSiswa.dismiss();
            }
        });

        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String txtSiswaFullnm = String.valueOf(edtFullnm.getText());
                final String txtSiswaNicknm = String.valueOf(edtPanggilan.getText());
                final String txtSiswaKelas = String.valueOf(edtKelas.getText());
                // The active flag comes from the label text: "N" only when it equals strNo, and
                // "Y" otherwise. In a new form the switch row is hidden, so the value follows
                // whatever text tvAktif starts with.
                final String txtSiswaAktif = tvAktif.getText().toString().equalsIgnoreCase(cPublic.strNo) ? "N" : "Y";

                Boolean cancel = false;
                edtFullnm.setError(null);
                edtKelas.setError(null);

                // A blank full name stops the save at once with a field error, and the class check
                // below runs only when a name is present.
                if (txtSiswaFullnm.trim().equalsIgnoreCase("")) {
                    edtFullnm.requestFocus();
                    edtFullnm.setError(cPublic.strFieldempty);
                    cancel = true;
                } else if (txtSiswaKelas.trim().equalsIgnoreCase("")) {
                    // cancel is set so the direct save below is skipped. With no class chosen, the
                    // save runs only if the user confirms, and it then passes the current
                    // txtKelasid.
                    cancel = true;
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(daftarsiswaActivity);
                    builder1.setTitle(cPublic.strConfirmation);
                    builder1.setMessage(daftarsiswaActivity.getResources().getString(R.string.siswa_classempty)).setCancelable(false)
                            .setPositiveButton(R.string.all_textlanjut, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // This branch and the one below send the save to the server
                                    // only when keySyncdata is exactly "N", and to SQLite
                                    // otherwise.
                                    if (strSyncdata.equalsIgnoreCase("N")) {
                                        simpanSiswaServer(statusNewEdit, siswa, txtSiswaFullnm, txtSiswaNicknm, txtKelasid, txtSiswaAktif);
                                    } else {
                                        simpanSiswaSqlite(dialogSiswa, statusNewEdit, siswa, txtSiswaFullnm, txtSiswaNicknm, txtKelasid, txtSiswaAktif);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder1.create();
                    dialog.show();
                }

                if (cancel.equals(true)) {
                    //Data ada yang kosong
                } else {
                    if (strSyncdata.equalsIgnoreCase("N")) {
                        simpanSiswaServer(statusNewEdit, siswa, txtSiswaFullnm, txtSiswaNicknm, txtKelasid, txtSiswaAktif);
                    } else {
                        simpanSiswaSqlite(dialogSiswa, statusNewEdit, siswa, txtSiswaFullnm, txtSiswaNicknm, txtKelasid, txtSiswaAktif);
                    }
                }
            }
        });

        // Full width and content height. The dialog is stored in the public dialog field so that
        // the edit confirmation in simpanSiswaSqlite can dismiss it.
        dialogSiswa.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogSiswa.setCancelable(false);
        dialogSiswa.show();
        dialog = dialogSiswa;
    }

    /**
     * Checks for a duplicate locally with crudSiswa.cekSiswaEksis before saving. A "Y" result asks
     * for confirmation and saves only if the user continues. Any other result dismisses the form
     * and saves at once. New students pass an empty id to the check, and edits pass the student's
     * id.
     */
    private void simpanSiswaSqlite(Dialog dialogSiswa, String statusNewEdit, SiswaData siswa, final String txtSiswaFullnm, final String txtSiswaNicknm, final String txtKelasid, final String txtSiswaAktif) {
        if (statusNewEdit.equalsIgnoreCase("new")) {
            String cekDataExist = crudSiswa.cekSiswaEksis("", txtSiswaFullnm, txtSiswaNicknm);
            if (cekDataExist.equalsIgnoreCase("Y")) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(daftarsiswaActivity);
                builder1.setTitle(cPublic.strConfirmation);
                builder1.setMessage(daftarsiswaActivity.getResources().getString(R.string.siswa_saveeksis)).setCancelable(false)
                        .setPositiveButton(R.string.all_textlanjut, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialogSiswa.dismiss();
                                dialog.dismiss();
                                // This call reads the activity's txtKelasid field, while the
                                // direct save below uses the value passed in.
                                new SiswaTransacData().requestNewMurid(txtSiswaFullnm, txtSiswaNicknm, DaftarsiswaActivity.this.txtKelasid);
                            }
                        })
                        .setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder1.create();
                dialog.show();
            } else {
                dialogSiswa.dismiss();
                new SiswaTransacData().requestNewMurid(txtSiswaFullnm, txtSiswaNicknm, txtKelasid);
            }
        } else {
            String cekDataExist = crudSiswa.cekSiswaEksis(siswa.getSiswaId(), txtSiswaFullnm, txtSiswaNicknm);
            if (cekDataExist.equalsIgnoreCase("Y")) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(daftarsiswaActivity);
                builder1.setTitle(cPublic.strConfirmation);
                builder1.setMessage(daftarsiswaActivity.getResources().getString(R.string.siswa_saveeksis)).setCancelable(false)
                        .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Dismisses the form through the shared dialog field, which
                                // showDialognew set to this form.
                                daftarsiswaActivity.dialog.dismiss();
                                new SiswaTransacData().requestEditMurid(siswa, txtSiswaFullnm, txtSiswaNicknm, txtKelasid, txtSiswaAktif);
                            }
                        })
                        .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder1.create();
                dialog.show();
            } else {
                dialogSiswa.dismiss();
                new SiswaTransacData().requestEditMurid(siswa, txtSiswaFullnm, txtSiswaNicknm, txtKelasid, txtSiswaAktif);
            }
        }
    }

    /**
     * Hands both the duplicate check and the save to SiswaTransacData. The form is not dismissed
     * here.
     */
    private void simpanSiswaServer( String statusNewEdit, SiswaData siswa, final String txtSiswaFullnm, final String txtSiswaNicknm, final String txtKelasid, final String txtSiswaAktif) {
        if (statusNewEdit.equalsIgnoreCase("new")) {
            new SiswaTransacData().requestCekEksisNew(txtSiswaFullnm, txtSiswaNicknm, txtKelasid);
        } else {
            new SiswaTransacData().requestCekEksisEdit(siswa, txtSiswaFullnm, txtSiswaNicknm, txtKelasid, txtSiswaAktif);
        }
    }

    /**
     * Uses the same keySyncdata rule as ambilDataSiswa: "Y" reads local classes, and anything else
     * asks the server.
     */
    private void ambilDataKelas() {
        if (strSyncdata.equalsIgnoreCase("Y")) {
            ambilDataKelasSqlite();
        } else {
            ambilDataKelasServer();
        }
    }

    private void ambilDataKelasSqlite() {
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);
        // Only active classes ("Y") of this admin are selected, in the same number-aware name
        // order as the student query.
        String selectQuery = "SELECT * FROM "
                + "mst_kelas"
                + " WHERE " + "kelas_aktif" + " = ? "
                + "AND " + "admin_idcode" + " = ? "
                + "ORDER BY (kelas_nama = '0') DESC, (kelas_nama+0 > 0) DESC, kelas_nama+0 ASC, kelas_nama ASC"
                + ";";

        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{"Y", strAdminIdCode});

        // With no class rows, only a toast appears and the earlier lists stay as they were.
        if (cursor.getCount() > 0) {
            kelasIdList.clear();
            kelasNamaList.clear();
            // A first entry with name "-" and a fixed placeholder id lets the user pick no class.
            kelasIdList.add("00000000000");
            kelasNamaList.add("-");
            for (int i=0;i<cursor.getCount();i++) {
                cursor.moveToPosition(i);
                String kelasId = cursor.getString(0);
                String kelasNama = cursor.getString(1);
                kelasIdList.add(kelasId);
                kelasNamaList.add(kelasNama);
            }

            final String[] listKelasidDisp = kelasIdList.toArray(new String[kelasIdList.size()]);
            final String[] listKelasnamaDisp = kelasNamaList.toArray(new String[kelasNamaList.size()]);

            TextView tvTitle = new TextView(daftarsiswaActivity);
            tvTitle.setText(daftarsiswaActivity.getResources().getString(R.string.all_chooseclass));
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(0, 20, 0, 20);
            tvTitle.setTextSize(18);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builder = new AlertDialog.Builder(daftarsiswaActivity, R.style.AlertDialogTheme);
            builder.setCustomTitle(tvTitle);
            // The preselected row is the one whose name equals the field's text, or none when
            // indexOf returns -1. Choosing a row writes its id to txtKelasid and its name to
            // edtKelas.
            builder.setSingleChoiceItems(listKelasnamaDisp, Arrays.asList(listKelasnamaDisp).indexOf(edtKelas.getText().toString()),  new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    txtKelasid = listKelasidDisp[which];
                    txtKelasnama = listKelasnamaDisp[which];
                    edtKelas.setText(txtKelasnama);
                    dialog.dismiss();
                }
            });
            // The dialog can only be closed by a choice or by the Cancel button. The cursor and
            // the loading dialog are closed once the picker is shown.
            builder.setCancelable(false);
            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(daftarsiswaActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        cursor.close();
        CPublic.closeLoadingDialog();
    }

    /**
     * Server version of the class picker. It is asynchronous, builds the same "-"-first parallel
     * lists from dataKelas and uses Volley's default retry policy.
     */
    private void ambilDataKelasServer(){
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(daftarsiswaActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/get_menukelas";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    String dataInfo = new JSONObject(response).getString("dataInfo");

                    // When dataInfo is "null" nothing is shown, not even a toast. A "null"
                    // dataKelas shows the no-data toast instead.
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject objectInfo = new JSONObject(dataInfo);
                        String dataKelas = objectInfo.getString("dataKelas");

                        if (!dataKelas.equalsIgnoreCase("null")) {
                            kelasIdDataList.clear();
                            kelasNamaDataList.clear();
                            kelasIdDataList.add("00000000000");
                            kelasNamaDataList.add("-");

                            JSONArray objectKelas = new JSONArray(dataKelas);
                            for (int i = 0; i < objectKelas.length(); i++) {
                                JSONObject jsonObject = objectKelas.getJSONObject(i);
                                kelasIdDataList.add(jsonObject.getString("kelasId"));
                                kelasNamaDataList.add(jsonObject.getString("kelasNama"));
                            }

                            TextView tvTitle = new TextView(daftarsiswaActivity);
                            tvTitle.setText(daftarsiswaActivity.getResources().getString(R.string.all_chooseclass));
                            tvTitle.setGravity(Gravity.CENTER);
                            tvTitle.setPadding(0, 20, 0, 20);
                            tvTitle.setTextSize(18);
                            tvTitle.setTextColor(Color.BLACK);
                            tvTitle.setTypeface(null, Typeface.BOLD);

                            AlertDialog.Builder builder = new AlertDialog.Builder(daftarsiswaActivity, R.style.AlertDialogTheme);
                            builder.setCustomTitle(tvTitle);

                            final String[] listKelasidDisp = kelasIdDataList.toArray(new String[kelasIdDataList.size()]);
                            final String[] listKelasnamaDisp = kelasNamaDataList.toArray(new String[kelasNamaDataList.size()]);
                            // Preselects and writes back exactly as in the SQLite picker, so
                            // txtKelasid again holds the id at the chosen index.
                            builder.setSingleChoiceItems(listKelasnamaDisp, Arrays.asList(listKelasnamaDisp).indexOf(edtKelas.getText().toString()), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    txtKelasid = listKelasidDisp[which];
                                    txtKelasnama = listKelasnamaDisp[which];
                                    edtKelas.setText(txtKelasnama);
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            Toast.makeText(daftarsiswaActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            //bagian ini untuk mengirim header token
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Token", strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        queue.add(postRequest);
    }

    private void ambilDataKelas_nouse() {
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(daftarsiswaActivity);
        String url = cPublic.strUrlserver + "admin/mobile_class/get_datakelas";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    String dataInfo = new JSONObject(response).getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject objectInfo = new JSONObject(dataInfo);
                        String dataKelas = objectInfo.getString("dataKelas");

                        if (!dataKelas.equalsIgnoreCase("null")) {
                            kelasDataList.clear();

                            final JSONArray objectKelas = new JSONArray(dataKelas);
                            for (int i = 0; i < objectKelas.length(); i++) {
                                JSONObject jsonObject = objectKelas.getJSONObject(i);
                                kelasDataList.add(jsonObject.getString("kelasNama"));
                            }

                            spinnerKelas = new ArrayAdapter<>(daftarsiswaActivity, android.R.layout.simple_spinner_dropdown_item, kelasDataList);
                            AlertDialog.Builder listClass = new AlertDialog.Builder(daftarsiswaActivity);
                            listClass.setTitle(getResources().getString(R.string.kelas_classname)).setAdapter(spinnerKelas, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    edtKelas.setText(kelasDataList.get(which));
                                    try {
                                        txtKelasid = objectKelas.getJSONObject(which).getString("kelasId");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = listClass.create();
                            alertDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            //bagian ini untuk mengirim header token
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Token", strTokenkey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        queue.add(postRequest);
    }

    /**
     * Hides the soft keyboard attached to the given view's window, with no flags.
     */
    public void hideKeyboard(View v){
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
