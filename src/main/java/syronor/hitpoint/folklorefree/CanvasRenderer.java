/*
 * Draws bitmaps, text, lines, circles and rectangles onto an Android Canvas using logical
 * coordinates. Most methods multiply the coordinates by scale (2 by default) and then add
 * offsetX/offsetY, which setOffset stores already scaled. Anchor bit flags move the drawn item so
 * the given point becomes its horizontal or vertical center, or its right or bottom edge. One
 * shared Paint is used by every Paint-based draw, so colour, text size, stroke style and width
 * carry over from one call to the next. drawBitmapTransformed is the common path for region and
 * mirrored blits, and several wrappers scale their position before delegating to it.
 */
package syronor.hitpoint.folklorefree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Region;

public class CanvasRenderer {
   private int[][] stateStack = new int[32][3];
   private int savedCount;
   private int savedDepth;
   /**
    * clipSave fills these four fields with scaled values: clipLeft and clipTop hold the origin,
    * clipRight holds the width and clipBottom holds the height.
    */
   int clipBottom;
   int clipRight;
   int clipLeft;
   int clipTop;
   boolean clipActive;
   public Canvas canvas;
   private Paint paint;
   private int textHeight;
   private int textWidth;
   private int color;
   /**
    * These are bit values tested with & against an anchor argument. Left and top are 0, so they
    * apply whenever neither their horizontal nor vertical counterpart bit is set.
    */
   public int alignLeft;
   public int alignTop;
   public int alignHCenter;
   public int alignVCenter;
   public int alignRight;
   public int alignBottom;
   /**
    * These are transform mode values. The switch in drawBitmapTransformed handles 1, 2 and 3,
    * treats 4 like 2 (a vertical mirror), and draws any other value unmirrored.
    */
   public int transformNormal;
   public int transformFlipX;
   public int transformFlipY;
   public int transformRotate;
   /**
    * Multiplier from logical coordinates to canvas pixels. GameView.updateViewport treats any
    * value other than 2 as a request for a 2272x1280 frame instead of 1136x640.
    */
   public int scale;
   public boolean enabled;
   /**
    * Pixel offsets added after scaling. setOffset multiplies by scale before storing them.
    */
   public int offsetX;
   public int offsetY;
   /**
    * GameView runs transform + 1 logic steps per displayed frame.
    */
   public int transform;
   /**
    * These are reused by every rectangle-based bitmap draw, so each call overwrites the previous
    * call's values.
    */
   private Rect dstRect;
   private Rect srcRect;
   private int limitWidth;
   private int limitHeight;
   /**
    * Fixed at 1136x640, the same size as the back buffer that GameView creates.
    */
   public final int screenWidth;
   public final int screenHeight;
   
   /**
    * The later setAntiAlias(true) call wins, so anti-aliasing ends up enabled.
    */
   public CanvasRenderer(Canvas canvas) {
      this.screenWidth = 1136;
      this.screenHeight = 640;
      this.clipLeft = 0;
      this.clipTop = 0;
      this.clipRight = 0;
      this.clipBottom = 0;
      this.clipActive = false;
      this.transformNormal = 0;
      this.transformFlipX = 1;
      this.transformFlipY = 2;
      this.transformRotate = 3;
      this.scale = 2;
      this.enabled = true;
      this.transform = 0;
      this.canvas = canvas;
      this.paint = new Paint();
      this.paint.setAntiAlias(false);
      this.paint.setAntiAlias(true);
      this.alignLeft = 0;
      this.alignTop = 0;
      this.alignHCenter = 1;
      this.alignVCenter = 2;
      this.alignRight = 4;
      this.alignBottom = 8;
      this.offsetX = 0;
      this.offsetY = 0;
      this.dstRect = new Rect(0, 0, 0, 0);
      this.srcRect = new Rect(0, 0, 0, 0);
      this.scale = 2;
      this.enabled = true;
      this.transform = 0;
      this.savedCount = 0;
      this.savedDepth = 0;
      this.limitWidth = 1136;
      this.limitHeight = 640;
   }
   
   /**
    * Packs the channels into 0xAARRGGBB form. For example, red 255, green 128, blue 0 and alpha
    * 255 give 0xFFFF8000. Values above 255 spill into the neighbouring channel.
    */
   int packArgb(int red, int green, int blue, int alpha) {
      return alpha << 24 | red << 16 | green << 8 | blue << 0;
   }

