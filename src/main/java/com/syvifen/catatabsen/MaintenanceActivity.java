/*
 * Screen shown while the server reports maintenance; tapping its refresh image clears the task and
 * relaunches the app from SplashActivity, which checks the maintenance flag again.
 */
package com.syvifen.catatabsen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class MaintenanceActivity extends AppCompatActivity {
    ImageView imgRefresh;
    MaintenanceActivity maintenanceActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);

        maintenanceActivity = this;

        imgRefresh = findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes every activity in this task, the splash intent is sent,
                // then System.exit ends the process.
                Intent refresh = new Intent(maintenanceActivity, SplashActivity.class);
                maintenanceActivity.finishAffinity();
                maintenanceActivity.startActivity(refresh);
                System.exit(0);
            }
        });
    }
}
