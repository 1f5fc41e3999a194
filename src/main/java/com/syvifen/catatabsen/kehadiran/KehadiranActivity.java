/*
 * Shows one day's attendance sessions in a list under a month calendar and marks the dates that
 * have sessions. The keySyncdata preference decides whether data comes from local SQLite tables or
 * from the server. onCreate reads preferences and launch extras into fields, then picks the start
 * date through pilihTanggal, which fills hadirTanggal as dd/MM/yyyy, then loads data and then
 * attaches listeners. Every later reload goes through ambilDataKehadiran and reads hadirTanggal,
 * so a date must be picked before any load. A floating menu offers refresh, month choice and a
 * new-session dialog whose classroom and course pickers fill kelasId and pelajaranId using the
 * same local-or-server split. Tapping a row finishes this screen and opens AbsenActivity; back
 * returns to HomeActivity.
 */
package com.syvifen.catatabsen.kehadiran;

import android.app.DatePickerDialog;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.kehadiran.adapter.KehadiranAdapter;
import com.syvifen.catatabsen.kehadiran.pojo.KehadiranData;
import com.syvifen.catatabsen.kehadiran.transaction.KehadiranTransacData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.others.EventDecorator;
import com.syvifen.catatabsen.others.ViewAnimation;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.CrudHadir;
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

/**
 * Implements the adapter's click callback so row taps arrive at onItemClick; allElement registers
 * this instance through setClickListener.
 */
public class KehadiranActivity extends AppCompatActivity implements KehadiranAdapter.ItemClickListener{

    /**
     * Log tag used by every Log call in this class.
     */
    public static final String TAG = "Class";
    /**
     * Public static reference, set in allElement to the most recently created instance. It is also
     * used as the Context for dialogs, requests, toasts and the database helpers.
     */
    public static KehadiranActivity kehadiranActivity;
    /**
     * Built once in allElement over kehadiranDataList; reloads only notify it and reattach it,
     * they never create a new adapter.
     */
    public KehadiranAdapter kehadiranAdapter;
    public CPublic cPublic;
    /**
     * Holds the new-session dialog most recently shown by showDialognew; it is assigned only after
     * show() has been called.
     */
    public Dialog dialog;

    AbsenPrefmanager absenPrefmanager;
    private AdView mAdView;

    /**
     * Rows of the list, handed to the adapter at construction. Each reload clears and refills this
     * same list object and then calls notifyDataSetChanged, so the reference must not be replaced.
     */
    public ArrayList<KehadiranData> kehadiranDataList;

    public CoordinatorLayout coordinatorLayout;
    public MaterialCalendarView calendarView;
    public RecyclerView recycleViewList;
    public EditText edtRuangkelas,edtMatapelajaran;
    TextView tvPeriod;
    FloatingActionButton fabOption,fabRefresh,fabPeriod,fabAdd;
    CardView cvRefresh,cvPeriod,cvAdd;
    /**
     * True while the floating menu is open. Handlers check it and call fabOption.performClick to
     * close the menu, because that click toggles the state and would open a closed menu.
     */
    boolean isRotate = false;

    /**
     * Preference values read once in allElement. The token goes out as the Token header, the id
     * code filters every SQLite query, the language is posted to the server and the ads flag goes
     * to showAdsBanner.
     */
    public String strTokenkey,strAdminIdCode,strUserlanguage,strShowAds;
    /**
     * Selected date in dd/MM/yyyy form, built by pilihTanggal. Both attendance loaders and the
     * new-session request read it.
     */
    String hadirTanggal;
    CrudHadir crudHadir;
    DatabaseHelper databaseHelper;

    /**
     * Current picks of the new-session dialog. showDialognew resets them, and the classroom and
     * course pickers overwrite them with the id and name found at the chosen index.
     */
    String pelajaranId,pelajaranNama,kelasId,kelasNama;

    /**
     * Input limits applied to the dialog fields. The server loader replaces the first two with the
     * values it returns; the local path keeps these defaults.
     */
    int maxLengthClassroom=100,maxLengthCourse=100,maxLengthInfo=250;
    /**
     * Index of the first visible row, updated whenever the list's scroll state changes and
     * scrolled back to after each reload.
     */
    int position;
    /**
     * Row last tapped or last sent for deletion.
     */
    public int positionNow=0;

    /**
     * Dates decorated on the calendar; cleared and rebuilt on every attendance load.
     */
    public List<CalendarDay> datesTandaList = new ArrayList<>();
    /**
     * "Y" (any case) selects the local SQLite paths in the three ambilData dispatchers; any other
     * value selects the server.
     */
    public String strSyncdata;

