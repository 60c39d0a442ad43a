package com.alibaba.aoq.clientsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AoqClientEngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private AoqClientEngine engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        engine = AoqClientEngine.createEngine(app, new AoqCreateConfig(), new AoqClientListener() {
        });
    }

    @After
    public void tearDown() {
        AoqClientEngine.destroy();
    }

    private boolean hasReceiverFor(String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    private static AoqTrackParam track(AoqTrackType type) {
        AoqTrackParam param = new AoqTrackParam();
        param.trackType = type;
        return param;
    }

    @Test
    public void createEngine_startsMonitorAndRepeatReturnsSameEngine() {
        assertTrue(hasReceiverFor(ConnectivityManager.CONNECTIVITY_ACTION));
        AoqClientEngine again = AoqClientEngine.createEngine(app, new AoqCreateConfig(), new AoqClientListener() {
        });
        assertSame(engine, again);
        assertEquals(0, again.startAudioCapture(new AoqAudioCaptureConfig()));
    }

    @Test
    public void destroy_stopsMonitorAndEveryCallAnswersInvalid() {
        assertEquals(0, AoqClientEngine.destroy());
        assertFalse(hasReceiverFor(ConnectivityManager.CONNECTIVITY_ACTION));
        int invalid = AoqErrorCode.AoqECStateInvalid.getValue();
        AoqTrackType audio = AoqTrackType.AoqTrackTypeAudio;
        AoqAudioStreamDirection publish = AoqAudioStreamDirection.AoqAudioStreamDirectionPublish;
        AoqAudioCodecConfig audioCodec = new AoqAudioCodecConfig();
        audioCodec.trackType = audio;
        audioCodec.codecType = AoqAudioCodecType.AoqAudioCodecTypeOpus;
        AoqAudioExternalStreamConfig stream = new AoqAudioExternalStreamConfig();
        stream.trackType = audio;
        AoqVideoCodecConfig videoCodec = new AoqVideoCodecConfig();
        videoCodec.trackType = audio;
        assertEquals(-1, engine.connect(new AoqConnectConfig()));
        assertEquals(-1, engine.disconnect());
        assertEquals(-1, engine.startAudioCapture(new AoqAudioCaptureConfig()));
        assertEquals(-1, engine.muteAudioCapture(true));
        assertEquals(-1, engine.stopAudioCapture());
        assertEquals(-1, engine.startAudioPlayer(new AoqAudioPlaybackConfig()));
        assertEquals(-1, engine.pauseAudioPlayer(10));
        assertEquals(-1, engine.resumeAudioPlayer(10));
        assertEquals(-1, engine.interruptAudioPlayer(audio, 10));
        assertEquals(-1, engine.stopAudioPlayer());
        assertEquals(-1, engine.enableSpeakerphone(true));
        assertFalse(engine.isSpeakerphoneEnabled());
        assertEquals(-1, engine.setAudioEncoderConfig(audioCodec));
        assertEquals(-1, engine.setAudioDecoderConfig(audioCodec));
        assertEquals(-1, engine.startAudioFile("f", new AoqAudioFileMixConfig()));
        assertEquals(-1, engine.pauseAudioFile("f"));
        assertEquals(-1, engine.resumeAudioFile("f"));
        assertEquals(-1, engine.stopAudioFile("f"));
        assertEquals(-1L, engine.getAudioFileDuration("f"));
        assertEquals(-1L, engine.getAudioFileCurrentPosition("f"));
        assertEquals(-1, engine.setAudioFilePositionMillis("f", 1));
        assertEquals(-1, engine.setAudioFileVolume("f", publish, 1));
        assertEquals(-1, engine.getAudioFileVolume("f", publish));
        assertEquals(invalid, engine.addAudioExternalStream("s", stream));
        assertEquals(invalid, engine.pushAudioExternalStreamData("s", new AoqAudioFrameData()));
        assertEquals(invalid, engine.setAudioExternalStreamVolume("s", publish, 1));
        assertEquals(invalid, engine.getAudioExternalStreamVolume("s", publish));
        engine.clearAudioExternalStreamBuffer("s", 0);
        assertEquals(invalid, engine.removeAudioExternalStream("s"));
        assertEquals(-1, engine.setAudioFrameObserver(null));
        assertEquals(-1, engine.enableAudioFrameObserver(true, AoqAudioSource.AoqAudioSourceCaptured, new AoqAudioObserverConfig()));
        assertEquals(-1, engine.startVideoCapture(new AoqVideoCaptureConfig()));
        assertEquals(-1, engine.switchCamera(AoqCameraDirection.AoqCameraDirectionBack));
        assertEquals(-1, engine.stopVideoCapture());
        assertEquals(-1, engine.setLocalView(audio, null));
        assertEquals(-1, engine.setRemoteView(audio, null));
        assertEquals(-1, engine.setVideoEncoderConfig(videoCodec));
        assertEquals(-1, engine.pushExternalVideoCapturedFrame(audio, new AoqVideoFrame()));
        assertEquals(-1, engine.pushExternalVideoEncodedFrame(audio, new AoqVideoEncodedFrame()));
        assertEquals(-1, engine.enableSendMediaStream(audio, true));
        assertEquals(-1, engine.setVideoFrameObserver(null));
        assertEquals(-1, engine.enableVideoFrameObserver(true, AoqVideoSource.AoqVideoSourceCaptured, new AoqVideoObserverConfig()));
        assertEquals(-1, engine.sendDataMsg(new AoqDataMsg()));
    }

    @Test
    public void getVersion_answersTheNativeVersion() {
        assertTrue(AoqClientEngine.getVersion().startsWith("aoq-client-sdk-stub"));
    }

    @Test
    public void connect_thenDisconnectOnce() {
        AoqConnectConfig config = new AoqConnectConfig();
        config.token = "token";
        AoqRelayEndpoint relay = new AoqRelayEndpoint();
        relay.endpoint = "localhost";
        relay.port = 4433;
        config.relayEndpoints = Arrays.asList(relay, null);
        config.publishTracks.add(track(AoqTrackType.AoqTrackTypeAudio));
        config.subscribeTracks.add(track(AoqTrackType.AoqTrackTypeVideo));
        assertEquals(0, engine.connect(config));
        assertEquals(0, engine.disconnect());
        // The engine is no longer connected.
        assertEquals(-1, engine.disconnect());
        config.relayEndpoints = null;
        assertEquals(0, engine.connect(config));
        // Null track lists count as no tracks, as the relay list does.
        config.publishTracks = null;
        config.subscribeTracks = null;
        assertEquals(0, engine.connect(config));
    }

    @Test
    public void audioCaptureAndPlayback() {
        AoqAudioCaptureConfig capture = new AoqAudioCaptureConfig();
        capture.channel = 1;
        assertEquals(0, engine.startAudioCapture(capture));
        assertEquals(0, engine.muteAudioCapture(true));
        assertEquals(0, engine.stopAudioCapture());
        assertEquals(0, engine.startAudioPlayer(new AoqAudioPlaybackConfig()));
        assertEquals(0, engine.pauseAudioPlayer(100));
        assertEquals(0, engine.resumeAudioPlayer(100));
        assertEquals(0, engine.interruptAudioPlayer(AoqTrackType.AoqTrackTypeAudio, 50));
        assertEquals(0, engine.stopAudioPlayer());
    }

    @Test
    public void speakerphone_readsBackWhatWasSet_andIsAlwaysOnWithoutTelephony() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertEquals(0, engine.enableSpeakerphone(true));
        assertTrue(engine.isSpeakerphoneEnabled());
        assertEquals(0, engine.enableSpeakerphone(false));
        assertFalse(engine.isSpeakerphoneEnabled());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertTrue(engine.isSpeakerphoneEnabled());
    }

    @Test
    public void audioCodecConfigs() {
        AoqAudioCodecConfig config = new AoqAudioCodecConfig();
        config.trackType = AoqTrackType.AoqTrackTypeAudio;
        config.codecType = AoqAudioCodecType.AoqAudioCodecTypeOpus;
        config.sampleRate = 48000;
        assertEquals(0, engine.setAudioEncoderConfig(config));
        assertEquals(0, engine.setAudioDecoderConfig(config));
    }

    /** A mono 16-bit WAV at 8000 Hz: 16000 bytes a second. */
    private File writeWav(int dataBytes) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataBytes]);
        }
        return file;
    }

    @Test
    public void audioFile_keepsPositionVolumesAndDuration() throws IOException {
        AoqAudioFileMixConfig config = new AoqAudioFileMixConfig();
        config.fileName = writeWav(24000).getPath();
        config.startPosMs = 200;
        config.publishVolume = 30;
        config.playoutVolume = 70;
        AoqAudioStreamDirection playout = AoqAudioStreamDirection.AoqAudioStreamDirectionPlayout;
        assertEquals(0, engine.startAudioFile("bgm", config));
        assertEquals(1500L, engine.getAudioFileDuration("bgm"));
        assertEquals(200L, engine.getAudioFileCurrentPosition("bgm"));
        assertEquals(0, engine.setAudioFilePositionMillis("bgm", 900));
        assertEquals(900L, engine.getAudioFileCurrentPosition("bgm"));
        assertEquals(70, engine.getAudioFileVolume("bgm", playout));
        assertEquals(0, engine.setAudioFileVolume("bgm", playout, 40));
        assertEquals(40, engine.getAudioFileVolume("bgm", playout));
        assertEquals(30, engine.getAudioFileVolume("bgm", AoqAudioStreamDirection.AoqAudioStreamDirectionPublish));
        assertEquals(0, engine.pauseAudioFile("bgm"));
        assertEquals(0, engine.resumeAudioFile("bgm"));
        assertEquals(0, engine.stopAudioFile("bgm"));
        // Stopped, the file is unknown.
        assertEquals(-1, engine.pauseAudioFile("bgm"));
        assertEquals(-1, engine.resumeAudioFile("bgm"));
        assertEquals(-1, engine.stopAudioFile("bgm"));
        assertEquals(-1L, engine.getAudioFileCurrentPosition("bgm"));
        assertEquals(-1, engine.setAudioFilePositionMillis("bgm", 1));
        assertEquals(-1, engine.getAudioFileVolume("bgm", playout));
        assertEquals(-1L, engine.getAudioFileDuration("bgm"));
    }

    @Test
    public void audioFile_durationOfNoWavIsMinusOne() throws IOException {
        AoqAudioFileMixConfig config = new AoqAudioFileMixConfig();
        config.fileName = folder.newFile().getPath();
        assertEquals(0, engine.startAudioFile("empty", config));
        assertEquals(-1L, engine.getAudioFileDuration("empty"));
    }

    @Test
    public void externalAudioStream_keepsVolumesUntilRemoved() {
        AoqAudioExternalStreamConfig config = new AoqAudioExternalStreamConfig();
        config.trackType = AoqTrackType.AoqTrackTypeAudio;
        config.codecType = AoqAudioCodecType.AoqAudioCodecTypePcm;
        config.publishVolume = 50;
        config.playoutVolume = 60;
        AoqAudioStreamDirection publish = AoqAudioStreamDirection.AoqAudioStreamDirectionPublish;
        AoqAudioFrameData data = new AoqAudioFrameData();
        data.dataPtr = new byte[320];
        data.dataSize = 320;
        assertEquals(0, engine.addAudioExternalStream("mic2", config));
        assertEquals(0, engine.pushAudioExternalStreamData("mic2", data));
        assertEquals(50, engine.getAudioExternalStreamVolume("mic2", publish));
        assertEquals(0, engine.setAudioExternalStreamVolume("mic2", publish, 80));
        assertEquals(80, engine.getAudioExternalStreamVolume("mic2", publish));
        engine.clearAudioExternalStreamBuffer("mic2", 20);
        assertEquals(0, engine.removeAudioExternalStream("mic2"));
        // Removed, the stream is unknown.
        assertEquals(-1, engine.pushAudioExternalStreamData("mic2", data));
        assertEquals(-1, engine.setAudioExternalStreamVolume("mic2", publish, 1));
        assertEquals(-1, engine.getAudioExternalStreamVolume("mic2", publish));
        assertEquals(-1, engine.removeAudioExternalStream("mic2"));
    }

    @Test
    public void audioAndVideoFrameObservers() {
        AoqAudioObserverConfig audio = new AoqAudioObserverConfig();
        audio.mode = AoqObserverMode.AoqObserverModeReadOnly;
        assertEquals(0, engine.setAudioFrameObserver(new AoqClientListener.AoqAudioFrameListener() {
        }));
        assertEquals(0, engine.enableAudioFrameObserver(true, AoqAudioSource.AoqAudioSourcePlayout, audio));
        assertEquals(0, engine.setAudioFrameObserver(null));
        AoqVideoObserverConfig video = new AoqVideoObserverConfig();
        video.format = AoqVideoFormat.AoqVideoFormatI420;
        video.alignment = AoqVideoAlignment.AoqVideoAlignmentDefault;
        video.mode = AoqObserverMode.AoqObserverModeReadWrite;
        assertEquals(0, engine.setVideoFrameObserver(new AoqClientListener.AoqVideoFrameListener() {
        }));
        assertEquals(0, engine.enableVideoFrameObserver(true, AoqVideoSource.AoqVideoSourceRemote, video));
    }

    private static int reportedOrientation() throws ReflectiveOperationException {
        Field field = AoqDeviceMonitor.class.getDeclaredField("sOrientation");
        field.setAccessible(true);
        return field.getInt(null);
    }

    @Test
    public void cameraCapture_reportsRotationUntilStopped() throws ReflectiveOperationException {
        Display display = ShadowDisplay.getDefaultDisplay();
        shadowOf(display).setRotation(Surface.ROTATION_90);
        AoqVideoCaptureConfig config = new AoqVideoCaptureConfig();
        config.cameraDirection = AoqCameraDirection.AoqCameraDirectionFront;
        assertEquals(0, engine.startVideoCapture(config));
        assertTrue(hasReceiverFor(Intent.ACTION_CONFIGURATION_CHANGED));
        assertEquals(90, reportedOrientation());

        shadowOf(display).setRotation(Surface.ROTATION_270);
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(270, reportedOrientation());
        assertEquals(0, engine.switchCamera(AoqCameraDirection.AoqCameraDirectionBack));

        assertEquals(0, engine.stopVideoCapture());
        assertFalse(hasReceiverFor(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    @Test
    public void externalCapture_registersNoRotationReceiver() {
        AoqVideoCaptureConfig config = new AoqVideoCaptureConfig();
        config.isExternal = true;
        config.cameraDirection = AoqCameraDirection.AoqCameraDirectionFront;
        assertEquals(0, engine.startVideoCapture(config));
        assertFalse(hasReceiverFor(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    @Test
    public void videoEncoderExternalFramesAndSending() {
        AoqVideoCodecConfig codec = new AoqVideoCodecConfig();
        codec.trackType = AoqTrackType.AoqTrackTypeVideo;
        codec.codecType = AoqVideoCodecType.AoqVideoCodecTypeH264;
        codec.mirrorMode = AoqVideoMirrorMode.AoqVideoMirrorModeDisabled;
        codec.orientationMode = AoqVideoOrientationMode.AoqVideoOrientationModeAdaptive;
        assertEquals(0, engine.setVideoEncoderConfig(codec));

        AoqTrackType video = AoqTrackType.AoqTrackTypeVideo;
        AoqVideoFrame packed = new AoqVideoFrame();
        packed.format = AoqVideoFormat.AoqVideoFormatRGBA;
        packed.data = new byte[4 * 4 * 4];
        assertEquals(0, engine.pushExternalVideoCapturedFrame(video, packed));
        AoqVideoFrame planar = new AoqVideoFrame();
        planar.format = AoqVideoFormat.AoqVideoFormatI420;
        planar.dataY = new byte[16];
        planar.dataU = new byte[4];
        planar.dataV = new byte[4];
        assertEquals(0, engine.pushExternalVideoCapturedFrame(video, planar));
        AoqVideoEncodedFrame encoded = new AoqVideoEncodedFrame();
        encoded.codec = AoqVideoCodecType.AoqVideoCodecTypeH265;
        encoded.data = new byte[100];
        assertEquals(0, engine.pushExternalVideoEncodedFrame(video, encoded));

        assertEquals(0, engine.enableSendMediaStream(video, false));
    }

    @Test
    public void sendDataMsg_withAndWithoutPayload() {
        AoqDataMsg msg = new AoqDataMsg();
        assertEquals(0, engine.sendDataMsg(msg));
        msg.data = new byte[]{1, 2, 3};
        assertEquals(0, engine.sendDataMsg(msg));
    }

    private static AoqVideoCanvas canvas(View view) {
        AoqVideoCanvas canvas = new AoqVideoCanvas();
        canvas.view = view;
        canvas.renderMode = AoqRenderMode.AoqRenderModeFill;
        return canvas;
    }

    @Test
    public void localSurfaceView_followedUntilClearedAndKeptWhenAPlainViewIsRefused() {
        SurfaceView surfaceView = new SurfaceView(app);
        assertEquals(0, engine.setLocalView(AoqTrackType.AoqTrackTypeVideo, canvas(surfaceView)));
        assertEquals(1, shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().size());

        assertThrows(IllegalArgumentException.class, () -> engine.setLocalView(AoqTrackType.AoqTrackTypeVideo, canvas(new View(app))));
        assertEquals(1, shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().size());

        assertEquals(0, engine.setLocalView(AoqTrackType.AoqTrackTypeVideo, null));
        assertEquals(0, shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().size());
    }

    @Test
    public void remoteTextureView_followedUntilDestroy() {
        TextureView textureView = new TextureView(app);
        assertEquals(0, engine.setRemoteView(AoqTrackType.AoqTrackTypeVideo, canvas(textureView)));
        assertNotNull(textureView.getSurfaceTextureListener());
        // The same view again: the new adapter's listener stays when the old one is detached.
        assertEquals(0, engine.setRemoteView(AoqTrackType.AoqTrackTypeVideo, canvas(textureView)));
        assertNotNull(textureView.getSurfaceTextureListener());

        AoqClientEngine.destroy();
        assertNull(textureView.getSurfaceTextureListener());
    }
}
