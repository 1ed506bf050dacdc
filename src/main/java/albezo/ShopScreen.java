/*
 * Runs an in-game shop whose purchases are paid by text message. keyPressed is a state machine
 * over the static page and shopState fields. Page 0 offers a two-way menu. Page 1 lets the player
 * browse items, confirm a price, see an already-bought notice, or reach a finish row that leaves
 * for the item menu. A confirmed purchase runs sendPurchaseSms on another thread, so selectedItem
 * and purchased are shared between that thread and key handling.
 */
package albezo;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class ShopScreen implements KeyListener {
   /**
    * Indexes 0 to 3 are single items and index 4 is the pack; purchased, the payload switch and
    * the price text all follow this order.
    */
   String[] itemNames = new String[]{"伤害翻倍", "减敌攻击", "减敌血量", "永恒能量", "超值礼包"};
   String[] statusLabels = new String[]{"已购买", "未购买"};
   String[] finishLabels = new String[]{"结束购买道具"};
   String[] itemDescriptions = new String[]{"购买后，本次战斗中主角的所有攻击伤害翻倍。", "购买后，本次战斗中敌人的所有攻击伤害减少 50%。", "购买后，本次战斗中敌人的初始血量只有 50%。", "购买后，本次战斗中主角使用技能不在消耗能量。", "购买后，即可获得“伤害翻倍”、“减敌攻击”、“减敌血量”和“永恒能量”这四种功效。"};
   String confirmText = "请确认是否要购买，您将为此付出 2 元人民币";
   String[] yesNoLabels = new String[]{"是", "否"};
   public static int selectedItem = 0;
   /**
    * One flag per itemNames entry; buying the pack at index 4 sets all five.
    */
   public static boolean[] purchased = new boolean[5];
   public static int page = 0;
   int cursor;
   /**
    * Shared by the page 0 menu and the finish row, so a choice made on one carries into the other.
    */
   static int menuChoice = 0;
   /**
    * 0 is browsing, 1 the price confirmation, 2 the already-bought notice and 3 the finish row; it
    * is only read while page is 1.
    */
   static int shopState = 0;
   static int confirmChoice;
   private GameState game;

   public ShopScreen(GameState game) {
      String[] usePrompts = new String[]{"您要使用强力牌型道具吗？使用本道具后，可以拿到比较强力的牌型，但都是小于三番的牌型。", "您要使用胜利牌型道具吗？使用本道具后，可以拿到非常强劲的役满牌型，例如清一色等。"};
      this.game = game;
   }

   /**
    * Codes are matched in groups that act alike: 1, 512 and 262144 select, while both 256/65536
    * and 1024/131072 flip a two-way choice, so with only two options either group gives the same
    * result.
    */
   public final void keyPressed(int key) {
      switch (page) {
         case 0:
            switch (key) {
               case 1:
               case 512:
               case 262144:
                  switch (menuChoice) {
                     case 0:
                        new GiftSmsThread(this).start();
                        break;
                     case 1:
                        page = 1;
                  }
                  break;
               case 256:
               case 65536:
                  menuChoice = (menuChoice + 1) % 2;
                  break;
               case 1024:
               case 131072:
                  menuChoice = (menuChoice + 1) % 2;
            }
            break;
         case 1:
            switch (shopState) {
               case 0:
                  switch (key) {
                     case 1:
                     case 512:
                     case 262144:
                        // A bought item skips the confirmation and shows the notice in state 2,
                        // which only key 2 dismisses.
                        if (!purchased[selectedItem]) {
                           shopState = 1;
                           confirmChoice = 0;
                           if (selectedItem == 4) {
                              this.confirmText = "请确认是否要购买，您将为此付出 4 元人民币";
                           } else {
                              this.confirmText = "请确认是否要购买，您将为此付出 2 元人民币";
                           }
                        } else {
                           shopState = 2;
                        }
                        break;
                     case 64:
                     case 16384:
                        // Stops at item 0 rather than wrapping.
                        if (selectedItem > 0) {
                           --selectedItem;
                        }
                        break;
                     case 4096:
                     case 32768:
                        // From item 3 this leaves selectedItem at 4 while the finish row is shown,
                        // which is why leaving that row sets it back to 3.
                        ++selectedItem;
                        // moving past the last item selects the finish row
                        if (selectedItem > 3) {
                           shopState = 3;
                        }
                  }
                  break;
               case 1:
                  switch (key) {
                     case 1:
                     case 512:
                     case 262144:
                        // The state returns to browsing before the thread starts; if the send
                        // fails, sendPurchaseSms sets it back to 1 so the confirmation reappears.
                        shopState = 0;
                        switch (confirmChoice) {
                           case 0:
                              // Falls through to the break after starting the thread; option 1
                              // just closes the dialog.
                              new SmsSendThread(this).start();
                           case 1:
                           default:
                              break;
                        }
                        break;
                     case 2:
                        shopState = 0;
                        break;
                     case 256:
                     case 65536:
                        confirmChoice = (confirmChoice + 1) % 2;
                        break;
                     case 1024:
                     case 131072:
                        confirmChoice = (confirmChoice + 1) % 2;
                  }
                  break;
               case 2:
                  switch (key) {
                     case 2:
                        shopState = 0;
                  }
                  break;
               case 3:
                  switch (key) {
                     case 1:
                     case 512:
                     case 262144:
                        // Option 0 leaves the shop through the same GameMode.current branches that
                        // sendGiftSms uses after a pack purchase; option 1 returns to item 3.
                        switch (menuChoice) {
                           case 0:
                              ItemMenu itemMenu = this.game.itemMenu;
                              switch (GameMode.current) {
                                 case 0:
                                    itemMenu.load(ItemMenu.defaultSet);
                                    itemMenu.start(1);
                                    GameState.changeScreen(2);
                                    break;
                                 case 1:
                                    // Only the target screen is recorded here; no switch happens
                                    // now.
                                    GameState.nextScreen = 2;
                                    break;
                                 case 2:
                                    itemMenu.start(2);
                                    GameState.changeScreen(2);
                              }
                              break;
                           case 1:
                              selectedItem = 3;
                              shopState = 0;
                           default:
                              break;
                        }
                        break;
                     case 64:
                     case 16384:
                        selectedItem = 3;
                        shopState = 0;
                        break;
                     case 256:
                     case 65536:
                        menuChoice = (menuChoice + 1) % 2;
                        break;
                     case 1024:
                     case 131072:
                        menuChoice = (menuChoice + 1) % 2;
                  }
            }
      }

   }

   // Sends one purchase SMS for the selected item and marks it as bought.
   static void sendPurchaseSms(ShopScreen shop) {
      MessageConnection connection = null;
      String payload = null;
      try {
         // If open itself throws, connection stays null, the close in finally throws
         // NullPointerException and the empty catch swallows it.
         connection = (MessageConnection)Connector.open("sms://106600000");
         TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
         // selectedItem is read when the thread runs, not when the key was pressed.
         switch (selectedItem) {
            case 0:
               payload = "J 000_K000_hurt_000_000";
               break;
            case 1:
               payload = "J 000_K000_attack_000_000";
               break;
            case 2:
               payload = "J 000_K000_hp_000_000";
               break;
            case 3:
               payload = "J 000_K000_sp_000_000";
               break;
            case 4:
               payload = "J 000_K000_gift_000_000";
         }

         message.setPayloadText(payload);
         connection.send(message);
         // purchased changes only after send returns without an exception, so a failed send leaves
         // every flag as it was.
         if (selectedItem == 4) {
            for(int index = 0; index < 5; ++index) {
               purchased[index] = true;
            }
         } else {
            purchased[selectedItem] = true;
         }

         // Moves to the next item, wrapping within 0 to 3: after item 1 it goes to 2, after item 3
         // back to 0.
         selectedItem = (selectedItem + 1) % 4;
      } catch (Exception sendError) {
         // Restoring state 1 puts the player back on the confirmation to try again.
         GameState.busy = false;
         shopState = 1;
      } finally {
         try {
            connection.close();
         } catch (Exception closeError) {
         }

      }

   }

   // Sends the gift-pack SMS twice, unlocks every item and leaves the shop.
   static void sendGiftSms(ShopScreen shop) {
      MessageConnection connection = null;

      try {
         connection = (MessageConnection)Connector.open("sms://106600000");
         TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
         message.setPayloadText("J 000_K000_gift_000_000");
         // Two sends of one message, matching the doubled price the confirmation text gives for
         // the pack.
         connection.send(message);
         connection.send(message);

         for(int index = 0; index < 5; ++index) {
            purchased[index] = true;
         }

         // After unlocking, leaves the shop exactly as option 0 of the finish row does.
         ItemMenu itemMenu = shop.game.itemMenu;
         switch (GameMode.current) {
            case 0:
               itemMenu.load(ItemMenu.defaultSet);
               itemMenu.start(1);
               GameState.changeScreen(2);
               break;
            case 1:
               GameState.nextScreen = 2;
               break;
            case 2:
               itemMenu.start(2);
               GameState.changeScreen(2);
         }
      } catch (Exception sendError) {
         // On failure nothing has been marked bought, and page 0 brings back the first menu.
         GameState.busy = false;
         page = 0;
      } finally {
         try {
            connection.close();
         } catch (Exception closeError) {
         }

      }

   }
}
