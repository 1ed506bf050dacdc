/*
 * Runs sendPurchaseSms off the input thread, holding GameState.busy true while the send lasts.
 */
package albezo;

final class SmsSendThread extends Thread {
   private final ShopScreen parent;

   SmsSendThread(ShopScreen parent) {
      this.parent = parent;
   }

   public final void run() {
      GameState.busy = true;
      ShopScreen.sendPurchaseSms(this.parent);
      GameState.busy = false;
   }
}
