/*
 * Start screen that asks for phone-state, location and storage permissions and opens one of two
 * tracking screens from its buttons. onCreate wires both buttons to this activity through
 * initiate, then requests the permissions under PERMISSIONS_REQUEST_READ_PHONE_STATE. onClick
 * picks the screen to open by the clicked view's id.
 */
package com.braveria.cbfscellidtracker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
     Button btn_spot,btn_route;
    Context context;
    Activity activity;
    String[] permissions= new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1000;
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 10;
    private static final int CONST_ID = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         activity=this;
         context=this;
        setContentView(R.layout.activity_main);
          initiate();
        // Only READ_PHONE_STATE is checked, so once it is granted no request is made, even for the
        // location and storage permissions in the same list.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,},
                    PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }


    }

    @Override
    public void onClick(View v) {

        // The two ids are tested separately; a view matching neither starts nothing.
        if(v.getId()== R.id.btn_spot)
        {
            startActivity(new Intent(MainActivity.this, SpotCellIdNewActivity.class));
        }

        if(v.getId()==R.id.btn_route)
        {
            startActivity(new Intent(MainActivity.this, RouteCellIdActivity.class));

        }

    }


    /**
     * Must run after setContentView, since findViewById searches the inflated activity_main
     * layout.
     */
    void initiate()
    {
        btn_spot= findViewById(R.id.btn_spot);
        btn_route= findViewById(R.id.btn_route);
        btn_spot.setOnClickListener(this);
        btn_route.setOnClickListener(this);
    }



    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Results come in request order, so index 0 is READ_PHONE_STATE, the first permission
        // requested in onCreate.
        if (requestCode == PERMISSIONS_REQUEST_READ_PHONE_STATE && grantResults.length > 0) {
            final int READ_PHONE_STATE = grantResults[0];
        }

    }
}
