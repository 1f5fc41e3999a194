/*
 * Runs the home screen of an attendance app: it loads a monthly attendance summary from the server
 * with Volley, shows it as a pie chart, and opens the other screens from a grid of buttons.
 * onCreate reads the Google account, then builds the views and settings, then posts the home
 * request, then wires the month card, in that order, because the request needs the token, language
 * and selected period read first. The server response fills the attendance totals that
 * showPieChart reads and saves limits and ad flags to preferences. Choosing a new month in the
 * picker sets strMonthselect/strYearselect and repeats the same request. An interstitial ad is
 * loaded up front and reloaded after each showing; the extra ninth button only opens it once it
 * has loaded.
 */
package com.syvifen.catatabsen.home;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.daftarsiswa.DaftarsiswaActivity;
import com.syvifen.catatabsen.download.DownloadActivity;
import com.syvifen.catatabsen.home.adapter.RecyclerViewAdapter;
import com.syvifen.catatabsen.home.pojo.DataModel;
import com.syvifen.catatabsen.kehadiran.KehadiranActivity;
import com.syvifen.catatabsen.nilai.NilaiActivity;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.pelajaran.PelajaranActivity;
import com.syvifen.catatabsen.ruangkelas.RuangkelasActivity;
import com.syvifen.catatabsen.setting.SettingActivity;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.DatabaseHelper;
import com.syvifen.catatabsen.upload.UploadActivity;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives grid taps through RecyclerViewAdapter.ItemListener; the adapter is given this activity
 * as its listener, so each tap arrives in onItemClick.
 */
public class HomeActivity extends AppCompatActivity implements RecyclerViewAdapter.ItemListener{
    private static final String TAG = HomeActivity.class.getSimpleName();

    HomeActivity homeActivity;
    DatabaseHelper databaseHelper;
    public AbsenPrefmanager absenPrefmanager;
    public MaterialCalendarView calendarView;
    Calendar currentDate = Calendar.getInstance();
    CPublic cPublic;
    TextView tvDispname,tvChartmonth;
    CardView cvChartmonth;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    PieChart pieChart;
    RecyclerView recyclerView;
    /**
     * Four columns: the eight fixed buttons fill two rows, and the optional ninth button starts a
     * third row.
     */
    int numberOfColumns = 4;

    /**
     * showInfo keeps "N" unless the launching intent carries a showInfo extra, so the sync
     * reminder appears only when a caller asks for it.
     */
    String strTokenkey, strUserlanguage,strSyncdata,showInfo="N";
    /**
     * Month and year are kept as strings because they are sent as POST form values; the month is
     * 1-based (1 to 12), not the 0-based Calendar value.
     */
    String strMonthselect,strYearselect;
    String txtBtn1,txtBtn2,txtBtn3,txtBtn4,txtBtn5,txtBtn6,txtBtn7,txtBtn8,txtBtn9;
    String txtGoogleDispname;

    /**
     * Backing list shared with the adapter; showButtonTraktir appends to it and then tells the
     * adapter to redraw, so it must stay the same instance that was passed in.
     */
    ArrayList arrayList;

