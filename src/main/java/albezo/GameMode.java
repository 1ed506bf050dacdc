/*
 * Holds one program-wide mode value in a static field, starting at 0.
 */
package albezo;

// The mode the game is played in (0, 1 or 2); it decides where the shop leads when it is left.
final class GameMode {
   static int current = 0;
}
