/*
 * A stand-in for the real FileDecrypt native library, which is not available here.
 * It undoes the stand-in cipher shared with stubs/server/com/brivelin/stub/LibraryServer.java:
 * every byte of the downloaded file is XORed with the key byte 0x5A.
 */
#include <jni.h>
#include <stdio.h>

#define KEY 0x5A

static int xor_copy(const char *in_path, const char *out_path)
{
	FILE *in = fopen(in_path, "rb");
	if (in == NULL)
		return 0;
	FILE *out = fopen(out_path, "wb");
	if (out == NULL) {
		fclose(in);
		return 0;
	}
	unsigned char buf[8192];
	size_t n;
	int ok = 1;
	while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
		for (size_t i = 0; i < n; i++)
			buf[i] ^= KEY;
		if (fwrite(buf, 1, n, out) != n) {
			ok = 0;
			break;
		}
	}
	if (ferror(in))
		ok = 0;
	fclose(in);
	if (fclose(out) != 0)
		ok = 0;
	return ok;
}

JNIEXPORT jboolean JNICALL Java_com_brivelin_CommonFun_decryptFile(JNIEnv *env, jclass cls, jstring in, jstring out)
{
	(void) cls;
	if (in == NULL || out == NULL)
		return JNI_FALSE;
	const char *in_path = (*env)->GetStringUTFChars(env, in, NULL);
	const char *out_path = (*env)->GetStringUTFChars(env, out, NULL);
	int ok = in_path != NULL && out_path != NULL && xor_copy(in_path, out_path);
	if (in_path != NULL)
		(*env)->ReleaseStringUTFChars(env, in, in_path);
	if (out_path != NULL)
		(*env)->ReleaseStringUTFChars(env, out, out_path);
	return ok ? JNI_TRUE : JNI_FALSE;
}
