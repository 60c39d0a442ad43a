/*
 * Stand-in for the native media engine libaoq_client_sdk. It captures, encodes and sends
 * nothing. It hands out real handles, prints one line per call with its arguments and result,
 * and keeps the state that later calls read back: the connection, audio files by fileId and
 * external audio streams by streamId. Every other call records its values and answers 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_alibaba_aoq_clientsdk_AoqClientEngineImpl_##name
#define VERSION "aoq-client-sdk-stub 1.0.0"
/* The values of AoqAudioStreamDirection. */
#define DIRECTION_PUBLISH 0
#define DIRECTION_PLAYOUT 1

/* The listener and the two frame observers: a global reference to the Java object. */
typedef struct {
    jobject ref;
} holder_t;

/* The values of the latest call of one name. */
typedef struct record {
    char *call;
    char *args;
    struct record *next;
} record_t;

typedef struct audio_file {
    char *id;
    char *name;
    int cycles;
    long long position_ms;
    int volume[2];
    int paused;
    struct audio_file *next;
} audio_file_t;

typedef struct ext_stream {
    char *id;
    int volume[2];
    long long buffered_bytes;
    struct ext_stream *next;
} ext_stream_t;

typedef struct {
    holder_t *listener;
    int connected;
    audio_file_t *files;
    ext_stream_t *streams;
    record_t *records;
} engine_t;

static int hardware_info_created;

static engine_t *engine_of(jlong handle) {
    return (engine_t *) (intptr_t) handle;
}

static char *dup_str(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return strdup("(null)");
    }
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static void remember(engine_t *e, const char *call, const char *args) {
    record_t *r = e->records;
    while (r != NULL && strcmp(r->call, call) != 0) {
        r = r->next;
    }
    if (r == NULL) {
        r = calloc(1, sizeof(record_t));
        r->call = strdup(call);
        r->next = e->records;
        e->records = r;
    }
    free(r->args);
    r->args = strdup(args);
}

/* Prints "call(args) = result", records the args on the engine if there is one, and returns result. */
static long long report(engine_t *e, const char *call, long long result, const char *fmt, ...) {
    char args[2048];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(args, sizeof(args), fmt, ap);
    va_end(ap);
    printf("aoq-stub: %s(%s) = %lld\n", call, args, result);
    fflush(stdout);
    if (e != NULL) {
        remember(e, call, args);
    }
    return result;
}

/* Appends "[a,b,...]" of an int array to out. */
static void int_array(JNIEnv *env, jintArray arr, char *out, size_t n) {
    if (arr == NULL) {
        snprintf(out, n, "null");
        return;
    }
    jsize len = (*env)->GetArrayLength(env, arr);
    jint *v = (*env)->GetIntArrayElements(env, arr, NULL);
    size_t used = snprintf(out, n, "[");
    for (jsize i = 0; i < len && used < n; i++) {
        used += snprintf(out + used, n - used, i == 0 ? "%d" : ",%d", v[i]);
    }
    if (used < n) {
        snprintf(out + used, n - used, "]");
    }
    (*env)->ReleaseIntArrayElements(env, arr, v, JNI_ABORT);
}

static int byte_len(JNIEnv *env, jbyteArray arr) {
    return arr == NULL ? -1 : (*env)->GetArrayLength(env, arr);
}

static audio_file_t *find_file(engine_t *e, const char *id) {
    audio_file_t *f = e->files;
    while (f != NULL && strcmp(f->id, id) != 0) {
        f = f->next;
    }
    return f;
}

static ext_stream_t *find_stream(engine_t *e, const char *id) {
    ext_stream_t *s = e->streams;
    while (s != NULL && strcmp(s->id, id) != 0) {
        s = s->next;
    }
    return s;
}

static void free_file(audio_file_t *f) {
    free(f->id);
    free(f->name);
    free(f);
}

static holder_t *new_holder(JNIEnv *env, jobject obj) {
    holder_t *h = calloc(1, sizeof(holder_t));
    h->ref = obj == NULL ? NULL : (*env)->NewGlobalRef(env, obj);
    return h;
}

static void set_holder(JNIEnv *env, holder_t *h, jobject obj) {
    if (h->ref != NULL) {
        (*env)->DeleteGlobalRef(env, h->ref);
    }
    h->ref = obj == NULL ? NULL : (*env)->NewGlobalRef(env, obj);
}

