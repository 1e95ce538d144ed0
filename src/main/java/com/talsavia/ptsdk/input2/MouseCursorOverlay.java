/*
 * Draws a cursor image in an overlay window that cannot be touched or focused, moves it by deltas
 * kept inside the screen, and turns its position into touch events. Depending on
 * AppConfig.touchMode, these events go to the activity's dispatchTouchEvent or to
 * GlobalData.inputHandler. attach must run first, because the handler, window manager and layout
 * params stay null until then. moveBy changes the position on the caller's thread and posts the
 * window update to the handler. createEvents records the press state that the next update turns
 * into a drag move or a release.
 */
package com.talsavia.ptsdk.input2;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talsavia.ptsdk.debug.DebugLog;
import com.talsavia.ptsdk.debug.ResourceLoader;
import com.talsavia.ptsdk.input.AppConfig;
import com.talsavia.ptsdk.input.InputEventBuilder;
import com.talsavia.ptsdk.input.global.GlobalData;

/**
 * A single shared instance; all window changes run through its CursorHandler.
 */
public class MouseCursorOverlay {
    private static MouseCursorOverlay instance;
    private WindowManager windowManager;
    private ImageView cursorView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True only while cursorView is added to the window; show and hide use it to avoid adding or
     * removing the view twice.
     */
    private boolean visible;
    /**
     * Stored and reported only; no method here checks it.
     */
    private boolean enabled;
    private int screenWidth;
    private int screenHeight;
    /**
     * Size in pixels used only to keep the cursor on screen; the bitmap is not scaled to it.
     */
    private static int cursorSize = 30;
    /**
     * Holds the last action given to createEvents. ACTION_DOWN makes each move send a MOVE event,
     * ACTION_UP sends one UP event, and -1 sends nothing.
     */
    private int pendingAction;
    private CursorHandler handler;
    
    /**
     * Built with new Handler(), so it runs on the thread that called attach, which must have a
     * Looper. Message what=1 updates the window and drags, 2 replays a click, 3 shows and 4 hides.
     */
    private class CursorHandler extends Handler {
    	private Activity activity;
    	
