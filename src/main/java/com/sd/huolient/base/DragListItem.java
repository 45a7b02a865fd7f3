/*
 * A horizontal row that inflates a layout with a visible content area and a hidden area, and lets
 * the user drag it sideways to reveal the hidden area, up to 120dp. Touch events reach handleTouch
 * through onTouchEvent. During a move it sets the scroll offset directly; on release it either
 * animates to the full offset or closes through closeItem. Animations run through the Scroller,
 * which computeScroll applies frame by frame. isDrag and hsaMove record the drag state for outside
 * callers, and closeItem clears them after a short delay.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.sd.huolient.R;

public class DragListItem extends LinearLayout {

    //视图
    private View rootView;
    private LinearLayout showContentView;   //显示内容区域
    private LinearLayout hideView;  //隐藏区域

    private Context context;
    private Scroller scroller;
    /**
     * Fraction of maxOffset past which a release snaps fully open; with maxOffset 240 px the
     * threshold is 240 × 0.75 = 180 px.
     */
    private double mfraction = 0.75;
    /**
     * Largest allowed scrollX in pixels, set from 120dp in initViews.
     */
    private int maxOffset;
    /**
     * Coordinates of the previous event, saved at the end of every handleTouch call, so that each
     * move yields a delta since the last event.
     */
    private int lastX;
    private int lastY;
    
    private boolean isDrag = false;
    private boolean hsaMove = false;

    public DragListItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DragListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        //item
        rootView = View.inflate(context, R.layout.popup_fire_item, this);
        //显示部分
        showContentView = rootView.findViewById(R.id.show_content_view);
        //隐藏部分
        hideView = rootView.findViewById(R.id.hide_view);
        scroller = new Scroller(context);
        // 120dp converted for this screen, e.g. 240 px at density 2.
        maxOffset = dpToPx(context, 120);
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; as long as the Scroller still has animation
        // left, apply its position and request another frame.
        if (scroller.computeScrollOffset()) {
            //设置当前的scroller在水平方向上滚动多少
            scrollTo(scroller.getCurrX(),scroller.getCurrY());
            postInvalidate();
        }
    }

    //拖动状态
    public boolean getDragState() {
        return isDrag;
    }
    public boolean getHsaMove() {return hsaMove; }
    
    // 给隐藏部分添加文本
    public void addHideView(TextView view) {
        hideView.addView(view);
    }

    public void setContentView(View view) {
        showContentView.addView(view);
    }

    /**
     * Turns one touch event into a scroll position and updates the click and drag flags;
     * onTouchEvent calls it before the default handling.
     */
    public void handleTouch(MotionEvent event) {
        //正在拖拽的时候不能点击
        if (isDrag) {
            this.setClickable(false);
        }
        else {
            this.setClickable(true);
        }

        int x = (int)event.getX();
        int y = (int)event.getY();
        int dx;
        int dy;

        int scollX = getScrollX();  //获取当前scrollX
        int newScollX;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stop a running open or close animation so the finger takes over from the current
                // position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                hsaMove = true;
                dx = x - lastX;
                dy = y - lastY;

                // Skip mostly vertical moves, where the vertical delta exceeds the horizontal one
                // by more than 100 px, and moves with no horizontal change. For example, dx=20 and
                // dy=130 gives 120 < 130, so the move is skipped; lastX and lastY are still
                // updated below.
                if (Math.abs(dx) + 100 < Math.abs(dy) || dx == 0) {
                    break;
                }
                
                //滚屏的时候设置为放开不能点击
                this.isDrag = true;         

                //讲dx转换为scrollX可以使用的值
                newScollX = scollX - dx;
                // scrollX grows as the finger moves left (dx negative), and the result is clamped
                // to 0..maxOffset. Reaching the left bound makes the row clickable again.
                if (newScollX < 0) {    //设置最大滚动左边
                    this.setClickable(true);
                    newScollX = 0;
                }
                else if (newScollX > maxOffset) {  //设置最大滚动右边
                    newScollX = maxOffset;
                }
                scrollTo(newScollX,0);

                break;

            // ACTION_UP and any other action except DOWN and MOVE fall into the settle logic,
            // which uses the scrollX read before this event. With maxOffset 240: a release at 200
            // (> 180) animates to 240 over 500 ms, while a release at 150 closes the row.
            case MotionEvent.ACTION_UP:
                hsaMove = false;
                // fall through
            default:
                //scrollX超过阈值的时候直接滚到最大，否则滚回去
                if (scollX > maxOffset * mfraction) {
                    smoothScrollTo(maxOffset,500);
                }
                else {
                    //还原回去
                    closeItem();
                    // Only the closing branch clears isDrag right away; after opening, it stays
                    // true until closeItem runs.
                    isDrag = false;
                }
                break;
        }
        // Saved after every action, including skipped moves, so the next delta is measured from
        // this event.
        lastX = x;
        lastY = y;
    }

    /**
     * Animates back to scroll 0 over 100 ms only when the row is scrolled. About 10 ms later it
     * makes the row clickable and clears both flags. When scrollX is already 0, nothing happens,
     * and that includes leaving the flags unchanged.
     */
    public void closeItem() {
        if (getScrollX() != 0) {
            smoothScrollTo(0,100);
            // The Handler binds to the calling thread's Looper, so this must be called on a thread
            // that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setClickable(true);
                    assignIsDrag(DragListItem.this, false);
                    assignHsaMove(DragListItem.this, false);
                }
            },10);
        }
    }
    /**
     * Starts the Scroller from the current scrollX with the remaining horizontal distance;
     * invalidate triggers a draw, and the draw runs computeScroll.
     */
    private void smoothScrollTo(int destX, int duration) {
        int scrollX = getScrollX();

        //移动的距离
        int delta = destX - scrollX;
        scroller.startScroll(scrollX,0,delta,0,duration);
        invalidate();
    }
    /*
    dp转像素
    */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The row's own drag logic runs first; the default handling still runs afterwards for
        // clicks, and its result is what gets returned.
        handleTouch(event);
        return super.onTouchEvent(event);
    }

    public double getMfraction() {
        return mfraction;
    }

    public void setMfraction(double mfraction) {
        this.mfraction = mfraction;
    }

    public void setIsDrag(boolean drag){
        this.isDrag=drag;
    }
    public void setHsaMove(boolean hasmove){
        this.hsaMove=hasmove;
    }
    /**
     * Static setter that returns the value it assigned; the delayed runnable in closeItem uses it.
     */
    public static boolean assignIsDrag(DragListItem item,boolean drag){
        item.isDrag=drag;
        return drag;
    }
    public static boolean assignHsaMove(DragListItem item,boolean hasmove){
        item.hsaMove=hasmove;
        return hasmove;
    }
}
