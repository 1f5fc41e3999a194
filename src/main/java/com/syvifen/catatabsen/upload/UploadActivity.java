package com.syvifen.catatabsen.upload;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvifen.catatabsen.R;

/**
 * The screen behind Home's "Data upload" tile. It shows its title only: no upload job is known.
 */
public class UploadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.home_dataupload);
    }
}
