/*
 * Loads a fixed sequence of frame images once into static arrays, waiting on a MediaTracker, and
 * sizes the panel to the first frame plus fixed offsets. A background thread started by
 * startAnimation advances a frame counter and asks for a repaint every _fDelay milliseconds, until
 * stopAnimation clears the thread field. Painting draws the frame at the counter modulo the frame
 * count. Clicks on the first frame's area toggle a frozen state that draws only frame zero, and
 * double clicks change the delay. getAnimationPanel lazily creates one shared instance.
 */
package dravezo.submit;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;

import dravezo.util.OPPlatformInfo;

/**
 * Panel that plays the logo animation on its own thread.
 */
public class AnimationPanel extends Container implements MouseListener, Runnable
{
   private static final long serialVersionUID = 1L;

   /**
    * Starting delay in milliseconds, and also the upper cap when a double click slows the
    * animation.
    */
   int INITIAL_DELAY = 50;
   private int _fDelay = INITIAL_DELAY;

   /**
    * Added to the first frame's size for the panel size, and also used as the drawing position of
    * every frame.
    */
   private static int X_OFFSET = 20;
   private static int Y_OFFSET = 20;

   private static String []imageNames =
      { "gradeGrinderLogoAnim0000.png"
      , "gradeGrinderLogoAnim0001.png"
      , "gradeGrinderLogoAnim0002.png"
      , "gradeGrinderLogoAnim0003.png"
      , "gradeGrinderLogoAnim0004.png"
      , "gradeGrinderLogoAnim0005.png"
      , "gradeGrinderLogoAnim0006.png"
      , "gradeGrinderLogoAnim0007.png"
      , "gradeGrinderLogoAnim0008.png"
      , "gradeGrinderLogoAnim0009.png"
      , "gradeGrinderLogoAnim0010.png"
      , "gradeGrinderLogoAnim0011.png"
      , "gradeGrinderLogoAnim0012.png"
      , "gradeGrinderLogoAnim0013.png"
      , "gradeGrinderLogoAnim0014.png"
      , "gradeGrinderLogoAnim0015.png"
      , "gradeGrinderLogoAnim0016.png"
      , "gradeGrinderLogoAnim0017.png"
      , "gradeGrinderLogoAnim0018.png"
      , "gradeGrinderLogoAnim0019.png"
      , "gradeGrinderLogoAnim0020.png"
      , "gradeGrinderLogoAnim0021.png"
      , "gradeGrinderLogoAnim0022.png"
      , "gradeGrinderLogoAnim0023.png"
      , "gradeGrinderLogoAnim0024.png"
      , "gradeGrinderLogoAnim0025.png"
      , "gradeGrinderLogoAnim0026.png"
      , "gradeGrinderLogoAnim0027.png"
      , "gradeGrinderLogoAnim0028.png"
      , "gradeGrinderLogoAnim0029.png"
      , "gradeGrinderLogoAnim0030.png"
      , "gradeGrinderLogoAnim0031.png"
      , "gradeGrinderLogoAnim0032.png"
      , "gradeGrinderLogoAnim0033.png"
      , "gradeGrinderLogoAnim0034.png"
      , "gradeGrinderLogoAnim0035.png"
      , "gradeGrinderLogoAnim0036.png"
      , "gradeGrinderLogoAnim0037.png"
      , "gradeGrinderLogoAnim0038.png"
      , "gradeGrinderLogoAnim0039.png"
      , "gradeGrinderLogoAnim0040.png"
      , "gradeGrinderLogoAnim0041.png"
      , "gradeGrinderLogoAnim0042.png"
      , "gradeGrinderLogoAnim0043.png"
      , "gradeGrinderLogoAnim0044.png"
      , "gradeGrinderLogoAnim0045.png"
      , "gradeGrinderLogoAnim0046.png"
      , "gradeGrinderLogoAnim0047.png"
      , "gradeGrinderLogoAnim0048.png"
      , "gradeGrinderLogoAnim0049.png"
      , "gradeGrinderLogoAnim0050.png"
      , "gradeGrinderLogoAnim0051.png"
      , "gradeGrinderLogoAnim0052.png"
      , "gradeGrinderLogoAnim0053.png"
      , "gradeGrinderLogoAnim0054.png"
      , "gradeGrinderLogoAnim0055.png"
      , "gradeGrinderLogoAnim0056.png"
      , "gradeGrinderLogoAnim0057.png"
      , "gradeGrinderLogoAnim0058.png"
      , "gradeGrinderLogoAnim0059.png"
      , "gradeGrinderLogoAnim0060.png"
      , "gradeGrinderLogoAnim0061.png"
      , "gradeGrinderLogoAnim0062.png"
      , "gradeGrinderLogoAnim0063.png"
      , "gradeGrinderLogoAnim0064.png"
      , "gradeGrinderLogoAnim0065.png"
      , "gradeGrinderLogoAnim0066.png"
      , "gradeGrinderLogoAnim0067.png"
      , "gradeGrinderLogoAnim0068.png"
      , "gradeGrinderLogoAnim0069.png"
      , "gradeGrinderLogoAnim0070.png"
      , "gradeGrinderLogoAnim0071.png"
      , "gradeGrinderLogoAnim0072.png"
      , "gradeGrinderLogoAnim0073.png"
      , "gradeGrinderLogoAnim0074.png"
      , "gradeGrinderLogoAnim0075.png"
      , "gradeGrinderLogoAnim0076.png"
      , "gradeGrinderLogoAnim0077.png"
      , "gradeGrinderLogoAnim0078.png"
      , "gradeGrinderLogoAnim0079.png"
      , "gradeGrinderLogoAnim0080.png"
      , "gradeGrinderLogoAnim0081.png"
      , "gradeGrinderLogoAnim0082.png"
      , "gradeGrinderLogoAnim0083.png"
      , "gradeGrinderLogoAnim0084.png"
      , "gradeGrinderLogoAnim0085.png"
      , "gradeGrinderLogoAnim0086.png"
      , "gradeGrinderLogoAnim0087.png"
      , "gradeGrinderLogoAnim0088.png"
      };
   /**
    * One slot per name, shared by every instance and filled by _loadImages.
    */
   private static Image []sImages = new Image[imageNames.length];

