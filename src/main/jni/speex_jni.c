/* JNI entry points of com.prilano.speex.Speex over the system's speexdsp preprocessor: voice
 * activity detection for one frame, and the noise estimate. Each Speex object has a preprocessor
 * of its own, kept in a small table beside the object. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <speex/speex_preprocess.h>

typedef struct Entry {
    jweak owner;
    SpeexPreprocessState *state;
    int frameSize;
    struct Entry *next;
} Entry;

static Entry *entries = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The entry of this object, unlinked from the table when take is set; call with the lock held. */
static Entry *find(JNIEnv *env, jobject self, int take) {
    Entry **link = &entries;
    for (; *link != NULL; link = &(*link)->next) {
        Entry *e = *link;
        if ((*env)->IsSameObject(env, e->owner, self)) {
            if (take) {
                *link = e->next;
            }
            return e;
        }
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_com_prilano_speex_Speex_destroy(JNIEnv *env, jobject self) {
    Entry *e;
    pthread_mutex_lock(&lock);
    e = find(env, self, 1);
    pthread_mutex_unlock(&lock);
    if (e != NULL) {
        speex_preprocess_state_destroy(e->state);
        (*env)->DeleteWeakGlobalRef(env, e->owner);
        free(e);
    }
}

JNIEXPORT void JNICALL Java_com_prilano_speex_Speex_init(JNIEnv *env, jobject self, jint rate, jint size) {
    int on = 1, off = 0;
    Entry *e = malloc(sizeof(Entry));
    Java_com_prilano_speex_Speex_destroy(env, self);
    if (e == NULL) {
        return;
    }
    e->owner = (*env)->NewWeakGlobalRef(env, self);
    e->frameSize = size;
    e->state = speex_preprocess_state_init(size, rate);
    speex_preprocess_ctl(e->state, SPEEX_PREPROCESS_SET_VAD, &on);
    speex_preprocess_ctl(e->state, SPEEX_PREPROCESS_SET_DENOISE, &off);
    speex_preprocess_ctl(e->state, SPEEX_PREPROCESS_SET_AGC, &off);
    pthread_mutex_lock(&lock);
    e->next = entries;
    entries = e;
    pthread_mutex_unlock(&lock);
}

/* Runs one frame through the object's preprocessor; one caller at a time per object. */
static jboolean run(JNIEnv *env, jobject self, jshortArray buffer, int estimateOnly) {
    jboolean speech = JNI_FALSE;
    spx_int16_t frame[2048];
    Entry *e;
    pthread_mutex_lock(&lock);
    e = find(env, self, 0);
    pthread_mutex_unlock(&lock);
    if (e == NULL || e->frameSize > 2048 || (*env)->GetArrayLength(env, buffer) < e->frameSize) {
        return JNI_FALSE;
    }
    (*env)->GetShortArrayRegion(env, buffer, 0, e->frameSize, frame);
    if (estimateOnly) {
        speex_preprocess_estimate_update(e->state, frame);
    } else {
        speech = speex_preprocess_run(e->state, frame) ? JNI_TRUE : JNI_FALSE;
    }
    return speech;
}

JNIEXPORT jboolean JNICALL Java_com_prilano_speex_Speex_preprocess(JNIEnv *env, jobject self,
        jshortArray buffer, jint skipSamples) {
    return run(env, self, buffer, 0);
}

JNIEXPORT void JNICALL Java_com_prilano_speex_Speex_update(JNIEnv *env, jobject self, jshortArray buffer) {
    run(env, self, buffer, 1);
}
