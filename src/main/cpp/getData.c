/*
 * libgetData: the native methods of alnoria.common.code.BisObject.
 * AES-128 (OpenSSL) with a key held here encodes stored settings and names the sound cache files;
 * GetSound fetches a pronunciation from Const.TTS_URL with libcurl; showSigner logs the app's
 * signing certificate.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <curl/curl.h>

static const unsigned char AES_KEY[16] = {
    0x3a, 0x91, 0x5c, 0x07, 0xe2, 0x48, 0xbd, 0x16, 0x7f, 0xc3, 0x2e, 0x89, 0x54, 0xa0, 0x6b, 0xd9
};

/* AES-128 (ECB, PKCS#7 padding) of in; out needs len + 16 bytes. Returns the length, or -1. */
static int aes(const unsigned char *in, int len, unsigned char *out, int encrypt) {
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int n = 0, last = 0;
    int ok = ctx && EVP_CipherInit_ex(ctx, EVP_aes_128_ecb(), NULL, AES_KEY, NULL, encrypt)
             && EVP_CipherUpdate(ctx, out, &n, in, len) && EVP_CipherFinal_ex(ctx, out + n, &last);
    EVP_CIPHER_CTX_free(ctx);
    return ok ? n + last : -1;
}

/* The string's UTF-8 bytes (String.getBytes("UTF-8")), malloc'd; NULL on failure. */
static unsigned char *utf8_bytes(JNIEnv *env, jstring s, int *len) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray arr = (jbyteArray)(*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env) || arr == NULL)
        return NULL;
    *len = (*env)->GetArrayLength(env, arr);
    unsigned char *buf = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, arr, 0, *len, (jbyte *)buf);
    return buf;
}

/* AES ciphertext of the string's UTF-8 bytes, malloc'd; NULL on failure. */
static unsigned char *encrypt_string(JNIEnv *env, jstring s, int *len) {
    int plain_len;
    unsigned char *plain = utf8_bytes(env, s, &plain_len);
    if (plain == NULL)
        return NULL;
    unsigned char *cipher = malloc(plain_len + 16);
    *len = aes(plain, plain_len, cipher, 1);
    free(plain);
    if (*len < 0) {
        free(cipher);
        return NULL;
    }
    return cipher;
}

/* The AES ciphertext of the string as Base64, or as lowercase hex. */
static jstring encrypt_encoded(JNIEnv *env, jstring input, int hex) {
    int len;
    unsigned char *cipher = encrypt_string(env, input, &len);
    if (cipher == NULL)
        return NULL;
    char *text = malloc(2 * len + 4);
    if (hex) {
        for (int i = 0; i < len; i++)
            sprintf(text + 2 * i, "%02x", cipher[i]);
        text[2 * len] = '\0';
    } else {
        EVP_EncodeBlock((unsigned char *)text, cipher, len);
    }
    jstring result = (*env)->NewStringUTF(env, text);
    free(cipher);
    free(text);
    return result;
}

JNIEXPORT jstring JNICALL Java_alnoria_common_code_BisObject_AESEncrypt(JNIEnv *env, jobject self, jstring input) {
    return encrypt_encoded(env, input, 0);
}

JNIEXPORT jstring JNICALL Java_alnoria_common_code_BisObject_AESEncryptHex(JNIEnv *env, jobject self, jstring input) {
    return encrypt_encoded(env, input, 1);
}

/* Decrypts Base64 input into out; the rest of out is zero, and all of it when the input is bad. */
JNIEXPORT void JNICALL Java_alnoria_common_code_BisObject_AESDecrypt(JNIEnv *env, jobject self, jstring input, jbyteArray out) {
    jsize out_len = (*env)->GetArrayLength(env, out);
    jbyte *zero = calloc(out_len + 1, 1);
    (*env)->SetByteArrayRegion(env, out, 0, out_len, zero);
    free(zero);

    const char *b64 = (*env)->GetStringUTFChars(env, input, NULL);
    int b64_len = (int)strlen(b64);
    if (b64_len > 0 && b64_len % 4 == 0) {
        unsigned char *cipher = malloc(b64_len);
        unsigned char *plain = malloc(b64_len + 16);
        int len = EVP_DecodeBlock(cipher, (const unsigned char *)b64, b64_len);
        if (len > 0) {
            len -= (b64[b64_len - 1] == '=') + (b64[b64_len - 2] == '=');
            int plain_len = aes(cipher, len, plain, 0);
            if (plain_len > 0)
                (*env)->SetByteArrayRegion(env, out, 0, plain_len < out_len ? plain_len : out_len, (jbyte *)plain);
        }
        free(cipher);
        free(plain);
    }
    (*env)->ReleaseStringUTFChars(env, input, b64);
}

/*
 * Fetches TTS_URL?tl=<lang>&q=<urlWord> into path. Returns 1 for a non-empty 200 answer; otherwise
 * 0, and no file is left.
 */
