/*
 * Robolectric tests that write a GameEngine's party arrays directly and check three readers of
 * them: the grade from EnemyBehavior.ActionSlot.evaluate, EnemyBehavior's action counting and
 * saved state, and GAdControl's battle ad. setUp builds a fresh engine before each test, so no
 * array write carries over from one test to the next.
 */
package syronor.hitpoint.folklorefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.game.EnemyBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartyRulesTest {
   private GameEngine engine;

   @Before
   public void setUp() {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      engine = new GameEngine(new Canvas(Bitmap.createBitmap(1136, 640, Bitmap.Config.ARGB_8888)), activity);
   }

   /**
    * Puts the member id at slotMembers index 17 plus slot, and stores hp and maxHp as shorts at
    * stat indices 3 and 43.
    */
   private void member(int slot, int member, int hp, int maxHp) {
      engine.slotMembers[17 + slot] = member;
      engine.memberStats[member][3] = (short) hp;
      engine.memberStats[member][43] = (short) maxHp;
   }

   @Test
   public void partyDangerGradesLowTotalLowMemberAndCondition() {
      EnemyBehavior.ActionSlot slot = new EnemyBehavior().new ActionSlot();
      assertEquals(1, slot.evaluate(engine));
      member(0, 4, 90, 100);
      member(1, 5, 80, 100);
      assertEquals(-1, slot.evaluate(engine));
      member(1, 5, 10, 100);
      assertEquals(2, slot.evaluate(engine));
      member(0, 4, 10, 100);
      // Index 18 is slot 1, so emptying it leaves member 4 alone: at 10/100 that grades 2, and at
      // 25/100 it grades 1.
      engine.slotMembers[18] = -1;
      assertEquals(2, slot.evaluate(engine));
      member(0, 4, 25, 100);
      assertEquals(1, slot.evaluate(engine));
      member(0, 4, 100, 100);
      // With member 4 at full hp, bit 4 of battleMembers[2][0] grades 3, while bit 2 grades -1.
      engine.battleMembers[2][0] = 1 << 4;
      assertEquals(3, slot.evaluate(engine));
      engine.battleMembers[2][0] = 1 << 2;
      assertEquals(-1, slot.evaluate(engine));
   }

   @Test
   public void battleActionCountsOnlyInDangerAndModesBlockSlots() {
      EnemyBehavior behavior = new EnemyBehavior();
      behavior.initSlots();
      member(0, 0, 100, 100);
      // A try made with member 0 at full hp leaves canAct(5) false; a try made at 10/100 turns it
      // true.
      behavior.tryAction(engine, 5);
      assertFalse(behavior.canAct(5));
      member(0, 0, 10, 100);
      behavior.tryAction(engine, 5);
      assertTrue(behavior.canAct(5));

      // Action 0 needs a third try before it can act.
      behavior.tryAction(engine, 0);
      behavior.tryAction(engine, 0);
      assertFalse(behavior.canAct(0));
      behavior.tryAction(engine, 0);
      assertTrue(behavior.canAct(0));

      behavior.extraData[1] = 1;
      // After the save into a 700-byte buffer and the load, slot 0 comes back active and slot 5
      // inactive.
      byte[] saved = behavior.syncState(true, new byte[700], 0);
      EnemyBehavior loaded = new EnemyBehavior();
      loaded.initSlots();
      loaded.syncState(false, saved, 0);
      assertTrue(loaded.slots[0].active);
      assertFalse(loaded.slots[5].active);
   }

   @Test
   public void adControlShowsBattleAdsOnlyInDangerAndHonoursItsPreset() {
      GAdControl control = new GAdControl();
      control.initData();
      member(0, 0, 100, 100);
      control.actAd(engine, GAdControl.DEF_AD_ENABLE_BATTLE);
      assertFalse(control.isDispAd(GAdControl.DEF_AD_ENABLE_BATTLE));
      // With member 0 at full hp, the battle ad shows only once bit 1 of battleMembers[0][1] is
      // set; preset 2, applied through setAdDispSet, hides it again.
      engine.battleMembers[0][1] = 1 << 1;
      control.actAd(engine, GAdControl.DEF_AD_ENABLE_BATTLE);
      assertTrue(control.isDispAd(GAdControl.DEF_AD_ENABLE_BATTLE));

      control.etcData[GAdControl.DEF_AD_ETCDATA_AD_SETTING] = 2;
      control.setAdDispSet();
      assertFalse(control.isDispAd(GAdControl.DEF_AD_ENABLE_BATTLE));
   }
}
