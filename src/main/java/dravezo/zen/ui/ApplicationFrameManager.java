package dravezo.zen.ui;

import java.awt.Frame;

/** The application's side of the skeleton: its frames, its start, quitting and About. */
public interface ApplicationFrameManager
{
  /** Builds the main window and handles the command-line arguments. */
  void run(String[] args);

  /** Shows the About box. */
  void handleAbout();

  /** Whether the application may quit now. */
  boolean doQuit(ApplicationSkeleton pAppSkel);

  Frame getCurrentFrame(ApplicationSkeleton pAppSkel);

  Frame getNewFrame(ApplicationSkeleton pAppSkel, boolean initiallyVisible);

  void openFileChooser(ApplicationSkeleton pAppSkel);

  void spawnNewFrame(ApplicationSkeleton pAppSkel, boolean initiallyVisible);
}
