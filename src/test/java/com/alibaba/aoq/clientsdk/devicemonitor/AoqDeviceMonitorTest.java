/*
 * Checks how AoqDeviceMonitor reports network and app foreground state to its delegate, using
 * Robolectric to fake both. Each test registers a Recorder as the delegate and then changes the
 * world: it sets the shadow ConnectivityManager's active network and broadcasts
 * CONNECTIVITY_ACTION, or it moves activities through their lifecycle. The monitor is one shared
 * instance, so tearDown stops it after every test to keep one test's registration from reaching
 * the next.
 */
package com.alibaba.aoq.clientsdk.devicemonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes.AoqAppRunState;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes.AoqNetReachability;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes.AoqNetType;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes.AppStateInfo;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes.NetStatusInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AoqDeviceMonitorTest {
    private Application app;
    private ConnectivityManager connectivity;
    /**
     * getInstance returns the same object for every test, so a start left running would keep
     * reporting to an earlier test's Recorder; tearDown's stop prevents that.
     */
    private final AoqDeviceMonitor monitor = AoqDeviceMonitor.getInstance();

    /** Keeps what the monitor reports. */
    private static final class Recorder implements AoqDeviceMonitor.Delegate {
        /**
         * Reports are appended in arrival order, so the last element is always the latest state.
         */
        final List<NetStatusInfo> net = new ArrayList<>();
        final List<AoqAppRunState> runStates = new ArrayList<>();

        @Override
        public void onNetStatusChanged(@NonNull NetStatusInfo info) {
            net.add(info);
        }

        @Override
        public void onAppStateChanged(@NonNull AppStateInfo info) {
            runStates.add(info.runState);
        }

        /**
         * Throws IndexOutOfBoundsException if no network report has arrived yet.
         */
        NetStatusInfo lastNet() {
            return net.get(net.size() - 1);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void tearDown() {
        monitor.stop();
    }

    private void changeNetwork(NetworkInfo active) {
        shadowOf(connectivity).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper, so without idling it the Recorder
        // would not have the new report when the next assertion runs.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The subtype only sets the mobile generation; for Wi-Fi the test passes 0.
     */
    private static NetworkInfo connected(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    private static void assertNet(AoqNetReachability reachability, AoqNetType type, NetStatusInfo info) {
        assertEquals(reachability, info.reachability);
        assertEquals(type, info.netType);
    }

    @Test
    public void networkChanges_reportReachabilityAndType() {
        Recorder recorder = new Recorder();
        monitor.start(app, recorder);
        // Start itself reports the current network once, before any change is simulated.
        assertEquals(1, recorder.net.size());

        changeNetwork(connected(ConnectivityManager.TYPE_WIFI, 0));
        assertNet(AoqNetReachability.AoqNetReachabilityViaWiFi, AoqNetType.AoqNetTypeWiFi, recorder.lastNet());
        changeNetwork(connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertNet(AoqNetReachability.AoqNetReachabilityViaMobile, AoqNetType.AoqNetType4G, recorder.lastNet());
        changeNetwork(connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertNet(AoqNetReachability.AoqNetReachabilityViaMobile, AoqNetType.AoqNetType2G, recorder.lastNet());
        // A null active network means no connection at all: unreachable, with an unknown type.
        changeNetwork(null);
        assertNet(AoqNetReachability.AoqNetReachabilityNotReachable, AoqNetType.AoqNetTypeUnknown, recorder.lastNet());
    }

    @Test
    public void activities_reportForegroundThenBackground_andNothingAfterStop() {
        Recorder recorder = new Recorder();
        monitor.start(app, recorder);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The second activity is still started, so the app stays in the foreground and no
        // background report is sent yet.
        first.pause().stop();
        assertEquals(List.of(AoqAppRunState.AoqAppRunStateForeground), recorder.runStates);
        // With no visible activity left, the app goes to the background, which adds the second
        // state.
        second.pause().stop();
        assertEquals(List.of(AoqAppRunState.AoqAppRunStateForeground, AoqAppRunState.AoqAppRunStateBackground),
                recorder.runStates);

        monitor.stop();
        // This count is taken after stop, so any later network or activity report would make the
        // totals differ.
        int netReports = recorder.net.size();
        changeNetwork(connected(ConnectivityManager.TYPE_WIFI, 0));
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(netReports, recorder.net.size());
        assertEquals(2, recorder.runStates.size());
    }

    @Test
    public void secondStart_reportsToTheNewDelegateOnly() {
        Recorder old = new Recorder();
        Recorder current = new Recorder();
        monitor.start(app, old);
        monitor.start(app, current);
        changeNetwork(connected(ConnectivityManager.TYPE_WIFI, 0));
        // The old delegate keeps only the report it got at its own start. The current one has its
        // start report plus the Wi-Fi change, giving 2.
        assertEquals(1, old.net.size());
        assertEquals(2, current.net.size());
    }
}
