/*
 * Stand-in for the game's closed native engine (libtibiame), which is not to be had. It serves
 * NativeLibrary's native methods, prints one "engine: " line for each call and calls back into
 * Java as the engine does: a pointer press opens a text box, Enter or Esc closes it, Esc without
 * a box ends the engine, 'S' toggles the status bar, 'E' shows an error message. Each frame fills
 * the buffer with one colour, marks the pointer and draws the last text with Java's glyphs.
 */
#include <jni.h>
#include <stdio.h>

#define BACKGROUND 0xFF203050
#define POINTER 0xFFFFFF00
#define GLYPH 0xFFFFFFFF

static jobject platform = NULL;
static jobject renderer = NULL;
static jintArray buffer = NULL;
static jint width = 0;
static jint height = 0;
static jint pointerX = 0;
static jint pointerY = 0;
static int pointerPressed = 0;
static jint pressedKey = -1;
static int boxOpen = 0;
static int boxKind = 0;
static jchar text[64];
static jsize textLength = 0;

/* type and flags of the four kinds TextBoxWrapper.focus knows: single line, multi-line, password, numeric */
static const jint boxKinds[4][2] = { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 2, 0 } };

static jobject callObject( JNIEnv *env, jobject target, const char *name, const char *signature )
{
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), name, signature);
    return (*env)->CallObjectMethod(env, target, method);
}

static void callVoid( JNIEnv *env, jobject target, const char *name, const char *signature, ... )
{
    va_list args;
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), name, signature);
    va_start(args, signature);
    (*env)->CallVoidMethodV(env, target, method, args);
    va_end(args);
}

static jobject textBox( JNIEnv *env )
{
    jclass wrapper = (*env)->FindClass(env, "com/lorlenex/tibiame/TextBoxWrapper");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, wrapper, "getInstance", "()Ljava/lang/Object;");
    return (*env)->CallStaticObjectMethod(env, wrapper, getInstance);
}

JNIEXPORT void JNICALL Java_com_lorlenex_tibiame_NativeLibrary_nativeInitImpl( JNIEnv *env, jobject self, jstring dataPath )
{
    const char *path = (*env)->GetStringUTFChars(env, dataPath, NULL);
    if (platform == NULL)
    {
        jclass platformClass = (*env)->FindClass(env, "com/lorlenex/tibiame/PlatformWrapper");
        jobject local = (*env)->NewObject(env, platformClass, (*env)->GetMethodID(env, platformClass, "<init>", "()V"));
        platform = (*env)->NewGlobalRef(env, local);
    }
    jstring language = callObject(env, platform, "getSystemLanguage", "()Ljava/lang/String;");
    const char *languageChars = (*env)->GetStringUTFChars(env, language, NULL);
    printf("engine: init %s language %s\n", path, languageChars);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, language, languageChars);
    (*env)->ReleaseStringUTFChars(env, dataPath, path);
}

