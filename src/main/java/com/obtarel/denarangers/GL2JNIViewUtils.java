package com.obtarel.denarangers;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * Sets up the EGL configuration of the game's GL view.
 */
public class GL2JNIViewUtils {
	/**
	 * With translucent, an 8-bit RGBA config and a translucent surface; otherwise RGB 565 and an
	 * opaque surface. Both with the given depth and stencil bits.
	 */
	public static void setSurfaceFormat(GLSurfaceView view, boolean translucent, int depth, int stencil) {
		if (translucent) {
			view.setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
			view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		} else {
			view.setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
			view.getHolder().setFormat(PixelFormat.OPAQUE);
		}
	}
}