    /**
     * Created with the current time when the field is initialised, then moved to the start date in
     * allElement.
     */
    final Calendar currentDate = Calendar.getInstance();
    int paramDate,paramMonth,paramYear;
    /**
     * monthNow is 0-based only between allElement's parameter step and the call to pilihTanggal.
     * pilihTanggal stores it 1-based (CalendarDay month + 1), and onItemClick sends that 1-based
     * value on.
     */
    int yearNow,monthNow,dateNow;
    List<String> monthNameArray;
    String[] listMonthName;
    /**
     * Parallel lists: index i of an id list belongs to index i of its name list, and the picker
     * dialogs rely on that pairing when an item is chosen.
     */
    ArrayList<String> kelasIdList = new ArrayList<>(), kelasNamaList = new ArrayList<>();
    ArrayList<String> pelajaranIdList = new ArrayList<>(), pelajaranNamaList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kehadiran);

        // allElement must run first: it creates the adapter and helpers and sets hadirTanggal, all
        // of which ambilDataKehadiran uses. Listeners are attached last, after the first load has
        // started.
        allElement();
        ambilDataKehadiran();
        allListener();
    }

    private void allElement() {
        kehadiranActivity   = this;
        cPublic             = new CPublic(this);
        crudHadir           = new CrudHadir(kehadiranActivity);
        absenPrefmanager    = new AbsenPrefmanager(this);
        databaseHelper      = new DatabaseHelper(kehadiranActivity);
        kehadiranDataList   = new ArrayList<>();
        // Values are read by key from the preference manager and kept as strings for the life of
        // the screen.
        strTokenkey         = absenPrefmanager.getSPNilai("keyToken");
        strAdminIdCode      = absenPrefmanager.getSPNilai("keyCheckboxarray");
        strUserlanguage     = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds          = absenPrefmanager.getSPNilai("keyShowAds");
        strSyncdata         = absenPrefmanager.getSPNilai("keySyncdata");

        monthNameArray      = Arrays.asList(getResources().getStringArray(R.array.all_monthname));
        listMonthName       = monthNameArray.toArray(new String[monthNameArray.size()]);

        // initialize
        Bundle bundle       = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, and each of these three values is treated as
        // "use today" when it is 0.
        paramYear           = bundle.getInt("paramYear");
        paramMonth          = bundle.getInt("paramMonth");
        paramDate           = bundle.getInt("paramDate");

        coordinatorLayout   = findViewById(R.id.coordinatorLayout);
        calendarView        = findViewById(R.id.calendarViewT);
        recycleViewList     = findViewById(R.id.recycleViewList);

        tvPeriod            = findViewById(R.id.tvPeriod);
        fabOption           = findViewById(R.id.fabOption);
        fabRefresh          = findViewById(R.id.fabRefresh);
        fabPeriod           = findViewById(R.id.fabPeriod);
        fabAdd              = findViewById(R.id.fabAdd);
        cvRefresh           = findViewById(R.id.cvRefresh);
        cvPeriod            = findViewById(R.id.cvPeriod);
        cvAdd               = findViewById(R.id.cvAdd);
        mAdView             = findViewById(R.id.adView);

        // The layout manager must be a LinearLayoutManager because getCurrentItem casts to it.
        recycleViewList.setLayoutManager(new LinearLayoutManager(kehadiranActivity));
        kehadiranAdapter = new KehadiranAdapter(kehadiranActivity, kehadiranDataList);
        kehadiranAdapter.setClickListener(kehadiranActivity);

        // Incoming paramMonth is 1-based, as onItemClick sends it, so 1 is subtracted to get
        // Calendar's 0-based month. For example paramMonth 3 gives monthNow 2, which Calendar
        // treats as March.
        yearNow     = paramYear == 0 ? currentDate.get(Calendar.YEAR) : paramYear;
        monthNow    = paramMonth == 0 ? currentDate.get(Calendar.MONTH) : paramMonth - 1;
        dateNow     = paramDate == 0 ? currentDate.get(Calendar.DATE) : paramDate;

        // Moves the shared Calendar to the start date so it can be passed to setSelectedDate
        // below.
        currentDate.set(yearNow, monthNow, dateNow);
        // Sunday-first month view; klikBtnPeriod applies the same setup again after a month is
        // picked.
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        // Highlights the start day. The next line scrolls the calendar to that day's month with
        // animation.
        calendarView.setSelectedDate(currentDate.getTime());
        calendarView.setCurrentDate(CalendarDay.from(yearNow,monthNow,dateNow), true);
        // Fills hadirTanggal and switches monthNow to 1-based before onCreate calls
        // ambilDataKehadiran.
        pilihTanggal(CalendarDay.from(yearNow,monthNow,dateNow));

        // Whether a banner is shown depends on the keyShowAds value passed along.
        cPublic.showAdsBanner(mAdView,strShowAds);
    }

    /**
     * Single entry point for reloading the list: after a date tap, a month pick, a refresh, and at
     * start.
     */
    public void ambilDataKehadiran(){
        if(strSyncdata.equalsIgnoreCase("Y")){
            ambilDataKehadiranSqlite();
        }else{
            ambilDataKehadiranServer();
        }
    }

    /**
     * Requests the selected day's sessions and the dates to mark. Rows are filled only inside the
     * response callback, after the network round trip.
     */
    private void ambilDataKehadiranServer() {
        cPublic.showLoadingDialog(kehadiranActivity,"",cPublic.strPleasewait);
        // The lists are cleared and the adapter notified before sending, so old rows disappear
        // while the request is pending. The loading dialog is closed in both the success and error
        // callbacks.
        kehadiranDataList.clear();
        datesTandaList.clear();
        kehadiranAdapter.notifyDataSetChanged();
        // A new request queue is created on each call.
        RequestQueue queue = Volley.newRequestQueue(kehadiranActivity);
        String url = cPublic.strUrlserver+"admin/mobile_hadir/get_datahadir";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();
                try {
                    JSONObject jObjData             = new JSONObject(response);
                    // The payload sits in dataInfo as a JSON string. The literal text "null" (any
                    // case) means no data, and the list then stays empty after the notify below.
                    String strDataInfo              = jObjData.getString("dataInfo");
                    if(!strDataInfo.equalsIgnoreCase("null")){
                        JSONObject jObjDataInfo     = new JSONObject(strDataInfo);
                        String strDataKehadiran         = jObjDataInfo.getString("dataHadir");
                        String strDataKehadiranEksis    = jObjDataInfo.getString("dataHadirEksis");
                        // getInt throws JSONException when either key is missing, which aborts the
                        // rest of the parse and shows the error toast.
                        maxLengthClassroom              = jObjDataInfo.getInt("maxLengthClassroom");
                        maxLengthCourse                 = jObjDataInfo.getInt("maxLengthCourse");

                        // attendance list for the selected date
                        if(!strDataKehadiran.equalsIgnoreCase("null")){
                            // Each element becomes one KehadiranData. The classroom and course
                            // fields take the server's kelasNama and pelajaranNama, and the four
                            // totals are kept as strings.
                            JSONArray jsonArray = new JSONArray(strDataKehadiran);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject   = jsonArray.getJSONObject(i);
                                KehadiranData gd        = new KehadiranData();
                                gd.setHadirId(jsonObject.getString("hadirId"));
                                gd.setHadirTanggal(jsonObject.getString("hadirTanggal"));
                                gd.setHadirJammulai(jsonObject.getString("hadirJammulai"));
                                gd.setHadirJamselesai(jsonObject.getString("hadirJamselesai"));
                                gd.setHadirRuangkelas(jsonObject.getString("kelasNama"));
                                gd.setHadirMatapelaran(jsonObject.getString("pelajaranNama"));
                                gd.setHadirInformasi(jsonObject.getString("hadirInformasi"));
                                gd.setTotalHadir(jsonObject.getString("totalHadir"));
                                gd.setTotalAlfa(jsonObject.getString("totalAlfa"));
                                gd.setTotalIzin(jsonObject.getString("totalIzin"));
                                gd.setTotalSakit(jsonObject.getString("totalSakit"));
                                kehadiranDataList.add(gd);
                            }
                        }

                        // tandai calendar
                        if(!strDataKehadiranEksis.equalsIgnoreCase("null")){
                            // dataHadirEksis is read as an array of dd/MM/yyyy strings. Each one
                            // becomes a CalendarDay; an entry that does not parse is logged and
                            // skipped.
                            JSONArray jsonArray = new JSONArray(strDataKehadiranEksis);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    Date date       = new SimpleDateFormat("dd/MM/yyyy").parse(String.valueOf(jsonArray.get(i)));
                                    CalendarDay dt  = CalendarDay.from(cPublic.toCalendar(date));
                                    datesTandaList.add(dt);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Adds a pink_500 decorator over datesTandaList, and
                            // invalidateDecorators redraws the calendar so the marks appear.
                            calendarView.addDecorator(new EventDecorator(getResources().getColor(R.color.pink_500),datesTandaList));
                            calendarView.invalidateDecorators();
                        }
                    }
                    kehadiranAdapter.notifyDataSetChanged();
                    // Scrolls back to the row that was first visible before the reload.
                    recycleViewList.scrollToPosition(position);
                    recycleViewList.setAdapter(kehadiranAdapter);
                } catch (JSONException e) {
                    Log.e(TAG,"JSONException: "+e.toString());
                    Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG,"VolleyError: "+error.getMessage());
                Toast.makeText(kehadiranActivity,cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Every request from this screen carries the stored token in a Token header.
                HashMap<String, String> params = new HashMap<>();
                params.put("Token",strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The date is posted in the dd/MM/yyyy form held in hadirTanggal.
                params.put("hadir_tanggal",hadirTanggal);
                params.put("admin_language",strUserlanguage);
                return params;
            }
        };

        // Each attempt gets a 30000 ms timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Local counterpart of the server loader. It runs synchronously on the calling thread, reads
     * mst_hadir twice, and closes the helper at the end.
     */
    public void ambilDataKehadiranSqlite(){
        cPublic.showLoadingDialog(kehadiranActivity,"",cPublic.strPleasewait);
        kehadiranDataList.clear();
        datesTandaList.clear();
        Date date;
        try {
            // hadirTanggal is parsed from dd/MM/yyyy and then reformatted below: day 05 and month
            // 03 come out as the year first, then 03, then 05, joined by dashes.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(hadirTanggal);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        // The queries compare against yyyy-MM-dd text, so both the equality match and
        // strftime('%Y') need the date in this form.
        DateFormat dbFormat         = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat yearFormat       = new SimpleDateFormat("yyyy");
        String strDate              = dbFormat.format(date);
        String strYear              = yearFormat.format(date);
        SQLiteDatabase db           = databaseHelper.getReadableDatabase();

        // get all data (by date)
        String strQuery             = "SELECT * FROM "+"mst_hadir"
                +" WHERE "+"hadir_tanggal"+" = ? AND "+"admin_idcode"+" = ? "
                +"ORDER BY hadir_id ASC"+" ;";
        Cursor cursor               = db.rawQuery(strQuery,
                new String[]{strDate, strAdminIdCode});
        for (int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            // Columns are read by fixed position: 0 id, 1 date, 2 start, 3 end, 5 classroom name,
            // 7 course name, 8 info. A change to mst_hadir's column order changes what lands in
            // each field.
            String strId        = cursor.getString(0);
                String strTanggal   = cursor.getString(1);
                String strJammulai  = cursor.getString(2);
                String strJamselesai= cursor.getString(3);
                String strNama      = cursor.getString(5);
                String strNama2     = cursor.getString(7);
                String strInfo      = cursor.getString(8);
                // Each row costs four further lookups in CrudHadir, one per total, all keyed by
                // the row's id.
                String totalHadir   = crudHadir.totalHadir(strId);
                String totalAlfa    = crudHadir.totalAlfa(strId);
                String totalIzin    = crudHadir.totalIzin(strId);
                String totalSakit   = crudHadir.totalSakit(strId);
            KehadiranData data = new KehadiranData();
                data.setHadirId(strId);
                // The row date is taken from hadirTanggal, so it stays in dd/MM/yyyy form rather
                // than the stored yyyy-MM-dd text.
                data.setHadirTanggal(hadirTanggal);
                data.setHadirJammulai(strJammulai);
                data.setHadirJamselesai(strJamselesai);
                data.setHadirRuangkelas(strNama);
                data.setHadirMatapelaran(strNama2);
                data.setHadirInformasi(strInfo);
                data.setTotalHadir(totalHadir);
                data.setTotalAlfa(totalAlfa);
                data.setTotalIzin(totalIzin);
                data.setTotalSakit(totalSakit);
                kehadiranDataList.add(data);
        }
        kehadiranAdapter.notifyDataSetChanged();
        // Scrolls back to the position saved by the scroll listener, as the server path does.
        recycleViewList.scrollToPosition(position);
        recycleViewList.setAdapter(kehadiranAdapter);

        // mark the dates that have attendance (by year)
        String strQuery2            = "SELECT DISTINCT("+"hadir_tanggal"+") FROM "+"mst_hadir"
                +" WHERE strftime('%Y',"+"hadir_tanggal"+") = ? "
                +"AND "+"admin_idcode"+" = ? ;";
        Cursor cursor2              = db.rawQuery(strQuery2,
                new String[]{strYear, strAdminIdCode});
        for (int i=0;i<cursor2.getCount();i++){
            cursor2.moveToPosition(i);
            String strDate72 = cursor2.getString(0);
            try {
                // The stored yyyy-MM-dd text becomes a CalendarDay through cPublic.toCalendar; a
                // row that does not parse is logged and skipped.
                Date date72     = new SimpleDateFormat("yyyy-MM-dd").parse(strDate72);
                CalendarDay dt  = CalendarDay.from(cPublic.toCalendar(date72));
                datesTandaList.add(dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        calendarView.addDecorator(new EventDecorator(getResources().getColor(R.color.pink_500),datesTandaList));
        calendarView.invalidateDecorators();
        // The helper is closed only after both queries and the decorator update have run.
        databaseHelper.close();
        cPublic.closeLoadingDialog();
    }

    private void allListener() {
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                if(isRotate){fabOption.performClick();}
                pilihTanggal(date);
                ambilDataKehadiran();
            }
        });

        fabOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rotateFab receives the requested state and its return value becomes isRotate, so
                // later checks follow the animation's result.
                isRotate = ViewAnimation.rotateFab(v, !isRotate);
                if(isRotate){
                    ViewAnimation.showIn(fabRefresh);
                    ViewAnimation.showIn(fabPeriod);
                    ViewAnimation.showIn(fabAdd);
                    // When the menu opens, the three label cards appear 100 ms after the mini
                    // buttons start their show animation. When it closes, the cards are hidden at
                    // once.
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
        // Each action can be reached from both its mini button and its label card, and every
        // handler first toggles the menu closed.
        fabAdd.setOnClickListener(view -> klikBtnAddhadir());
        fabPeriod.setOnClickListener(view -> klikBtnPeriod());
        fabRefresh.setOnClickListener(view -> klikBtnRefresh());
        cvRefresh.setOnClickListener(view -> klikBtnRefresh());
        cvAdd.setOnClickListener(view -> klikBtnAddhadir());
        cvPeriod.setOnClickListener(view -> klikBtnPeriod());

        recycleViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the first visible row each time scrolling starts, stops or settles, for
                // use after the next reload.
                position = getCurrentItem();
            }
        });
        recycleViewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isRotate){fabOption.performClick();}
                // Returning false leaves the touch unconsumed, so the list still scrolls while the
                // menu is being closed.
                return false;
            }
        });
        coordinatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isRotate){fabOption.performClick();}
            }
        });
        // The three mini buttons are prepared by ViewAnimation.init so the first toggle can show
        // them.
        ViewAnimation.init(fabRefresh);
        ViewAnimation.init(fabPeriod);
        ViewAnimation.init(fabAdd);
    }

    // (click) get data details
    @Override
    public void onItemClick(View view, int clickedPosition) {
        if(isRotate){fabOption.performClick();}
        positionNow             = clickedPosition;
        // The row is read from the adapter's list at the clicked index.
        KehadiranData data      = kehadiranAdapter.getKehadiranDataList().get(clickedPosition);
        // This screen is finished rather than kept beneath AbsenActivity. The extras built after
        // this line let the next screen reopen this one on the same day.
        finish();
        Bundle bundle           = new Bundle();
        Intent intent           = new Intent(kehadiranActivity, AbsenActivity.class);
        bundle.putString("hadirId",data.getHadirId());
        bundle.putInt("paramYear",yearNow);
        // monthNow is 1-based here, as set by pilihTanggal, which is what allElement expects when
        // it subtracts 1.
        bundle.putInt("paramMonth",monthNow);
        bundle.putInt("paramDate",dateNow);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private int getCurrentItem(){
        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing is laid
        // out, for example on an empty list.
        LinearLayoutManager layoutManager = (LinearLayoutManager)recycleViewList.getLayoutManager();
        return layoutManager.findFirstVisibleItemPosition();
    }

    private void klikBtnRefresh() {
        // The refresh controls are shown only while the menu is open, so this toggle closes it
        // before reloading.
        fabOption.performClick();
        ambilDataKehadiran();
    }

    private void klikBtnAddhadir() {
        fabOption.performClick();
        showDialognew();
    }

    /**
     * CalendarDay's month is 0-based here, so 1 is added: month 11 becomes monthNow 12. The three
     * parts are joined with slashes in the dd/MM/yyyy order that the loaders parse.
     */
    private void pilihTanggal(CalendarDay date){
        yearNow             = date.getYear();
        monthNow            = date.getMonth() + 1;
        dateNow             = date.getDay();
        hadirTanggal        = cPublic.zeroFill("2",dateNow)+"/"+cPublic.zeroFill("2",monthNow)+"/"+yearNow;
    }

    // (click) choose spesific month & year
    void klikBtnPeriod() {
        // Reads the calendar's selected day as the picker's start value. Calendar.MONTH is
        // 0-based, as DatePickerDialog also expects. The String round trip yields the same ints.
        fabOption.performClick();
        Calendar calendar   = calendarView.getSelectedDate().getCalendar();
        String strDate      = String.valueOf(calendar.get(Calendar.DATE));
        String strMonth     = String.valueOf(calendar.get(Calendar.MONTH));
        String strYear      = String.valueOf(calendar.get(Calendar.YEAR));
        int dateSelect        = Integer.parseInt(strDate);
        int monthSelect       = Integer.parseInt(strMonth);
        int yearSelect        = Integer.parseInt(strYear);

        DatePickerDialog picker_dialog = new DatePickerDialog(kehadiranActivity, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                yearNow             = year;
                // monthNow is briefly 0-based here; pilihTanggal below stores it 1-based again.
                monthNow            = monthOfYear;
                dateNow             = dayOfMonth;

                // A fresh Calendar at the current time with year, month and day replaced, used to
                // reselect and scroll the calendar.
                Calendar calendar   = Calendar.getInstance();
                calendar.set(Calendar.MONTH,monthOfYear);
                calendar.set(Calendar.YEAR,year);
                calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                calendarView.state().edit()
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setCalendarDisplayMode(CalendarMode.MONTHS)
                        .commit();
                calendarView.setSelectedDate(calendar.getTime());
                calendarView.setCurrentDate(CalendarDay.from(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)), true);
                // Passes Calendar's 0-based month to CalendarDay.from, matching the +1 done in
                // pilihTanggal. Then reloads with the new hadirTanggal.
                pilihTanggal(CalendarDay.from(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)));
                ambilDataKehadiran();
            }
        }, yearSelect, monthSelect, dateSelect){
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Looks up the platform's "day" view id inside the DatePicker and hides that view,
                // leaving month and year to choose. The day passed back to onDateSet is the one
                // the picker started with.
                getDatePicker().findViewById(KehadiranActivity.this.getResources().getIdentifier("day","id","android"))
                        .setVisibility(View.GONE);
            }
        };
        picker_dialog.setTitle(getString(R.string.hadir_choosemonth));
        picker_dialog.show();
    }

    /**
     * Builds the new-session form. Classroom and course are chosen through pickers, the times
     * through a time dialog, and saving hands the values to KehadiranTransacData.
     */
    private void showDialognew() {
        Dialog d = new Dialog(kehadiranActivity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_hadirnew);

        edtRuangkelas       = d.findViewById(R.id.edtRuangkelas);
        edtMatapelajaran    = d.findViewById(R.id.edtMatapelajaran);
        EditText edtJammulai     = d.findViewById(R.id.edtJammulai);
        EditText edtJamselesai   = d.findViewById(R.id.edtJamselesai);
        ImageButton btnJammulai  = d.findViewById(R.id.btnJammulai);
        ImageButton btnJamselesai= d.findViewById(R.id.btnJamselesai);
        EditText edtInformation  = d.findViewById(R.id.edtInformation);
        CardView cvDelete       = d.findViewById(R.id.cvDelete);
        CardView cvSave         = d.findViewById(R.id.cvSave);
        Button btnClose         = d.findViewById(R.id.btnClose);

        // Resets the picks to the same id and "-" name that the local pickers put at index 0. A
        // field showing "-" therefore means nothing is chosen, and the save check looks for
        // exactly that text.
        kelasId             = "00000000000";
        kelasNama           = "-";
        pelajaranId         = "00000000000";
        pelajaranNama       = "-";

        edtRuangkelas.setText("-");
        edtMatapelajaran.setText(pelajaranNama);

        edtInformation.setText("");
        cvDelete.setVisibility(View.GONE);

        // Limits come from the fields above, which the last server load may have changed.
        cPublic.textMaxlength(kehadiranActivity,edtRuangkelas,maxLengthClassroom);
        cPublic.textMaxlength(kehadiranActivity,edtMatapelajaran,maxLengthCourse);
        cPublic.textMaxlength(kehadiranActivity,edtInformation,maxLengthInfo);

        // TYPE_NULL stops keyboard typing in the field; tapping it opens the classroom picker
        // instead.
        edtRuangkelas.setInputType(InputType.TYPE_NULL);
        edtRuangkelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ambilDataKelas();
            }
        });

        // The course field works the same way, opening the course picker.
        edtMatapelajaran.setInputType(InputType.TYPE_NULL);
        edtMatapelajaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ambilDataPelajaran();
            }
        });

        btnJammulai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both time buttons share one picker routine that writes HH:mm into the field it
                // is given.
                showDateTimePicker(kehadiranActivity,edtJammulai);
            }
        });

        btnJamselesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker(kehadiranActivity,edtJamselesai);
            }
        });

        // cvDelete is hidden above. Its confirmation only closes the form and shows the strDelete
        // toast.
        cvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(kehadiranActivity);
                alert.setTitle(cPublic.strConfirmation);
                alert.setMessage(kehadiranActivity.getResources().getString(R.string.all_textareyousure)).setCancelable(false)
                        .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                d.dismiss();
                                Toast.makeText(kehadiranActivity, cPublic.strDelete, Toast.LENGTH_LONG).show();
                            }
                        }).setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel starts true and becomes false when a check fails; true means the request
                // is sent.
                Boolean cancel = true;
                edtRuangkelas.setError(null);
                edtMatapelajaran.setError(null);
                // Check if classroom name is empty
                if (edtRuangkelas.getText().toString().trim().equalsIgnoreCase("-")) {
                    edtRuangkelas.setError(cPublic.strFieldempty);
                    cancel = false;
                }
                if (cancel.equals(true)) {
                    // The form is dismissed before the request is built. Its field views remain
                    // referenced, so their text can still be read.
                    d.dismiss();
                    KehadiranTransacData hadirTD = new KehadiranTransacData();
                    // Sends hadirTanggal in dd/MM/yyyy form, the picked ids, the time fields as
                    // HH:mm text or empty, and the free-text info.
                    hadirTD.requestNewHadir(hadirTanggal,kelasId,pelajaranId,edtJammulai.getText().toString(),edtJamselesai.getText().toString(),edtInformation.getText().toString());
                }
            }
        });
        // Full width and wrapped height. This is set after setContentView, on the dialog's window.
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back and outside taps do not close the form; btnClose or a save are the ways out.
        d.setCancelable(false);
        d.show();
        dialog = d;
    }

    /**
     * Same local-or-server dispatch as the attendance loader, for the classroom list.
     */
    public void ambilDataKelas(){
        if(strSyncdata.equalsIgnoreCase("Y")){
            ambilDataKelasSqlite();
        }else{
            ambilDataKelasServer();
        }
    }

    /**
     * Shows a single-choice list of active classrooms for this admin, read synchronously from
     * mst_kelas.
     */
    private void ambilDataKelasSqlite(){
        kehadiranActivity.getResources().getString(R.string.all_student);
        cPublic.showLoadingDialog(kehadiranActivity,"",cPublic.strPleasewait);
        SQLiteDatabase db       = databaseHelper.getReadableDatabase();
        // Sort order, for example with names "0", "10A", "2B", "Alpha": an exact "0" comes first,
        // then names with a positive leading number by value ("2B", "10A"), then the rest by text
        // ("Alpha"). Adding 0 in SQLite turns a leading number into that number and other text
        // into 0.
        String strSqlite        = "SELECT * FROM "+"mst_kelas"+" WHERE "+"kelas_aktif"+" = ? AND "+"admin_idcode"+" = ? "
                +"ORDER BY (kelas_nama = '0') DESC, (kelas_nama+0 > 0) DESC, kelas_nama+0 ASC, kelas_nama ASC ;";
        Cursor cursor           = db.rawQuery(strSqlite,
                new String[] {"Y", strAdminIdCode});
        // With no active classrooms a toast shows instead, and the lists keep their earlier
        // contents.
        if(cursor.getCount() > 0 ){
            kelasIdList.clear();
            kelasNamaList.clear();
            // Index 0 is the "-" entry, so choosing it sets the field back to nothing chosen.
            kelasIdList.add("00000000000");
            kelasNamaList.add("-");
            for (int i=0;i<cursor.getCount();i++){
                cursor.moveToPosition(i);
                String strId            = cursor.getString(0);
                String strNama          = cursor.getString(1);
                kelasIdList.add(strId);
                kelasNamaList.add(strNama);
            }

            String[]listKelasidDisp  = kelasIdList.toArray(new String[kelasIdList.size()]);
            String[]listKelasnamaDisp= kelasNamaList.toArray(new String[kelasNamaList.size()]);

            TextView title = new TextView(kehadiranActivity);
            String strTitle=kehadiranActivity.getResources().getString(R.string.all_chooseclass);
            title.setText(strTitle);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0,20,0,20);
            title.setTextSize(18.0f);
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builderforemail = new AlertDialog.Builder(kehadiranActivity,R.style.AlertDialogTheme);
            builderforemail.setCustomTitle(title);
            // Preselects the entry matching the field's text. indexOf gives -1 when the text is
            // absent, which leaves no entry checked.
            builderforemail.setSingleChoiceItems(listKelasnamaDisp, Arrays.asList(listKelasnamaDisp).indexOf(edtRuangkelas.getText().toString()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes both arrays at the same position, so the id and name stay
                    // paired.
                    kelasId              = listKelasidDisp[which];
                    kelasNama            = listKelasnamaDisp[which];
                    edtRuangkelas.setText(kelasNama);
                    dialog.dismiss();
                }
            });
            builderforemail.setCancelable(false);
            // The positive button is labelled with strCancel and only dismisses. With
            // setCancelable(false), it or a choice is the only way out.
            builderforemail.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog aDialog = builderforemail.create();
            aDialog.show();
        }else{
            Toast.makeText(kehadiranActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        // The loading dialog opens and closes within this same synchronous call.
        cPublic.closeLoadingDialog();
    }

    /**
     * Server version of the classroom picker. This list starts straight with the server's entries,
     * with no "-" entry at index 0, so the form's initial "-" matches no entry.
     */
    public void ambilDataKelasServer(){
        cPublic.showLoadingDialog(kehadiranActivity,"",cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(kehadiranActivity);
        String url = cPublic.strUrlserver+"admin/mobile_class/get_menukelas";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the raw response at debug level before parsing.
                Log.d(TAG,"Response: "+ response);
                cPublic.closeLoadingDialog();
                try {
                    JSONObject jObjData     = new JSONObject(response);
                    String strDataInfo      = jObjData.getString("dataInfo");
                    if(!strDataInfo.equalsIgnoreCase("null")){
                        JSONObject jObjDataInfo     = new JSONObject(strDataInfo);
                        String strMenukelas         = jObjDataInfo.getString("dataKelas");

                        // When dataKelas is "null", no picker opens and the lists keep their
                        // earlier contents.
                        if(!strMenukelas.equalsIgnoreCase("null")){
                            kelasIdList.clear();
                            kelasNamaList.clear();

                            JSONArray jsonArray = new JSONArray(strMenukelas);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject   = jsonArray.getJSONObject(i);
                                kelasIdList.add(jsonObject.getString("kelasId"));
                                kelasNamaList.add(jsonObject.getString("kelasNama"));
                            }
                            TextView title = new TextView(kehadiranActivity);
                            String strTitle=kehadiranActivity.getResources().getString(R.string.all_chooseclass);
                            title.setText(strTitle);
                            title.setGravity(Gravity.CENTER);
                            title.setPadding(0,20,0,20);
                            title.setTextSize(18.0f);
                            title.setTextColor(Color.BLACK);
                            title.setTypeface(null, Typeface.BOLD);

                            AlertDialog.Builder builderforemail = new AlertDialog.Builder(kehadiranActivity,R.style.AlertDialogTheme);
                            builderforemail.setCustomTitle(title);

                            String[]listKelasidDisp  = kelasIdList.toArray(new String[kelasIdList.size()]);
                            String[]listKelasnamaDisp= kelasNamaList.toArray(new String[kelasNamaList.size()]);

                            // Preselection and the index pairing work as in the local picker
                            // above.
                            builderforemail.setSingleChoiceItems(listKelasnamaDisp,Arrays.asList(listKelasnamaDisp).indexOf(edtRuangkelas.getText().toString()), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    kelasId      = listKelasidDisp[which];
                                    kelasNama    = listKelasnamaDisp[which];
                                    edtRuangkelas.setText(kelasNama);
                                    dialog.dismiss();
                                }
                            });
                            builderforemail.setCancelable(false);
                            builderforemail.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog aDialog = builderforemail.create();
                            aDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG,"JSONException: "+e.toString());
                    Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG,"VolleyError: "+error.getMessage());
                Toast.makeText(kehadiranActivity,cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("admin_language",strUserlanguage);
                return params;
            }
        };
        // No retry policy is set here, so Volley's defaults apply.
        queue.add(stringRequest);
    }

    /**
     * Same local-or-server dispatch, for the course list.
     */
    private void ambilDataPelajaran(){
        if(strSyncdata.equalsIgnoreCase("Y")){
            ambilDataPelajaranSqlite();
        }else{
            ambilDataPelajaranServer();
        }
    }

    /**
     * Course picker over mst_course, with the same filter and numeric-first sort as the classroom
     * query, applied to course_name.
     */
    private void ambilDataPelajaranSqlite(){
        cPublic.showLoadingDialog(kehadiranActivity,"",cPublic.strPleasewait);
        SQLiteDatabase db       = databaseHelper.getReadableDatabase();
        String strSqlite        = "SELECT * FROM "+"mst_course"+" WHERE "+"course_aktif"+" = ? AND "+"admin_idcode"+" = ? "
                +"ORDER BY (course_name = '0') DESC, (course_name+0 > 0) DESC, course_name+0 ASC, course_name ASC ;";
        Cursor cursor           = db.rawQuery(strSqlite,
                new String[] {"Y", strAdminIdCode});
        // With no active courses a toast shows instead, and the lists keep their earlier contents.
        if(cursor.getCount() > 0 ){
            pelajaranIdList.clear();
            pelajaranNamaList.clear();
            pelajaranIdList.add("00000000000");
            pelajaranNamaList.add("-");
            for (int i=0;i<cursor.getCount();i++){
                cursor.moveToPosition(i);
                String strId            = cursor.getString(0);
                String strNama          = cursor.getString(1);
                pelajaranIdList.add(strId);
                pelajaranNamaList.add(strNama);
            }

            TextView title = new TextView(kehadiranActivity);
            String strTitle=kehadiranActivity.getResources().getString(R.string.all_choosecourse);
            title.setText(strTitle);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0,20,0,20);
            title.setTextSize(18.0f);
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builderforemail = new AlertDialog.Builder(kehadiranActivity,R.style.AlertDialogTheme);
            builderforemail.setCustomTitle(title);

            String[]listCourseidDisp  = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
            String[]listCoursenamaDisp= pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);

            // Preselects by the course field's text; indexOf -1 leaves no entry checked.
            builderforemail.setSingleChoiceItems(listCoursenamaDisp,Arrays.asList(listCoursenamaDisp).indexOf(edtMatapelajaran.getText().toString()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pelajaranId      = listCourseidDisp[which];
                    pelajaranNama    = listCoursenamaDisp[which];
                    edtMatapelajaran.setText(pelajaranNama);
                    dialog.dismiss();
                }
            });
            builderforemail.setCancelable(false);
            builderforemail.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog aDialog = builderforemail.create();
            aDialog.show();
        }else{
            Toast.makeText(kehadiranActivity, cPublic.strDatanoavail, Toast.LENGTH_LONG).show();
        }
        cPublic.closeLoadingDialog();
    }

    /**
     * Server version of the course picker. Unlike the server classroom picker, it puts the "-"
     * entry at index 0, so the form's initial "-" is preselected.
     */
    public void ambilDataPelajaranServer(){
        cPublic.showLoadingDialog(kehadiranActivity,"",cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(kehadiranActivity);
        String url = cPublic.strUrlserver+"admin/mobile_course/get_menucourse";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();
                try {
                    JSONObject jObjData         = new JSONObject(response);
                    String strDataInfo          = jObjData.getString("dataInfo");
                    if(!strDataInfo.equalsIgnoreCase("null")){
                        JSONObject jObjDataInfo     = new JSONObject(strDataInfo);
                        String strMenupelajaran     = jObjDataInfo.getString("dataPelajaran");
                        // When dataPelajaran is "null", no picker opens and the lists are left
                        // untouched.
                        if(!strMenupelajaran.equalsIgnoreCase("null")){
                            pelajaranIdList.clear();
                            pelajaranNamaList.clear();
                            pelajaranIdList.add("00000000000");
                            pelajaranNamaList.add("-");

                            JSONArray jsonArray = new JSONArray(strMenupelajaran);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject   = jsonArray.getJSONObject(i);
                                pelajaranIdList.add(jsonObject.getString("pelajaranId"));
                                pelajaranNamaList.add(jsonObject.getString("pelajaranNama"));
                            }

                            TextView title = new TextView(kehadiranActivity);
                            String strTitle=kehadiranActivity.getResources().getString(R.string.all_choosecourse);
                            title.setText(strTitle);
                            title.setGravity(Gravity.CENTER);
                            title.setPadding(0,20,0,20);
                            title.setTextSize(18.0f);
                            title.setTextColor(Color.BLACK);
                            title.setTypeface(null, Typeface.BOLD);

                            AlertDialog.Builder builderforemail = new AlertDialog.Builder(kehadiranActivity,R.style.AlertDialogTheme);
                            builderforemail.setCustomTitle(title);

                            String[]listCourseidDisp  = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
                            String[]listCoursenamaDisp= pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);

                            builderforemail.setSingleChoiceItems(listCoursenamaDisp,Arrays.asList(listCoursenamaDisp).indexOf(edtMatapelajaran.getText().toString()), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pelajaranId      = listCourseidDisp[which];
                                    pelajaranNama    = listCoursenamaDisp[which];
                                    edtMatapelajaran.setText(pelajaranNama);
                                    dialog.dismiss();
                                }
                            });
                            builderforemail.setCancelable(false);
                            builderforemail.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog aDialog = builderforemail.create();
                            aDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG,"JSONException: "+e.toString());
                    Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG,"VolleyError: "+error.getMessage());
                Toast.makeText(kehadiranActivity,cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("admin_language",strUserlanguage);
                return params;
            }
        };
        // Also uses Volley's default retry policy.
        queue.add(stringRequest);
    }

    /**
     * Public entry for deleting a row. It records the position and asks for confirmation, and only
     * on confirm hands the row to KehadiranTransacData.deleteHadir. Nothing in this method reloads
     * the list.
     */
    public void klikBtnDelete(final KehadiranData data, int posClick){
        positionNow         = posClick;
        AlertDialog.Builder alert = new AlertDialog.Builder(kehadiranActivity);
        alert.setTitle(cPublic.strConfirmation);
        alert.setMessage(cPublic.strSure).setCancelable(false)
                .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        KehadiranTransacData hadirTD = new KehadiranTransacData();
                        hadirTD.deleteHadir(data);
                    }
                }).setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    // (click) btn waktu
    private void showDateTimePicker(Context context, EditText editText){
        final Calendar currentDate = Calendar.getInstance();
        int startJam, startMenit;
        String jam_text = String.valueOf(editText.getText());
        if(editText.getText().toString().equalsIgnoreCase("")){
            startJam     = currentDate.get(Calendar.HOUR_OF_DAY);
            startMenit   = currentDate.get(Calendar.MINUTE);
        }else{
            // Expects the HH:mm text that onTimeSet writes. "09:30" gives substring(0,2) "09",
            // which is 9, and substring(3,5) "30", which is 30.
            startJam     = Integer.parseInt(jam_text.substring(0, 2));
            startMenit   = Integer.parseInt(jam_text.substring(3, 5));
        }
        // This Calendar only feeds the log line in the callback.
        final Calendar date = Calendar.getInstance();
        TimePickerDialog time_dialog = new TimePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                date.set(Calendar.MINUTE, minute);
                Log.i(TAG, "The choosen one " + date.getTime());
                // Zero-padded HH:mm: hour 7 and minute 5 become "07:05", the form the parse above
                // reads back.
                String jam_text = String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                editText.setText(jam_text);
            }
        }, startJam, startMenit, true);
        time_dialog.setTitle(getString(R.string.all_picktime));
        time_dialog.show();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, HomeActivity is started explicitly and this screen is
        // finished.
        super.onBackPressed();
        startActivity(new Intent(kehadiranActivity, HomeActivity.class));
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler; it routes to onBackPressed.
     */
    public void backPressed(View view) {
        this.onBackPressed();
    }

}