static void free_holder(JNIEnv *env, holder_t *h) {
    set_holder(env, h, NULL);
    free(h);
}

static unsigned int le32(const unsigned char *p) {
    return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int) p[3] << 24);
}

/* Milliseconds of audio in a RIFF/WAVE file: data size / byte rate; -1 when it is no readable WAV. */
static long long wav_duration_ms(const char *path) {
    FILE *fp = fopen(path, "rb");
    if (fp == NULL) {
        return -1;
    }
    unsigned char header[12];
    unsigned char chunk[8];
    unsigned char fmt[16];
    long long byte_rate = 0;
    long long result = -1;
    if (fread(header, 1, 12, fp) != 12 || memcmp(header, "RIFF", 4) != 0 || memcmp(header + 8, "WAVE", 4) != 0) {
        fclose(fp);
        return -1;
    }
    while (fread(chunk, 1, 8, fp) == 8) {
        unsigned int size = le32(chunk + 4);
        if (memcmp(chunk, "fmt ", 4) == 0 && size >= 16) {
            if (fread(fmt, 1, 16, fp) != 16) {
                break;
            }
            byte_rate = le32(fmt + 8);
            size -= 16;
        } else if (memcmp(chunk, "data", 4) == 0) {
            if (byte_rate > 0) {
                result = (long long) size * 1000 / byte_rate;
            }
            break;
        }
        /* Chunks are padded to an even size. */
        if (fseek(fp, size + (size & 1), SEEK_CUR) != 0) {
            break;
        }
    }
    fclose(fp);
    return result;
}

/* Switches the system AudioManager's speakerphone through the context that ContextUtils holds. */
static int set_speakerphone(JNIEnv *env, jboolean enable) {
    jclass utils = (*env)->FindClass(env, "org/webrtc/ali/ContextUtils");
    if (utils == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jmethodID get_context = (*env)->GetStaticMethodID(env, utils, "getApplicationContext", "()Landroid/content/Context;");
    jobject context = (*env)->CallStaticObjectMethod(env, utils, get_context);
    if (context == NULL) {
        return -1;
    }
    jclass context_class = (*env)->GetObjectClass(env, context);
    jmethodID get_service = (*env)->GetMethodID(env, context_class, "getSystemService", "(Ljava/lang/String;)Ljava/lang/Object;");
    jobject manager = (*env)->CallObjectMethod(env, context, get_service, (*env)->NewStringUTF(env, "audio"));
    if ((*env)->ExceptionCheck(env) || manager == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jmethodID set_on = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, manager), "setSpeakerphoneOn", "(Z)V");
    (*env)->CallVoidMethod(env, manager, set_on, enable);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return 0;
}

/* ---------- version, listener, observers, engine ---------- */

JNIEXPORT jstring JNICALL FN(nativeGetVersion)(JNIEnv *env, jclass cls) {
    report(NULL, "nativeGetVersion", 0, "");
    return (*env)->NewStringUTF(env, VERSION);
}

JNIEXPORT jlong JNICALL FN(nativeCreateListener)(JNIEnv *env, jclass cls, jobject listener) {
    holder_t *h = new_holder(env, listener);
    return report(NULL, "nativeCreateListener", (intptr_t) h, "listener=%p", (void *) listener);
}

JNIEXPORT void JNICALL FN(nativeUpdateListener)(JNIEnv *env, jclass cls, jlong handle, jobject listener) {
    set_holder(env, (holder_t *) (intptr_t) handle, listener);
    report(NULL, "nativeUpdateListener", 0, "handle=%lld, listener=%p", (long long) handle, (void *) listener);
}

JNIEXPORT void JNICALL FN(nativeDestroyListener)(JNIEnv *env, jclass cls, jlong handle) {
    free_holder(env, (holder_t *) (intptr_t) handle);
    report(NULL, "nativeDestroyListener", 0, "handle=%lld", (long long) handle);
}

JNIEXPORT jlong JNICALL FN(nativeCreateAudioFrameObserver)(JNIEnv *env, jclass cls) {
    return report(NULL, "nativeCreateAudioFrameObserver", (intptr_t) new_holder(env, NULL), "");
}

JNIEXPORT void JNICALL FN(nativeDestroyAudioFrameObserver)(JNIEnv *env, jclass cls, jlong handle) {
    free_holder(env, (holder_t *) (intptr_t) handle);
    report(NULL, "nativeDestroyAudioFrameObserver", 0, "handle=%lld", (long long) handle);
}

