/*
 * Manages one floating view added directly to the WindowManager over other apps. show inflates a
 * layout, adds it with the shared layoutParams and attaches a drag listener; hide removes it and
 * clears isShowing. A sideways drag moves the card and fades it in steps. Releasing beyond 400 px,
 * or a quick sideways fling, hides it, otherwise it snaps back to x = 0. The shared layoutParams
 * carry position between shows, which is why release always resets x.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.CallerDialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class OverlayWindow {
    private final Context context;
    private final GestureDetector gestureDetector;
    private final WindowManager windowManager;
    private final LayoutParams layoutParams;
    private boolean isShowing = false;
    private ViewGroup rootView;
    /**
     * Velocities are scaled by the device's maximum fling velocity. With a maximum of 8000 px/s, a
     * horizontal fling over 800 px/s (ratio above 0.10) hides the overlay, and an equally fast
     * vertical one is consumed with no effect. Slower flings are not handled.
     */
    private final SimpleOnGestureListener flingListener = new SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int maxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
            float xVelocityRatio = velocityX / maxVelocity;
            float yVelocityRatio = velocityY / maxVelocity;

            if (Math.abs(xVelocityRatio) > 0.10f) {
                hide();
                return true;
            } else if (Math.abs(yVelocityRatio) > 0.10f) {
                return true;
            }
            return false;
        }
    };

    public OverlayWindow(Context context) {
        this.context = context;
        this.gestureDetector = new GestureDetector(context, flingListener);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full-width, content-height window, centred on screen. TYPE_APPLICATION_OVERLAY (TYPE_PHONE
        // before API 26) places it above other apps, and FLAG_NOT_FOCUSABLE leaves key input with
        // the window below.
        // FLAG_WATCH_OUTSIDE_TOUCH reports outside touches as ACTION_OUTSIDE, and TRANSLUCENT
        // allows the alpha fades.
        this.layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.gravity = Gravity.CENTER;
    }


    /**
     * Moves the window with the finger. On each move, layoutParams x and y are set to their values
     * at touch-down plus the raw pointer delta, and the change is pushed through updateViewLayout.
     */
    private void setDragListener(final ViewGroup rootView){
        rootView.setOnTouchListener(new View.OnTouchListener() {
            private int startLayoutX, startLayoutY;
            private float startRawX, startRawY, touchX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

            // Horizontal offset in pixels beyond which a release hides the card.
            int dragLimit = 400;
                gestureDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchX = event.getX();
                        return true;
                    case MotionEvent.ACTION_MOVE:

                        // Raw coordinates are screen-relative, so the window moving under the
                        // finger does not skew the delta. For example, down at rawX 300 and a move
                        // to 420 gives x = startLayoutX + 120.
                        layoutParams.x = startLayoutX + (int) (event.getRawX() - startRawX);
                        layoutParams.y = startLayoutY + (int) (event.getRawY() - startRawY);

                        // setAlpha needs API 11. Alpha drops by 0.1 for each 40 px of |x| beyond
                        // 40, and later checks override earlier ones. So x = 250 ends at 0.4, and
                        // anything past 320 ends at 0.2.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            if (layoutParams.x < dragLimit || (layoutParams.x > -1*dragLimit))

                                if (layoutParams.x > 40 || layoutParams.x < -40) {
                                    rootView.setAlpha(0.9f);
                                }
                            if (layoutParams.x > 80 || layoutParams.x < -80) {
                                rootView.setAlpha(0.8f);
                            }
                            if (layoutParams.x > 120 || layoutParams.x < -120) {
                                rootView.setAlpha(0.7f);
                            }
                            if (layoutParams.x > 160 || layoutParams.x < -160) {
                                rootView.setAlpha(0.6f);
                            }
                            if (layoutParams.x > 200 || layoutParams.x < -200) {
                                rootView.setAlpha(0.5f);
                            }
                            if (layoutParams.x > 240 || layoutParams.x < -240) {
                                rootView.setAlpha(0.4f);
                            }
                            if (layoutParams.x > 280 || layoutParams.x < -280) {
                                rootView.setAlpha(0.3f);
                            }
                            if (layoutParams.x > 320 || layoutParams.x < -320) {
                                rootView.setAlpha(0.2f);
                            }
                        }
                        // Update failures are swallowed so the gesture carries on.
                        try {
                            if (windowManager != null)
                                windowManager.updateViewLayout(rootView, layoutParams);

                        } catch (Exception e) {
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Release at x = 450 hides the card, while release at x = 300 only snaps
                        // it back.
                        if (layoutParams.x > dragLimit || layoutParams.x  < -1*dragLimit)
                            hide();

                        // x and alpha are reset even after a hiding release, so the next show
                        // starts centred and opaque. y keeps its dragged offset.
                        if (layoutParams.x !=  0) {
                            layoutParams.x = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                rootView.setAlpha(1f);
                            }
                        }
                        try {
                            if (windowManager != null)
                                windowManager.updateViewLayout(rootView, layoutParams);
                        } catch (Exception e) {
                        }
                        return true;

                }
                return false;
            }
        });
    }



    /**
     * Inflates the layout without a parent and adds it with the shared layoutParams. Each call
     * makes a new rootView, so callers check isShowing first to avoid adding a second window.
     */
    public void show(int layout) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(layout, null);

        windowManager.addView(rootView, layoutParams);
        isShowing =true;
        setDragListener(rootView);

    }

    public boolean isShowing(){
        return this.isShowing;
    }


    public ViewGroup getView(){
        return this.rootView;
    }

    /**
     * Does nothing before the first show. Any removal exception is swallowed and skips clearing
     * isShowing.
     */
    public void hide(){
        try {
            if (windowManager != null && this.rootView !=null) {
                windowManager.removeView(this.rootView);
                windowManager.removeViewImmediate(this.rootView);
                isShowing =false;
            }
        }catch(Exception e){}
    }

}
