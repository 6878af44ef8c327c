/*
 * Runs two small particle systems drawn onto a Canvas. Dots live in arrays sized by the caller,
 * stored in 16.16 fixed point with a random velocity and a frame countdown. Effects are up to 50
 * sprites at fixed positions that step through a horizontal sheet of square frames as their life
 * counts down. Callers spawn with spawnParticle and spawnEffect, advance one frame with update,
 * and render with draw. draw loads the dot and sheet bitmaps whenever it sees a new non-zero kind.
 * release nulls the bitmaps and the dot arrays, which ends the object's use.
 */
package syronor.hitpoint.folklorefree;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.game.ResourceIds;

import java.util.Random;

public class ParticleEffect {
	private int capacity;
	public int[] posX = new int[50];
	public int[] posY = new int[50];
	public int[] life = new int[50];
	public Bitmap[] dotBitmaps = new Bitmap[6];
	public Bitmap dotBitmap;
	public Bitmap sheetBitmap;
	private Paint paint;
	/**
	 * -1 means nothing is loaded yet, so the first draw with a non-zero kind always loads bitmaps.
	 */
	private int loadedKind;
	protected Random random;
	public Rect srcRect;
	public Rect dstRect;
	public int[] xFixed;
	public int[] yFixed;
	public int[] velX;
	public int[] velY;
	public int[] remainingFrames;

	/**
	 * capacity sizes only the dot arrays; the effect arrays are fixed at 50.
	 */
	ParticleEffect(int capacity, Bitmap dotBitmap, Bitmap sheetBitmap) {
		this.xFixed = new int[capacity];
		this.yFixed = new int[capacity];
		this.velX = new int[capacity];
		this.velY = new int[capacity];
		this.remainingFrames = new int[capacity];
		this.capacity = capacity;
		this.dotBitmap = dotBitmap;
		this.sheetBitmap = sheetBitmap;
		this.paint = new Paint();
		this.paint.setAntiAlias(false);
		this.loadedKind = -1;
		this.random = new Random();
		this.random.setSeed(System.currentTimeMillis());
		this.srcRect = new Rect(0, 0, 0, 0);
		this.dstRect = new Rect(0, 0, 0, 0);
	}

	/**
	 * Returns the slot used, or 50 when every effect slot is busy.
	 */
	public int spawnEffect(int x, int y) {
		int j;
		for (j = 0; j < 50; j++) {
			// A slot is free once its life has counted down to zero or below.
			if (life[j] <= 0) {
				posX[j] = x;
				posY[j] = y;
				// After one update, life is 6, which draw maps to sheet frame 0; life 1 maps to
				// frame 5.
				life[j] = 7;
				break;
			}
		}
		return j;
	}

