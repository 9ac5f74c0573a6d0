package com.lorlenex.tibiame;

public class NativeLibrary implements NativeCallback
{
	private native void nativeRenderTestImpl(Object buffer, int x, int y, int width, int height);

	private native void nativeInitImpl(String dataPath);

	private native void nativeRenderImpl();

	private native void nativeDestroyImpl();

	private native void nativeConfigurationChangedImpl(int terminalType, int packSize, int dpi, int keyMethod, int touchMethod, int deviceOrientation, int screenX, int screenY);

	private native boolean nativePointerEventImpl(int action, int pointerId, int x, int y, int flags);

	private native boolean nativeKeyEventImpl(int action, int keyCode, int character, int modifiers);

	@Override
	public final void drawSprite(Object buffer, int x, int y, int width, int height) { this.nativeRenderTestImpl(buffer, x, y, width, height); }

	@Override
	public final void showMessage(String dataPath) { this.nativeInitImpl(dataPath); }

	@Override
	public final void pause() { this.nativeRenderImpl(); }

	@Override
	public final void resume() { this.nativeDestroyImpl(); }

	@Override
	public final void updateViewport(int terminalType, int packSize, int dpi, int keyMethod, int touchMethod, int deviceOrientation, int screenX, int screenY) { this.nativeConfigurationChangedImpl(terminalType, packSize, dpi, keyMethod, touchMethod, deviceOrientation, screenX, screenY); }

	@Override
	public final boolean handleMouseEvent(int action, int pointerId, int x, int y, int flags) { return this.nativePointerEventImpl(action, pointerId, x, y, flags); }

	@Override
	public final boolean hitTest(int action, int keyCode, int character, int modifiers) { return this.nativeKeyEventImpl(action, keyCode, character, modifiers); }
}
