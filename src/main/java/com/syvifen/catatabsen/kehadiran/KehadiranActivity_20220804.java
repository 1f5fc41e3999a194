/*
 * Shows the attendance sessions recorded for one calendar date and lets the user change the date,
 * reload, start a new entry or open a session. The start date comes from the paramYear, paramMonth
 * and paramDate extras. pilihTanggal turns each selected CalendarDay into yearNow, monthNow,
 * dateNow and the hadirTanggal string, and ambilDataKehadiran posts that string to the server to
 * rebuild the list and the marked calendar dates. A floating option button toggles three actions,
 * each also reachable through its label card. Tapping a row finishes this screen and opens
 * AbsenActivity with the session id and the current date.
 */
package com.syvifen.catatabsen.kehadiran;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.kehadiran.adapter.KehadiranAdapter;
import com.syvifen.catatabsen.kehadiran.pojo.KehadiranData;
import com.syvifen.catatabsen.kehadiran.transaction.KehadiranTransacData;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.others.EventDecorator;
import com.syvifen.catatabsen.others.ViewAnimation;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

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
 * Serves as the adapter's item-click listener; allElement hands this activity to the adapter
 * through setClickListener.
 */
public class KehadiranActivity_20220804 extends AppCompatActivity implements KehadiranAdapter.ItemClickListener {

    /**
     * Starts as the current time. allElement reads today's fields from it and then moves it to the
     * start date, which becomes the calendar's first selection.
     */
    final Calendar currentDate = Calendar.getInstance();
    /**
     * The shown date. After allElement's defaults the month is zero-based, but pilihTanggal stores
     * getMonth() + 1, and onItemClick passes that 1-based value on as paramMonth.
     */
    int yearNow;
    int monthNow;
    int dateNow;
    /**
     * True while the option menu is open. It takes the value returned by ViewAnimation.rotateFab,
     * and the date, touch, layout and row handlers click fabOption only when it is set, so they
     * close the menu without opening it.
     */
    boolean isRotate = false;

    String[] listMonthName;
    private AdView mAdView;

    public static final String TAG = Class.class.getSimpleName();
    /**
     * Set to the running instance in allElement and used as the Context for requests, dialogs,
     * toasts and the adapter.
     */
    public static KehadiranActivity_20220804 kehadiranActivity;

    public CPublic cPublic;

    /**
     * Read once from AbsenPrefmanager in allElement. The token goes into every request's Token
     * header, the language into the admin_language parameter, and strShowAds to the banner helper.
     */
    public String strTokenkey;
    public String strUserlanguage;
    public String strShowAds;

    AbsenPrefmanager absenPrefmanager;

    List<String> monthNameArray;
    int paramYear;
    int paramMonth;
    int paramDate;

    public MaterialCalendarView calendarView;
    public CoordinatorLayout coordinatorLayout;
    public KehadiranAdapter kehadiranAdapter;
    public RecyclerView recycleViewList;
    /**
     * The adapter is built on this same list object, so reloads clear and refill it in place; it
     * is not reassigned after allElement.
     */
    public ArrayList<KehadiranData> kehadiranDataList;

    /**
     * hadirTanggal is the value sent as hadir_tanggal and is rebuilt by pilihTanggal on every date
     * change. kelasNama and pelajaranNama hold the choices made in the new-entry dialog.
     */
    String kelasNama, pelajaranNama, hadirTanggal;
    public EditText edtRuangkelas;
    public EditText edtMatapelajaran;
    /**
     * Ids that belong to the chosen class and course. Each time the new-entry dialog opens it
     * resets both to a placeholder id, with the name "-".
     */
    String kelasId;
    String pelajaranId;
    /**
     * Input limits for the new-entry dialog. The first two are replaced by maxLengthClassroom and
     * maxLengthCourse from each parsed attendance response; maxLengthInfo stays 250.
     */
    int maxLengthClassroom = 100;
    int maxLengthCourse = 100;
    int maxLengthInfo = 250;
    /**
     * First visible row, recorded when the list's scroll state changes and used to scroll back
     * there after a reload. It can be RecyclerView.NO_POSITION (-1) when no row is visible.
     */
    int position;
    /**
     * Index of the last row tapped or passed to klikBtnDelete.
     */
    public int positionNow = 0;
    public Dialog dialog;
    /**
     * Dates marked on the calendar. Each reload clears this list and refills it from the
     * response's dataHadirEksis array.
     */
    public List<CalendarDay> datesTandaList = new ArrayList<>();

