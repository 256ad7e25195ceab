/*
 * Stand-in for the native model library "demoire" (com.telsavel.demoire.FilterAlgo), which is not
 * part of this source. It is no moiré model: m1 runs a plain 3x3 mean filter over the first
 * bitmap's pixels. It has no GPU of its own, so m0 refuses gpu = 1 and loads on the CPU.
 * Built by the Maven build with gcc into target/libdemoire.so.
 */
#include <jni.h>
#include <stdlib.h>

static jint lastWidth = 0;
static jint lastHeight = 0;

static jint bitmapSize(JNIEnv *env, jobject bitmap, const char *getter) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID method = (*env)->GetMethodID(env, cls, getter, "()I");
    return (*env)->CallIntMethod(env, bitmap, method);
}

/* m0(gpu, context, logger): loads the model; true on the CPU, false when asked for the GPU. */
JNIEXPORT jboolean JNICALL Java_com_telsavel_demoire_FilterAlgo_m0(JNIEnv *env, jobject self,
        jint gpu, jobject context, jobject logger) {
    return gpu == 0 ? JNI_TRUE : JNI_FALSE;
}

/* m1(bitmap, bitmap1, context, logger): filters bitmap in place, leaves bitmap1; 0, or -1 for a
 * missing bitmap or bitmaps of different sizes. */
JNIEXPORT jint JNICALL Java_com_telsavel_demoire_FilterAlgo_m1(JNIEnv *env, jobject self,
        jobject bitmap, jobject bitmap1, jobject context, jobject logger) {
    if (bitmap == NULL || bitmap1 == NULL) {
        return -1;
    }
    jint width = bitmapSize(env, bitmap, "getWidth");
    jint height = bitmapSize(env, bitmap, "getHeight");
    if (width != bitmapSize(env, bitmap1, "getWidth") || height != bitmapSize(env, bitmap1, "getHeight")) {
        return -1;
    }
    jsize count = width * height;
    jintArray pixels = (*env)->NewIntArray(env, count);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, getPixels, pixels, 0, width, 0, 0, width, height);

    jint *in = (*env)->GetIntArrayElements(env, pixels, NULL);
    jint *out = malloc(sizeof(jint) * (size_t) count);
    for (jint y = 0; y < height; y++) {
        for (jint x = 0; x < width; x++) {
            unsigned int sum[4] = {0, 0, 0, 0};
            int n = 0;
            for (jint dy = -1; dy <= 1; dy++) {
                for (jint dx = -1; dx <= 1; dx++) {
                    jint nx = x + dx, ny = y + dy;
                    if (nx < 0 || ny < 0 || nx >= width || ny >= height) {
                        continue;
                    }
                    unsigned int p = (unsigned int) in[ny * width + nx];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += (p >> (c * 8)) & 0xFF;
                    }
                    n++;
                }
            }
            unsigned int mean = 0;
            for (int c = 0; c < 4; c++) {
                mean |= (sum[c] / n) << (c * 8);
            }
            out[y * width + x] = (jint) mean;
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, in, JNI_ABORT);
    (*env)->SetIntArrayRegion(env, pixels, 0, count, out);
    free(out);
    (*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, width, 0, 0, width, height);
    (*env)->DeleteLocalRef(env, pixels);

    lastWidth = width;
    lastHeight = height;
    return 0;
}

/* m2(): {width, height} of the last image m1 ran on. */
JNIEXPORT jintArray JNICALL Java_com_telsavel_demoire_FilterAlgo_m2(JNIEnv *env, jobject self) {
    jint shape[2] = {lastWidth, lastHeight};
    jintArray result = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, result, 0, 2, shape);
    return result;
}
