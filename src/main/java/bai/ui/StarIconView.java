/*
 * Draws a horizontal row of star images and lets the user set a fractional mark by touching or
 * dragging along it. The mark is stored rounded to a tenth, or rounded up to a whole star in
 * integer mode, and is reported to an optional listener. init sizes the stars from the screen
 * width and builds a paint whose shader holds the pressed star bitmap. onDraw paints every star in
 * its relaxed state, then paints pressed-star rectangles over them up to the current mark. The
 * last star can be filled only in part.
 */
package bai.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.util.DrawableCache;

public class StarIconView extends View {

    /**
     * Gap between stars, in pixels; init sets it from the screen width.
     */
    private int starSpacing = 0;
    /**
     * Edge length of each square star, in pixels; drawableToBitmap, onDraw and onMeasure all
     * depend on it.
     */
    private int starSize;
    private int starCount = 5;
    private Drawable relaxStarDrawable;
    private Bitmap pressedStarBitmap;
    private Paint paint;
    /**
     * When true, setPointStarMark rounds every mark up to a whole star instead of to a tenth.
     */
    private boolean integerMark = false;
    /**
     * Current mark in stars; touches keep it between 0 and starCount.
     */
    private float pointStarMark = 0;
    private OnStarChangeListener starChangeListener;

    public StarIconView(Context context) {
        super(context);
        init(context);
    }

    public StarIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Renders the drawable into a new starSize square bitmap, so starSize must be set before this
     * is called; a null drawable gives null.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(starSize, starSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, starSize, starSize);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The order matters: starSize is computed before drawableToBitmap uses it, and the shader
     * needs the finished bitmap. Setting the view clickable makes the base onTouchEvent return
     * true, so the view keeps getting MOVE events after DOWN.
     */
    private void init(Context context) {
        this.setClickable(true);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Both sizes scale with screen width; at 375 px wide they are 6 and 25, and at 750 px wide
        // they are 12 and 50.
        starSpacing = 6 * screenWidth / 375;
        starSize = 25 * screenWidth / 375;
        starCount = 5;
        relaxStarDrawable = DrawableCache.getInstance().loadDrawable(context,
                "assets/res/review_drawable/star_relax.png");
        pressedStarBitmap = drawableToBitmap(DrawableCache.getInstance()
                .loadDrawable(context,
                        "assets/res/review_drawable/star_press.png"));
        paint = new Paint();
        paint.setAntiAlias(true);
        // The paint fills shapes with the pressed bitmap, which is anchored at the canvas origin,
        // so drawRect(0, 0, w, starSize) shows the left w pixels of one pressed star.
        BitmapShader mBitMapShader = new BitmapShader(pressedStarBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(mBitMapShader);
    }

    public float getPointStarMark() {
        return this.pointStarMark;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both images are loaded.
        if (pressedStarBitmap == null || relaxStarDrawable == null)
            return;
        // Star i starts at i * (starSpacing + starSize); the relaxed stars form the background
        // under the filled ones.
        for (int i = 0; i < starCount; i++) {
            relaxStarDrawable.setBounds(i * (starSpacing + starSize), 0, i
                    * (starSpacing + starSize) + starSize, starSize);
            relaxStarDrawable.draw(canvas);
        }
        // Marks above one fill the first star, then shift the canvas one slot per further star;
        // the shader shifts with it, so each rectangle shows a whole star.
        if (pointStarMark > 1.0f) {
            canvas.drawRect(0, 0, starSize, starSize, paint);
            // Whole mark, for example 3.0: the first star plus the loop for i = 1 and 2 fill three
            // stars.
            if (pointStarMark - (int) pointStarMark == 0) {
                for (int i = 1; i < pointStarMark; i++) {
                    canvas.translate(starSpacing + starSize, 0);
                    canvas.drawRect(0, 0, starSize, starSize, paint);
                }
            } else {
                // Fractional mark, for example 2.5: the loop runs only for i = 1, so two full
                // stars are drawn, then the third is filled to 0.5.
                for (int i = 1; i < pointStarMark - 1; i++) {
                    canvas.translate(starSpacing + starSize, 0);
                    canvas.drawRect(0, 0, starSize, starSize, paint);
                }
                // last star is filled partially, to one decimal place
                canvas.translate(starSpacing + starSize, 0);
                // The fraction is rounded to tenths, so 2.47 gives round(4.7) = 5 and a
                // half-filled star.
                int tenths = 1 * Math
                        .round((pointStarMark - (int) pointStarMark) * 10);
                float scale = tenths / 10.0f;
                canvas.drawRect(0, 0, starSize * scale, starSize, paint);
            }
        } else {
            // Marks of one or less fill the first star in proportion; 0.3 fills 30 percent of its
            // width and 0 draws nothing.
            canvas.drawRect(0, 0, starSize * pointStarMark, starSize, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored and the view is sized to fit its stars exactly; at 375 px
        // screen width that is 5*25 + 4*6 = 149 by 25.
        setMeasuredDimension(starCount * starSize + starSpacing
                        * (starCount - 1),
                starSize
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // X is clamped to the measured width, so a drag past either end gives a mark of 0 or
        // starCount.
        int x = (int) event.getX();
        if (x < 0) {
            x = 0;
        }
        if (x > this.getMeasuredWidth()) {
            x = this.getMeasuredWidth();
        }
        // Only DOWN and MOVE change the mark; UP and other actions just redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // X is divided by the width of one star slot, spacing included; with a width of
                // 149, x = 74 gives 74 / 29.8 = 2.48, which is stored as 2.5.
                this.setPointStarMark((x * 1f)
                        / (this.getMeasuredWidth() * 1f / starCount));
                break;

            case MotionEvent.ACTION_DOWN:
                this.setPointStarMark((x * 1f)
                        / (this.getMeasuredWidth() * 1f / starCount));
                break;
        }
        this.invalidate();
        // The base handler performs click handling and, because the view is clickable, consumes
        // the gesture.
        return super.onTouchEvent(event);
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        this.starChangeListener = listener;
    }

    public void setPointIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    /**
     * The listener is called on every call, even when the mark has not changed.
     */
    public void setPointStarMark(float mark) {
        if (integerMark) {
            // Integer mode rounds up, so 2.1 becomes 3 and 0 stays 0.
            pointStarMark = (int) Math.ceil(mark);
        } else {
            // Rounds to one decimal: 2.34 becomes round(23.4) / 10 = 2.3.
            pointStarMark = Math.round(mark * 10) / 10.0f;
        }
        if (starChangeListener != null) {
            starChangeListener.onStarChanged(pointStarMark);
        }
        this.invalidate();
    }

    public interface OnStarChangeListener {
        void onStarChanged(float mark);
    }

}
