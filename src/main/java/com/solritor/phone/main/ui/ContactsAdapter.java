/*
 * Shows contacts as round avatar tiles in a RecyclerView. Each item inflates item_top_contact, and
 * its ViewHolder sizes the avatar to a fifth of the usable screen width. It then loads the
 * contact's avatar through Glide, using a default avatar as both placeholder and error image.
 */
package com.solritor.phone.main.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.util.StrUtil;
import com.solritor.module.Contactor;
import com.solritor.phone.R;
import com.solritor.phone.custom.view.BorderCircleImageView;
import com.solritor.phone.util.ResUtil;

class ContactsAdapter extends BaseListAdapter<Contactor> {

    public ContactsAdapter() {

    }

    /**
     * Inner (non-static) holder, so bind reads the enclosing adapter's size field directly.
     */
    public class ViewHolder extends ListItemViewHolder<Contactor> {
        @BindView(R.id.imageview)
        BorderCircleImageView contacter_icon;

        int pos;

        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Contactor contactor, int pos) {
            this.pos = pos;
            // Stroke is switched off on every bind, so a recycled view never keeps a border from
            // earlier use.
            if (contacter_icon.getStroke()) {
                contacter_icon.setStroke(false);
            }
            // The cast holds only while the avatar's parent is the RecyclerView itself, that is,
            // while the image is the item's root view; any other parent gives layout params of
            // another type and a ClassCastException.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) contacter_icon.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.home_pics_avatar_defualt)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.home_pics_avatar_defualt);
            // Both the URL width and height are passed as 70. Results are cached on disk in source
            // and transformed form, and fading is off so a recycled tile shows its new image at
            // once.
            Glide.with(contacter_icon.getContext())
                    .load(StrUtil.generateUrl(contactor.avatar, 70, 70))
                    .apply(options)
                    .into(contacter_icon);
        }
    }

    /**
     * Computed once per adapter instance: screen width minus space_13_0dp on each side, split five
     * ways. With a 1080-pixel width and a 39-pixel margin that is (1080 - 78) / 5 = 200 pixels per
     * tile, and integer division drops any remainder.
     */
    int size = (ResUtil.getWidthPixels() - ResUtil.getDimensionPixelSize(R.dimen.space_13_0dp) * 2) / 5;

    @Override
    protected int getLayout(int viewType) {
        return R.layout.item_top_contact;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }


}
