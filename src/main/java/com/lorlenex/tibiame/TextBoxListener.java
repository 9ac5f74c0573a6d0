/*
 * Callbacks a text box uses to report bounds changes, key events and lost focus.
 */
package com.lorlenex.tibiame;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;

interface TextBoxListener {

	void setContentBounds(Rectangle newBounds );

	void dispatchKey(int keyStatus, KeyEvent keyEvent );

	void focusCanvas();
}
