/*
 * Replacement of libhash, the native library behind com.brimelix.ndk.JNINative, written for this
 * project (the original can't be had). Built with gcc for this machine by the Maven build.
 * HashString: the first 15 hex digits of the input's SHA-256 (so that hash + "&" fills one AES block).
 * AesString: AES-128-ECB over the input's UTF-8 (as JNI hands it over), zero-filled to whole
 * blocks, in Base64.
 * AesDecString: the inverse, also taking the 22-character form that Encrypt keeps; returns the text
 * before the "&" that precedes the random fill, or "" for text that is no such cipher.
 * The key is this replacement's own; the door-lock stand-in checks payloads with the same key.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <openssl/evp.h>
#include <openssl/sha.h>

static const unsigned char KEY[16] = "lanberen-libhash";

static jstring newString(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s);
}

static int aes(const unsigned char *in, int len, unsigned char *out, int encrypt) {
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int outLen = 0, finalLen = 0;
    EVP_CipherInit_ex(ctx, EVP_aes_128_ecb(), NULL, KEY, NULL, encrypt);
    EVP_CIPHER_CTX_set_padding(ctx, 0);
    EVP_CipherUpdate(ctx, out, &outLen, in, len);
    EVP_CipherFinal_ex(ctx, out + outLen, &finalLen);
    EVP_CIPHER_CTX_free(ctx);
    return outLen + finalLen;
}

JNIEXPORT jstring JNICALL Java_com_brimelix_ndk_JNINative_HashString(JNIEnv *env, jclass cls, jstring input) {
    const char *s = (*env)->GetStringUTFChars(env, input, NULL);
    unsigned char digest[SHA256_DIGEST_LENGTH];
    char hex[16];
    SHA256((const unsigned char *) s, strlen(s), digest);
    (*env)->ReleaseStringUTFChars(env, input, s);
    for (int i = 0; i < 15; i++) {
        hex[i] = "0123456789ABCDEF"[(digest[i / 2] >> (i % 2 ? 0 : 4)) & 0xf];
    }
    hex[15] = 0;
    return newString(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_brimelix_ndk_JNINative_AesString(JNIEnv *env, jclass cls, jstring input) {
    const char *s = (*env)->GetStringUTFChars(env, input, NULL);
    int len = strlen(s);
    int blocks = len / 16 + (len % 16 ? 1 : 0);
    if (blocks == 0) blocks = 1;
    unsigned char *plain = calloc(blocks, 16), *cipher = calloc(blocks, 16);
    char *b64 = calloc(blocks * 24 + 1, 1);
    memcpy(plain, s, len);
    (*env)->ReleaseStringUTFChars(env, input, s);
    EVP_EncodeBlock((unsigned char *) b64, cipher, aes(plain, blocks * 16, cipher, 1));
    jstring result = newString(env, b64);
    free(plain); free(cipher); free(b64);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_brimelix_ndk_JNINative_AesDecString(JNIEnv *env, jclass cls, jstring input) {
    const char *s = (*env)->GetStringUTFChars(env, input, NULL);
    int len = strlen(s);
    char *b64 = calloc(len + 3, 1);
    memcpy(b64, s, len);
    (*env)->ReleaseStringUTFChars(env, input, s);
    while (len > 0 && b64[len - 1] == '=') b64[--len] = 0;
    while (len % 4) b64[len++] = '=';
    unsigned char *cipher = calloc(len + 1, 1), *plain = calloc(len + 1, 1);
    int n = EVP_DecodeBlock(cipher, (unsigned char *) b64, len);
    const char *result = "";
    n -= n % 16;
    if (n > 0 && len > 0) {
        aes(cipher, n, plain, 0);
        int ok = plain[0] != 0;
        for (int i = 0; i < n && plain[i] && ok; i++) {
            /* UTF-8 as JNI hands it over (sequences of 1-3 bytes), no control characters */
            unsigned char c = plain[i];
            int more = c < 0x80 ? 0 : c >= 0xc2 && c < 0xe0 ? 1 : c >= 0xe0 && c < 0xf0 ? 2 : -1;
            ok = c >= 0x20 && c != 0x7f && more >= 0;
            while (ok && more-- > 0) ok = ++i < n && (plain[i] & 0xc0) == 0x80;
        }
        char *amp = strchr((char *) plain, '&');
        if (ok && amp) {
            *amp = 0;
            result = (char *) plain;
        }
    }
    jstring r = newString(env, result);
    free(b64); free(cipher); free(plain);
    return r;
}
