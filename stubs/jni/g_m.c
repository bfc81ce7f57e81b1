/*
 * Stand-in for libg_m, the native library of NativeLib, which is missing from the project.
 * It holds no addresses: each getter the app calls returns the system property
 * "g_m.<getterName>", which a run (the tests, the start command) sets to the addresses of the
 * stand-in services (stubs/test, SERVICES.md). An unset property gives null.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

#define GETTER(name) \
	JNIEXPORT jstring JNICALL Java_easy_mp3_main_NativeLib_##name(JNIEnv *env, jobject self, jobject context) { \
		return property(env, "g_m." #name); \
	}

GETTER(getLyricUrl)
GETTER(getVerifyUrl)
GETTER(getMxSearchUrl)
GETTER(getWkSongUrl)
GETTER(getWkSearchUrl)
GETTER(getGsSearchUrl)
GETTER(getSsSongUrl)
GETTER(getSsSearchUrl)
GETTER(getSsCookie)
GETTER(getSsRefer)
GETTER(getGkChartUrl)
GETTER(getGkHashSuffix)
GETTER(getGkSearchUrl)
GETTER(getGkSongUrl)
GETTER(getAlbumUrl)
GETTER(getSeSongUrl)
GETTER(getSeSearchUrl)
GETTER(getGgSongUrl)
GETTER(getGgSearchUrl)
GETTER(getDbSongUrl)
GETTER(getDbSearchUrl)
