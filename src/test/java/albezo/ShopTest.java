/*
 * Tests the shop by feeding game keys into GameState.keyPressed and then reading the shop's and
 * game's static fields. pay() registers a proxy for the sms scheme with MicroEmulator's connector
 * factory, and that proxy records each message sent; tests without it leave the purchase unpaid.
 * Purchases run on their own threads, so tests that confirm one wait in awaitPurchase before
 * checking.
 */
package albezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

// The shop's jobs, a game key at a time through GameState as the program joins it.
public class ShopTest {
   /**
    * The same bit values that GameCanvas.keyPressed produces for its keys.
    */
   static final int CONFIRM = 1, BACK = 2, UP = 64, DOWN = 4096, LEFT = 256, RIGHT = 1024;

   private GameState game;
   // the sms connection of a paid purchase, registered by pay(); "address payload" for each message it sends
   private Object paidSms;
   private final List<String> sent = new ArrayList<>();
   private String address, payload;

   @Before
   public void newGame() {
      // ShopScreen, GameState and GameMode keep their state in static fields, which would
      // otherwise carry over from one test to the next.
      ShopScreen.page = 0;
      ShopScreen.shopState = 0;
      ShopScreen.selectedItem = 0;
      ShopScreen.menuChoice = 0;
      ShopScreen.confirmChoice = 0;
      Arrays.fill(ShopScreen.purchased, false);
      GameMode.current = 0;
      GameState.nextScreen = -1;
      GameState.busy = false;
      this.game = new GameState();
   }

   @After
   public void unregister() {
      // Only tests that called pay() have a connector to take back.
      if (this.paidSms != null) {
         ImplFactory.unregistedGCF("sms", this.paidSms);
      }
   }

   private void press(int... keys) {
      for (int key : keys) {
         this.game.keyPressed(key);
      }
   }

   // Waits for the purchase threads that are running to end.
   private static void awaitPurchase() throws InterruptedException {
      // Every live purchase thread is joined, with a wait of at most 5 seconds each; afterwards
      // the busy flag they set must be clear again.
      for (Thread thread : Thread.getAllStackTraces().keySet()) {
         if (thread instanceof SmsSendThread || thread instanceof GiftSmsThread) {
            thread.join(5000);
         }
      }
      assertFalse(GameState.busy);
   }

   // From the gift-pack offer to the item list.
   private void openList() {
      // RIGHT turns the offer's choice from 0 to 1, and confirming 1 opens the list instead of
      // buying the pack.
      this.press(RIGHT, CONFIRM);
      assertEquals(1, ShopScreen.page);
   }

   private void pay() {
      this.paidSms = this.proxy(ConnectorDelegate.class);
      ImplFactory.registerGCF("sms", this.paidSms);
   }

