/*
 * Stand-in for the offline translator's native library (libcytranslate), which is not served.
 * It has only the calls com.melrorio.xime.translate.OfflineTranslatorNative makes:
 * nativeCreate opens the model, the two vocabularies and the shortlist (a missing or unreadable
 * file throws IOException, as a failed engine load would) and keeps their sizes in a handle;
 * nativeTranslate has no translation model to run, so it gives the text back as it came;
 * nativeDestroy frees the handle.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    long sizes[4];
} engine;

static int open_all(JNIEnv *env, jstring paths[4], engine *e) {
    for (int i = 0; i < 4; i++) {
        const char *path = (*env)->GetStringUTFChars(env, paths[i], NULL);
        FILE *f = fopen(path, "rb");
        if (f == NULL) {
            char message[1024];
            snprintf(message, sizeof message, "cannot open %s", path);
            (*env)->ReleaseStringUTFChars(env, paths[i], path);
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
            return 0;
        }
        fseek(f, 0, SEEK_END);
        e->sizes[i] = ftell(f);
        fclose(f);
        (*env)->ReleaseStringUTFChars(env, paths[i], path);
    }
    return 1;
}

JNIEXPORT jlong JNICALL Java_com_melrorio_xime_translate_OfflineTranslatorNative_nativeCreate(
    JNIEnv *env, jclass cls, jstring model, jstring source_vocabulary, jstring target_vocabulary, jstring shortlist) {
    jstring paths[4] = {model, source_vocabulary, target_vocabulary, shortlist};
    engine *e = calloc(1, sizeof(engine));
    if (e == NULL || !open_all(env, paths, e)) {
        free(e);
        return 0;
    }
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL Java_com_melrorio_xime_translate_OfflineTranslatorNative_nativeDestroy(
    JNIEnv *env, jclass cls, jlong handle) {
    free((engine *) (intptr_t) handle);
}

JNIEXPORT jstring JNICALL Java_com_melrorio_xime_translate_OfflineTranslatorNative_nativeTranslate(
    JNIEnv *env, jclass cls, jlong handle, jstring text) {
    if (handle == 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "engine not created");
        return NULL;
    }
    return text;
}
