/*
 * A View that owns a 1136x640 back buffer, runs a GameEngine on it from onDraw, and letterboxes
 * the result into the view. Each onDraw throttles to targetFrameMs and rolls the per-slot touch
 * flags. It spawns touch particles in view pixels, runs the engine steps, then blits the buffer
 * and calls invalidate so the loop continues. Touch events are mapped from view pixels to
 * back-buffer pixels using the offset and scale computed by updateViewport, and stored in
 * engine.touch's ten slots, where a negative id marks a free slot. release tears the objects down
 * once the engine reports it has finished.
 */
package syronor.hitpoint.folklorefree;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

class GameView extends View {
   public final int baseWidth = 1136;
   public final int baseHeight = 640;
   public final int altBaseWidth = 960;
   public final int altBaseHeight = 640;
   public boolean paused;
   public boolean reloadPending;
   public long frameWaitTime;
   /**
    * 50 ms per frame, which caps the loop at about 20 frames per second.
    */
   private int targetFrameMs;
   private int tickCount;
   public long lastFrameTime;
   /**
    * Holds each slot's trail position from the previous frame. A value below -1000 (set to -1001)
    * means there is no previous point yet.
    */
   private int[] lastPointerX;
   private int[] lastPointerY;
   public Rect srcRect;
   public Rect dstRect;
   private int viewWidth;
   private int viewHeight;
   public Canvas backCanvas;
   public Bitmap backBuffer;
   private Context context;
   /**
    * Maps back-buffer pixels to view pixels. updateViewport recomputes it from the view size on
    * every frame.
    */
   public float scale;
   public int offsetX;
   public int offsetY;
   public Paint paint;
   public GameEngine engine;
   public boolean disposed;
   private KeyguardManager keyguardManager;
   private ParticleEffect spriteRenderer;
   public boolean pointerInitialized;
   public boolean insetsApplied;
   public boolean wasLocked;
   public boolean redrawPending;
   
