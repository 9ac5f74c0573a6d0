/*
 * Manages a Swing text input over the game canvas. focus picks a single-line, multi-line or
 * password field by type and flags, gives it a new TextBoxDocument limited by maxLength and mode,
 * styles it and shows it with a placeholder label. unfocus hides it and hands focus back to the
 * canvas. Key presses are recorded, and any text change clears the record. On release, a key that
 * is still recorded and is one of Up, Down, Enter, Tab or Escape is forwarded to the listener as
 * action 0 and then action 2.
 */
package com.lorlenex.tibiame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class TextBoxWrapper implements FocusListener, KeyListener, DocumentListener
{
	/**
	 * Holds the most recently constructed wrapper, which getInstance returns typed as Object.
	 */
	private static TextBoxWrapper instance = null;

	private JTextField singleLineField = null;
	private JTextArea multiLineField = null;
	private JPasswordField passwordField = null;
	
	private JTextComponent activeField = null;
	private JComponent activeContainer = null;
	private JScrollPane scrollPane = null;
	private JLabel placeholderLabel = null;
	private TextBoxListener listener = null;
	/**
	 * Key codes, as Integer, pressed since the last text change; only codes still listed here are
	 * forwarded on release.
	 */
	private List pendingKeys = new LinkedList();

	public TextBoxWrapper(TextBoxListener listener, JScrollPane scrollPane, JTextField singleLineField, JTextArea multiLineField, JPasswordField passwordField, JLabel placeholderLabel)
	{
		instance = this;
		
		this.scrollPane = scrollPane;
		
		this.singleLineField = singleLineField;
		this.singleLineField.addKeyListener(this);
		this.singleLineField.addFocusListener(this);
		this.multiLineField = multiLineField;
		this.multiLineField.addKeyListener(this);
		// Only the single-line and password fields get the focus listener; the multi-line area
		// gets key events only.
		this.passwordField = passwordField;
		this.passwordField.addKeyListener(this);
		this.passwordField.addFocusListener(this);
		this.placeholderLabel = placeholderLabel;
		this.listener = listener;
	}

	public final boolean isActive() { return this.activeField != null; }

	public static Object getInstance() { return instance; }

	/**
	 * Bounds are passed on only while a field is active.
	 */
	public void updateRect(int x, int y, int width, int height) { if(this.activeField != null && this.listener != null) this.listener.setContentBounds(new Rectangle(x, y, width, height)); }

	public void focus(String text, String placeholder, int type, int flags, int maxLength, int textColor, int selectionColor, int placeholderColor, int fontSize) 
	{
		// The previous field and placeholder are hidden first so that only one input shows at a
		// time.
		if(activeField != null)
		{
			this.activeContainer.setVisible(false);
			this.placeholderLabel.setVisible(false);
			this.activeField = null;
			this.activeContainer = null;
		}

		// Only type 2 sets mode 1; types 0 and 1 pass mode 0 to the document.
		int mode = 0;
		switch(type) 
		{
			case 0:
			{
				// flag bit 1 selects the scrollable multi-line area
				if((flags & 1) != 0) {
					this.activeField = this.multiLineField;
					this.activeContainer = this.scrollPane;
				} else {
					this.activeField = this.singleLineField;
					this.activeContainer = this.activeField;
				}
				break;
			}
			case 1: 
			{
				this.activeField = this.passwordField;
				this.activeContainer = this.activeField;
				break;
			}
			case 2: 
			{
				mode = 1; 
				this.activeField = this.singleLineField;
				this.activeContainer = this.activeField;
				break;
			}
			// An unknown type leaves no field active, so nothing is shown and the previous field
			// stays hidden.
			default: break;
		}
		
		if(this.activeField != null) 
		{
			// A new document for each focus applies this call's maxLength and mode; the listener
			// must be added to it because the old document's listener no longer sees the field.
			this.activeField.setDocument(new TextBoxDocument(this, maxLength, mode));
			this.activeField.getDocument().addDocumentListener(this);
			this.activeField.setForeground(new Color(textColor, true));
			this.activeField.setCaretColor(new Color(textColor, true));
			this.activeField.setSelectedTextColor(new Color(selectionColor, true));
			this.activeField.setFont(new Font(null, 0, fontSize));
			this.activeField.setText(text);
			this.activeField.setCaretPosition(this.activeField.getText().length());
			this.activeField.setVisible(true);
			this.activeContainer.setVisible(true);
			this.activeField.requestFocus();
			placeholderLabel.setForeground(new Color(placeholderColor, true));
			placeholderLabel.setFont(new Font(TibiaMeApplet.defaultFontName, Font.ITALIC, fontSize));
			placeholderLabel.setText(placeholder);
			if(text.length() == 0) placeholderLabel.setVisible(true);
			
			// Drops keys pressed before this field was shown so that their releases are not
			// forwarded.
			this.pendingKeys.clear();
		}
	}

	public void unfocus() 
	{
		if(activeField != null)
		{
			this.activeContainer.setVisible(false);
			this.placeholderLabel.setVisible(false);
			this.activeField = null;
			this.activeContainer = null;

			if(this.listener != null) this.listener.focusCanvas();
		}
	}

	public String getTextboxText() { return this.activeField != null ? this.activeField.getText() : ""; }
	
	private void updatePlaceholder()
	{
		if(this.activeField != null)
		{
			if(this.activeField.getText().length() == 0) placeholderLabel.setVisible(true);
			else placeholderLabel.setVisible(false);
		}		
	}
	
	@Override
	public void insertUpdate(DocumentEvent event) 
	{
		// A key whose press changed the text is not forwarded. Example: Enter in the multi-line
		// area inserts a newline and clears the list, so its release is swallowed, while Enter in
		// the single-line field changes nothing and is forwarded.
		this.pendingKeys.clear();
		
		updatePlaceholder();
	}

	@Override
	public void removeUpdate(DocumentEvent event) 
	{
		this.pendingKeys.clear();

		updatePlaceholder();
	}

	@Override
	public void changedUpdate(DocumentEvent event)
	{
		this.pendingKeys.clear();
		
		updatePlaceholder();
	}

	private void forwardKey(int action, KeyEvent event)
	{
		// Only these five navigation keys reach the listener; all other releases are dropped.
		if(event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_ENTER || event.getKeyCode() == KeyEvent.VK_TAB || event.getKeyCode() == KeyEvent.VK_ESCAPE) 
		{
			if(this.listener != null) 
			{
				this.listener.dispatchKey(action, event);
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent event) { }

	@Override
	public void keyPressed(KeyEvent event)
	{
		// Auto-repeat adds one entry per repeated press, and keyReleased removes and forwards
		// every matching entry. A key held for three presses without editing is therefore
		// forwarded three times.
		this.pendingKeys.add(event.getKeyCode());
	}

	@Override
	public void keyReleased(KeyEvent event)
	{
		for(Iterator iterator = this.pendingKeys.iterator(); iterator.hasNext();)
		{
			if(event.getKeyCode() == (Integer)iterator.next())
			{
				iterator.remove();
				forwardKey(0, event);
				forwardKey(2, event);
			}
		}
	}

	@Override
	public void focusGained(FocusEvent event)
	{
		if(!this.isActive()) if(this.listener != null) this.listener.focusCanvas();
	}

	@Override
	public void focusLost(FocusEvent event)
	{
		// While a field is active, losing focus to another component takes it back. When there is
		// no opposite component, such as when the window loses focus, it does not.
		if(!this.isActive()) {
			if(this.listener != null) this.listener.focusCanvas();
		}
		else if(event != null && event.getOppositeComponent() != null && this.activeField != null) this.activeField.requestFocus();
	}

	public final void requestActiveFocus()
	{
		if(this.activeField != null) this.activeField.requestFocus();
	}
}
