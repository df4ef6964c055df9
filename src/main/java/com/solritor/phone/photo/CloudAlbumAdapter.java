/*
 * Lists album items as picture rows that can be renamed in place and deleted while edit mode is
 * on. setEdite switches the mode and rebinds the rows, which shows the delete buttons and enables
 * the name fields. A delete click goes to the DeleteGroupListener. Each text edit compares the
 * item's name with the name saved at bind time and updates modifyItems, which callers read through
 * getModifyItems. setItemHeight must be called before rows are created.
 */
package com.solritor.phone.photo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.util.StrUtil;
import com.solritor.phone.R;
import com.solritor.phone.glide.RotateTransformation;
import com.solritor.phone.photo.net.PhotoIndexItemResponse;
import com.solritor.phone.util.InputUtil;

import java.util.ArrayList;
import java.util.List;

class CloudAlbumAdapter extends BaseListAdapter<PhotoIndexItemResponse.Item> {

    private boolean isEdite;

    /**
     * Error image for the picture loads. It stays 0 until setBgRes is called.
     */
    private int bgRes;

    private int itemHeight;

    public void setDeleteGroupListener(DeleteGroupListener deleteGroupListener) {
        this.deleteGroupListener = deleteGroupListener;
    }

    private DeleteGroupListener deleteGroupListener;

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public interface DeleteGroupListener{
        void delete(PhotoIndexItemResponse.Item item);
    }

    /**
     * Items whose current name differs from the name at their last bind. getModifyItems returns
     * this same list, not a copy.
     */
    private List<PhotoIndexItemResponse.Item> modifyItems = new ArrayList<>();

    public List<PhotoIndexItemResponse.Item> getModifyItems() {
        return modifyItems;
    }

    /**
     * notifyDataSetChanged rebinds the rows so the delete button and the name field follow the new
     * mode.
     */
    public void setEdite(boolean edite) {
        isEdite = edite;
        notifyDataSetChanged();
    }

    public void setBgRes(int bgRes) {
        this.bgRes = bgRes;
    }

    public boolean isEdite() {
        return isEdite;
    }

    @Override protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new ItemHolder(view);
    }

    @Override protected int getLayout(int viewType) {
        return R.layout.item_cloud_group_album;
    }

    public class ItemHolder extends ListItemViewHolder<PhotoIndexItemResponse.Item> {

        @BindView(R.id.item_pic_border) FrameLayout item_pic_border;
        @BindView(R.id.item_pic) ImageView item_pic;
        @BindView(R.id.item_name) EditText item_name;
        @BindView(R.id.item_num) TextView item_num;
        @BindView(R.id.item_delete) View item_delete;

        private PhotoIndexItemResponse.Item item;

        public ItemHolder(View view) {
            super(view);

            item_delete.setOnClickListener(this);

            ViewGroup.LayoutParams layoutParams = item_pic.getLayoutParams();
            layoutParams.height = itemHeight;
            item_pic.setLayoutParams(layoutParams);
            item_pic.requestLayout();
        }

        @Override public void onClick(@NonNull View view) {
            super.onClick(view);

            // A delete click reports the item from the last bind and skips the focus step below.
            if (view == item_delete){
                if (deleteGroupListener != null)deleteGroupListener.delete(item);
                return;
            }

            // In edit mode, any other click focuses the name field, opens the keyboard and puts
            // the cursor at the end of the text.
            if (isEdite){
                item_name.requestFocus();
                InputUtil.showKeyboard(item_name);
                item_name.setSelection(item_name.getText().toString().length());
            }
        }

        /**
         * On focus, the hint is replaced by the real name as editable text. That text equals
         * item.name, so the watcher records no change. Losing focus hides the keyboard.
         */
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus){
                    InputUtil.hideKeyboard(view);
                } else {
                    item_name.setHint("");
                    item_name.setText(item.name);
                }
            }
        };

        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            // Writes each edit straight into item.name. The item is then added to modifyItems if
            // the name differs from originalName, or removed if the edit restores it. Example:
            // with originalName Trip, typing Trips adds the item, and deleting the final s removes
            // it.
            @Override public void afterTextChanged(Editable editable) {
                LogInfra.Log.d(CloudAlbumAdapter.this.TAG, "afterTextChanged: " + editable.toString());

                if (TextUtils.isEmpty(editable.toString())){
                    item.name = "";
                } else {
                    item.name = editable.toString();

                }

                if (!item.originalName.equals(item.name)){
                    if (!modifyItems.contains(item)){
                        modifyItems.add(item);
                    }
                } else {
                    if (modifyItems.contains(item)){
                        modifyItems.remove(item);
                    }
                }
            }
        };

        @Override
        public void bind(PhotoIndexItemResponse.Item item, int pos) {
            this.item = item;
            // Binding resets the baseline for change detection, so an edit counts as a change only
            // relative to the name at this bind. An item without a name starts from an empty one.
            this.item.originalName = TextUtils.isEmpty(this.item.name) ? "" : this.item.name;

            item_delete.setVisibility(isEdite ? View.VISIBLE : View.GONE);

            // The picture is rotated by item.angle and loaded without the memory cache at
            // itemHeight by itemHeight. A failed load shows bgRes.
            RequestOptions options = new RequestOptions().dontAnimate().transform(new RotateTransformation(item.angle)).
                    dontAnimate().
                    skipMemoryCache(true).
                    placeholder(R.drawable.shape_cloud_album_bg).
                    error(bgRes);
            Glide.with(item_pic.getContext())
                    .load(StrUtil.generateUrl(item.photo,itemHeight,itemHeight))
                    .apply(options)
                    .into(item_pic);

            // The name is shown as a hint, not as text, so the field stays empty until it gains
            // focus. An item with no name shows Unnamed.
            item_name.setHint(TextUtils.isEmpty(item.name)?"Unnamed":item.name);

            item_name.setEnabled(isEdite);
            item_name.clearFocus();

            item_name.setOnFocusChangeListener(listener);
            // drop the watcher before clearing so the reset text isn't treated as an edit
            if (item_name.getTag() != null){
                item_name.removeTextChangedListener((TextWatcher) item_name.getTag());
                item_name.setText("");
            }
            // The tag holds the watcher just added, so the next bind of this holder can find it
            // and remove it before clearing the text.
            item_name.addTextChangedListener(watcher);
            item_name.setTag(watcher);

            item_num.setText(String.valueOf(item.num));
        }
    }
}
