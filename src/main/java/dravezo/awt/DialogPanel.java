package dravezo.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The <code>DialogPanel</code> class adds buttons to a Component (e.g. a
 * string or panel) that a Dialog could be built out of, putting an icon on
 * the left side of the dialog.
 */
public class DialogPanel extends Panel implements ActionListener {
    /**
     * Stays null until a button is pressed. It is set to null again when the pressed button's
     * command matches no entry in _components.
     */
    private Integer _fPressed;
    private Component _fDefaultButton;
    private Component[] _components;

    /**
     * Construct a dialog box with the specified message and a single OK
     * button
     *
     * @param image the image to place to the left of the text
     * @param message the message to display
     */
    public DialogPanel(Image image, String message) {
	this(image, WidgetFactory.getLabel(message, Label.CENTER));
    }

    /**
     * Construct a dialog box with the specified component and a single OK
     * button
     *
     * @param image the image to place to the left of the component
     * @param c the component to display
     */
    public DialogPanel(Image image, Component c) {
	this(image, c, new String[] { "OK" });
    }

    /**
     * Construct a dialog box with the specified message and buttons
     *
     * @param image the image to place to the left of the text
     * @param message the message to display
     * @param buttons the button names of the buttons
     */
    public DialogPanel(Image image, String message, String[] buttons) {
	this(image, WidgetFactory.getLabel(message, Label.CENTER), buttons);
    }

    /**
     * Construct a dialog box with the specified panel and buttons
     *
     * @param image the image to place to the left of the component
     * @param c the component to display
     * @param buttons the button names of the buttons
     */
    public DialogPanel(Image image, Component c, String[] buttons) {
	this(image, c, _makeButtons(buttons));
    }

    /**
     * Construct a dialog box with the specified panel and buttons
     *
     * @param image the image to place to the left of the component
     * @param c the component to display
     * @param buttons the buttons to display
     */
    public DialogPanel(Image image, Component c, Component[] buttons) {
	this(image, c, buttons, null, null, null);
    }

    /**
     * Construct a dialog box with the specified panel and buttons, with
     * specified background, foreground and button text colors
     *
     * @param image the image to place to the left of the component
     * @param c the component to display
     * @param buttons the buttons to display
     * @param background the background color
     * @param foreground the foreground color
     * @param buttontextcolor the color of text on the button
     */
    public DialogPanel(Image image,
		       Component c, Component[] buttons,
		       Color background, Color foreground,
		       Color buttontextcolor) {
	this(image, c, buttons, background, foreground,
	     buttontextcolor, new Insets(0, 0, 0, 0), GridBagConstraints.CENTER);
    }

    private static final long serialVersionUID = 1L;

    /**
     * Construct a dialog box with the specified content and buttons,
     * and the specified background, foreground and button text colors.
     *
     * @param image the image to place to the left of the component
     * @param contents the component to display
     * @param buttons the buttons to display
     * @param background the background color
     * @param foreground the foreground color
     * @param buttontextcolor the color of text on the button
     * @param imageInsets the insets around the image
     * @param imageAnchor the anchor of the image
     */
    public DialogPanel(Image image,
		       Component contents, Component[] buttons,
		       Color background, Color foreground,
		       Color buttontextcolor,
		       Insets imageInsets, int imageAnchor) {
	setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();

	gbc.insets = imageInsets;
        gbc.gridx = 0;
        gbc.gridy = 0;
	gbc.anchor = imageAnchor;
	gbc.fill = GridBagConstraints.NONE;
        // Without an image, column 0 stays empty and the contents still go in column 1.
        if (null != image)
	    add(WidgetFactory.getImagePanel(image), gbc);
        gbc.gridx++;

        gbc.insets = new Insets(0, 0, 0, 10);
	gbc.anchor = GridBagConstraints.CENTER;
	add(_getContentPanel(contents, buttons, buttontextcolor), gbc);
    }

