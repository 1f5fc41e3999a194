/*
 * Lists the courses in a RecyclerView and lets the user search, add, edit and delete them. The
 * stored sync flag picks the source: "Y" loads the local SQLite table mst_course, and any other
 * value makes a Volley POST to the server. Both loaders refill pelajaranDataList, the list the
 * adapter is built on. They also write the count into tvTotal, which klikBtnAdd later parses to
 * enforce the course limit. A floating menu, tracked by isRotate, exposes refresh and add, and
 * tapping a row opens the same dialog in edit mode. On save, the dialog either hands name checks
 * to PelajaranTransacData or checks duplicates locally through CrudCourse and asks for
 * confirmation first.
 */
package com.syvifen.catatabsen.pelajaran;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.others.ViewAnimation;
import com.syvifen.catatabsen.pelajaran.adapter.PelajaranAdapter;
import com.syvifen.catatabsen.pelajaran.pojo.PelajaranData;
import com.syvifen.catatabsen.pelajaran.transaction.PelajaranTransacData;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.CrudCourse;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelajaranActivity extends AppCompatActivity implements PelajaranAdapter.ItemClickListener {

    /**
     * Class.class.getSimpleName() evaluates to the simple name of java.lang.Class, so every log
     * entry here is tagged "Class".
     */
    public static final String TAG = Class.class.getSimpleName();
    /**
     * Static handle to the running instance, assigned in allElement. The code here uses it as the
     * Context for dialogs, the request queue and the database helper.
     */
    public static PelajaranActivity pelajaranActivity;

    /** Sqlite */
    protected Cursor cursor;
    AbsenPrefmanager absenPrefmanager;

    /** Variable */
    public String strTokenkey, strAdminIdCode, strUserlanguage, strShowAds, strSyncdata;
    /**
     * Backing list handed to the adapter. The loaders clear and refill it, while filterByName only
     * reads it and passes a filtered copy to the adapter.
     */
    public ArrayList<PelajaranData> pelajaranDataList;
    public PelajaranAdapter pelajaranAdapter;
    public CPublic cPublic;
    CrudCourse crudCourse;
    /**
     * True while the floating menu is expanded. Touch, focus and item listeners call
     * fabOption.performClick() when it is true, which collapses the menu.
     */
    boolean isRotate = false;
    /**
     * First visible row, captured whenever the scroll state changes; each loader scrolls back to
     * it after reloading.
     */
    int position;
    /**
     * Dialog most recently shown by showDialognew. The duplicate-confirm paths dismiss it
     * alongside the local dialog reference.
     */
    public Dialog dialog;
    /**
     * Seeded from preferences, then overwritten by each successful server response. Used as the
     * name length cap and the course count limit.
     */
    int maxLengthPelajarannm = 0;
    int limitPelajaran = 0;
    /**
     * Index of the last tapped row in the adapter's current list, which may be filtered, not in
     * pelajaranDataList.
     */
    public int positionNow = 0;

    /** View */
    public RecyclerView recycleViewList;
    /**
     * Shows the course count, and its text is also parsed as the number compared with
     * limitPelajaran when adding.
     */
    public TextView tvTotal;
    public CoordinatorLayout coordinatorLayout;
    FloatingActionButton fabOption, fabRefresh, fabAdd;
    CardView cvRefresh, cvAdd;
    EditText edtSearch;
    ImageView imgClearsearch;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pelajaran);
        // allElement must run first: the loader needs the preference values, the adapter and
        // tvTotal that it sets up.
        allElement();
        ambilDataPelajaran();
    }

    /**
     * Memanggil elemen-elemen dari xml layout
     */
    private void allElement() {
        pelajaranActivity = this;
        cPublic = new CPublic(this);
        crudCourse = new CrudCourse(pelajaranActivity);
        absenPrefmanager = new AbsenPrefmanager(this);
        pelajaranDataList = new ArrayList<>();

        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strAdminIdCode = absenPrefmanager.getSPNilai("keyCheckboxarray");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");
        // Integer.parseInt requires both stored values to be decimal integers; anything else
        // throws NumberFormatException and aborts onCreate.
        limitPelajaran = Integer.parseInt(absenPrefmanager.getSPNilai("keyLimitcourse"));
        maxLengthPelajarannm = Integer.parseInt(absenPrefmanager.getSPNilai("keyMaxlengthcoursenm"));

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

        recycleViewList.setLayoutManager(new LinearLayoutManager(pelajaranActivity));
        // The adapter is built on the shared list here, but it is only attached to the
        // RecyclerView by setAdapter inside the loaders.
        pelajaranAdapter = new PelajaranAdapter(pelajaranActivity, pelajaranDataList);
        pelajaranAdapter.setClickListener(pelajaranActivity);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit. Setting the text to "" also fires this and restores the
                // full list.
                filterByName(s.toString());
            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining or losing focus on the search box collapses an open menu first.
                if (isRotate) {
                    fabOption.performClick();
                }
                if (!hasFocus) {
                    // Losing focus, for example through coordinatorLayout.clearFocus() on a list
                    // touch, closes the soft keyboard.
                    hideKeyboard(view);
                }
            }
        });

        imgClearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, so the adapter returns to the
                // unfiltered list.
                edtSearch.setText("");
            }
        });

        fabOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the toggled state to rotateFab and stores the value it returns as the new
                // menu state.
                isRotate = ViewAnimation.rotateFab(view, !isRotate);
                if (isRotate) {
                    ViewAnimation.showIn(fabRefresh);
                    ViewAnimation.showIn(fabAdd);
                    // When opening, the label cards appear 100 ms after the buttons start showing.
                    // When closing, they are hidden at once.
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
                // klikBtnAdd and klikBtnRefresh both collapse the menu themselves with
                // fabOption.performClick().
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
                // Saving the first visible row here lets a later reload return to roughly the same
                // place.
                position = getCurrentItem();
            }
        });

        recycleViewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the list collapses the menu and clears focus from the search box.
                if (isRotate) {
                    fabOption.performClick();
                }
                coordinatorLayout.clearFocus();
                // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls
                // and delivers item clicks.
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
        ViewAnimation.init(fabAdd);

        CPublic.showAdsBanner(mAdView, strShowAds);
    }

    /**
     * Ambil data
     */
    private void ambilDataPelajaran() {
        // Only "Y", in any letter case, uses SQLite; every other value, including empty, goes to
        // the server.
        if (strSyncdata.equalsIgnoreCase("Y"))
            ambilDataCourseSqlite();
        else
            ambilDataCourseServer();
    }

    /**
     * Ambil data dari server
     */
    private void ambilDataCourseServer() {
        // The loading dialog is closed in both the success and error listeners.
        cPublic.showLoadingDialog(pelajaranActivity, "", cPublic.strPleasewait);
        // Cleared before the request, so the list stays empty until the response arrives.
        pelajaranDataList.clear();
        // A new request queue is created on every call, including each refresh.
        RequestQueue queue = Volley.newRequestQueue(pelajaranActivity);
        String strUrlmenu = cPublic.strUrlserver + "admin/mobile_course/get_datacourse";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strUrlmenu,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cPublic.closeLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server sends the literal text "null" for dataInfo or
                            // dataPelajaran when there is nothing to show; both are tested
                            // case-insensitively.
                            String dataIsi = jsonObject.getString("dataInfo");
                            if (!dataIsi.equalsIgnoreCase("null")) {
                                jsonObject = new JSONObject(dataIsi);
                                String strPelajaranData = jsonObject.getString("dataPelajaran");
                                String strTotal = jsonObject.getString("totalPelajaran");
                                // Limits from the server replace the preference values read in
                                // allElement, for the rest of this screen's life.
                                maxLengthPelajarannm = jsonObject.getInt("maxLengthPelajarannm");
                                limitPelajaran = jsonObject.getInt("limitPelajaran");

                                if (!strPelajaranData.equalsIgnoreCase("null")) {
                                    PelajaranData pelajaranData;
                                    JSONArray jsonArray = new JSONArray(strPelajaranData);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonObject = jsonArray.getJSONObject(i);
                                        pelajaranData = new PelajaranData();
                                        pelajaranData.setPelajaranId(jsonObject.getString("pelajaranId"));
                                        pelajaranData.setPelajaranNama(jsonObject.getString("pelajaranNama"));
                                        pelajaranData.setPelajaranAktif(jsonObject.getString("pelajaranAktif"));
                                        pelajaranDataList.add(pelajaranData);
                                    }
                                    // tvTotal is updated only when course data is present;
                                    // otherwise it keeps its previous value and the list stays
                                    // empty.
                                    tvTotal.setText(strTotal);
                                }
                            }
                            // Notifies, scrolls to the saved position, then sets the adapter,
                            // which attaches it on the first load.
                            pelajaranAdapter.notifyDataSetChanged();
                            recycleViewList.scrollToPosition(position);
                            recycleViewList.setAdapter(pelajaranAdapter);
                            // Resets the search so the freshly loaded full list is shown rather
                            // than an old filter.
                            edtSearch.setText("");
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException: " + e.toString());
                            Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + error.getMessage());
                        Toast.makeText(pelajaranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headersSys = new HashMap<String, String>();
                // The stored token travels as a "Token" header on the POST.
                headersSys.put("Token", strTokenkey);
                return headersSys;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Asks for inactive entries too, so inactive courses appear in the list and can be
                // edited.
                params.put("kelas_shownonaktif", "Y");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        // 30 000 ms timeout with Volley's default retry count. A backoff multiplier of 1.0 keeps
        // each retry at 30 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Ambil data di sqlite
     */
    public void ambilDataCourseSqlite() {
        cPublic.showLoadingDialog(pelajaranActivity, "", cPublic.strPleasewait);
        DatabaseHelper databaseHelper = new DatabaseHelper(pelajaranActivity);
        pelajaranDataList.clear();

        // Sort order: a name exactly '0' comes first, then names whose leading number is above 0,
        // ordered numerically, then the rest alphabetically. SQLite treats "10A"+0 as 10 and
        // "Math"+0 as 0. Example: "Math", "10", "2", "0" sort as "0", "2", "10", "Math".
        String strSql = "SELECT * FROM " + "mst_course" +
                " WHERE " + "admin_idcode" + " = ? " +
                "ORDER BY (course_name = '0') DESC, (course_name+0 > 0) DESC, course_name+0 ASC, course_name ASC;";
        // Rows are limited to the admin id code stored under keyCheckboxarray.
        cursor = databaseHelper.getReadableDatabase().rawQuery(strSql, new String[]{strAdminIdCode});

        // The count comes from the cursor before the loop, so tvTotal always matches the rows
        // loaded here.
        tvTotal.setText(String.valueOf(cursor.getCount()));

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // Reads by column position from SELECT *, so it relies on the table's first three
            // columns being id, name and active flag, in that order.
            String pelajaranId = cursor.getString(0);
            String pelajaranNama = cursor.getString(1);
            String pelajaranAktif = cursor.getString(2);

            PelajaranData pelajaranData = new PelajaranData();
            pelajaranData.setPelajaranId(pelajaranId);
            pelajaranData.setPelajaranNama(pelajaranNama);
            pelajaranData.setPelajaranAktif(pelajaranAktif);
            pelajaranDataList.add(pelajaranData);
        }
        cursor.close();

        // The query runs on the calling thread; the dialog shown above is closed only after the
        // list is rebuilt.
        pelajaranAdapter.notifyDataSetChanged();
        recycleViewList.scrollToPosition(position);
        recycleViewList.setAdapter(pelajaranAdapter);
        cPublic.closeLoadingDialog();
        // Clears the search so the refreshed full list is displayed.
        edtSearch.setText("");
    }

    /**
     * Fitur button back
     */
    public void backPressed(View view) {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(View view, int position) {
        positionNow = position;
        // Reads from the adapter's list because the displayed rows may be a filtered subset with
        // different indexes.
        klikBtnEdit(pelajaranAdapter.getPelajaranDataList().get(position));
        if (isRotate) {
            fabOption.performClick();
        }
    }

    /**
     * Cari nama
     */
    public void filterByName(String text) {
        // Case-insensitive substring match; empty text matches every course. The result is a new
        // list, so pelajaranDataList is never narrowed.
        List<PelajaranData> temp = new ArrayList();
        for (PelajaranData d : pelajaranDataList) {
            if (d.getPelajaranNama().toLowerCase().contains(text.toLowerCase())) {
                temp.add(d);
            }
        }
        pelajaranAdapter.updateList(temp);
    }

    private int getCurrentItem(){
        // Assumes the LinearLayoutManager set in allElement. When no row is visible, the result is
        // RecyclerView.NO_POSITION (-1).
        return ((LinearLayoutManager)recycleViewList.getLayoutManager())
                .findFirstVisibleItemPosition();
    }

    /**
     * Button edit
     */
    private void klikBtnEdit(PelajaranData pelajaranDataEdit) {
        showDialognew("edit", pelajaranDataEdit);
    }

    /**
     * Button add
     */
    private void klikBtnAdd() {
        // Add is only reachable from the open menu, so this click collapses it.
        fabOption.performClick();
        // Uses the displayed total, not the list size. Example: limit 20 and tvTotal "20" gives 20
        // >= 20, so the limit message shows and no dialog opens.
        int intTotal = Integer.parseInt(String.valueOf(tvTotal.getText()));
        if (intTotal >= limitPelajaran) {
            // The message is formatted with the limit value.
            String strPesan = pelajaranActivity.getResources().getString(R.string.course_limitlist, limitPelajaran);
            CPublic.showDialogAllow(pelajaranActivity, cPublic.strInformation, "", strPesan);
        } else {
            showDialognew("new", null);
        }
    }

    /**
     * Button refresh
     */
    private void klikBtnRefresh() {
        fabOption.performClick();
        // Reloads from whichever source the sync flag selects.
        ambilDataPelajaran();
    }

    /**
     * Tampilkan dialog edit / new pelajaran
     */
    private void showDialognew(String statusNewEdit, PelajaranData pelajaranData) {
        // Builds a fresh dialog on every call. statusNewEdit is "new" for adding; any other value
        // means edit and requires a non-null pelajaranData.
        final Dialog dialogNew = new Dialog(pelajaranActivity);
        dialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNew.setContentView(R.layout.dialog_coursenew);

        final EditText edtNama = dialogNew.findViewById(R.id.edtFullnm);
        final LinearLayout linAktif = dialogNew.findViewById(R.id.linAktif);
        final TextView tvAktif = dialogNew.findViewById(R.id.tvAktif);
        final Switch swAktif = dialogNew.findViewById(R.id.swAktif);
        final CardView cvDelete = dialogNew.findViewById(R.id.cvDelete);
        final CardView cvSave = dialogNew.findViewById(R.id.cvSave);
        final Button btnClose = dialogNew.findViewById(R.id.btnClose);

        if (statusNewEdit.equalsIgnoreCase("new")) {
            edtNama.setText("");
            // New courses hide the active toggle and delete button, since neither applies yet.
            linAktif.setVisibility(View.GONE);
            cvDelete.setVisibility(View.GONE);
        } else {
            edtNama.setText(pelajaranData.getPelajaranNama());
            // Only "N", in any letter case, counts as inactive; every other value shows yes and
            // checks the switch.
            tvAktif.setText(pelajaranData.getPelajaranAktif().equalsIgnoreCase("N") ? cPublic.strNo : cPublic.strYes);
            swAktif.setChecked(!pelajaranData.getPelajaranAktif().equalsIgnoreCase("N"));
            linAktif.setVisibility(View.VISIBLE);
            cvDelete.setVisibility(View.VISIBLE);
        }

        swAktif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label tracks the switch, and save reads the label text rather than the
                // switch to decide "Y" or "N".
                tvAktif.setText(isChecked ? cPublic.strYes : cPublic.strNo);
            }
        });
        // Applies the length cap, which may already come from the last server response.
        CPublic.textMaxlength(pelajaranActivity, edtNama, maxLengthPelajarannm);

        //fitur btn delete
        cvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(pelajaranActivity);
                builder.setTitle(cPublic.strConfirmation);
                builder.setMessage(cPublic.strSure)
                        .setCancelable(false)
                        .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialogNew.dismiss();
                                // Closes the edit dialog, then hands the course to
                                // PelajaranTransacData.delete for removal.
                                new PelajaranTransacData().delete(pelajaranData);
                            }
                        })
                        .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });

        //fitur btn close
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogNew.dismiss();
            }
        });

        //fitur btn save
        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel stays true only when the name passes validation; false stops the save.
                Boolean cancel = true;
                edtNama.setError(null);

                // A name that is empty or only whitespace fails, and the error is shown on the
                // field.
                if (edtNama.getText().toString().trim().equalsIgnoreCase("")) {
                    edtNama.requestFocus();
                    edtNama.setError(cPublic.strFieldempty);
                    cancel = false;
                }

                if (cancel.equals(true)) {
                    // The saved name is the raw text, not trimmed. Only the emptiness test trims
                    // it.
                    String strNamaNew = String.valueOf(edtNama.getText());
                    String strAktif = "N";

                    // In server mode, existence checks go to PelajaranTransacData and this dialog
                    // is not dismissed here.
                    if (strSyncdata.equalsIgnoreCase("N")) {
                        if (statusNewEdit.equalsIgnoreCase("new")) {
                            new PelajaranTransacData().requestCekEksisNew(strNamaNew);
                        } else {
                            // Active becomes "N" only when the label equals strNo; otherwise "Y".
                            strAktif = tvAktif.getText().toString().equalsIgnoreCase(cPublic.strNo) ? "N" : "Y";
                            new PelajaranTransacData().requestCekEksisEdit(pelajaranData, String.valueOf(edtNama.getText()), strAktif);
                        }
                    } else {
                        if (statusNewEdit.equalsIgnoreCase("new")) {
                            // A new course passes an empty id, while the edit path below passes
                            // the course's own id along with the name.
                            String strCekeksis = crudCourse.cekCourseEksis("", strNamaNew);
                            // "Y" means a matching name was found. The user is warned but may
                            // still continue saving.
                            if (strCekeksis.equalsIgnoreCase("Y")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(pelajaranActivity);
                                builder.setTitle(cPublic.strConfirmation);
                                builder.setMessage(pelajaranActivity.getResources().getString(R.string.course_saveeksis))
                                        .setCancelable(false)
                                        .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialogNew.dismiss();
                                                // Also dismisses the dialog field, which normally
                                                // holds this same dialog because showDialognew
                                                // assigns it on every call.
                                                pelajaranActivity.dialog.dismiss();
                                                new PelajaranTransacData().requestNew(strNamaNew);
                                            }
                                        })
                                        .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                dialogNew.dismiss();
                                new PelajaranTransacData().requestNew(strNamaNew);
                            }
                        } else {
                            String strCekeksis = crudCourse.cekCourseEksis(pelajaranData.getPelajaranId(), strNamaNew);
                            strAktif = tvAktif.getText().toString().equalsIgnoreCase(cPublic.strNo) ? "N" : "Y";

                            if (strCekeksis.equalsIgnoreCase("Y")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(pelajaranActivity);
                                builder.setTitle(cPublic.strConfirmation);
                                // strAktif is reassigned above, so this separate copy is what the
                                // anonymous listener captures.
                                String finalStrAktif = strAktif;
                                builder.setMessage(pelajaranActivity.getResources().getString(R.string.course_saveeksis))
                                        .setCancelable(false)
                                        .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialogNew.dismiss();
                                                pelajaranActivity.dialog.dismiss();
                                                new PelajaranTransacData().requestEdit(pelajaranData, strNamaNew, finalStrAktif);
                                            }
                                        })
                                        .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                dialogNew.dismiss();
                                new PelajaranTransacData().requestEdit(pelajaranData, strNamaNew, strAktif);
                            }
                        }
                    }
                }
            }
        });

        // Stretches the dialog to full width; its height wraps its content.
        dialogNew.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Outside taps and back do not close it. Only close, save or delete paths dismiss it.
        dialogNew.setCancelable(false);
        dialogNew.show();

        // Stored after show so the duplicate-confirm listeners can dismiss it through
        // pelajaranActivity.dialog.
        dialog = dialogNew;
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE
        );
        // Uses the given view's window token, so the view must still be attached when this runs.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
