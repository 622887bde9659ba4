/*
 * Turns single taps on RecyclerView rows into onItemClick calls with the tapped child view and its
 * adapter position. Each touch event passes through onInterceptTouchEvent into a GestureDetector
 * whose only handler reports single-tap-up; the method always returns false, so the list and its
 * children keep the touch stream.
 */
package android.seattletimes.com.seattletimesmobile.widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;


    /**
     * Interface for receiving selection events from {@link RecyclerItemClickListener}.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector returns true only on the up event of a single tap, so scrolls produce no
        // click; the position can be RecyclerView.NO_POSITION while the child is being removed.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

}
