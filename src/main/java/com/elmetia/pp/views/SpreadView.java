/*
 * Draws a burst of fading particles on a transparent surface layered above the window. Once the
 * surface reports its size, it builds a particle system for that size and loads the scaled
 * particle bitmap. A call to spread then places 300 particles around a centre worked out from the
 * surface width. It starts a background thread that fades them out over 13 frames and then wipes
 * the surface. spread needs surfaceChanged to have run with enabled true first, because the
 * particle list and system stay null until then.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elmetia.pp.R;
import com.elmetia.pp.views.particle.ParticleScale;
import com.elmetia.pp.views.particle.ParticleSystem;
import com.elmetia.pp.views.particle.Particle;
import com.elmetia.pp.views.particle.Point2;
import com.elmetia.pp.util.BitmapUtil;
import lib.display.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpreadView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private Paint p = new Paint();
	private SurfaceHolder holder = null;

	private List<Particle> spreadElements;
	public ParticleScale screenSize;
	private ParticleSystem model;

	public boolean running = false;

	boolean enabled = true;
	int surfaceHeight;

	private Context context;
	
	public SpreadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpreadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		radius = context.getResources().getDimension(R.dimen.pp_78dp);
		margin = context.getResources().getDimension(R.dimen.margin_small);
		elementSize = context.getResources().getDimension(R.dimen.pp_70dp);
		bitmapSize = context.getResources().getDimension(R.dimen.pp_5dp);
		setupSurface();
	}

	private void setupSurface() {
		p.setTextSize(24);
		p.setColor(Color.RED);
		// Keeping the surface above the window with a transparent format means clearing the canvas
		// with CLEAR reveals the content underneath.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		holder = getHolder();
		holder.addCallback(this);
	}

	private void initElements() {
		model = new ParticleSystem(screenSize);
		spreadElements = new ArrayList<Particle>();
		Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pp_spread_element);
		// If decoding fails, the system and empty list still exist, but no bitmap is set on the
		// system.
		if (null == tempBitmap)
			return;
		Bitmap bitmap = BitmapUtil.scaleBitmap(tempBitmap, bitmapSize, bitmapSize);
		model.setBitmap(bitmap);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (enabled) {
			// The width is stored here, and spread uses this value both as the x base and, divided
			// by 1.95, as the y base.
			surfaceHeight = width;
			screenSize = new ParticleScale(width, height);
			initElements();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	private float radius;
	private float margin;
	private float elementSize;
	private float bitmapSize;

	/**
	 * offset shifts every particle vertically, but only when hadFailed is true; otherwise it is
	 * forced to 0.
	 */
	public void spread(boolean hadFailed, int offset) {
		if (!hadFailed) {
			offset = 0;
		}
		Map<Double, Integer> startingPoints = new HashMap<Double, Integer>();
		Map<Double, Integer> endingPoints = new HashMap<Double, Integer>();
		spreadElements.clear();
		while (endingPoints.size() < 300) {
			double angle = Math.random() * 360;
			Integer startingDistance = (int) (radius / 3); // fixed length
			// The end distance falls in the range 0.3·radius to 0.8·radius. For example, with
			// radius 100 the start is 33 and the end is between 30 and 80.
			Integer endingDistance = (int) (Math.random() * (radius / 4 * 2.0F) + radius / 4 * 1.2F); // can vary
			// A repeated random angle is skipped, so the loop runs until there are 300 distinct
			// angles.
			if (endingPoints.containsKey(angle)) {
			} else {
				startingPoints.put(angle, startingDistance);
				endingPoints.put(angle, endingDistance);
				// The y base is width/1.95 plus 48dp minus 30dp, and on KitKat and later the
				// status bar height is added as well.
				int surfaceHeightRevised = (int) (((double) surfaceHeight / 1.95)) + ScreenUtils.dpToPx(context, 48) - ScreenUtils.dpToPx(context, 30);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					surfaceHeightRevised += ScreenUtils.getStatusBarHeight(context);

				Particle ash = new Particle(new Point2((int) (Math.cos(angle) * startingPoints.get(angle)
						+ (double) surfaceHeight - radius + elementSize / 2 - margin),
						(int) (Math.sin(angle) * startingPoints.get(angle) + surfaceHeightRevised
								+ elementSize / 2.2F) + offset),
						new Point2((int) (Math.cos(angle) * endingPoints.get(angle)
								+ (double) surfaceHeight - radius + elementSize / 2 - margin),
								(int) (Math.sin(angle) * endingPoints.get(angle) + surfaceHeightRevised
										+ elementSize / 2.2F) + offset), screenSize);
				spreadElements.add(ash);
			}
		}
		model.setParticles(spreadElements);

		 // The running flag stops a second thread from starting while one is still animating.
		 if(!running){
				running = true;
		 new Thread(this).start();
		 }

	}

	void clearCanvas() {
		Canvas canvas = holder.lockCanvas(null);
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		holder.unlockCanvasAndPost(canvas);
	}

	void animateElements(ParticleSystem model) {
		int steps = 12;
		// v is the total particle-frame count used as the alpha denominator. With 300 particles, v
		// is 3600.
		int v = model.particles.size() * steps;
		for (int i = 0; i < model.particles.size(); i++) {
		}
		// runs steps + 1 frames, the last one fully transparent
		for (int i = 0; i <= steps; i++) {
			try {
				Canvas canvas = holder.lockCanvas(null);
				if (canvas == null) {
					// A null canvas means the surface is unavailable, so the animation ends early
					// and run still calls clearCanvas.
					return;
				}
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				for (int j = 0; j < model.particles.size(); j++) {
					// Alpha falls across frames and slightly across particles within a frame. For
					// example, with 300 particles, i=6 and j=0 gives (1-1800/3600)·255=127, and
					// i=12 gives values of 0 or below, which are clamped to 0.
					int v0 = (int) ((1.0F - (model.particles.size() * i + j) * 1.0F / v) * 255.0F);
					p.setAlpha(v0 <= 0 ? 0 :v0);
					model.particles.get(j).draw(canvas, model.bitmap, p);
				}
				holder.unlockCanvasAndPost(canvas);
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// After an interrupt, the trace is printed and the loop carries on with the next
				// frame.
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void run() {
		while (running) {
			
			// The loop body runs once, because running is reset right after the animation. Then
			// clearCanvas wipes the last frame.
			animateElements(model);
			running = false;
		}
		clearCanvas();
	}

}
