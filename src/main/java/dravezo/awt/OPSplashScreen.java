/*
 * Builds a borderless splash window the size of its image, with the version text painted over the
 * image. reset lets callers keep one splash window per owner. A click hides the window only while
 * the dismiss flag is set, and the flag is read at click time, so setDismissOnClick and reset
 * change a window that is already built. Hiding does not dispose the window; reset disposes an old
 * one only when the owner differs.
 */
package dravezo.awt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JWindow;

/** A borderless window showing the splash image with the version text drawn at a given point. */
public class OPSplashScreen extends JWindow
{
  /**
   * Read by the click listener on each click rather than captured when the window is built.
   */
  private boolean _fDismissOnClick;

  public OPSplashScreen(final Frame owner, final boolean dismissOnClick, final URL image, final Point textLocation, final String versionText)
  {
    super(owner);
    _fDismissOnClick = dismissOnClick;
    final ImageIcon icon = new ImageIcon(image);
    setContentPane(new JComponent()
    {
      @Override
      protected void paintComponent(final Graphics g)
      {
        icon.paintIcon(this, g, 0, 0);
        g.setColor(Color.black);
        g.setFont(new Font("SansSerif", Font.PLAIN, 12));
        g.drawString(versionText, textLocation.x, textLocation.y);
      }
    });
    // The size is set before centering because setLocationRelativeTo(null) centres the window
    // using its current size.
    setSize(icon.getIconWidth(), icon.getIconHeight());
    setLocationRelativeTo(null);
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        if (_fDismissOnClick)
        {
          setVisible(false);
        }
      }
    });
  }

  /** Reuses the old splash screen when it has this owner; otherwise disposes it, if any, and returns a new one (not yet shown). */
  public static OPSplashScreen reset(final OPSplashScreen old, final Frame owner, final boolean dismissOnClick, final URL image, final Point textLocation, final String versionText)
  {
    // Owners are compared by identity. When the old window is reused, the image, text location and
    // version text passed here are ignored; only the dismiss flag is updated.
    if (null != old && old.getOwner() == owner)
    {
      old.setDismissOnClick(dismissOnClick);
      return old;
    }
    if (null != old)
    {
      old.dispose();
    }
    return new OPSplashScreen(owner, dismissOnClick, image, textLocation, versionText);
  }

  public void setDismissOnClick(final boolean dismissOnClick)
  {
    _fDismissOnClick = dismissOnClick;
  }

  public void ifIsShowingToFront()
  {
    if (isShowing())
    {
      toFront();
    }
  }
}