JNIEXPORT jlong JNICALL FN(nativeCreateVideoFrameObserver)(JNIEnv *env, jclass cls) {
    return report(NULL, "nativeCreateVideoFrameObserver", (intptr_t) new_holder(env, NULL), "");
}

JNIEXPORT void JNICALL FN(nativeDestroyVideoFrameObserver)(JNIEnv *env, jclass cls, jlong handle) {
    free_holder(env, (holder_t *) (intptr_t) handle);
    report(NULL, "nativeDestroyVideoFrameObserver", 0, "handle=%lld", (long long) handle);
}

JNIEXPORT jlong JNICALL FN(nativeCreateEngine)(JNIEnv *env, jclass cls, jobject context, jstring work_dir,
        jboolean enable_dump_audio, jboolean is_bt_sco_mode, jstring extras, jlong listener_handle) {
    engine_t *e = calloc(1, sizeof(engine_t));
    e->listener = (holder_t *) (intptr_t) listener_handle;
    char *dir = dup_str(env, work_dir);
    char *ext = dup_str(env, extras);
    report(e, "nativeCreateEngine", (intptr_t) e, "workDir=%s, enableDumpAudio=%d, isBTScoMode=%d, extras=%s, listener=%lld",
            dir, enable_dump_audio, is_bt_sco_mode, ext, (long long) listener_handle);
    free(dir);
    free(ext);
    return (intptr_t) e;
}

JNIEXPORT void JNICALL FN(nativeDestroyEngine)(JNIEnv *env, jclass cls, jlong handle) {
    engine_t *e = engine_of(handle);
    while (e->files != NULL) {
        audio_file_t *next = e->files->next;
        free_file(e->files);
        e->files = next;
    }
    while (e->streams != NULL) {
        ext_stream_t *next = e->streams->next;
        free(e->streams->id);
        free(e->streams);
        e->streams = next;
    }
    while (e->records != NULL) {
        record_t *next = e->records->next;
        free(e->records->call);
        free(e->records->args);
        free(e->records);
        e->records = next;
    }
    free(e);
    report(NULL, "nativeDestroyEngine", 0, "engine=%lld", (long long) handle);
}

/* ---------- connection ---------- */

JNIEXPORT jint JNICALL FN(nativeConnect)(JNIEnv *env, jclass cls, jlong handle, jstring token, jstring sid,
        jstring cert_fingerprint, jobjectArray relay_endpoints, jintArray relay_ports, jstring workspace_id_hash,
        jintArray publish_track_types, jintArray subscribe_track_types) {
    engine_t *e = engine_of(handle);
    char relays[1024] = "";
    size_t used = 0;
    jsize count = relay_endpoints == NULL ? 0 : (*env)->GetArrayLength(env, relay_endpoints);
    jint *ports = relay_ports == NULL ? NULL : (*env)->GetIntArrayElements(env, relay_ports, NULL);
    for (jsize i = 0; i < count && used < sizeof(relays); i++) {
        jstring ep = (jstring) (*env)->GetObjectArrayElement(env, relay_endpoints, i);
        char *name = dup_str(env, ep);
        used += snprintf(relays + used, sizeof(relays) - used, "%s%s:%d", i == 0 ? "" : ",", name, ports == NULL ? 0 : ports[i]);
        free(name);
    }
    if (ports != NULL) {
        (*env)->ReleaseIntArrayElements(env, relay_ports, ports, JNI_ABORT);
    }
    char pub[256];
    char sub[256];
    int_array(env, publish_track_types, pub, sizeof(pub));
    int_array(env, subscribe_track_types, sub, sizeof(sub));
    char *t = dup_str(env, token);
    char *s = dup_str(env, sid);
    char *c = dup_str(env, cert_fingerprint);
    char *w = dup_str(env, workspace_id_hash);
    e->connected = 1;
    int ret = (int) report(e, "nativeConnect", 0, "token=%s, sid=%s, certFingerprint=%s, relays=[%s], workspaceIdHash=%s, publish=%s, subscribe=%s",
            t, s, c, relays, w, pub, sub);
    free(t);
    free(s);
    free(c);
    free(w);
    return ret;
}

JNIEXPORT jint JNICALL FN(nativeDisconnect)(JNIEnv *env, jclass cls, jlong handle) {
    engine_t *e = engine_of(handle);
    int ret = e->connected ? 0 : -1;
    e->connected = 0;
    return (jint) report(e, "nativeDisconnect", ret, "");
}

