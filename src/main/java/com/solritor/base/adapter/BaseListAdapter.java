package com.solritor.base.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

/**
 * A RecyclerView adapter over a list: the layout per view type from getLayout, a holder from
 * createViewHolder, and item taps to onClickItem and its callback.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final String TAG = getClass().getSimpleName();
    private List<T> items = new ArrayList<>();
    private OnClickItem<T> callback;

    protected abstract int getLayout(int viewType);

    protected abstract RecyclerView.ViewHolder createViewHolder(View view, int viewType);

    public List<T> getItems() {
        return items;
    }

    /**
     * The list itself becomes the adapter's data.
     */
    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    /**
     * A copy of the list becomes the adapter's data, so later changes of the source don't show.
     */
    public void setItemsIgnoreDataSource(List<T> items) {
        setItems(items == null ? null : new ArrayList<>(items));
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setCallback(OnClickItem<T> callback) {
        this.callback = callback;
    }

    protected void onClickItem(int pos, T item, View view) {
        if (callback != null) {
            callback.onClickItem(pos, item, view);
        }
    }

    protected void onLongClickItem(int pos, T item, View view) {
        if (callback != null) {
            callback.onLongClickItem(pos, item, view);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return createViewHolder(view, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ListItemViewHolder<Object>) holder).bind(getItem(position), position);
    }

    public interface OnClickItem<T> {
        void onClickItem(int position, T item, View v);

        default void onDoubleClickItem(int position, T item, View v) {
        }

        default void onLongClickItem(int position, T item, View v) {
        }
    }

    /**
     * Binds its views with ButterKnife; a tap on the row goes to onClickItem.
     */
    public abstract class ListItemViewHolder<E> extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ListItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            // a holder that handles long presses gets them too
            if (this instanceof View.OnLongClickListener) {
                itemView.setOnLongClickListener((View.OnLongClickListener) this);
            }
        }

        public abstract void bind(E item, int pos);

        @Override
        public void onClick(@NonNull View v) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                onClickItem(pos, getItem(pos), v);
            }
        }
    }
}
