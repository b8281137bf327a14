/*
 * Translates negative device key codes into small slot numbers through a fixed switch.
 */
package app.sync;

public final class KeyMapper extends KeyMapBase {
   public KeyMapper() {
   }
   
   public final char keyToSlot(int keyCode) {
      char slot;
      switch(keyCode) {
      case -8:
         slot = 9;
         break;
      case -7:
         slot = 1;
         break;
      case -6:
         slot = 0;
         break;
      case -5:
         slot = 2;
         break;
      case -4:
         slot = 4;
         break;
      case -3:
         slot = 3;
         break;
      case -2:
         slot = 6;
         break;
      case -1:
         slot = 5;
         break;
      // Every non-negative code and every code below -8 lands here, and no key code ever yields
      // slot 7.
      default:
         slot = 8;
      }

      return slot;
   }
}