/* ---------- audio ---------- */

JNIEXPORT jint JNICALL FN(nativeStartAudioCapture)(JNIEnv *env, jclass cls, jlong handle, jboolean is_external,
        jboolean is_voip_mode, jint channel) {
    return (jint) report(engine_of(handle), "nativeStartAudioCapture", 0, "isExternal=%d, isVoipMode=%d, channel=%d",
            is_external, is_voip_mode, channel);
}

JNIEXPORT jint JNICALL FN(nativeStopAudioCapture)(JNIEnv *env, jclass cls, jlong handle) {
    return (jint) report(engine_of(handle), "nativeStopAudioCapture", 0, "");
}

JNIEXPORT jint JNICALL FN(nativeMuteAudioCapture)(JNIEnv *env, jclass cls, jlong handle, jboolean mute) {
    return (jint) report(engine_of(handle), "nativeMuteAudioCapture", 0, "mute=%d", mute);
}

JNIEXPORT jint JNICALL FN(nativeStartAudioPlayer)(JNIEnv *env, jclass cls, jlong handle, jboolean is_default_speaker,
        jboolean is_external, jint channel, jboolean is_voip_mode) {
    return (jint) report(engine_of(handle), "nativeStartAudioPlayer", 0, "isDefaultSpeaker=%d, isExternal=%d, channel=%d, isVoipMode=%d",
            is_default_speaker, is_external, channel, is_voip_mode);
}

JNIEXPORT jint JNICALL FN(nativeStopAudioPlayer)(JNIEnv *env, jclass cls, jlong handle) {
    return (jint) report(engine_of(handle), "nativeStopAudioPlayer", 0, "");
}

JNIEXPORT jint JNICALL FN(nativePauseAudioPlayer)(JNIEnv *env, jclass cls, jlong handle, jint fade_ms) {
    return (jint) report(engine_of(handle), "nativePauseAudioPlayer", 0, "fadeMs=%d", fade_ms);
}

JNIEXPORT jint JNICALL FN(nativeResumeAudioPlayer)(JNIEnv *env, jclass cls, jlong handle, jint fade_ms) {
    return (jint) report(engine_of(handle), "nativeResumeAudioPlayer", 0, "fadeMs=%d", fade_ms);
}

JNIEXPORT jint JNICALL FN(nativeInterruptAudioPlayer)(JNIEnv *env, jclass cls, jlong handle, jint track_type, jint fade_ms) {
    return (jint) report(engine_of(handle), "nativeInterruptAudioPlayer", 0, "trackType=%d, fadeMs=%d", track_type, fade_ms);
}

JNIEXPORT jint JNICALL FN(nativeEnableSpeakerphone)(JNIEnv *env, jclass cls, jlong handle, jboolean enable) {
    return (jint) report(engine_of(handle), "nativeEnableSpeakerphone", set_speakerphone(env, enable), "enable=%d", enable);
}

JNIEXPORT jint JNICALL FN(nativeSetAudioEncoderConfig)(JNIEnv *env, jclass cls, jlong handle, jint track_type,
        jint codec_type, jint sample_rate, jint channel, jint bitrate) {
    return (jint) report(engine_of(handle), "nativeSetAudioEncoderConfig", 0, "trackType=%d, codecType=%d, sampleRate=%d, channel=%d, bitrate=%d",
            track_type, codec_type, sample_rate, channel, bitrate);
}

JNIEXPORT jint JNICALL FN(nativeSetAudioDecoderConfig)(JNIEnv *env, jclass cls, jlong handle, jint track_type,
        jint codec_type, jint sample_rate, jint channel, jint bitrate) {
    return (jint) report(engine_of(handle), "nativeSetAudioDecoderConfig", 0, "trackType=%d, codecType=%d, sampleRate=%d, channel=%d, bitrate=%d",
            track_type, codec_type, sample_rate, channel, bitrate);
}

/* Sets (set 1) or reads one volume of a file or stream; volumes is NULL when the id is unknown. */
static jint volume_call(engine_t *e, const char *call, int *volumes, const char *id, jint type, int set, jint volume) {
    int known = volumes != NULL && (type == DIRECTION_PUBLISH || type == DIRECTION_PLAYOUT);
    if (known && set) {
        volumes[type] = volume;
    }
    if (set) {
        return (jint) report(e, call, known ? 0 : -1, "id=%s, type=%d, volume=%d", id, type, volume);
    }
    return (jint) report(e, call, known ? volumes[type] : -1, "id=%s, type=%d", id, type);
}