   private Object proxy(Class<?> type) {
      // Every method of the interface is routed to sms(), so one handler plays the connector, the
      // connection and the message.
      return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this::sms);
   }

   /**
    * open remembers the address and newMessage hands out a message proxy; send then records the
    * last address and payload, so sent lists the messages in the order they went. Other calls
    * return null.
    */
   private Object sms(Object proxy, Method method, Object[] args) {
      switch (method.getName()) {
         case "open":
            this.address = (String) args[0];
            return this.proxy(MessageConnection.class);
         case "newMessage":
            return this.proxy(TextMessage.class);
         case "setPayloadText":
            this.payload = (String) args[0];
            break;
         case "send":
            this.sent.add(this.address + " " + this.payload);
      }
      return null;
   }

   @Test
   public void giftPackIsBoughtWhenPaid() throws Exception {
      this.pay();
      this.press(CONFIRM);
      awaitPurchase();
      // The gift pack sends the same message twice, marks all five entries bought and moves to the
      // item menu in mode 1.
      String gift = "sms://106600000 J 000_K000_gift_000_000";
      assertEquals(Arrays.asList(gift, gift), this.sent);
      assertArrayEquals(new boolean[]{true, true, true, true, true}, ShopScreen.purchased);
      assertEquals(2, GameState.screen);
      assertEquals(1, this.game.itemMenu.mode);
   }

   @Test
   public void unpaidGiftPackKeepsTheOffer() throws Exception {
      this.press(CONFIRM);
      awaitPurchase();
      assertEquals(0, ShopScreen.page);
      assertEquals(1, GameState.screen);
      assertFalse(ShopScreen.purchased[4]);
   }

   @Test
   public void leftAndRightSwitchTheOffersChoice() {
      this.press(LEFT);
      assertEquals(1, ShopScreen.menuChoice);
      this.press(RIGHT);
      assertEquals(0, ShopScreen.menuChoice);
      this.press(RIGHT, CONFIRM);
      assertEquals(1, ShopScreen.page);
   }

   @Test
   public void upAndDownBrowseTheItemsAndTheFinishRow() {
      this.openList();
      // UP at item 0 stays put; DOWN past item 3 leaves selectedItem at 3 and moves to state 3,
      // the finish row.
      this.press(UP);
      assertEquals(0, ShopScreen.selectedItem);
      this.press(DOWN, DOWN, DOWN);
      assertEquals(3, ShopScreen.selectedItem);
      assertEquals(0, ShopScreen.shopState);
      this.press(DOWN);
      assertEquals(3, ShopScreen.shopState);
      this.press(UP);
      assertEquals(0, ShopScreen.shopState);
      assertEquals(3, ShopScreen.selectedItem);
   }

   @Test
   public void itemIsBoughtWhenPaid() throws Exception {
      this.pay();
      this.openList();
      this.press(CONFIRM);
      assertEquals(1, ShopScreen.shopState);
      // The confirmation opens with choice 0, so the second CONFIRM buys; one message is sent and
      // the selection moves on to item 1.
      this.press(CONFIRM);
      awaitPurchase();
      assertEquals(Arrays.asList("sms://106600000 J 000_K000_hurt_000_000"), this.sent);
      assertArrayEquals(new boolean[]{true, false, false, false, false}, ShopScreen.purchased);
      assertEquals(1, ShopScreen.selectedItem);
      assertEquals(0, ShopScreen.shopState);
   }

   @Test
   public void unpaidItemBringsTheConfirmationBack() throws Exception {
      this.openList();
      // Without pay() the item stays unbought and the confirmation comes back for it.
      this.press(CONFIRM, CONFIRM);
      awaitPurchase();
      assertEquals(1, ShopScreen.shopState);
      assertEquals(0, ShopScreen.selectedItem);
      assertFalse(ShopScreen.purchased[0]);
   }

   @Test
   public void confirmationIsLeftByNoOrBack() {
      this.openList();
      // RIGHT turns the confirmation's choice to 1; confirming that, or pressing BACK, closes it
      // without buying.
      this.press(CONFIRM, RIGHT);
      assertEquals(1, ShopScreen.confirmChoice);
      this.press(CONFIRM);
      assertEquals(0, ShopScreen.shopState);
      this.press(CONFIRM, BACK);
      assertEquals(0, ShopScreen.shopState);
      assertFalse(ShopScreen.purchased[0]);
   }

   @Test
   public void boughtItemShowsTheNoticeUntilBack() {
      // An item already bought opens the notice (state 2) instead of the confirmation; only BACK
      // closes it.
      ShopScreen.purchased[0] = true;
      this.openList();
      this.press(CONFIRM);
      assertEquals(2, ShopScreen.shopState);
      this.press(CONFIRM);
      assertEquals(2, ShopScreen.shopState);
      this.press(BACK);
      assertEquals(0, ShopScreen.shopState);
   }

   // Down past item 3 to the finish row; the offer's 否 is still chosen there.
   private void toFinishRow() {
      this.openList();
      this.press(DOWN, DOWN, DOWN, DOWN, LEFT);
      assertEquals(0, ShopScreen.menuChoice);
   }

   @Test
   public void finishingInMode0LoadsTheItemMenu() {
      // Finishing in mode 0 replaces the loaded set {2} with the default set and starts the item
      // menu in mode 1.
      int[] bought = new int[]{2};
      this.game.itemMenu.load(bought);
      this.toFinishRow();
      this.press(CONFIRM);
      assertEquals(2, GameState.screen);
      assertEquals(1, this.game.itemMenu.mode);
      assertArrayEquals(ItemMenu.defaultSet, this.game.itemMenu.items);
   }

   @Test
   public void finishingInMode1ChangesScreenOnTheNextStep() {
      GameMode.current = 1;
      this.toFinishRow();
      this.press(CONFIRM);
      // In mode 1 the change waits in nextScreen until the next step.
      assertEquals(1, GameState.screen);
      this.game.step();
      assertEquals(2, GameState.screen);
      assertEquals(-1, GameState.nextScreen);
   }

   @Test
   public void finishingInMode2StartsTheItemMenu() {
      GameMode.current = 2;
      this.toFinishRow();
      this.press(CONFIRM);
      assertEquals(2, GameState.screen);
      assertEquals(2, this.game.itemMenu.mode);
   }

   @Test
   public void noOnTheFinishRowReturnsToItem3() {
      this.toFinishRow();
      // RIGHT turns the choice to 1, and confirming that leaves the finish row for item 3 and
      // stays in the shop.
      this.press(RIGHT, CONFIRM);
      assertEquals(0, ShopScreen.shopState);
      assertEquals(3, ShopScreen.selectedItem);
      assertEquals(1, GameState.screen);
   }

   @Test
   public void keysAreDroppedWhileBusyAndOutsideTheShop() {
      // Both guards in GameState.keyPressed are checked: first the busy flag, then a screen other
      // than 1.
      GameState.busy = true;
      this.press(RIGHT, CONFIRM);
      assertEquals(0, ShopScreen.page);
      assertEquals(0, ShopScreen.menuChoice);
      GameState.busy = false;
      GameState.changeScreen(2);
      this.press(RIGHT);
      assertEquals(0, ShopScreen.menuChoice);
   }
}
