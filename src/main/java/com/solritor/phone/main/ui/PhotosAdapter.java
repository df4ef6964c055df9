/*
 * Feeds a grid of square cloud-photo cells, each one the screen width divided by the column count.
 * Real photos are shown through PhotoHolder. When there are fewer photos than defaultItemCount,
 * the list is padded up to that count; otherwise one extra cell is appended. Both the padding and
 * the extra cell use MoreHolder. getItemCount, getItem and getItemViewType work together:
 * positions past the stored photos yield a null item and view type 2, which createViewHolder maps
 * to MoreHolder, and every MoreHolder click opens CloudActivity.
 */
package com.solritor.phone.main.ui;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.util.JumpUtil;
import com.solritor.phone.IHApplication;
import com.solritor.phone.R;
import com.solritor.phone.glide.RotateTransformation;
import com.solritor.phone.photo.CloudActivity;
import com.solritor.phone.photo.model.CloudPhoto;

class PhotosAdapter extends BaseListAdapter<CloudPhoto> {
    /**
     * Minimum number of cells shown; the grid is padded up to it with placeholder cells, and
     * setDefaultItemCount can change it.
     */
    private int defaultItemCount = 3;
    /**
     * Side length in pixels of each square cell, fixed at construction.
     */
    private int widthPixels;

    public PhotosAdapter(int columnCount) {
        // Integer division: a 1080-pixel-wide screen with 3 columns gives 360-pixel cells;
        // columnCount must not be 0.
        widthPixels =
                IHApplication.getContext().getResources().getDisplayMetrics().widthPixels / columnCount;
    }

    @Override
    public int getItemCount() {
        // With defaultItemCount 3, no photos or 2 photos give 3 cells, while 5 photos give 6
        // cells, the sixth being the extra MoreHolder cell.
        if (getItems().isEmpty() || getItems().size() < defaultItemCount) {
            return defaultItemCount;
        }
        return super.getItemCount() + 1;
    }

    public void setDefaultItemCount(int defaultItemCount) {
        this.defaultItemCount = defaultItemCount;
    }

    @Override
    public CloudPhoto getItem(int position) {
        // Positions beyond the stored photos are padding or extra cells, so they read as null
        // instead of reaching the base adapter.
        if (position >= getItems().size()) return null;
        return super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a real photo and type 2 a padding or extra cell; createViewHolder relies on
        // exactly these two values.
        return (getItems().isEmpty() || getItem(position) == null) ? 2 : 1;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return viewType == 1 ? new PhotoHolder(view) : new MoreHolder(view);
    }

    @Override
    protected int getLayout(int viewType) {
        // Both holder types inflate this same layout, which is why both bind the same item_photo
        // id.
        return R.layout.item_main_photos;
    }

    public class PhotoHolder extends ListItemViewHolder<CloudPhoto> {
        @BindView(R.id.item_photo)
        ImageView item_photo;
        int pos;

        public PhotoHolder(View itemView) {
            super(itemView);
            // Clears any click listener set on the item view, so tapping a photo cell does nothing
            // here, unlike MoreHolder.
            itemView.setOnClickListener(null);
        }

        @Override
        public void bind(CloudPhoto photo, int pos) {
            this.pos = pos;
            ViewGroup.LayoutParams layoutParams = item_photo.getLayoutParams();
            layoutParams.width = widthPixels;
            layoutParams.height = widthPixels;
            // Blanks the cell first so a recycled view does not keep showing the previous photo
            // while the new one loads.
            item_photo.setImageResource(R.color.transparent);
            String imgUrl = photo.getThumbnail();
            if (photo.isGif()) {
                // GIFs go straight into the view with no rotation. The stored drawable is cleared
                // and the expected URL set, so a still image loading for this cell is ignored.
                item_photo.setTag(R.string.photo_flag, null);
                item_photo.setTag(R.string.app_name, imgUrl);
                Glide.with(item_photo.getContext()).load(new GlideUrl(imgUrl)).into(item_photo);
            } else {
                // Each still image is rotated by the photo's angle, bypasses the memory cache and
                // is shown without animation.
                RequestOptions options =
                        new RequestOptions().transform(new RotateTransformation(photo.angle)).skipMemoryCache(true).dontAnimate();
                // The URL tag records which image this cell currently expects, and the callback
                // below compares against it.
                item_photo.setTag(R.string.app_name, imgUrl);
                // A custom target is used instead of into(item_photo) so the result can be checked
                // before it is shown.
                Glide.with(item_photo.getContext())
                        .load(new GlideUrl(imgUrl))
                        .apply(options)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource,
                                                        @Nullable Transition<? super Drawable> transition) {
                                String tag = (String) item_photo.getTag(R.string.app_name);
                                // Holders are recycled, so a load for an earlier binding can
                                // finish after the cell was rebound. The drawable is shown only if
                                // the tag is empty or still matches this URL.
                                if (TextUtils.isEmpty(tag) || tag.equals(imgUrl)) {
                                    // The shown drawable is also stored on the view under
                                    // photo_flag, the same tag the GIF branch clears.
                                    item_photo.setTag(R.string.photo_flag, resource);
                                    item_photo.setImageDrawable(resource);
                                }
                            }
                        });
            }
        }
    }

    public class MoreHolder extends ListItemViewHolder<CloudPhoto> {
        @BindView(R.id.item_photo)
        ImageView item_photo;

        public MoreHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(CloudPhoto photo, int pos) {
            ViewGroup.LayoutParams layoutParams = item_photo.getLayoutParams();
            layoutParams.width = widthPixels;
            layoutParams.height = widthPixels;
            // Positions 0 to 4 map to numbered placeholder images; any other position leaves
            // imgRes at 0.
            int imgRes = 0;
            switch (pos) {
                case 0:
                    imgRes = R.mipmap.home_pics_upload_defualt_1;
                    break;
                case 1:
                    imgRes = R.mipmap.home_pics_upload_defualt_2;
                    break;
                case 2:
                    imgRes = R.mipmap.home_pics_upload_defualt_3;
                    break;
                case 3:
                    imgRes = R.mipmap.home_pics_upload_defualt_4;
                    break;
                case 4:
                    imgRes = R.mipmap.home_pics_upload_defualt_5;
                    break;
            }
            // The last cell shows the 'more' image whatever its position. With no photos and a
            // count of 3, positions 0 and 1 get placeholders and position 2 gets 'more'; with 5
            // photos, position 5 does.
            if (pos == getItemCount() - 1) {
                item_photo.setImageResource(R.drawable.home_pics_more);
            } else {
                Glide.with(item_photo.getContext())
                        .load(imgRes)
                        .apply(new RequestOptions().dontAnimate())
                        .into(item_photo);
            }
        }

        @Override
        public void onClick(@NonNull View view) {
            super.onClick(view);
            // Every placeholder or 'more' cell opens CloudActivity after the base click handling
            // has run.
            JumpUtil.jump(view.getContext(), CloudActivity.class);
        }
    }
}