/* ---------- audio files ---------- */

JNIEXPORT jint JNICALL FN(nativeStartAudioFile)(JNIEnv *env, jclass cls, jlong handle, jstring file_id, jstring file_name,
        jint cycles, jlong start_pos_ms, jint publish_volume, jint playout_volume) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, file_id);
    audio_file_t *f = find_file(e, id);
    if (f == NULL) {
        f = calloc(1, sizeof(audio_file_t));
        f->id = strdup(id);
        f->next = e->files;
        e->files = f;
    }
    free(f->name);
    f->name = dup_str(env, file_name);
    f->cycles = cycles;
    f->position_ms = start_pos_ms;
    f->volume[DIRECTION_PUBLISH] = publish_volume;
    f->volume[DIRECTION_PLAYOUT] = playout_volume;
    f->paused = 0;
    report(e, "nativeStartAudioFile", 0, "fileId=%s, fileName=%s, cycles=%d, startPosMs=%lld, publishVolume=%d, playoutVolume=%d",
            id, f->name, cycles, (long long) start_pos_ms, publish_volume, playout_volume);
    free(id);
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeStopAudioFile)(JNIEnv *env, jclass cls, jlong handle, jstring file_id) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, file_id);
    int ret = -1;
    for (audio_file_t **p = &e->files; *p != NULL; p = &(*p)->next) {
        if (strcmp((*p)->id, id) == 0) {
            audio_file_t *f = *p;
            *p = f->next;
            free_file(f);
            ret = 0;
            break;
        }
    }
    report(e, "nativeStopAudioFile", ret, "fileId=%s", id);
    free(id);
    return ret;
}

/* Pause (paused 1) or resume (paused 0). */
static jint pause_file(JNIEnv *env, jlong handle, jstring file_id, int paused, const char *call) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, file_id);
    audio_file_t *f = find_file(e, id);
    if (f != NULL) {
        f->paused = paused;
    }
    int ret = (int) report(e, call, f == NULL ? -1 : 0, "fileId=%s", id);
    free(id);
    return ret;
}

JNIEXPORT jint JNICALL FN(nativePauseAudioFile)(JNIEnv *env, jclass cls, jlong handle, jstring file_id) {
    return pause_file(env, handle, file_id, 1, "nativePauseAudioFile");
}

JNIEXPORT jint JNICALL FN(nativeResumeAudioFile)(JNIEnv *env, jclass cls, jlong handle, jstring file_id) {
    return pause_file(env, handle, file_id, 0, "nativeResumeAudioFile");
}

JNIEXPORT jlong JNICALL FN(nativeGetAudioFileDuration)(JNIEnv *env, jclass cls, jlong handle, jstring file_id) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, file_id);
    audio_file_t *f = find_file(e, id);
    long long ret = report(e, "nativeGetAudioFileDuration", f == NULL ? -1 : wav_duration_ms(f->name), "fileId=%s", id);
    free(id);
    return ret;
}

JNIEXPORT jlong JNICALL FN(nativeGetAudioFileCurrentPosition)(JNIEnv *env, jclass cls, jlong handle, jstring file_id) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, file_id);
    audio_file_t *f = find_file(e, id);
    long long ret = report(e, "nativeGetAudioFileCurrentPosition", f == NULL ? -1 : f->position_ms, "fileId=%s", id);
    free(id);
    return ret;
}

JNIEXPORT jint JNICALL FN(nativeSetAudioFilePositionMillis)(JNIEnv *env, jclass cls, jlong handle, jstring file_id,
        jlong position_millis) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, file_id);
    audio_file_t *f = find_file(e, id);
    if (f != NULL) {
        f->position_ms = position_millis;
    }
    int ret = (int) report(e, "nativeSetAudioFilePositionMillis", f == NULL ? -1 : 0, "fileId=%s, positionMillis=%lld",
            id, (long long) position_millis);
    free(id);
    return ret;
}

JNIEXPORT jint JNICALL FN(nativeSetAudioFileVolume)(JNIEnv *env, jclass cls, jlong handle, jstring file_id, jint type,
        jint volume) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, file_id);
    audio_file_t *f = find_file(e, id);
    jint ret = volume_call(e, "nativeSetAudioFileVolume", f == NULL ? NULL : f->volume, id, type, 1, volume);
    free(id);
    return ret;
}

