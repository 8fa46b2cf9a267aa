package com.ucweb.h5runtime.egl;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The runtime's name for android.opengl.GLSurfaceView: the platform view does the EGL and GL
 * thread work, and Renderer is its renderer under this name.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	/**
	 * Adds nothing. It lets renderers name this package's type.
	 */
	public interface Renderer extends android.opengl.GLSurfaceView.Renderer {
	}

	public GLSurfaceView(Context context) {
		super(context);
	}

	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
