/*
 * The test class is the TextBoxListener: dispatchKey records "type:keyCode" strings and the other
 * callbacks do nothing. A TextBoxWrapper is built over real Swing fields that are never put on
 * screen. Tests open it with a type and flags, then check which field shows, how TextBoxDocument
 * filters and cuts input, the placeholder, and which keys come back. JUnit makes a new instance
 * per test, so every test starts from fresh, hidden fields.
 */
package com.lorlenex.tibiame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class TextBoxTest implements TextBoxListener
{
    /**
     * Only the test thread touches it, so a plain list suffices.
     */
    private final List<String> forwarded = new ArrayList<>();
    private final JTextField singleLine = new JTextField();
    private final JTextArea multiLine = new JTextArea();
    private final JScrollPane scrollPane = new JScrollPane(multiLine);
    private final JPasswordField password = new JPasswordField();
    private final JLabel placeholder = new JLabel();
    private final TextBoxWrapper wrapper = new TextBoxWrapper(this, scrollPane, singleLine, multiLine, password, placeholder);

    TextBoxTest()
    {
        // hidden until focused, as in the applet
        singleLine.setVisible(false);
        scrollPane.setVisible(false);
        password.setVisible(false);
        placeholder.setVisible(false);
    }

    public void setContentBounds( Rectangle aRectangle ) { }

    /**
     * For example, a pressed Up arrow is recorded as "0:38".
     */
    public void dispatchKey( int aType, KeyEvent aEvent ) { forwarded.add(aType + ":" + aEvent.getKeyCode()); }

    public void focusCanvas() { }

    /**
     * Opens with empty text and the same hint, colors and sizes each time; only type and flags
     * vary.
     */
    private void open( int type, int flags )
    {
        wrapper.focus("", "hint", type, flags, 20, 0xFFFFFFFF, 0xFF000000, 0xFF808080, 12);
    }

    /**
     * Both keyPressed and keyReleased receive this KEY_PRESSED event, so the type the wrapper
     * forwards comes from the method called, not from the event id.
     */
    private KeyEvent key( int keyCode )
    {
        return new KeyEvent(singleLine, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
    }

    /**
     * In mode 1, "007" is stored as "7". "12a" is dropped whole rather than trimmed. "-5" is
     * accepted at offset 1, giving "7-5".
     */
    @Test
    void numericDocumentKeepsNumbersAsNumbersAndDropsTheRest() throws Exception
    {
        TextBoxDocument document = new TextBoxDocument(wrapper, 10, 1);
        document.insertString(0, "007", null);
        document.insertString(1, "12a", null);
        assertEquals("7", document.getText(0, document.getLength()));
        document.insertString(1, "-5", null);
        assertEquals("7-5", document.getText(0, document.getLength()));
    }

    /**
     * With a limit of 10, only 2 of "abcd" fit after 8 characters; once full, "x" is dropped
     * entirely.
     */
    @Test
    void documentCutsInsertsToMaxLength() throws Exception
    {
        TextBoxDocument document = new TextBoxDocument(wrapper, 10, 0);
        document.insertString(0, "abcdefgh", null);
        document.insertString(8, "abcd", null);
        assertEquals("abcdefghab", document.getText(0, document.getLength()));
        document.insertString(0, "x", null);
        assertEquals("abcdefghab", document.getText(0, document.getLength()));
    }

    /**
     * Type 0 with flags 1 shows the multi-line pane, type 1 the password field, type 2 a single
     * line taking only numbers ("4x" refused, "42" kept), and type 0 with flags 0 a plain single
     * line. Each open hides the field shown before.
     */
    @Test
    void focusPicksFieldForTypeAndFlags() throws Exception
    {
        open(0, 1);
        assertTrue(scrollPane.isVisible());
        assertFalse(singleLine.isVisible());
        open(1, 0);
        assertTrue(password.isVisible());
        assertFalse(scrollPane.isVisible());
        open(2, 0);
        assertTrue(singleLine.isVisible());
        assertFalse(password.isVisible());
        singleLine.replaceSelection("4x");
        assertEquals("", wrapper.getTextboxText());
        singleLine.replaceSelection("42");
        assertEquals("42", wrapper.getTextboxText());
        open(0, 0);
        assertTrue(singleLine.isVisible());
        singleLine.replaceSelection("a");
        assertEquals("a", wrapper.getTextboxText());
    }

    /**
     * unfocus hides the placeholder even though the text is empty.
     */
    @Test
    void placeholderShowsOnlyWhileTextIsEmpty()
    {
        open(0, 0);
        assertTrue(placeholder.isVisible());
        singleLine.replaceSelection("a");
        assertFalse(placeholder.isVisible());
        singleLine.setText("");
        assertTrue(placeholder.isVisible());
        wrapper.unfocus();
        assertFalse(placeholder.isVisible());
    }

    /**
     * Up, Down, Enter, Tab and Escape are forwarded as pressed (0) and released (2); A is not.
     * When the text changes between press and release of Enter, neither is forwarded, so a press
     * is held back until its release.
     */
    @Test
    void navigationKeysReleasedInBoxReachListenerUnlessTheyChangedText()
    {
        open(0, 0);
        int[] keys = { KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER, KeyEvent.VK_TAB, KeyEvent.VK_ESCAPE, KeyEvent.VK_A };
        for (int keyCode : keys)
        {
            wrapper.keyPressed(key(keyCode));
            wrapper.keyReleased(key(keyCode));
        }
        assertEquals(List.of("0:38", "2:38", "0:40", "2:40", "0:10", "2:10", "0:9", "2:9", "0:27", "2:27"), forwarded);
        forwarded.clear();
        wrapper.keyPressed(key(KeyEvent.VK_ENTER));
        singleLine.replaceSelection("x");
        wrapper.keyReleased(key(KeyEvent.VK_ENTER));
        assertEquals(0, forwarded.size());
    }
}
