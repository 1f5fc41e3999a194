/*
 * Shows a month calendar and the NilaiData records for the selected day, read either from the
 * local SQLite tables or from a server endpoint depending on the stored keySyncdata preference,
 * and marks calendar days that have records. onCreate reads preferences and intent extras, turns
 * the start day into the string nilaiTanggal through pilihTanggal, then loads data and attaches
 * listeners; every later reload follows the same path: pick a day, call pilihTanggal, then
 * ambilDataNilai. A floating button toggles a small menu (refresh, month picker, add) whose open
 * state lives in isRotate, and taps on the calendar, list or background collapse it first. The add
 * dialog fills edtRuangkelas, edtMatapelajaran and the kelas/pelajaran selection fields through
 * chooser dialogs, and saving or deleting is handed to NilaiTransacData. Tapping a row finishes
 * this screen and opens NilaisiswaActivity for that record.
 */
package com.syvifen.catatabsen.nilai;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.syvifen.catatabsen.nilai.adapter.NilaiAdapter;
import com.syvifen.catatabsen.nilai.pojo.NilaiData;
import com.syvifen.catatabsen.nilai.transaction.NilaiTransacData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.others.EventDecorator;
import com.syvifen.catatabsen.others.ViewAnimation;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.DatabaseHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NilaiActivity extends AppCompatActivity  implements NilaiAdapter.ItemClickListener {
    public static final String TAG = "Class";
    /**
     * Static reference to the latest created instance, set in allElement and not cleared in this
     * class; the code here also uses it as the Context for dialogs, requests, preferences and the
     * database helper.
     */
    public static  NilaiActivity nilaiActivity;
    public CPublic cPublic;
    AbsenPrefmanager absenPrefmanager;
    DatabaseHelper databaseHelper;

    public String strTokenkey;
    /**
     * Read from the keyCheckboxarray preference and bound as the admin_idcode filter in every
     * SQLite query on this screen.
     */
    public String strAdminIdCode;
    public String strUserlanguage;
    public String strShowAds;
    /**
     * The value "Y" (any case) routes every list, class and course load to SQLite; any other value
     * sends them to the server. Like the other preference strings it is read once in allElement,
     * so a change made while this screen is open is not seen.
     */
    public String strSyncdata;

    /**
     * Starts as now; onCreate moves it to the start day and uses it only to preselect that day in
     * the calendar.
     */
    final Calendar currentDate = Calendar.getInstance();
    /**
     * paramYear/Month/Date come from the intent extras; yearNow/monthNow/dateNow hold the selected
     * day. pilihTanggal sets monthNow to the widget month plus one, while the values taken from
     * extras and from the date picker are 0-based until pilihTanggal overwrites them.
     */
    int paramYear, paramMonth, paramDate, yearNow, monthNow, dateNow;
    /**
     * True while the fab menu is expanded; set only from the return value of
     * ViewAnimation.rotateFab in the fabOption click handler.
     */
    boolean isRotate = false;
    /**
     * Length limits for the add dialog's fields; the class and course limits are replaced on each
     * successful server load of the list, while the info limit stays 250.
     */
    int maxLengthClassroom = 100;
    int maxLengthCourse = 100;
    int maxLengthInfo = 250;
    List<String> monthNameArray;
    String[] listMonthName;
    public NilaiAdapter nilaiAdapter;
    public ArrayList<NilaiData> nilaiDataList;
    /**
     * The selected day as a day/month/year string built by pilihTanggal; both list loaders and
     * requestNewNilai read it, so it must be set before any of them runs.
     */
    String nilaiTanggal;
    /**
     * Selection made in the add dialog; showDialognew resets the ids to the placeholder and the
     * names to "-", and the chooser dialogs overwrite them.
     */
    String kelasId, kelasNama, pelajaranId, pelajaranNama;

    /**
     * Row last tapped in the list or last offered for deletion.
     */
    public int positionNow = 0;
    /**
     * First visible row, updated by the scroll listener whenever the scroll state changes; both
     * loaders scroll back to it after a reload.
     */
    int position;
    /**
     * Days that have records, cleared and refilled on every load and handed to a new
     * EventDecorator.
     */
    public List<CalendarDay> datesTandaList = new ArrayList<>();

    /**
     * Parallel lists: index i of an id list and of its name list describe the same entry, which is
     * how a choice in a chooser dialog maps back to an id.
     */
    ArrayList<String> kelasIdList = new ArrayList<>();
    ArrayList<String> kelasNamaList = new ArrayList<>();
    ArrayList<String> pelajaranIdList = new ArrayList<>();
    ArrayList<String> pelajaranNamaList = new ArrayList<>();

    public CoordinatorLayout coordinatorLayout;
    public MaterialCalendarView calendarView;
    public RecyclerView recycleViewList;
    TextView tvPeriod;
    FloatingActionButton fabOption, fabRefresh, fabPeriod, fabAdd;
    CardView cvRefresh, cvPeriod, cvAdd;
    public Dialog dialog;
    public EditText edtRuangkelas, edtMatapelajaran;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nilai);
        // Order matters: allElement sets the preference strings and nilaiTanggal that
        // ambilDataNilai reads, and the listeners are attached only after the first load has been
        // started.
        allElement();
        ambilDataNilai();
        allListener();
    }

    private void allElement() {
        nilaiActivity  = this;
        cPublic        = new CPublic(nilaiActivity);
        absenPrefmanager   = new AbsenPrefmanager(nilaiActivity);
        databaseHelper  = new DatabaseHelper(nilaiActivity);
        nilaiDataList= new ArrayList<>();

        strTokenkey=absenPrefmanager.getSPNilai("keyToken");
        strAdminIdCode=absenPrefmanager.getSPNilai("keyCheckboxarray");
        strUserlanguage=absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds=absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata=absenPrefmanager.getSPNilai("keySyncdata");

        monthNameArray  = Arrays.asList(getResources().getStringArray(R.array.all_monthname));
        listMonthName   = monthNameArray.toArray(new String[monthNameArray.size()]);


        // getExtras returns null when the intent carries no extras, so callers must pass a Bundle;
        // a key missing from it reads as 0, which the fallback below turns into today's value.
        Bundle extras = getIntent().getExtras();
        paramYear   = extras.getInt("paramYear");
        paramMonth  = extras.getInt("paramMonth");
        paramDate   = extras.getInt("paramDate");

        coordinatorLayout=findViewById(R.id.coordinatorLayout);
        calendarView    =findViewById(R.id.calendarViewT);
        recycleViewList = findViewById(R.id.recycleViewList);
        tvPeriod        = findViewById(R.id.tvPeriod);
        fabOption       = findViewById(R.id.fabOption);
        fabRefresh      = findViewById(R.id.fabRefresh);
        fabPeriod       = findViewById(R.id.fabPeriod);
        fabAdd = findViewById(R.id.fabAdd);
        cvRefresh       = findViewById(R.id.cvRefresh);
        cvPeriod       = findViewById(R.id.cvPeriod);
        cvAdd = findViewById(R.id.cvAdd);
        mAdView = findViewById(R.id.adView);

        // The loaders fill nilaiDataList in place and then notify this adapter; setClickListener
        // routes row taps to onItemClick below.
        recycleViewList.setLayoutManager(new LinearLayoutManager(nilaiActivity));
        nilaiAdapter =new NilaiAdapter(nilaiActivity,nilaiDataList);
        nilaiAdapter.setClickListener(nilaiActivity);


        // Each part falls back to today. The month (0 is January) falls back with the year, so a
        // caller can pass only a year and month and get the current day of the month.
        yearNow = paramYear==0 ? currentDate.get(Calendar.YEAR):paramYear;
        monthNow= paramYear==0? currentDate.get(Calendar.MONTH):paramMonth;
        dateNow = paramDate ==0? currentDate.get(Calendar.DAY_OF_MONTH):paramDate;
        currentDate.set(yearNow,monthNow,dateNow);


        // Weeks start on Sunday and the widget shows a whole month; klikBtnPeriod repeats the same
        // setup when a month is picked.
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        calendarView.setSelectedDate(currentDate.getTime());
        calendarView.setCurrentDate(CalendarDay.from(yearNow,monthNow,dateNow),true);
        // Builds nilaiTanggal for the start day before ambilDataNilai runs in onCreate;
        // CalendarDay.from receives the 0-based month monthNow holds at this point.
        pilihTanggal(CalendarDay.from(yearNow,monthNow,dateNow));

        // Whether the banner is shown is decided by CPublic.showAdsBanner from the keyShowAds
        // preference value.
        CPublic.showAdsBanner(mAdView,strShowAds);


    }
    /**
     * Single entry point for reloading the list and the day marks; both branches clear
     * nilaiDataList and datesTandaList first and read nilaiTanggal, so pilihTanggal must have run
     * before.
     */
    public void ambilDataNilai(){
        if (strSyncdata.equalsIgnoreCase("Y")){
            ambilDataNilaiSqlite();
        }else{
            ambilDataNilaiServer();
        }

    }
    /**
     * Posts nilaiTanggal to the server and rebuilds the rows and marks from the reply, which
     * Volley delivers later on the main thread; the loading dialog is closed in both the success
     * and the error listener.
     */
    private void ambilDataNilaiServer() {
        CPublic.showLoadingDialog(nilaiActivity,"",cPublic.strPleasewait);
        nilaiDataList.clear();
        datesTandaList.clear();
        RequestQueue queue      = Volley.newRequestQueue(nilaiActivity);
        String url              = cPublic.strUrlserver + "admin/mobile_nilai/get_datanilai";

        StringRequest request   = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();

                try {
                    JSONObject jObj     = new JSONObject(response);
                    String dataInfo  = jObj.getString("dataInfo");
                    // dataInfo is a JSON object carried inside the reply: getString gives its
                    // text, and a JSON null reads back as the string "null", which is why this
                    // check, like the ones for dataNilai and dataNilaiEksis, compares against that
                    // string.
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject dataObj   = new JSONObject(dataInfo);
                        String dataNilai    = dataObj.getString("dataNilai");
                        String dataNilaiEksis = dataObj.getString("dataNilaiEksis");
                        // The reply also carries the length limits for the add dialog; a missing
                        // key throws JSONException, which skips the rest of this reply.
                        maxLengthClassroom          = dataObj.getInt("maxLengthClassroom");
                        maxLengthCourse         = dataObj.getInt("maxLengthCourse");


                        if (!dataNilai.equalsIgnoreCase("null")) {
                            // Each element becomes one row; the row stores the class and course
                            // names, not their ids.
                            JSONArray jsonArray = new JSONArray(dataNilai);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);

                                NilaiData nilaiData = new NilaiData();
                                nilaiData.setNilaiId(jsonObj.getString("nilaiId"));
                                nilaiData.setNilaiTanggal(jsonObj.getString("nilaiTanggal"));
                                nilaiData.setNilaiKelas(jsonObj.getString("kelasNama"));
                                nilaiData.setNilaiMatapelaran(jsonObj.getString("pelajaranNama"));
                                nilaiData.setNilaiTugasinfo(jsonObj.getString("nilaiTugasinfo"));

                                nilaiDataList.add(nilaiData);

                            }
                        }
                        if (!dataNilaiEksis.equalsIgnoreCase("null")) {

                            JSONArray jsonArray = new JSONArray(dataNilaiEksis);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    // dataNilaiEksis holds dd/MM/yyyy strings; an element that
                                    // does not parse is logged and skipped, so the remaining marks
                                    // still appear.
                                    Date attendTandaDate= new SimpleDateFormat("dd/MM/yyyy").parse(String.valueOf(jsonArray.get(i)));
                                    CalendarDay attendTandaDay = CalendarDay.from(cPublic.toCalendar(attendTandaDate));
                                    datesTandaList.add(attendTandaDay);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                            // A new decorator is added on each load, built from the list just
                            // filled; invalidateDecorators makes the widget redraw its days.
                            calendarView.addDecorator(new EventDecorator(getResources().getColor(R.color.pink_500), datesTandaList));
                            calendarView.invalidateDecorators();
                        }
                    }
                    nilaiAdapter.notifyDataSetChanged();
                    // position is the first visible row saved by the scroll listener, so a reload
                    // tries to return to where the user was; the rows are refreshed even when
                    // dataInfo was "null", which leaves an empty list.
                    recycleViewList.scrollToPosition(position);
                    recycleViewList.setAdapter(nilaiAdapter);

                } catch (JSONException e) {
                    // A malformed reply or missing key lands here; rows added before the failure
                    // stay in nilaiDataList, but the adapter is not notified of them.
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();

                }

            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, and timeouts after the retry set below, end here; the lists
                // cleared before the request stay empty.
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders()   {
                // Every request from this screen sends the stored token in a Token header.
                Map<String,String> mapHeader= new HashMap<String, String>();
                mapHeader.put("Token",strTokenkey);
                return mapHeader;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form body, so whatever nilaiTanggal holds
                // at that moment is sent, in day/month/year form.
                Map<String, String> params = new HashMap<>();
                params.put("nilai_tanggal", nilaiTanggal);
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        // 30 s timeout with one retry; with Volley's default backoff multiplier of 1 the retry's
        // timeout becomes 30000 + 30000 × 1 = 60000 ms. The class and course requests below keep
        // Volley's default policy.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
    /**
     * Same result as the server path, read from the local tables for the current admin_idcode; it
     * runs synchronously on the main thread, so the loading dialog opens and closes within this
     * one call.
     */
    private void ambilDataNilaiSqlite() {
        CPublic.showLoadingDialog(nilaiActivity,"",cPublic.strPleasewait);

        nilaiDataList.clear();
        datesTandaList.clear();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateParse = null;
        try {
            dateParse = dateFormat.parse(nilaiTanggal);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The table stores days as yyyy-MM-dd, so the selected day is re-formatted: 14/08/YYYY
        // gives tanggalDb YYYY-08-14 and tahunDb YYYY.
        DateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat formatYear = new SimpleDateFormat("yyyy");
        String tanggalDb = formatDate.format(dateParse);
        String tahunDb = formatYear.format(dateParse);

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Rows for exactly the selected day, in id order; the day and admin code are bound as
        // arguments rather than spliced into the SQL.
        String sqlQuery = "SELECT * FROM " + "mst_nilai"
                + " WHERE " + "nilai_tanggal"      + " = ? AND "+ "admin_idcode"+ " = ? "
                + "ORDER BY nilai_id ASC" + " ;";

        Cursor cursor = db.rawQuery(sqlQuery, new String[]{tanggalDb, strAdminIdCode});
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // Columns are read by position (id, day, class id, class name, course id, course name,
            // info), so this loop depends on mst_nilai's column order.
            String nilaiId           = cursor.getString(0);
            // Shadows the field; this is the stored yyyy-MM-dd value of the row. The list item gets
            // the selected day string (the same day, dd/MM/yyyy), which delete parses and sends.
            String nilaiTanggal      = cursor.getString(1);
            String nilaiKelasId      = cursor.getString(2);
            String nilaiKelasNama    = cursor.getString(3);
            String nilaiPelajaranId  = cursor.getString(4);
            String nilaiPelajaranNama= cursor.getString(5);
            String nilaiTugasinfo  = cursor.getString(6);

            NilaiData nilaiData = new NilaiData();
            nilaiData.setNilaiId(nilaiId);
            nilaiData.setNilaiTanggal(this.nilaiTanggal);
            nilaiData.setNilaiKelas(nilaiKelasNama);
            nilaiData.setNilaiMatapelaran(nilaiPelajaranNama);
            nilaiData.setNilaiTugasinfo(nilaiTugasinfo);

            nilaiDataList.add(nilaiData);

        }
        nilaiAdapter.notifyDataSetChanged();
        recycleViewList.scrollToPosition(position);
        recycleViewList.setAdapter(nilaiAdapter);

        //tanda
        Cursor cursorTahun = db.rawQuery("SELECT DISTINCT(" + "nilai_tanggal"
                + ") FROM " + "mst_nilai"
                + " WHERE strftime('%Y'," + "nilai_tanggal" + ") = ? AND " + "admin_idcode" + " = ? ;", new String[]{tahunDb, strAdminIdCode});
        for (int i = 0; i < cursorTahun.getCount(); i++) {
            cursorTahun.moveToPosition(i);
            String tandaTanggalDb = cursorTahun.getString(0);
            try {
                Date attendTandaDate= new SimpleDateFormat("yyyy-MM-dd").parse(tandaTanggalDb);
                CalendarDay attendTandaDay = CalendarDay.from(cPublic.toCalendar(attendTandaDate));
                datesTandaList.add(attendTandaDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        calendarView.addDecorator(new EventDecorator(getResources().getColor(R.color.pink_500), datesTandaList));
        calendarView.invalidateDecorators();

        // Closes the helper's database; the next getReadableDatabase call opens it again.
        databaseHelper.close();



        CPublic.closeLoadingDialog();
    }
    /**
     * Attaches handlers to the calendar, the fab menu, the list and the background; every handler
     * that starts an action first collapses an open menu through fabOption.performClick.
     */
    private void allListener(){
        calendarView.setOnDateChangedListener(new OnDateSelectedListener()
        {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                if(isRotate){
                    fabOption.performClick();
                }
                // Collapse first, then rebuild nilaiTanggal from the tapped day and reload the
                // list and marks for it.
                pilihTanggal(date);
                ambilDataNilai();
            }
        });
        fabOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // rotateFab receives the wanted state and its return value becomes isRotate, so
                // the menu state follows what the animation helper reports.
                isRotate = ViewAnimation.rotateFab(view, !isRotate);
                if(isRotate){

                    ViewAnimation.showIn(fabRefresh);
                    ViewAnimation.showIn(fabPeriod);
                    ViewAnimation.showIn(fabAdd);

                    // The labels appear 100 ms after the buttons start to show, while closing
                    // hides them at once; Handler() binds to the looper of this main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cvAdd.setVisibility(View.VISIBLE);
                            cvPeriod.setVisibility(View.VISIBLE);
                            cvRefresh.setVisibility(View.VISIBLE);

                        }
                    }, 100);
                }else{
                    ViewAnimation.showOut(fabRefresh);
                    ViewAnimation.showOut(fabPeriod);
                    ViewAnimation.showOut(fabAdd);

                    cvAdd.setVisibility(View.GONE);
                    cvPeriod.setVisibility(View.GONE);
                    cvRefresh.setVisibility(View.GONE);

                }


            }
        });

        fabAdd.setOnClickListener(view -> {
            klikBtnAdd();

        });

        fabPeriod.setOnClickListener(view -> {
            klikBtnPeriod();

        });

        fabRefresh.setOnClickListener(view -> {
            klikBtnRefresh();

        });
        // Each label card runs the same action as its fab.
        cvRefresh.setOnClickListener(view -> {
            klikBtnRefresh();
        });
        cvAdd.setOnClickListener(view -> {
            klikBtnAdd();
        });
        cvPeriod.setOnClickListener(view -> {
            klikBtnPeriod();
        });

        recycleViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Saves the first visible row whenever the scroll state changes, for the loaders
                // to scroll back to after a reload.
                position = getCurrentItem();
            }
        });

        recycleViewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isRotate) {
                    fabOption.performClick();
                }

                // Returning false lets the list handle the touch as usual; every touch event
                // reaches this, but performClick runs only while the menu is open, so the menu
                // closes once per opening.
                return false;
            }
        });

        coordinatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background closes an open menu.
                if (isRotate) {
                    fabOption.performClick();
                }
            }
        });

        ViewAnimation.init(fabRefresh);
        ViewAnimation.init(fabPeriod);
        ViewAnimation.init(fabAdd);


    }

    /**
     * Public and taking a View, so it can serve as a click handler; it runs the default back
     * handling.
     */
    public void backPressed(View v) {
        super.onBackPressed();
    }


    @Override
    public void onItemClick(View view, int position) {
        if (isRotate) {
            fabOption.performClick();
        }
        positionNow = position;
        // Reads the row from the adapter's list, indexed by the adapter position passed in.
        NilaiData nilaiData = (NilaiData) nilaiAdapter.getNilaiDataList().get(position);

        // This screen is finished before the next one starts; the selected day, with monthNow as
        // set by pilihTanggal, is passed along under paramYear, paramMonth and paramDate, the same
        // keys onCreate reads.
        finish();

        Bundle bundle = new Bundle();
        Intent intent = new Intent(nilaiActivity, NilaisiswaActivity.class);
        bundle.putString("nilaiId", nilaiData.getNilaiId());
        bundle.putInt("paramYear", yearNow);
        bundle.putInt("paramMonth", monthNow);
        bundle.putInt("paramDate", dateNow);
        intent.putExtras(bundle);
        startActivity(intent);



    }
    private int getCurrentItem() {
        // Relies on the LinearLayoutManager set in allElement; gives -1 (RecyclerView.NO_POSITION)
        // when no row is visible, e.g. for an empty list.
        return ((LinearLayoutManager) recycleViewList.getLayoutManager()).findFirstVisibleItemPosition();
    }
    private void klikBtnRefresh(){
        // performClick toggles the menu; these helpers are reached from the expanded menu, where
        // the toggle closes it before the action runs.
        fabOption.performClick();
        ambilDataNilai();
    }
    private void klikBtnAdd(){
        fabOption.performClick();
        showDialognew();
    }
    /**
     * Copies the chosen day into the date fields and builds nilaiTanggal in day/month/year order,
     * with the month stored as the widget month plus one: day 5 of widget month 2 gives dateNow 5
     * and monthNow 3, and the string holds day 5, then month 3, then the year.
     */
    private void pilihTanggal(CalendarDay date){
        yearNow     = date.getYear();
        monthNow    = date.getMonth()+1;
        dateNow     = date.getDay();
        nilaiTanggal  = CPublic.zeroFill("2",dateNow)+"/"+ CPublic.zeroFill("2",monthNow)+"/"+yearNow;
    }

    void klikBtnPeriod(){
        fabOption.performClick();
        // The picker starts on the day currently selected in the calendar; Calendar.MONTH is
        // 0-based, which is what DatePickerDialog expects.
        Calendar cal      = calendarView.getSelectedDate().getCalendar();
        String strDay     = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String strMonth   = String.valueOf(cal.get(Calendar.MONTH));
        String strYear    = String.valueOf(cal.get(Calendar.YEAR));

        int day = Integer.parseInt(strDay);
        int month = Integer.parseInt(strMonth);
        int year = Integer.parseInt(strYear);

        DatePickerDialog datePickerDialog = new DatePickerDialog(nilaiActivity,
                DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int yearNow, final int monthNow, final int dateNow) {
                // The picker reports a 0-based month; these assignments are overwritten a few
                // lines below by pilihTanggal, which stores the month plus one.
                NilaiActivity.this.yearNow = yearNow;
                NilaiActivity.this.monthNow = monthNow;
                NilaiActivity.this.dateNow = dateNow;

                // Starts from now and changes month, year and day; Calendar resolves the fields
                // when get is called.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MONTH, monthNow);
                calendar.set(Calendar.YEAR, yearNow);
                calendar.set(Calendar.DAY_OF_MONTH, dateNow);

                calendarView.state().edit()
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setCalendarDisplayMode(CalendarMode.MONTHS)
                        .commit();
                calendarView.setSelectedDate(calendar.getTime());
                calendarView.setCurrentDate(CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)), true);
                // CalendarDay receives the 0-based month from calendar; the day comes from the
                // value the picker still holds although its column is hidden, and the list and
                // marks then reload for that day.
                pilihTanggal(CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
                ambilDataNilai();
            }
        }, year, month, day) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // hide the day column so only month and year can be picked
                getDatePicker().findViewById(getResources().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
            }
        };

        datePickerDialog.setTitle(getString(R.string.hadir_choosemonth));
        datePickerDialog.show();
    }

    /**
     * Builds the add dialog anew each time; it has no title bar, back and outside taps do not
     * close it, so it ends only through the close button or a valid save.
     */
    private void showDialognew() {
        final Dialog dialog = new Dialog(nilaiActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_nilainew);

        // These are fields rather than locals because the chooser dialogs write the chosen names
        // into them, so the choosers depend on this dialog having been built.
        edtRuangkelas    = dialog.findViewById(R.id.edtRuangkelas);
        edtMatapelajaran = dialog.findViewById(R.id.edtMatapelajaran);
        EditText edtTaskinfo   = dialog.findViewById(R.id.edtTaskinfo);

        CardView cvDelete       = dialog.findViewById(R.id.cvDelete);
        CardView cvSave         = dialog.findViewById(R.id.cvSave);
        Button btnClose         = dialog.findViewById(R.id.btnClose);

        // Placeholder id and "-" mean nothing chosen yet; the class must be changed before saving,
        // while the course may stay at the placeholder and is then sent as such.
        kelasId         = "00000000000";
        kelasNama       = "-";
        pelajaranId     = "00000000000";
        pelajaranNama   = "-";

        edtRuangkelas.setText("-");
        edtMatapelajaran.setText(pelajaranNama);
        edtTaskinfo.setText("");

        // A new record has nothing to delete, so the delete card is hidden.
        cvDelete.setVisibility(View.GONE);
        // The class and course limits are those last sent by a server list load, or the defaults
        // of 100 when the data came from SQLite.
        CPublic.textMaxlength(nilaiActivity,edtRuangkelas,maxLengthClassroom);
        CPublic.textMaxlength(nilaiActivity,edtMatapelajaran,maxLengthCourse);
        CPublic.textMaxlength(nilaiActivity,edtTaskinfo,maxLengthInfo);
        // TYPE_NULL keeps the keyboard away, so the field is filled only through the chooser
        // opened on click.
        edtRuangkelas.setInputType(InputType.TYPE_NULL);
        edtRuangkelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ambilDataKelas();
            }
        });
        edtMatapelajaran.setInputType(InputType.TYPE_NULL);
        edtMatapelajaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ambilDataPelajaran();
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
                Boolean valid           = true;

                edtRuangkelas.setError(null);
                edtMatapelajaran.setError((null));

                // Only the class is checked: the text "-", whether untouched or from choosing the
                // "-" entry, counts as no class; course and info may stay as they are.
                if (edtRuangkelas.getText().toString().trim().equalsIgnoreCase("-")) {
                    edtRuangkelas.setError(cPublic.strFieldempty);
                    valid = false;
                }
                if (valid.equals(true)) {
                    dialog.dismiss();
                    // The dialog is dismissed first and saving is handed to NilaiTransacData with
                    // the day string and the chosen ids.
                    NilaiTransacData nilaiTransacData=new NilaiTransacData();
                    nilaiTransacData.requestNewNilai(nilaiTanggal,kelasId,pelajaranId,String.valueOf(edtTaskinfo.getText()));
                }
            }
        });
        // Full screen width, height wrapping the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
        this.dialog=dialog;
    }

    /**
     * Opens the class chooser from the local table or the server, by the same sync preference as
     * the list.
     */
    public void ambilDataKelas() {
        if (strSyncdata.equalsIgnoreCase("Y")){
            ambilDataKelasSqlite();
        }else{
            ambilDataKelasServer();
        }
    }
    /**
     * Lists active classes for this admin_idcode with a "-" entry carrying the placeholder id
     * first, as a single-choice dialog; with no rows a toast is shown and the previous lists stay
     * as they were.
     */
    private void ambilDataKelasSqlite() {
        final String strAll = nilaiActivity.getResources().getString(R.string.all_student);
        CPublic.showLoadingDialog(nilaiActivity, "", cPublic.strPleasewait);

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Sorts a name "0" first, then names starting with a positive number in numeric order,
        // then the rest alphabetically: "0", "2B", "10A", "Alpha" come out in that order, since
        // "2B"+0 is 2, "10A"+0 is 10 and "Alpha"+0 is 0.
        String sqlQuery = "SELECT * FROM " + "mst_kelas"
                + " WHERE " + "kelas_aktif" + " = ? AND "+ "admin_idcode"+ " = ? "
                + "ORDER BY (kelas_nama = '0') DESC, (kelas_nama+0 > 0) DESC, kelas_nama+0 ASC, kelas_nama ASC"
                + " ;";
        // Only rows with kelas_aktif "Y" are offered.
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{"Y", strAdminIdCode});

        if (cursor.getCount() > 0) {
            kelasIdList.clear();
            kelasNamaList.clear();

            kelasIdList.add("00000000000");
            kelasNamaList.add("-");
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Column 0 is read as the id and column 1 as the name.
                String kelasId = cursor.getString(0);
                String kelasNama = cursor.getString(1);

                kelasIdList.add(kelasId);
                kelasNamaList.add(kelasNama);
            }

            String[] listKelasidDisp = kelasIdList.toArray(new String[kelasIdList.size()]);
            final String[] listKelasnamaDisp = kelasNamaList.toArray(new String[kelasNamaList.size()]);

            //Setting Up Title
            TextView title = new TextView(nilaiActivity);
            title.setText(nilaiActivity.getResources().getString(R.string.all_chooseclass));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 20, 0, 20);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);

            final AlertDialog.Builder dialog = new AlertDialog.Builder(nilaiActivity, R.style.AlertDialogTheme);
            dialog.setCustomTitle(title);
            // Preselects the entry whose name matches the field text, so "-" checks the
            // placeholder at index 0, and indexOf gives -1 when nothing matches, which leaves no
            // entry checked; choosing stores the entry's id and name and closes the chooser.
            dialog.setSingleChoiceItems(listKelasnamaDisp, Arrays.asList(listKelasnamaDisp).indexOf(edtRuangkelas.getText().toString()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    kelasId = listKelasidDisp[which];
                    kelasNama = listKelasnamaDisp[which];
                    edtRuangkelas.setText(kelasNama);
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            // The button only closes the chooser, so the previous choice stays.
            dialog.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        } else {
            Toast.makeText(nilaiActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }

        CPublic.closeLoadingDialog();
    }
    /**
     * Same chooser filled from the server reply; no "-" entry is added here, so the field's
     * initial "-" matches nothing and no row is preselected. When dataInfo or dataKelas is "null"
     * the loading dialog closes and nothing else is shown.
     */
    public void ambilDataKelasServer() {
        CPublic.showLoadingDialog(nilaiActivity,"",cPublic.strPleasewait);
        RequestQueue queue      = Volley.newRequestQueue(nilaiActivity);
        String url              = cPublic.strUrlserver + "admin/mobile_class/get_menukelas";

        StringRequest request   = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the whole reply at debug level.
                Log.d(TAG, "Response: " + response);
                CPublic.closeLoadingDialog();

                try {
                    JSONObject jObj     = new JSONObject(response);
                    String dataInfo  = jObj.getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject dataObj   = new JSONObject(dataInfo);
                        String dataKelas    = dataObj.getString("dataKelas"); //data Kelas
                        if (!dataKelas.equalsIgnoreCase("null")) {
                            // The lists are replaced only when the reply carries class data.
                            kelasIdList.clear();
                            kelasNamaList.clear();
                            JSONArray jsonArray = new JSONArray(dataKelas);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);

                                kelasIdList.add(jsonObj.getString("kelasId"));
                                kelasNamaList.add(jsonObj.getString("kelasNama"));

                            }
                            //Setting Up Title
                            TextView title = new TextView(nilaiActivity);
                            title.setText(nilaiActivity.getResources().getString(R.string.all_chooseclass));
                            title.setGravity(Gravity.CENTER);
                            title.setPadding(0, 20, 0, 20);
                            title.setTextSize(18);
                            title.setTextColor(Color.BLACK);
                            title.setTypeface(null, Typeface.BOLD);

                            final AlertDialog.Builder dialog = new AlertDialog.Builder(nilaiActivity, R.style.AlertDialogTheme);
                            dialog.setCustomTitle(title);

                            final String[] listKelasidDisp = kelasIdList.toArray(new String[kelasIdList.size()]);
                            final String[] listKelasnamaDisp = kelasNamaList.toArray(new String[kelasNamaList.size()]);

                            dialog.setSingleChoiceItems(listKelasnamaDisp, Arrays.asList(listKelasnamaDisp).indexOf(edtRuangkelas.getText().toString()), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    kelasId         = listKelasidDisp[which];
                                    kelasNama       = listKelasnamaDisp[which];
                                    edtRuangkelas.setText(kelasNama);
                                    dialog.dismiss();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            final AlertDialog alertDialog = dialog.create();
                            alertDialog.show();
                        }

                    }

                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + error.getMessage());
                        Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            public Map<String, String> getHeaders()   {
                Map<String,String> mapHeader= new HashMap<String, String>();
                mapHeader.put("Token",strTokenkey);
                return mapHeader;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        // Sent with Volley's default retry policy, unlike the list request.
        queue.add(request);
    }

    /**
     * Course chooser, with the same routing and dialog pattern as the class chooser.
     */
    private void ambilDataPelajaran() {
        if (strSyncdata.equalsIgnoreCase("Y")){
            ambilDataPelajaranSqlite();
        }else{
            ambilDataPelajaranServer();
        }
    }
    /**
     * Lists active rows of mst_course for this admin_idcode with the "-" placeholder entry first,
     * sorted by the same rule as the class list, applied to course_name; with no rows a toast is
     * shown and the previous lists stay.
     */
    private void ambilDataPelajaranSqlite() {
        CPublic.showLoadingDialog(nilaiActivity,"",cPublic.strPleasewait);


        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String sqlQuery = "SELECT * FROM " + "mst_course"
                + " WHERE " + "course_aktif" + " = ? AND "+ "admin_idcode"+ " = ? "
                + "ORDER BY (course_name = '0') DESC, (course_name+0 > 0) DESC, course_name+0 ASC, course_name ASC"
                + " ;";
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{"Y", strAdminIdCode});

        if (cursor.getCount() > 0) {
            pelajaranIdList.clear();
            pelajaranNamaList.clear();

            pelajaranIdList.add("00000000000");
            pelajaranNamaList.add("-");

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String pelajaranId = cursor.getString(0);
                String pelajaranNama = cursor.getString(1);

                pelajaranIdList.add(pelajaranId);
                pelajaranNamaList.add(pelajaranNama);
            }
            //Setting Up Title
            TextView title = new TextView(nilaiActivity);
            title.setText(nilaiActivity.getResources().getString(R.string.all_choosecourse));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 20, 0, 20);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);


            final AlertDialog.Builder dialog = new AlertDialog.Builder(nilaiActivity, R.style.AlertDialogTheme);
            dialog.setCustomTitle(title);

            final String[] listCourseidDisp = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
            final String[] listCoursenamaDisp = pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);

            // With the field at "-" the placeholder entry at index 0 is checked.
            dialog.setSingleChoiceItems(listCoursenamaDisp, Arrays.asList(listCoursenamaDisp).indexOf(edtMatapelajaran.getText().toString()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pelajaranId         = listCourseidDisp[which];
                    pelajaranNama       = listCoursenamaDisp[which];
                    edtMatapelajaran.setText(pelajaranNama);
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }else{
            Toast.makeText(nilaiActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }

        CPublic.closeLoadingDialog();
    }
    /**
     * Server version of the course chooser; it adds the "-" placeholder entry first, like the
     * SQLite version, and shows nothing when dataInfo or dataPelajaran is "null".
     */
    public void ambilDataPelajaranServer() {
        CPublic.showLoadingDialog(nilaiActivity,"",cPublic.strPleasewait);
        RequestQueue queue      = Volley.newRequestQueue(nilaiActivity);

        String url = cPublic.strUrlserver + "admin/mobile_course/get_menucourse";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                CPublic.closeLoadingDialog();

                try {
                    JSONObject jObj     = new JSONObject(response);
                    String dataInfo     = jObj.getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject dataObj      = new JSONObject(dataInfo);
                        String dataPelajaran    = dataObj.getString("dataPelajaran");

                        if (!dataPelajaran.equalsIgnoreCase("null")) {
                            pelajaranIdList.clear();
                            pelajaranNamaList.clear();

                            pelajaranIdList.add("00000000000");
                            pelajaranNamaList.add("-");

                            JSONArray jsonArray = new JSONArray(dataPelajaran);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);

                                pelajaranIdList.add(jsonObj.getString("pelajaranId"));
                                pelajaranNamaList.add(jsonObj.getString("pelajaranNama"));

                            }
                            TextView title = new TextView(nilaiActivity);
                            title.setText(nilaiActivity.getResources().getString(R.string.all_choosecourse));
                            title.setGravity(Gravity.CENTER);
                            title.setPadding(0, 20, 0, 20);
                            title.setTextSize(18);
                            title.setTextColor(Color.BLACK);
                            title.setTypeface(null, Typeface.BOLD);


                            final AlertDialog.Builder dialog = new AlertDialog.Builder(nilaiActivity, R.style.AlertDialogTheme);
                            dialog.setCustomTitle(title);
                            final String[] listCourseidDisp = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
                            final String[] listCoursenamaDisp = pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);

                            dialog.setSingleChoiceItems(listCoursenamaDisp, Arrays.asList(listCoursenamaDisp).indexOf(edtMatapelajaran.getText().toString()), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pelajaranId         = listCourseidDisp[which];
                                    pelajaranNama       = listCoursenamaDisp[which];
                                    edtMatapelajaran.setText(pelajaranNama);
                                    dialog.dismiss();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            final AlertDialog alertDialog = dialog.create();
                            alertDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CPublic.closeLoadingDialog();
                        Log.e(TAG, "VolleyError: " + error.getMessage());
                        Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            public Map<String, String> getHeaders()   {
                Map<String,String> mapHeader= new HashMap<String, String>();
                mapHeader.put("Token",strTokenkey);
                return mapHeader;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };

        queue.add(request);
    }

    /**
     * Asks for confirmation before handing the record to NilaiTransacData.deleteNilai; the dialog
     * is not cancelable, so it closes only through its two buttons, and cancelling leaves the
     * record untouched.
     */
    public void klikBtnDelete(final NilaiData nilaiData, int position) {
        this.positionNow=position;
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(nilaiActivity);
        // set title dialog
        alertDialogBuilder.setTitle(cPublic.strConfirmation);
        alertDialogBuilder.setMessage(cPublic.strSure).setCancelable(false).setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                NilaiTransacData nilaiTransacData= new NilaiTransacData();
                nilaiTransacData.deleteNilai(nilaiData);
            }
        }).setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }

}
