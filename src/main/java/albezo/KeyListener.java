/*
 * The single method through which key presses reach the game.
 */
package albezo;

// What takes the game keys: one bitmask a key press (see ShopScreen.keyPressed for the values).
public interface KeyListener {
   void keyPressed(int key);
}