    	public CursorHandler(Activity activity) {
    		super();
    		this.activity = activity;
    	}
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    // Errors are caught so a failed layout update, such as one on a view no longer
                    // in the window, does not skip the touch step below.
                    try {
                        MouseCursorOverlay.this.windowManager.updateViewLayout(MouseCursorOverlay.this.cursorView, MouseCursorOverlay.this.layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    // While pressed, every cursor move becomes a MOVE at the new top-left
                    // position, so a press followed by moves acts as a drag.
                    if (MouseCursorOverlay.this.pendingAction == MotionEvent.ACTION_DOWN) {
                        MotionEvent moveEvent = InputEventBuilder.createMotionEvent(MouseCursorOverlay.this.layoutParams.x,
                                MouseCursorOverlay.this.layoutParams.y, MotionEvent.ACTION_MOVE);
                        
                        if(AppConfig.touchMode == AppConfig.TOUCH_OFF) {
                            GlobalData.activity.dispatchTouchEvent(moveEvent);
                        } else {
                            GlobalData.inputHandler.injectEvent(moveEvent);
                        }

                    } else if(MouseCursorOverlay.this.pendingAction == MotionEvent.ACTION_UP) {
                        MotionEvent upEvent = InputEventBuilder.createMotionEvent(MouseCursorOverlay.this.layoutParams.x,
                                MouseCursorOverlay.this.layoutParams.y, MotionEvent.ACTION_UP);
                        if(AppConfig.touchMode == AppConfig.TOUCH_OFF) {
                            GlobalData.activity.dispatchTouchEvent(upEvent);
                        } else {
                            GlobalData.inputHandler.injectEvent(upEvent);
                        }
                        // The UP is sent once; -1 stops later moves from sending anything until
                        // createEvents runs again.
                        MouseCursorOverlay.this.pendingAction = -1;
                    }
                    break;
                case 2:
                {
                    // A sender of what=2 must put a MotionEvent in obj; a new event is built from
                    // its raw coordinates and action.
                    MotionEvent event = (MotionEvent)msg.obj;
                    DebugLog.logInfo("MouseController", "Mouse Click:"+event.getRawX()+","+event.getRawY()+","+event.getAction());
                    if(AppConfig.touchMode == AppConfig.TOUCH_OFF) {
                        this.activity.dispatchTouchEvent(InputEventBuilder.createMotionEvent((int)event.getRawX(), (int)event.getRawY(), event.getAction()));
                        
                    } else {
                        GlobalData.inputHandler.injectEvent(InputEventBuilder.createMotionEvent((int)event.getRawX(), (int)event.getRawY(), event.getAction()));
                    }
                    break;
                }
                case 3:
                    MouseCursorOverlay.this.show();
                    break;
                case 4:
                    MouseCursorOverlay.this.hide();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
        
    }
    
    public static MouseCursorOverlay getInstance() {
        if(MouseCursorOverlay.instance == null) {
            MouseCursorOverlay.instance = new MouseCursorOverlay();
        }
        return MouseCursorOverlay.instance;
    }
    
    private MouseCursorOverlay(){
        this.visible = false;
        this.enabled = true;
        this.pendingAction = MotionEvent.ACTION_UP;
    }
    
    /**
     * Moves made while the cursor is hidden are dropped. Each axis is kept within 0 to screen size
     * minus cursorSize. With a width of 1920, x=1880 and a move of +50, left is 1930, above 1890,
     * so x becomes 1890.
     */
    public void moveBy(int x, int y) {
        if (!visible) {
            return;
        }
        int left = layoutParams.x+x;
        int top  = layoutParams.y+y;
        if (left < 0) {
            layoutParams.x = 0;
        } else if (left > screenWidth-cursorSize) {
            layoutParams.x = screenWidth-cursorSize;
        } else {
            layoutParams.x = left;
        }
        
        if (top < 0) {
            layoutParams.y = 0;
        } else if (top > screenHeight-cursorSize) {
            layoutParams.y = screenHeight-cursorSize;
        } else {
            layoutParams.y = top;
        }
        this.handler.sendEmptyMessage(1);
    }
    
    /**
     * Only the first call does anything, so later activities keep the first handler and the
     * activity stored in it.
     */
    public void attach(Activity activity) {
        if(this.cursorView == null) {
            this.handler = new CursorHandler(activity);
            
            this.windowManager = (WindowManager)activity.getApplicationContext().
                    getSystemService(Activity.WINDOW_SERVICE);
            
            this.cursorView = new ImageView(activity); 
            this.cursorView.setImageBitmap(ResourceLoader.loadBitmap(activity,"i/a.p"));
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            
            this.cursorView.setLayoutParams(layoutParams);
            this.cursorView.setFocusable(false);
            this.cursorView.setFocusableInTouchMode(false);
            
            // Not touchable and not focusable, so touches and key input go to the windows below
            // the cursor.
            this.layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, 
                    WindowManager.LayoutParams.WRAP_CONTENT, 
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.RGBA_8888);
            
            // With LEFT|TOP gravity, x and y are offsets from the top-left corner, which is the
            // same point used for touch events.
            this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            this.visible = false;
            
            DisplayMetrics metrics = new DisplayMetrics();
            this.windowManager.getDefaultDisplay().getMetrics(metrics);
            this.screenWidth  = metrics.widthPixels;
            this.screenHeight = metrics.heightPixels;
            
            // Starts at the screen centre; 1920x1080 gives (960, 540).
            this.layoutParams.x = this.screenWidth/2;
            this.layoutParams.y = this.screenHeight/2;
        }
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Records the action for the next move update, then builds events at the current cursor
     * position for the caller to dispatch.
     */
    public MotionEvent[] createEvents(int downOrUp) {
        this.pendingAction = downOrUp;
        return InputEventBuilder.buildEvents(242,
                this.layoutParams.x, this.layoutParams.y, downOrUp);
    }
    
    /**
     * Changes the window directly, so it must run on the handler's thread; postShow and postHide
     * post the call there.
     */
    public void show() {
        if(!this.visible) {
        	windowManager.addView(cursorView, layoutParams);
        }
        this.visible = true;
    }
    
    public void hide() {
        if(this.visible) {
            this.windowManager.removeView(this.cursorView);
        }
        this.visible = false;
    }
    
    public void postShow() {
        handler.sendEmptyMessage(3);
    }
    public void postHide() {
        handler.sendEmptyMessage(4);
    }
    
    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
