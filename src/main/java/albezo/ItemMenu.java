/*
 * Stores two values set from outside: the item ids that the canvas lists on screen 2 and a mode
 * number.
 */
package albezo;

// The game's item menu: it keeps the set of items it was loaded with and the mode it was started in.
final class ItemMenu {
   // the ids 0 to 3 of the four battle items that the shop sells
   static int[] defaultSet = new int[]{0, 1, 2, 3};
   int[] items = defaultSet;
   int mode;

   final void load(int[] items) {
      // Keeps the caller's array itself, not a copy.
      this.items = items;
   }

   final void start(int mode) {
      this.mode = mode;
   }
}