	public void draw(Canvas canvas, int kind,
			Context context, float scale) {
		float drawScale = scale;
		// The scale is raised to at least 1.0, so effects are never drawn smaller than a sheet
		// frame.
		if (scale <= 1.0F)
			drawScale = 1.0F;
		// Kind 0 draws nothing and keeps whatever bitmaps are already loaded.
		if (kind == 0)
			return;
		Resources resources = null;
		// Reload the dot image and explosion sheet when the effect kind changes
		if (this.loadedKind != kind) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 decodes the images without an alpha channel.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			this.loadedKind = kind;
			this.dotBitmaps[0] = null;
			this.sheetBitmap = null;
			int sheetId;
			switch (kind) {
			// Any kind not listed below uses the same images as kinds 90 and 100.
			default:
				this.dotBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), ResourceIds.dotKind90, opt);
				resources = context.getResources();
				sheetId = ResourceIds.sheetKind90;
				break;
			case 10:
			case 20:
				this.dotBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), ResourceIds.dotKind10, opt);
				resources = context.getResources();
				sheetId = ResourceIds.sheetKind10;
				break;
			case 90:
			case 100:
				this.dotBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), ResourceIds.dotKind90, opt);
				resources = context.getResources();
				sheetId = ResourceIds.sheetKind90;
				break;
			case 30:
			case 40:
				this.dotBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), ResourceIds.dotKind30, opt);
				resources = context.getResources();
				sheetId = ResourceIds.sheetKind30;
				break;
			case 50:
			case 60:
				this.dotBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), ResourceIds.dotKind50, opt);
				resources = context.getResources();
				sheetId = ResourceIds.sheetKind50;
				break;
			case 70:
			case 80:
				this.dotBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), ResourceIds.dotKind70, opt);
				resources = context.getResources();
				sheetId = ResourceIds.sheetKind70;
			}
			this.sheetBitmap = BitmapFactory.decodeResource(resources, sheetId, opt);
		}
		this.paint.setFilterBitmap(true);
		for (int i = 0; i < this.capacity; i++)
			if (this.remainingFrames[i] != 0) {
				this.paint.setAlpha(255);
				// Positions are fixed point, so shifting right by 16 gives whole pixels.
				// Subtracting half the bitmap size centres the dot.
				canvas.drawBitmap(this.dotBitmaps[0],
						(this.xFixed[i] >> 16)
						- this.dotBitmaps[0].getWidth() / 2,
						(this.yFixed[i] >> 16)
						- this.dotBitmaps[0].getHeight() / 2,
						this.paint);
			}
		this.paint.setAlpha(255);
		for (int i = 0; i < 50; i++)
			if (this.life[i] != 0) {
				// Frames are squares whose side equals the sheet height, laid side by side. For
				// example, height 32 and life 4 select x from 64 to 96.
				this.srcRect.set(this.sheetBitmap.getHeight()
						* (6 - this.life[i]), 0,
						this.sheetBitmap.getHeight()
						* (6 - this.life[i])
						+ this.sheetBitmap.getHeight(),
						this.sheetBitmap.getHeight());
				// The destination is a square of side height*drawScale centred on the effect. drawScale
				// is at least 1.0, so height 32 with scale 2.0 gives 64x64.
				this.dstRect.set(this.posX[i]
						- (int) (this.sheetBitmap.getHeight()
								* drawScale / 2.0F),
								this.posY[i]
										- (int) (this.sheetBitmap.getHeight()
												* drawScale / 2.0F),
												this.posX[i] + (int) (this.sheetBitmap
														.getHeight()
														* drawScale / 2.0F),
														this.posY[i] + (int) (this.sheetBitmap
																.getHeight()
																* drawScale / 2.0F));
				canvas.drawBitmap(this.sheetBitmap, this.srcRect,
						this.dstRect, this.paint);
			}
	}

	public int spawnParticle(int x, int y, int lifeFrames) {
		int j;
		for (j = 0; j < this.capacity; j++) {
			// Live particles are skipped; a slot with zero or fewer frames left is reused.
			if (this.remainingFrames[j] > 0)
				continue;
			// Stored in 16.16 fixed point, so x 10 becomes 655360.
			this.xFixed[j] = (x << 16);
			this.yFixed[j] = (y << 16);
			// Masking to 17 bits gives 0 to 131071, and subtracting 65536 leaves -65536 to 65535.
			// That is just under one pixel per frame in either direction.
			this.velX[j] = ((random.nextInt() & 0x1FFFF) - 65536);
			this.velY[j] = ((random.nextInt() & 0x1FFFF) - 65536);
			this.remainingFrames[j] = lifeFrames;
			break;
		}
		// Returns the slot used, or capacity when every slot is busy.
		return j;
	}

	public void update() {
		for (int j = 0; j < this.capacity; j++) {
			// A live particle moves by its velocity, then its remaining frames drop by one.
			if (this.remainingFrames[j] != 0) {
				this.xFixed[j] += this.velX[j];
				this.yFixed[j] += this.velY[j];
				for (int i = 0; i < this.capacity; i++) {
					int frames = this.remainingFrames[i];
				}
				this.remainingFrames[j] -= 1;
			}
		}
		// Effect life stops at zero, which spawnEffect treats as free and draw skips.
		for (int i = 0; i < 50; i++)
			if (this.life[i] > 0)
				this.life[i] -= 1;
	}

	/**
	 * The effect arrays posX, posY and life, and remainingFrames, are not touched here.
	 */
	public void release() {
		for (int i = 0; i < 6; i++)
			this.dotBitmaps[i] = null;
		this.dotBitmap = null;
		this.sheetBitmap = null;
		this.paint = null;
		this.xFixed = null;
		this.yFixed = null;
		this.velX = null;
		this.velY = null;
		this.srcRect = null;
		this.dstRect = null;
	}
	
}
