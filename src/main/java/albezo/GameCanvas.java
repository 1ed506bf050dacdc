/*
 * Drives and shows the game. A thread runs run(), stepping the game and asking for a repaint about
 * every 100 ms, while key presses arrive through keyPressed and reach GameState as one bit value
 * each. paint reads the shop's fields, most of them static, and lays its text from the top down,
 * with the field y carrying the next line's position from one line() call to the next.
 */
package albezo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Runs the game's steps, turns the phone's keys into game keys and shows the current screen as lines of text.
final class GameCanvas extends Canvas implements Runnable {
   private final GameState game;
   private int y;

   GameCanvas(GameState game) {
      this.game = game;
      // so that the soft keys come to keyPressed
      this.setFullScreenMode(true);
   }

   public final void run() {
      while (true) {
         // Stepping before the repaint lets a screen change queued in GameState.nextScreen show in
         // the same frame; an interrupt ends the loop and with it the thread.
         this.game.step();
         this.repaint();
         try {
            Thread.sleep(100);
         } catch (InterruptedException interrupted) {
            return;
         }
      }
   }

   protected final void keyPressed(int keyCode) {
      // A key with no mapping still reaches the game, as 0.
      int key = 0;
      switch (keyCode) {
         // The explicit cases are tried first, so number keys 2, 8, 4, 6 and 5 give their own
         // bits, 1<<14 to 1<<18, even where getGameAction would read them as UP, DOWN, LEFT, RIGHT
         // or FIRE (64, 4096, 256, 1024, 512).
         case KEY_NUM2:
            key = 16384;
            break;
         case KEY_NUM8:
            key = 32768;
            break;
         case KEY_NUM4:
            key = 65536;
            break;
         case KEY_NUM6:
            key = 131072;
            break;
         case KEY_NUM5:
            key = 262144;
            break;
         // Key codes -6 and -7 give 1 and 2, the values the tests call CONFIRM and BACK.
         case -6:
            key = 1;
            break;
         case -7:
            key = 2;
            break;
         default:
            switch (this.getGameAction(keyCode)) {
               case UP:
                  key = 64;
                  break;
               case DOWN:
                  key = 4096;
                  break;
               case LEFT:
                  key = 256;
                  break;
               case RIGHT:
                  key = 1024;
                  break;
               case FIRE:
                  key = 512;
            }
      }
      this.game.keyPressed(key);
   }

   protected final void paint(Graphics g) {
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(0);
      // line() moves y down, so y must go back to the top on every paint.
      this.y = 0;
      ShopScreen shop = this.game.shop;
      if (GameState.screen == 2) {
         int[] items = this.game.itemMenu.items;
         for (int i = 0; i < items.length; ++i) {
            this.line(g, item(shop, items[i]));
         }
      } else if (ShopScreen.page == 0) {
         this.line(g, shop.itemNames[4]);
         this.line(g, shop.itemDescriptions[4]);
         this.choice(g, shop, ShopScreen.menuChoice);
      } else {
         for (int i = 0; i < 4; ++i) {
            // Items are marked only in shop state 0, so the mark leaves the list while a
            // confirmation, a notice or the finish row is active.
            this.line(g, mark(ShopScreen.shopState == 0 && ShopScreen.selectedItem == i) + item(shop, i));
         }
         if (ShopScreen.selectedItem < 4) {
            this.line(g, shop.itemDescriptions[ShopScreen.selectedItem]);
         }
         this.line(g, mark(ShopScreen.shopState == 3) + shop.finishLabels[0]);
         switch (ShopScreen.shopState) {
            case 1:
               this.line(g, shop.confirmText);
               this.choice(g, shop, ShopScreen.confirmChoice);
               break;
            case 2:
               this.line(g, shop.statusLabels[0]);
               break;
            case 3:
               this.choice(g, shop, ShopScreen.menuChoice);
         }
      }
   }

   // An item's name with its bought state.
   private static String item(ShopScreen shop, int id) {
      return shop.itemNames[id] + " " + shop.statusLabels[ShopScreen.purchased[id] ? 0 : 1];
   }

   private static String mark(boolean chosen) {
      return chosen ? "> " : "";
   }

   private final void choice(Graphics g, ShopScreen shop, int chosen) {
      this.line(g, mark(chosen == 0) + shop.yesNoLabels[0] + "    " + mark(chosen == 1) + shop.yesNoLabels[1]);
   }

   // Draws a text in as many lines as it takes to fit the width.
   private final void line(Graphics g, String text) {
      Font font = g.getFont();
      while (text.length() > 0) {
         int end = text.length();
         // end shrinks one character at a time until the prefix fits the width, but never below 1,
         // so each pass draws at least one character and the loop ends even when one character is
         // wider than the screen; text breaks between characters, not at spaces.
         while (end > 1 && font.stringWidth(text.substring(0, end)) > this.getWidth()) {
            --end;
         }
         g.drawString(text.substring(0, end), 0, this.y, Graphics.TOP | Graphics.LEFT);
         this.y += font.getHeight();
         text = text.substring(end);
      }
   }
}
