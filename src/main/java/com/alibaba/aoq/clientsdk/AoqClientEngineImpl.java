/*
 * Bridges the public client-engine API to a native library loaded when the class initializes, and
 * keeps one process-wide engine instance. createEngineInternal builds or reuses that instance, and
 * setupNative creates the native listener, the audio and video frame-observer handles and the
 * engine handle, in that order, because the engine is created with the listener handle.
 * destroyInternal tears them down through releaseNative, destroying the engine before the handles
 * it was built with. Each instance API method returns early when no engine handle exists, logs its
 * start and end, and flattens config objects into primitives, with enums sent as getValue() ints.
 * Device-monitor callbacks push network and app state to the engine. While the built-in camera
 * captures, an orientation sensor and configuration broadcasts trigger a re-read of the display
 * rotation, which is reported in degrees.
 */
package com.alibaba.aoq.clientsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitor;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes;

import java.util.List;

import org.webrtc.ali.ContextUtils;
import org.webrtc.utils.AlivcLog;

/**
 * Final engine implementation reached only through the static createEngineInternal,
 * destroyInternal and getVersionInternal entry points; the constructor is private. Instance
 * methods do not take sLock, so they rely on the caller not using an instance after
 * destroyInternal has released it.
 */
public final class AoqClientEngineImpl extends AoqClientEngine {
    private static final String TAG = "AoqClientEngineImpl";
    /**
     * Guards creation and release of sInstance so that createEngineInternal and destroyInternal
     * cannot interleave; the instance API methods do not synchronize on it.
     */
    private static final Object sLock = new Object();

    static {
        // The library must be loaded before any native method below is called. A missing library
        // makes class initialization fail with UnsatisfiedLinkError, so no engine can be created
        // at all.
        System.loadLibrary("aoq_client_sdk");
    }

    /**
     * The single engine instance. It is null before the first createEngineInternal and again after
     * destroyInternal, which then makes the next create build a fresh instance whose handles all
     * start at zero.
     */
    @Nullable
    private static AoqClientEngineImpl sInstance;

    /**
     * Native handles use zero to mean "not created". setupNative creates only the handles that are
     * still zero, releaseNative resets each to zero after destroying it, and every API method
     * checks this engine handle before calling into native code.
     */
    private long nativeEngineHandle;
    private long nativeListenerHandle;
    /**
     * The observer handles are created once per instance and passed with the engine handle into
     * the audio observer calls, so a listener set later is attached to a native object that
     * already exists.
     */
    private long nativeAudioFrameObserverHandle;
    private long nativeVideoFrameObserverHandle;

    /**
     * Set by setupNative to the application context. The orientation listener and the
     * configuration receiver are built and registered on it, so orientation tracking does nothing
     * until setup has run.
     */
    @Nullable
    private Context appContext;
    @Nullable
    private AoqClientListener listener;
    /**
     * Obtained from AoqDeviceMonitor.getInstance() on the first setup only. It is stopped and
     * cleared in releaseNative, and its delegate forwards network and app state to the engine.
     */
    @Nullable
    private AoqDeviceMonitor deviceMonitor;
    /**
     * Both orientation sources are non-null only between registerOrientationListener and
     * unregisterOrientationListener. The non-null checks make registration idempotent and stop the
     * broadcast receiver from being registered twice.
     */
    @Nullable
    private OrientationEventListener mOrientationEventListener;
    @Nullable
    private BroadcastReceiver mOrientationBroadcastReceiver;
    /**
     * Last display rotation sent to native (0 to 3), or -1 when none has been sent. Because -1
     * never equals a real rotation, the first comparison after a reset always counts as a change.
     */
    private int mLastDisplayRotation = -1;

    /**
     * The current render adapters are kept so that each can be detached when a new view replaces
     * it or the engine is released. Otherwise an old adapter would stay attached to its view.
     */
    @Nullable
    private AoqRenderViewAdapter localRenderViewAdapter;
    @Nullable
    private AoqRenderViewAdapter remoteRenderViewAdapter;

    private AoqClientEngineImpl() {
    }

