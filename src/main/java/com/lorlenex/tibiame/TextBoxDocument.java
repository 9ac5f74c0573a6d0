/*
 * Plain document that caps its content at maxLength characters and, in filter mode 1, accepts only
 * integer text.
 */
package com.lorlenex.tibiame;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class TextBoxDocument extends PlainDocument {

	private int maxLength;
	private int filterMode;

	TextBoxDocument(TextBoxWrapper textBoxWrapper, int newMaxLength, int newFilterMode) {
		maxLength = newMaxLength;
		filterMode = newFilterMode;
	}

	@Override
	public final void insertString(int offset, String str, AttributeSet attrib) throws BadLocationException {
		if (str == null)
			return;
		switch (filterMode) {
		case 1: // integer input
			try {
				// Parsed and re-rendered, so "007" becomes "7", "-5" stays, and "12a" is dropped
				// entirely.
				str = Integer.parseInt(str) + "";
			} catch (NumberFormatException e) {
				str = "";
			}
			break;
		default:
			break;
		}
		// Inserts are cut to the space left: with maxLength 10 and length 8, inserting "abcd"
		// keeps "ab".
		int remainingLengthCount = maxLength - getLength();
		if (remainingLengthCount <= 0)
			return;
		if (str.length() > remainingLengthCount)
			str = str.substring(0, remainingLengthCount);
		super.insertString(offset, str, attrib);
	}
}