JNIEXPORT jint JNICALL Java_alnoria_common_code_BisObject_GetSound(JNIEnv *env, jobject self, jstring word,
                                                                   jstring urlWord, jstring lang, jstring path) {
    jclass constCls = (*env)->FindClass(env, "alnoria/common/code/Const");
    if (constCls == NULL)
        return 0;
    jfieldID urlField = (*env)->GetStaticFieldID(env, constCls, "TTS_URL", "Ljava/lang/String;");
    jstring base = (jstring)(*env)->GetStaticObjectField(env, constCls, urlField);
    if (base == NULL)
        return 0;

    const char *c_base = (*env)->GetStringUTFChars(env, base, NULL);
    const char *c_word = (*env)->GetStringUTFChars(env, urlWord, NULL);
    const char *c_lang = (*env)->GetStringUTFChars(env, lang, NULL);
    const char *c_path = (*env)->GetStringUTFChars(env, path, NULL);
    size_t url_len = strlen(c_base) + strlen(c_word) + strlen(c_lang) + 8;
    char *url = malloc(url_len);
    snprintf(url, url_len, "%s?tl=%s&q=%s", c_base, c_lang, c_word);

    /* The answer goes to <path>.part first, so the file appears only once it is complete. */
    size_t part_len = strlen(c_path) + 6;
    char *part = malloc(part_len);
    snprintf(part, part_len, "%s.part", c_path);
    int result = 0;
    FILE *fp = fopen(part, "wb");
    CURL *curl = fp ? curl_easy_init() : NULL;
    if (curl) {
        long status = 0;
        curl_easy_setopt(curl, CURLOPT_URL, url);
        curl_easy_setopt(curl, CURLOPT_WRITEDATA, fp);
        curl_easy_setopt(curl, CURLOPT_CONNECTTIMEOUT, 5L);
        curl_easy_setopt(curl, CURLOPT_TIMEOUT, 30L);
        curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
        CURLcode rc = curl_easy_perform(curl);
        curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &status);
        result = rc == CURLE_OK && status == 200 && ftell(fp) > 0;
        curl_easy_cleanup(curl);
    }
    if (fp) {
        fclose(fp);
        if (!result || rename(part, c_path) != 0) {
            remove(part);
            result = 0;
        }
    }

    free(part);
    free(url);
    (*env)->ReleaseStringUTFChars(env, base, c_base);
    (*env)->ReleaseStringUTFChars(env, urlWord, c_word);
    (*env)->ReleaseStringUTFChars(env, lang, c_lang);
    (*env)->ReleaseStringUTFChars(env, path, c_path);
    return result;
}

static void log_info(JNIEnv *env, const char *message) {
    jclass logCls = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, logCls, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, logCls, info, (*env)->NewStringUTF(env, "showSigner"),
                                (*env)->NewStringUTF(env, message));
}

/* Logs the signing certificate of the app that owns this BisObject's activity, or that it has none. */
JNIEXPORT void JNICALL Java_alnoria_common_code_BisObject_showSigner(JNIEnv *env, jobject self) {
    jobject parent = (*env)->GetObjectField(env, self,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mParent", "Landroid/app/Activity;"));
    jclass ctxCls = (*env)->FindClass(env, "android/content/Context");
    jobject pm = (*env)->CallObjectMethod(env, parent,
        (*env)->GetMethodID(env, ctxCls, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
    jobject name = (*env)->ExceptionCheck(env) ? NULL : (*env)->CallObjectMethod(env, parent,
        (*env)->GetMethodID(env, ctxCls, "getPackageName", "()Ljava/lang/String;"));
    jobjectArray signatures = NULL;
    if (!(*env)->ExceptionCheck(env) && pm != NULL && name != NULL) {
        jobject info = (*env)->CallObjectMethod(env, pm,
            (*env)->GetMethodID(env, (*env)->FindClass(env, "android/content/pm/PackageManager"), "getPackageInfo",
                                "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"),
            name, 0x40 /* GET_SIGNATURES */);
        if (!(*env)->ExceptionCheck(env) && info != NULL)
            signatures = (jobjectArray)(*env)->GetObjectField(env, info,
                (*env)->GetFieldID(env, (*env)->FindClass(env, "android/content/pm/PackageInfo"), "signatures",
                                   "[Landroid/content/pm/Signature;"));
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);

    if (signatures == NULL || (*env)->GetArrayLength(env, signatures) == 0) {
        log_info(env, "The app has no signing certificate");
        return;
    }
    jobject first = (*env)->GetObjectArrayElement(env, signatures, 0);
    jstring chars = (jstring)(*env)->CallObjectMethod(env, first,
        (*env)->GetMethodID(env, (*env)->FindClass(env, "android/content/pm/Signature"), "toCharsString", "()Ljava/lang/String;"));
    if ((*env)->ExceptionCheck(env) || chars == NULL) {
        (*env)->ExceptionClear(env);
        log_info(env, "The app's signing certificate cannot be read");
        return;
    }
    const char *c_chars = (*env)->GetStringUTFChars(env, chars, NULL);
    log_info(env, c_chars);
    (*env)->ReleaseStringUTFChars(env, chars, c_chars);
}