JNIEXPORT jint JNICALL FN(nativeGetAudioFileVolume)(JNIEnv *env, jclass cls, jlong handle, jstring file_id, jint type) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, file_id);
    audio_file_t *f = find_file(e, id);
    jint ret = volume_call(e, "nativeGetAudioFileVolume", f == NULL ? NULL : f->volume, id, type, 0, -1);
    free(id);
    return ret;
}

/* ---------- external audio streams ---------- */

JNIEXPORT jint JNICALL FN(nativeAddAudioExternalStream)(JNIEnv *env, jclass cls, jlong handle, jstring stream_id,
        jint track_type, jint codec_type, jint channels, jint sample_rate, jint playout_volume, jint publish_volume,
        jint max_buffer_duration, jboolean enable_3a) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, stream_id);
    ext_stream_t *s = find_stream(e, id);
    if (s == NULL) {
        s = calloc(1, sizeof(ext_stream_t));
        s->id = strdup(id);
        s->next = e->streams;
        e->streams = s;
    }
    s->volume[DIRECTION_PUBLISH] = publish_volume;
    s->volume[DIRECTION_PLAYOUT] = playout_volume;
    s->buffered_bytes = 0;
    report(e, "nativeAddAudioExternalStream", 0, "streamId=%s, trackType=%d, codecType=%d, channels=%d, sampleRate=%d, "
            "playoutVolume=%d, publishVolume=%d, maxBufferDuration=%d, enable3A=%d", id, track_type, codec_type, channels,
            sample_rate, playout_volume, publish_volume, max_buffer_duration, enable_3a);
    free(id);
    return 0;
}

JNIEXPORT jint JNICALL FN(nativePushAudioExternalStreamData)(JNIEnv *env, jclass cls, jlong handle, jstring stream_id,
        jbyteArray data, jint num_of_samples, jint bytes_per_sample, jint num_of_channels, jint samples_per_sec,
        jint push_sequence, jlong time_stamp, jint data_size) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, stream_id);
    ext_stream_t *s = find_stream(e, id);
    if (s != NULL) {
        s->buffered_bytes += data_size;
    }
    int ret = (int) report(e, "nativePushAudioExternalStreamData", s == NULL ? -1 : 0, "streamId=%s, data=%d bytes, numOfSamples=%d, "
            "bytesPerSample=%d, numOfChannels=%d, samplesPerSec=%d, pushSequence=%d, timeStamp=%lld, dataSize=%d, buffered=%lld",
            id, byte_len(env, data), num_of_samples, bytes_per_sample, num_of_channels, samples_per_sec, push_sequence,
            (long long) time_stamp, data_size, s == NULL ? -1 : s->buffered_bytes);
    free(id);
    return ret;
}

JNIEXPORT jint JNICALL FN(nativeSetAudioExternalStreamVolume)(JNIEnv *env, jclass cls, jlong handle, jstring stream_id,
        jint type, jint volume) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, stream_id);
    ext_stream_t *s = find_stream(e, id);
    jint ret = volume_call(e, "nativeSetAudioExternalStreamVolume", s == NULL ? NULL : s->volume, id, type, 1, volume);
    free(id);
    return ret;
}

JNIEXPORT jint JNICALL FN(nativeGetAudioExternalStreamVolume)(JNIEnv *env, jclass cls, jlong handle, jstring stream_id,
        jint type) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, stream_id);
    ext_stream_t *s = find_stream(e, id);
    jint ret = volume_call(e, "nativeGetAudioExternalStreamVolume", s == NULL ? NULL : s->volume, id, type, 0, -1);
    free(id);
    return ret;
}

JNIEXPORT void JNICALL FN(nativeClearAudioExternalStreamBuffer)(JNIEnv *env, jclass cls, jlong handle, jstring stream_id,
        jint fadeout_ms) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, stream_id);
    ext_stream_t *s = find_stream(e, id);
    if (s != NULL) {
        s->buffered_bytes = 0;
    }
    report(e, "nativeClearAudioExternalStreamBuffer", s == NULL ? -1 : 0, "streamId=%s, fadeoutMs=%d", id, fadeout_ms);
    free(id);
}