   private static boolean sImagesLoaded = false;
   
   /**
    * Set only when OPPlatformInfo.windowMayBeMinimized() is true; reset to null if waiting for the
    * images fails.
    */
   private static Image _sWindowFrameImage = null;
   private static AnimationPanel _sAnimPanel = null;

   private boolean _fFrozen = false;

   private int _fFrameNumber = 0;

   /**
    * Doubles as the stop signal: run loops only while the running thread is the one stored here.
    */
   private Thread _fAnimatorThread;

    Dimension _fSize;

   public AnimationPanel()
   {
      super();
      _loadImages();
      // Example: a 100x40 first frame gives a 120x60 panel; with no first frame the size is 0x0.
      _fSize = null==sImages[0] ?
               new Dimension( 0, 0 ) :
               new Dimension( sImages[0].getWidth(this) + X_OFFSET,
                              sImages[0].getHeight(this) + Y_OFFSET );

      addMouseListener(this);
   }

   /**
    * All three size methods return the same Dimension, so layouts get one fixed size.
    */
   public Dimension getMaximumSize()
   {
      return _fSize;
   }

   public Dimension getMinimumSize()
   {
      return _fSize;
   }

   public Dimension getPreferredSize()
   {
      return _fSize;
   }

   public static AnimationPanel getAnimationPanel()
   {
      // The first call creates the panel and later calls return that same instance.
      if ( null == _sAnimPanel )
          _sAnimPanel = new AnimationPanel();
      return  _sAnimPanel;
   }

   /**
    * The index must be from 0 to the frame count minus one.
    */
   public static Image getImage(int index)
   {
      return sImages[index];
   }

