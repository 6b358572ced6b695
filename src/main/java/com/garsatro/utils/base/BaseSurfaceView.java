/*
 * A GLSurfaceView that requests an OpenGL ES 2.0 context and gives subclasses their own
 * TaskRunner.
 */
package com.garsatro.utils.base;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class BaseSurfaceView extends GLSurfaceView
{
	protected TaskRunner taskRunner;
	public BaseSurfaceView(final Context context)
	{
		super(context);
		taskRunner = new TaskRunner();
		// GLSurfaceView requires this call before setRenderer, which is why it sits in the
		// constructor.
		setEGLContextClientVersion(2);
	}
}
