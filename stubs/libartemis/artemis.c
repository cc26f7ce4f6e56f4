/*
 * Stand-in for libartemis, the native library behind NativeLib, which the project does not hold.
 * Each function returns the text of one dictionary file from the folder that the system property
 * "artemis.dictionaries" names; the files are named as in FileConstants (it names no ad-word file,
 * so that one is "dict_ad_keywords.json"). No dictionary ships with the project: without the
 * property or the file, the call throws FileNotFoundException.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jstring read_dictionary(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring folder = (jstring) (*env)->CallStaticObjectMethod(env, system, get_property,
                                                               (*env)->NewStringUTF(env, "artemis.dictionaries"));
    jclass not_found = (*env)->FindClass(env, "java/io/FileNotFoundException");
    if (folder == NULL) {
        (*env)->ThrowNew(env, not_found, "the system property artemis.dictionaries is not set");
        return NULL;
    }
    const char *dir = (*env)->GetStringUTFChars(env, folder, NULL);
    size_t size = strlen(dir) + strlen(name) + 2;
    char *path = malloc(size);
    snprintf(path, size, "%s/%s", dir, name);
    (*env)->ReleaseStringUTFChars(env, folder, dir);
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        (*env)->ThrowNew(env, not_found, path);
        free(path);
        return NULL;
    }
    free(path);
    fseek(file, 0, SEEK_END);
    long length = ftell(file);
    fseek(file, 0, SEEK_SET);
    char *text = malloc(length > 0 ? length : 1);
    length = (long) fread(text, 1, length, file);
    fclose(file);
    /* new String(bytes, "UTF-8"), since NewStringUTF takes modified UTF-8 */
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) text);
    free(text);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, string, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

#define DICTIONARY(function, file) \
    JNIEXPORT jstring JNICALL Java_com_quadetra_boundrys_artemis_artemisparses_NativeLib_##function(JNIEnv *env, jobject self) { \
        return read_dictionary(env, file); \
    }

DICTIONARY(getJsonConfig, "dict_main_origin_file_2024_11-08_ArtemisV17.json")       /* FileConstants.TOPICS */
DICTIONARY(getJsonConfigIndustry, "dict_industry_words_around_2024_11_08.json")       /* FileConstants.DICTIONARY_INDUSTRY */
DICTIONARY(getJsonConfigConfig, "config_2024_01_09.json")                              /* FileConstants.CONFIGS */
DICTIONARY(getJsonConfigKeywords, "dict_main_keywords.json")                           /* FileConstants.KEYWORD_MAPPER */
DICTIONARY(getJsonConfigAdKeywords, "dict_ad_keywords.json")
