/*
 * Binds a list of Image entries to grid cells, and each cell loads its thumbnail URL through
 * Glide. It also supplies a touch listener that turns taps and long presses on cells into
 * ClickListener calls carrying the adapter position. Because the adapter reads the list live on
 * every count and bind, changes to the list must be followed by a notify call.
 */
package com.sydenex.cokestudiopk.gallery_helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sydenex.cokestudiopk.R;

import java.util.List;

/**
 * Grid adapter for the gallery. It keeps the list it is given, not a copy, so the screen adds to
 * that list and calls notifyDataSetChanged. Each cell is a square holding the thumbnail.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

    /**
     * The caller's list itself; its size and contents are read on every count and bind.
     */
    private List<Image> images;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            // The thumbnail view is looked up once per holder, so binding does not search the view
            // tree each time.
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    public GalleryAdapter(Context context, List<Image> images) {
        mContext = context;
        this.images = images;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row layout's params apply and
        // RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_thumbnail, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Image image = images.get(position);

        // Glide loads the thumbnail into the cell in the background, after the cell is bound.
        Glide.with(mContext).load(image.getThumb()).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns taps and long presses on a cell into ClickListener calls with the cell's adapter
     * position. Touches are never consumed, so the grid still scrolls.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private GalleryAdapter.ClickListener clickListener;

        /**
         * Taps are detected in onInterceptTouchEvent. Long presses come from the detector's own
         * callback once the hold delay passes.
         */
        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final GalleryAdapter.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true for the up
                    // event of a tap, and that return value is what fires onClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // The child is looked up again at the press point, because this callback
                        // has no link to the cell found when the touch began.
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // A touch between cells finds no child and is ignored.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees every event over a cell but returns true only for a tap's up
            // event, so a drag or a long press does not also count as a click.
            if (child != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        /**
         * Never called for this listener, because onInterceptTouchEvent always returns false.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
