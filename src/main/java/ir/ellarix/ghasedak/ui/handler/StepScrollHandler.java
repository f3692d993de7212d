/*
 * Snaps a ListView so that a row edge lines up with the top after scrolling stops. The constructor
 * registers this object as the list's touch and scroll listener and runs one snap after the first
 * layout pass. When scrolling goes idle, a 500 ms CountDownTimer starts, and when it finishes it
 * calls run, which snaps. Any touch cancels a pending timer, so a snap does not fight the user's
 * finger. The timer field is the only state these callbacks share.
 */
package ir.ellarix.ghasedak.ui.handler;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import ir.ellarix.ghasedak.util.Logg;

public class StepScrollHandler implements Runnable,
        AbsListView.OnScrollListener, View.OnTouchListener
{
    private ListView mListView;

    public StepScrollHandler(ListView listView)
    {
        mListView = listView;
        mListView.setOnTouchListener(this);
        mListView.setOnScrollListener(this);
        mListView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            public void onGlobalLayout()
                            {
                                fixScrollPosition(mListView);
                                // Removed after the first call, so the snap runs once and not on
                                // every later layout.
                                mListView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        });
    }

    @SuppressLint("NewApi")
    @Override
    public void run()
    {
        fixScrollPosition(mListView);
    }

    public void fixScrollPosition(ListView listView)
    {
        // An empty list has no child 0, so nothing is snapped.
        if (listView.getChildAt(0) != null)
        {
            // The first child's height is used as the height of every row.
            int itemHeight = listView.getChildAt(0).getHeight();
            int firstVisibleItemPosition = listView.getFirstVisiblePosition();
            int firstItemDistanceFromTop = itemHeight * (firstVisibleItemPosition + 1);
            int firstItemBottomYCord = (listView.getChildAt(0).getBottom()) + (firstItemDistanceFromTop - itemHeight);
            // This simplifies to itemHeight minus the first child's bottom, which is how much of
            // the first visible row is hidden above the top. With height 100 and bottom 30 the
            // value is 70, at least half, so the list scrolls forward 30 to bring the next row
            // flush. With bottom 80 the value is 20, so the list scrolls back 20 to show the first
            // row whole. Each snap animates over 1000 ms.
            int scrollValue = (firstItemDistanceFromTop - firstItemBottomYCord);
            if (scrollValue >= itemHeight / 2)
            {
                listView.smoothScrollBy(itemHeight - scrollValue, 1000);
            }
            else
            {
                listView.smoothScrollBy(-scrollValue, 1000);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {

    }
    private CountDownTimer countDownTimer = null;
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState == SCROLL_STATE_IDLE)
        {
            scroll();
        }
       
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        return false;
    }
    
    private void scroll()
    {
        if (countDownTimer != null)
        {
            Logg.i("SHIMIN", "NOT NULL");
            countDownTimer.cancel();

        }
        // Runs 500 ms in total with 100 ms ticks. Only onFinish acts, by calling run.
        countDownTimer = new CountDownTimer(500, 100)
        {
            public void onTick(long millisUntilFinished)
            {
            }


            public void onFinish()
            {
                Logg.i("SHIMIN", "onFinish: ");
                 StepScrollHandler.this.run();
               
            }
        }.start(); 
      
    }

    public static void handleScroll(ListView listView)
    {
        // The instance stays reachable through the listeners it set on the list, so the caller
        // need not keep it.
        new StepScrollHandler(listView);
    }

}