JNIEXPORT jint JNICALL FN(nativeRemoveAudioExternalStream)(JNIEnv *env, jclass cls, jlong handle, jstring stream_id) {
    engine_t *e = engine_of(handle);
    char *id = dup_str(env, stream_id);
    int ret = -1;
    for (ext_stream_t **p = &e->streams; *p != NULL; p = &(*p)->next) {
        if (strcmp((*p)->id, id) == 0) {
            ext_stream_t *s = *p;
            *p = s->next;
            free(s->id);
            free(s);
            ret = 0;
            break;
        }
    }
    report(e, "nativeRemoveAudioExternalStream", ret, "streamId=%s", id);
    free(id);
    return ret;
}

/* ---------- frame observers ---------- */

JNIEXPORT jint JNICALL FN(nativeSetAudioFrameObserver)(JNIEnv *env, jclass cls, jlong handle, jlong observer, jobject listener) {
    set_holder(env, (holder_t *) (intptr_t) observer, listener);
    return (jint) report(engine_of(handle), "nativeSetAudioFrameObserver", 0, "observer=%lld, listener=%p", (long long) observer,
            (void *) listener);
}

JNIEXPORT jint JNICALL FN(nativeEnableAudioFrameObserver)(JNIEnv *env, jclass cls, jlong handle, jlong observer,
        jboolean enabled, jint audio_source, jint sample_rate, jint channels, jint mode) {
    return (jint) report(engine_of(handle), "nativeEnableAudioFrameObserver", 0, "observer=%lld, enabled=%d, audioSource=%d, "
            "sampleRate=%d, channels=%d, mode=%d", (long long) observer, enabled, audio_source, sample_rate, channels, mode);
}

JNIEXPORT jint JNICALL FN(nativeSetVideoFrameObserver)(JNIEnv *env, jclass cls, jlong handle, jlong observer, jobject listener) {
    set_holder(env, (holder_t *) (intptr_t) observer, listener);
    return (jint) report(engine_of(handle), "nativeSetVideoFrameObserver", 0, "observer=%lld, listener=%p", (long long) observer,
            (void *) listener);
}

JNIEXPORT jint JNICALL FN(nativeEnableVideoFrameObserver)(JNIEnv *env, jclass cls, jlong handle, jboolean enabled,
        jint video_source, jint format, jint alignment, jint mode, jboolean mirror_applied) {
    return (jint) report(engine_of(handle), "nativeEnableVideoFrameObserver", 0, "enabled=%d, videoSource=%d, format=%d, "
            "alignment=%d, mode=%d, mirrorApplied=%d", enabled, video_source, format, alignment, mode, mirror_applied);
}

/* ---------- video ---------- */

JNIEXPORT jint JNICALL FN(nativeStartVideoCapture)(JNIEnv *env, jclass cls, jlong handle, jint width, jint height, jint fps,
        jboolean is_external, jint camera_direction) {
    return (jint) report(engine_of(handle), "nativeStartVideoCapture", 0, "width=%d, height=%d, fps=%d, isExternal=%d, cameraDirection=%d",
            width, height, fps, is_external, camera_direction);
}

JNIEXPORT jint JNICALL FN(nativeStopVideoCapture)(JNIEnv *env, jclass cls, jlong handle) {
    return (jint) report(engine_of(handle), "nativeStopVideoCapture", 0, "");
}

JNIEXPORT jint JNICALL FN(nativeSwitchCamera)(JNIEnv *env, jclass cls, jlong handle, jint direction) {
    return (jint) report(engine_of(handle), "nativeSwitchCamera", 0, "direction=%d", direction);
}

JNIEXPORT jint JNICALL FN(nativePushExternalVideoFrame)(JNIEnv *env, jclass cls, jlong handle, jint track_type, jint format,
        jint width, jint height, jbyteArray data, jbyteArray data_y, jbyteArray data_u, jbyteArray data_v, jint stride_y,
        jint stride_u, jint stride_v, jlong time_stamp) {
    return (jint) report(engine_of(handle), "nativePushExternalVideoFrame", 0, "trackType=%d, format=%d, width=%d, height=%d, "
            "data=%d, dataY=%d, dataU=%d, dataV=%d bytes, strides=%d/%d/%d, timeStamp=%lld", track_type, format, width, height,
            byte_len(env, data), byte_len(env, data_y), byte_len(env, data_u), byte_len(env, data_v), stride_y, stride_u,
            stride_v, (long long) time_stamp);
}