    /**
     * Reuses the existing instance if there is one, so a second call returns the same object.
     * setupNative then swaps in the new listener, but handles that already exist are not
     * recreated, so the second config's engine fields such as workDir are not applied.
     */
    @NonNull
    static AoqClientEngineImpl createEngineInternal(@NonNull Context context, @NonNull AoqCreateConfig config,
            @NonNull AoqClientListener listener) {
        AlivcLog.i(TAG, "createEngineInternal [API] start");
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new AoqClientEngineImpl();
            }
            // The application context outlives any single activity. The passed context is used
            // only when getApplicationContext() returns null.
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            // Setup runs inside the lock so that a concurrent destroyInternal cannot release
            // handles halfway through their creation.
            sInstance.setupNative(appContext, config, listener);
            AlivcLog.i(TAG, "createEngineInternal [API] end");
            return sInstance;
        }
    }

    /**
     * Always returns 0, whether or not an engine existed; calling it twice is harmless because the
     * second call finds sInstance null.
     */
    static int destroyInternal() {
        AlivcLog.i(TAG, "destroyInternal [API] start");
        synchronized (sLock) {
            if (sInstance != null) {
                sInstance.releaseNative();
                sInstance = null;
            }
            AlivcLog.i(TAG, "destroyInternal [API] end, 0");
            return 0;
        }
    }

    @NonNull
    static String getVersionInternal() {
        // Static and independent of any engine, so it works before createEngineInternal; a null
        // native result becomes an empty string.
        String version = nativeGetVersion();
        return version == null ? "" : version;
    }

    /**
     * Stores the context and listener, then creates the native objects in dependency order.
     * ContextUtils is initialized first because isSpeakerphoneEnabled later reads the context back
     * through ContextUtils.getApplicationContext().
     */
    private void setupNative(@NonNull Context appContext, @NonNull AoqCreateConfig config,
            @NonNull AoqClientListener listener) {
        this.appContext = appContext;
        this.listener = listener;
        ContextUtils.initialize(appContext);
        // The first setup creates the listener handle and initializes the device monitor's
        // hardware info. A later setup on the same instance only rebinds the new listener object
        // to the existing handle, so native code keeps one listener.
        if (this.nativeListenerHandle == 0L) {
            this.nativeListenerHandle = nativeCreateListener(listener);
            // Initialize device monitor
            this.deviceMonitor = AoqDeviceMonitor.getInstance();
            this.deviceMonitor.nativeCreateHardWareInfo();
        } else {
            nativeUpdateListener(this.nativeListenerHandle, listener);
        }
        // Each observer handle is created only if still zero, so repeated setups do not leak
        // native observers.
        if (this.nativeAudioFrameObserverHandle == 0L) {
            this.nativeAudioFrameObserverHandle = nativeCreateAudioFrameObserver();
        }
        if (this.nativeVideoFrameObserverHandle == 0L) {
            this.nativeVideoFrameObserverHandle = nativeCreateVideoFrameObserver();
        }
        // The engine is created last because it needs the listener handle. Null workDir and extras
        // are sent as empty strings, while the two booleans pass through unchanged.
        if (this.nativeEngineHandle == 0L) {
            this.nativeEngineHandle = nativeCreateEngine(appContext, config.workDir == null ? "" : config.workDir,
                    config.enableDumpAudio, config.isBTScoMode, config.extras == null ? "" : config.extras,
                    this.nativeListenerHandle);
        }
        // Runs on every setup, including one that reuses an existing instance, so the monitor's
        // delegate is set up again each time.
        startDeviceMonitor(appContext);
    }

    /**
     * The delegate callbacks read nativeEngineHandle at call time, not at registration. A callback
     * that arrives while the handle is zero is dropped rather than sent to a destroyed engine.
     */
    private void startDeviceMonitor(@NonNull Context context) {
        if (deviceMonitor != null) {
            deviceMonitor.start(context, new AoqDeviceMonitor.Delegate() {
                @Override
                public void onNetStatusChanged(@NonNull AoqDeviceMonitorTypes.NetStatusInfo info) {
                    if (nativeEngineHandle != 0L) {
                        // Network status arrives as one info object but goes to native as two
                        // calls, reachability first and then network type, each as its enum's int
                        // value.
                        nativeSetNetworkStatus(nativeEngineHandle, info.reachability.getValue());
                        nativeSetNetworkType(nativeEngineHandle, info.netType.getValue());
                    }
                }

                @Override
                public void onAppStateChanged(@NonNull AoqDeviceMonitorTypes.AppStateInfo info) {
                    if (nativeEngineHandle != 0L) {
                        nativeSetAppState(nativeEngineHandle, info.runState.getValue());
                    }
                }
            });
        }
    }

    /**
     * Teardown order matters. The orientation sources are removed first so no sensor or broadcast
     * can call into native code mid-teardown. The monitor is stopped before the engine goes away,
     * and adapters are detached before the engine is destroyed. The engine is destroyed before the
     * listener and observer handles it was created with.
     */
    private void releaseNative() {
        unregisterOrientationListener();
        if (deviceMonitor != null) {
            deviceMonitor.nativeDestroyHardWareInfo();
            deviceMonitor.stop();
            deviceMonitor = null;
        }
        // Passing null detaches the current adapter and leaves the field empty, which uses the
        // same path as setting a null canvas.
        replaceLocalRenderViewAdapter(null);
        replaceRemoteRenderViewAdapter(null);
        if (this.nativeEngineHandle != 0L) {
            nativeDestroyEngine(this.nativeEngineHandle);
            this.nativeEngineHandle = 0L;
        }
        if (this.nativeListenerHandle != 0L) {
            nativeDestroyListener(this.nativeListenerHandle);
            this.nativeListenerHandle = 0L;
        }
        if (this.nativeAudioFrameObserverHandle != 0L) {
            nativeDestroyAudioFrameObserver(this.nativeAudioFrameObserverHandle);
            this.nativeAudioFrameObserverHandle = 0L;
        }
        if (this.nativeVideoFrameObserverHandle != 0L) {
            nativeDestroyVideoFrameObserver(this.nativeVideoFrameObserverHandle);
            this.nativeVideoFrameObserverHandle = 0L;
        }
    }

    /**
     * Maps each track to its type value in list order. For example, a list of two tracks gives a
     * two-element array. A null list gives an empty array.
     */
    private int[] tracksToTypes(List<AoqTrackParam> tracks) {
        int[] arr = new int[tracks == null ? 0 : tracks.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = tracks.get(i).trackType.getValue();
        }
        return arr;
    }

    // ==================== 业务接口 ====================

    // ---------- 连接管理 ----------

    @Override
    public int connect(@NonNull AoqConnectConfig config) {
        // The relay count comes from the list, so a null relay list gives zero endpoints and two
        // empty arrays. Publish and subscribe counts are computed only for the log line.
        int relayCount = config.relayEndpoints == null ? 0 : config.relayEndpoints.size();
        AlivcLog.i(TAG, "connect [API] start, relayCount=" + relayCount + ",pubCount=" + (config.publishTracks == null ? 0 : config.publishTracks.size()) + ",subCount=" + (config.subscribeTracks == null ? 0 : config.subscribeTracks.size()));
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "connect [API] end, -1");
            return -1;
        }
        // Endpoint and port travel as two parallel arrays of equal length, where index i describes
        // the same relay. For example, a list of one endpoint on port 443 followed by a null entry
        // gives {endpoint, ""} and {443, 0}.
        String[] relayEndpoints = new String[relayCount];
        int[] relayPorts = new int[relayCount];
        for (int i = 0; i < relayCount; i++) {
            AoqRelayEndpoint ep = config.relayEndpoints.get(i);
            relayEndpoints[i] = ep == null || ep.endpoint == null ? "" : ep.endpoint;
            relayPorts[i] = ep == null ? 0 : ep.port;
        }
        // Every nullable string is passed to native as "" rather than null, and a null publish or
        // subscribe list as an empty array.
        int ret = nativeConnect(this.nativeEngineHandle,
                config.token == null ? "" : config.token,
                config.sid == null ? "" : config.sid,
                config.certFingerprint == null ? "" : config.certFingerprint,
                relayEndpoints,
                relayPorts,
                config.workspaceIdHash == null ? "" : config.workspaceIdHash,
                tracksToTypes(config.publishTracks),
                tracksToTypes(config.subscribeTracks));
        // The native return code is passed to the caller unchanged; only the missing-engine case
        // is decided here, as -1.
        AlivcLog.i(TAG, "connect [API] end, " + ret);
        return ret;
    }

    /**
     * Returns -1 without touching native state when no engine exists; otherwise it returns the
     * native result. Capture, playback and render views are not stopped or detached here.
     */
    @Override
    public int disconnect() {
        AlivcLog.i(TAG, "disconnect [API] start");
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "disconnect [API] end, -1");
            return -1;
        }
        int ret = nativeDisconnect(this.nativeEngineHandle);
        AlivcLog.i(TAG, "disconnect [API] end, " + ret);
        return ret;
    }

    // ---------- 音频采集 ----------

    @Override
    public int startAudioCapture(@NonNull AoqAudioCaptureConfig config) {
        // isVoipMode is forwarded to native but not logged, so logs show only isExternal and
        // channel for this call.
        AlivcLog.i(TAG, "startAudioCapture [API] start, isExternal=" + config.isExternal + ",channel=" + config.channel);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "startAudioCapture [API] end, -1");
            return -1;
        }
        int ret = nativeStartAudioCapture(this.nativeEngineHandle, config.isExternal, config.isVoipMode, config.channel);
        AlivcLog.i(TAG, "startAudioCapture [API] end, " + ret);
        return ret;
    }

    @Override
    public int stopAudioCapture() {
        AlivcLog.i(TAG, "stopAudioCapture [API] start");
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "stopAudioCapture [API] end, -1");
            return -1;
        }
        int ret = nativeStopAudioCapture(this.nativeEngineHandle);
        AlivcLog.i(TAG, "stopAudioCapture [API] end, " + ret);
        return ret;
    }

    /**
     * Muting goes through the engine, not through Android's AudioManager, so isSpeakerphoneEnabled
     * and similar system reads do not reflect it.
     */
    @Override
    public int muteAudioCapture(boolean mute) {
        AlivcLog.i(TAG, "muteAudioCapture [API] start, mute=" + mute);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "muteAudioCapture [API] end, -1");
            return -1;
        }
        int ret = nativeMuteAudioCapture(this.nativeEngineHandle, mute);
        AlivcLog.i(TAG, "muteAudioCapture [API] end, " + ret);
        return ret;
    }

    // ---------- 音频播放 ----------

    @Override
    public int startAudioPlayer(@NonNull AoqAudioPlaybackConfig config) {
        // The native argument order is isDefaultSpeaker, isExternal, channel, isVoipMode, which
        // differs from the capture call. The JNI signature below must stay in this order.
        AlivcLog.i(TAG, "startAudioPlayer [API] start, isExternal=" + config.isExternal + ",channel=" + config.channel);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "startAudioPlayer [API] end, -1");
            return -1;
        }
        int ret = nativeStartAudioPlayer(this.nativeEngineHandle,
                config.isDefaultSpeaker,
                config.isExternal,
                config.channel,
                config.isVoipMode);
        AlivcLog.i(TAG, "startAudioPlayer [API] end, " + ret);
        return ret;
    }

    @Override
    public int stopAudioPlayer() {
        AlivcLog.i(TAG, "stopAudioPlayer [API] start");
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "stopAudioPlayer [API] end, -1");
            return -1;
        }
        int ret = nativeStopAudioPlayer(this.nativeEngineHandle);
        AlivcLog.i(TAG, "stopAudioPlayer [API] end, " + ret);
        return ret;
    }

    /**
     * fadeMs is passed through without range checks; the pause and resume fades are interpreted
     * entirely by native code.
     */
    @Override
    public int pauseAudioPlayer(int fadeMs) {
        AlivcLog.i(TAG, "pauseAudioPlayer [API] start, fadeMs=" + fadeMs);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "pauseAudioPlayer [API] end, -1");
            return -1;
        }
        int ret = nativePauseAudioPlayer(this.nativeEngineHandle, fadeMs);
        AlivcLog.i(TAG, "pauseAudioPlayer [API] end, " + ret);
        return ret;
    }

    @Override
    public int resumeAudioPlayer(int fadeMs) {
        AlivcLog.i(TAG, "resumeAudioPlayer [API] start, fadeMs=" + fadeMs);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "resumeAudioPlayer [API] end, -1");
            return -1;
        }
        int ret = nativeResumeAudioPlayer(this.nativeEngineHandle, fadeMs);
        AlivcLog.i(TAG, "resumeAudioPlayer [API] end, " + ret);
        return ret;
    }

    /**
     * Takes a track type as its int value plus a fade length, so the interruption applies to one
     * track type rather than the whole player.
     */
    @Override
    public int interruptAudioPlayer(@NonNull AoqTrackType trackType, int fadeMs) {
        AlivcLog.i(TAG, "interruptAudioPlayer [API] start, trackType=" + trackType.getValue() + ",fadeMs=" + fadeMs);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "interruptAudioPlayer [API] end, -1");
            return -1;
        }
        int ret = nativeInterruptAudioPlayer(this.nativeEngineHandle, trackType.getValue(), fadeMs);
        AlivcLog.i(TAG, "interruptAudioPlayer [API] end, " + ret);
        return ret;
    }

    /**
     * Sets the route through native code, whereas isSpeakerphoneEnabled answers from Android's
     * AudioManager. The two can disagree if native code does not route through AudioManager.
     */
    @Override
    public int enableSpeakerphone(boolean enable) {
        AlivcLog.i(TAG, "enableSpeakerphone [API] start, enable=" + enable);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "enableSpeakerphone [API] end, -1");
            return -1;
        }
        int ret = nativeEnableSpeakerphone(this.nativeEngineHandle, enable);
        AlivcLog.i(TAG, "enableSpeakerphone [API] end, " + ret);
        return ret;
    }

    /**
     * Answers without calling native code. It returns false when there is no engine, no context,
     * no AudioManager or any exception, and true when the device lacks the telephony feature.
     * Otherwise it returns AudioManager.isSpeakerphoneOn().
     */
    @Override
    public boolean isSpeakerphoneEnabled() {
        AlivcLog.i(TAG, "isSpeakerphoneEnabled [API] start");
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "isSpeakerphoneEnabled [API] end, false");
            return false;
        }
        try {
            // This is the context stored by ContextUtils.initialize in setupNative, not the
            // appContext field, although both come from the same setup.
            Context context = ContextUtils.getApplicationContext();
            if (context == null) {
                AlivcLog.i(TAG, "isSpeakerphoneEnabled [API] context is null");
                return false;
            }
            // 检查设备是否有听筒
            boolean hasEarpiece = context.getApplicationContext().getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY);
            // A device without the telephony feature is treated as having only a loudspeaker, so
            // the answer is true regardless of the AudioManager state.
            if (!hasEarpiece) {
                AlivcLog.i(TAG, "isSpeakerphoneEnabled [API] no earpiece");
                return true;
            }
            AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (am == null) {
                AlivcLog.i(TAG, "isSpeakerphoneEnabled [API] audio manager is null");
                return false;
            }
            boolean isSpeakerphoneOn = am.isSpeakerphoneOn();
            AlivcLog.i(TAG, "isSpeakerphoneEnabled [API] isSpeakerphoneOn=" + isSpeakerphoneOn);
            return isSpeakerphoneOn;
        } catch (Exception e) {
            // Any failure while querying the system reports the speakerphone as off instead of
            // propagating.
            return false;
        }
    }

    // ---------- 音频配置 ----------

    @Override
    public int setAudioEncoderConfig(@NonNull AoqAudioCodecConfig config) {
        // config.trackType and config.codecType must be non-null, because the log line
        // dereferences them before the engine check; a null there throws even when no engine
        // exists.
        AlivcLog.i(TAG, "setAudioEncoderConfig [API] start, trackType=" + config.trackType.getValue() + ",codecType=" + config.codecType.getValue() + ",sampleRate=" + config.sampleRate + ",channel=" + config.channel + ",bitrate=" + config.bitrate);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "setAudioEncoderConfig [API] end, -1");
            return -1;
        }
        int ret = nativeSetAudioEncoderConfig(this.nativeEngineHandle,
                config.trackType.getValue(),
                config.codecType.getValue(),
                config.sampleRate,
                config.channel,
                config.bitrate);
        AlivcLog.i(TAG, "setAudioEncoderConfig [API] end, " + ret);
        return ret;
    }

    /**
     * Uses the same codec config type and field order as the encoder call, but goes to the
     * decoder-side native entry point.
     */
    @Override
    public int setAudioDecoderConfig(@NonNull AoqAudioCodecConfig config) {
        AlivcLog.i(TAG, "setAudioDecoderConfig [API] start, trackType=" + config.trackType.getValue() + ",codecType=" + config.codecType.getValue() + ",sampleRate=" + config.sampleRate + ",channel=" + config.channel + ",bitrate=" + config.bitrate);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "setAudioDecoderConfig [API] end, -1");
            return -1;
        }
        int ret = nativeSetAudioDecoderConfig(this.nativeEngineHandle,
                config.trackType.getValue(),
                config.codecType.getValue(),
                config.sampleRate,
                config.channel,
                config.bitrate);
        AlivcLog.i(TAG, "setAudioDecoderConfig [API] end, " + ret);
        return ret;
    }

    // ---------- 混音播放 ----------

    @Override
    public int startAudioFile(@NonNull String fileId, @NonNull AoqAudioFileMixConfig config) {
        // fileId names the mixing session, and the stop, pause, resume, position and volume calls
        // below find the file by this same id. Unlike connect, fileName is not converted from null
        // to an empty string here.
        AlivcLog.i(TAG, "startAudioFile [API] start, fileId=" + fileId);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "startAudioFile [API] end, -1");
            return -1;
        }
        int ret = nativeStartAudioFile(this.nativeEngineHandle,
                fileId,
                config.fileName,
                config.cycles,
                config.startPosMs,
                config.publishVolume,
                config.playoutVolume);
        AlivcLog.i(TAG, "startAudioFile [API] end, " + ret);
        return ret;
    }

    @Override
    public int stopAudioFile(@NonNull String fileId) {
        AlivcLog.i(TAG, "stopAudioFile [API] start, fileId=" + fileId);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "stopAudioFile [API] end, -1");
            return -1;
        }
        int ret = nativeStopAudioFile(this.nativeEngineHandle, fileId);
        AlivcLog.i(TAG, "stopAudioFile [API] end, " + ret);
        return ret;
    }

    @Override
    public int pauseAudioFile(@NonNull String fileId) {
        AlivcLog.i(TAG, "pauseAudioFile [API] start, fileId=" + fileId);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "pauseAudioFile [API] end, -1");
            return -1;
        }
        int ret = nativePauseAudioFile(this.nativeEngineHandle, fileId);
        AlivcLog.i(TAG, "pauseAudioFile [API] end, " + ret);
        return ret;
    }

    @Override
    public int resumeAudioFile(@NonNull String fileId) {
        AlivcLog.i(TAG, "resumeAudioFile [API] start, fileId=" + fileId);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "resumeAudioFile [API] end, -1");
            return -1;
        }
        int ret = nativeResumeAudioFile(this.nativeEngineHandle, fileId);
        AlivcLog.i(TAG, "resumeAudioFile [API] end, " + ret);
        return ret;
    }

    /**
     * Returns the long value -1L when there is no engine; otherwise it returns whatever native
     * code reports as the duration.
     */
    @Override
    public long getAudioFileDuration(@NonNull String fileId) {
        AlivcLog.i(TAG, "getAudioFileDuration [API] start, fileId=" + fileId);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "getAudioFileDuration [API] end, -1");
            return -1L;
        }
        long ret = nativeGetAudioFileDuration(this.nativeEngineHandle, fileId);
        AlivcLog.i(TAG, "getAudioFileDuration [API] end, " + ret);
        return ret;
    }

    @Override
    public long getAudioFileCurrentPosition(@NonNull String fileId) {
        AlivcLog.i(TAG, "getAudioFileCurrentPosition [API] start, fileId=" + fileId);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "getAudioFileCurrentPosition [API] end, -1");
            return -1L;
        }
        long ret = nativeGetAudioFileCurrentPosition(this.nativeEngineHandle, fileId);
        AlivcLog.i(TAG, "getAudioFileCurrentPosition [API] end, " + ret);
        return ret;
    }

    /**
     * positionMillis is forwarded as a long with no clamping to the file duration.
     */
    @Override
    public int setAudioFilePositionMillis(@NonNull String fileId, long positionMillis) {
        AlivcLog.i(TAG, "setAudioFilePositionMillis [API] start, fileId=" + fileId + ",positionMillis=" + positionMillis);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "setAudioFilePositionMillis [API] end, -1");
            return -1;
        }
        int ret = nativeSetAudioFilePositionMillis(this.nativeEngineHandle, fileId, positionMillis);
        AlivcLog.i(TAG, "setAudioFilePositionMillis [API] end, " + ret);
        return ret;
    }

    /**
     * The direction enum selects which volume to change and goes to native as its int value;
     * volume is not range-checked here.
     */
    @Override
    public int setAudioFileVolume(@NonNull String fileId, @NonNull AoqAudioStreamDirection type, int volume) {
        AlivcLog.i(TAG, "setAudioFileVolume [API] start, fileId=" + fileId + ",type=" + type.getValue() + ",volume=" + volume);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "setAudioFileVolume [API] end, -1");
            return -1;
        }
        int ret = nativeSetAudioFileVolume(this.nativeEngineHandle, fileId, type.getValue(), volume);
        AlivcLog.i(TAG, "setAudioFileVolume [API] end, " + ret);
        return ret;
    }

    @Override
    public int getAudioFileVolume(@NonNull String fileId, @NonNull AoqAudioStreamDirection type) {
        AlivcLog.i(TAG, "getAudioFileVolume [API] start, fileId=" + fileId + ",type=" + type.getValue());
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "getAudioFileVolume [API] end, -1");
            return -1;
        }
        int ret = nativeGetAudioFileVolume(this.nativeEngineHandle, fileId, type.getValue());
        AlivcLog.i(TAG, "getAudioFileVolume [API] end, " + ret);
        return ret;
    }

    // ---------- 外部音频流 ----------

    @Override
    public int addAudioExternalStream(@NonNull String streamId, @NonNull AoqAudioExternalStreamConfig config) {
        // With no engine, this and the other external-stream methods return
        // AoqErrorCode.AoqECStateInvalid's value instead of a bare -1, although the log line
        // prints -1. The argument order puts playoutVolume before publishVolume, matching the
        // native signature.
        AlivcLog.i(TAG, "addAudioExternalStream [API] start, streamId=" + streamId + ",trackType=" + config.trackType.getValue() + ",channels=" + config.channels + ",sampleRate=" + config.sampleRate + ",enable3A=" + config.enable3A);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "addAudioExternalStream [API] end, -1");
            return AoqErrorCode.AoqECStateInvalid.getValue();
        }
        int ret = nativeAddAudioExternalStream(this.nativeEngineHandle,
                streamId,
                config.trackType.getValue(),
                config.codecType.getValue(),
                config.channels,
                config.sampleRate,
                config.playoutVolume,
                config.publishVolume,
                config.maxBufferDuration,
                config.enable3A);
        AlivcLog.i(TAG, "addAudioExternalStream [API] end, " + ret);
        return ret;
    }

    /**
     * Logs at debug level because it runs once per pushed frame. The byte array and its size
     * fields go through as given, with no Java-side check that dataSize matches the array length.
     */
    @Override
    public int pushAudioExternalStreamData(@NonNull String streamId, @NonNull AoqAudioFrameData data) {
        AlivcLog.d(TAG, "pushAudioExternalStreamData [API] start, streamId=" + streamId + ",numOfSamples=" + data.numOfSamples + ",dataSize=" + data.dataSize);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "pushAudioExternalStreamData [API] end, -1");
            return AoqErrorCode.AoqECStateInvalid.getValue();
        }
        int ret = nativePushAudioExternalStreamData(this.nativeEngineHandle,
                streamId,
                data.dataPtr,
                data.numOfSamples,
                data.bytesPerSample,
                data.numOfChannels,
                data.samplesPerSec,
                data.pushSequence,
                data.timeStamp,
                data.dataSize);
        AlivcLog.d(TAG, "pushAudioExternalStreamData [API] end, " + ret);
        return ret;
    }

    @Override
    public int setAudioExternalStreamVolume(@NonNull String streamId, @NonNull AoqAudioStreamDirection type, int volume) {
        AlivcLog.i(TAG, "setAudioExternalStreamVolume [API] start, streamId=" + streamId + ",type=" + type.getValue() + ",volume=" + volume);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "setAudioExternalStreamVolume [API] end, -1");
            return AoqErrorCode.AoqECStateInvalid.getValue();
        }
        int ret = nativeSetAudioExternalStreamVolume(this.nativeEngineHandle, streamId, type.getValue(), volume);
        AlivcLog.i(TAG, "setAudioExternalStreamVolume [API] end, " + ret);
        return ret;
    }

    @Override
    public int getAudioExternalStreamVolume(@NonNull String streamId, @NonNull AoqAudioStreamDirection type) {
        AlivcLog.i(TAG, "getAudioExternalStreamVolume [API] start, streamId=" + streamId + ",type=" + type.getValue());
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "getAudioExternalStreamVolume [API] end, -1");
            return AoqErrorCode.AoqECStateInvalid.getValue();
        }
        int ret = nativeGetAudioExternalStreamVolume(this.nativeEngineHandle, streamId, type.getValue());
        AlivcLog.i(TAG, "getAudioExternalStreamVolume [API] end, " + ret);
        return ret;
    }

    /**
     * Returns nothing, so a caller cannot tell whether the buffer was cleared or the call was
     * skipped because no engine exists.
     */
    @Override
    public void clearAudioExternalStreamBuffer(@NonNull String streamId, int fadeoutMs) {
        AlivcLog.i(TAG, "clearAudioExternalStreamBuffer [API] start, streamId=" + streamId + ",fadeoutMs=" + fadeoutMs);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "clearAudioExternalStreamBuffer [API] end, null");
            return;
        }
        nativeClearAudioExternalStreamBuffer(this.nativeEngineHandle, streamId, fadeoutMs);
        AlivcLog.i(TAG, "clearAudioExternalStreamBuffer [API] end");
    }

    /**
     * After removal, the streamId no longer names a stream for the push, volume or clear calls
     * above, as far as native code enforces it.
     */
    @Override
    public int removeAudioExternalStream(@NonNull String streamId) {
        AlivcLog.i(TAG, "removeAudioExternalStream [API] start, streamId=" + streamId);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "removeAudioExternalStream [API] end, -1");
            return AoqErrorCode.AoqECStateInvalid.getValue();
        }
        int ret = nativeRemoveAudioExternalStream(this.nativeEngineHandle, streamId);
        AlivcLog.i(TAG, "removeAudioExternalStream [API] end, " + ret);
        return ret;
    }

    // ---------- 音频帧回调 ----------

    @Override
    public int setAudioFrameObserver(@Nullable AoqClientListener.AoqAudioFrameListener listener) {
        // The listener goes to the audio observer handle created in setupNative. A null listener
        // is allowed and passed through as null.
        AlivcLog.i(TAG, "setAudioFrameObserver [API] start, observer=" + (listener != null));
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "setAudioFrameObserver [API] end, -1");
            return -1;
        }
        int ret = nativeSetAudioFrameObserver(this.nativeEngineHandle, this.nativeAudioFrameObserverHandle, listener);
        AlivcLog.i(TAG, "setAudioFrameObserver [API] end, " + ret);
        return ret;
    }

    /**
     * Enabling is separate from setting the listener: this call picks the source, sample rate,
     * channel count and mode for the same observer handle.
     */
    @Override
    public int enableAudioFrameObserver(boolean enabled,
            @NonNull AoqAudioSource audioSource,
            @NonNull AoqAudioObserverConfig config) {
        AlivcLog.i(TAG, "enableAudioFrameObserver [API] start, enabled=" + enabled + ",audioSource=" + audioSource.getValue() + ",sampleRate=" + config.sampleRate + ",channels=" + config.channels);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "enableAudioFrameObserver [API] end, -1");
            return -1;
        }
        int ret = nativeEnableAudioFrameObserver(this.nativeEngineHandle,
                this.nativeAudioFrameObserverHandle,
                enabled,
                audioSource.getValue(),
                config.sampleRate,
                config.channels,
                config.mode.getValue());
        AlivcLog.i(TAG, "enableAudioFrameObserver [API] end, " + ret);
        return ret;
    }

    // ---------- 视频采集 ----------

    @Override
    public int startVideoCapture(@NonNull AoqVideoCaptureConfig config) {
        // Starts capture first, and only a zero result from native code counts as success for the
        // orientation step below.
        AlivcLog.i(TAG, "startVideoCapture [API] start, width=" + config.width + ",height=" + config.height + ",fps=" + config.fps + ",isExternal=" + config.isExternal);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "startVideoCapture [API] end, -1");
            return -1;
        }
        int ret = nativeStartVideoCapture(this.nativeEngineHandle,
                config.width,
                config.height,
                config.fps,
                config.isExternal,
                config.cameraDirection.getValue());
        // Orientation tracking is needed only for the built-in camera. External frames come from
        // the app, so no sensor or broadcast listener is registered for them.
        if (ret == 0 && !config.isExternal) {
            registerOrientationListener();
        }
        AlivcLog.i(TAG, "startVideoCapture [API] end, " + ret);
        return ret;
    }

    @Override
    public int stopVideoCapture() {
        AlivcLog.i(TAG, "stopVideoCapture [API] start");
        // The orientation sources are removed before the engine check, so they are released even
        // when the engine is already gone and the call returns -1.
        unregisterOrientationListener();
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "stopVideoCapture [API] end, -1");
            return -1;
        }
        int ret = nativeStopVideoCapture(this.nativeEngineHandle);
        AlivcLog.i(TAG, "stopVideoCapture [API] end, " + ret);
        return ret;
    }

    /**
     * Sends the camera direction as its enum int; it does not restart orientation tracking.
     */
    @Override
    public int switchCamera(@NonNull AoqCameraDirection direction) {
        AlivcLog.i(TAG, "switchCamera [API] start, direction=" + direction.getValue());
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "switchCamera [API] end, -1");
            return -1;
        }
        int ret = nativeSwitchCamera(this.nativeEngineHandle, direction.getValue());
        AlivcLog.i(TAG, "switchCamera [API] end, " + ret);
        return ret;
    }

    // ---------- 视频渲染 ----------

    @Override
    public int setLocalView(@NonNull AoqTrackType trackType, @Nullable AoqVideoCanvas canvas) {
        // Converts the canvas view into an adapter, hands it to native code, then swaps it into
        // the local slot. A null canvas clears the view, and an unsupported view type throws
        // instead of returning an error code.
        AlivcLog.i(TAG, "setLocalView [API] start, trackType=" + trackType.getValue());
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "setLocalView [API] end, -1");
            return -1;
        }

        // SDK 中转层：将外层 View 转为内部 AoqRenderViewAdapter 后再传给底层
        AoqRenderViewAdapter adapter = createRenderViewAdapter(canvas);
        // A null canvas still needs a render mode for the native call, so the Auto mode is sent.
        int mode = canvas != null ? canvas.renderMode.getValue() : AoqRenderMode.AoqRenderModeAuto.getValue();
        // Native code receives the new adapter before the old one is detached, so it is switched
        // off the old adapter before that adapter stops.
        int ret = nativeSetLocalView(this.nativeEngineHandle, adapter, mode, trackType.getValue());
        // The adapter is kept even when native code returns an error, so it stays attached until
        // the next setLocalView or until release.
        replaceLocalRenderViewAdapter(adapter);

        AlivcLog.i(TAG, "setLocalView [API] end, " + ret);
        return ret;
    }

    /**
     * Same flow as setLocalView, but it uses the remote slot and native entry point. Local and
     * remote adapters are tracked separately, so each can be replaced without detaching the other.
     */
    @Override
    public int setRemoteView(@NonNull AoqTrackType trackType, @Nullable AoqVideoCanvas canvas) {
        AlivcLog.i(TAG, "setRemoteView [API] start, trackType=" + trackType.getValue());
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "setRemoteView [API] end, -1");
            return -1;
        }

        // SDK 中转层：将外层 View 转为内部 AoqRenderViewAdapter 后再传给底层
        AoqRenderViewAdapter adapter = createRenderViewAdapter(canvas);
        int mode = canvas != null ? canvas.renderMode.getValue() : AoqRenderMode.AoqRenderModeAuto.getValue();
        int ret = nativeSetRemoteView(this.nativeEngineHandle, adapter, mode, trackType.getValue());
        // Replacing the remote adapter detaches only the previous remote one; the local adapter is
        // untouched.
        replaceRemoteRenderViewAdapter(adapter);

        AlivcLog.i(TAG, "setRemoteView [API] end, " + ret);
        return ret;
    }

    /**
     * 根据 AoqVideoCanvas 中的 View 创建内部代理。
     * canvas 为 null 或 view 为 null 时返回 null（表示不设置下游）。
     */
    @Nullable
    private static AoqRenderViewAdapter createRenderViewAdapter(@Nullable AoqVideoCanvas canvas) {
        // A null canvas or null view gives a null adapter, which the native call takes as "no
        // render target".
        if (canvas == null || canvas.view == null) {
            return null;
        }
        View view = canvas.view;
        // Only SurfaceView and TextureView are accepted. Any other View throws
        // IllegalArgumentException, which reaches the caller of setLocalView or setRemoteView
        // after the engine check has passed.
        if (!(view instanceof SurfaceView) && !(view instanceof TextureView)) {
            throw new IllegalArgumentException("AoqVideoCanvas.view must be SurfaceView or TextureView");
        }
        return AoqRenderViewAdapter.attach(view);
    }

    /**
     * 替换本地渲染代理（detach 旧代理，持有新代理）。
     */
    private void replaceLocalRenderViewAdapter(@Nullable AoqRenderViewAdapter adapter) {
        // Detaching before overwriting means at most one local adapter is attached at a time;
        // passing the same adapter again would detach it and then store it.
        if (this.localRenderViewAdapter != null) {
            this.localRenderViewAdapter.detach();
        }
        this.localRenderViewAdapter = adapter;
    }

    /**
     * 替换远端渲染代理（detach 旧代理，持有新代理）。
     */
    private void replaceRemoteRenderViewAdapter(@Nullable AoqRenderViewAdapter adapter) {
        if (this.remoteRenderViewAdapter != null) {
            this.remoteRenderViewAdapter.detach();
        }
        this.remoteRenderViewAdapter = adapter;
    }

    // ---------- 视频配置 ----------

    @Override
    public int setVideoEncoderConfig(@NonNull AoqVideoCodecConfig config) {
        // Passes eleven values in a fixed order that must match the JNI signature, including both
        // bitrate limits, the keyframe interval, and the mirror and orientation modes as enum
        // ints.
        AlivcLog.i(TAG, "setVideoEncoderConfig [API] start, trackType=" + config.trackType.getValue() + ",width=" + config.width + ",height=" + config.height + ",fps=" + config.fps + ",bitrate=" + config.bitrate);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "setVideoEncoderConfig [API] end, -1");
            return -1;
        }
        int ret = nativeSetVideoEncoderConfig(this.nativeEngineHandle,
                config.trackType.getValue(),
                config.codecType.getValue(),
                config.width,
                config.height,
                config.fps,
                config.bitrate,
                config.minBitrate,
                config.keyframeInterval,
                config.mirrorMode.getValue(),
                config.orientationMode.getValue(),
                config.isExternal);
        AlivcLog.i(TAG, "setVideoEncoderConfig [API] end, " + ret);
        return ret;
    }

    // ---------- 外部视频输入 ----------

    @Override
    public int pushExternalVideoCapturedFrame(@NonNull AoqTrackType trackType, @NonNull AoqVideoFrame frame) {
        // Logs at debug level because it runs per frame. All of the frame's buffers, the packed
        // data and the separate Y, U and V planes with their strides, are passed through; choosing
        // among them by format is left to native code.
        AlivcLog.d(TAG, "pushExternalVideoCapturedFrame [API] start, trackType=" + trackType.getValue() + ",width=" + frame.width + ",height=" + frame.height);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "pushExternalVideoCapturedFrame [API] end, -1");
            return -1;
        }
        int ret = nativePushExternalVideoFrame(this.nativeEngineHandle,
                trackType.getValue(),
                frame.format.getValue(),
                frame.width,
                frame.height,
                frame.data,
                frame.dataY,
                frame.dataU,
                frame.dataV,
                frame.strideY,
                frame.strideU,
                frame.strideV,
                frame.timeStamp);
        AlivcLog.d(TAG, "pushExternalVideoCapturedFrame [API] end, " + ret);
        return ret;
    }

    /**
     * Unlike the raw-frame call, this sends one encoded byte array with its codec, size and
     * timestamp, and no plane or stride data.
     */
    @Override
    public int pushExternalVideoEncodedFrame(@NonNull AoqTrackType trackType, @NonNull AoqVideoEncodedFrame frame) {
        AlivcLog.d(TAG, "pushExternalVideoEncodedFrame [API] start, trackType=" + trackType.getValue() + ",width=" + frame.width + ",height=" + frame.height);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "pushExternalVideoEncodedFrame [API] end, -1");
            return -1;
        }
        int ret = nativePushExternalVideoEncodedFrame(this.nativeEngineHandle,
                trackType.getValue(),
                frame.codec.getValue(),
                frame.width,
                frame.height,
                frame.data,
                frame.timeStamp);
        AlivcLog.d(TAG, "pushExternalVideoEncodedFrame [API] end, " + ret);
        return ret;
    }

    // ---------- 流控制 ----------

    @Override
    public int enableSendMediaStream(@NonNull AoqTrackType trackType, boolean enable) {
        // Toggles sending for one track type through native code; it does not start or stop
        // capture.
        AlivcLog.i(TAG, "enableSendMediaStream [API] start, trackType=" + trackType.getValue() + ",enable=" + enable);
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "enableSendMediaStream [API] end, -1");
            return -1;
        }
        int ret = nativeEnableSendMediaStream(this.nativeEngineHandle, trackType.getValue(), enable);
        AlivcLog.i(TAG, "enableSendMediaStream [API] end, " + ret);
        return ret;
    }

    // ---------- 视频帧观测 ----------

    @Override
    public int setVideoFrameObserver(@Nullable AoqClientListener.AoqVideoFrameListener listener) {
        // Mirrors setAudioFrameObserver with the video observer handle; a null listener is passed
        // through as null.
        AlivcLog.i(TAG, "setVideoFrameObserver [API] start, observer=" + (listener != null));
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "setVideoFrameObserver [API] end, -1");
            return -1;
        }
        int ret = nativeSetVideoFrameObserver(this.nativeEngineHandle, this.nativeVideoFrameObserverHandle, listener);
        AlivcLog.i(TAG, "setVideoFrameObserver [API] end, " + ret);
        return ret;
    }

    @Override
    public int enableVideoFrameObserver(boolean enabled,
            @NonNull AoqVideoSource videoSource,
            @NonNull AoqVideoObserverConfig config) {
        AlivcLog.i(TAG, "enableVideoFrameObserver [API] start, enabled=" + enabled + ",videoSource=" + videoSource.getValue());
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "enableVideoFrameObserver [API] end, -1");
            return -1;
        }
        // Unlike the audio counterpart, the observer handle is not passed here; native code is
        // given only the engine handle and the settings.
        int ret = nativeEnableVideoFrameObserver(this.nativeEngineHandle,
                enabled,
                videoSource.getValue(),
                config.format.getValue(),
                config.alignment.getValue(),
                config.mode.getValue(),
                config.mirrorApplied);
        AlivcLog.i(TAG, "enableVideoFrameObserver [API] end, " + ret);
        return ret;
    }

    // ---------- 数据消息 ----------

    @Override
    public int sendDataMsg(@NonNull AoqDataMsg msg) {
        // A null payload is logged as size 0 and sent as an empty array, so native code always
        // receives a non-null array.
        AlivcLog.d(TAG, "sendDataMsg [API] start, dataSize=" + (msg.data == null ? 0 : msg.data.length));
        if (this.nativeEngineHandle == 0L) {
            AlivcLog.e(TAG, "sendDataMsg [API] end, -1");
            return -1;
        }
        int ret = nativeSendDataMsg(this.nativeEngineHandle, msg.data == null ? new byte[0] : msg.data);
        AlivcLog.d(TAG, "sendDataMsg [API] end, " + ret);
        return ret;
    }

    // ==================== native 方法 ====================

    private static native String nativeGetVersion();

    /**
     * Returns the handle stored in nativeListenerHandle. A zero result leaves the field at zero,
     * so the next setup tries again.
     */
    private static native long nativeCreateListener(@NonNull AoqClientListener listener);

    private static native void nativeUpdateListener(long listenerHandle, @NonNull AoqClientListener listener);

    private static native void nativeDestroyListener(long listenerHandle);

    /**
     * Called with the listener handle created just before, so the listener handle must not be
     * destroyed while this engine exists.
     */
    private static native long nativeCreateEngine(@NonNull Context context,
            @NonNull String workDir,
            boolean enableDumpAudio,
            boolean isBTScoMode,
            @NonNull String extras,
            long listenerHandle);

    private static native void nativeDestroyEngine(long engineHandle);

    /**
     * relayEndpoints and relayPorts are built with the same length, and entry i of each describes
     * one relay.
     */
    private static native int nativeConnect(long engineHandle,
            String token,
            String sid,
            String certFingerprint,
            String[] relayEndpoints,
            int[] relayPorts,
            String workspaceIdHash,
            int[] publishTrackTypes,
            int[] subscribeTrackTypes);

    private static native int nativeDisconnect(long engineHandle);

    private static native int nativeStartAudioCapture(long engineHandle, boolean isExternal, boolean isVoipMode, int channel);

    private static native int nativeStopAudioCapture(long engineHandle);

    private static native int nativeMuteAudioCapture(long engineHandle, boolean mute);

    private static native int nativeStartAudioPlayer(long engineHandle, boolean isDefaultSpeaker, boolean isExternal, int channel, boolean isVoipMode);

    private static native int nativeStopAudioPlayer(long engineHandle);

    private static native int nativePauseAudioPlayer(long engineHandle, int fadeMs);

    private static native int nativeResumeAudioPlayer(long engineHandle, int fadeMs);

    private static native int nativeInterruptAudioPlayer(long engineHandle, int trackType, int fadeMs);

    private static native int nativeEnableSpeakerphone(long engineHandle, boolean enable);

    private static native int nativeSetAudioEncoderConfig(long engineHandle,
            int trackType,
            int codecType,
            int sampleRate,
            int channel,
            int bitrate);

    private static native int nativeSetAudioDecoderConfig(long engineHandle,
            int trackType,
            int codecType,
            int sampleRate,
            int channel,
            int bitrate);

    private static native int nativeStartAudioFile(long engineHandle,
            String fileId,
            String fileName,
            int cycles,
            long startPosMs,
            int publishVolume,
            int playoutVolume);

    private static native int nativeStopAudioFile(long engineHandle, String fileId);

    private static native int nativePauseAudioFile(long engineHandle, String fileId);

    private static native int nativeResumeAudioFile(long engineHandle, String fileId);

    private static native long nativeGetAudioFileDuration(long engineHandle, String fileId);

    private static native long nativeGetAudioFileCurrentPosition(long engineHandle, String fileId);

    private static native int nativeSetAudioFilePositionMillis(long engineHandle, String fileId, long positionMillis);

    private static native int nativeSetAudioFileVolume(long engineHandle, String fileId, int type, int volume);

    private static native int nativeGetAudioFileVolume(long engineHandle, String fileId, int type);

    private static native int nativeAddAudioExternalStream(long engineHandle,
            String streamId,
            int trackType,
            int codecType,
            int channels,
            int sampleRate,
            int playoutVolume,
            int publishVolume,
            int maxBufferDuration,
            boolean enable3A);

    private static native int nativePushAudioExternalStreamData(long engineHandle,
            String streamId,
            @Nullable byte[] dataPtr,
            int numOfSamples,
            int bytesPerSample,
            int numOfChannels,
            int samplesPerSec,
            int pushSequence,
            long timeStamp,
            int dataSize);

    private static native int nativeSetAudioExternalStreamVolume(long engineHandle, String streamId, int type, int volume);

    private static native int nativeGetAudioExternalStreamVolume(long engineHandle, String streamId, int type);

    private static native void nativeClearAudioExternalStreamBuffer(long engineHandle, String streamId, int fadeoutMs);

    private static native int nativeRemoveAudioExternalStream(long engineHandle, String streamId);

    private static native long nativeCreateAudioFrameObserver();

    private static native void nativeDestroyAudioFrameObserver(long observerHandle);

    /**
     * The listener is typed as Object here, so the listener interface is not checked by the
     * compiler across the JNI boundary.
     */
    private static native int nativeSetAudioFrameObserver(long engineHandle, long observerHandle, Object listener);

    private static native int nativeEnableAudioFrameObserver(long engineHandle,
            long observerHandle,
            boolean enabled,
            int audioSource,
            int sampleRate,
            int channels,
            int mode);

    private static native long nativeCreateVideoFrameObserver();

    private static native void nativeDestroyVideoFrameObserver(long observerHandle);

    private static native int nativeSetVideoFrameObserver(long engineHandle, long observerHandle, Object listener);

    private static native int nativeEnableVideoFrameObserver(long engineHandle,
            boolean enabled,
            int videoSource,
            int format,
            int alignment,
            int mode,
            boolean mirrorApplied);

    private static native int nativeStartVideoCapture(long engineHandle, int width, int height, int fps, boolean isExternal, int cameraDirection);

    private static native int nativeStopVideoCapture(long engineHandle);

    private static native int nativeSwitchCamera(long engineHandle, int direction);

    private static native int nativePushExternalVideoFrame(long engineHandle,
            int trackType,
            int format,
            int width,
            int height,
            @Nullable byte[] data,
            @Nullable byte[] dataY,
            @Nullable byte[] dataU,
            @Nullable byte[] dataV,
            int strideY,
            int strideU,
            int strideV,
            long timeStamp);

    private static native int nativePushExternalVideoEncodedFrame(long engineHandle,
            int trackType,
            int codec,
            int width,
            int height,
            @Nullable byte[] data,
            long timeStamp);

    /**
     * 将 AoqRenderViewAdapter 传给 native 层。
     */
    private static native int nativeSetLocalView(long engineHandle, @Nullable AoqRenderViewAdapter adapter, int renderMode, int trackType);

    /**
     * 将 AoqRenderViewAdapter 传给 native 层。
     */
    private static native int nativeSetRemoteView(long engineHandle, @Nullable AoqRenderViewAdapter adapter, int renderMode, int trackType);

    private static native int nativeEnableSendMediaStream(long engineHandle, int trackType, boolean enable);

    private static native int nativeSetVideoEncoderConfig(long engineHandle,
            int trackType,
            int codecType,
            int width,
            int height,
            int fps,
            int bitrate,
            int minBitrate,
            int keyframeInterval,
            int mirrorMode,
            int orientationMode,
            boolean isExternal);

    private static native int nativeSendDataMsg(long engineHandle, @NonNull byte[] data);

    /**
     * These three are called only from the device-monitor delegate, and only while the engine
     * handle is nonzero.
     */
    private static native int nativeSetNetworkStatus(long engineHandle, int reachability);

    private static native int nativeSetNetworkType(long engineHandle, int netType);

    private static native int nativeSetAppState(long engineHandle, int runState);

    /**
     * 设置设备方向模式（0/90/180/270）
     */
    private static native int nativeSetDeviceOrientationMode(long engineHandle, int orientationMode);

    // ---------- 设备方向监听 ----------

    /**
     * 注册设备方向监听器（OrientationEventListener + BroadcastReceiver）。
     *
     * <p>由 Java 层产生的设备方向数据直接通过 native 方法传递给 C++ 层。
     *
     * 仅在摄像头采集时调用
     */
    private void registerOrientationListener() {
        // Returns early if the sensor listener already exists or setup has not provided a context.
        // A sensor that cannot detect orientation leaves the field null, so a later call tries
        // again.
        if (this.mOrientationEventListener != null || this.appContext == null) {
            return;
        }

        // OrientationEventListener：传感器角度回调
        this.mOrientationEventListener = new OrientationEventListener(this.appContext, SensorManager.SENSOR_DELAY_UI) {
            // Called by the sensor framework with an angle in degrees; the angle is used only as a
            // trigger and is never sent to native code.
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported when the device lies flat. Such readings are
                // ignored.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Skips work once the engine is gone, because the listener may still fire before
                // it is disabled.
                if (nativeEngineHandle == 0L) {
                    return;
                }

                // 过滤四个象限中心点附近 ±20° 的角度
                if (orientation > 340 || orientation < 20
                        || (orientation > 70 && orientation < 110)
                        || (orientation > 160 && orientation < 200)
                        || (orientation > 250 && orientation < 290)) {
                    // Only readings within 20 degrees of 0, 90, 180 or 270 trigger a check; for
                    // example 95 triggers and 45 does not. The non-forced update sends nothing if
                    // the display rotation has not changed.
                    updateDeviceOrientation(false);
                }
            }
        };

        // If the sensor cannot report orientation, the listener is dropped, but the configuration
        // broadcast below still provides updates.
        if (this.mOrientationEventListener.canDetectOrientation()) {
            this.mOrientationEventListener.enable();
            AlivcLog.i(TAG, "registerOrientationListener: enabled");
        } else {
            AlivcLog.w(TAG, "registerOrientationListener: cannot detect orientation");
            this.mOrientationEventListener = null;
        }

        // BroadcastReceiver：系统配置变更广播
        if (this.mOrientationBroadcastReceiver == null) {
            // Created only once per registration cycle; the null check keeps a repeated call from
            // registering a second receiver.
            this.mOrientationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Only configuration changes are handled, and they use the same non-forced
                    // update as the sensor path, so repeated broadcasts with no rotation change
                    // send nothing.
                    if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                        if (nativeEngineHandle != 0L) {
                            AlivcLog.d(TAG, "CONFIGURATION_CHANGED received");
                            updateDeviceOrientation(false);
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
            // Registered on the application context, so unregisterOrientationListener must
            // unregister it there to stop it outliving the capture.
            this.appContext.registerReceiver(this.mOrientationBroadcastReceiver, filter);
        }

        // 立即触发一次方向更新（强制更新，因为 mLastDisplayRotation 初始为 -1）
        updateDeviceOrientation(true);
    }

    /**
     * 取消设备方向监听器。
     * 由 stopVideoCapture / releaseNative 调用
     */
    private void unregisterOrientationListener() {
        // Disabling stops sensor callbacks, and clearing the field lets the next startVideoCapture
        // register again.
        if (this.mOrientationEventListener != null) {
            this.mOrientationEventListener.disable();
            this.mOrientationEventListener = null;
            AlivcLog.i(TAG, "unregisterOrientationListener: disabled");
        }

        // An unregister failure is logged and swallowed so the rest of the cleanup runs. The field
        // is cleared either way, so a later registration creates a new receiver.
        if (this.mOrientationBroadcastReceiver != null && this.appContext != null) {
            try {
                this.appContext.unregisterReceiver(this.mOrientationBroadcastReceiver);
            } catch (Exception e) {
                AlivcLog.w(TAG, "unregisterReceiver exception: " + e.getMessage());
            }
            this.mOrientationBroadcastReceiver = null;
        }

        // Resets the rotation cache so the next registration starts fresh, although
        // registerOrientationListener forces an update anyway.
        this.mLastDisplayRotation = -1;
    }

    /**
     * 更新设备方向并上报给 native 层。
     * Java 层计算方向角度，通过 nativeSetDeviceOrientationMode 直接传给 C++。
     *
     * @param forceUpdate 是否强制更新（跳过与上次方向相同的判断，启动监听时使用）
     */
    private void updateDeviceOrientation(boolean forceUpdate) {
        // Needs both a context, to reach the window service, and a live engine, to receive the
        // result. Without either it returns silently.
        if (this.appContext == null || this.nativeEngineHandle == 0L) {
            return;
        }
        try {
            WindowManager windowManager = (WindowManager) this.appContext.getSystemService(Context.WINDOW_SERVICE);
            // A missing WindowManager or default display ends the update with an error log;
            // nothing is sent.
            Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
            if (display == null) {
                AlivcLog.e(TAG, "updateDeviceOrientation: display is null");
                return;
            }

            // Display rotation is one of Android's four Surface rotation constants, 0 to 3, not an
            // angle.
            int rotation = display.getRotation();
            // Sends only when forced or when the rotation differs from the last one sent. The
            // cache is updated first, so a later failure in the native call still counts this
            // rotation as sent.
            if (forceUpdate || rotation != this.mLastDisplayRotation) {
                this.mLastDisplayRotation = rotation;
                // Converts the rotation step to degrees; for example, rotation 1 gives 90 and
                // rotation 3 gives 270. The same degree value goes both to AoqDeviceMonitor's
                // stored orientation and to native code.
                int orientationDegree = rotation * 90;
                AlivcLog.i(TAG, "updateDeviceOrientation: rotation=" + rotation + ", degree=" + orientationDegree);

                // 同步方向到 AoqDeviceMonitor 内部状态
                AoqDeviceMonitor.setOrientation(orientationDegree);

                // 直接通过 native 传给 C++ 层
                nativeSetDeviceOrientationMode(this.nativeEngineHandle, orientationDegree);
            }
        } catch (Exception e) {
            // Any exception during the lookup or either report is logged and swallowed, so a
            // sensor or broadcast callback never throws out of this method.
            AlivcLog.e(TAG, "updateDeviceOrientation exception: " + e.getMessage());
        }
    }
}
