package com.braveria.cbfscellidtracker;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/**
 * Grants permissions and sets Robolectric's ShadowTelephonyManager, the radio's stand-in, before a
 * screen opens, as its first tick may run while it opens: operator 404-450 on LTE, serving GSM
 * cell 1201/34567, cells [GSM 1201/34568, LTE, GSM 1202/40001].
 */
final class FakeRadio {
    static void setUp(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        ShadowTelephonyManager radio = shadowOf(app.getSystemService(TelephonyManager.class));
        radio.setNetworkOperator("404450");
        radio.setNetworkOperatorName("Airtel");
        radio.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        GsmCellLocation serving = new GsmCellLocation();
        serving.setLacAndCid(1201, 34567);
        radio.setCellLocation(serving);
        radio.setAllCellInfo(Arrays.asList(gsm(1201, 34568), (CellInfo) CellInfoLteBuilder.newBuilder().build(), gsm(1202, 40001)));
    }

    private static CellInfo gsm(int lac, int cid) {
        return CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(lac).setCid(cid).build()).build();
    }

    /** No SIM or service, a CDMA serving cell, and no cell info at all. */
    static void setNoService() {
        ShadowTelephonyManager radio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        radio.setNetworkOperator("");
        radio.setCellLocation(new CdmaCellLocation());
        radio.setAllCellInfo(null);
    }

    /** A cancelled Timer refuses new tasks. */
    static void assertTimerCancelled(Object screen) throws Exception {
        Field timer = screen.getClass().getDeclaredField("mTimer");
        timer.setAccessible(true);
        assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(screen)).schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    /** Lets the screen's Timer thread post its tick, then runs it on the main looper. */
    static void awaitTick(BooleanSupplier ticked) throws InterruptedException {
        for (int i = 0; i < 500 && !ticked.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!ticked.getAsBoolean()) {
            fail("no tick within 5 s");
        }
    }
}
