/*
 * Starts the game: each startApp builds a new GameState and canvas, shows the canvas and starts a
 * thread that runs its step-and-paint loop.
 */
package albezo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
   protected final void startApp() {
      GameCanvas canvas = new GameCanvas(new GameState());
      Display.getDisplay(this).setCurrent(canvas);
      new Thread(canvas).start();
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }
}
