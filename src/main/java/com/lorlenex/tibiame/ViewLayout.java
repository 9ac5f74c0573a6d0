package com.lorlenex.tibiame;

final class ViewLayout
{
	int paddingLeft;
	int paddingTop;
	int panelWidth;
	int scaleX;
	int scaleY;
	int useNativeCursor;
	int viewHeight;
	int viewWidth;

	int tileSize;
	int offsetX;
	int gridSpacing;
	int offsetY;

	ViewLayout(TibiaMeApplet applet)
	{
		paddingLeft = 10;
		paddingTop = 56;
		panelWidth = 160;
		scaleX = 1;
		scaleY = 1;
		useNativeCursor = 1;
		viewHeight = 360;
		viewWidth = 640;

		tileSize = 20;
		offsetX = 0;
		gridSpacing = 20;
		offsetY = 0;
	}

	ViewLayout(TibiaMeApplet applet, byte unused) { this(applet); }
}
