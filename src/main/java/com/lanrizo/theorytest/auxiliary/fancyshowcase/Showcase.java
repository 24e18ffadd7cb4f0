/*
 * ShowcaseBuilder collects the focus view, the layout, the listeners and the flags, and build
 * hands them to a new overlay. show records the focus view's window position, inflates the tip
 * layout, adds the overlay to the window's decor view and informs the listeners. onDraw then
 * paints the dimmed screen with its hole, and dismiss removes the overlay and tells the event
 * listener and then the dismiss listener, which ShowcaseSequence uses to move on. A static counter
 * gives each instance the id passed to the event listener.
 */
package com.lanrizo.theorytest.auxiliary.fancyshowcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrizo.theorytest.adi.R;

/**
 * A tip over the whole activity: it dims the screen, leaves a framed hole of the given shape
 * around the focus view and shows a custom layout whose title it places away from the focus.
 * Touching it dismisses it, unless closeOnTouch is off or a touch listener is set.
 */
@SuppressLint("ViewConstructor")
public class Showcase extends FrameLayout {
    /**
     * Only ever incremented and never reset, so ids run showcase_1, showcase_2 and onward for the
     * life of the process, counted at build time.
     */
    private static int count;

    /** Told when a showcase is dismissed; a sequence uses it to show the next one. */
    public interface DismissListener {
        void onDismissed(Showcase showcase);
    }

    private final Activity activity;
    private final String id;
    private final View focusView;
    private final int layoutRes;
    private final ShowcaseListener listener;
    private final ShowcaseEventListener eventListener;
    private final ShowcaseShape shape;
    private final boolean autoTextPosition;
    private final boolean closeOnTouch;
    private final boolean focusAnimation;
    private final int titleGravity;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Window coordinates of the focus view, taken once in show; if the view moves later, the hole
     * stays where it was.
     */
    private final RectF focusRect = new RectF();
    private DismissListener dismissListener;

    private Showcase(ShowcaseBuilder builder) {
        super(builder.activity);
        activity = builder.activity;
        id = "showcase_" + (++count);
        focusView = builder.focusView;
        layoutRes = builder.layoutRes;
        listener = builder.listener;
        eventListener = builder.eventListener;
        shape = builder.shape;
        autoTextPosition = builder.autoTextPosition;
        closeOnTouch = builder.closeOnTouch;
        focusAnimation = builder.focusAnimation;
        titleGravity = builder.titleGravity;
        setFitsSystemWindows(builder.fitSystemWindows);
        setWillNotDraw(false);
        dimPaint.setColor(Color.parseColor("#CC000000"));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // The frame is 3 dp wide; at a density of 2 that is 6 pixels.
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Puts the tip over the activity, in place of any tip shown there before. */
    public void show() {
        // An attached tip makes a second show do nothing, so its listeners are not told again.
        if (getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Walks backwards so removing a child does not shift the ones still to be checked; tips
        // removed here skip dismiss, so their listeners are not told.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof Showcase) {
                decor.removeViewAt(i);
            }
        }
        if (focusView != null) {
            int[] location = new int[2];
            // Window coordinates fit this overlay because it fills the decor view, whose origin is
            // the window's.
            focusView.getLocationInWindow(location);
            focusRect.set(location[0], location[1], location[0] + focusView.getWidth(), location[1] + focusView.getHeight());
        }
        // Passing this as the parent with attachToRoot false applies the layout's own layout
        // params; layoutRes is 0 unless customView was called, so customView must come before
        // show.
        View tipLayout = LayoutInflater.from(activity).inflate(layoutRes, this, false);
        TextView title = tipLayout.findViewById(R.id.fscv_title);
        if (title != null) {
            // titleGravity reads focusRect, so it has to run after the rectangle is set above.
            title.setGravity(titleGravity());
        }
        addView(tipLayout);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added during a layout pass, the tip would not be laid out until something else is.
        post(this::requestLayout);
        // The overlay is already in the window when the listener fills in the tip layout.
        if (listener != null) {
            listener.onTipInflated(this, tipLayout);
        }
        if (focusAnimation) {
            // The tip starts invisible and fades in over 400 ms; without the animation it appears
            // at once.
            setAlpha(0f);
            animate().alpha(1f).setDuration(400);
        }
        if (eventListener != null) {
            eventListener.onShown(id);
        }
    }

