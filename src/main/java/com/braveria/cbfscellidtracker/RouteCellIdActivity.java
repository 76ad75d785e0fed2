/*
 * Logs the serving GSM cell every 20 seconds, lists each reading and saves them as CSV. Start
 * schedules TimerTaskNetwork on a java.util.Timer; each run posts to the main thread, restarts the
 * on-screen countdown through timerStart and calls setNetwork. setNetwork reads mcc, mnc, lac and
 * cid into shared fields, builds an id, appends a NeighbourCellsModel to arrayList and, if the id
 * is new, to arrayList_unique. The flag field tells the timer task which countdown length to use,
 * and count_pause carries the time left across a pause.
 */
package com.braveria.cbfscellidtracker;

import Csv.CsvFileWriter;

import android.Manifest;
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

import androidx.annotation.Nullable;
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

public class RouteCellIdActivity extends AppCompatActivity implements View.OnClickListener {
    //***************For cell id***********
    private Timer mTimer;
    /**
     * Fetched again on every setNetwork run; updateServiceState needs it assigned first.
     */
    TelephonyManager telephonyManager;
    String mcc;
    String mnc;
    /**
     * lac and cid are -1 when the current cell location is not a GSM one.
     */
    int lac;
    int cid;
    /**
     * A CDMA location fails the cast and the catch turns that into null; a null input casts
     * without error and also yields null.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    // returns null when the location is not a GSM one
    private static GsmCellLocation gsmCellLocation(CellLocation cellLocation) {
        try {
            return (GsmCellLocation) cellLocation;
        } catch (ClassCastException cCE) {
            return null;
        }
    }
    /**
     * Writes the shared lac and cid fields that setNetwork later joins into main_cell_id.
     */
    void updateCellLocation(CellLocation cellLocation) {
        GsmCellLocation gsmCellLocation = gsmCellLocation(cellLocation);
        lac = gsmCellLocation != null ? gsmCellLocation.getLac() : -1;
        cid = gsmCellLocation != null ? gsmCellLocation.getCid() : -1;
    }

    void updateServiceState() {
        String operator = telephonyManager.getNetworkOperator();
        // The operator string is MCC (3 digits) followed by MNC, so "310260" gives mcc "310" and
        // mnc "260". A string shorter than three characters, as with no SIM or service, gives
        // empty ones.
        mcc = operator.length() >= 3 ? operator.substring(0, 3) : "";
        mnc = operator.length() >= 3 ? operator.substring(3) : "";
    }
//***********************
    RecyclerView rv_cellIds_route;
    Button btn_start;
    Button btn_stop,btn_save,btn_clear,btn_pause;
    private Context context;
    /**
     * Serial number of the next reading: setNetwork increments it and sets it to 1 when the list
     * is empty, while stop and clear set it to 0.
     */
    int counter=0;
    TextView tv_refresh_labelR,tv_networkR;
    /**
     * Created during field initialisation on the main thread, so posted work runs on the UI thread
     * where views may be changed.
     */
    private Handler mHandler = new Handler();
    RecyclerView.LayoutManager layoutManager ;
    /**
     * Last id built by setNetwork in mcc-mnc-lac-cid form; compared against arrayList_unique to
     * find cells not yet recorded.
     */
    String main_cell_id="";
    CellIdAdapter adapter;
    /**
     * Every reading in order, shown in the list. arrayList_unique keeps only the first reading of
     * each distinct cell id and is not emptied by start or clear.
     */
    ArrayList<NeighbourCellsModel> arrayList ;
    ArrayList<NeighbourCellsModel> arrayList_unique;
      CountDownTimer countDownTimer;
      /**
       * Milliseconds the next countdown runs after a resume. While flag is 1, onTick copies the
       * time left here, so pausing with about 8 seconds left resumes with an 8-second countdown.
       */
      long count_pause=21000;
    boolean isPause=false;
    /**
     * 0 before start, 1 after start, 2 after clear, 3 after resume; TimerTaskNetwork and the
     * countdown's onTick branch on it.
     */
    int flag=0;

