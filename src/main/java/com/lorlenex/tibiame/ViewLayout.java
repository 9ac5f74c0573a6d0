/*
 * Holds a fixed device profile for the native side: a portrait 360x640 screen at 160 dpi, with a
 * 20-pixel status bar and no bottom bar in either orientation. The constructor sets every value
 * itself and does not read the applet it is given.
 */
package com.lorlenex.tibiame;

final class ViewLayout
{
	int terminalType;
	int packSize;
	int dpi;
	int keyMethod;
	int touchMethod;
	int deviceOrientation;
	int screenX;
	int screenY;

	int statusBarHeight;
	int bottomBarHeight;
	int statusBarHeightLandscape;
	int bottomBarHeightLandscape;

	ViewLayout(TibiaMeApplet applet)
	{
		terminalType = 10;
		packSize = 56;
		dpi = 160;
		keyMethod = 1;
		touchMethod = 1;
		deviceOrientation = 1;
		screenX = 360;
		screenY = 640;

		statusBarHeight = 20;
		bottomBarHeight = 0;
		statusBarHeightLandscape = 20;
		bottomBarHeightLandscape = 0;
	}
}
