/*
 * Stand-in for the app's native security library libSafe, which can't be had: it supplies the native methods of
 * com.raldavik.login.safe.SafeDuplicate. The keys come from the stand-ins' settings file (system property
 * stub.settings, else stubs/stub.properties), which the stub server reads too; the integrity check compares the
 * SHA-256 of the installed package's first signing certificate with safe.certDigest there, so any other
 * signature, or none, fails.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>

#define GET_SIGNATURES 0x40

static int settings_path(JNIEnv *env, char *out, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "stub.settings"));
    if (value == NULL) {
        snprintf(out, size, "%s", "stubs/stub.properties");
        return 1;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return 1;
}

/* The value of key in the settings file, or NULL when the file or the key is missing. */
static jstring setting(JNIEnv *env, const char *key) {
    char path[4096], line[4096];
    settings_path(env, path, sizeof path);
    FILE *file = fopen(path, "r");
    if (file == NULL) {
        return NULL;
    }
    jstring result = NULL;
    size_t length = strlen(key);
    while (fgets(line, sizeof line, file) != NULL) {
        char *start = line;
        while (isspace((unsigned char) *start)) start++;
        if (*start == '#' || strncmp(start, key, length) != 0) continue;
        char *rest = start + length;
        while (*rest == ' ' || *rest == '\t') rest++;
        if (*rest != '=') continue;
        rest++;
        while (*rest == ' ' || *rest == '\t') rest++;
        char *end = rest + strlen(rest);
        while (end > rest && isspace((unsigned char) end[-1])) *--end = '\0';
        result = (*env)->NewStringUTF(env, rest);
        break;
    }
    fclose(file);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_raldavik_login_safe_SafeDuplicate_getPublicKeyNative(JNIEnv *env, jobject self, jobject context) {
    return setting(env, "safe.publicKey");
}

JNIEXPORT jstring JNICALL Java_com_raldavik_login_safe_SafeDuplicate_getPrivateKeyNative(JNIEnv *env, jobject self, jobject context) {
    return setting(env, "safe.privateKey");
}

JNIEXPORT jstring JNICALL Java_com_raldavik_login_safe_SafeDuplicate_getDESKeyNative(JNIEnv *env, jobject self, jobject context) {
    return setting(env, "safe.desKey");
}

JNIEXPORT jstring JNICALL Java_com_raldavik_login_safe_SafeDuplicate_getAlipayRSANative(JNIEnv *env, jobject self, jobject context) {
    return setting(env, "safe.alipayRSA");
}

static jobject call(JNIEnv *env, jobject target, const char *name, const char *signature) {
    jclass type = (*env)->GetObjectClass(env, target);
    return (*env)->CallObjectMethod(env, target, (*env)->GetMethodID(env, type, name, signature));
}

JNIEXPORT jboolean JNICALL Java_com_raldavik_login_safe_SafeDuplicate_isCheckPassNative(JNIEnv *env, jobject self, jobject context) {
    jstring expected = setting(env, "safe.certDigest");
    if (expected == NULL || context == NULL) {
        return JNI_FALSE;
    }
    jobject manager = call(env, context, "getPackageManager", "()Landroid/content/pm/PackageManager;");
    jstring name = (jstring) call(env, context, "getPackageName", "()Ljava/lang/String;");
    jclass managerType = (*env)->GetObjectClass(env, manager);
    jmethodID getInfo = (*env)->GetMethodID(env, managerType, "getPackageInfo", "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;");
    jobject info = (*env)->CallObjectMethod(env, manager, getInfo, name, GET_SIGNATURES);
    if ((*env)->ExceptionCheck(env) || info == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "signatures", "[Landroid/content/pm/Signature;");
    jobjectArray signatures = (jobjectArray) (*env)->GetObjectField(env, info, field);
    if (signatures == NULL || (*env)->GetArrayLength(env, signatures) == 0) {
        return JNI_FALSE;
    }
    jbyteArray certificate = (jbyteArray) call(env, (*env)->GetObjectArrayElement(env, signatures, 0), "toByteArray", "()[B");
    jclass digestType = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject digest = (*env)->CallStaticObjectMethod(env, digestType,
            (*env)->GetStaticMethodID(env, digestType, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "SHA-256"));
    jbyteArray hash = (jbyteArray) (*env)->CallObjectMethod(env, digest,
            (*env)->GetMethodID(env, digestType, "digest", "([B)[B"), certificate);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    jsize length = (*env)->GetArrayLength(env, hash);
    jbyte *bytes = (*env)->GetByteArrayElements(env, hash, NULL);
    char hex[2 * 64 + 1];
    for (jsize i = 0; i < length && i < 64; i++) {
        snprintf(hex + 2 * i, 3, "%02x", (unsigned char) bytes[i]);
    }
    (*env)->ReleaseByteArrayElements(env, hash, bytes, JNI_ABORT);
    const char *want = (*env)->GetStringUTFChars(env, expected, NULL);
    jboolean pass = strcasecmp(hex, want) == 0 ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, expected, want);
    return pass;
}
