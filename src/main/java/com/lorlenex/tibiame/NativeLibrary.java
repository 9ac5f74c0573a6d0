/*
 * Implements NativeCallback by passing each call, with its arguments unchanged, to a matching
 * native method. The Impl methods are bound through JNI, so any call made before their native
 * library is loaded throws UnsatisfiedLinkError.
 */
package com.lorlenex.tibiame;

public class NativeLibrary implements NativeCallback
{
	private native void nativeRenderTestImpl(Object buffer, int bufferWidth, int bufferHeight, int appletWidth, int appletHeight);

	private native void nativeInitImpl(String dataPath);

	private native void nativeRenderImpl();

	private native void nativeDestroyImpl();

	private native void nativeConfigurationChangedImpl(int terminalType, int packSize, int dpi, int keyMethod, int touchMethod, int deviceOrientation, int screenX, int screenY);

	/**
	 * The boolean comes straight from the native side and is returned unchanged to the caller.
	 */
	private native boolean nativePointerEventImpl(int action, int x, int y, int button, int modifiers);

	private native boolean nativeKeyEventImpl(int action, int keyCode, int character, int modifiers);

	@Override
	public final void renderTest(Object buffer, int bufferWidth, int bufferHeight, int appletWidth, int appletHeight) { this.nativeRenderTestImpl(buffer, bufferWidth, bufferHeight, appletWidth, appletHeight); }

	@Override
	public final void init(String dataPath) { this.nativeInitImpl(dataPath); }

	@Override
	public final void render() { this.nativeRenderImpl(); }

	@Override
	public final void destroy() { this.nativeDestroyImpl(); }

	@Override
	public final void configurationChanged(int terminalType, int packSize, int dpi, int keyMethod, int touchMethod, int deviceOrientation, int screenX, int screenY) { this.nativeConfigurationChangedImpl(terminalType, packSize, dpi, keyMethod, touchMethod, deviceOrientation, screenX, screenY); }

	@Override
	public final boolean pointerEvent(int action, int x, int y, int button, int modifiers) { return this.nativePointerEventImpl(action, x, y, button, modifiers); }

	@Override
	public final boolean keyEvent(int action, int keyCode, int character, int modifiers) { return this.nativeKeyEventImpl(action, keyCode, character, modifiers); }
}