   private void _loadImages()
   {
      if ( !sImagesLoaded )
      {
         // Every image is registered under ID 0, so the single waitForID call below covers all of
         // them.
         MediaTracker fmt = new MediaTracker(this);

          // Only load the generic app dispatcher icon if the OS needs an iconic window
          // treatment.

         if (OPPlatformInfo.windowMayBeMinimized())
         {
            _sWindowFrameImage = new ImageIcon(Submit.getFrameIconURL()).getImage();
            fmt.addImage(_sWindowFrameImage, 0);
         }

         for (int i=0; i<imageNames.length; ++i)
         {
            // Frame resources are resolved relative to this class's package, under "images/".
            sImages[i] = new ImageIcon(AnimationPanel.class.getResource("images/"+imageNames[i])).getImage();
            fmt.addImage(sImages[i], 0);
         }

           // Blocks until all are loaded.

         try
             { fmt.waitForID(0); }
         catch ( InterruptedException e )
             { _sWindowFrameImage = null; }
        catch ( Exception e )
             { _sWindowFrameImage = null; }
      }

      // Set after the block, so later instances skip loading and reuse the static arrays.
      sImagesLoaded = true;
   }

   void _animUpdate(Graphics g)
    {
       if (_fFrozen)
           // Just draw the first frame again to 'erase' the frame that is about to start.
           // This prevents us from not erasing old paints during the _fFrozen period.
           g.drawImage(sImages[0], X_OFFSET, Y_OFFSET, this);
       else
           g.drawImage(sImages[_fFrameNumber% sImages.length], X_OFFSET, Y_OFFSET, this);
   }

   public void paint(Graphics g)
   {
       super.paint(g);
       _animUpdate(g);
   }

   /**
    * Draws only the current frame and skips the super.paint call that paint makes.
    */
   public void update(Graphics g)
   {
       _animUpdate(g);
   }

   /**
    * Does nothing while frozen; otherwise it creates the thread only if the field is null, then
    * starts it.
    */
   public void startAnimation()
   {
      if (!_fFrozen)
      {
         if (_fAnimatorThread == null)
             _fAnimatorThread = new Thread(this);

         _fAnimatorThread.start();
      }
   }

   public void stopAnimation()
   {
      // With the field cleared, the loop condition in run fails at its next check, so the thread
      // ends after its current sleep.
      _fAnimatorThread = null;
   }

   public Image getWindowIconImage()
   {
      return  _sWindowFrameImage;
   }

   public void run()
   {
       // Lowest priority, so the animation yields to other work.
       Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
       long startTime = System.currentTimeMillis();
       Thread currentThread = Thread.currentThread();
       while (currentThread == _fAnimatorThread)
       {
           _fFrameNumber++;
           repaint();
           // An interrupt during the sleep ends the loop and the thread.
           try
           {
               // Deadlines build on the start time instead of the current time, so time spent in
               // repaint does not add drift. Example: with a 50 ms delay the wakeups aim at
               // start+50, start+100 and so on, and a late loop sleeps 0 until it catches up.
               startTime += _fDelay;
               Thread.sleep( Math.max(0, startTime - System.currentTimeMillis()) );
           }
           catch (InterruptedException e)
               { break; }
       }
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
   }

   public void mousePressed(MouseEvent e)
   {

   }

   public void mouseReleased( MouseEvent e )
   {
   }

   public void mouseClicked( MouseEvent e )
   {
      Point location = e.getPoint();
      // The hit area is the first frame's width and height measured from the panel's origin.
      if ( (location.x < sImages[0].getWidth(this) ) && ( location.y < sImages[0].getHeight(this) ) )
      {
         // run keeps advancing the frame counter while frozen, so unfreezing resumes at a later
         // frame and not where the display stopped.
         _fFrozen = !_fFrozen;
         // A double click toggles once on click one and again on click two, so the frozen state is
         // kept and only the speed changes. Alt doubles the delay, capped at INITIAL_DELAY;
         // otherwise integer halving gives 50, 25, 12, down to 1, never 0.
         if (e.getClickCount() != 1)
         {
            // Faster or Slower (doubleclicking )
            if (e.isAltDown())
                _fDelay = Math.min(2*_fDelay, INITIAL_DELAY);
            else
                _fDelay = Math.max(1, _fDelay / 2);
         }
      }
   }
}
