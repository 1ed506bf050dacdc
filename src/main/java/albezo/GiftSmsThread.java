/*
 * Sends the gift-pack SMS off the key thread and marks the game busy meanwhile, so key presses are
 * ignored.
 */
package albezo;

final class GiftSmsThread extends Thread {
   private final ShopScreen parent;

   GiftSmsThread(ShopScreen parent) {
      this.parent = parent;
   }

   public final void run() {
      GameState.busy = true;
      ShopScreen.sendGiftSms(this.parent);
      GameState.busy = false;
   }
}
