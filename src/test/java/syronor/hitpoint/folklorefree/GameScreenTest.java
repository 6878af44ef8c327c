/*
 * Robolectric tests of the game activity and its parts, drawn with native graphics so that pixels
 * can be read back. setUp lays the game view out at the back buffer's size, so one frame() (a draw
 * of the view into the screen bitmap) maps buffer pixels to screen pixels one to one. Each frame
 * steps the engine, draws its scene into the back buffer and paints the view. Other tests check
 * the input path from view and activity to the engine, how back and the lifecycle end or reload
 * the game, and some parts on their own: the start screen's timer, rotated drawing and the effect
 * pool's limit.
 */
package syronor.hitpoint.folklorefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {
   private ActivityController<Folklore_Android> controller;
   private Folklore_Android game;
   /**
    * What the view draws each frame, at the back buffer's size, so a point can be checked in both.
    */
   private Bitmap screen;

   @Before
   public void setUp() {
      controller = Robolectric.buildActivity(Folklore_Android.class).setup();
      game = controller.get();
      // a view of the back buffer's size: scale 1, no letterbox
      game.gameView.layout(0, 0, 1136, 640);
      screen = Bitmap.createBitmap(1136, 640, Bitmap.Config.ARGB_8888);
      // the first frame fits the back buffer to the view
      frame();
   }

   private void frame() {
      game.gameView.draw(new Canvas(screen));
   }

   @Test
   public void startScreenGoesOnToTheGameAfterItsTimer() throws InterruptedException {
      // Crashes are collected here so that a crash on another thread can be counted.
      final List<Throwable> crashes = new ArrayList<>();
      Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
      // This handler is installed before the start screen is built, so whatever handler that
      // screen sets is put on top of it.
      Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> crashes.add(ex));
      try {
         Robolectric.buildActivity(SyronorAuthActivity.class).setup();
         Application app = RuntimeEnvironment.getApplication();
         Intent next = null;
         // Polls every 10 ms, for up to about 3 seconds, until the start screen's timer has
         // started the next activity.
         for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
         }
         assertEquals(Folklore_Android.class.getName(), next.getComponent().getClassName());

         // a crash on another thread still reaches the handler that was there before
         Thread worker = new Thread(() -> { throw new IllegalStateException("crash"); });
         worker.start();
         worker.join();
         assertEquals(1, crashes.size());
      } finally {
         // Puts back the previous handler so that later tests do not report into this test's list.
         Thread.setDefaultUncaughtExceptionHandler(before);
      }
   }

   @Test
   public void rotatedBitmapIsDrawnTurnedHalfWay() {
      // A 2×2 white image with a red top-left pixel shows which way it was turned.
      Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
      image.eraseColor(Color.WHITE);
      image.setPixel(0, 0, Color.RED);
      Bitmap out = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
      CanvasRenderer renderer = new CanvasRenderer(new Canvas(out));
      renderer.drawBitmapTransformed(image, 1, 1, 2, 2, renderer.transformRotate, 0, 0, 2, 2, 0);
      assertEquals(Color.WHITE, out.getPixel(1, 1));
      // The image is drawn at (1, 1); its red corner lands at (2, 2), the opposite corner, so it
      // was turned by a half turn about its centre.
      assertEquals(Color.RED, out.getPixel(2, 2));
   }

   @Test
   public void aFullEffectPoolTakesNoMoreEffects() {
      ParticleEffect effects = new ParticleEffect(60, null, null);
      for (int i = 0; i < 50; i++) {
         // spawnEffect returns the slot it used, 0 to 49 in order as the pool fills.
         assertEquals(i, effects.spawnEffect(i, i));
      }
      // Once 50 effects are live it returns 50, an index past the last slot, and no effect is
      // taken.
      assertEquals(50, effects.spawnEffect(0, 0));
   }

   @Test
   public void aFrameStepsTheEngineAndDrawsItsSceneIntoTheView() {
      // A white buffer and a zero count show that the colour and the step both come from this one
      // frame.
      game.gameView.backBuffer.eraseColor(Color.WHITE);
      game.gameEngine.updateIndex = 0;
      frame();
      assertEquals(1, game.gameEngine.updateIndex);
      // The scene's background reaches the screen bitmap unchanged, because the view scales the
      // buffer by 1.
      assertEquals(Color.rgb(24, 40, 72), game.gameView.backBuffer.getPixel(10, 10));
      assertEquals(Color.rgb(24, 40, 72), screen.getPixel(10, 10));
   }

   @Test
   public void aTouchReachesTheEngineAndShowsATapEffectOnTheNextFrame() {
      // effects are held for a few frames after the start's reload
      while (game.gameEngine.delayFrames > 0) {
         frame();
      }
      long now = SystemClock.uptimeMillis();
      game.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
      // The pointer's id and position go into slot 0, which is marked dirty until a frame handles
      // it.
      assertEquals(0, game.gameEngine.touch.ids[0]);
      assertEquals(300, game.gameEngine.touch.xs[0]);
      assertTrue(game.gameEngine.touch.dirty[0]);

      frame();
      assertTrue(game.gameEngine.touch.pending[0]);
      // The tap effect shows red only on the view's drawing; the back buffer keeps the scene's
      // yellow at that point.
      assertEquals(Color.rgb(230, 60, 60), screen.getPixel(300, 200));
      assertEquals(Color.rgb(255, 208, 64), game.gameView.backBuffer.getPixel(300, 200));

      game.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 200, 0));
      // Lifting the pointer frees its slot with the id -1.
      assertEquals(-1, game.gameEngine.touch.ids[0]);
   }

   @Test
   public void keysReachTheEngineAndBackEndsTheGameAndReleasesTheView() {
      // true means the activity handled the key; the engine keeps held keys in a set until they
      // are released.
      assertTrue(game.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
      assertTrue(game.gameEngine.keysHeld.contains(KeyEvent.KEYCODE_DPAD_LEFT));
      game.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
      assertFalse(game.gameEngine.keysHeld.contains(KeyEvent.KEYCODE_DPAD_LEFT));

      game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      // Back does not finish the activity by itself; the game ends on the next frame.
      assertFalse(game.isFinishing());
      frame();
      assertTrue(game.isFinishing());

      // Destroy drops the activity's view and engine, so they are null afterwards.
      controller.pause().stop().destroy();
      assertNull(game.gameView);
      assertNull(game.gameEngine);
   }

   @Test
   public void resumeReloadsTheFrameAndHoldsTapEffects() {
      controller.pause().resume();
      // Pause and resume mark a reload, and the next frame performs it.
      assertTrue(game.gameView.reloadPending);
      frame();
      assertFalse(game.gameView.reloadPending);
      // The reload holds tap effects for 10 frames.
      assertEquals(10, game.gameEngine.delayFrames);

      long now = SystemClock.uptimeMillis();
      game.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
      frame();
      // A tap during the hold leaves the scene's yellow on screen, with no red effect drawn over
      // it.
      assertEquals(Color.rgb(255, 208, 64), screen.getPixel(300, 200));
   }
}
