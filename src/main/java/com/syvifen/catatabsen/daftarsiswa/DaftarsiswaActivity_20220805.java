/*
 * Shows the student list (SiswaData) in a RecyclerView and lets the user search it by full name,
 * and add, edit, deactivate or delete students through a form dialog. onCreate runs allElement,
 * which wires every view and reads settings from AbsenPrefmanager. It then calls ambilDataSiswa,
 * which loads the list either from the local SQLite table mst_siswa or from the server over
 * Volley, depending on the sync preference. On success both loaders refill siswaDataList, reattach
 * the adapter and clear the search box; through its text watcher, that pushes the full list back
 * into the adapter. The form dialog shares state with the class picker through the fields edtKelas
 * and txtKelasid. Saves go to SiswaTransacData after a duplicate check through CrudSiswa, and
 * deletes go there after a confirmation.
 */
package com.syvifen.catatabsen.daftarsiswa;

import android.app.Dialog;
import android.content.Context;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's item click listener, so a tap on a row arrives in onItemClick with that
 * row's position in the list the adapter currently shows.
 */
public class DaftarsiswaActivity_20220805 extends AppCompatActivity implements SiswaAdapter.ItemClickListener
{
    public static final String TAG = "Class";
    /**
     * Holds the most recently created instance; allElement sets it before anything reads it, and
     * the edit-save confirmation in simpanSiswa reaches the open form through its dialog field.
     */
    public static DaftarsiswaActivity_20220805 daftarsiswaActivity;

    /**
     * The form dialog last opened by showDialognew; it is replaced each time a form is shown.
     */
    public Dialog dialog;
    CPublic cPublic;
    CrudSiswa crudSiswa;
    AbsenPrefmanager absenPrefmanager;

    public CoordinatorLayout coordinatorLayout;
    EditText edtSearch;
    ImageView imgClearsearch;
    public TextView tvTotal;
    /**
     * Points at the class field of the form currently open; it is reassigned on every
     * showDialognew and written by the class picker, so the picker always fills the latest form.
     */
    public EditText edtKelas;
    public RecyclerView recycleViewList;

    public SiswaAdapter siswaAdapter;
    /**
     * The full, unfiltered list loaded from SQLite or the server; after filterByName the adapter
     * may be showing only a subset of it.
     */
    public ArrayList<SiswaData> siswaDataList;
    FloatingActionButton fabOption;
    FloatingActionButton fabRefresh;
    FloatingActionButton fabAdd;
    CardView cvRefresh;
    CardView cvAdd;
    /**
     * True while the option menu with the refresh and add buttons is expanded; many listeners test
     * it and call fabOption.performClick to collapse the menu.
     */
    boolean isRotate = false;
    /**
     * First visible row, recorded on each scroll state change and used to restore the scroll
     * position after a reload.
     */
    int position;

    public String strTokenkey;
    public String strUserlanguage;
    public String strShowAds, strSyncdata;

    /**
     * Class id and name chosen in the class picker; txtKelasid is also seeded when a form opens
     * and is the id that gets saved.
     */
    String txtKelasid, txtKelasnama;
    String txtSiswaid;
    /**
     * Index of the last tapped row within the adapter's current list, which may be a filtered one.
     */
    public int positionNow = 0;
    ArrayAdapter<String> spinnerKelas;
    /**
     * Parallel lists filled by ambilDataKelas: the id at each index belongs to the name at the
     * same index.
     */
    ArrayList<String> kelasIdDataList = new ArrayList<>();
    ArrayList<String> kelasNamaDataList = new ArrayList<>();

    ArrayList<String> kelasDataList = new ArrayList<>();
    /**
     * Limits for name lengths and for the number of students; they are read from preferences at
     * startup and overwritten by the server reply when the list comes from the server.
     */
    int maxLengthFullnm = 0;
    int maxLengthNicknm = 0;
    int limitSiswa = 0;


    // Iklan & SQLite
    protected Cursor cursor;
    private AdView mAdView;


