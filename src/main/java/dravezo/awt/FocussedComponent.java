package dravezo.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * The <code>FocussedComponent</code> class is a component that displays
 * an indication when it has the focus by changing the color of a border
 * drawn around it.
 */
public class FocussedComponent extends Panel implements FocusListener {
    private Component _fComponent;

    // Properties of the Focus highlighting
    private int _fBoundaryWidth  =  1;
    private Color _fBoundaryColor;

    private Color _fFocusBoundaryColor;
    private static Color DEFAULT_FOCUS_COLOR = Color.cyan;
    private Color _fUnFocusBoundaryColor;
    private static Color DEFAULT_UNFOCUS_COLOR = Color.white;

    /**
     * Create a focussed component with some colors.
     * @param focusColor the color of the highlight indicating that
     * 	the component has the focus
     * @param unfocusColor the color of the highlight indicating
     * 	that the component does not have the focus
     * @param boundaryWidth the boundary width
     * @param c the component to add the focus indication to
     */
    public FocussedComponent(Color focusColor, Color unfocusColor,
			     int boundaryWidth, Component c) {
	_fComponent = c;
	_fComponent.addFocusListener(this);
	_fBoundaryWidth = boundaryWidth;
	_fUnFocusBoundaryColor = unfocusColor;
        _fFocusBoundaryColor = focusColor;
	// The border starts in the unfocused color until the component gains focus.
	_fBoundaryColor = _fUnFocusBoundaryColor;

	setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	// These insets leave a band of the boundary width around the component, which paint fills with
	// the border color.
	gbc.insets = new Insets(_fBoundaryWidth, _fBoundaryWidth,
				_fBoundaryWidth, _fBoundaryWidth);
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	// use the component's own background when it has one
	Color bgColor = _fBoundaryColor;
	if (null != c) {
	Color compBgColor = c.getBackground();
	if (null != compBgColor)
	bgColor = compBgColor;
	}
	this.setBackground(bgColor);
	add(_fComponent, gbc);
    }

    /**
     * Return the component that is being focus-highlighted
     *
     * @return the component
     */
    public Component getComponent() {
           return _fComponent;
    }

    /**
     * Sizes include the boundary on each side of the component.
     */
    public Dimension getMinimumSize() {
	// With a 100x20 component and a width of 2, this gives 104x24.
	Dimension d = _fComponent.getMinimumSize();
	return new Dimension(d.width  + 2 * _fBoundaryWidth,
			     d.height + 2 * _fBoundaryWidth);
    }

    public Dimension getMaximumSize() {
	Dimension d = _fComponent.getMaximumSize();
	return new Dimension(d.width  + 2 * _fBoundaryWidth,
			     d.height + 2 * _fBoundaryWidth);
    }

    public Dimension getPreferredSize() {
	Dimension d = _fComponent.getPreferredSize();
	return new Dimension(d.width  + 2 * _fBoundaryWidth,
			     d.height + 2 * _fBoundaryWidth);
    }
	
    /**
    * Paints the area of one rectangle outside another.
    */
    public static void fillRectGap(Graphics g,Rectangle outerRect,
				   Rectangle innerRect) {
	if (null == g || null == outerRect || null == innerRect)
	    return;
	// If the outer rectangle lies inside the inner one, swap them
	if (innerRect.
	    contains(outerRect.x, outerRect.y) &&
	    innerRect.
	    contains(outerRect.x + outerRect.width - 1,
		     outerRect.y + outerRect.height - 1)) {
	    Rectangle temp = innerRect;
	    innerRect = outerRect;
	    outerRect = temp;
	}
	// If neither rectangle lies wholly inside the other, as when they only overlap, nothing is
	// drawn.
	if (!(outerRect.
	      contains(innerRect.x, innerRect.y) &&
	      outerRect.
	      contains(innerRect.x + innerRect.width - 1,
		       innerRect.y + innerRect.height - 1)))
	    return;
	// Insets order is top, left, bottom, right. An outer (0,0,104,24) around an inner (2,2,100,20)
	// gives 2 on every side.
	Insets margins =
	    new Insets(innerRect.y - outerRect.y,
		       innerRect.x - outerRect.x,
		       outerRect.y + outerRect.height
			                      - innerRect.y - innerRect.height,
		       outerRect.x +  outerRect.width
			                      - innerRect.x - innerRect.width);

	// Equal margins under 4 pixels are drawn as nested one-pixel outlines, shrinking by one pixel
	// per pass, so a margin of 2 draws two rings. Other gaps are filled as four strips whose
	// corners overlap.
	if (margins.left == margins.right
	    && margins.top == margins.bottom
	    && margins.left == margins.top 
	    && margins.left < 4) {
	    while(0 < margins.left) {
		g.drawRect(outerRect.x, outerRect.y,
			   outerRect.width - 1,
			   outerRect.height - 1);
		// grow changes outerRect in place, and that is the caller's Rectangle object.
		outerRect.grow(-1, -1);
		margins.left--;
	    }
	} else {
	    if(0 < margins.top)
		g.fillRect(outerRect.x, outerRect.y,
			   outerRect.width, margins.top);
	    if(0 < margins.right)
		g.fillRect(outerRect.x + outerRect.width
			   - margins.right,
			   outerRect.y,
			   margins.right, outerRect.height);
	    if(0 < margins.bottom)
		g.fillRect(outerRect.x, 
			   outerRect.y + outerRect.height 
			   - margins.bottom,
			   outerRect.width, margins.bottom);
	    if(0 < margins.left)
		g.fillRect(outerRect.x, outerRect.y,
			   margins.left, outerRect.height);
	}
    }
	
    /**
     * Paint a square around the button showing that it does (not!) have the
     * focus.
     * @param g graphics context <code>Graphics</code> on which to paint.
     */
    public void paint(Graphics g) {
	Dimension s = getSize();
	g.setColor(_fBoundaryColor);
	Component comp = getComponent();
	if (null != comp)
	    fillRectGap(g, new Rectangle(0, 0, s.width, s.height),
			comp.getBounds());
	else
	    g.fillRect(0, 0, s.width, s.height);
	// Children are painted after the border so they appear on top of it.
	paintComponents(g);
    }

    /**
     * This skips the default clearing of the background before paint. paint fills the border band
     * itself and the children paint the rest.
     */
    public void update(Graphics g) {
	paint(g);
    }

    public void focusGained(FocusEvent e) {
	_fBoundaryColor = _fFocusBoundaryColor;
	if (isVisible())
	    repaint();
    }

    public void focusLost(FocusEvent e) {
	_fBoundaryColor = _fUnFocusBoundaryColor;
	if (isVisible())
	    repaint();
    }

}