    /**
     * Monthly counts written by the home response and read by showPieChart; they keep their
     * previous values if a later response has no dataInfo or fails.
     */
    int totalHadir=0,totalAlfa=0,totalIzin=0,totalSakit=0;
    /**
     * Set by the first back press and cleared two seconds later, so only a second press inside
     * that window leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Runs before any button can be tapped so the display name passed to the class, download,
        // upload and setting screens is ready; it stays null when no account is signed in.
        setupGoogleAccount();
        allElement();
        ambilDataHome();
        allListener();
    }


    /**
     * Must run before ambilDataHome and allListener, because both use the helpers, preference
     * values and views looked up here.
     */
    private void allElement(){
        homeActivity = HomeActivity.this;

        // status bar colour
        Window window = this.getWindow();
        // The status bar colour only takes effect when the window draws the system bar backgrounds
        // and is not translucent, so both flags are set before the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(homeActivity.getResources().getColor(R.color.teal_500));

        databaseHelper = new DatabaseHelper(homeActivity);
        cPublic = new CPublic(homeActivity);

        // Token, language and sync flag are read once here; the request headers and parameters
        // reuse these fields each time the data is reloaded.
        absenPrefmanager=new AbsenPrefmanager(this);
        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");
        strSyncdata = absenPrefmanager.getSPNilai("keySyncdata");

        Bundle bundle = this.getIntent().getExtras();
        // getString with a default returns the current "N" when the key is missing, so a bundle
        // without showInfo behaves like no bundle.
        if (bundle!=null) {
            showInfo = bundle.getString("showInfo", showInfo);
        }else{
            Log.i(TAG,"showInfo is null");
        }

        tvDispname = findViewById(R.id.tvDispname);
        cvChartmonth = findViewById(R.id.cvChartmonth);
        tvChartmonth = findViewById(R.id.tvChartmonth);
        pieChart = findViewById(R.id.pieChart_view);

        recyclerView = findViewById(R.id.btnHomeRecycle);
        mAdView = findViewById(R.id.adView);

        txtBtn1 = homeActivity.getResources().getString(R.string.home_classroom);
        txtBtn2 = homeActivity.getResources().getString(R.string.home_course);
        txtBtn3 = homeActivity.getResources().getString(R.string.home_studentlist);
        txtBtn4 = homeActivity.getResources().getString(R.string.home_recordattendance);
        txtBtn5 = homeActivity.getResources().getString(R.string.home_recordvalue);
        txtBtn6 = homeActivity.getResources().getString(R.string.home_datadownload);
        txtBtn7 = homeActivity.getResources().getString(R.string.home_dataupload);
        txtBtn8 = homeActivity.getResources().getString(R.string.home_setting);
        txtBtn9 = homeActivity.getResources().getString(R.string.home_kopi);

        // The labels double as identifiers: onItemClick finds the pressed button by comparing its
        // text with txtBtn1 to txtBtn9, so the order here only sets the grid position.
        arrayList = new ArrayList<>();
        arrayList.add(new DataModel(txtBtn1,R.drawable.kelas, R.color.grey_50));
        arrayList.add(new DataModel(txtBtn2,R.drawable.pelajaran, R.color.grey_50));
        arrayList.add(new DataModel(txtBtn3,R.drawable.murid, R.color.grey_50));
        arrayList.add(new DataModel(txtBtn4,R.drawable.hadir, R.color.grey_50));
        arrayList.add(new DataModel(txtBtn5,R.drawable.nilai, R.color.grey_50));
        arrayList.add(new DataModel(txtBtn6,R.drawable.download, R.color.grey_50));
        arrayList.add(new DataModel(txtBtn7,R.drawable.upload, R.color.grey_50));
        arrayList.add(new DataModel(txtBtn8,R.drawable.setting, R.color.grey_50));

        // The same list object is handed to the adapter, which is why adding to it later and
        // calling notifyDataSetChanged shows the new button.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, arrayList,this);
        recyclerView.setAdapter(adapter);

        // pakai recycler view biasa
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numberOfColumns, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Calendar.MONTH is 0-based, so one is added: in March it returns 2 and the request sends
        // month_select "3".
        strMonthselect = String.valueOf(currentDate.get(Calendar.MONTH)+1);
        strYearselect = String.valueOf(currentDate.get(Calendar.YEAR));

        // The sync dialog shows only when both the caller asked for info and the stored sync flag
        // is "N"; ad loading starts afterwards, independent of that choice.
        if(showInfo.equalsIgnoreCase("Y")){
            if(strSyncdata.equalsIgnoreCase("N")) {
                showDialogSync();
            }
        }

        // prepare ads interstitial
        prePareAdsInterstitial();
    }