    /**
     * allElement must run before ambilDataSiswa, because loading needs strSyncdata, the adapter
     * and the views that allElement sets up.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftarsiswa);
        allElement();

        ambilDataSiswa();
    }





    private void allElement()
    {
        // Set first because the helpers built just below are all given this instance.
        daftarsiswaActivity = DaftarsiswaActivity_20220805.this;
        crudSiswa = new CrudSiswa(daftarsiswaActivity);
        cPublic = new CPublic(daftarsiswaActivity);
        absenPrefmanager = new AbsenPrefmanager(DaftarsiswaActivity_20220805.this);
        siswaDataList = new ArrayList<>();


        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");
        // Each of these preference keys must hold an integer string; otherwise Integer.parseInt
        // throws while the activity is being created.
        limitSiswa =Integer.parseInt(absenPrefmanager.getSPNilai("keyLimitsiswa"));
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


        // The adapter is created here but only attached in the loaders, after data has been filled
        // in.
        recycleViewList.setLayoutManager(new LinearLayoutManager(daftarsiswaActivity));
        siswaAdapter = new SiswaAdapter(daftarsiswaActivity, siswaDataList);
        siswaAdapter.setClickListener(DaftarsiswaActivity_20220805.this);

        // Only afterTextChanged does work, so every edit, including setText("") from the loaders
        // and the clear icon, reruns the filter over the full list.
        edtSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged (Editable editable)
            {
                filterByName(editable.toString());
            }
        });

        // Collapses an open option menu whenever the search box gains or loses focus, and hides
        // the soft keyboard once it loses focus.
        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange (View view, boolean isFocused) {
                if(isRotate)
                    fabOption.performClick();
                if(!isFocused) hideKeyboard(view);
            }
        });

        imgClearsearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view) {
                edtSearch.setText("");
            }
        });

        fabOption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // rotateFab returns the new expanded state, which is stored so that every later
                // check of isRotate matches what is on screen.
                isRotate = ViewAnimation.rotateFab(v, !isRotate);
                if(isRotate)
                {
                    ViewAnimation.showIn(fabRefresh);
                    ViewAnimation.showIn(fabAdd);
                    // On expand, the label cards appear 100 ms after the buttons start their show
                    // animation; on collapse they are hidden at once.
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run () {
                            cvAdd.setVisibility(View.VISIBLE);
                            cvRefresh.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
                else
                {
                    ViewAnimation.showOut(fabRefresh);
                    ViewAnimation.showOut(fabAdd);
                    cvAdd.setVisibility(View.GONE);
                    cvRefresh.setVisibility(View.GONE);
                }
            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                klikBtnAdd();

            }
        });

        fabRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v) {
                klikBtnRefresh();
            }
        });

        // Records the first visible row whenever the scroll state changes, so a reload can scroll
        // back to it.
        recycleViewList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged (RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                position = getCurrentItem();
            }
        });

        // Touching the list collapses the menu and clears focus inside the coordinator layout.
        // That takes focus from the search box and so triggers its keyboard-hiding listener.
        // Returning false lets the list still handle the touch for scrolling and clicks.
        recycleViewList.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch (View view, MotionEvent motionEvent)
            {
                if(isRotate)
                    fabOption.performClick();
                coordinatorLayout.clearFocus();
                return false;
            }
        });

        coordinatorLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                if(isRotate)
                    fabOption.performClick();
            }
        });


        // Puts the two secondary buttons into their initial collapsed state before any toggle
        // happens.
        ViewAnimation.init(fabRefresh);
        ViewAnimation.init(fabAdd);

        // Whether the banner is shown depends on the keyShowAds preference value.
        CPublic.showAdsBanner(mAdView, strShowAds);
    }

    /**
     * A sync value of "Y" in any letter case selects the local table; any other value selects the
     * server.
     */
    private void ambilDataSiswa()
    {
        if (strSyncdata.equalsIgnoreCase("Y"))
        {
            ambilDataSiswaSqlite();
        }
        else
        {
            ambilDataSiswaServer();
        }
    }

