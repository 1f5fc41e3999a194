/*
 * Shows a calendar and a list of records fetched from the server for the selected day, marks every
 * day that has records, and offers a floating menu to refresh, jump to a month, or open a
 * new-record form. onCreate runs allElement, then ambilDataNilai, then allListener. allElement
 * reads the stored token, language and ad flag and the incoming year, month and day extras. Every
 * server call is a Volley POST that sends the token as a Token header and the language as
 * admin_language. The chosen day lives in yearNow, monthNow, dateNow and nilaiTanggal:
 * pilihTanggal sets them and ambilDataNilai sends nilaiTanggal, so each path that changes the day
 * calls pilihTanggal before fetching. The new-record form fills kelasId and pelajaranId from two
 * more requests, and tapping a row closes this screen and opens NilaisiswaActivity with that row's
 * id and the current day.
 */
package com.syvifen.catatabsen.nilai;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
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
import com.syvifen.catatabsen.nilai.adapter.NilaiAdapter;
import com.syvifen.catatabsen.nilai.pojo.NilaiData;
import com.syvifen.catatabsen.nilai.transaction.NilaiTransacData;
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
 * Acts as the adapter's item-click callback; allElement registers this instance with
 * setClickListener. klikBtnDelete is public and takes the row and its position.
 */
public class NilaiActivity_20220810 extends AppCompatActivity implements NilaiAdapter.ItemClickListener {
    /**
     * Log tag for every JSON and network error logged here.
     */
    public static final String TAG = "Class";
    /**
     * Assigned to the current instance in allElement and then used as the Context for the adapter,
     * dialogs, request queues and toasts; each new instance overwrites it.
     */
    public static NilaiActivity_20220810 nilaiActivity;

    public CoordinatorLayout coordinatorLayout;
    public MaterialCalendarView calendarView;
    public CPublic cPublic;
    /**
     * Source of the token, language and ad flag, which are read once in allElement.
     */
    AbsenPrefmanager absenPrefmanager;

    public RecyclerView recycleViewList;

    public NilaiAdapter nilaiAdapter;
    /**
     * Backing list handed to nilaiAdapter at construction; ambilDataNilai clears it before each
     * request and refills it in the response handler.
     */
    public ArrayList<NilaiData> nilaiDataList;
    TextView tvPeriod;
    /**
     * Day/month/year text built by pilihTanggal and sent as nilai_tanggal; it must be set before
     * any fetch is queued.
     */
    String nilaiTanggal;

    FloatingActionButton fabOption, fabRefresh, fabPeriod, fabAdd;
    CardView cvRefresh, cvPeriod, cvAdd;

    /**
     * True while the floating menu is open. It always takes the value returned by
     * ViewAnimation.rotateFab, and every handler that should close the menu first checks it.
     */
    boolean isRotate = false;
    /**
     * paramYear, paramMonth and paramDate come from the launching intent, where 0 means not given;
     * yearNow, monthNow and dateNow hold the selected day and are passed on when a row is opened.
     */
    int yearNow, monthNow, dateNow, paramYear, paramMonth, paramDate;
    /**
     * Month names from the all_monthname resource, filled in allElement both as a list and, in
     * listMonthName, as an array.
     */
    List<String> monthNameArray;
    String listMonthName[];

    private AdView mAdView;
    /**
     * Ad flag from preferences, passed to CPublic.showAdsBanner together with the banner view.
     */
    public String strShowAds;

    public String strTokenkey, strUserlanguage;

