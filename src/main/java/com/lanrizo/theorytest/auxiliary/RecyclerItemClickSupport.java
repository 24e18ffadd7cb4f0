/*
 * Gives a RecyclerView one shared click listener. The constructor installs it on each row as the
 * row is attached and stores itself as a tag on the list, so addTo returns the same instance. The
 * listener maps the clicked row to its adapter position before calling the registered
 * ItemClickListener.
 */
package com.lanrizo.theorytest.auxiliary;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrizo.theorytest.adi.R;

/**
 * Item clicks for a RecyclerView: every attached row reports its click with its adapter position.
 */
public class RecyclerItemClickSupport {
    private final RecyclerView recyclerView;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View view);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener set, clicks are ignored, though the rows stay clickable.
            if (listener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // The position can be RecyclerView.NO_POSITION while an adapter change is waiting
                // for layout.
                listener.onItemClick(recyclerView, holder.getAdapterPosition(), view);
            }
        }
    };

    private RecyclerItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        // Only rows attached after this runs get the listener; a row already on screen gets it
        // when it is next attached.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** The support of this RecyclerView, made on the first call. */
    public static RecyclerItemClickSupport addTo(RecyclerView recyclerView) {
        RecyclerItemClickSupport support = (RecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        return support != null ? support : new RecyclerItemClickSupport(recyclerView);
    }

    public RecyclerItemClickSupport setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