    /**
     * Posts to get_datasiswa and fills the list from the JSON reply. The reply's dataInfo member
     * holds another object with dataSiswa (an array of students), totalSiswa and the three limits.
     * A literal "null" at either level means no data: the list stays empty because it was cleared
     * before the request, and tvTotal keeps its previous text.
     */
    private void ambilDataSiswaServer()
    {
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);
        // Cleared before the request so that an empty reply leaves no stale rows behind.
        siswaDataList.clear();
        RequestQueue mRequestQueue = Volley.newRequestQueue(daftarsiswaActivity);
        String Base_URL = cPublic.strUrlserver + "admin/mobile_siswa/get_datasiswa";

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, Base_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse (String response)
            {
                // The loading dialog is closed before parsing, so a JSON error still dismisses it.
                CPublic.closeLoadingDialog();

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    String dataFilter = jsonObject.getString("dataInfo");

                    // org.json's getString turns a JSON null into the text "null", which is why
                    // absence is tested by string comparison.
                    if (!dataFilter.equalsIgnoreCase("null"))
                    {

                        JSONObject dataFilterObject = new JSONObject(dataFilter);
                        String dataSiswa = dataFilterObject.getString("dataSiswa");
                        String totalSiswa = dataFilterObject.getString("totalSiswa");
                        // These server values replace the preference values, so after this load
                        // the form's length limits and the add limit use the server's numbers.
                        maxLengthFullnm = dataFilterObject.getInt("maxLengthFullnm");
                        maxLengthNicknm = dataFilterObject.getInt("maxLengthNicknm");
                        limitSiswa = dataFilterObject.getInt("limitSiswa");

                        if (!dataSiswa.equalsIgnoreCase("null"))
                        {
                            JSONArray jsonArray = new JSONArray(dataSiswa);
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject1value = jsonArray.getJSONObject(i);
                                SiswaData dataSiswaList = new SiswaData();
                                dataSiswaList.setSiswaId(jsonObject1value.getString("siswaId"));
                                dataSiswaList.setSiswaFullnm(jsonObject1value.getString("siswaFullnm"));
                                dataSiswaList.setSiswaNicknm(jsonObject1value.getString("siswaNicknm"));
                                dataSiswaList.setSiswaKelasid(jsonObject1value.getString("siswaKelasid"));
                                dataSiswaList.setSiswaKelasnama(jsonObject1value.getString("siswaKelasnm"));
                                dataSiswaList.setSiswaAktif(jsonObject1value.getString("siswaAktif"));

                                siswaDataList.add(dataSiswaList);
                            }
                            tvTotal.setText(totalSiswa);
                        }
                    }
                    // Notify, scroll and reattach; clearing the search text then runs
                    // filterByName(""), which matches every name and hands the full list to the
                    // adapter.
                    siswaAdapter.notifyDataSetChanged();
                    recycleViewList.scrollToPosition(position);
                    recycleViewList.setAdapter(siswaAdapter);
                    edtSearch.setText("");
                }
                catch(JSONException e)
                {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse (VolleyError error)
            {
                // Closes the loading dialog and shows a generic toast; the error message goes only
                // to the log.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders ()
            {
                Map<String, String> params = new HashMap<>();
                // Every request in this class sends the stored token in a Token header.
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams ()
            {
                // Fixed form parameters; only the language value comes from user settings.
                Map<String, String> params = new HashMap<>();
                params.put("kelas_id", "");
                params.put("siswa_shownonaktif", "Y");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        // Allows 30000 ms per attempt, with Volley's default retry count and backoff multiplier.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Reads every row of mst_siswa synchronously on the calling thread, ordered by the siswa_aktif
     * expression descending and then by full name ascending. Columns are read by position 0 to 5,
     * so the table's first six columns must be id, full name, nickname, class id, class name and
     * active flag in that order. tvTotal gets the local row count, whereas the server path uses
     * the server's total.
     */
    public void ambilDataSiswaSqlite()
    {
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);
        siswaDataList.clear();
        SQLiteDatabase database = new DatabaseHelper(daftarsiswaActivity).getReadableDatabase();
        cursor = database.rawQuery("SELECT * FROM " + "mst_siswa" + " ORDER BY " + "''+" + "siswa_aktif" + " DESC, " + "siswa_fullnama" + " ASC;", null);
        tvTotal.setText(String.valueOf(cursor.getCount()));
        // moveToPosition visits each row once by index; the cursor is closed right after the loop.
        for (int d = 0; d < cursor.getCount(); d++)
        {
            cursor.moveToPosition(d);
            String siswaId = cursor.getString(0);
            String siswaFullnm = cursor.getString(1);
            String siswaNicknm = cursor.getString(2);
            String siswaKelasId = cursor.getString(3);
            String siswaKelasNm = cursor.getString(4);
            String siswaAktif = cursor.getString(5);

            SiswaData dataSiswaList = new SiswaData();
            dataSiswaList.setSiswaId(siswaId);
            dataSiswaList.setSiswaFullnm(siswaFullnm);
            dataSiswaList.setSiswaNicknm(siswaNicknm);
            dataSiswaList.setSiswaKelasid(siswaKelasId);
            dataSiswaList.setSiswaKelasnama(siswaKelasNm);
            dataSiswaList.setSiswaAktif(siswaAktif);

            siswaDataList.add(dataSiswaList);
        }
        cursor.close();

        // Same ending as the server path: clearing the search box afterwards pushes the full list
        // into the adapter.
        siswaAdapter.notifyDataSetChanged();

        recycleViewList.scrollToPosition(position);
        recycleViewList.setAdapter(siswaAdapter);
        CPublic.closeLoadingDialog();
        edtSearch.setText("");
    }

    /**
     * A public method that takes a View and performs the default back behaviour.
     */
    public void backPressed (View view)
    {
        super.onBackPressed();
    }


    /**
     * The row is taken from the adapter's list rather than siswaDataList, because after a search
     * the position refers to the filtered rows. For example, if a filter leaves 2 of 10 students,
     * position 1 is the second match, not the second student overall.
     */
    @Override
    public void onItemClick (View view, int position)
    {
        positionNow = position;
        SiswaData sis_data = siswaAdapter.getSiswaDataList().get(positionNow);

        klikBtnEdit(sis_data);

        if(isRotate)
            fabOption.performClick();
    }

    /**
     * Does a case-insensitive substring match on the full name only: text "AB" keeps a full name
     * "xaby" and drops "xba". An empty text matches every item, which restores the full list.
     * siswaDataList itself is not changed here.
     */
    public void filterByName (String text)
    {
        List<SiswaData> filteredList = new ArrayList<>();

        for(SiswaData item : siswaDataList)
            if(item.getSiswaFullnm().toLowerCase().contains(text.toLowerCase()))
                filteredList.add(item);


        siswaAdapter.updateList(filteredList);
    }




    /**
     * Collapses the menu, then compares the count shown in tvTotal with limitSiswa. With
     * limitSiswa 30, a total of 30 or more shows the limit message and no form, while 29 opens an
     * empty form. tvTotal must hold an integer for the parse to succeed.
     */
    private void klikBtnAdd ()
    {
        fabOption.performClick();
        // The count comes from the on-screen total, so it reflects the last load, not the current
        // search result.
        int totalSiswa = Integer.parseInt(String.valueOf(tvTotal.getText()));
        if(totalSiswa >= limitSiswa)
        {
            String txtInformation = daftarsiswaActivity.getResources().getString(R.string.siswa_limitlist,limitSiswa);
            CPublic.showDialogAllow(daftarsiswaActivity, cPublic.strInformation, "", txtInformation);
        }
        else
        {
            this.showDialognew("new", null);
        }
    }

    private void klikBtnEdit (SiswaData sis_data)
    {
        this.showDialognew("edit", sis_data);
    }

    /**
     * Collapses the menu and reloads from whichever source the sync setting selects.
     */
    private void klikBtnRefresh ()
    {
        fabOption.performClick();
        ambilDataSiswa();
    }


    /**
     * Builds a new form dialog on each call. Mode "new" starts blank, with the active row and
     * delete button hidden. Any other mode fills the fields from sis_data, which must then be
     * non-null. The form writes the edtKelas and txtKelasid fields it shares with the class
     * picker, and it stores itself in dialog before returning.
     */
    private void showDialognew (String statusNewEdit, SiswaData sis_data)
    {
        Dialog dialogNew = new Dialog(daftarsiswaActivity);
        dialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNew.setContentView(R.layout.dialog_siswanew);

        EditText edtFullnm = dialogNew.findViewById(R.id.edtFullnm);
        EditText edtPanggilan = dialogNew.findViewById(R.id.edtPanggilan);
        edtKelas = dialogNew.findViewById(R.id.edtRuangkelas);
        LinearLayout linAktif = dialogNew.findViewById(R.id.linAktif);
        TextView tvAktif = dialogNew.findViewById(R.id.tvAktif);
        Switch swAktif = dialogNew.findViewById(R.id.swAktif);
        CardView cvDelete = dialogNew.findViewById(R.id.cvDelete);
        CardView cvSave = dialogNew.findViewById(R.id.cvSave);
        Button btnClose = dialogNew.findViewById(R.id.btnClose);

        if (statusNewEdit.equalsIgnoreCase("new"))
        {
            edtFullnm.setText("");
            edtPanggilan.setText("");
            edtKelas.setText("");
            // Resets the shared class id so a previous form's choice does not carry over to a new
            // student.
            txtKelasid = "";
            linAktif.setVisibility(View.GONE);
            cvDelete.setVisibility(View.GONE);
        }
        else
        {
            edtFullnm.setText(sis_data.getSiswaFullnm());
            edtPanggilan.setText(sis_data.getSiswaNicknm());
            edtKelas.setText(sis_data.getSiswaKelasnama());
            txtKelasid = sis_data.getSiswaKelasid();
            // Only "N" in any letter case counts as inactive; every other flag value shows and
            // checks as active.
            tvAktif.setText(sis_data.getSiswaAktif().equalsIgnoreCase("N") ? cPublic.strNo : cPublic.strYes);
            swAktif.setChecked(sis_data.getSiswaAktif().equalsIgnoreCase("N") ? false : true);
            linAktif.setVisibility(View.VISIBLE);
            cvDelete.setVisibility(View.VISIBLE);
        }



        swAktif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked) {
                // The save handler reads the label text, not the switch, to decide the active
                // flag, so the label must follow the switch.
                tvAktif.setText(isChecked ? cPublic.strYes : cPublic.strNo);
            }
        });
        // Length limits come from preferences or from the last server load.
        CPublic.textMaxlength(daftarsiswaActivity, edtFullnm, maxLengthFullnm);
        CPublic.textMaxlength(daftarsiswaActivity, edtPanggilan, maxLengthNicknm);
        // TYPE_NULL keeps the soft keyboard from opening; the class can be set only through the
        // picker that opens on click.
        edtKelas.setInputType(InputType.TYPE_NULL);

        edtKelas.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                ambilDataKelas();
            }
        });

        // Delete asks for confirmation first; on confirm the form is closed and sis_data is handed
        // to SiswaTransacData.deleteSiswa. The button is visible only in edit mode, where sis_data
        // is set.
        cvDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(daftarsiswaActivity);
                builder1.setTitle(cPublic.strConfirmation);
                builder1.setMessage(cPublic.strSure).setCancelable(false).setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int id)
                    {
                        dialogNew.dismiss();
                        SiswaTransacData siswaTransac = new SiswaTransacData();
                        siswaTransac.deleteSiswa(sis_data);
                    }
                }).setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert11 = builder1.create();
                // The message TextView is looked up only after show, because the dialog creates it
                // then; its text size is then set to 15.
                alert11.show();
                alert11.getWindow().getAttributes();
                ((TextView) alert11.findViewById(android.R.id.message)).setTextSize(15);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                dialogNew.dismiss();
            }
        });

        // Reads the fields, then checks them in order: empty full name, empty nickname, empty
        // class. The first two failures stop with an error shown on the field. An empty class asks
        // for confirmation and saves only if the user continues.
        cvSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {

                String siswaFullnm = String.valueOf(edtFullnm.getText());
                String siswaNicknm = String.valueOf(edtPanggilan.getText());
                String siswaKelasnama = String.valueOf(edtKelas.getText());
                // The active flag comes from the label text: strNo gives "N", anything else gives
                // "Y". In new mode the row is hidden, so the flag follows whatever tvAktif shows
                // initially.
                String siswaAktif = tvAktif.getText().toString().equalsIgnoreCase(cPublic.strNo) ? "N" : "Y";

                // cancel stays true only while every check passes, and true means the save goes
                // ahead.
                Boolean cancel = true;
                edtFullnm.setError(null);
                edtKelas.setError(null);

                // trim makes a value of only spaces count as empty.
                if (siswaFullnm.trim().equalsIgnoreCase(""))
                {
                    cancel = false;
                    edtFullnm.requestFocus();
                    edtFullnm.setError(cPublic.strFieldempty);
                }
                else if (siswaNicknm.trim().equalsIgnoreCase(""))
                {
                    cancel = false;
                    edtPanggilan.requestFocus();
                    edtPanggilan.setError(cPublic.strFieldempty);
                }
                else if (siswaKelasnama.trim().equalsIgnoreCase(""))
                {
                    // Saving without a class needs an explicit confirmation; the save then runs
                    // from the dialog's positive button, using txtKelasid as it is at that moment.
                    cancel = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(daftarsiswaActivity);
                    builder.setTitle(cPublic.strConfirmation);
                    builder.setMessage(daftarsiswaActivity.getResources().getString(R.string.siswa_classempty)).setCancelable(false).setPositiveButton(R.string.all_textlanjut, new DialogInterface.OnClickListener()
                    {
                        public void onClick (DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                            simpanSiswa(dialogNew, statusNewEdit, sis_data, siswaFullnm, siswaNicknm, txtKelasid, siswaAktif);
                        }
                    }).setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick (DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }

                if (cancel.equals(true))
                    simpanSiswa(dialogNew, statusNewEdit, sis_data, siswaFullnm, siswaNicknm, txtKelasid, siswaAktif);
            }
        });
        // The width is set after setContentView so the form spans the screen width. Because the
        // dialog is not cancelable, only the Close, Save or Delete paths dismiss it.
        dialogNew.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogNew.setCancelable(false);
        dialogNew.show();
        // Kept so that code outside this method, such as the edit duplicate confirmation, can
        // dismiss the open form.
        dialog = dialogNew;
    }

    /**
     * Checks for a duplicate through crudSiswa.cekSiswaEksis, which answers "Y" when one is found.
     * On "Y" the user must confirm before the request is sent; otherwise the form closes and the
     * request goes out at once. New students go to requestNewMurid, and edits go to
     * requestEditMurid together with the original SiswaData.
     */
    private void simpanSiswa (Dialog dialogNew, String statusNewEdit, SiswaData sis_data, String siswaFullnm, String siswaNicknm, String kelasId, String siswaAktif)
    {
        if (statusNewEdit.equalsIgnoreCase("new"))
        {
            // An empty id is passed for a new student; the edit branch passes the student's own
            // id.
            String siswaCekeksis = crudSiswa.cekSiswaEksis("", siswaFullnm, siswaNicknm);
            if (siswaCekeksis.equalsIgnoreCase("Y"))
            {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(daftarsiswaActivity);
                builder1.setTitle(cPublic.strConfirmation);
                builder1.setMessage(daftarsiswaActivity.getResources().getString(R.string.siswa_saveeksis)).setCancelable(false).setPositiveButton(R.string.all_textlanjut, new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int id)
                    {
                        dialogNew.dismiss();
                        dialog.dismiss();
                        SiswaTransacData siswaTransac = new SiswaTransacData();
                        // This branch passes the txtKelasid field as it is when the button is
                        // pressed, while the edit branch uses the kelasId argument.
                        siswaTransac.requestNewMurid(siswaFullnm, siswaNicknm, txtKelasid);
                    }
                }).setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
            else
            {
                dialogNew.dismiss();
                new SiswaTransacData().requestNewMurid(siswaFullnm, siswaNicknm, txtKelasid);
            }
        }
        else
        {
            String siswaCekeksis = crudSiswa.cekSiswaEksis(sis_data.getSiswaId(), siswaFullnm, siswaNicknm);
            if (siswaCekeksis.equalsIgnoreCase("Y"))
            {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(daftarsiswaActivity);
                builder1.setTitle(cPublic.strConfirmation);
                builder1.setMessage(daftarsiswaActivity.getResources().getString(R.string.siswa_saveeksis)).setCancelable(false).setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int id)
                    {
                        // Dismisses the form through the static instance's dialog field, which is
                        // the form most recently opened by showDialognew.
                        DaftarsiswaActivity_20220805.daftarsiswaActivity.dialog.dismiss();
                        SiswaTransacData siswaTransac = new SiswaTransacData();
                        siswaTransac.requestEditMurid(sis_data, siswaFullnm, siswaNicknm, kelasId, siswaAktif);
                    }
                }).setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert11 = builder1.create();
                alert11.show();

            }
            else
            {
                dialogNew.dismiss();
                new SiswaTransacData().requestEditMurid(sis_data, siswaFullnm, siswaNicknm, kelasId, siswaAktif);
            }
        }
    }

    /**
     * Fetches classes from the server and shows them in a single-choice dialog sorted by name. A
     * "-" entry with a fixed id goes into the data lists first, so the user can pick it; it sorts
     * before any name that starts with a letter or digit. Choosing an entry sets txtKelasid,
     * txtKelasnama and the form's class field. If the reply has no classes, no picker is shown. No
     * retry policy is set, so Volley's default timeout applies.
     */
    private void ambilDataKelas()
    {
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);
        RequestQueue mRequestQueue = Volley.newRequestQueue(daftarsiswaActivity);
        String Base_URL = cPublic.strUrlserver + "admin/mobile_class/get_datakelas";

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, Base_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse (String response)
            {
                CPublic.closeLoadingDialog();

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    String dataFilter = jsonObject.getString("dataInfo");

                    if (!dataFilter.equalsIgnoreCase("null"))
                    {
                        JSONObject dataFilterObject = new JSONObject(dataFilter);
                        String dataKelas = dataFilterObject.getString("dataKelas");


                        if (!dataKelas.equalsIgnoreCase("null"))
                        {
                            // Cleared before refilling so that opening the picker again does not
                            // duplicate entries.
                            kelasIdDataList.clear();
                            kelasNamaDataList.clear();

                            kelasIdDataList.add("00000000000");
                            kelasNamaDataList.add("-");
                            JSONArray jsonArray = new JSONArray(dataKelas);
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject1value = jsonArray.getJSONObject(i);
                                kelasIdDataList.add(jsonObject1value.getString("kelasId"));
                                kelasNamaDataList.add(jsonObject1value.getString("kelasNama"));
                            }

                            TextView title = new TextView(daftarsiswaActivity);
                            title.setText(daftarsiswaActivity.getResources().getString(R.string.all_chooseclass));
                            title.setGravity(Gravity.CENTER);
                            title.setPadding(0, 20, 0, 20);
                            title.setTextSize(18);
                            title.setTextColor(Color.parseColor("#000000"));
                            title.setTypeface(null, Typeface.BOLD);


                            final AlertDialog.Builder builder = new AlertDialog.Builder(daftarsiswaActivity, R.style.AlertDialogTheme);
                            builder.setCustomTitle(title);

                            // sort class names and keep each id at the same index as its name
                            Integer[] order = new Integer[kelasNamaDataList.size()];
                            // order holds the indices 0 to n-1, which are sorted by name while the
                            // data lists stay untouched.
                            for (int i = 0; i < order.length; i++)
                                order[i] = i;
                            // compareTo is case-sensitive. For example, names "-", "B", "A" give
                            // order [0, 2, 1], so the display arrays become "-", "A", "B", with
                            // their ids moved alongside.
                            Arrays.sort(order, new Comparator<Integer>()
                            {
                                @Override
                                public int compare (Integer a, Integer b) {
                                    return kelasNamaDataList.get(a).compareTo(kelasNamaDataList.get(b));
                                }
                            });
                            final String[] listKelasidDisp = new String[order.length];
                            final String[] listKelasnamaDisp = new String[order.length];
                            for (int i = 0; i < order.length; i++)
                            {
                                listKelasidDisp[i] = kelasIdDataList.get(order[i]);
                                listKelasnamaDisp[i] = kelasNamaDataList.get(order[i]);
                            }

                            // Arrays.binarySearch is usable because listKelasnamaDisp is sorted by
                            // the same comparison; when the form's current class name is found,
                            // that row is preselected.
                            builder.setSingleChoiceItems(listKelasnamaDisp, Arrays.binarySearch(listKelasnamaDisp, edtKelas.getText().toString()), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick (DialogInterface dialog, int which)
                                {
                                    // which is an index into the sorted arrays, so the id and name
                                    // read here belong to the same class.
                                    txtKelasid = listKelasidDisp[which];
                                    txtKelasnama = listKelasnamaDisp[which];
                                    edtKelas.setText(txtKelasnama);
                                    dialog.dismiss();
                                }
                            });


                            builder.setCancelable(false);
                            // The only button is a cancel placed in the positive slot, and it just
                            // closes the picker.
                            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick (DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                }
                catch(JSONException e)
                {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse (VolleyError error)
            {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders ()
            {
                Map<String, String> params = new HashMap<>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams ()
            {
                Map<String, String> params = new HashMap<>();
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        mRequestQueue.add(mStringRequest);
    }


    /**
     * Sends the same request as ambilDataKelas but lists class names in server order through an
     * ArrayAdapter, without the "-" entry or sorting. The tapped index maps straight back to
     * jsonArray because kelasDataList was filled in the same order.
     */
    private void ambilDataKelas_nouse ()
    {
        CPublic.showLoadingDialog(daftarsiswaActivity, "", cPublic.strPleasewait);
        RequestQueue mRequestQueue = Volley.newRequestQueue(daftarsiswaActivity);
        String Base_URL = cPublic.strUrlserver + "admin/mobile_class/get_datakelas";

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, Base_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse (String response)
            {
                CPublic.closeLoadingDialog();

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    String dataFilter = jsonObject.getString("dataInfo");

                    if (!dataFilter.equalsIgnoreCase("null"))
                    {
                        JSONObject dataFilterObject = new JSONObject(dataFilter);
                        String dataKelas = dataFilterObject.getString("dataKelas");


                        if (!dataKelas.equalsIgnoreCase("null"))
                        {
                            kelasDataList.clear();
                            JSONArray jsonArray = new JSONArray(dataKelas);
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject1value = jsonArray.getJSONObject(i);
                                kelasDataList.add(jsonObject1value.getString("kelasNama"));
                            }
                            spinnerKelas = new ArrayAdapter<>(daftarsiswaActivity, android.R.layout.simple_spinner_dropdown_item, kelasDataList);
                            new AlertDialog.Builder(daftarsiswaActivity).setTitle(daftarsiswaActivity.getResources().getString(R.string.kelas_classname)).setAdapter(spinnerKelas, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick (DialogInterface dialog, int which) {
                                    edtKelas.setText(kelasDataList.get(which));
                                    try
                                    {
                                        // The id is read from the JSON array at the same index as
                                        // the tapped name.
                                        txtKelasid = jsonArray.getJSONObject(which).getString("kelasId");
                                    }
                                    catch(JSONException ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick (DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }
                    }
                }
                catch(JSONException e)
                {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse (VolleyError error)
            {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(daftarsiswaActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders ()
            {
                Map<String, String> params = new HashMap<>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams ()
            {
                Map<String, String> params = new HashMap<>();
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        mRequestQueue.add(mStringRequest);
    }



    private void simpanSiswa_nouse (String statusNewEdit, SiswaData sis_data, String siswaFullnm, String siswaNicknm, String siswaKelasid, String siswaAktif)
    {
    }

    /**
     * Returns the first visible row, or RecyclerView.NO_POSITION when none is visible; the cast
     * holds because allElement installs a LinearLayoutManager.
     */
    private int getCurrentItem ()
    {
        return ((LinearLayoutManager) recycleViewList.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Hides the soft keyboard using the window token of the given view, which must be attached to
     * a window for the token to be valid.
     */
    public void hideKeyboard (View v)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