    /**
     * Created with the activity, so it starts at the current moment; allElement moves it to the
     * requested day.
     */
    final Calendar currentDate = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nilai);
        // allElement must run first because it builds cPublic, the adapter and nilaiTanggal, all
        // of which ambilDataNilai reads.
        allElement();
        ambilDataNilai();
        allListener();
    }

    private void allElement() {
        // Assigned first because each later step in this class uses nilaiActivity as its Context.
        nilaiActivity = this;
        cPublic = new CPublic(NilaiActivity_20220810.this);
        absenPrefmanager = new AbsenPrefmanager(NilaiActivity_20220810.this);

        nilaiDataList = new ArrayList<>();

        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strShowAds = absenPrefmanager.getSPNilai("keyShowAds");

        List<String> monthNameArray = Arrays.asList(getResources().getStringArray(R.array.all_monthname));
        this.monthNameArray = monthNameArray;
        listMonthName = monthNameArray.toArray(new String[monthNameArray.size()]);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for an absent key, and the checks below treat 0 as "use today".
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

        // The adapter is created here but only attached to the list in ambilDataNilai's response
        // handler.
        recycleViewList.setLayoutManager(new LinearLayoutManager(nilaiActivity));
        nilaiAdapter = new NilaiAdapter(nilaiActivity, nilaiDataList);
        nilaiAdapter.setClickListener(nilaiActivity);

        // Example: with no extras all three are 0, so the day becomes today. With only paramYear
        // given, that year is kept while the month and day still fall back to the current ones.
        if (paramYear == 0) yearNow = currentDate.get(Calendar.YEAR); else yearNow = paramYear;
        if (paramMonth == 0) monthNow = currentDate.get(Calendar.MONTH); else monthNow = paramMonth;
        if (paramDate == 0) dateNow = currentDate.get(Calendar.DATE); else dateNow = paramDate;

        // Moves currentDate to the chosen day so that setSelectedDate below highlights it.
        currentDate.set(yearNow, monthNow, dateNow);

        // Month view with Sunday as the first column; klikBtnPeriod later switches this to
        // Wednesday.
        calendarView.state().edit().setFirstDayOfWeek(Calendar.SUNDAY).setCalendarDisplayMode(CalendarMode.MONTHS).commit();
        calendarView.setSelectedDate(currentDate.getTime());
        calendarView.setCurrentDate(CalendarDay.from(yearNow, monthNow, dateNow), true);
        // Sets nilaiTanggal, which the first ambilDataNilai call in onCreate sends.
        pilihTanggal(CalendarDay.from(yearNow, monthNow, dateNow));
        cPublic.showAdsBanner(mAdView, strShowAds);
    }

    /**
     * Days that have records. The list is refilled from dataNilaiEksis on each fetch and drawn in
     * pink_500 by an EventDecorator.
     */
    public List<CalendarDay> datesTandaList = new ArrayList<>();
    private void ambilDataNilai() {
        // Both the success and the error listener close this dialog, so each fetch shows it once
        // and closes it once.
        cPublic.showLoadingDialog(nilaiActivity, "", cPublic.strPleasewait);
        // Both lists are emptied before the request goes out, but the adapter is only notified
        // inside the response handler.
        nilaiDataList.clear(); datesTandaList.clear();
        // Each call builds a new RequestQueue for its single request.
        RequestQueue requestQueue = Volley.newRequestQueue(nilaiActivity);
        String URLstring = cPublic.strUrlserver + "admin/mobile_nilai/get_datanilai";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLstring, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String strDataInfo = object.getString("dataInfo");
                    // The server sends dataInfo as the text "null" (compared ignoring case) when
                    // it has nothing. In that case both lists stay empty and the adapter is still
                    // notified below.
                    if (!strDataInfo.equalsIgnoreCase("null")) {
                        JSONObject objectInfo = new JSONObject(strDataInfo);
                        String strNilai = objectInfo.getString("dataNilai");
                        String strNilaiEksis = objectInfo.getString("dataNilaiEksis");
                        // These values replace the defaults of 100 and are applied to the
                        // new-record form's fields the next time it opens.
                        maxLengthClassroom = objectInfo.getInt("maxLengthClassroom");
                        maxLengthCourse = objectInfo.getInt("maxLengthCourse");

                        // Each array entry becomes one NilaiData, in server order.
                        if (!strNilai.equalsIgnoreCase("null")) {
                            JSONArray array = new JSONArray(strNilai);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                NilaiData data = new NilaiData();
                                data.setNilaiId(obj.getString("nilaiId"));
                                data.setNilaiTanggal(obj.getString("nilaiTanggal"));
                                data.setNilaiKelas(obj.getString("kelasNama"));
                                data.setNilaiMatapelaran(obj.getString("pelajaranNama"));
                                data.setNilaiTugasinfo(obj.getString("nilaiTugasinfo"));
                                nilaiDataList.add(data);
                            }
                        }

                        // Ngisi arraylist untuk date in month
                        if (!strNilaiEksis.equalsIgnoreCase("null")) {
                            JSONArray array = new JSONArray(strNilaiEksis);
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    // Each entry is read as text in dd/MM/yyyy form. An entry that
                                    // fails to parse is printed and skipped, so the remaining days
                                    // are still marked.
                                    String input = String.valueOf(array.get(i));
                                    Date dates;
                                    SimpleDateFormat formatInput = new SimpleDateFormat("dd/MM/yyyy");
                                    dates = formatInput.parse(input);
                                    CalendarDay date = CalendarDay.from(cPublic.toCalendar(dates));
                                    datesTandaList.add(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A decorator over datesTandaList is added on every response that
                            // carries marked days, and invalidateDecorators redraws the calendar
                            // with it.
                            calendarView.addDecorator(new EventDecorator(getResources().getColor(R.color.pink_500), datesTandaList));
                            calendarView.invalidateDecorators();
                        }
                    }

                    // Scrolls to the first visible row recorded by the scroll listener, so a
                    // reload returns to the same place. Example: if row 4 was at the top before a
                    // refresh, the list scrolls back to row 4. Before any scroll, position is 0.
                    nilaiAdapter.notifyDataSetChanged();
                    recycleViewList.scrollToPosition(position);
                    recycleViewList.setAdapter(nilaiAdapter);

                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Every request in this class sends the stored token under the header name Token.
                headers.put("Token", strTokenkey);
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                // Read when Volley builds the request body, so it carries whatever pilihTanggal
                // set last.
                paramV.put("nilai_tanggal", nilaiTanggal);
                paramV.put("admin_language", strUserlanguage);

                return paramV;
            }
        };
        // 30000 ms timeout and one retry with Volley's default backoff multiplier. The class and
        // course requests keep Volley's default policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    private void allListener() {
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // performClick toggles the menu, so it is only called when the menu is open, which
                // closes it before reloading.
                if (isRotate) {
                    fabOption.performClick();
                }
                // pilihTanggal has to run before ambilDataNilai because getParams reads
                // nilaiTanggal.
                pilihTanggal(date);
                ambilDataNilai();
            }
        });

        fabOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rotateFab is given the wanted state, and its return value becomes the new
                // isRotate.
                isRotate = ViewAnimation.rotateFab(v,!isRotate);
                if (isRotate) {
                    ViewAnimation.showIn(fabRefresh);
                    ViewAnimation.showIn(fabPeriod);
                    ViewAnimation.showIn(fabAdd);
                    // The label cards appear 100 ms after the buttons start to show; when the menu
                    // closes they hide at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cvAdd.setVisibility(View.VISIBLE);
                            cvPeriod.setVisibility(View.VISIBLE);
                            cvRefresh.setVisibility(View.VISIBLE);
                        }}, 100);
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
        // Each action can be reached from both its small button and its label card, and both
        // routes call the same method.
        fabAdd.setOnClickListener(v -> klikBtnAdd());
        fabPeriod.setOnClickListener(v -> klikBtnPeriod());
        fabRefresh.setOnClickListener(v -> klikBtnRefresh());
        cvRefresh.setOnClickListener(v -> klikBtnRefresh());
        cvAdd.setOnClickListener(v -> klikBtnAdd());
        cvPeriod.setOnClickListener(v -> klikBtnPeriod());

        // remember the first visible item so the list can return to it after reloading
        recycleViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Updated on every scroll state change, including when scrolling settles;
                // ambilDataNilai reads it after a reload.
                position   = getCurrentItem();
            }
        });

        //        kalau sc diklik, dianggap klik button option float
        recycleViewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isRotate) {
                    fabOption.performClick();
                }
                // Returns false so that, after the menu closes, the list still scrolls and its
                // rows still receive clicks.
                return false;
            }
        });

        // Tapping the background closes an open menu and does nothing otherwise.
        coordinatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRotate) {
                    fabOption.performClick();
                }
            }
        });


        // Prepares the three menu buttons for the showIn and showOut animations that fabOption
        // uses.
        ViewAnimation.init(fabRefresh);
        ViewAnimation.init(fabPeriod);
        ViewAnimation.init(fabAdd);
    }

    /**
     * Takes a View, the signature a layout onClick attribute needs, and runs the default back
     * behaviour.
     */
    public void backPressed(View view) {
        super.onBackPressed();
    }

    /**
     * Position of the last clicked row or the last row sent for deletion, set by onItemClick and
     * klikBtnDelete.
     */
    public int positionNow = 0;
    @Override
    public void onItemClick(View view, int positionNow) {
//        close float button option
        if (isRotate) {
            fabOption.performClick();
        }

//        ambil posisi klik
        this.positionNow = positionNow;
        // Reads the row from the adapter's own list at the clicked position.
        NilaiData nilaiData = nilaiAdapter.getNilaiDataList().get(positionNow);
        // finish() runs before startActivity, so this screen is closed rather than kept under the
        // new one.
        finish();
        Bundle params = new Bundle();
        params.putString("nilaiId", nilaiData.getNilaiId());
        // monthNow here holds the value set by pilihTanggal, one more than CalendarDay.getMonth().
        // These keys match the ones allElement reads.
        params.putInt("paramYear", yearNow);
        params.putInt("paramMonth", monthNow);
        params.putInt("paramDate", dateNow);
        Intent nextPage = new Intent(nilaiActivity, NilaisiswaActivity.class);
        nextPage.putExtras(params);
        startActivity(nextPage);
    }
    /**
     * First visible row, written by the scroll listener and read after each reload. It stays 0
     * until the first scroll.
     */
    int position;
    /**
     * findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no row is visible.
     * The cast relies on the LinearLayoutManager set in allElement.
     */
    private int getCurrentItem() {
        return ((LinearLayoutManager)recycleViewList.getLayoutManager())
                .findFirstVisibleItemPosition();
    }

    private void klikBtnRefresh() {
        // performClick toggles the floating menu; when this is reached from the open menu, it
        // closes it before the reload.
        fabOption.performClick();
        ambilDataNilai();
    }

    private void klikBtnAdd() {
        // Closes the menu the same way, then opens the new-record form.
        fabOption.performClick();
        showDialognew();
    }

    /**
     * Example: a CalendarDay with getDay() 5 and getMonth() 7 leaves dateNow at 5 and monthNow at
     * 8. nilaiTanggal then joins day, month and year with slashes in that order, the same order as
     * the dd/MM/yyyy pattern used for the marked days.
     */
    private void pilihTanggal(CalendarDay date) {
        yearNow = date.getYear();
        monthNow = date.getMonth() + 1;
        dateNow = date.getDay();
        nilaiTanggal = cPublic.zeroFill("2", dateNow) + "/" + cPublic.zeroFill("2", monthNow) + "/" + yearNow;
    }

    void klikBtnPeriod() {
        fabOption.performClick();
        // Starts the picker at the selected calendar day. Calendar.MONTH is 0-based, and that is
        // also what DatePickerDialog expects.
        Calendar calendar = calendarView.getSelectedDate().getCalendar();
        String date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String month = String.valueOf(calendar.get(Calendar.MONTH));
        String year = String.valueOf(calendar.get(Calendar.YEAR));

        // Converting through text and back gives the same ints as the Calendar fields.
        int dateInt = Integer.parseInt(date);
        int monthInt = Integer.parseInt(month);
        int yearInt = Integer.parseInt(year);

        final DatePickerDialog datePicker = new DatePickerDialog(nilaiActivity, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // These three fields are overwritten by pilihTanggal a few lines below.
                yearNow = year; monthNow = month; dateNow = dayOfMonth;
                // Starts from the current moment and replaces the year, month and day with the
                // picked ones.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.DATE, dayOfMonth);

                // Here the week starts on Wednesday, while allElement set Sunday.
                calendarView.state().edit().setFirstDayOfWeek(Calendar.WEDNESDAY).setCalendarDisplayMode(CalendarMode.MONTHS).commit();
                calendarView.setSelectedDate(calendar.getTime());
                calendarView.setCurrentDate(CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)), true);
                // The same CalendarDay is shown on the calendar and passed to pilihTanggal, so the
                // fetch uses the picked day.
                pilihTanggal(CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)));
                ambilDataNilai();
            }
        }, yearInt, monthInt, dateInt) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // hide the day spinner so only month and year can be picked
                getDatePicker()
                        .findViewById(NilaiActivity_20220810.this.getResources().getIdentifier("day", "id", "android"))
                        .setVisibility(View.GONE);
            }
        };
        // Title text comes from the hadir_choosemonth resource.
        datePicker.setTitle(getString(R.string.hadir_choosemonth));
        datePicker.show();
    }

    /**
     * The form's current class and course choices. showDialognew resets them to a placeholder id
     * of zeros and the name "-"; the pickers overwrite them.
     */
    String kelasId, kelasNama, pelajaranId, pelajaranNama;
    public Dialog dialog;
    /**
     * These are fields, not locals, because ambilDataKelas and ambilDataPelajaran write the picked
     * names into them.
     */
    public EditText edtRuangkelas, edtMatapelajaran;
    private void showDialognew() {
        // The close button's listener captures this local dialog, and the dialog field gets it
        // after show().
        final Dialog dialog = new Dialog(nilaiActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_nilainew);

        edtRuangkelas = dialog.findViewById(R.id.edtRuangkelas);
        edtMatapelajaran = dialog.findViewById(R.id.edtMatapelajaran);
        EditText edtTaskinfo = dialog.findViewById(R.id.edtTaskinfo);
        CardView cvDelete = dialog.findViewById(R.id.cvDelete);
        CardView cvSave = dialog.findViewById(R.id.cvSave);
        Button btnClose = dialog.findViewById(R.id.btnClose);

        // "-" is the placeholder that the save check treats as "no class chosen".
        kelasId = "00000000000"; kelasNama = "-"; pelajaranId = "00000000000"; pelajaranNama = "-";
        edtRuangkelas.setText("-"); edtMatapelajaran.setText(pelajaranNama); edtTaskinfo.setText("");
        cvDelete.setVisibility(View.GONE);
        // Limits come from the last ambilDataNilai response, or the field defaults if none has
        // arrived yet.
        cPublic.textMaxlength(nilaiActivity, edtRuangkelas, maxLengthClassroom);
        cPublic.textMaxlength(nilaiActivity, edtMatapelajaran, maxLengthCourse);
        cPublic.textMaxlength(nilaiActivity, edtTaskinfo, maxLengthInfo);

        // TYPE_NULL blocks typing, so this text only changes through the class picker opened on
        // click.
        edtRuangkelas.setInputType(InputType.TYPE_NULL);
        edtRuangkelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ambilDataKelas();
            }
        });
        // Same for the course field: its text only changes through ambilDataPelajaran's chooser.
        edtMatapelajaran.setInputType(InputType.TYPE_NULL);
        edtMatapelajaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ambilDataPelajaran();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel starts true and becomes false when the class field still holds "-", in
                // which case the field shows the empty-field error.
                Boolean cancel = true;

