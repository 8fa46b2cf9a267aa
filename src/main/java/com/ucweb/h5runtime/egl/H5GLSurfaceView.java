/*
 * Turns Android touch, lifecycle and callback events into runnables posted through the inherited
 * queueEvent, so that the H5Renderer and its native entry points are called from there rather than
 * straight from the UI callbacks. init sets up the EGL configuration and surface format, creates
 * the renderer and stores the view in a static field, which the static queueOn methods then use.
 * Touch events are unpacked into per-pointer id and coordinate arrays. Small moves of the tracked
 * pointer are dropped, and the rest go to the renderer's handle methods. onSizeChanged passes the
 * size, entry URL and orientation to the renderer.
 */
package com.ucweb.h5runtime.egl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ucweb.h5runtime.H5Renderer;
import com.ucweb.h5runtime.accelerometer.H5Accelerometer;

public class H5GLSurfaceView extends GLSurfaceView {
	private static final String TAG = "H5GLSurfaceView";
	private static H5GLSurfaceView glSurfaceView = null;
	/**
	 * Half-width of the dead zone, in the same units as MotionEvent coordinates, inside which a
	 * move of the tracked pointer is not reported.
	 */
	private static float DISTANCE = 0.5f; // 误差值  判断标准
	private boolean canTouch = true;// 控制点击事件
	private SurfaceHolder holder = null;
	// 随着手指移动时控制  图片需要跟随移动的区域值
	private float startdownX = 0.0f;
	private float startdownY = 0.0f;
	private int index = 0;
	private H5Renderer renderer;
	private String enterUrl;
	private volatile boolean islandscape = true;//是否是横屏
	public H5GLSurfaceView(Context context, int version) {
		super(context);
		init(version);
	}

	public H5GLSurfaceView(Context context, AttributeSet attrs, int version) {
		super(context, attrs);
		init(version);
	}
	public void setEnterUrl(String url){
		enterUrl = url;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Called from the view's layout pass, so setEnterUrl and setIsLandscape must run before
		// the view gets its size for their values to reach renderer.init.
		if(renderer != null){
			renderer.init(w, h, enterUrl,islandscape);
		}
	}
	
	
	public void SetCanTouch(){
		canTouch = true;
	}

	protected void init(int version) {
		if (version == 2) {
			// Only 2 requests a version 2 client context; any other value leaves the default
			// client version.
			setEGLContextClientVersion(version);
		}
		setFocusableInTouchMode(true);
		// Red 5, green 6, blue 5, no alpha, 16-bit depth and 8-bit stencil, which matches the
		// RGB_565 holder format set below.
		setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		holder = this.getHolder();
		holder.setFormat(PixelFormat.RGB_565);
		renderer = new H5Renderer();
		this.setRenderer(renderer);
		// The last constructed view wins, and the static queueOn methods dereference this field,
		// so a view must be constructed before any of them is called.
		glSurfaceView = this;
	}