   /**
    * Before layout, getWidth and getHeight return 0, and engine is still null at this point. This
    * first updateViewport is therefore provisional, and onDraw recomputes it before any blit.
    * Before API 26 the back buffer is RGB_565, which has no alpha channel.
    */
   public GameView(Context context) {
      super(context);
      this.paused = false;
      this.reloadPending = false;
      this.targetFrameMs = 50;
      this.tickCount = 0;
      this.lastPointerX = new int[10];
      this.lastPointerY = new int[10];
      this.disposed = false;
      this.pointerInitialized = false;
      this.insetsApplied = false;
      this.wasLocked = false;
      this.redrawPending = false;
      this.context = context;
      this.paint = new Paint();
      this.paint.setAntiAlias(true);
      this.backBuffer = Bitmap.createBitmap(1136, 640, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
      this.backCanvas = new Canvas(this.backBuffer);
      this.srcRect = new Rect(0, 0, 1136, 640);
      this.dstRect = new Rect(0, 0, 1136, 640);
      this.scale = 1.0F;
      this.offsetX = 0;
      this.offsetY = 0;
      this.viewWidth = this.getWidth();
      this.viewHeight = this.getHeight();
      this.updateViewport();
      this.engine = new GameEngine(this.backCanvas, context);
      this.keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
      Runtime.getRuntime();
      this.spriteRenderer = new ParticleEffect(50, null, null);
      this.applyLegacyImmersive();
      this.applyInsetsImmersive();
   }
   
   // Letterboxes the back buffer into the view, keeping its aspect ratio.
   private void updateViewport() {
      // The frame and reference sizes depend on the renderer scale. At scale 2 the frame is
      // 1136x640 with a 960x640 reference; any other scale uses a 2272x1280 frame with a 480x320
      // reference.
      int viewW = this.viewWidth;
      int viewH = this.viewHeight;
      int frameW;
      int frameH;
      int refW;
      int refH;
      if (this.engine != null && this.engine.renderer != null && this.engine.renderer.scale != 2) {
         frameW = 2272;
         frameH = 1280;
         refW = 480;
         refH = 320;
      } else {
         frameW = 1136;
         frameH = 640;
         refW = 960;
         refH = 640;
      }
      // The aspect ratios are compared in thousandths. If the view is relatively wider, the frame
      // fits the view height and is centred horizontally; otherwise it fits the width and is
      // centred vertically. Example: a 2400x1080 view gives ratioW 2500 and ratioH 1687. The
      // result is a drawn width of 1917, a left offset of 241 and a scale of 1.6875. Because the
      // test uses the reference ratio rather than the frame's, a 1500x1000 view also fits by
      // height. Its drawn width is 1775 with left at -137, so the frame's sides extend past the
      // view.
      int ratioW = viewW * 1000 / refW;
      int ratioH = viewH * 1000 / refH;
      if (ratioW >= ratioH) {
         int drawW = frameW * viewH / frameH;
         int left = (viewW - drawW) / 2;
         this.dstRect.set(left, 0, drawW + left, frameH * viewH / frameH);
         this.scale = (float)viewH / (float)frameH;
         this.offsetX = left;
         this.offsetY = 0;
      } else {
         int drawH = frameH * viewW / frameW;
         int top = (viewH - drawH) / 2;
         this.dstRect.set(0, top, frameW * viewW / frameW, drawH + top);
         this.scale = (float)viewW / (float)frameW;
         this.offsetX = 0;
         this.offsetY = top;
      }
   }
   
   /**
    * This applies only below API 30. It requires the context to be a Folklore_Android activity.
    * The listener reapplies the same flags whenever the fullscreen bit clears, so system bars that
    * reappear get hidden again.
    */
   public void applyLegacyImmersive() {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
         return;
      }
      Folklore_Android activity = (Folklore_Android) this.context;
      View decorView = activity.getWindow().getDecorView();
      decorView.setSystemUiVisibility(5894);
      decorView.setOnSystemUiVisibilityChangeListener(new android.view.View.OnSystemUiVisibilityChangeListener() {
         @Override
         public void onSystemUiVisibilityChange(int visibility) {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
               decorView.setSystemUiVisibility(5894);
            }
         }
      });
   }
   
   /**
    * On API 30 and later, this hides the status and navigation bars, and a swipe shows them only
    * transiently. onDraw calls it again after a level reload.
    */
   public void applyInsetsImmersive() {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
         Folklore_Android activity = (Folklore_Android) this.context;
         WindowInsetsController controller = activity.getWindow().getDecorView().getWindowInsetsController();
         controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
         controller.setSystemBarsBehavior(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
      }
   }
   
   /**
    * View coordinates become back-buffer pixels: with offsetX 241 and scale 1.6875, a touch at x =
    * 500 maps to (500 - 241) / 1.6875 = 153. A down event takes the first free slot, so if all ten
    * are taken the pointer is ignored. Up and cancel act on the slot whose id matches, or on every
    * slot when at most one pointer remains, so the final lift clears all slots. A move updates
    * each slot whose id matches any of the event's pointers.
    */
   public void handleTouch(MotionEvent event) {
      int action = event.getAction() & MotionEvent.ACTION_MASK;
      int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
      int pointerCount = event.getPointerCount();
      // This runs on every touch so that bars revealed by the gesture are hidden again on older
      // versions.
      this.applyLegacyImmersive();
      int pointer;
      int slot;
      switch(action) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
         slot = 0;
         while(slot < 10) {
            if (this.engine.touch.ids[slot] < 0) {
               this.engine.touch.pressSlot(slot, event.getPointerId(pointerIndex), (int)((event.getX(pointerIndex) - this.offsetX) / this.scale), (int)((event.getY(pointerIndex) - this.offsetY) / this.scale));
               break;
            }
            ++slot;
         }
         break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
         slot = 0;
         while(slot < 10) {
            if (this.engine.touch.ids[slot] == event.getPointerId(pointerIndex) || pointerCount <= 1) {
               this.engine.touch.releaseSlot(slot, event.getPointerId(pointerIndex), (int)((event.getX(pointerIndex) - this.offsetX) / this.scale), (int)((event.getY(pointerIndex) - this.offsetY) / this.scale));
            }
            ++slot;
         }
         break;
      case MotionEvent.ACTION_MOVE:
         pointer = 0;
         while(pointer < pointerCount) {
            for(slot = 0; slot < 10; ++slot) {
               if (this.engine.touch.ids[slot] == event.getPointerId(pointer)) {
                  this.engine.touch.moveSlot(slot, (int)((event.getX(pointer) - this.offsetX) / this.scale), (int)((event.getY(pointer) - this.offsetY) / this.scale));
               }
            }
            ++pointer;
         }
         break;
      case MotionEvent.ACTION_CANCEL:
         slot = 0;
         while(slot < 10) {
            if (this.engine.touch.ids[slot] == event.getPointerId(pointerIndex) || pointerCount <= 1) {
               this.engine.touch.cancelSlot(slot);
            }
            ++slot;
         }
         break;
      case MotionEvent.ACTION_OUTSIDE:
      default:
         return;
      }
   
   }
   
   /**
    * Always returning true keeps the view receiving the rest of each gesture. While engine or its
    * touch state is null, events are consumed and dropped.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (this.engine == null) {
         return true;
      } else if (this.engine.touch == null) {
         return true;
      } else {
         this.handleTouch(event);
         return true;
      }
   }
   
   /**
    * This method drives the game loop on the UI thread. It sleeps for targetFrameMs minus the time
    * since the last frame, clamped to between 1 ms and targetFrameMs. For example, if the last
    * frame was 30 ms ago it sleeps 20 ms; if it was 70 ms ago it sleeps 1 ms.
    */
   @Override
   public void onDraw(Canvas canvas) {
      this.viewWidth = this.getWidth();
      this.viewHeight = this.getHeight();
      boolean locked = this.keyguardManager.isKeyguardLocked();
      if (!this.paused && !locked && this.engine != null) {
         // Cap the frame rate at one frame per targetFrameMs.
         this.frameWaitTime = (long)this.targetFrameMs - (System.currentTimeMillis() - this.lastFrameTime);
         if (this.frameWaitTime >= (long)this.targetFrameMs) {
            this.frameWaitTime = (long)this.targetFrameMs;
         }
         long sleepMs = this.frameWaitTime <= 0L ? 1L : this.frameWaitTime;
         try {
            Thread.sleep(sleepMs);
         } catch (InterruptedException e) {
         }
         this.lastFrameTime = System.currentTimeMillis();
         try {
            // While delayFrames is above zero, no touch effects or trail particles are spawned.
            if (this.engine.delayFrames > 0) {
               this.engine.delayFrames--;
            }
   
            // This rolls the per-slot flags once per frame. prevDown keeps last frame's down and
            // down is cleared. pending becomes true for exactly this frame if dirty was set since
            // the last one, and then dirty is cleared.
            for(int slot = 0; slot < 10; ++slot) {
               this.engine.touch.prevDown[slot] = false;
               if (this.engine.touch.down[slot]) {
                  this.engine.touch.prevDown[slot] = true;
               }
   
               this.engine.touch.down[slot] = false;
               this.engine.touch.pending[slot] = false;
               if (this.engine.touch.dirty[slot]) {
                  this.engine.touch.pending[slot] = true;
                  if (this.engine.delayFrames == 0) {
                     // Touch coordinates are converted back to view pixels, because particles are
                     // drawn directly on the view canvas.
                     this.spriteRenderer.spawnEffect((int)(this.engine.touch.xs[slot] * this.scale) + this.offsetX, (int)(this.engine.touch.ys[slot] * this.scale) + this.offsetY);
                  }
               }
   
               this.engine.touch.dirty[slot] = false;
               int steps;
               // A free slot resets its trail. When the slot is used again, the first frame starts
               // from startX/startY and emits a single particle instead of a streak from an old
               // position.
               if (this.engine.touch.ids[slot] < 0) {
                  this.lastPointerX[slot] = -1001;
                  this.lastPointerY[slot] = -1001;
               } else {
                  steps = 10;
                  if (this.lastPointerX[slot] < -1000) {
                     this.lastPointerX[slot] = this.engine.touch.startX[slot];
                     steps = 1;
                  }
   
                  if (this.lastPointerY[slot] < -1000) {
                     this.lastPointerY[slot] = this.engine.touch.startY[slot];
                     steps = 1;
                  }
   
                  // Example: a move of 90 + 40 = 130 pixels gives 6 particles, a 5-pixel move
                  // gives 1, and a 500-pixel move is capped at 10.
                  int count = steps;
                  if (steps > 1) {
                     // one trail particle per 20 pixels moved, 1 to 10 per frame
                     int distance = (Math.abs(this.engine.touch.xs[slot] - this.lastPointerX[slot]) + Math.abs(this.engine.touch.ys[slot] - this.lastPointerY[slot])) / 20;
                     if (distance < 1) {
                        distance = 1;
                     }
   
                     count = Math.min(distance, 10);
                  }
   
                  if (this.engine.delayFrames == 0) {
                     for(int step = 0; step < count; ++step) {
                        // Particles are spaced evenly, with (step + 1) / count placing the last
                        // one exactly on the current point. With count 4 from x = 0 to x = 80,
                        // they fall at 20, 40, 60 and 80.
                        this.spriteRenderer.spawnParticle(this.offsetX + (int)((float)(this.lastPointerX[slot] + (this.engine.touch.xs[slot] - this.lastPointerX[slot]) * (step + 1) / count) * this.scale), this.offsetY + (int)((float)(this.lastPointerY[slot] + (this.engine.touch.ys[slot] - this.lastPointerY[slot]) * (step + 1) / count) * this.scale), 5);
                     }
                  }
   
                  this.lastPointerX[slot] = this.engine.touch.xs[slot];
                  this.lastPointerY[slot] = this.engine.touch.ys[slot];
               }
            }
   
            this.spriteRenderer.update();
            // The reload runs here at the start of a frame, on the drawing thread, before the
            // logic steps. System bars are hidden again afterwards.
            if (this.reloadPending) {
               this.engine.reloadLevel();
               this.reloadPending = false;
               this.applyInsetsImmersive();
            }
   
            // Logic runs transform + 1 times per displayed frame, but the scene is drawn only on
            // the first pass, so transform 1 advances two steps per frame.
            this.engine.updatesPerFrame = this.engine.renderer.transform + 1;
            this.engine.updateIndex = 0;
   
            while(true) {
               if (this.engine.updateIndex >= this.engine.updatesPerFrame) {
                  break;
               }
   
               this.engine.stepLogic();
               if (this.engine.updateIndex == 0) {
                  this.engine.drawFrame(this.backCanvas);
               }
   
               this.engine.postStep();
               ++this.engine.updateIndex;
            }
         } catch (Exception e) {
         } finally {
            try {
               // Clearing to black fills the letterbox bars around the scaled frame.
               canvas.drawColor(Color.BLACK);
               if (this.backBuffer != null) {
                  // The viewport is recomputed with the size read at the top of onDraw, so view
                  // resizes take effect on the next blit.
                  this.updateViewport();
                  if (this.scale == 1.0F) {
                     canvas.drawBitmap(this.backBuffer, (float)this.offsetX, (float)this.offsetY, null);
                  } else {
                     this.paint.setFilterBitmap(true);
                     canvas.drawBitmap(this.backBuffer, this.srcRect, this.dstRect, this.paint);
                  }
               }
   
               try {
                  // Particles are drawn over the game in view pixels, with their size scaled by 2
                  // * scale.
                  this.spriteRenderer.draw(canvas, this.engine.hudLevel, this.context, 2.0F * this.scale);
               } catch (Exception e) {
               }
               this.redrawPending = false;
               // Requesting another draw is what makes the loop continuous.
               this.invalidate();
            } catch (Exception e) {
            }
         }
   
         return;
   
      }
      
      // Paused, locked or released: wait and poll again
      try {
         Thread.sleep(100L);
      } catch (InterruptedException e) {
      }
      
      this.invalidate();
   }
   
   /**
    * Engine shutdown may not finish at once. Only when engine.finished is true are the references
    * dropped and disposed set; otherwise everything stays in place and release can be called
    * again. Once engine is null, onTouchEvent ignores all input.
    */
   public void release() {
      if (this.engine != null) {
         this.engine.shutdown();
         if (this.engine.finished) {
            this.paint = null;
            if (this.spriteRenderer != null) {
               this.spriteRenderer.release();
            }
   
            this.spriteRenderer = null;
            this.keyguardManager = null;
            this.srcRect = null;
            this.dstRect = null;
            this.backCanvas = null;
            this.context = null;
            this.engine = null;
            this.disposed = true;
            this.backBuffer = null;
         }
      }
   }
}
