package com.alibaba.aoq.clientsdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Public API of the client engine. createEngine returns the process-wide engine; every call on it
 * answers -1, false or AoqECStateInvalid once destroy has run.
 */
public abstract class AoqClientEngine {

    @NonNull
    public static AoqClientEngine createEngine(@NonNull Context context, @NonNull AoqCreateConfig config,
            @NonNull AoqClientListener listener) {
        return AoqClientEngineImpl.createEngineInternal(context, config, listener);
    }

    public static int destroy() {
        return AoqClientEngineImpl.destroyInternal();
    }

    @NonNull
    public static String getVersion() {
        return AoqClientEngineImpl.getVersionInternal();
    }

    public abstract int connect(@NonNull AoqConnectConfig config);

    public abstract int disconnect();

    public abstract int startAudioCapture(@NonNull AoqAudioCaptureConfig config);

    public abstract int stopAudioCapture();

    public abstract int muteAudioCapture(boolean mute);

    public abstract int startAudioPlayer(@NonNull AoqAudioPlaybackConfig config);

    public abstract int stopAudioPlayer();

    public abstract int pauseAudioPlayer(int fadeMs);

    public abstract int resumeAudioPlayer(int fadeMs);

    public abstract int interruptAudioPlayer(@NonNull AoqTrackType trackType, int fadeMs);

    public abstract int enableSpeakerphone(boolean enable);

    public abstract boolean isSpeakerphoneEnabled();

    public abstract int setAudioEncoderConfig(@NonNull AoqAudioCodecConfig config);

    public abstract int setAudioDecoderConfig(@NonNull AoqAudioCodecConfig config);

    public abstract int startAudioFile(@NonNull String fileId, @NonNull AoqAudioFileMixConfig config);

    public abstract int stopAudioFile(@NonNull String fileId);

    public abstract int pauseAudioFile(@NonNull String fileId);

    public abstract int resumeAudioFile(@NonNull String fileId);

    public abstract long getAudioFileDuration(@NonNull String fileId);

    public abstract long getAudioFileCurrentPosition(@NonNull String fileId);

    public abstract int setAudioFilePositionMillis(@NonNull String fileId, long positionMillis);

    public abstract int setAudioFileVolume(@NonNull String fileId, @NonNull AoqAudioStreamDirection type, int volume);

    public abstract int getAudioFileVolume(@NonNull String fileId, @NonNull AoqAudioStreamDirection type);

    public abstract int addAudioExternalStream(@NonNull String streamId, @NonNull AoqAudioExternalStreamConfig config);

    public abstract int pushAudioExternalStreamData(@NonNull String streamId, @NonNull AoqAudioFrameData data);

    public abstract int setAudioExternalStreamVolume(@NonNull String streamId, @NonNull AoqAudioStreamDirection type, int volume);

    public abstract int getAudioExternalStreamVolume(@NonNull String streamId, @NonNull AoqAudioStreamDirection type);

    public abstract void clearAudioExternalStreamBuffer(@NonNull String streamId, int fadeoutMs);

    public abstract int removeAudioExternalStream(@NonNull String streamId);

    public abstract int setAudioFrameObserver(@Nullable AoqClientListener.AoqAudioFrameListener listener);

    public abstract int enableAudioFrameObserver(boolean enabled,
            @NonNull AoqAudioSource audioSource,
            @NonNull AoqAudioObserverConfig config);

    public abstract int startVideoCapture(@NonNull AoqVideoCaptureConfig config);

    public abstract int stopVideoCapture();

    public abstract int switchCamera(@NonNull AoqCameraDirection direction);

    public abstract int setLocalView(@NonNull AoqTrackType trackType, @Nullable AoqVideoCanvas canvas);

    public abstract int setRemoteView(@NonNull AoqTrackType trackType, @Nullable AoqVideoCanvas canvas);

    public abstract int setVideoEncoderConfig(@NonNull AoqVideoCodecConfig config);

    public abstract int pushExternalVideoCapturedFrame(@NonNull AoqTrackType trackType, @NonNull AoqVideoFrame frame);

    public abstract int pushExternalVideoEncodedFrame(@NonNull AoqTrackType trackType, @NonNull AoqVideoEncodedFrame frame);

    public abstract int enableSendMediaStream(@NonNull AoqTrackType trackType, boolean enable);

    public abstract int setVideoFrameObserver(@Nullable AoqClientListener.AoqVideoFrameListener listener);

    public abstract int enableVideoFrameObserver(boolean enabled,
            @NonNull AoqVideoSource videoSource,
            @NonNull AoqVideoObserverConfig config);

    public abstract int sendDataMsg(@NonNull AoqDataMsg msg);
}