    //**************Lifecycle************
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrayList = new ArrayList<>();
        arrayList_unique=new ArrayList<>();
        context = this;
        setContentView(R.layout.activity_route_cell_id);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.route_cellid_title));
        // A Timer exists from creation so onBackPressed and onDestroy can cancel it even if start
        // was never pressed.
        mTimer = new Timer();
        rv_cellIds_route=findViewById(R.id.rv_cellIds_route);
        btn_start=findViewById(R.id.btn_start);
        btn_stop=findViewById(R.id.btn_stop);
        btn_clear=findViewById(R.id.btn_clear);
        btn_save=findViewById(R.id.btn_save);
        btn_pause=findViewById(R.id.btn_pause);
        tv_refresh_labelR=findViewById(R.id.tv_refresh_labelR);
        tv_networkR=findViewById(R.id.tv_networkR);


        btn_start.setOnClickListener(this);
        btn_stop.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_pause.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Clears earlier readings, then takes a reading after 5 ms and every 20 seconds after
        // that; the buttons are switched so only stop and pause can be used.
        if (v.getId() == R.id.btn_start) {
            flag=1;
            if(arrayList.size()!=0){
                arrayList.clear();
            }
            // A cancelled Timer cannot be scheduled again, so each start makes a new one.
            mTimer = new Timer();
            long delay = 5;
            long intevalPeriod = 20 * 1000; // 20 seconds
            // schedules the task to be run in an interval
            mTimer.schedule(new TimerTaskNetwork(), delay,
                    intevalPeriod);

            btn_stop.setEnabled(true);
            btn_clear.setEnabled(false);
            btn_save.setEnabled(false);
            btn_start.setEnabled(false);
            btn_pause.setEnabled(true);
            btn_stop.setBackground(getResources().getDrawable(R.drawable.button_back));
            btn_pause.setBackground(getResources().getDrawable(R.drawable.button_back));
            btn_start.setBackground(getResources().getDrawable(R.drawable.button_disable_back));
            btn_clear.setBackground(getResources().getDrawable(R.drawable.button_disable_back));
            btn_save.setBackground(getResources().getDrawable(R.drawable.button_disable_back));

        }

        else if (v.getId() == R.id.btn_stop) {
            // Cancels both the reading timer and the countdown; the readings stay in arrayList so
            // the user can save or clear them next.
            counter=0;
            mTimer.cancel();
            countDownTimer.cancel();
            btn_stop.setEnabled(false);
            btn_pause.setEnabled(false);
            btn_start.setEnabled(true);
            btn_clear.setEnabled(true);
            btn_save.setEnabled(true);
            btn_stop.setBackground(getResources().getDrawable(R.drawable.button_disable_back));
            btn_pause.setBackground(getResources().getDrawable(R.drawable.button_disable_back));
            btn_start.setBackground(getResources().getDrawable(R.drawable.button_back));
            btn_clear.setBackground(getResources().getDrawable(R.drawable.button_back));
            btn_save.setBackground(getResources().getDrawable(R.drawable.button_back));

        }
        else if (v.getId() == R.id.btn_clear) {
            // Empties only the displayed readings; arrayList_unique is kept, so a later save still
            // writes the unique cells from before.
            flag=2;
            counter=0;
            countDownTimer.cancel();
            arrayList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            btn_save.setEnabled(false);
            btn_save.setBackground(getResources().getDrawable(R.drawable.button_disable_back));
            btn_clear.setEnabled(false);
            btn_clear.setBackground(getResources().getDrawable(R.drawable.button_disable_back));


        }
        else if (v.getId() == R.id.btn_save) {
	        // Builds a folder path of root/date/time under external storage, with the date in
	        // dd-MMM-yyyy form and the time in HH:mm:ss form, and writes two CSV files there: all
	        // readings and the unique cells. mkdirs also creates any missing parent folders.
	        File root = new File(Environment.getExternalStorageDirectory(), "CBFSCellIdTracker");
	        if (!root.exists()) {
		        root.mkdirs();
	        }

	        Date currentTime = Calendar.getInstance().getTime();
            System.out.println( "Current time => " + currentTime);

            SimpleDateFormat mdformat = new SimpleDateFormat("dd-MMM-yyyy");
            String date=mdformat.format(currentTime);

	        File datefolder = new File(Environment.getExternalStorageDirectory()+"/CBFSCellIdTracker", date);
	        if (!datefolder.exists()) {
		        datefolder .mkdirs();
	        }
	        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	        Date resultdate = new Date();
	        String strDate=sdf.format(resultdate);
	        File timefolder = new File(datefolder.getAbsolutePath()+"/"+strDate);
	        if (!timefolder.exists()) {
		        timefolder .mkdirs();
	        }

	        // Each name gets a random number from 0 to 99999, making a clash between saves in the
	        // same second unlikely; the second name has no underscore after the prefix.
	        Random random = new Random();
	        int number = random.nextInt(100000);

	        String Filename= timefolder.getAbsolutePath() + "/CBFSCellIdTracker_"+number+".csv";

            // An empty list writes no file, but the folders above are created anyway.
            if (arrayList.size()!=0)
            {
                CsvFileWriter.writeCsvFile(Filename,arrayList,context);
            }

	        int number2 = random.nextInt(100000);
	        String Filename2 = timefolder.getAbsolutePath() + "/CBFSCellIdTracker"+number2+".csv";

            if (arrayList_unique.size()!=0)
            {
                CsvFileWriter.writeCsvFile(Filename2,arrayList_unique,context);
            }
        }
        else if(v.getId()==R.id.btn_pause)
        {
            // The button's label holds the paused state: showing resume means paused, so a click
            // resumes with a new Timer and flag 3; otherwise it pauses by cancelling both timers.
            if(btn_pause.getText().equals(getString(R.string.resume))){
                mTimer = new Timer();
                long delay = 5;
                long intevalPeriod = 20 * 1000; // 20 seconds
                // schedules the task to be run in an interval
                mTimer.schedule(new TimerTaskNetwork(), delay,
                        intevalPeriod);

                btn_pause.setText(R.string.pause);
                btn_stop.setEnabled(true);
                btn_stop.setBackground(getResources().getDrawable(R.drawable.button_back));
                // Setting flag after scheduling still works: the first run only posts to the main
                // thread, which reaches that work after this onClick returns, so it sees flag 3.
                flag=3;
           }
            else
            {
                btn_pause.setText(R.string.resume);
                mTimer.cancel();
                countDownTimer.cancel();
                btn_stop.setEnabled(false);
                btn_stop.setBackground(getResources().getDrawable(R.drawable.button_disable_back));
            }
            // Both branches leave clear, save and start disabled, so a paused session has to be
            // resumed and stopped before it can be saved.
            btn_clear.setEnabled(false);
            btn_save.setEnabled(false);
            btn_start.setEnabled(false);
            btn_start.setBackground(getResources().getDrawable(R.drawable.button_disable_back));
            btn_clear.setBackground(getResources().getDrawable(R.drawable.button_disable_back));
            btn_save.setBackground(getResources().getDrawable(R.drawable.button_disable_back));
            // Dropping recycled rows and notifying makes every visible row rebind from arrayList.
            rv_cellIds_route.getRecycledViewPool().clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }


        }
    }

    /**
     * Runs on the main thread once per timer tick. It updates the operator label and, only with
     * fine location granted, reads the serving cell, scans neighbours and appends one reading;
     * without the permission it returns after counter has already advanced.
     */
    public void setNetwork() {


            counter++;
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy_HH:mm:ss");
            Date resultdate = new Date();
            String strDate=sdf.format(resultdate);
            NeighbourCellsModel obj= new NeighbourCellsModel();

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        tv_networkR.setText(telephonyManager.getNetworkOperatorName()+","+getNetworkType(telephonyManager));
        // Returns before any reading is added, so no row appears while fine location is denied.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final CellLocation cellLocation = telephonyManager.getCellLocation();
        updateCellLocation(cellLocation);
        updateServiceState();

        // Recomputes lac and cid the same way updateCellLocation did, so the values do not change.
        final GsmCellLocation gsmCellLocation=gsmCellLocation(cellLocation);
        lac=(gsmCellLocation != null ? gsmCellLocation.getLac() : -1);
        cid=(gsmCellLocation != null ? gsmCellLocation.getCid() : -1);
        // Example: mcc 310, mnc 260, lac 1234 and cid 5678 give 310-260-1234-5678; a non-GSM
        // location gives 310-260--1--1.
        main_cell_id=mcc+"-"+mnc+"-"+lac+"-"+cid;
        List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
        // A null list counts as 0 here; iterating it below throws, and the catch logs that.
        String strCellIDs = "Neighboring Cell-Id's: "+(allCellInfo == null ? 0 : allCellInfo.size())+"\n";

        // GSM neighbours are appended using the serving cell's mcc and mnc; CDMA and LTE entries
        // are skipped, and any other type throws, which ends the loop and is logged.
        try {
            for (CellInfo cellInfo : allCellInfo) {

                if (cellInfo instanceof CellInfoGsm) {
                    final CellIdentityGsm cellIdentity = ((CellInfoGsm) cellInfo)
                            .getCellIdentity();
                    strCellIDs+=mcc+"-"+mnc+"-"+cellIdentity.getLac()+"-"+cellIdentity.getCid()+"\n";
                } else if (cellInfo instanceof CellInfoCdma) {

                } else if (cellInfo instanceof CellInfoLte) {

                } else {
                    throw new Exception("Unknown type of cell signal!");
                }

            }
        } catch (Exception e) {
            Log.e("Spotcell", "Unable to obtain cell signal information", e);
        }

        // An empty list, as after start or clear, restarts the numbering at 1 whatever counter
        // held.
        if(arrayList.size()==0)
        {
            counter=1;
        }

                obj.sno=String.valueOf(counter);
                obj.cell_id=main_cell_id;
                obj.date_time=strDate;
                arrayList.add(obj);
                 // The same object goes into both lists, so the two lists share it.
                 if(arrayList_unique.size()==0)
                 {
                     arrayList_unique.add(obj);
                 }
            else {
                 // add the cell only if it has not been recorded yet
                 boolean found=false;
                 // Linear scan by cell_id; with n unique cells, each reading costs up to n string
                 // comparisons.
                 for(int i=0;i<arrayList_unique.size();i++) {
                     if(main_cell_id.equals(arrayList_unique.get(i).cell_id))
                     {
                         found=true;
                         break;
                     }
                 }
                 if(!found)
                 {
                     arrayList_unique.add(obj);
                 }
                 }

        // A new layout manager and adapter are attached on every reading, which rebinds the whole
        // list from arrayList.
        layoutManager=new LinearLayoutManager(context);
        rv_cellIds_route.setLayoutManager(layoutManager);
        adapter=new CellIdAdapter(context,arrayList);
        rv_cellIds_route.setAdapter(adapter);

    }
    /**
     * Maps the radio technology to a generation label: GPRS, EDGE, CDMA, 1xRTT and iDEN give 2G,
     * the UMTS, HSPA, EVDO and eHRPD family gives 3G, LTE gives 4G, and any other value gives
     * Unknown.
     */
    public String getNetworkType(TelephonyManager t)
    {
        String type="";
        switch (t.getNetworkType())
        {
            case (TelephonyManager.NETWORK_TYPE_1xRTT): type= "2G";
                break;
            case (TelephonyManager.NETWORK_TYPE_CDMA): type= "2G";
                break;
            case (TelephonyManager.NETWORK_TYPE_EDGE): type= "2G";
                break;
            case (TelephonyManager.NETWORK_TYPE_EVDO_0): type= "3G";
                break;
            case (TelephonyManager.NETWORK_TYPE_EVDO_A): type= "3G";
                break;
            case (TelephonyManager.NETWORK_TYPE_GPRS): type= "2G";
                break;
            case (TelephonyManager.NETWORK_TYPE_HSDPA): type= "3G";
                break;
            case (TelephonyManager.NETWORK_TYPE_HSPA): type= "3G";
                break;
            case (TelephonyManager.NETWORK_TYPE_HSUPA): type= "3G";
                break;
            case (TelephonyManager.NETWORK_TYPE_UMTS): type= "3G";
                break;
            case (TelephonyManager.NETWORK_TYPE_EHRPD): type= "3G";
                break;
            case (TelephonyManager.NETWORK_TYPE_EVDO_B): type= "3G";
                break;
            case (TelephonyManager.NETWORK_TYPE_HSPAP): type= "3G";
                break;
            case (TelephonyManager.NETWORK_TYPE_IDEN): type= "2G";
                break;
            case (TelephonyManager.NETWORK_TYPE_LTE): type= "4G";
                break;
            case (TelephonyManager.NETWORK_TYPE_UNKNOWN): type= "Unknown";
                break;
            default: type= "Unknown";
                break;
        }

        return  type;
    }

    /**
     * Stops further readings and hands RESULT_CANCELED back to the screen that opened this one.
     */
    @Override
    public void onBackPressed() {
     mTimer.cancel();
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }
    /**
     * The home-up arrow, like any other menu item, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        finish();
        return  true;
    }
    @Override
    protected void onDestroy() {
        // Rotation or the system can destroy the screen without back, so the Timer stops here too.
        mTimer.cancel();
        super.onDestroy();
    }


    /**
     * Runs on the Timer's own background thread; each run only posts work, so the fields below are
     * read and written on the main thread.
     */
    private class TimerTaskNetwork extends TimerTask {

        @Override
        public void run() {
            // hand the work over to the UI thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {


                    // Flag 1 starts a full 21-second countdown. Flag 3 first uses the time left at
                    // the pause, then onTick resets count_pause to 21000, so later ticks get the
                    // full length again.
                    if(flag==1) {
                        timerStart(21000);
                    }
                    else if(flag==3) {
                        timerStart(count_pause);
                    }
                    setNetwork();
                    Log.d("setnetwork","Called");

                }
            });

        }

    }

    /**
     * Starts a countdown that ticks every second; the label shows millisUntilFinished divided by
     * 1000, so 8500 ms left shows 8.
     */
    public void timerStart (long ms)
    {
          countDownTimer= new CountDownTimer(ms, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tv_refresh_labelR.setText("Screen Refresh after: " + millisUntilFinished / 1000);
                // While running after start, count_pause follows the time left, so a pause keeps
                // it for the resume.
                if(flag==1){count_pause=millisUntilFinished;}
                if(flag==3){count_pause=21000;}

            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

}