    /** The tip over the activity, or null. */
    public static Showcase shownIn(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Returns the lowest-index tip, and show leaves at most one in place.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof Showcase) {
                return (Showcase) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** With auto text position the title goes to the half of the screen the focus is not in. */
    private int titleGravity() {
        if (!autoTextPosition || focusView == null) {
            return titleGravity;
        }
        // Example: a decor height of 2000 and a focus centre at y 300, which is above 1000, put
        // the title at the bottom.
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        return Gravity.CENTER_HORIZONTAL | (focusRect.centerY() < screenHeight / 2f ? Gravity.BOTTOM : Gravity.TOP);
    }

    /** Takes the tip away and tells its listeners. */
    public void dismiss() {
        // A tip that is not attached returns here, so repeat calls tell the listeners at most once
        // per show.
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        // The event listener is told before the dismiss listener, which in a sequence shows the
        // next tip.
        if (eventListener != null) {
            eventListener.onDismissed(id);
        }
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path dim = new Path();
        // Even-odd filling leaves the area covered by both the screen rectangle and the hole
        // unpainted, and that cuts the hole.
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        Path hole = new Path();
        if (focusView != null) {
            if (shape == ShowcaseShape.CIRCLE) {
                // Example: a 100 by 60 pixel view with a 6-pixel frame gives a radius of 100/2 + 6
                // = 56.
                float radius = Math.max(focusRect.width(), focusRect.height()) / 2 + framePaint.getStrokeWidth();
                hole.addCircle(focusRect.centerX(), focusRect.centerY(), radius, Path.Direction.CW);
            } else {
                float corner = 8 * getResources().getDisplayMetrics().density;
                // The rectangular hole matches the view's bounds exactly, with 8 dp corners.
                hole.addRoundRect(focusRect, corner, corner, Path.Direction.CW);
            }
            dim.addPath(hole);
        }
        canvas.drawPath(dim, dimPaint);
        // With no focus view the hole path is empty, so no frame is drawn and the whole screen
        // stays dimmed.
        canvas.drawPath(hole, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dismisses when the finger lifts, not on first contact.
        if (closeOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        // Returning true consumes every touch, so touches do not reach the screen below while the
        // tip is shown.
        return true;
    }

    public static class ShowcaseBuilder {
        private final Activity activity;
        private View focusView;
        private int layoutRes;
        private ShowcaseListener listener;
        private ShowcaseEventListener eventListener;
        /**
         * By default the hole is a circle, a touch closes the tip, the tip fades in and the title
         * is centred; auto text position and fitting system windows start off.
         */
        private ShowcaseShape shape = ShowcaseShape.CIRCLE;
        private boolean autoTextPosition;
        private boolean fitSystemWindows;
        private boolean closeOnTouch = true;
        private boolean focusAnimation = true;
        private int titleGravity = Gravity.CENTER;

        public ShowcaseBuilder(Activity activity) {
            this.activity = activity;
        }

        /** A null view leaves the screen dimmed without a hole. */
        public ShowcaseBuilder focusOn(View view) {
            focusView = view;
            return this;
        }

        public ShowcaseBuilder customView(int layoutRes, ShowcaseListener listener) {
            this.layoutRes = layoutRes;
            this.listener = listener;
            return this;
        }

        public ShowcaseBuilder enableAutoTextPosition() {
            autoTextPosition = true;
            return this;
        }

        public ShowcaseBuilder focusShape(ShowcaseShape shape) {
            this.shape = shape;
            return this;
        }

        public ShowcaseBuilder fitSystemWindows(boolean fit) {
            fitSystemWindows = fit;
            return this;
        }

        public ShowcaseBuilder eventListener(ShowcaseEventListener listener) {
            eventListener = listener;
            return this;
        }

        public ShowcaseBuilder closeOnTouch(boolean close) {
            closeOnTouch = close;
            return this;
        }

        public ShowcaseBuilder titleGravity(int gravity) {
            titleGravity = gravity;
            return this;
        }

        /** The tip appears at once instead of fading in. */
        public ShowcaseBuilder disableFocusAnimation() {
            focusAnimation = false;
            return this;
        }

        public Showcase build() {
            return new Showcase(this);
        }
    }
}
