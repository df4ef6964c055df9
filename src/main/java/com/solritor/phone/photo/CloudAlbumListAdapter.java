/*
 * Lists albums to choose from in the move sheet. A tap on the add-new row is passed to
 * addOnClickListener, and a tap on any other row toggles that album's id in selectedIds and
 * rebinds just that row. Binding shows an add icon and label for the add-new row and hides its
 * count and check mark. Other rows load a rotated square cover through Glide and show the name,
 * the count, and a chosen or unchosen mark read from selectedIds.
 */
package com.solritor.phone.photo;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.util.StrUtil;
import com.solritor.phone.R;
import com.solritor.phone.glide.RotateTransformation;
import com.solritor.phone.photo.net.PhotoIndexItemResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Album rows of the move sheet: the row whose id is addNewId asks for a new album, every other
 * row is chosen or unchosen by a tap, several at a time.
 */
public class CloudAlbumListAdapter extends BaseListAdapter<PhotoIndexItemResponse.Item> {

    /**
     * Id of the add-new row; no album has a negative id.
     */
    public final int addNewId = -1;

    /**
     * Holds album ids, not positions, so a rebind finds each row's mark by its id.
     */
    private final List<Integer> selectedIds = new ArrayList<>();
    private View.OnClickListener addOnClickListener;

    public void setAddOnClickListener(View.OnClickListener addOnClickListener) {
        this.addOnClickListener = addOnClickListener;
    }

    /**
     * The chosen album ids in the order they were chosen.
     */
    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    @Override
    protected void onClickItem(int pos, PhotoIndexItemResponse.Item item, View view) {
        if (item.id == addNewId) {
            // With no listener set, a tap on the add-new row does nothing.
            if (addOnClickListener != null) addOnClickListener.onClick(view);
            return;
        }
        // Integer.valueOf makes this a removal by value, not by position. An id already present is
        // removed, otherwise it is appended: with [5, 9], tapping 5 gives [9], and then tapping 3
        // gives [9, 3].
        if (!selectedIds.remove(Integer.valueOf(item.id))) {
            selectedIds.add(item.id);
        }
        // Only the tapped row rebinds to switch its mark.
        notifyItemChanged(pos);
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.item_album_choose;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new ItemHolder(view);
    }

    class ItemHolder extends ListItemViewHolder<PhotoIndexItemResponse.Item> {
        ImageView item_pic;
        TextView item_name;
        TextView item_num;
        ImageView item_state;

        ItemHolder(View view) {
            super(view);
            item_pic = view.findViewById(R.id.item_pic);
            item_name = view.findViewById(R.id.item_name);
            item_num = view.findViewById(R.id.item_num);
            item_state = view.findViewById(R.id.item_state);
        }

        @Override
        public void bind(PhotoIndexItemResponse.Item item, int pos) {
            boolean addNew = item.id == addNewId;
            item_num.setVisibility(addNew ? View.GONE : View.VISIBLE);
            item_state.setVisibility(addNew ? View.GONE : View.VISIBLE);
            if (addNew) {
                // Clears any cover load still pending on this recycled view, so it cannot replace
                // the add icon.
                Glide.with(item_pic.getContext()).clear(item_pic);
                item_pic.setImageResource(android.R.drawable.ic_menu_add);
                item_name.setText(R.string.dialog_newly_group_label);
                return;
            }
            // The cover is asked for as a square the width of the image view.
            int size = item_pic.getLayoutParams().width;
            // The cover is turned by the album's angle, shows a plain background while loading,
            // and falls back to the default album image on error.
            RequestOptions options = new RequestOptions().centerCrop().transform(new RotateTransformation(item.angle))
                    .dontAnimate().placeholder(R.drawable.shape_cloud_album_bg).error(R.mipmap.cloud_photos_defualt_albums);
            Glide.with(item_pic.getContext()).load(StrUtil.generateUrl(item.photo, size, size)).apply(options).into(item_pic);
            // An album with an empty or null name shows the unnamed text instead.
            item_name.setText(TextUtils.isEmpty(item.name) ? item_name.getContext().getString(R.string.album_unnamed) : item.name);
            item_num.setText(String.valueOf(item.num));
            item_state.setImageResource(selectedIds.contains(item.id) ? R.mipmap.cloud_popup_btn_choose : R.mipmap.cloud_popup_btn_unchoose);
        }
    }
}
