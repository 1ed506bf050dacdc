/*
 * Starts the whole MIDlet in a headless MicroEmulator and checks that it opens on the shop's offer
 * page.
 */
package albezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Job 1: the MIDlet started in MicroEmulator, without a display. It runs in a JVM of its own (see pom.xml),
// since its canvas goes on stepping the game.
public class StartTest {
   @Test
   public void theMidletShowsTheGiftPackOffer() throws Exception {
      System.setProperty("java.awt.headless", "true");
      // The system class loader is asked for so that the MIDlet uses the same GameState and
      // ShopScreen classes whose static fields the test reads.
      Headless.main(new String[]{"--appclassloader", "system", "albezo.GameMIDlet"});
      // startApp runs on the emulator's own thread
      Display display = null;
      // Polls every 10 ms, up to 500 times (about five seconds), until the MIDlet exists and its
      // display has something current.
      for (int wait = 0; wait < 500 && (display == null || display.getCurrent() == null); ++wait) {
         Thread.sleep(10);
         if (MIDletBridge.getCurrentMIDlet() != null) {
            display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
         }
      }
      assertTrue(display.getCurrent() instanceof GameCanvas);
      assertEquals(1, GameState.screen);
      assertEquals(0, ShopScreen.page);
   }
}
