/*
 * Shows the shared DriveEngine.instance renderer in a GLSurfaceView and passes touch events to the
 * InputHandlerBase it was given. stopRendering pauses the GL thread and then frees the current
 * scene, texture and model-group resources; startRendering only resumes.
 */
package com.belratix.dolphin.drive;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GLView extends GLSurfaceView  
{  		
    private DriveEngine  mRenderer;
    private InputHandlerBase inputHandler;
    public int orientation;
    
    public GLView(Context context, InputHandlerBase inputHandler_)
    {
        super(context);
        
        inputHandler = inputHandler_;
        
        mRenderer = DriveEngine.instance;
        setRenderer(mRenderer);
        
        // Frames are drawn only when a render is requested, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
    
    public InputHandlerBase getInputHandler(){
    	return inputHandler;
    }
    
    @Override public boolean onTouchEvent(MotionEvent event)
    {
    	int action = event.getAction();
        // Masking drops the pointer-index bits, so a second finger's press still matches
        // ACTION_POINTER_DOWN.
        switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			inputHandler.touchesBegan(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			inputHandler.multiTouchBegan(event);
			break;
		case MotionEvent.ACTION_MOVE:
			inputHandler.touchesMoved(event);
			break;
		case MotionEvent.ACTION_UP:
			inputHandler.touchesEnded(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		// Every other action, ACTION_CANCEL among them, is reported as cancelled.
		default:
			inputHandler.touchesCancelled(event);
			break;
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }
    
    public void releaseResource(){
    	DriveEngine.currentScene.releaseResource();
    	
    	TextureManager.instance.releaseResource();
    	TextureModelGroupManager.instance.releaseResource();
    }
   
    
    public boolean isCurrentGLThread(){
    	// Before the renderer has recorded its thread, any thread counts as the GL thread.
    	return mRenderer.glThread == null || Thread.currentThread() == mRenderer.glThread;
    }
    
    public float getCurrentFrameRate(){
    	return mRenderer.currentFrameRate;
    }
    
    public void stopRendering() {
    	onPause();
    	releaseResource();
    }
    
    public void startRendering()
    {
    	onResume();
    }
}
