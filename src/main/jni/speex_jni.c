/* JNI entry points of com.prilano.speex.Speex over the system's speexdsp preprocessor: voice
 * activity detection for one frame, and the noise estimate. One preprocessor serves the process,
 * as one recorder runs at a time. */
#include <jni.h>
#include <speex/speex_preprocess.h>

static SpeexPreprocessState *state = NULL;
static int frameSize = 0;

JNIEXPORT void JNICALL Java_com_prilano_speex_Speex_destroy(JNIEnv *env, jobject self) {
    if (state != NULL) {
        speex_preprocess_state_destroy(state);
        state = NULL;
    }
}

/* quality is the sample rate the recorder reads at. */
JNIEXPORT void JNICALL Java_com_prilano_speex_Speex_init(JNIEnv *env, jobject self, jint rate, jint size) {
    int on = 1, off = 0;
    Java_com_prilano_speex_Speex_destroy(env, self);
    frameSize = size;
    state = speex_preprocess_state_init(size, rate);
    speex_preprocess_ctl(state, SPEEX_PREPROCESS_SET_VAD, &on);
    speex_preprocess_ctl(state, SPEEX_PREPROCESS_SET_DENOISE, &off);
    speex_preprocess_ctl(state, SPEEX_PREPROCESS_SET_AGC, &off);
}

static jboolean run(JNIEnv *env, jshortArray buffer, int estimateOnly) {
    jboolean speech = JNI_FALSE;
    spx_int16_t frame[2048];
    if (state == NULL || (*env)->GetArrayLength(env, buffer) < frameSize || frameSize > 2048) {
        return JNI_FALSE;
    }
    (*env)->GetShortArrayRegion(env, buffer, 0, frameSize, frame);
    if (estimateOnly) {
        speex_preprocess_estimate_update(state, frame);
    } else {
        speech = speex_preprocess_run(state, frame) ? JNI_TRUE : JNI_FALSE;
    }
    return speech;
}

JNIEXPORT jboolean JNICALL Java_com_prilano_speex_Speex_preprocess(JNIEnv *env, jobject self,
        jshortArray buffer, jint skipSamples) {
    return run(env, buffer, 0);
}

JNIEXPORT void JNICALL Java_com_prilano_speex_Speex_update(JNIEnv *env, jobject self, jshortArray buffer) {
    run(env, buffer, 1);
}