    /**
     * Posts the selected month and year and, on success, updates the name, month label,
     * preferences, chart, banner and optional button. The loading dialog opened here is closed in
     * both the success and error callbacks.
     */
    private void ambilDataHome(){
        cPublic.showLoadingDialog(homeActivity,"",cPublic.strPleasewait);

        // A new request queue is created on each call, including each reload after a month is
        // picked.
        RequestQueue queue = Volley.newRequestQueue(homeActivity);
        String url =cPublic.strUrlserver+"admin/mobile_home/get_datahome";

        // Volley delivers onResponse and onErrorResponse on the main thread, so the views can be
        // updated straight from these callbacks.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                cPublic.closeLoadingDialog();
                try {
                    JSONObject jObject = new JSONObject(response);
                    // getString returns the value as text whether dataInfo arrives as a nested
                    // object or as an encoded string, which is why it is parsed again below; a
                    // JSON null becomes the text "null".
                    String dataInfo = jObject.getString("dataInfo");

                    // When dataInfo is null nothing is changed: the labels, saved settings, chart
                    // and totals keep what the previous load left.
                    if(!dataInfo.equalsIgnoreCase("null")){
                        // Any key missing from this object makes getString throw JSONException,
                        // which skips all remaining updates and ends in the toast below.
                        JSONObject isiJSONObject = new JSONObject(dataInfo);

                        String txtDisplayname = isiJSONObject.getString("displayName");
                        String txtTotalHadirmonth = isiJSONObject.getString("totalHadirMonth");
                        String txtTotalAlfamonth = isiJSONObject.getString("totalAlfaMonth");
                        String txtTotalIzinmonth = isiJSONObject.getString("totalIzinMonth");
                        String txtTotalSakitmonth = isiJSONObject.getString("totalSakitMonth");
                        String txtTxtMonth = isiJSONObject.getString("monthName");
                        String txtTxtYear = isiJSONObject.getString("yearName");
                        String strShowads = isiJSONObject.getString("showAds");
                        isiJSONObject.getString("showAdsIntersitial");
                        String strCallfullname = isiJSONObject.getString("callFullnama");
                        String strScorenumberonly = isiJSONObject.getString("scoreNumberonly");
                        String strLimitkelas = isiJSONObject.getString("limitKelas");
                        String strMaxlengthclassnm = isiJSONObject.getString("maxLengthKelasNama");
                        String strLimitcourse = isiJSONObject.getString("limitPelajaran");
                        String strMaxlengthcoursenm = isiJSONObject.getString("maxLengthPelajaranNama");
                        String strLimitsiswa = isiJSONObject.getString("limitSiswa");
                        String strMaxlengthsiswafullnmm = isiJSONObject.getString("maxLengthSiswaFullnama");
                        String strMaxlengthsiswanicknm = isiJSONObject.getString("maxLengthSiswaNicknama");
                        String strMaxlengthadirinfo = isiJSONObject.getString("maxLengthHadirInfo");
                        String strMaxlengthnilaitask = isiJSONObject.getString("maxLengthNilaiTask");
                        String strAdsinterhome = isiJSONObject.getString("adsInterHome");
                        String strAdsintersync = isiJSONObject.getString("adsInterSync");
                        String strAdsinterreport = isiJSONObject.getString("adsInterReport");
                        String strAdsinterimport = isiJSONObject.getString("adsInterImport");

                        // The counts arrive as text and are parsed to ints so showPieChart can
                        // test them against zero and use them as slice sizes.
                        totalHadir = Integer.parseInt(txtTotalHadirmonth);
                        totalAlfa = Integer.parseInt(txtTotalAlfamonth);
                        totalIzin = Integer.parseInt(txtTotalIzinmonth);
                        totalSakit = Integer.parseInt(txtTotalSakitmonth);

                        // Name and month label come from the server, so the label reads in the
                        // language sent as admin_language rather than from the device calendar.
                        tvDispname.setText(txtDisplayname);
                        tvChartmonth.setText(txtTxtMonth+" "+txtTxtYear);

                        // simpan shared preference
                        absenPrefmanager.saveSPString("keyShowAds", strShowads);
                        // These stored flags and limits are read from preferences under these
                        // keys, so renaming a key here separates it from any reader using the old
                        // name.
                        absenPrefmanager.saveSPString("keyCallfullnama", strCallfullname);
                        absenPrefmanager.saveSPString("keyScoreNumberonly", strScorenumberonly);

                        absenPrefmanager.saveSPString("keyLimitkelas", strLimitkelas);
                        absenPrefmanager.saveSPString("keyMaxlengthclassnm", strMaxlengthclassnm);
                        absenPrefmanager.saveSPString("keyLimitcourse", strLimitcourse);
                        absenPrefmanager.saveSPString("keyMaxlengthcoursenm", strMaxlengthcoursenm);
                        absenPrefmanager.saveSPString("keyLimitsiswa", strLimitsiswa);
                        absenPrefmanager.saveSPString("keyMaxlengthsiswafullnmm", strMaxlengthsiswafullnmm);
                        absenPrefmanager.saveSPString("keyMaxlengthsiswanicknm", strMaxlengthsiswanicknm);
                        absenPrefmanager.saveSPString("keyMaxlengthadirinfo", strMaxlengthadirinfo);
                        absenPrefmanager.saveSPString("keyMaxlengthnilaitask", strMaxlengthnilaitask);

                        absenPrefmanager.saveSPString("keyAdsintersync", strAdsintersync);
                        absenPrefmanager.saveSPString("keyAdsinterreport", strAdsinterreport);
                        absenPrefmanager.saveSPString("app_adsinterimport", strAdsinterimport);

                        // show chart
                        showPieChart();

                        // check apakah tampilkan ads?
                        cPublic.showAdsBanner(mAdView,strShowads);
                        // The interstitial-home flag decides whether the ninth button is added;
                        // the banner is handled separately by the showAds flag above.
                        showButtonTraktir(strAdsinterhome);
                    }

                } catch (JSONException e) {
                    // Parse failures and network failures end the same way, with the generic error
                    // toast, so the user sees no difference between them.
                    Log.e(TAG,"JSONException: "+e.toString());
                    Toast.makeText(homeActivity,cPublic.strSomethingwrong,Toast.LENGTH_LONG).show();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed first so that a failed request does not leave the loading
                // indicator on screen.
                cPublic.closeLoadingDialog();
                Log.e(TAG,"VolleyError: "+error.getMessage());
                Toast.makeText(homeActivity,cPublic.strSomethingwrong,Toast.LENGTH_LONG).show();
            }

        }){
            // The stored token is sent as a "Token" header on every home request, including
            // reloads after a month change.
            @Override
            public Map<String, String> getHeaders(){
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Token", strTokenkey);
                return params;
            }
            // Sent as form fields of the POST body; the month is the 1-based string kept in
            // strMonthselect.
            @Override
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("month_select", strMonthselect);
                params.put("year_select", strYearselect);
                params.put("admin_language", strUserlanguage);
                return params;
            }
        };
        // Raises the timeout to 30 seconds while keeping Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Reads only the last signed-in account cached on the device; no sign-in flow is started here.
     */
    private void setupGoogleAccount() {
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        if (acct != null) {
            txtGoogleDispname = acct.getDisplayName();
        }
    }

    /**
     * Only the month card gets a listener here; the grid buttons are handled by onItemClick
     * through the adapter.
     */
    private void allListener(){
        cvChartmonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                klikBtnPeriod();
            }
        });
    }

    /**
     * Picks the target by case-insensitive label match, so two labels equal apart from case would
     * always open the first matching branch. The Bundle is shared by all branches but filled only
     * in the one that runs.
     */
    @Override
    public void onItemClick(DataModel item) {
        Bundle b = new Bundle();

        // Class, download, upload and setting screens receive the Google display name, which may
        // be null when no account is signed in.
        if(item.text.equalsIgnoreCase(txtBtn1)){

            Intent intent_kelas = new Intent(homeActivity, RuangkelasActivity.class);
            b.putString("googleDispname",txtGoogleDispname);
            intent_kelas.putExtras(b);
            startActivity(intent_kelas);

        } else if(item.text.equalsIgnoreCase(txtBtn2)){

            Intent intent = new Intent(homeActivity, PelajaranActivity.class);
            startActivity(intent);

        } else if(item.text.equalsIgnoreCase(txtBtn3)){

            Intent intent = new Intent(homeActivity, DaftarsiswaActivity.class);
            startActivity(intent);

        } else if(item.text.equalsIgnoreCase(txtBtn4)){

            Intent intent = new Intent(homeActivity, KehadiranActivity.class);
            // Attendance and score screens both receive 0 for year, month and date.
            b.putInt("paramYear",0);
            b.putInt("paramMonth",0);
            b.putInt("paramDate",0);
            intent.putExtras(b);
            startActivity(intent);

        } else if(item.text.equalsIgnoreCase(txtBtn5)){

            Intent intent = new Intent(homeActivity, NilaiActivity.class);
            b.putInt("paramYear",0);
            b.putInt("paramMonth",0);
            b.putInt("paramDate",0);
            intent.putExtras(b);
            startActivity(intent);

        } else if(item.text.equalsIgnoreCase(txtBtn6)){

            Intent intentRecap = new Intent(homeActivity, DownloadActivity.class);
            b.putString("googleDispname",txtGoogleDispname);
            intentRecap.putExtras(b);
            startActivity(intentRecap);

        } else if(item.text.equalsIgnoreCase(txtBtn7)){

            Intent intentUpload = new Intent(homeActivity, UploadActivity.class);
            b.putString("googleDispname",txtGoogleDispname);
            intentUpload.putExtras(b);
            startActivity(intentUpload);

        } else if(item.text.equalsIgnoreCase(txtBtn8)){

            Intent intentSetting = new Intent(homeActivity, SettingActivity.class);
            b.putString("googleDispname",txtGoogleDispname);
            intentSetting.putExtras(b);
            startActivity(intentSetting);

        } else if(item.text.equalsIgnoreCase(txtBtn9)){

            klikBtnTraktir();

        } else {
            // Reached only when a label matches none of the nine button texts.
            Toast.makeText(homeActivity, item.text+" is clicked", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the ninth button only when the flag is "Y"; a later response with "N" does not remove a
     * button already added.
     */
    private void showButtonTraktir(String strShowadsinter){
        if(strShowadsinter.equalsIgnoreCase("Y")) {
            // data is reloaded on every period change, add the button only once
            for (Object existing : arrayList) {
                // Because every month change reloads the data and calls this again, the label
                // check returns early so the button is never appended twice.
                if (((DataModel) existing).text.equalsIgnoreCase(txtBtn9)) {
                    return;
                }
            }
            // Appending puts the button at the end of the grid, the first cell of the third row
            // with four columns.
            arrayList.add(new DataModel(txtBtn9, R.drawable.coffe, R.color.grey_50));
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The ad reference is non-null only between a successful load and the moment an ad is shown,
     * so the dialog is offered only when an ad is ready; otherwise an "ads not ready" notice
     * appears.
     */
    private void klikBtnTraktir(){
        if (mInterstitialAd != null) {
            showDialogTraktir();
        }else{
            Log.d(TAG, homeActivity.getResources().getString(R.string.all_adsnotready));
            cPublic.showDialogAllow(homeActivity, cPublic.strInformation,
                    "", homeActivity.getResources().getString(R.string.all_adsnotready));
        }
    }

    /**
     * Ads Interstitial
     */
    private void prePareAdsInterstitial(){
        // Loading is asynchronous: the field stays as it was until one of the callbacks runs, and
        // a failure sets it to null so klikBtnTraktir shows the not-ready notice.
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,homeActivity.getResources().getString(R.string.adsid_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.e(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;

                    }
                });
    }
    /**
     * Expects mInterstitialAd to be loaded; it is reached only from the traktir dialog, which
     * klikBtnTraktir opens after checking the field is non-null.
     */
    private void showAdsInterstitial(Activity activity){
        // The callback is attached before show so the shown and dismissed events are caught.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.e(TAG, "The ad was dismissed.");

                // prepare ilkaln ads lagi
                prePareAdsInterstitial();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.e(TAG, "The ad failed to show.");
            }

            // Clearing the reference on show makes a second tap show the not-ready notice until
            // the reload started on dismiss finishes.
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                Log.e(TAG, "The ad was shown.");
            }
        });
        // Shown over the given activity, which here is always this home screen.
        mInterstitialAd.show(activity);
    }

    /**
     * Piechart
     */
    private void showPieChart() {
        // Builds the slices from the four totals: zero counts are left out, and when all four are
        // zero four equal slices of 25 are drawn and labelled as dummy data.
        ArrayList<PieEntry> entries=new ArrayList<>();
        Map<String, Integer> typemessage = new HashMap<>();
        String title = "";
        // tambahkan dummy
        if (totalHadir==0 && totalAlfa==0 && totalIzin==0 && totalSakit==0){
            // Placeholder slices keep the chart from being empty; the data set label marks them so
            // they are not read as real counts.
            title =">> Dummy";
            typemessage.put(homeActivity.getResources().getString(R.string.all_present), 25);
            typemessage.put(homeActivity.getResources().getString(R.string.all_alpa), 25);
            typemessage.put(homeActivity.getResources().getString(R.string.all_permit), 25);
            typemessage.put(homeActivity.getResources().getString(R.string.all_sick), 25);

        }else{
            // Example: totals 10, 0, 2, 0 produce two slices, present 10 and permit 2, and the
            // chart shows them as about 83% and 17% of the circle.
            if (totalHadir>0){
                typemessage.put(homeActivity.getResources().getString(R.string.all_present), totalHadir);
            }
            if (totalAlfa>0){
                typemessage.put(homeActivity.getResources().getString(R.string.all_alpa), totalAlfa);
            }
            if (totalIzin>0){
                typemessage.put(homeActivity.getResources().getString(R.string.all_permit), totalIzin);
            }
            if (totalSakit>0){
                typemessage.put(homeActivity.getResources().getString(R.string.all_sick), totalSakit);
            }
        }

        // Seven colours are listed but there are at most four slices, so only the first four are
        // used, assigned by slice position.
        ArrayList<Integer> colorslist = new ArrayList<>();
        colorslist.add(Color.parseColor("#304567"));
        colorslist.add(Color.parseColor("#309967"));
        colorslist.add(Color.parseColor("#476567"));
        colorslist.add(Color.parseColor("#890567"));
        colorslist.add(Color.parseColor("#a35567"));
        colorslist.add(Color.parseColor("#ff5f67"));
        colorslist.add(Color.parseColor("#3ca567"));

        // A HashMap keeps no insertion order, so slice order, and with it which colour each status
        // gets, follows the map's iteration order.
        Set<String> setOfKeys=typemessage.keySet();
        for(String key:setOfKeys){
            int hits=typemessage.get(key);
            entries.add(new PieEntry(hits,key));
        }

        // The title becomes the data set label, empty for real data and the dummy marker for
        // placeholders.
        PieDataSet mypiedataset=new PieDataSet(entries, title);
        mypiedataset.setValueTextSize(12f); // ukuran data pada chart
        mypiedataset.setValueTextColor(getResources().getColor(R.color.white));
        mypiedataset.setColors(colorslist);

        // Values are drawn on the slices while slice names and the chart description are hidden,
        // so the statuses are named only by the legend.
        PieData mypiedata=new PieData(mypiedataset);
        mypiedata.setDrawValues(true); // draw piedata
        pieChart.getDescription().setEnabled(false); // hide the description of the pie chart
        pieChart.setDrawSliceText(false); // hide piechart slice text
        // setData replaces the previous chart data and invalidate redraws it, so each reload shows
        // the new month in place of the old.
        pieChart.setData(mypiedata);
        pieChart.invalidate();
    }

    /**
     * Month Year
     */
    private void klikBtnPeriod(){
        // The current date values read here are not used; the picker starts from the month and
        // year last requested.
        Calendar calendar = Calendar.getInstance();
        String currentDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String currentMonth = String.valueOf(calendar.get(Calendar.MONTH));
        String currentYear = String.valueOf(calendar.get(Calendar.YEAR));

        // Converts the stored 1-based month to the 0-based month DatePickerDialog expects: "3"
        // becomes 2, which the picker shows as March.
        int lokal_selectable_date_bulan=Integer.parseInt(strMonthselect)-1 ; // 0 - 11
        int lokal_selectable_date_tahun=Integer.parseInt(strYearselect);

        // month picker: the day field is hidden, day defaults to 1
        final DatePickerDialog datePickerDialog = new DatePickerDialog(homeActivity, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                // The picker reports a 0-based month, so one is added back before storing;
                // choosing March gives month 2 and stores "3", then the data is requested again
                // for that period.
                strMonthselect = String.valueOf(month+1);
                strYearselect = String.valueOf(year);

                ambilDataHome();
            }
        }, lokal_selectable_date_tahun, lokal_selectable_date_bulan, 1) {

            @Override
            protected void onCreate(Bundle savedInstanceState){
                super.onCreate(savedInstanceState);
                DatePicker datePicker = this.getDatePicker();
                // Looks up the platform's id for the day field of the spinner-style picker so only
                // month and year stay visible; the chosen day is ignored anyway.
                int mDay = getResources().getIdentifier("day", "id", "android");

                datePicker.findViewById(mDay).setVisibility(View.GONE);
            }
        };
        // The title is set before show so it appears as soon as the dialog opens.
        datePickerDialog.setTitle(getString(R.string.hadir_choosemonth));
        datePickerDialog.show();
    }

    /**
     * Start:popup dialog
     */
    public void showDialogSync(){
        // Reuses the generic allow/cancel layout with a sync-reminder message; the allow button is
        // relabelled to open settings.
        final Dialog dialog = new Dialog(homeActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_allow);

        TextView myDialogTitle = dialog.findViewById(R.id.mydialogtitle);
        myDialogTitle.setText(cPublic.strInformation);

        TextView myDialogMessage = dialog.findViewById(R.id.txtMessage);
        Button myDialogButtonAllow = dialog.findViewById(R.id.btnAllow);
        Button myDialogButtonCancel = dialog.findViewById(R.id.btnCancel);

        // The message string is parsed as HTML so any markup in the resource is rendered as
        // formatting.
        myDialogMessage.setText(Html.fromHtml(homeActivity.getResources().getString(R.string.all_pleasesyncdata)));

        myDialogButtonCancel.setText(homeActivity.getResources().getString(R.string.all_textcancel));
        myDialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        myDialogButtonAllow.setText(homeActivity.getResources().getString(R.string.all_textsetting));
        // The dialog is dismissed before starting the settings screen, passing the same display
        // name the setting button sends.
        myDialogButtonAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Bundle b = new Bundle();
                Intent intentSetting = new Intent(homeActivity, SettingActivity.class);
                b.putString("googleDispname",txtGoogleDispname);
                intentSetting.putExtras(b);
                startActivity(intentSetting);
            }
        });


        // The layout is sized after setContentView so the dialog spans the screen width and fits
        // its content height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * Same allow/cancel layout as the sync dialog, here asking the user to watch the interstitial.
     */
    public void showDialogTraktir(){
        final Dialog dialog = new Dialog(homeActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_allow);

        TextView myDialogTitle = dialog.findViewById(R.id.mydialogtitle);
        myDialogTitle.setText(cPublic.strInformation);

        TextView myDialogMessage = dialog.findViewById(R.id.txtMessage);
        Button myDialogButtonAllow = dialog.findViewById(R.id.btnAllow);
        Button myDialogButtonCancel = dialog.findViewById(R.id.btnCancel);

        // Like the sync dialog, the message resource is rendered as HTML.
        myDialogMessage.setText(Html.fromHtml(homeActivity.getResources().getString(R.string.all_treatus)));

        myDialogButtonCancel.setText(homeActivity.getResources().getString(R.string.all_textcancel));
        myDialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        myDialogButtonAllow.setText(homeActivity.getResources().getString(R.string.all_textopen));
        // The dialog is dismissed first, then the loaded interstitial is shown over this screen.
        myDialogButtonAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                showAdsInterstitial(homeActivity);
            }
        });

        // Full width, content height, and cancelable so back or an outside tap closes it without
        // showing the ad.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * End:popup dialog
     */

    @Override
    public void onBackPressed() {
        // On the second press within the window the task is moved to the background instead of
        // finishing the activity, so the home screen stays alive.
        if (doubleBackToExitPressedOnce) {
            super.moveTaskToBack(true);
            return;
        }

        // The first press only arms the flag and shows the "press again to exit" toast.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(homeActivity, getResources().getString(R.string.all_clickagainexit), Toast.LENGTH_SHORT).show();

        // After 2000 ms the flag is reset, so a second press after that delay counts as a new
        // first press.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
