/*
 * Polls the phone's serving cell every 20 seconds, shows operator, network generation, MCC, MNC,
 * LAC and cell id on screen, and adds one numbered, timestamped row per poll to a list shown in a
 * RecyclerView. A java.util.Timer fires TimerTaskNetwork on a background thread, which posts to
 * mHandler so that setNetwork runs on the UI thread. setNetwork calls updateCellLocation and
 * updateServiceState to fill the shared lac, cid, mcc and mnc fields before it builds the main
 * cell id. The clear button empties the shared row list and the save button hands it to
 * CsvFileWriter, while Back, the up arrow and destruction cancel the timer.
 */
package com.braveria.cbfscellidtracker;

import Csv.CsvFileWriter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SpotCellIdNewActivity extends AppCompatActivity {

    Activity activity;
    Context context;
    /*NETWORK DECLARATION*/
    TextView tv_network, tv_cell_id, tv_lac, tv_CellId, tv_mcc, tv_mnc, tv_main, tv_neighbour;

    /* cell id declaration*/
    TelephonyManager telephonyManager;

    /**
     * Set by updateServiceState from the operator code and null until the first poll reaches it,
     * so setNetwork must call updateServiceState before it builds main_cell_id.
     */
    String mcc, mnc;
    /**
     * Both are -1 when the current location is not a GSM location.
     */
    int lac, cid;

    /*TIMER DECALRATION*/
    private Timer mTimer;
    /**
     * Created with the activity on the UI thread, so runnables posted to it run there, where views
     * may be changed; the timer's own thread must not touch views.
     */
    private Handler mHandler = new Handler();
    /*TIMER DECALRATION*/

    RecyclerView.LayoutManager layoutManager;
    RecyclerView rv_cellIds;
    CellIdAdapter adapter;
    Button btn_clear, btn_save;
    /**
     * Last composed MCC-MNC-LAC-CID string, copied into each new row.
     */
    String main_cell_id = "";
    TextView tv_refresh_label;
/**
 * Row serial number: it rises on every poll and is forced back to 1 when the list is empty, so
 * numbering restarts after clear.
 */
int counter = 0;
    /**
     * Rows shown by the adapter and written by save; one is added per completed poll, with no
     * limit until cleared.
     */
    ArrayList<NeighbourCellsModel> arrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        setContentView(R.layout.activity_spot_cell_id_new);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.spot_cellid_title));

        initialize();
    }

    void initialize() {
        /*NETWORK INITIALIZATION*/
        tv_network = findViewById(R.id.tv_network);
        tv_refresh_label = findViewById(R.id.tv_refresh_label);
        tv_cell_id = findViewById(R.id.tv_cell_id);
        tv_lac = findViewById(R.id.tv_lac);
        tv_CellId = findViewById(R.id.tv_CellId);
        tv_mcc = findViewById(R.id.tv_mcc);
        tv_mnc = findViewById(R.id.tv_mnc);
        tv_main = findViewById(R.id.tv_main);
        tv_neighbour = findViewById(R.id.tv_neighbour);

        rv_cellIds = findViewById(R.id.rv_cellIds);
        btn_clear = findViewById(R.id.btn_clear);
        btn_save = findViewById(R.id.btn_save);

        // Notifying the existing adapter makes the emptied list show at once; before the first
        // poll the adapter is null and there is nothing to refresh.
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrayList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes a top folder and a subfolder named after today in the pattern dd-MMM-yyyy,
                // then writes the CSV in the top folder under a random number from 0 to 99999, for
                // example CBFSCellIdTracker4821.csv.
                File folder = new File(Environment.getExternalStorageDirectory(), "CBFSCellIdTracker");

                if (!folder.exists()) {
                    folder.mkdirs();
                }
                Date currentTime = Calendar.getInstance().getTime();
                System.out.println("Current time => " + currentTime);

                String date = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);

                File file = new File(Environment.getExternalStorageDirectory() + "/CBFSCellIdTracker", date);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Random random = new Random();
                int rand = random.nextInt(100000);

                String csvFile = Environment.getExternalStorageDirectory() + "/CBFSCellIdTracker/CBFSCellIdTracker"+rand+".csv";

                CsvFileWriter.writeCsvFile(csvFile, arrayList, context);
            }
        });
        /*NETWORK INITIALIZATION*/


        /* TIMER INITIALIZATION*/

        /*SCHEDULLING TIMERS */
        mTimer = new Timer();
        // The first poll runs after 5 ms, then one runs every 20000 ms until the timer is
        // cancelled.
        mTimer.schedule(new TimerTaskNetwork(), 5, 20000);
    }


    private class TimerTaskNetwork extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {
                    setNetwork();
                    // Counts down 21 seconds in one-second ticks; the label shows whole seconds
                    // left, so 20999 ms reads 20.
                    new CountDownTimer(21000, 1000) { // adjust the milli seconds here

                        public void onTick(long millisUntilFinished) {
                            tv_refresh_label.setText("Screen Refresh after: " + millisUntilFinished / 1000);
                        }

                        public void onFinish() {

                        }
                    }.start();
                    Log.d("setnetwork", "Called");
                }
            });
        }
    }

    public void setNetwork() {
        // Incremented before the permission check, so a poll that stops early still advances the
        // number.
        counter++;
        String currentDateTimeString = new SimpleDateFormat("dd/MM/yyyy_HH:mm:ss").format(new Date());
        NeighbourCellsModel model = new NeighbourCellsModel();
        /*code of cell id*/

       /*CELL ID CODE */
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Without either location permission the poll stops here: no view is updated and no row is
        // added.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        CellLocation gsmLocation = telephonyManager.getCellLocation();
        tv_network.setText(telephonyManager.getNetworkOperatorName() + "," + getNetworkType(telephonyManager));
        tv_cell_id.setText("GSM Location: " + gsmLocation);

        updateCellLocation(gsmLocation);
        updateServiceState();

        // lac and cid are read again and joined with the mcc and mnc just set, giving for example
        // 310-260-1234-5678, or 310-260--1--1 when the location is not GSM.
        GsmCellLocation gsmCellLocation = gsmCellLocation(gsmLocation);
        lac = (gsmCellLocation != null) ? gsmCellLocation.getLac() : -1;
        cid = (gsmCellLocation != null) ? gsmCellLocation.getCid() : -1;
        main_cell_id = mcc + "-" + mnc + "-" + lac + "-" + cid;

        tv_main.setText("Main Cell-Id: " + mcc + "-" + mnc + "-" + lac + "-" + cid);

        // Reached when one of the two permissions is held; this coarse-only check guards
        // getAllCellInfo, and if it fails the main id stays shown but no row is added.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();

        // The count covers every entry in the list, not only the GSM ones printed below.
        String strCellIDs = "Neighboring Cell-Id's: " + (allCellInfo == null ? 0 : allCellInfo.size()) + "\n";

        try {
            // Only GSM entries are printed, each prefixed with the serving cell's MCC and MNC;
            // CDMA and LTE are skipped, and any other type throws, which ends the loop but keeps
            // the lines already appended.
            for (CellInfo info : allCellInfo) {
                if (info instanceof CellInfoGsm) {
                    CellIdentityGsm identityGsm = ((CellInfoGsm) info).getCellIdentity();
                    int neighbourLac = identityGsm.getLac();
                    int ci = identityGsm.getCid();

                    strCellIDs = strCellIDs + mcc + "-" + mnc + "-" + neighbourLac + "-" + ci + "\n";


                } else if (info instanceof CellInfoCdma) {
                    // CDMA and LTE neighbours are not listed.
                } else if (info instanceof CellInfoLte) {

                } else {
                    throw new Exception("Unknown type of cell signal!");
                }
            }
        } catch (Exception ex) {
            Log.e("Spotcell", "Unable to obtain cell signal information", ex);
        }
        tv_neighbour.setText(strCellIDs);
        // An empty list means a fresh start or a clear, so this row becomes number 1.
        if (arrayList.size() == 0){
            counter = 1;
        }
        model.sno = String.valueOf(counter);
        model.cell_id = main_cell_id;
        model.date_time = currentDateTimeString;

        arrayList.add(model);
        // A new layout manager and adapter are built over the same list on every poll, which
        // redraws the whole list.
        layoutManager = new LinearLayoutManager(context);
        rv_cellIds.setLayoutManager(layoutManager);
        adapter = new CellIdAdapter(context, arrayList);
        rv_cellIds.setAdapter(adapter);

    }

    /**
     * Returns the location as a GSM location, or null when it is another kind; a null location
     * also gives null.
     */
    private static GsmCellLocation gsmCellLocation(CellLocation location) {
        GsmCellLocation gsm = null;
        try {
            gsm = (GsmCellLocation) location;
        } catch (ClassCastException e) {

        }
        return gsm;
    }

    /**
     * Fills the shared lac and cid fields and their labels; setNetwork reads the same location
     * again after this.
     */
    void updateCellLocation(CellLocation location) {
        GsmCellLocation gsm = gsmCellLocation(location);
        lac = (gsm != null) ? gsm.getLac() : -1;
        cid = (gsm != null) ? gsm.getCid() : -1;

        tv_lac.setText("Lac: " + lac);
        tv_CellId.setText("Cell-Id: " + cid);
    }

    void updateServiceState() {
        String networkOperator;
        networkOperator = telephonyManager.getNetworkOperator();
        // The operator string is split after its third character: "310260" gives MCC "310" and MNC
        // "260". With no SIM or service it is shorter, and both are empty.
        mcc = networkOperator.length() >= 3 ? networkOperator.substring(0, 3) : "";
        // substring(3) keeps every digit after the MCC, so both two- and three-digit MNCs are kept
        // whole.
        mnc = networkOperator.length() >= 3 ? networkOperator.substring(3) : "";

        tv_mcc.setText("MCC: " + mcc);
        tv_mnc.setText("MNC: " + mnc);
    }

    /**
     * Groups the radio type into a generation label: LTE gives 4G, the listed HSPA, UMTS and EVDO
     * types give 3G, and any type not listed gives Unknown.
     */
    public String getNetworkType(TelephonyManager tm) {
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G";

            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "Unknown";
        }
    }

    @Override
    public void onBackPressed() {
        // Stops further polls, since the timer's thread would otherwise keep posting work after
        // the screen closes; the screen then finishes with RESULT_CANCELED and an empty intent,
        // without calling the superclass.
        mTimer.cancel();
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the action bar's up arrow included, is handled as Back.
        onBackPressed();
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Rotation or the system can destroy the screen without Back, so the timer stops here too.
        mTimer.cancel();
        super.onDestroy();
    }
}
