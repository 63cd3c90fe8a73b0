/* JNI entry point GenerateVideoTask.generateVideo: writes an MP4 of the logged frame sets and
 * their sounds. The frames go to ffmpeg's concat demuxer, 12.5 frames a second (25 for speaking
 * fragments, as PlaybackHandler plays them), after one second of the video splash; the sounds
 * are mixed into one 8000 Hz track, each from the start of its fragment. Returns 0 on success. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <sys/wait.h>

#include "wav.h"

#define RATE 8000
#define SPLASH_SAMPLES RATE

static int exists(const char *path) {
    struct stat st;
    return path != NULL && stat(path, &st) == 0 && S_ISREG(st.st_mode);
}

static uint32_t le32(const unsigned char *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24); }
static uint16_t le16(const unsigned char *p) { return p[0] | (p[1] << 8); }

/* Mixes a 16-bit PCM WAV file into track from offset, resampled to RATE and downmixed to mono. */
static void mix_wav(const char *path, int32_t *track, long total, long offset) {
    FILE *f = fopen(path, "rb");
    unsigned char hdr[12], chunk[8], fmt[16];
    int channels = 0, rate = 0, bits = 0;
    if (f == NULL) {
        return;
    }
    if (fread(hdr, 1, 12, f) != 12 || memcmp(hdr, "RIFF", 4) || memcmp(hdr + 8, "WAVE", 4)) {
        fclose(f);
        return;
    }
    while (fread(chunk, 1, 8, f) == 8) {
        uint32_t size = le32(chunk + 4);
        if (!memcmp(chunk, "fmt ", 4) && size >= 16) {
            if (fread(fmt, 1, 16, f) != 16) {
                break;
            }
            channels = le16(fmt + 2);
            rate = (int) le32(fmt + 4);
            bits = le16(fmt + 14);
            fseek(f, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(chunk, "data", 4) && channels > 0 && rate > 0 && bits == 16) {
            long frames = size / (2 * channels);
            int16_t *pcm = malloc(size);
            long i;
            if (pcm == NULL) {
                break;
            }
            frames = (long) fread(pcm, 2 * channels, frames, f);
            for (i = 0; offset + i < total; i++) {
                long src = (long) ((double) i * rate / RATE);
                int c, sum = 0;
                if (src >= frames) {
                    break;
                }
                for (c = 0; c < channels; c++) {
                    sum += pcm[src * channels + c];
                }
                track[offset + i] += sum / channels;
            }
            free(pcm);
            break;
        } else {
            fseek(f, size + (size & 1), SEEK_CUR);
        }
    }
    fclose(f);
}

static int write_wav(const char *path, const int32_t *track, long total) {
    FILE *f = fopen(path, "wb");
    long i;
    if (f == NULL) {
        return -1;
    }
    wav_header(f, RATE, (uint32_t) total);
    for (i = 0; i < total; i++) {
        int32_t v = track[i] > 32767 ? 32767 : (track[i] < -32768 ? -32768 : track[i]);
        wav_put16(f, (uint16_t) (int16_t) v);
    }
    return fclose(f);
}

static int run_ffmpeg(const char *list, const char *audio, const char *filter, const char *out) {
    int status;
    pid_t pid = fork();
    if (pid == 0) {
        execlp("ffmpeg", "ffmpeg", "-y", "-loglevel", "error", "-nostdin", "-f", "concat", "-safe", "0",
               "-i", list, "-i", audio, "-vf", filter, "-c:v", "libx264", "-preset", "ultrafast",
               "-c:a", "aac", "-b:a", "32k", "-movflags", "+faststart", "-f", "mp4", out, (char *) NULL);
        _exit(127);
    }
    if (pid < 0 || waitpid(pid, &status, 0) < 0) {
        return -1;
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

static char *call_string(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jstring s = (jstring) (*env)->CallObjectMethod(env, obj,
            (*env)->GetMethodID(env, cls, name, "()Ljava/lang/String;"));
    char *copy = NULL;
    if (s != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        copy = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return copy;
}

static int call_int(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()I"));
}

JNIEXPORT jint JNICALL Java_com_prilano_talkingkote_video_log_GenerateVideoTask_generateVideo(JNIEnv *env,
        jobject task, jobjectArray fragments, jint width, jint height, jstring splashPath, jstring outputPath) {
    const char *out = (*env)->GetStringUTFChars(env, outputPath, NULL);
    const char *splash = splashPath == NULL ? NULL : (*env)->GetStringUTFChars(env, splashPath, NULL);
    jmethodID increment = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, task), "incrementProgress", "()V");
    jsize count = (*env)->GetArrayLength(env, fragments), i;
    size_t n = strlen(out) + 16;
    char *list = malloc(n), *audio = malloc(n), *last = NULL, filter[96];
    int32_t *track;
    long total = 0, offset;
    int frames = 0, result = -1, useSplash = exists(splash);
    FILE *lf;

    snprintf(list, n, "%s.list", out);
    snprintf(audio, n, "%s.wav", out);
    /* Length of the sound track: the splash, then each fragment at its own frame rate. */
    total = useSplash ? SPLASH_SAMPLES : 0;
    for (i = 0; i < count; i++) {
        jobject fragment = (*env)->GetObjectArrayElement(env, fragments, i);
        jclass fc = (*env)->GetObjectClass(env, fragment);
        int speaking = (*env)->CallBooleanMethod(env, fragment, (*env)->GetMethodID(env, fc, "isSpeaking", "()Z"));
        total += (long) call_int(env, fragment, "getFramesCount") * (speaking ? RATE / 25 : RATE * 2 / 25);
    }
    track = calloc(total + 1, sizeof(int32_t));
    lf = fopen(list, "w");
    if (track == NULL || lf == NULL) {
        goto done;
    }
    if (useSplash) {
        fprintf(lf, "file '%s'\nduration 1\n", splash);
        last = strdup(splash);
    }
    offset = useSplash ? SPLASH_SAMPLES : 0;
    for (i = 0; i < count; i++) {
        jobject fragment = (*env)->GetObjectArrayElement(env, fragments, i);
        jclass fc = (*env)->GetObjectClass(env, fragment);
        int speaking = (*env)->CallBooleanMethod(env, fragment, (*env)->GetMethodID(env, fc, "isSpeaking", "()Z"));
        jobjectArray sets = (jobjectArray) (*env)->CallObjectMethod(env, fragment,
                (*env)->GetMethodID(env, fc, "getFramesSetsArray", "()[Lcom/prilano/talkingkote/video/log/FramesSet;"));
        char *sound = call_string(env, fragment, "getSoundPath");
        jsize s, setCount = (*env)->GetArrayLength(env, sets);
        if (exists(sound)) {
            mix_wav(sound, track, total, offset);
        }
        free(sound);
        for (s = 0; s < setCount; s++) {
            jobject set = (*env)->GetObjectArrayElement(env, sets, s);
            char *pattern = call_string(env, set, "getPathFormat");
            int start = call_int(env, set, "getStartFrameIndex"), finish = call_int(env, set, "getFinishFrameIndex"), f;
            for (f = start; pattern != NULL && f <= finish; f++) {
                char path[4096];
                snprintf(path, sizeof(path), pattern, f);
                if (exists(path)) {
                    fprintf(lf, "file '%s'\nduration %s\n", path, speaking ? "0.04" : "0.08");
                    free(last);
                    last = strdup(path);
                    frames++;
                }
                offset += speaking ? RATE / 25 : RATE * 2 / 25;
                (*env)->CallVoidMethod(env, task, increment);
            }
            free(pattern);
            (*env)->DeleteLocalRef(env, set);
        }
        (*env)->DeleteLocalRef(env, sets);
        (*env)->DeleteLocalRef(env, fragment);
    }
    if (last != NULL) {
        /* The concat demuxer takes the last duration only when the file is listed again. */
        fprintf(lf, "file '%s'\n", last);
    }
    fclose(lf);
    lf = NULL;
    if (frames == 0 || write_wav(audio, track, total) != 0) {
        goto done;
    }
    snprintf(filter, sizeof(filter), "scale=%d:%d,fps=25,format=yuv420p", width & ~1, height & ~1);
    result = run_ffmpeg(list, audio, filter, out);
done:
    if (lf != NULL) {
        fclose(lf);
    }
    unlink(list);
    unlink(audio);
    free(track);
    free(last);
    free(list);
    free(audio);
    if (splash != NULL) {
        (*env)->ReleaseStringUTFChars(env, splashPath, splash);
    }
    (*env)->ReleaseStringUTFChars(env, outputPath, out);
    return result;
}
