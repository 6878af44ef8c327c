/*
 * Holds per-frame input and party state and draws a simple frame onto a canvas supplied by the
 * caller. Input arrives through keyPressed, keyReleased and the TouchSlots arrays. Within a frame,
 * stepLogic reads keysPressed, drawFrame paints through the CanvasRenderer, and postStep then
 * clears keysPressed, so each key press is seen by one step. pause drops all held keys and
 * touches. reloadLevel replaces the renderer and sets delayFrames. shutdown marks the engine
 * finished and detaches the renderer's canvas.
 */
package syronor.hitpoint.folklorefree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;

import java.util.HashSet;

/**
 * The game's core, stepped and drawn by GameView once per frame. The game's own scenes, rules and
 * art are not part of this program: the frame is a plain placeholder scene built from the engine's
 * state, a solid background and a marker for each held touch.
 */
public class GameEngine {
   /**
    * Ten touch slots in back-buffer pixels. A press marks its slot down and dirty; GameView moves
    * dirty to pending for one frame and spawns the tap effect there.
    */
   public static class TouchSlots {
      public int[] ids = new int[10];
      public int[] xs = new int[10];
      public int[] ys = new int[10];
      public int[] startX = new int[10];
      public int[] startY = new int[10];
      public boolean[] down = new boolean[10];
      public boolean[] prevDown = new boolean[10];
      public boolean[] dirty = new boolean[10];
      public boolean[] pending = new boolean[10];

      TouchSlots() {
         // -1 marks a free slot; drawFrame draws only slots whose id is 0 or more.
         java.util.Arrays.fill(this.ids, -1);
      }

      public void pressSlot(int slot, int id, int x, int y) {
         this.ids[slot] = id;
         // The start point is kept apart from xs and ys, so moveSlot changes only the current
         // point. A press at (100, 50) followed by a move to (140, 50) leaves startX at 100 and xs
         // at 140.
         this.xs[slot] = this.startX[slot] = x;
         this.ys[slot] = this.startY[slot] = y;
         this.down[slot] = true;
         this.dirty[slot] = true;
      }

      public void moveSlot(int slot, int x, int y) {
         this.xs[slot] = x;
         this.ys[slot] = y;
      }

      public void releaseSlot(int slot, int id, int x, int y) {
         // Frees the slot and records where the finger lifted, but leaves down and dirty
         // unchanged; in this class, only cancelSlot clears those two.
         this.ids[slot] = -1;
         this.xs[slot] = x;
         this.ys[slot] = y;
      }

      public void cancelSlot(int slot) {
         // Unlike releaseSlot, keeps the last position but clears down and dirty, so a press that
         // has not yet been handled is dropped.
         this.ids[slot] = -1;
         this.down[slot] = false;
         this.dirty[slot] = false;
      }
   }

   /** Frames the tap effects are held after a reload. */
   private static final int RELOAD_DELAY_FRAMES = 10;

   public CanvasRenderer renderer;
   public TouchSlots touch = new TouchSlots();
   public int startFlags;
   public int delayFrames;
   /** The tap-effect kind ParticleEffect draws; 0 draws none. */
   public int hudLevel = 10;
   public int updatesPerFrame;
   public int updateIndex;
   public boolean finished;
   /** Keys held now, and keys pressed since the last step. */
   public HashSet<Integer> keysHeld = new HashSet<Integer>();
   public HashSet<Integer> keysPressed = new HashSet<Integer>();
   /** Party slots; entries 17-19 are the battle party, -1 when empty. */
   public int[] slotMembers = new int[20];
   /** Per member: index 3 is HP, 43 max HP. */
   public short[][] memberStats = new short[20][44];
   /** Each battle party member's condition flags, one bit per condition (96). */
   public byte[][] battleMembers = new byte[3][12];
   private Canvas backBuffer;
   private Context activity;

   public GameEngine(Canvas backBuffer, Context activity) {
      this.backBuffer = backBuffer;
      this.activity = activity;
      this.renderer = new CanvasRenderer(backBuffer);
      // Every party slot starts empty.
      java.util.Arrays.fill(this.slotMembers, -1);
   }

   /** 0 to n - 1. */
   public int randomInt(int n) {
      return HpLib_Util.randomInt(n - 1);
   }

   public boolean hasState(int kind, byte[] flags, int unused, int state) {
      // Only flags and state are used; kind and the third argument are ignored.
      return HpLib_Util.isFlagOn(flags, state);
   }

   public void keyPressed(int keyCode) {
      // A key goes into both sets. keysHeld loses it on release, but keysPressed keeps it until
      // postStep or pause, so a quick press and release between two steps still reaches stepLogic.
      this.keysHeld.add(keyCode);
      this.keysPressed.add(keyCode);
   }

   public void keyReleased(int keyCode) {
      this.keysHeld.remove(keyCode);
   }

   /** Keys and touches held when the screen is left never see their release. */
   public void pause() {
      this.keysHeld.clear();
      this.keysPressed.clear();
      // Cancels all ten slots, leaving pending and prevDown as they are.
      for (int slot = 0; slot < 10; ++slot) {
         this.touch.cancelSlot(slot);
      }
   }

   /** Nothing restarts here: the view reloads the frame (reloadLevel) on its next draw. */
   public void resume() {
   }

   /** Draws the frame anew on the back buffer and holds the tap effects for a few frames. */
   public void reloadLevel() {
      // The new renderer starts on the back buffer; drawFrame later points it at whatever canvas
      // it is given.
      this.renderer = new CanvasRenderer(this.backBuffer);
      this.delayFrames = RELOAD_DELAY_FRAMES;
   }

   /** One step on this frame's touches and keys: Back ends the game and closes its activity. */
   public void stepLogic() {
      // finished keeps a repeated Back from calling finish again. The cast needs the constructor's
      // Context to be an Activity.
      if (this.keysPressed.contains(KeyEvent.KEYCODE_BACK) && !this.finished) {
         this.finished = true;
         ((Activity) this.activity).finish();
      }
   }

   public void drawFrame(Canvas canvas) {
      // Draws on the canvas passed in, not on the back buffer, by retargeting the shared renderer
      // every frame.
      this.renderer.canvas = canvas;
      // Touch positions are in back-buffer pixels and are divided by scale. With scale 2, a touch
      // at (300, 400) gets a circle of radius 12 centred at (150, 200), and the background covers
      // screenWidth/2 by screenHeight/2.
      int scale = this.renderer.scale;
      this.renderer.setRgb(24, 40, 72);
      this.renderer.fillRect(0, 0, this.renderer.screenWidth / scale, this.renderer.screenHeight / scale);
      this.renderer.setRgb(255, 208, 64);
      for (int slot = 0; slot < 10; ++slot) {
         if (this.touch.ids[slot] >= 0) {
            this.renderer.fillCircle(this.touch.xs[slot] / scale, this.touch.ys[slot] / scale, 12);
         }
      }
   }

   public void postStep() {
      // This must run after stepLogic in a frame; clearing first would hide every press from
      // stepLogic.
      this.keysPressed.clear();
   }

   public void shutdown() {
      // Marks the engine finished, so a later Back is ignored by stepLogic, and drops the
      // renderer's canvas reference.
      this.finished = true;
      this.keysHeld.clear();
      this.renderer.canvas = null;
   }
}
