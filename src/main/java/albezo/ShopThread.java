package albezo;

final class ShopThread extends Thread {
   private final ShopScreen parent;

   ShopThread(ShopScreen parent) {
      this.parent = parent;
   }

   public final void run() {
      GameState.busy = true;
      ShopScreen.sendGiftSms(this.parent);
      GameState.busy = false;
   }
}
