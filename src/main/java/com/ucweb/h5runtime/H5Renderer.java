/*
 * Forwards GL surface lifecycle, frame drawing and touch input to static native methods. init must
 * be called before the surface is created, because onSurfaceCreated passes the stored size and URL
 * to nativeInit. Both surface callbacks swap width and height so that the longer side is
 * horizontal in landscape and vertical otherwise. onSurfaceChanged then sets up an orthographic
 * projection with its origin at the top left.
 */
package com.ucweb.h5runtime;

import android.opengl.GLU;
import android.util.Log;

import com.ucweb.h5runtime.egl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class H5Renderer implements GLSurfaceView.Renderer
{
    private int screenWidth;
    private int screenHeight;
    private String enterUrl;
    private boolean islandscape;
    
    public void init(final int width, final int height, String url,boolean landscape)
    {
		screenWidth = width;
		screenHeight = height;
		enterUrl = url;
		islandscape = landscape;
    }
    
    /**
     * Down and up carry one pointer id and position; move and cancel pass parallel arrays with one
     * entry per pointer.
     */
    public void handleActionDown(final int id, final float x, final float y) 
    {
    	nativeTouchesBegin(id, x, y);
    }

    public void handleActionUp(final int id, final float x, final float y) 
    {
    	nativeTouchesEnd(id, x, y);
    }

    public void handleActionCancel(final int[] ids, final float[] xs, final float[] ys) 
    {
    	nativeTouchesCancel(ids,xs,ys);
    }

    public void handleActionMove(final int[] ids, final float[] xs, final float[] ys) 
    {
    	nativeTouchesMove(ids,xs,ys);
    }
    
    @Override 
    public void onDrawFrame(final GL10 gl) 
    {
    	// An interrupt during the zero-length sleep is printed and ignored.
    	nativeRender();
		try {
			Thread.sleep(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) 
    { 
    	// Example: landscape at 720x1280 gives w=1280, h=720; portrait at 1280x720 gives w=720,
    	// h=1280; a square surface keeps its size.
    	int w = width,h = height;
    	if(width>height)
    		w = islandscape? width:height; 
    	else
    		w = islandscape? height:width; 
    	if(height<width)
    		h = islandscape? height:width; 
    	else
    		h = islandscape? width:height; 
        Log.i("onSurfaceChanged", " widht is w"+w+" height is h"+h);
        gl.glViewport(0, 0, w, h);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // Bottom is h and top is 0, so y grows downward from the top-left corner, matching screen
        // coordinates.
        GLU.gluOrtho2D(gl, 0.0f ,w, h, 0.0f);  
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    	// Same swap as onSurfaceChanged, applied to the size given to init.
    	int pw = screenWidth,ph = screenHeight;
    	if(pw>ph)
    		pw = islandscape? screenWidth:screenHeight; 
    	else
    		pw = islandscape? screenHeight:screenWidth; 
    	if(screenHeight<screenWidth)
    		ph = islandscape? screenHeight:screenWidth; 
    	else
    		ph = islandscape? screenWidth:screenHeight; 
    	
    	nativeInit(pw,ph,enterUrl);
    }
    
    
    /**
     * Lifecycle and back-key hooks pass straight to native code and keep no Java-side state.
     */
    public void handleOnResume() 
    {
    	nativeOnResume();
    }
    
    public void handleOnPause() 
    {
    	nativeOnPause();
    }
    
    public void handleOnBackPressed()
    {
    	nativeOnBackPressed();
    }

    /**
     * Static natives receive no renderer reference, so everything they need is passed as
     * arguments.
     */
    private static native void nativeInit(final int screenWidth, final int screenHeight, String url);
    private static native void nativeRender();
    private static native void nativeSetGLValues();
    public static native void nativeOnEffectCompelete();
    public static native void nativeOnMusicCompelete(String r);
    
    private static native void nativeTouchesBegin(final int id, final float x, final float y);
    private static native void nativeTouchesEnd(final int id, final float x, final float y);
    private static native void nativeTouchesMove(final int[] id, final float[] x, final float[] y);
    private static native void nativeTouchesCancel(final int[] id, final float[] x, final float[] y);
    
    private static native void nativeOnPause();
    private static native void nativeOnResume();
    private static native void nativeOnBackPressed();
    public static native void nativeOnEditTextFinished(String text);
	public static native void nativeSelectListFinished(String value);
	public static native void nativeOnCallJavaCallback(String text, int type);
	
}