JNIEXPORT jint JNICALL FN(nativePushExternalVideoEncodedFrame)(JNIEnv *env, jclass cls, jlong handle, jint track_type,
        jint codec, jint width, jint height, jbyteArray data, jlong time_stamp) {
    return (jint) report(engine_of(handle), "nativePushExternalVideoEncodedFrame", 0, "trackType=%d, codec=%d, width=%d, height=%d, "
            "data=%d bytes, timeStamp=%lld", track_type, codec, width, height, byte_len(env, data), (long long) time_stamp);
}

JNIEXPORT jint JNICALL FN(nativeSetLocalView)(JNIEnv *env, jclass cls, jlong handle, jobject adapter, jint render_mode,
        jint track_type) {
    return (jint) report(engine_of(handle), "nativeSetLocalView", 0, "adapter=%p, renderMode=%d, trackType=%d", (void *) adapter,
            render_mode, track_type);
}

JNIEXPORT jint JNICALL FN(nativeSetRemoteView)(JNIEnv *env, jclass cls, jlong handle, jobject adapter, jint render_mode,
        jint track_type) {
    return (jint) report(engine_of(handle), "nativeSetRemoteView", 0, "adapter=%p, renderMode=%d, trackType=%d", (void *) adapter,
            render_mode, track_type);
}

JNIEXPORT jint JNICALL FN(nativeEnableSendMediaStream)(JNIEnv *env, jclass cls, jlong handle, jint track_type, jboolean enable) {
    return (jint) report(engine_of(handle), "nativeEnableSendMediaStream", 0, "trackType=%d, enable=%d", track_type, enable);
}

JNIEXPORT jint JNICALL FN(nativeSetVideoEncoderConfig)(JNIEnv *env, jclass cls, jlong handle, jint track_type,
        jint codec_type, jint width, jint height, jint fps, jint bitrate, jint min_bitrate, jint keyframe_interval,
        jint mirror_mode, jint orientation_mode, jboolean is_external) {
    return (jint) report(engine_of(handle), "nativeSetVideoEncoderConfig", 0, "trackType=%d, codecType=%d, width=%d, height=%d, "
            "fps=%d, bitrate=%d, minBitrate=%d, keyframeInterval=%d, mirrorMode=%d, orientationMode=%d, isExternal=%d",
            track_type, codec_type, width, height, fps, bitrate, min_bitrate, keyframe_interval, mirror_mode,
            orientation_mode, is_external);
}

/* ---------- data, device state ---------- */

JNIEXPORT jint JNICALL FN(nativeSendDataMsg)(JNIEnv *env, jclass cls, jlong handle, jbyteArray data) {
    return (jint) report(engine_of(handle), "nativeSendDataMsg", 0, "data=%d bytes", byte_len(env, data));
}

JNIEXPORT jint JNICALL FN(nativeSetNetworkStatus)(JNIEnv *env, jclass cls, jlong handle, jint reachability) {
    return (jint) report(engine_of(handle), "nativeSetNetworkStatus", 0, "reachability=%d", reachability);
}

JNIEXPORT jint JNICALL FN(nativeSetNetworkType)(JNIEnv *env, jclass cls, jlong handle, jint net_type) {
    return (jint) report(engine_of(handle), "nativeSetNetworkType", 0, "netType=%d", net_type);
}

JNIEXPORT jint JNICALL FN(nativeSetAppState)(JNIEnv *env, jclass cls, jlong handle, jint run_state) {
    return (jint) report(engine_of(handle), "nativeSetAppState", 0, "runState=%d", run_state);
}

JNIEXPORT jint JNICALL FN(nativeSetDeviceOrientationMode)(JNIEnv *env, jclass cls, jlong handle, jint orientation_mode) {
    return (jint) report(engine_of(handle), "nativeSetDeviceOrientationMode", 0, "orientationMode=%d", orientation_mode);
}

/* ---------- AoqDeviceMonitor ---------- */

JNIEXPORT void JNICALL Java_com_alibaba_aoq_clientsdk_devicemonitor_AoqDeviceMonitor_nativeCreateHardWareInfo(JNIEnv *env,
        jobject monitor) {
    hardware_info_created = 1;
    report(NULL, "nativeCreateHardWareInfo", 0, "");
}

JNIEXPORT void JNICALL Java_com_alibaba_aoq_clientsdk_devicemonitor_AoqDeviceMonitor_nativeDestroyHardWareInfo(JNIEnv *env,
        jobject monitor) {
    report(NULL, "nativeDestroyHardWareInfo", hardware_info_created ? 0 : -1, "");
    hardware_info_created = 0;
}