   /**
    * This has an effect only on API 26 and later, and does nothing on older versions. The clip is
    * applied before save(), so the saved state already contains it. A later setClipRect restore()
    * therefore returns to this clip, and its new clipRect can only narrow inside it. With scale 2,
    * clipSave(10, 20, 100, 50) clips to 20,40 through 220,140.
    */
   public void clipSave(int x, int y, int width, int height) {
	   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
	      x *= this.scale;
	      y *= this.scale;
	      width *= this.scale;
	      height *= this.scale;
	      this.clipLeft = x;
	      this.clipTop = y;
	      this.clipRight = width;
	      this.clipBottom = height;
	      this.canvas.clipRect(x, y, width + x, height + y);
	      this.canvas.save();
	   }
   }

   /**
    * Narrows the clip without pushing a save, so the clip stays until some earlier save is
    * restored. Only the origin is scaled before the width and height are added.
    */
   public void clipOnly(int x, int y, int width, int height) {
	   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
	      x *= this.scale;
	      y *= this.scale;
	      this.canvas.clipRect(x, y, width * this.scale + x, height * this.scale + y);
	      this.clipActive = true;
	   }
   }
   
   /**
    * Stroke width is whatever was last set on the shared paint; drawLine sets it to 1.
    */
   void drawCircleOutline(int x, int y, int radius) {
      x *= this.scale;
      y *= this.scale;
      radius *= this.scale;
      this.paint.setStyle(Style.STROKE);
      this.canvas.drawCircle((float)(this.offsetX + x), (float)(this.offsetY + y), (float)radius, this.paint);
   }
   
   /**
    * Here x, y, width and height are already canvas pixels, and the callers scale them. The src
    * values are bitmap pixels. The anchor shifts use the destination size, and offsets are added
    * only when building dstRect.
    */
   void drawBitmapTransformed(Bitmap bitmap, int x, int y, int width, int height, int transformMode, int srcX, int srcY, int srcWidth, int srcHeight, int anchor) {
      if (bitmap != null) {
         this.srcRect.set(srcX, srcY, srcWidth + srcX, srcHeight + srcY);
         if ((this.alignHCenter & anchor) != 0) {
            x -= width / 2;
         }
   
         if ((this.alignVCenter & anchor) != 0) {
            y -= height / 2;
         }
   
         if ((this.alignBottom & anchor) != 0) {
            y -= height;
         }
   
         if ((this.alignRight & anchor) != 0) {
            x -= width;
         }
   
         // For each mirror, the canvas is negated on an axis and the destination is given in
         // negated coordinates, so the image lands on its intended spot but flipped.
         switch(transformMode) {
         case 1:
            this.canvas.scale(-1.0F, 1.0F);
            // Example: with x = 10, width 20 and offsetX 0, dstRect spans -30..-10. After the x
            // mirror it covers 10..30, reversed left to right.
            this.dstRect.set(-(this.offsetX + x + width), y + this.offsetY, -(x + this.offsetX), this.offsetY + y + height);
            this.canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.paint);
            // The second mirror cancels the first, because (-1)·(-1) = 1. Without it, every later
            // draw on this canvas would be flipped.
            this.canvas.scale(-1.0F, 1.0F);
            break;
         case 2:
            this.canvas.scale(1.0F, -1.0F);
            this.dstRect.set(x + this.offsetX, -(this.offsetY + y + height), x + this.offsetX + width, -(this.offsetY + y));
            this.canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.paint);
            this.canvas.scale(1.0F, -1.0F);
            break;
         case 3:
            int right = x + width;
            int bottom = y + height;
            // Both flips at once: the rectangle is negated on x and y.
            this.canvas.scale(-1.0F, -1.0F);
            this.dstRect.set(-(this.offsetX + right), -(this.offsetY + bottom), -(x + this.offsetX), -(this.offsetY + y));
            this.canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.paint);
            this.canvas.scale(-1.0F, -1.0F);
            break;
         case 0:
         default:
            this.dstRect.set(x + this.offsetX, y + this.offsetY, width + x + this.offsetX, height + y + this.offsetY);
            this.canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.paint);
            break;
         case 4:
            this.canvas.scale(1.0F, -1.0F);
            this.dstRect.set(x + this.offsetX, -(height + y + this.offsetY), width + x + this.offsetX, -(y + this.offsetY));
            this.canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.paint);
            this.canvas.scale(1.0F, -1.0F);
         }
   
      }
   }
   
   /**
    * The position is scaled, but the bitmap is drawn at its own pixel size with a null paint, so
    * the shared paint's colour and alpha do not apply. The anchor shifts use that unscaled bitmap
    * size.
    */
   void drawBitmapAligned(Bitmap bitmap, int x, int y, int anchor) {
      if (bitmap != null) {
         x *= this.scale;
         y *= this.scale;
         if ((this.alignHCenter & anchor) != 0) {
            x -= bitmap.getWidth() / 2;
         }
   
         if ((this.alignVCenter & anchor) != 0) {
            y -= bitmap.getHeight() / 2;
         }
   
         if ((this.alignBottom & anchor) != 0) {
            y -= bitmap.getHeight();
         }
   
         if ((anchor & this.alignRight) != 0) {
            x -= bitmap.getWidth();
         }
   
         this.canvas.drawBitmap(bitmap, (float)(x + this.offsetX), (float)(y + this.offsetY), null);
      }
   }
   
   /**
    * Alpha ranges from 0 to 255. It is set back to 255 afterwards so later paint draws are opaque.
    * This also replaces any alpha that an earlier setArgb put into the paint colour.
    */
   void drawBitmapAlpha(Bitmap bitmap, int x, int y, int anchor, int alpha) {
      if (bitmap != null) {
         x *= this.scale;
         y *= this.scale;
         if ((this.alignHCenter & anchor) != 0) {
            x -= bitmap.getWidth() / 2;
         }
   
         if ((this.alignVCenter & anchor) != 0) {
            y -= bitmap.getHeight() / 2;
         }
   
         if ((this.alignBottom & anchor) != 0) {
            y -= bitmap.getHeight();
         }
   
         if ((anchor & this.alignRight) != 0) {
            x -= bitmap.getWidth();
         }
   
         this.paint.setAlpha(alpha);
         this.canvas.drawBitmap(bitmap, (float)(x + this.offsetX), (float)(y + this.offsetY), this.paint);
         this.paint.setAlpha(255);
      }
   }
   
   /**
    * Stretches the whole bitmap by scale. For example, a 40x30 bitmap at scale 2 fills an 80x60
    * destination that is anchored at the scaled point.
    */
   void drawBitmapScaled(Bitmap bitmap, int x, int y, int anchor) {
      x *= this.scale;
      y *= this.scale;
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      this.drawBitmapTransformed(bitmap, x, y, width * this.scale, height * this.scale, 0, 0, 0, width, height, anchor);
   }
   
   /**
    * The stroke width of 1 and the STROKE style stay on the shared paint for later outline draws.
    */
   void drawLine(int x1, int y1, int x2, int y2) {
      x1 *= this.scale;
      y1 *= this.scale;
      x2 *= this.scale;
      y2 *= this.scale;
      this.paint.setStrokeWidth(1.0F);
      this.paint.setStyle(Style.STROKE);
      this.canvas.drawLine((float)(this.offsetX + x1), (float)(this.offsetY + y1), (float)(this.offsetX + x2), (float)(this.offsetY + y2), this.paint);
   }
   
   /**
    * Copies the width x height region starting at srcX, srcY. It places the region's top-left
    * corner at the scaled point and enlarges it by scale, using a null paint.
    */
   void drawBitmapRegion(Bitmap bitmap, int srcX, int srcY, int width, int height, int transformMode, int x, int y, int anchor) {
      int scale = this.scale;
      x *= scale;
      y *= scale;
      this.srcRect.set(srcX, srcY, width + srcX, height + srcY);
      this.dstRect.set(x + this.offsetX, y + this.offsetY, width * scale + x + this.offsetX, scale * height + y + this.offsetY);
      this.canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
   }
   
   void drawRectOutline(int x, int y, int width, int height) {
      x *= this.scale;
      y *= this.scale;
      this.paint.setStyle(Style.STROKE);
      this.canvas.drawRect((float)(x + this.offsetX), (float)(y + this.offsetY), (float)(x + this.offsetX + width * this.scale), (float)(y + this.offsetY + height * this.scale), this.paint);
   }
   
   /**
    * Only the position is scaled. The region is drawn at its native size, with the mirroring and
    * anchoring done by drawBitmapTransformed.
    */
   void drawBitmapFlipped(Bitmap bitmap, int srcX, int srcY, int width, int height, int transformMode, int x, int y, int anchor) {
      x *= this.scale;
      y *= this.scale;
      this.drawBitmapTransformed(bitmap, x, y, width, height, transformMode, srcX, srcY, width, height, anchor);
   }
   
   /**
    * Alpha is applied through the shared paint and reset to 255 after the draw.
    */
   void drawBitmapAlphaTransformed(Bitmap bitmap, int srcX, int srcY, int width, int height, int transformMode, int x, int y, int anchor, int alpha) {
      x *= this.scale;
      y *= this.scale;
      this.paint.setAlpha(alpha);
      this.drawBitmapTransformed(bitmap, x, y, width, height, transformMode, srcX, srcY, width, height, anchor);
      this.paint.setAlpha(255);
   }
   
   /**
    * The source region keeps width x height bitmap pixels, while the destination is scale times
    * larger.
    */
   void drawBitmapScaledTransform(Bitmap bitmap, int srcX, int srcY, int width, int height, int transformMode, int x, int y, int anchor) {
      x *= this.scale;
      y *= this.scale;
      this.drawBitmapTransformed(bitmap, x, y, width * this.scale, height * this.scale, transformMode, srcX, srcY, width, height, anchor);
   }
   
   /**
    * Canvas.drawText takes a baseline, so adding -ascent makes y the top of the text. textHeight
    * is ascent plus descent. For example, ascent -20 and descent 5 give a height of 25 and a
    * baseline at y + 20. The measurements use the already scaled text size and are kept in
    * textWidth and textHeight.
    */
   void drawText(String text, int x, int y, int anchor) {
      x *= this.scale;
      y *= this.scale;
      this.textWidth = (int)this.paint.measureText(text);
      this.textHeight = -((int)this.paint.ascent()) + (int)this.paint.descent();
      y += -((int)this.paint.ascent());
      if ((this.alignHCenter & anchor) != 0) {
         x -= this.textWidth / 2;
      }
   
      if ((this.alignVCenter & anchor) != 0) {
         y -= this.textHeight / 2;
      }
   
      if ((this.alignBottom & anchor) != 0) {
         y -= this.textHeight;
      }
   
      if ((anchor & this.alignRight) != 0) {
         x -= this.textWidth;
      }
   
      this.paint.setStyle(Style.FILL);
      this.canvas.drawText(text, (float)(x + this.offsetX), (float)(y + this.offsetY), this.paint);
   }
   
   void fillCircle(int x, int y, int radius) {
      x *= this.scale;
      y *= this.scale;
      radius *= this.scale;
      this.paint.setStyle(Style.FILL);
      this.canvas.drawCircle((float)(this.offsetX + x), (float)(this.offsetY + y), (float)radius, this.paint);
   }
   
   void fillRect(int x, int y, int width, int height) {
      x *= this.scale;
      y *= this.scale;
      this.paint.setStyle(Style.FILL);
      this.canvas.drawRect((float)(x + this.offsetX), (float)(y + this.offsetY), (float)(x + this.offsetX + width * this.scale), (float)(y + this.offsetY + height * this.scale), this.paint);
   }
   
   /**
    * On API 26 and later, restore() pops the save pushed by clipSave or by the previous
    * setClipRect. The method then saves again and clips, so each call replaces the previous
    * setClipRect area instead of nesting inside it. This relies on an earlier save being present.
    * Older versions replace the clip directly with Region.Op.REPLACE.
    */
   void setClipRect(int x, int y, int width, int height) {
      x *= this.scale;
      y *= this.scale;
      width *= this.scale;
      height *= this.scale;
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
          this.canvas.restore();
          this.canvas.save();
          this.canvas.clipRect(x, y, width + x, height + y);
      } else {
          this.canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
      }
   }
   
   void setColor(int color) {
      this.color = color;
      this.paint.setColor(color);
   }
   
   void setRgb(int red, int green, int blue) {
      this.setColor(this.packArgb(red, green, blue, 255));
   }
   
   /**
    * Uses the same packing as packArgb but takes the alpha from the caller.
    */
   void setArgb(int red, int green, int blue, int alpha) {
      this.setColor(alpha << 24 | red << 16 | green << 8 | blue << 0);
   }
   
   /**
    * The size is stored in canvas pixels, so text measured later is in scaled pixels.
    */
   void setTextSize(int size) {
      this.paint.setTextSize((float)(size * this.scale));
   }
   
   /**
    * The result is in canvas pixels at the scaled text size and is not divided by scale.
    */
   int measureTextWidth(String text) {
      return (int)this.paint.measureText(text);
   }
   
   void setOffset(int x, int y) {
      this.offsetX = x * this.scale;
      this.offsetY = y * this.scale;
   }
}
