/*
 * Draws a green outlined box over a photo and lets one finger resize or drag it. onTouch
 * classifies each DOWN against the last drawn rect as a corner, edge or inner zone, and a sticky
 * flag keeps later MOVE and UP events in that mode. Each MOVE becomes a clamped delta handed to a
 * worker Runnable on a new thread, which changes x, y, boxWidth and boxHeight under the view's
 * monitor and posts the view to the handler for invalidation. onDraw, under the same monitor,
 * rebuilds rect, which onTouch reads, so the view must draw once before touches are classified.
 */
package com.selrovio.doctor.widget.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selrovio.doctor.activity.RectPhoto;

/**
 * 可以画矩形的ImageView
 * 作为图层来画矩形
 */
public class DrawImageView extends ImageView implements View.OnTouchListener {
	/**
	 * Stroke paint for the box outline, configured once in the constructor and used by onDraw.
	 */
	Paint paint;
	Paint paintoutarea;
	/**
	 * Finger position that the next MOVE delta is measured from; DOWN sets it and each MOVE resets
	 * it, keeping the fractional remainder.
	 */
	float baseX;
	float baseY;
	/**
	 * x, y are the box's top-left corner; boxWidth and boxHeight start at 200 too.
	 */
	int x = 200;
	int y = 200;
	int boxWidth;
	int boxHeight;
	/**
	 * Gesture-mode flags: isscalecorner, isscalearound and isscalecenter stay true from DOWN until
	 * UP, so a finger that drifts out of its zone keeps the same mode; the per-corner and per-edge
	 * flags pick which side the workers change.
	 */
	boolean isscalecorner;
	boolean isscalearound;
	boolean isscalecenter;
	boolean islefttopscale;
	boolean isrighttopscale;
	boolean isleftbottomscale;
	boolean isrightbottomscale;
	boolean isleftscale;
	boolean istopscale;
	boolean isrightscale;
	boolean isbottomscale;
	/**
	 * Box last drawn by onDraw, in view coordinates; every hit test in onTouch and in the workers
	 * reads it.
	 */
	public Rect rect;
	Context context;
	AttributeSet attrs;
	ImageView leftview;
	