    /*
     * Shows or hides the enclosing Frame or Dialog.
     */
    public void setVisible(boolean b) {
        // The panel must sit inside a Frame or Dialog, or the walk reaches a null parent and
        // throws NullPointerException. The panel's own visibility is left unchanged.
        Component c = this;
        while((!(c instanceof Frame)) && (!(c instanceof Dialog)))
            c = c.getParent();
	c.setVisible(b);
    }

    /*
     * Internal routine to get a panel containing the contents and buttons.
     */
    private Component _getContentPanel(Component c, Component[] buttons,
				       Color buttontextcolor) {
	Container p = WidgetFactory.getPanel();
	p.setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets(10, 10, 10, 10);
        gbc.gridx = 0;
	p.add(c, gbc);
	// RELATIVE puts the button row directly below the contents, and EAST right-aligns it.
	gbc.gridy = GridBagConstraints.RELATIVE;
	gbc.anchor = GridBagConstraints.EAST;
	p.add(_getButtonPanel(buttons, buttontextcolor), gbc);
	return p;
    }

    /*
     * Make the buttons we need
     */
    private static Component[] _makeButtons(String[] buttonnames) {
	// The names array must not be null. Pass a null Component array instead to get the single
	// default OK button.
	Component[] result = new Component[buttonnames.length];
	for (int i=0; i<buttonnames.length; i++)
	    result[i] = WidgetFactory.getButton(buttonnames[i]);
	return result;
    }
	
    /*
     * Internal routine to get a panel containing buttons.
     */
    private Component _getButtonPanel(Component[] buttons,
				      Color buttontextcolor) {
	if (null == buttons) {
	    buttons = new Component[1];
	    buttons[0] = WidgetFactory.getButton("OK", this, true);
	}
	// Positions in this array are the numbers that getButtonPressed reports.
	_components = buttons;
	Container p = WidgetFactory.getPanel();
	// Each button is preceded by a blank spacer, so the grid needs twice as many cells. GridLayout
	// makes all cells the same width, so two buttons give four cells: blank, button 0, blank,
	// button 1.
	p.setLayout(new GridLayout(1, buttons.length * 2));
	for (int i=0; i<buttons.length; i++) {
	    // insert a blank panel before the button
	    p.add(WidgetFactory.getPanel());
                Component b = buttons[i];
	    if (null != buttontextcolor)
                b.setForeground(buttontextcolor);
	    ((JButton)b).addActionListener(this);
	    // The last button becomes the default, so with {"Cancel", "OK"} the default is "OK".
	    if (i == buttons.length-1)
                _fDefaultButton = b;
	    p.add(b);
                }
	return p;
	    }
	
    /*
     * Internal routine called when one of our buttons is pressed.
     * Records the button and hides the enclosing Frame or Dialog.
     */
    public void actionPerformed(ActionEvent e) {
	// This is recorded before the window is hidden, so the pressed button is known by the time a
	// modal show returns.
	_fPressed = _lookupButton(e.getActionCommand());
        Component c = this;
        while((!(c instanceof Frame)) && (!(c instanceof Dialog)))
            c = c.getParent();
        c.setVisible(false);
    }

    /**
     * A JButton with no action command set reports its label, so buttons are matched by label.
     * With duplicate labels the lowest index wins, and null is returned when nothing matches.
     */
    public Integer _lookupButton(String c) {
        for(int i = 0; i < _components.length; i++) {
            if(((JButton)_components[i]).getActionCommand().equals(c))
                return new Integer(i);
        }
        return null;
    }

    /**
     * Returns the default button for the dialog.
     *
     * @return the default button
     */
    public Component getDefaultButton() {
	return _fDefaultButton;
    }
	
    /**
     * Returns the number of the button that was pressed, starting from 0.
     *
     * @return the number of button that was pressed
     */
    public Integer getButtonPressed() {
	return _fPressed;
    }
	
}
