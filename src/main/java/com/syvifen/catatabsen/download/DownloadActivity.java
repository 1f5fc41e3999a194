package com.syvifen.catatabsen.download;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.download.fragment.BulananFragment;
import com.syvifen.catatabsen.download.fragment.HarianFragment;
import com.syvifen.catatabsen.download.fragment.TahunanFragment;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;

/**
 * Download screen: one tab each for the daily, monthly and yearly report, shown one at a time.
 * The fragments and DownloadTransacData reach this screen through downloadActivity.
 * DownloadTransacData extends this class and is built with new, so nothing here may touch a
 * Context before onCreate.
 */
public class DownloadActivity extends AppCompatActivity {

    public static DownloadActivity downloadActivity;

    public String strTokenkey, strUserlanguage;

    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        allElement();
    }

    private void allElement() {
        // Set before any tab is built: the fragments and DownloadTransacData read it.
        downloadActivity = this;
        AbsenPrefmanager absenPrefmanager = new AbsenPrefmanager(this);
        strTokenkey = absenPrefmanager.getSPNilai("keyToken");
        strUserlanguage = absenPrefmanager.getSPNilai("keyLanguage");

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showReport(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showReport(tabLayout.getSelectedTabPosition());
    }

    /** Shows the report of tab position 0 (daily), 1 (monthly) or 2 (yearly) below the tabs. */
    private void showReport(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new BulananFragment();
                break;
            case 2:
                fragment = new TahunanFragment();
                break;
            default:
                fragment = new HarianFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frameDownload, fragment).commit();
    }

    /**
     * Hands the report file to Android's download manager, which saves it under namaFile in the
     * public Downloads folder and shows its progress as a notification.
     */
    public void downloadFile(String urlFile, String namaFile) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlFile));
        request.setTitle(namaFile);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, namaFile);

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        // The daily and monthly requests leave the loading dialog open until here.
        CPublic.closeLoadingDialog();
    }

    /**
     * Takes a View so it can be used as a click handler.
     */
    public void backPressed(View view) {
        super.onBackPressed();
    }
}