JNIEXPORT void JNICALL Java_com_lorlenex_tibiame_NativeLibrary_nativeConfigurationChangedImpl( JNIEnv *env, jobject self,
        jint terminalType, jint packSize, jint dpi, jint keyMethod, jint touchMethod, jint deviceOrientation, jint screenX, jint screenY )
{
    printf("engine: configuration terminalType %d packSize %d dpi %d keyMethod %d touchMethod %d deviceOrientation %d screen %dx%d\n",
            terminalType, packSize, dpi, keyMethod, touchMethod, deviceOrientation, screenX, screenY);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_lorlenex_tibiame_NativeLibrary_nativeRenderTestImpl( JNIEnv *env, jobject self,
        jobject pixels, jint bufferWidth, jint bufferHeight, jint appletWidth, jint appletHeight )
{
    if (buffer != NULL)
        (*env)->DeleteGlobalRef(env, buffer);
    buffer = (*env)->NewGlobalRef(env, pixels);
    width = bufferWidth;
    height = bufferHeight;
    printf("engine: buffer %dx%d applet %dx%d\n", bufferWidth, bufferHeight, appletWidth, appletHeight);
    fflush(stdout);
}

JNIEXPORT jboolean JNICALL Java_com_lorlenex_tibiame_NativeLibrary_nativePointerEventImpl( JNIEnv *env, jobject self,
        jint action, jint x, jint y, jint button, jint modifiers )
{
    printf("engine: pointer action %d at %d,%d button %d modifiers %d\n", action, x, y, button, modifiers);
    fflush(stdout);
    pointerX = x;
    pointerY = y;
    if (action == 0)
        pointerPressed = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_lorlenex_tibiame_NativeLibrary_nativeKeyEventImpl( JNIEnv *env, jobject self,
        jint action, jint keyCode, jint character, jint modifiers )
{
    printf("engine: key action %d code %d character %d modifiers %d\n", action, keyCode, character, modifiers);
    fflush(stdout);
    if (action == 0)
        pressedKey = keyCode;
    return JNI_TRUE;
}

static void handleInput( JNIEnv *env )
{
    if (pointerPressed && !boxOpen)
    {
        jobject box = textBox(env);
        callVoid(env, box, "focus", "(Ljava/lang/String;Ljava/lang/String;IIIIIII)V", (*env)->NewStringUTF(env, ""),
                (*env)->NewStringUTF(env, "Type here"), boxKinds[boxKind][0], boxKinds[boxKind][1], 12,
                (jint) 0xFFFFFFFF, (jint) 0xFF000000, (jint) 0xFF909090, 16);
        callVoid(env, box, "updateRect", "(IIII)V", pointerX, height - pointerY, 200, 40);
        boxKind = (boxKind + 1) % 4;
        boxOpen = 1;
    }
    else if ((pressedKey == 13 || pressedKey == 256) && boxOpen)
    {
        jobject box = textBox(env);
        jstring typed = callObject(env, box, "getTextboxText", "()Ljava/lang/String;");
        const char *typedChars = (*env)->GetStringUTFChars(env, typed, NULL);
        printf("engine: text %s\n", typedChars);
        fflush(stdout);
        (*env)->ReleaseStringUTFChars(env, typed, typedChars);
        textLength = (*env)->GetStringLength(env, typed);
        if (textLength > 64)
            textLength = 64;
        (*env)->GetStringRegion(env, typed, 0, textLength, text);
        callVoid(env, box, "unfocus", "()V");
        boxOpen = 0;
    }
    else if (pressedKey == 256)
    {
        callVoid(env, platform, "terminate", "()V");
    }
    else if (pressedKey == 83)
    {
        jmethodID isVisible = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, platform), "isStatusBarVisible", "()Z");
        jboolean visible = (*env)->CallBooleanMethod(env, platform, isVisible);
        callVoid(env, platform, "setStatusBarVisibility", "(Z)V", (jboolean) !visible);
    }
    else if (pressedKey == 69)
    {
        callVoid(env, platform, "showErrorMessage", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, "The engine reports an error."));
    }
    pointerPressed = 0;
    pressedKey = -1;
}

static void drawText( JNIEnv *env, jint *pixels )
{
    if (renderer == NULL)
    {
        jclass rendererClass = (*env)->FindClass(env, "com/lorlenex/tibiame/CRenderer_windows");
        jobject local = (*env)->NewObject(env, rendererClass, (*env)->GetMethodID(env, rendererClass, "<init>", "()V"));
        renderer = (*env)->NewGlobalRef(env, local);
    }
    jmethodID render = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, renderer), "renderGlyphToBuffer", "(Ljava/lang/String;II[I)Ljava/lang/Object;");
    jintArray dimensions = (*env)->NewIntArray(env, 2);
    jint left = 10;
    for (jsize i = 0; i < textLength; i++)
    {
        jstring glyph = (*env)->NewString(env, &text[i], 1);
        jobject glyphBuffer = (*env)->CallObjectMethod(env, renderer, render, glyph, 16, 0, dimensions);
        jint size[2];
        (*env)->GetIntArrayRegion(env, dimensions, 0, 2, size);
        /* the direct IntBuffer holds big-endian ARGB, white on black */
        unsigned char *glyphPixels = (*env)->GetDirectBufferAddress(env, glyphBuffer);
        for (jint y = 0; y < size[1] && 10 + y < height; y++)
            for (jint x = 0; x < size[0] && left + x < width; x++)
                if (glyphPixels[4 * (y * size[0] + x) + 1] > 127)
                    pixels[(10 + y) * width + left + x] = GLYPH;
        left += size[0];
        (*env)->DeleteLocalRef(env, glyph);
        (*env)->DeleteLocalRef(env, glyphBuffer);
    }
    (*env)->DeleteLocalRef(env, dimensions);
}

JNIEXPORT void JNICALL Java_com_lorlenex_tibiame_NativeLibrary_nativeRenderImpl( JNIEnv *env, jobject self )
{
    handleInput(env);
    if (buffer == NULL)
        return;
    jint *pixels = (*env)->GetIntArrayElements(env, buffer, NULL);
    for (jint i = 0; i < width * height; i++)
        pixels[i] = BACKGROUND;
    jint top = height - pointerY;
    for (jint y = top - 4; y < top + 4; y++)
        for (jint x = pointerX - 4; x < pointerX + 4; x++)
            if (x >= 0 && x < width && y >= 0 && y < height)
                pixels[y * width + x] = POINTER;
    drawText(env, pixels);
    (*env)->ReleaseIntArrayElements(env, buffer, pixels, 0);
}

JNIEXPORT void JNICALL Java_com_lorlenex_tibiame_NativeLibrary_nativeDestroyImpl( JNIEnv *env, jobject self )
{
    printf("engine: destroy\n");
    fflush(stdout);
    if (buffer != NULL)
        (*env)->DeleteGlobalRef(env, buffer);
    buffer = NULL;
}
