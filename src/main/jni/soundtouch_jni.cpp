// JNI entry points of com.prilano.soundtouch.jni.SoundTouchWrapJNI over the system's SoundTouch
// library. Samples are 16-bit in Java and converted to the library's sample type here.
#include <jni.h>
#include <SoundTouch.h>
#include <stdio.h>
#include <stdint.h>
#include <vector>

#include "wav.h"

using namespace soundtouch;

#define JNI_FN(name) Java_com_prilano_soundtouch_jni_SoundTouchWrapJNI_##name

static inline SoundTouch *st(jlong handle) { return reinterpret_cast<SoundTouch *>(handle); }

extern "C" {

JNIEXPORT jlong JNICALL JNI_FN(new_1SoundTouch)(JNIEnv *, jclass) {
    return reinterpret_cast<jlong>(new SoundTouch());
}

JNIEXPORT void JNICALL JNI_FN(delete_1SoundTouch)(JNIEnv *, jclass, jlong h) {
    delete st(h);
}

JNIEXPORT jlong JNICALL JNI_FN(SoundTouch_1SWIGUpcast)(JNIEnv *, jclass, jlong h) {
    return reinterpret_cast<jlong>(static_cast<FIFOProcessor *>(st(h)));
}

JNIEXPORT jlong JNICALL JNI_FN(FIFOProcessor_1SWIGUpcast)(JNIEnv *, jclass, jlong h) {
    return reinterpret_cast<jlong>(static_cast<FIFOSamplePipe *>(reinterpret_cast<FIFOProcessor *>(h)));
}

JNIEXPORT void JNICALL JNI_FN(delete_1FIFOSamplePipe)(JNIEnv *, jclass, jlong h) {
    delete reinterpret_cast<FIFOSamplePipe *>(h);
}

JNIEXPORT void JNICALL JNI_FN(SoundTouch_1setRateChange)(JNIEnv *, jclass, jlong h, jobject, jfloat v) {
    st(h)->setRateChange(v);
}

JNIEXPORT void JNICALL JNI_FN(SoundTouch_1setTempoChange)(JNIEnv *, jclass, jlong h, jobject, jfloat v) {
    st(h)->setTempoChange(v);
}

JNIEXPORT void JNICALL JNI_FN(SoundTouch_1setPitchSemiTones_1_1SWIG_10)(JNIEnv *, jclass, jlong h, jobject, jint v) {
    st(h)->setPitchSemiTones((int) v);
}

JNIEXPORT jlong JNICALL JNI_FN(SoundTouch_1setSetting)(JNIEnv *, jclass, jlong h, jobject, jint id, jint v) {
    return st(h)->setSetting(id, v) ? 1 : 0;
}

JNIEXPORT void JNICALL JNI_FN(SoundTouch_1flush)(JNIEnv *, jclass, jlong h, jobject) {
    st(h)->flush();
}

JNIEXPORT void JNICALL JNI_FN(enableStereoMode)(JNIEnv *, jclass, jlong h, jobject, jboolean stereo) {
    st(h)->setChannels(stereo ? 2 : 1);
}

JNIEXPORT void JNICALL JNI_FN(setInSampleRate)(JNIEnv *, jclass, jlong h, jobject, jint rate) {
    st(h)->setSampleRate(rate);
}

JNIEXPORT void JNICALL JNI_FN(putSample)(JNIEnv *env, jclass, jlong h, jobject, jshortArray samples) {
    jsize n = env->GetArrayLength(samples);
    std::vector<SAMPLETYPE> buf(n);
    jshort *in = env->GetShortArrayElements(samples, NULL);
    for (jsize i = 0; i < n; i++) {
#ifdef SOUNDTOUCH_FLOAT_SAMPLES
        buf[i] = in[i] / 32768.0f;
#else
        buf[i] = in[i];
#endif
    }
    env->ReleaseShortArrayElements(samples, in, JNI_ABORT);
    st(h)->putSamples(buf.data(), n / st(h)->numChannels());
}

JNIEXPORT jint JNICALL JNI_FN(receiveSample)(JNIEnv *env, jclass, jlong h, jobject, jshortArray samples) {
    jsize n = env->GetArrayLength(samples);
    std::vector<SAMPLETYPE> buf(n);
    int channels = st(h)->numChannels();
    int received = st(h)->receiveSamples(buf.data(), n / channels) * channels;
    jshort *out = env->GetShortArrayElements(samples, NULL);
    for (int i = 0; i < received; i++) {
#ifdef SOUNDTOUCH_FLOAT_SAMPLES
        float v = buf[i] * 32768.0f;
        out[i] = (jshort) (v > 32767.0f ? 32767 : (v < -32768.0f ? -32768 : v));
#else
        out[i] = buf[i];
#endif
    }
    env->ReleaseShortArrayElements(samples, out, 0);
    return received;
}

// Writes the samples as a 16-bit mono PCM WAV file at the given sample rate.
JNIEXPORT void JNICALL JNI_FN(writeWavFile)(JNIEnv *env, jclass, jlong, jobject, jstring name,
                                            jshortArray samples, jint rate) {
    const char *path = env->GetStringUTFChars(name, NULL);
    FILE *f = fopen(path, "wb");
    env->ReleaseStringUTFChars(name, path);
    if (f == NULL) {
        return;
    }
    jsize n = env->GetArrayLength(samples);
    jshort *in = env->GetShortArrayElements(samples, NULL);
    wav_header(f, rate, n);
    for (jsize i = 0; i < n; i++) {
        wav_put16(f, (uint16_t) in[i]);
    }
    env->ReleaseShortArrayElements(samples, in, JNI_ABORT);
    fclose(f);
}

}