//              Reset errors
                edtRuangkelas.setError(null); edtMatapelajaran.setError(null);
                if (edtRuangkelas.getText().toString().trim().equalsIgnoreCase("-")) {
                    edtRuangkelas.setError(cPublic.strFieldempty); cancel = false;
                }

                cancel.equals(true);
            }
        });

        // Full screen width, with height fitted to the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so back presses and outside taps are ignored and only btnClose dismisses
        // the form.
        dialog.setCancelable(false);
        dialog.show();
        this.dialog = dialog;
    }

    /**
     * Defaults until a fetch response replaces the first two; maxLengthInfo is never replaced.
     */
    int maxLengthClassroom = 100, maxLengthCourse = 100, maxLengthInfo = 250;
    ArrayAdapter<String> spinnerKelas, spinnerPelajaran;
    /**
     * Class names in server order. The same index in the response array gives the matching
     * kelasId.
     */
    ArrayList<String> kelasDataList = new ArrayList<>();
    public void ambilDataKelas() {
        cPublic.showLoadingDialog(nilaiActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(nilaiActivity);
        String URLstring = cPublic.strUrlserver + "admin/mobile_class/get_datakelas";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLstring, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the full response at debug level.
                Log.d(TAG, "Response: " + response);
                cPublic.closeLoadingDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String strDataInfo = object.getString("dataInfo");
                    if (!strDataInfo.equalsIgnoreCase("null")) {
                        JSONObject objectInfo = new JSONObject(strDataInfo);
                        String strKelas = objectInfo.getString("dataKelas");

                        // The list is only replaced when the server sent classes; otherwise no
                        // picker opens and the old names remain.
                        if (!strKelas.equalsIgnoreCase("null")) {
                            kelasDataList.clear();
                            JSONArray array = new JSONArray(strKelas);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                kelasDataList.add(obj.getString("kelasNama"));
                            }

                            spinnerKelas = new ArrayAdapter<>(nilaiActivity, android.R.layout.simple_spinner_dropdown_item, kelasDataList);
                            new AlertDialog.Builder(nilaiActivity)
                                    .setTitle(getResources().getString(R.string.kelas_classname))
                                    .setAdapter(spinnerKelas,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, int which) {
                                                    // which indexes both kelasDataList and array, since
                                                    // both follow server order. A JSONException leaves
                                                    // the previous kelasId in place.
                                                    edtRuangkelas.setText( kelasDataList.get(which) );
                                                    try {
                                                        kelasId = array.getJSONObject(which).getString("kelasId");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }
                                    )
                                    .setCancelable(false)
                                    .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", strTokenkey);
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                // Sends kelas_shownonaktif as "N"; the course requests below send the same
                // parameter.
                paramV.put("kelas_shownonaktif", "N");
                paramV.put("admin_language", strUserlanguage);

                return paramV;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * pelajaranIdList and pelajaranNamaList are parallel: index i of one belongs to index i of the
     * other, with the placeholder at 0.
     */
    ArrayList<String> pelajaranIdList = new ArrayList<>();
    ArrayList<String> pelajaranNamaList = new ArrayList<>();
    public void ambilDataPelajaran() {
        cPublic.showLoadingDialog(nilaiActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(nilaiActivity);
        String URLstring = cPublic.strUrlserver + "admin/mobile_course/get_datacourse";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLstring, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String strDataInfo = object.getString("dataInfo");
                    if (!strDataInfo.equalsIgnoreCase("null")) {
                        JSONObject objectInfo = new JSONObject(strDataInfo);
                        String strPelajaran = objectInfo.getString("dataPelajaran");

                        if (!strPelajaran.equalsIgnoreCase("null")) {
                            pelajaranIdList.clear(); pelajaranNamaList.clear();
                            // The placeholder goes first so "-" can be chosen again. Its id is the
                            // same string of zeros showDialognew uses.
                            pelajaranIdList.add("00000000000"); pelajaranNamaList.add("-");
                            JSONArray array = new JSONArray(strPelajaran);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                pelajaranIdList.add(obj.getString("pelajaranId"));
                                pelajaranNamaList.add(obj.getString("pelajaranNama"));
                            }

                            /* Ngisi choice pelajaran */
                            AlertDialog.Builder builder = new AlertDialog.Builder(nilaiActivity);
                            builder.setTitle(getString(R.string.all_choosecourse));

                            // Both arrays are copied before sorting, and only the names are
                            // sorted, so a displayed position no longer lines up with the id
                            // array.
                            String[] listCourseidDisp = pelajaranIdList.toArray(new String[pelajaranIdList.size()]);
                            String[] listCoursenamaDisp = pelajaranNamaList.toArray(new String[pelajaranNamaList.size()]);
                            // Natural String order puts "-" before any name that starts with a
                            // letter or digit.
                            Arrays.sort(listCoursenamaDisp);
                            // binarySearch needs the sorted array and preselects the current field
                            // text. When that text is not in the list, the search returns a
                            // negative value.
                            builder.setSingleChoiceItems(listCoursenamaDisp, Arrays.binarySearch(listCoursenamaDisp, edtMatapelajaran.getText().toString()), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pelajaranNama = listCoursenamaDisp[which];
                                    // names are sorted but ids are not, so look the id up by the unsorted name position
                                    pelajaranId = listCourseidDisp[Arrays.asList(listCourseidDisp).size() == pelajaranNamaList.size() && pelajaranNamaList.indexOf(pelajaranNama) >= 0 ? pelajaranNamaList.indexOf(pelajaranNama) : which];
                                    edtMatapelajaran.setText(pelajaranNama);
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            // Although it is the positive button, it carries the cancel label and
                            // only dismisses, so the previous choice stays.
                            builder.setPositiveButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", strTokenkey);
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                paramV.put("kelas_shownonaktif", "N");
                paramV.put("admin_language", strUserlanguage);

                return paramV;
            }
        };
        requestQueue.add(stringRequest);
    }

    ArrayList<String> pelajaranDataList = new ArrayList<>();
    /**
     * Builds an unsorted course-name picker from the same endpoint and takes pelajaranId from the
     * response array at the picked index.
     */
    public void ambilDataPelajaran_nouse() {
        cPublic.showLoadingDialog(nilaiActivity, "", cPublic.strPleasewait);
        RequestQueue requestQueue = Volley.newRequestQueue(nilaiActivity);
        String URLstring = cPublic.strUrlserver + "admin/mobile_course/get_datacourse";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLstring, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                cPublic.closeLoadingDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String strDataInfo = object.getString("dataInfo");
                    if (!strDataInfo.equalsIgnoreCase("null")) {
                        JSONObject objectInfo = new JSONObject(strDataInfo);
                        String strPelajaran = objectInfo.getString("dataPelajaran");

                        if (!strPelajaran.equalsIgnoreCase("null")) {
                            // The list is replaced only when the server sent courses, and it has
                            // no placeholder entry.
                            pelajaranDataList.clear();
                            JSONArray array = new JSONArray(strPelajaran);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                pelajaranDataList.add(obj.getString("pelajaranNama"));
                            }

                            spinnerPelajaran = new ArrayAdapter<>(nilaiActivity, android.R.layout.simple_spinner_dropdown_item, pelajaranDataList);
                            new AlertDialog.Builder(nilaiActivity)
                                    .setTitle(getResources().getString(R.string.course_coursename))
                                    .setAdapter(spinnerPelajaran,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, int which) {
                                                    edtMatapelajaran.setText( pelajaranDataList.get(which) );
                                                    try {
                                                        pelajaranId = array.getJSONObject(which).getString("pelajaranId");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }
                                    )
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.all_textcancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.toString());
                    Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cPublic.closeLoadingDialog();
                Log.e(TAG, "VolleyError: " + error.getMessage());
                Toast.makeText(nilaiActivity, cPublic.strSomethingwrong, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", strTokenkey);
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                paramV.put("kelas_shownonaktif", "N");
                paramV.put("admin_language", strUserlanguage);

                return paramV;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Records the row position, then asks for confirmation before deleting.
     */
    public void klikBtnDelete(NilaiData nilaiData, int positionNow) {
        this.positionNow = positionNow;
        final AlertDialog.Builder builder = new AlertDialog.Builder(nilaiActivity);
        builder.setTitle(cPublic.strConfirmation);
        builder.setMessage(cPublic.strSure)
                .setCancelable(false)
                .setPositiveButton(cPublic.strLanjut, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The delete goes through NilaiTransacData; nothing here reloads the list
                        // afterwards.
                        new NilaiTransacData().deleteNilai(nilaiData);
                    }
                })
                .setNegativeButton(cPublic.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        // The message view is looked up after show(), once the dialog's layout exists.
        alert.show();
        Window window = alert.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        TextView textView = alert.findViewById(android.R.id.message);
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nilaiActivity.getResources().getDimension(R.dimen.sizeDialogmsg));
    }


}