    /**
     * Parallel lists that ambilDataKelas fills in server order: the id at index i belongs to the
     * name at index i, and the picker's id lookup relies on that.
     */
    ArrayList<String> kelasIdList = new ArrayList<>();
    ArrayList<String> kelasNamaList = new ArrayList<>();

    /**
     * Parallel course lists in server order, with the "-" placeholder and its id at index 0, which
     * ambilDataPelajaran adds before the server rows.
     */
    ArrayList<String> pelajaranIdList = new ArrayList<>();
    ArrayList<String> pelajaranNamaList = new ArrayList<>();

    TextView tvPeriod;
    FloatingActionButton fabOption;
    FloatingActionButton fabRefresh;
    FloatingActionButton fabPeriod;
    FloatingActionButton fabAdd;
    CardView cvRefresh;
    CardView cvPeriod;
    CardView cvAdd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kehadiran);

        // Order matters here. allElement builds the adapter and sets hadirTanggal through
        // pilihTanggal before ambilDataKehadiran queues its request, and the listeners are
        // attached last.
        allElement();
        ambilDataKehadiran();
        allListener();
    }
    private void allElement() {
        kehadiranActivity = KehadiranActivity_20220804.this;
        cPublic = new CPublic(kehadiranActivity);
        absenPrefmanager = new AbsenPrefmanager(KehadiranActivity_20220804.this);
        kehadiranDataList = new ArrayList<>();

        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");

        monthNameArray = Arrays.asList(getResources().getStringArray(R.array.all_monthname));
        listMonthName = monthNameArray.toArray(new String[monthNameArray.size()]);

        // Bundle.getInt returns 0 for a missing key, so a missing extra also falls back to today
        // under the rule below.
        Bundle extras = getIntent().getExtras();
        paramYear = extras.getInt("paramYear");
        paramMonth = extras.getInt("paramMonth");
        paramDate = extras.getInt("paramDate");

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        calendarView = findViewById(R.id.calendarViewT);
        recycleViewList = findViewById(R.id.recycleViewList);
        tvPeriod = findViewById(R.id.tvPeriod);
        fabOption = findViewById(R.id.fabOption);
        fabRefresh = findViewById(R.id.fabRefresh);
        fabPeriod = findViewById(R.id.fabPeriod);
        fabAdd = findViewById(R.id.fabAdd);
        cvRefresh = findViewById(R.id.cvRefresh);
        cvPeriod = findViewById(R.id.cvPeriod);
        cvAdd = findViewById(R.id.cvAdd);
        mAdView = findViewById(R.id.adView);

        // getCurrentItem casts to LinearLayoutManager, so the layout manager must stay that type.
        // The adapter is not attached to the list here; ambilDataKehadiran attaches it when a
        // response parses.
        recycleViewList.setLayoutManager(new LinearLayoutManager(kehadiranActivity));
        kehadiranAdapter = new KehadiranAdapter(kehadiranActivity, kehadiranDataList);
        kehadiranAdapter.setClickListener(kehadiranActivity);

        // A 0 parameter means "use today". paramMonth is the month number (1 to 12), as passed
        // on to the attendance screen and back.
        yearNow = paramYear == 0 ? currentDate.get(Calendar.YEAR) : paramYear;
        // Example: paramMonth 8 gives monthNow 7, the zero-based index that Calendar.set and
        // CalendarDay.from take at this point.
        monthNow = paramMonth == 0 ? currentDate.get(Calendar.MONTH) : paramMonth - 1;
        dateNow = paramDate == 0 ? currentDate.get(Calendar.DATE) : paramDate;
        // From here on currentDate holds the start date, not the current time.
        currentDate.set(yearNow, monthNow, dateNow);

        // Sets Sunday as the first day and month view, committed before the selection and the
        // visible month are set.
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();

        // setSelectedDate highlights the start day, and setCurrentDate moves the visible month to
        // it with animation.
        calendarView.setSelectedDate(currentDate.getTime());
        calendarView.setCurrentDate(CalendarDay.from(yearNow, monthNow, dateNow), true);
        // Runs before ambilDataKehadiran so hadirTanggal is set when the first request builds its
        // parameters. After this call monthNow is 1-based.
        pilihTanggal(CalendarDay.from(yearNow, monthNow, dateNow));
        CPublic.showAdsBanner(mAdView, strShowAds);
    }

    /**
     * Fetches the attendance rows and marked dates for hadirTanggal and rebuilds the list and the
     * calendar marks. A loading dialog stays up until either listener closes it. Each call creates
     * a new Volley queue. On a JSON or network error a toast is shown, and the list stays empty
     * because it was cleared before sending.
     */
    private void ambilDataKehadiran() {
        CPublic.showLoadingDialog(kehadiranActivity, "", cPublic.strPleasewait);
        // Both lists are cleared up front so each response replaces the rows and date marks rather
        // than appending to them. The adapter is told at once, and again once the response has
        // been parsed.
        kehadiranDataList.clear();
        datesTandaList.clear();
        kehadiranAdapter.notifyDataSetChanged();
        RequestQueue queue = Volley.newRequestQueue(kehadiranActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_hadir/get_datahadir";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closed before parsing, so a JSON error still dismisses the loading dialog.
                CPublic.closeLoadingDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    // The payload sits under dataInfo. A JSON null read through getString comes
                    // back as the text "null", so each level is compared with that string before
                    // it is parsed further.
                    String dataInfo = object.getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonInfo = new JSONObject(dataInfo);
                        String dataHadir = jsonInfo.getString("dataHadir");
                        String dataHadirEksis = jsonInfo.getString("dataHadirEksis");
                        // Stored for the next new-entry dialog. getInt throws JSONException when a
                        // key is missing or not a number, which leads to the catch below while the
                        // list is still empty.
                        maxLengthClassroom = jsonInfo.getInt("maxLengthClassroom");
                        maxLengthCourse = jsonInfo.getInt("maxLengthCourse");

                        if (!dataHadir.equalsIgnoreCase("null")) {
                            JSONArray jsonHadir = new JSONArray(dataHadir);
                            for (int i = 0; i < jsonHadir.length(); i++) {
                                JSONObject hadir = jsonHadir.getJSONObject(i);

                                // The server's kelasNama goes into the classroom slot and
                                // pelajaranNama into the course slot. All four totals are kept as
                                // strings.
                                KehadiranData data = new KehadiranData();
                                data.setHadirId(hadir.getString("hadirId"));
                                data.setHadirTanggal(hadir.getString("hadirTanggal"));
                                data.setHadirRuangkelas(hadir.getString("kelasNama"));
                                data.setHadirMatapelaran(hadir.getString("pelajaranNama"));
                                data.setHadirInformasi(hadir.getString("hadirInformasi"));
                                data.setTotalHadir(hadir.getString("totalHadir"));
                                data.setTotalAlfa(hadir.getString("totalAlfa"));
                                data.setTotalIzin(hadir.getString("totalIzin"));
                                data.setTotalSakit(hadir.getString("totalSakit"));
                                kehadiranDataList.add(data);
                            }
                        }

                        if (!dataHadirEksis.equalsIgnoreCase("null")) {
                            JSONArray jsonTanggal = new JSONArray(dataHadirEksis);
                            for (int j = 0; j < jsonTanggal.length(); j++) {
                                // A date that does not match dd/MM/yyyy is logged and skipped, so
                                // one bad entry does not drop the others.
                                try {
                                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(String.valueOf(jsonTanggal.get(j)));
                                    CalendarDay day = CalendarDay.from(cPublic.toCalendar(date));
                                    datesTandaList.add(day);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Each response that carries marked dates adds a decorator built on
                            // datesTandaList, and invalidateDecorators makes the calendar apply
                            // decorators again right away.
                            calendarView.addDecorator(new EventDecorator(getResources().getColor(R.color.pink_500), datesTandaList));
                            calendarView.invalidateDecorators();
                        }
                    }

                    // Also runs when dataInfo was "null", so the cleared list then shows as empty.
                    // The scroll to the remembered row comes before the adapter is attached.
                    kehadiranAdapter.notifyDataSetChanged();
                    recycleViewList.scrollToPosition(position);
                    recycleViewList.setAdapter(kehadiranAdapter);

                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + e.getMessage());
                Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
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
                params.put("hadir_tanggal", hadirTanggal);
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        // Only this request gets a 30000 ms timeout; the class and course lookups keep Volley's
        // default retry policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    private void allListener() {
        // pilihTanggal runs before the reload because the request reads hadirTanggal only when
        // Volley builds the body.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                if (isRotate) fabOption.performClick();
                pilihTanggal(date);
                ambilDataKehadiran();
            }
        });
        fabOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rotateFab is passed the opposite of the current state, and its return value
                // becomes the new isRotate.
                isRotate = ViewAnimation.rotateFab(view, !isRotate);
                if (isRotate) {
                    ViewAnimation.showIn(fabRefresh);
                    ViewAnimation.showIn(fabPeriod);
                    ViewAnimation.showIn(fabAdd);

                    // The label cards appear 100 ms after the action buttons start showing; when
                    // the menu closes they are hidden at once.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cvAdd.setVisibility(View.VISIBLE);
                            cvPeriod.setVisibility(View.VISIBLE);
                            cvRefresh.setVisibility(View.VISIBLE);
                        }
                    }, 100);

                } else {
                    ViewAnimation.showOut(fabRefresh);
                    ViewAnimation.showOut(fabPeriod);
                    ViewAnimation.showOut(fabAdd);
                    cvAdd.setVisibility(View.GONE);
                    cvPeriod.setVisibility(View.GONE);
                    cvRefresh.setVisibility(View.GONE);
                }
            }
        });

        // Each action is wired to both its button and its label card, so either one runs the same
        // handler.
        fabAdd.setOnClickListener(view -> klikBtnAddhadir());
        fabPeriod.setOnClickListener(view -> klikBtnPeriod());
        fabRefresh.setOnClickListener(view -> klikBtnRefresh());

        cvRefresh.setOnClickListener(view -> klikBtnRefresh());
        cvAdd.setOnClickListener(view -> klikBtnAddhadir());
        cvPeriod.setOnClickListener(view -> klikBtnPeriod());

        recycleViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Recorded only when the scroll state changes (drag, settle, idle), not on every
                // scrolled pixel.
                position = getCurrentItem();
            }
        });

        recycleViewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false so the list still handles the touch for scrolling and item clicks.
                if (isRotate) fabOption.performClick();
                return false;
            }
        });

        coordinatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRotate) fabOption.performClick();
            }
        });

        ViewAnimation.init(fabRefresh);
        ViewAnimation.init(fabPeriod);
        ViewAnimation.init(fabAdd);
    }

    /**
     * The row is read from the adapter's own list at the clicked position.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (isRotate)
            fabOption.performClick();
        positionNow = position;
        KehadiranData data = kehadiranAdapter.getKehadiranDataList().get(position);

        // This activity finishes before AbsenActivity starts. The extras carry hadirId and the
        // current date with the 1-based monthNow: a selected month index 7 is sent as paramMonth
        // 8, and allElement turns it back into 7 when this screen opens again.
        finish();
        Bundle bundle = new Bundle();
        Intent intent = new Intent(kehadiranActivity, AbsenActivity.class);
        bundle.putString("hadirId", data.getHadirId());
        bundle.putInt("paramYear", yearNow);
        bundle.putInt("paramMonth", monthNow);
        bundle.putInt("paramDate", dateNow);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Index of the first row that is at least partly visible, or RecyclerView.NO_POSITION (-1)
     * when the list shows no rows.
     */
    private int getCurrentItem() {
        return ((LinearLayoutManager) recycleViewList.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * performClick runs the option button's toggle exactly as a tap would, so isRotate and the
     * action views stay in step. From the open menu this closes it, and then the current
     * hadirTanggal is reloaded.
     */
    private void klikBtnRefresh() {
        fabOption.performClick();
        ambilDataKehadiran();
    }

    private void klikBtnAddhadir() {
        fabOption.performClick();
        showDialognew();
    }

    /**
     * Turns a CalendarDay into the shared date state. getMonth() is treated as zero-based, so
     * month index 7 with day 4 gives monthNow 8 and dateNow 4. Day and month each go through
     * CPublic.zeroFill with width "2" and are joined day/month/year, the same order used to parse
     * dataHadirEksis.
     */
    private void pilihTanggal(CalendarDay date) {
        yearNow = date.getYear();
        monthNow = date.getMonth() + 1;
        dateNow = date.getDay();
        hadirTanggal = CPublic.zeroFill("2", dateNow) + "/" + CPublic.zeroFill("2", monthNow) + "/" + yearNow;
    }

    /**
     * Opens a month-and-year picker seeded from the calendar's selected day. Calendar.MONTH is
     * zero-based, which is what DatePickerDialog expects, so no offset is applied; the round trip
     * through strings leaves the three values unchanged.
     */
    void klikBtnPeriod() {
        fabOption.performClick();
        CalendarDay dates = calendarView.getSelectedDate();
        Calendar cal = dates.getCalendar();
        String dayOfMonth = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String monthOfYear = String.valueOf(cal.get(Calendar.MONTH));
        String year = String.valueOf(cal.get(Calendar.YEAR));
        int days = Integer.parseInt(dayOfMonth);
        int months = Integer.parseInt(monthOfYear);
        int years = Integer.parseInt(year);
        DatePickerDialog datePickerDialog = new DatePickerDialog(kehadiranActivity, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                yearNow = year;
                monthNow = month;
                dateNow = dayOfMonth;
                // Built from the current time with month, year and day replaced, so only the time
                // of day comes from now.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                calendarView.state().edit()
                        .setFirstDayOfWeek(Calendar.WEDNESDAY)
                        .setCalendarDisplayMode(CalendarMode.MONTHS)
                        .commit();

                calendarView.setSelectedDate(calendar.getTime());
                calendarView.setCurrentDate(CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)), true);
                pilihTanggal(CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
                ambilDataKehadiran();
            }
        }, years, months, days) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Hide the day spinner so only month and year can be picked
                int dayOfMonth = getResources().getIdentifier("day", "id", "android");
                getDatePicker().findViewById(dayOfMonth).setVisibility(View.GONE);
            }
        };
        datePickerDialog.setTitle(getString(R.string.hadir_choosemonth));
        datePickerDialog.show();
    }

    /**
     * Builds the new-entry dialog with placeholder values. It is not cancelable, so back and
     * outside taps do not close it; btnClose does. The dialog is also stored in the dialog field.
     */
    private void showDialognew() {

        final Dialog builder = new Dialog(kehadiranActivity);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.dialog_hadirnew);

        edtRuangkelas = builder.findViewById(R.id.edtRuangkelas);
        edtMatapelajaran = builder.findViewById(R.id.edtMatapelajaran);
        EditText edtInformations = builder.findViewById(R.id.edtInformation);
        CardView cvDelete = builder.findViewById(R.id.cvDelete);
        CardView cvSave = builder.findViewById(R.id.cvSave);
        Button btnClose = builder.findViewById(R.id.btnClose);

        // Each opening resets the selection to the placeholder id and the name "-". The save check
        // compares against "-", and both pickers look up the current field text.
        kelasId = "00000000000";
        kelasNama = "-";
        pelajaranId = "00000000000";
        pelajaranNama = "-";
        edtRuangkelas.setText("-");
        edtMatapelajaran.setText(pelajaranNama);
        edtInformations.setText("");
        // Delete is hidden because this dialog only creates entries.
        cvDelete.setVisibility(View.GONE);

        // Uses the limits from the last parsed attendance response, or the defaults of 100, 100
        // and 250 if none has parsed yet.
        CPublic.textMaxlength(kehadiranActivity, edtRuangkelas, maxLengthClassroom);
        CPublic.textMaxlength(kehadiranActivity, edtMatapelajaran, maxLengthCourse);
        CPublic.textMaxlength(kehadiranActivity, edtInformations, maxLengthInfo);

        // TYPE_NULL keeps the keyboard from opening, so the text changes only through the class
        // picker that a tap opens.
        edtRuangkelas.setInputType(InputType.TYPE_NULL);
        edtRuangkelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ambilDataKelas();
            }
        });

        // Same as the classroom field: no keyboard, and a tap opens the course picker.
        edtMatapelajaran.setInputType(InputType.TYPE_NULL);
        edtMatapelajaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ambilDataPelajaran();
            }
        });

        cvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertBuilder;
                alertBuilder = new AlertDialog.Builder(kehadiranActivity);
                alertBuilder.setTitle(cPublic.strConfirmation);
                alertBuilder.setMessage(kehadiranActivity.getResources().getString(R.string.all_textareyousure))
                        .setCancelable(false)
                        .setPositiveButton(cPublic.strLanjut,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Confirming closes the entry dialog and shows the
                                        // strDelete toast; nothing is sent to the server from
                                        // here.
                                        builder.dismiss();
                                        Toast.makeText(kehadiranActivity, cPublic.strDelete, Toast.LENGTH_LONG).show();
                                    }
                                })
                        .setNegativeButton(cPublic.strCancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
                WindowManager.LayoutParams params = alert.getWindow().getAttributes();
                TextView messageText = alert.findViewById(android.R.id.message);
                // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX. The message
                // view is looked up after show(), once the dialog's views exist.
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, kehadiranActivity.getResources().getDimension(R.dimen.sizeDialogmsg));
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel stays true only when a class other than "-" has been chosen. The course
                // field has its error cleared but is not checked.
                Boolean cancel = true;
                edtRuangkelas.setError(null);
                edtMatapelajaran.setError(null);
                if (edtRuangkelas.getText().toString().trim().equalsIgnoreCase("-")) {
                    edtRuangkelas.setError(cPublic.strFieldempty);
                    cancel = false;
                }
                if (cancel.equals(true)) {

                }
            }
        });

        // Makes the dialog span the screen width, with its height following the content.
        builder.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        builder.setCancelable(false);
        builder.show();
        dialog = builder;
    }

    /**
     * Fetches the class list, sending kelas_shownonaktif as "N", and shows the names as a sorted
     * single-choice list; a choice sets kelasId, kelasNama and the classroom field. When dataKelas
     * is "null" no picker opens, and the lists keep their earlier contents.
     */
    public void ambilDataKelas() {
        CPublic.showLoadingDialog(kehadiranActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(kehadiranActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_class/get_datakelas";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                CPublic.closeLoadingDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String dataInfo = object.getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonInfo = new JSONObject(dataInfo);
                        String dataKelas = jsonInfo.getString("dataKelas");

                        if (!dataKelas.equalsIgnoreCase("null")) {
                            kelasIdList.clear();
                            kelasNamaList.clear(); //Clear list

                            //Collect data region
                            JSONArray array = new JSONArray(dataKelas);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject kelas = array.getJSONObject(i);
                                kelasIdList.add(kelas.getString("kelasId"));
                                kelasNamaList.add(kelas.getString("kelasNama"));
                            }

                            //Set dialog
                            //Custom title alert dialog
                            TextView headerTitle = new TextView(kehadiranActivity);
                            headerTitle.setText(kehadiranActivity.getResources().getString(R.string.all_chooseclass));
                            headerTitle.setGravity(Gravity.CENTER);
                            headerTitle.setPadding(0, 20, 0, 20);
                            headerTitle.setTextSize(18);
                            headerTitle.setTextColor(Color.BLACK);
                            headerTitle.setTypeface(null, Typeface.BOLD);

                            AlertDialog.Builder builder = new AlertDialog.Builder(kehadiranActivity, R.style.AlertDialogTheme);
                            builder.setCustomTitle(headerTitle);
                            String[] listKelasidDisp = kelasIdList.toArray(new String[kelasIdList.size()]);
                            String[] listKelasnamaDisp = kelasNamaList.toArray(new String[kelasNamaList.size()]);
                            // Only the name copy is sorted. The id array keeps server order, so
                            // ids are matched back through kelasNamaList, not by position.
                            Arrays.sort(listKelasnamaDisp);
                            // binarySearch on the sorted names preselects the current field text.
                            // A negative result leaves no item checked, as with the initial "-",
                            // which this list does not contain.
                            builder.setSingleChoiceItems(listKelasnamaDisp, Arrays.binarySearch(listKelasnamaDisp, edtRuangkelas.getText().toString()), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    // Names are sorted, so look up the id by the name's original index
                                    kelasId = listKelasidDisp[kelasNamaList.indexOf(listKelasnamaDisp[position])];
                                    // Example: names [B, A] with ids [x, y] display as [A, B].
                                    // Picking position 0 finds A at index 1 and takes y. Duplicate
                                    // names resolve to the first matching id.
                                    kelasNama = listKelasnamaDisp[position];
                                    edtRuangkelas.setText(kelasNama);
                                    dialog.dismiss();
                                }
                            });
                            // Not cancelable, so the list closes only through a choice or the
                            // Cancel button, which is set as the positive button.
                            builder.setCancelable(false);
                            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + e.getMessage());
                Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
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
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Follows the same flow as ambilDataKelas for courses, writing pelajaranId, pelajaranNama and
     * the course field.
     */
    public void ambilDataPelajaran() {
        CPublic.showLoadingDialog(kehadiranActivity, "", cPublic.strPleasewait);
        RequestQueue queue = Volley.newRequestQueue(kehadiranActivity);
        String URL = cPublic.strUrlserver + "admin/mobile_course/get_datacourse";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CPublic.closeLoadingDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String dataInfo = object.getString("dataInfo");
                    if (!dataInfo.equalsIgnoreCase("null")) {
                        JSONObject jsonInfo = new JSONObject(dataInfo);
                        String dataPelajaran = jsonInfo.getString("dataPelajaran");

                        if (!dataPelajaran.equalsIgnoreCase("null")) {
                            pelajaranIdList.clear();
                            pelajaranNamaList.clear(); //Clear list

                            // The "-" entry with the placeholder id lets the user pick no course.
                            // "-" (code 45) sorts ahead of names that start with a digit or
                            // letter, and because the field starts as "-", binarySearch checks it
                            // when the picker opens.
                            pelajaranIdList.add("00000000000");
                            pelajaranNamaList.add("-");

                            //Collect data region
                            JSONArray array = new JSONArray(dataPelajaran);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject course = array.getJSONObject(i);
                                pelajaranIdList.add(course.getString("pelajaranId"));
                                pelajaranNamaList.add(course.getString("pelajaranNama"));
                            }

                            //Set dialog
                            //Custom title alert dialog
                            TextView headerTitle = new TextView(kehadiranActivity);
                            headerTitle.setText(kehadiranActivity.getResources().getString(R.string.all_choosecourse));
                            headerTitle.setGravity(Gravity.CENTER);
                            headerTitle.setPadding(0, 20, 0, 20);
                            headerTitle.setTextSize(18);
                            headerTitle.setTextColor(Color.BLACK);
                            headerTitle.setTypeface(null, Typeface.BOLD);

                            AlertDialog.Builder builder = new AlertDialog.Builder(kehadiranActivity, R.style.AlertDialogTheme);
                            builder.setCustomTitle(headerTitle);
                            String[] listCourseidDisp = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
                            String[] listCoursenamaDisp = pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);
                            Arrays.sort(listCoursenamaDisp);
                            builder.setSingleChoiceItems(listCoursenamaDisp, Arrays.binarySearch(listCoursenamaDisp, edtMatapelajaran.getText().toString()), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    // Names are sorted, so look up the id by the name's original index
                                    pelajaranId = listCourseidDisp[pelajaranNamaList.indexOf(listCoursenamaDisp[position])];
                                    pelajaranNama = listCoursenamaDisp[position];
                                    edtMatapelajaran.setText(pelajaranNama);
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                CPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + e.getMessage());
                Toast.makeText(kehadiranActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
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
                // Sends the same kelas_shownonaktif flag and language as the class request.
                params.put("kelas_shownonaktif", "N");
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Asks for confirmation and, on continue, passes the row to deleteHadir on a new
     * KehadiranTransacData. This method does not reload the list itself.
     */
    public void klikBtnDelete(KehadiranData kehadiranData, int position) {
        this.positionNow = position;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(kehadiranActivity);
        builder.setTitle(cPublic.strConfirmation);
        builder.setMessage(cPublic.strSure)
                .setCancelable(false)
                .setPositiveButton(cPublic.strLanjut,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                KehadiranTransacData kehadiranTransacData = new KehadiranTransacData();
                                kehadiranTransacData.deleteHadir(kehadiranData);
                            }
                        })
                .setNegativeButton(cPublic.strCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        TextView messageText = alert.findViewById(android.R.id.message);
        // Same sizing as in the entry dialog: a pixel dimension set in COMPLEX_UNIT_PX after
        // show().
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, kehadiranActivity.getResources().getDimension(R.dimen.sizeDialogmsg));
    }

    /**
     * The default handling finishes the activity, and HomeActivity is then started explicitly, so
     * going back from this screen opens home.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(kehadiranActivity, HomeActivity.class));
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler, and routes through onBackPressed so both
     * back paths open home.
     */
    public void backPressed(View view) {
        onBackPressed();
    }


}
