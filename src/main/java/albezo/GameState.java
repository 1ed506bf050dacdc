/*
 * Keeps the current screen and the purchase-busy flag in static fields, so every GameState shares
 * them. A screen change asked for through nextScreen takes effect only on the next step, while
 * changeScreen applies at once.
 */
package albezo;

// The game: it holds the shop and the item menu, knows the current screen (1 the shop, 2 the item menu)
// and hands each game key to the shop while the shop is shown and no SMS is being sent.
public final class GameState implements KeyListener {
   /**
    * Set and cleared by the purchase threads and read on the key thread, hence volatile; while it
    * is true every key is dropped.
    */
   static volatile boolean busy;
   // the screen to change to on the next step; -1 is none
   static int nextScreen = -1;
   static int screen;
   ItemMenu itemMenu = new ItemMenu();
   ShopScreen shop = new ShopScreen(this);

   public GameState() {
      changeScreen(1);
   }

   static void changeScreen(int screen) {
      GameState.screen = screen;
   }

   public final void keyPressed(int key) {
      if (!busy && screen == 1) {
         this.shop.keyPressed(key);
      }
   }

   // Run regularly by the game.
   public final void step() {
      if (nextScreen != -1) {
         changeScreen(nextScreen);
         nextScreen = -1;
      }
   }
}