	/**
	 * Sets the initial 200 by 200 size, clears all gesture flags and registers the view as its own
	 * touch listener.
	 */
	public DrawImageView(Context context , AttributeSet attrs) {
		super(context,attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#00ff00"));
		paint.setStyle(Paint.Style.STROKE);//空心矩形框
		paint.setStrokeWidth(3);
		// setAlpha after setColor replaces the colour's alpha, so the outline is drawn at alpha
		// 100 of 255.
		paint.setAlpha(100);
		paintoutarea = new Paint();
		paintoutarea.setAntiAlias(true);
		paintoutarea.setColor(Color.parseColor("#7e000000"));
		paintoutarea.setStyle(Paint.Style.FILL);
		paintoutarea.setAlpha(180);
		boxWidth  = 200;
		boxHeight  = 200;
		isscalecorner = false;
		isscalearound = false;
		isscalecenter = false;
		islefttopscale = false;
		isrighttopscale = false;
		isleftbottomscale = false;
		isrightbottomscale = false;
		isleftscale = false;
		istopscale = false;
		isrightscale = false;
		isbottomscale = false;
		this.context = context;
		this.attrs = attrs;
		// The view is its own listener, so onTouch sees each event before ImageView's own touch
		// handling.
		setOnTouchListener(this);
	}
    
	/**
	 * Created while the view is constructed, so it is bound to the looper of the constructing
	 * thread; workers post here so that invalidate runs on that thread and not on theirs.
	 */
	private Handler handler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
            // Each worker puts the view to redraw in msg.obj.
            View view = (View)msg.obj;
            view.invalidate();
            super.handleMessage(msg); 
        } 
    };
	/**
	 * synchronized takes the same monitor as the worker threads, so the size is never read while a
	 * worker is halfway through changing it.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Clips the box to 0..RectPhoto.width and 0..RectPhoto.height. For example, x = -30 gives
		// left 0. The result is overwritten below, so only boxWidth and boxHeight reach the drawn box.
		int lx = x;
		int ty = y;
		int rx = x+boxWidth;
		int by = y+boxHeight;
		if (lx < 0) {
			if (ty < 0) {
				if (rx < RectPhoto.width) {
					if (by < RectPhoto.height) {
						rect = new Rect(0,0,rx,by);
					}
					else {
						rect = new Rect(0,0,rx,RectPhoto.height);
					}
				}
				else {
					if (by < RectPhoto.height) {
						rect = new Rect(0, 0, RectPhoto.width, by);
					}
					else {
						rect = new Rect(0, 0, RectPhoto.width,RectPhoto.height);
					}
				}
			}
			else {
				if (rx < RectPhoto.width) {
					if (by < RectPhoto.height) {
						rect = new Rect(0,ty,rx,by);
					}
					else {
						rect = new Rect(0,ty,rx,RectPhoto.height);
					}
				}
				else {
					if (by < RectPhoto.height) {
						rect = new Rect(0, ty, RectPhoto.width, by);
					}
					else {
						rect = new Rect(0, ty, RectPhoto.width,RectPhoto.height);
					}
				}
			}
		}
		else {
			if (ty < 0) {
				if (rx < RectPhoto.width) {
					if (by < RectPhoto.height) {
						rect = new Rect(lx,0,rx,by);
					}
					else {
						rect = new Rect(lx,0,rx,RectPhoto.height);
					}
				}
				else {
					if (by < RectPhoto.height) {
						rect = new Rect(lx, 0, RectPhoto.width, by);
					}
					else {
						rect = new Rect(lx, 0, RectPhoto.width,RectPhoto.height);
					}
				}
			}
			else {
				if (rx < RectPhoto.width) {
					if (by < RectPhoto.height) {
						rect = new Rect(lx,ty,rx,by);
					}
					else {
						rect = new Rect(lx,ty,rx,RectPhoto.height);
					}
				}
				else {
					if (by < RectPhoto.height) {
						rect = new Rect(lx, ty, RectPhoto.width, by);
					}
					else {
						rect = new Rect(lx, ty, RectPhoto.width,RectPhoto.height);
					}
				}
			}
		}
		//矩形框最终以图层中心为中心绘制
		rect = new Rect(RectPhoto.width/2 - boxWidth/2, RectPhoto.height/2 - boxHeight/2, RectPhoto.width/2 + boxWidth/2, RectPhoto.height/2 + boxHeight/2);
		// Worked example: RectPhoto.width 1080, height 1920 and a 200 by 200 box give (440, 860,
		// 640, 1060). Integer halving drops odd pixels, so a width of 201 is drawn 200 wide.
		canvas.drawRect(rect, paint);		
	}

	/**
	 * Returns true to consume the event while a zone matches or a gesture is active, and false
	 * otherwise. Corner zones are tested first, then edge bands, then the inner area, so a point
	 * near a corner is never taken as an edge.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		//四个角
		if(event.getX() >= rect.left-20 && event.getX() <= rect.left+20 && event.getY() >= rect.top-20 && event.getY() <= rect.top+20
		  || event.getX() <= rect.right+20 && event.getX() >= rect.right-20 && event.getY() >= rect.top-20 && event.getY() <= rect.top+20
		  || event.getX() <= rect.right+20 && event.getX() >= rect.right-20 && event.getY() <= rect.bottom+20 && event.getY() >= rect.bottom-20
		  || event.getX() >= rect.left-20 && event.getX() <= rect.left+20 && event.getY() <= rect.bottom+20 && event.getY() >= rect.bottom-20 
		  || isscalecorner == true) {
			// If the box is small enough for corner squares to overlap, several tests below can
			// match, and the last one that matches wins.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				baseX = event.getX();
				baseY = event.getY();
				isscalecorner = true;
				if (event.getX() >= rect.left-20 && event.getX() <= rect.left+20 && event.getY() >= rect.top-20 && event.getY() <= rect.top+20) {
					islefttopscale = true;
					isrighttopscale = false;
					isrightbottomscale = false;
					isleftbottomscale = false;
				}
				if (event.getX() <= rect.right+20 && event.getX() >= rect.right-20 && event.getY() >= rect.top-20 && event.getY() <= rect.top+20) {
					isrighttopscale = true;
					islefttopscale = false;
					isrightbottomscale = false;
					isleftbottomscale = false;
				}
				if (event.getX() <= rect.right+20 && event.getX() >= rect.right-20 && event.getY() <= rect.bottom+20 && event.getY() >= rect.bottom-20) {
					isrightbottomscale = true;
					islefttopscale = false;
					isrighttopscale = false;
					isleftbottomscale = false;
				}
				if (event.getX() >= rect.left-20 && event.getX() <= rect.left+20 && event.getY() <= rect.bottom+20 && event.getY() >= rect.bottom-20) {
					isleftbottomscale = true;
					islefttopscale = false;
					isrighttopscale = false;
					isrightbottomscale = false;
				}
			}
			// The delta is taken from the previous event. baseX and baseY are then reset, less the
			// fraction the worker truncates, so each MOVE applies only its own increment and slow
			// steps still add up.
			if (event.getAction() == MotionEvent.ACTION_MOVE && isscalecorner == true) {
				float capX = event.getX() - baseX;
				float capY = event.getY() - baseY;
				if (this.islefttopscale == true) {
					// Minimum-size guard: once the box is under 120 wide or high, deltas
					// that would shrink it further are zeroed. For example, with boxWidth = 110, a capX of
					// +5 becomes 0.
					if (boxWidth < 120) {
						if (capX > 0) {
							capX = 0;
						}
					}
					if (boxHeight < 120) {
						if (capY > 0) {
							capY = 0;
						}
					}
				}
				else if (this.isrighttopscale == true) {
					// For the right-top corner, shrinking means a leftward move (negative capX) or
					// a downward one (positive capY), so those signs are the ones zeroed; the
					// other corners mirror this.
					if (boxWidth < 120) {
						if (capX < 0) {
							capX = 0;
						}
					}
					if (boxHeight < 120) {
						if (capY > 0) {
							capY = 0;
						}
					}
				}
				else if (this.isrightbottomscale == true) {
					if (boxWidth < 120) {
						if (capX < 0) {
							capX = 0;
						}
					}
					if (boxHeight < 120) {
						if (capY < 0) {
							capY = 0;
						}
					}
				}
				else if (this.isleftbottomscale == true) {
					if (boxWidth < 120) {
						if (capX > 0) {
							capX = 0;
						}
					}
					if (boxHeight < 120) {
						if (capY < 0) {
							capY = 0;
						}
					}
				}
				
				// The geometry change runs on a new thread, under the view's lock that onDraw also
				// takes. The redraw comes back through the handler.
				AnimThread1 animThread = new AnimThread1(this,capX,capY,event.getX(),event.getY());
				Thread thread = new Thread(animThread);
				thread.start();
				
				// Worked example: baseX 100 and an event at 102.7 give capX 2.7; the worker
				// applies 2, baseX becomes 102.0, and the next event at 103.5 yields 1.5.
				baseX = event.getX() - capX % 1;
				baseY = event.getY() - capY % 1;
			}
			// UP ends the gesture so the next DOWN is classified afresh; the per-corner flags keep
			// their values until the next corner DOWN sets them.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				isscalecorner = false;
			}
		}
		//上下左右四条边线
		else if ((event.getX() > rect.left+20 && event.getX() < rect.right-20 && event.getY() > rect.top-20 && event.getY() < rect.top+20)
				|| (event.getX() > rect.left-20 && event.getX() < rect.left+20 && event.getY() > rect.top+20 && event.getY() < rect.bottom-20)
				|| (event.getX() > rect.right-20 && event.getX() < rect.right+20 && event.getY() > rect.top+20 && event.getY() < rect.bottom-20)
				|| (event.getX() > rect.left+20 && event.getX() < rect.right-20 && event.getY() > rect.bottom-20 && event.getY() < rect.bottom+20)
				|| isscalearound == true) {
			
			// Edge bands run 20 px on either side of an edge but stop 20 px short of each corner,
			// using strict comparisons.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				baseX = event.getX();
				baseY = event.getY();
				isscalearound = true;
				if (event.getX() > rect.left+20 && event.getX() < rect.right-20 && event.getY() > rect.top-20 && event.getY() < rect.top+20) {
					isleftscale = false;
					istopscale = true;
					isrightscale = false;
					isbottomscale = false;
				}
				if (event.getX() > rect.left-20 && event.getX() < rect.left+20 && event.getY() > rect.top+20 && event.getY() < rect.bottom-20) {
					isleftscale = true;
					istopscale = false;
					isrightscale = false;
					isbottomscale = false;
				}
				if (event.getX() > rect.right-20 && event.getX() < rect.right+20 && event.getY() > rect.top+20 && event.getY() < rect.bottom-20) {
					isleftscale = false;
					istopscale = false;
					isrightscale = true;
					isbottomscale = false;
				}
				if (event.getX() > rect.left+20 && event.getX() < rect.right-20 && event.getY() > rect.bottom-20 && event.getY() < rect.bottom+20) {
					isleftscale = false;
					istopscale = false;
					isrightscale = false;
					isbottomscale = true;
				}

			}
			if (event.getAction() == MotionEvent.ACTION_MOVE && isscalearound == true) {
				float capX = event.getX() - baseX;
				float capY = event.getY() - baseY;
				if (this.isleftscale == true) {
					// Zeroing both deltas makes the worker's loop condition false, so no geometry
					// change or redraw is queued for this event.
					if (boxWidth < 120) {
						if (capX > 0) {
							capX = 0;
							capY = 0;
						}
					}
				}
				else if (this.isrightscale == true) {
					if (boxWidth < 120) {
						if (capX < 0) {
							capX = 0;
							capY = 0;
						}
					}
				}
				else if (this.istopscale == true) {
					if (boxHeight < 120) {
						if (capY > 0) {
							capY = 0;
						}
					}
				}
				else if (this.isbottomscale == true) {
					if (boxHeight < 120) {
						if (capY < 0) {
							capY = 0;
						}
					}
				}
				AnimThread2 animThread = new AnimThread2(this,capX,capY,event.getX(),event.getY());
				Thread thread = new Thread(animThread);
				thread.start();
				baseX = event.getX() - capX % 1;
				baseY = event.getY() - capY % 1;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				isscalearound = false;
			}
			
		}
		//中间区域
		else if((event.getX() >= rect.left-20 && event.getX() <= rect.right+20 && event.getY() >= rect.top-20 && event.getY() <= rect.bottom+20) || isscalecenter == true){
				//判断是否是中间区域内的拖动
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Corner and edge zones are tested first, so this branch is reached for points
				// farther than 20 px inside the box, or while a drag is already active.
				isscalecenter = true;
				baseX = event.getX();
				baseY = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE && isscalecenter == true) {
				float capX = event.getX() - baseX;
				float capY = event.getY() - baseY;
				baseX = event.getX() - capX % 1;
				baseY = event.getY() - capY % 1;
				// Fractions are truncated, and the base keeps the truncated part, so slow 0.5 px
				// steps still move the box every second event. If both deltas are 0, the loop
				// never runs.
				AnimThread animThread = new AnimThread(this,(int)capX,(int)capY);
				Thread thread = new Thread(animThread);
				thread.start();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				isscalecenter = false;
			}
		}
		else {
			// Not consumed, so the event goes on to other handlers.
			return false;
		}
		return true;		
	}
	/**
	 * Drag worker: shifts x and y by whole-pixel deltas and queues a redraw.
	 */
	class AnimThread implements Runnable{
		private int distanceX;
		private int distanceY;
		private View view;
		public AnimThread(View view,int distanceX,int distanceY){			
			this.distanceX = distanceX;
			this.distanceY = distanceY;
			this.view = view;
		}
		@Override
		public void run(){
			synchronized (DrawImageView.this) {
			// The body zeroes both distances, so the loop runs at most once and serves only as the
			// non-zero test.
			while (distanceX != 0 || distanceY != 0){
					x = x + distanceX;
					y = y + distanceY;
				distanceX = 0;
				distanceY = 0;
				try {
					// A fresh Message each time; sendMessage queues it on the handler's looper, so
					// invalidate runs later on that thread.
					Message msg = new Message();  
	                msg.obj = this.view; 
	                handler.sendMessage(msg);
				} catch(Exception e){
					}
				
			}
			}
		}
	}
	
	/**
	 * Corner worker: the float deltas are cast to int when applied, which truncates toward zero,
	 * so -2.7 becomes -2.
	 */
	class AnimThread1 implements Runnable{
		private float distanceX;
		private float distanceY;
		private float newx;
		private float newy;
		private View view;
		public AnimThread1(View view,float distanceX,float distanceY,float newx,float newy){			
			this.distanceX = distanceX;
			this.distanceY = distanceY;
			this.newx = newx;
			this.newy = newy;
			this.view = view;
		}
		@Override
		public void run(){
			synchronized (DrawImageView.this) {
			// The mode flags and rect are read when this runs, not when the worker was created.
			// Each of the four tests is independent, so more than one can change the box for the
			// same delta.
			while (distanceX != 0 || distanceY != 0){
				// Moving the top-left corner shifts the origin and shrinks the size by the same
				// amount, so the opposite corner stays fixed. For example, x = 200, boxWidth = 200 and dx
				// = 10 give x = 210, boxWidth = 190, and the right edge stays at 400.
				if ((newx >= rect.left-20 && newx <= rect.left+20 && newy >= rect.top-20 && newy <= rect.top+20) || islefttopscale == true) {
					x = x + (int)distanceX;
					y = y + (int)distanceY;
					boxWidth = boxWidth - (int)distanceX;
					boxHeight = boxHeight - (int)distanceY;
				}
				// Keeps the left and bottom edges fixed: y 200, height 200 and dy -10 give y 190
				// and height 210, with the bottom still at 400.
				if ((newx <= rect.right+20 && newx >= rect.right-20 && newy >= rect.top-20 && newy <= rect.top+20) || isrighttopscale == true) {
					y = y + (int)distanceY;
					boxWidth = boxWidth + (int)distanceX;
					boxHeight = boxHeight - (int)distanceY;
				}
				// Right-bottom leaves the origin alone and only grows or shrinks the size.
				if ((newx <= rect.right+20 && newx >= rect.right-20 && newy <= rect.bottom+20 && newy >= rect.bottom-20) || isrightbottomscale == true) {
					boxWidth = boxWidth + (int)distanceX;
					boxHeight = boxHeight + (int)distanceY;
				}
				// Keeps the right and top edges fixed by moving x and shrinking width by the same
				// amount, while height follows dy.
				if ((newx >= rect.left-20 && newx <= rect.left+20 && newy <= rect.bottom+20 && newy >= rect.bottom-20) || isleftbottomscale == true) {
					x = x + (int)distanceX;
					boxWidth = boxWidth - (int)distanceX;
					boxHeight = boxHeight + (int)distanceY;
				}
				distanceX = 0;
				distanceY = 0;
				try {
					Message msg = new Message();  
	                msg.obj = this.view; 
	                handler.sendMessage(msg);
				} catch(Exception e){
					}
				
			}
			}
		}
	}
	
	/**
	 * Resizes from a single edge by one delta. Left and top edges move the origin, while right and
	 * bottom change only boxWidth or boxHeight.
	 */
	class AnimThread2 implements Runnable{
		private float distanceX;
		private float distanceY;
		private float newx;
		private float newy;
		private View view;
		public AnimThread2(View view,float distanceX,float distanceY,float newx,float newy){			
			this.distanceX = distanceX;
			this.distanceY = distanceY;
			this.newx = newx;
			this.newy = newy;
			this.view = view;
		}
		@Override
		public void run(){
			synchronized (DrawImageView.this) {
			// As in the other workers, the body zeroes both distances, so this runs at most once
			// per delta.
			while (distanceX != 0 || distanceY != 0){
				// Top edge: y 200, height 200 and dy 15 give y 215 and height 185, so the bottom
				// stays at 400.
				if ((newx > rect.left+20 && newx < rect.right-20 && newy > rect.top-20 && newy < rect.top+20) || istopscale == true) {
					y = y + (int)distanceY;
					boxHeight = boxHeight - (int)distanceY;
				}
				if ((newx > rect.left-20 && newx < rect.left+20 && newy > rect.top+20 && newy < rect.bottom-20) || isleftscale == true) {
					x = x + (int)distanceX;
					boxWidth = boxWidth - (int)distanceX;
				}
				if ((newx > rect.right-20 && newx < rect.right+20 && newy > rect.top+20 && newy < rect.bottom-20) || isrightscale == true) {
					boxWidth = boxWidth + (int)distanceX;
				}
				if ((newx > rect.left+20 && newx < rect.right-20 && newy > rect.bottom-20 && newy < rect.bottom+20) || isbottomscale == true) {
					boxHeight = boxHeight + (int)distanceY;
				}
				distanceX = 0;
				distanceY = 0;
				try {
					Message msg = new Message();  
	                msg.obj = this.view; 
	                handler.sendMessage(msg);
				} catch(Exception e){
					}
			}
			}
			
		}
	}
}