	/**
	 * 判断该点是否通过误差值的判断
	 * 
	 * @param sp
	 *            上一次记录的坐标
	 * @param dp
	 *            当前触点的坐标
	 * @return 满足区间返回true 否则返回false
	 */
	private boolean isInRegion(float sp, float dp) {
		// The bounds are inclusive: with DISTANCE 0.5 and sp 100, any dp from 99.5 to 100.5 counts
		// as inside.
		return sp + DISTANCE >= dp && sp - DISTANCE <= dp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canTouch) {
			final int pointerNumber = event.getPointerCount();
			// Fresh arrays are made for each event because the queued runnables read them later,
			// after this method has returned.
			final int ids[] = new int[pointerNumber];
			final float x[] = new float[pointerNumber];
			final float y[] = new float[pointerNumber];

			for (int i = 0; i < pointerNumber; i++) {
				ids[i] = event.getPointerId(i);
				x[i] = event.getX(i);
				y[i] = event.getY(i);
			}
			// Masking strips the pointer index bits, so a pointer down or up of any finger lands
			// in a single case.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final int idDown = event.getPointerId(0);
				final float xDown = x[0];
				final float yDown = y[0];
				
				// Resets the move filter to the first finger's position and marks pointer id 0 as
				// the tracked one.
				startdownX = xDown;
				startdownY = yDown;
				index = 0;
				
				queueEvent(new Runnable() {
					public void run() {
						renderer.handleActionDown(idDown, xDown, yDown);
					}
				});
				return true;
			}
			case MotionEvent.ACTION_UP: {
				final int idUp = event.getPointerId(0);
				final float xUp = x[0];
				final float yUp = y[0];
				queueEvent(new Runnable() {
					public void run() {
						renderer.handleActionUp(idUp, xUp, yUp);
					}
				});
				return true;
			}
			case MotionEvent.ACTION_CANCEL: {
				queueEvent(new Runnable() {
					public void run() {
						renderer.handleActionCancel(ids, x, y);
					}
				});
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				if (ids.length > 0) {
					int length = ids.length;
					// Example: after a down at (100, 200), a move to (100.3, 200.2) is within 0.5
					// on both axes and returns without queueing. A later move to (101, 200)
					// differs by 0.7 and is sent. With several pointers, index is overwritten on
					// each pass, so only the first pointer's id can match, and the saved position
					// ends up as the last pointer's.
					for (int i = 0; i < length; i++) {
						// 仍在误差范围内的移动不上报
						if (ids[i] == index && isInRegion(startdownX, x[i]) && isInRegion(startdownY,y[i])) {
							startdownX = x[i];
							startdownY = y[i];
							index = ids[i];
							return true;
						}
						startdownX = x[i];
						startdownY = y[i];
						index = ids[i];
					}
					queueEvent(new Runnable() {
						public void run() {
							renderer.handleActionMove(ids, x, y);
						}
					});
				}
				return true;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				// The bits above ACTION_POINTER_INDEX_SHIFT hold the index of the finger that
				// changed; for example, an action of 0x0105 gives index 1.
				final int indexPointerDown = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int idPointerDown = event.getPointerId(indexPointerDown);
				final float xPointerDown = event.getX(indexPointerDown);
				final float yPointerDown = event.getY(indexPointerDown);
				
				queueEvent(new Runnable() {
					public void run() {
						renderer.handleActionDown(idPointerDown, xPointerDown, yPointerDown);

					}
				});
				return true;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				final int indexPointUp = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int idPointerUp = event.getPointerId(indexPointUp);
				final float xPointerUp = event.getX(indexPointUp);
				final float yPointerUp = event.getY(indexPointUp);
				queueEvent(new Runnable() {
					public void run() {
						renderer.handleActionUp(idPointerUp, xPointerUp, yPointerUp);
					}
				});
				return true;
			}
			case MotionEvent.ACTION_OUTSIDE:

				return true;
			}
		}
		// Every event is consumed, including those that arrive while canTouch is false, when
		// nothing is queued.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			public void run() {
				renderer.handleOnResume();
			}
		});
	}
	
	
	@Override
	public void onPause() {
		queueEvent(new Runnable() {
			public void run() {
				renderer.handleOnPause();
			}
		});
	}
	
	
	public static  H5GLSurfaceView getInstance(){
		return glSurfaceView;
	}
	
	
	public static void queueOnSensorChanged(final float x,final float y,final float z,final long timestamp){
		glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				H5Accelerometer.onSensorChanged(x,y,z,timestamp);
			}
		});
	}
	
	
	
	public static void queueOnSelectListFinished(final String name){
		glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				H5Renderer.nativeSelectListFinished(name);
			}
		}); 
	}

	
	
	public static void queueOnCallJavaCallback(final String result,final int callbackId){
		glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				H5Renderer.nativeOnCallJavaCallback(result,callbackId);
			}
		}); 
	}
	
	
	public void queueOnBackPressed() {
		queueEvent(new Runnable() {
			public void run() {
				renderer.handleOnBackPressed();
			}
		});		
	}
	
	public static void queueOnEditTextFinished(final String result){
		glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				H5Renderer.nativeOnEditTextFinished(result);
			}
		}); 
	}
	
	public static void queueOnMusicCompeleted(final String msg){
		glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				H5Renderer.nativeOnMusicCompelete(msg);
			}
		}); 
	}
	
	public void setIsLandscape(boolean landscape){
		islandscape = landscape;
	}
}
