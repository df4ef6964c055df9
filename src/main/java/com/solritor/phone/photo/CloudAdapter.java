/*
 * Shows photo index entries as rows in three styles. Entries whose id equals
 * PhotoIndexResponse.Index.TYPE get a header row, entries named Friends or Face get a collage of
 * up to four photos, and every other entry gets a single-picture row. getItemViewType picks the
 * style, getLayout and createViewHolder map it to a layout and a holder, and each holder's bind
 * fills its views. The collage and single-picture holders copy the height from setItemHeight when
 * they are built. Photos are loaded with Glide from URLs made by StrUtil.generateUrl.
 */
package com.solritor.phone.photo;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.util.StrUtil;
import com.solritor.phone.R;
import com.solritor.phone.glide.RotateTransformation;
import com.solritor.phone.photo.net.PhotoIndexResponse;

class CloudAdapter extends BaseListAdapter<PhotoIndexResponse.Index>{

    /**
     * View-type codes passed between getItemViewType, getLayout and createViewHolder. Any code
     * other than TYPE_TYPE and TYPE_PIC_MORE falls through to the single-picture row.
     */
    private static final int TYPE_TYPE = 1;
    private static final int TYPE_PIC_MORE = 2;
    private static final int TYPE_ITEM = 3;

    /**
     * Height in pixels of the picture area in collage and single-picture rows, and the square size
     * requested for single-picture URLs. It is 0 until setItemHeight is called.
     */
    private int itemHeight;

    /**
     * Only holders created after this call get the new height, because the holder constructors
     * copy it into layout params once.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /**
     * The TYPE id check comes first, so a header entry named Friends still gets the header row.
     * Name matching is exact and case-sensitive.
     */
    @Override public int getItemViewType(int position) {
        if (getItem(position).id == PhotoIndexResponse.Index.TYPE)return TYPE_TYPE;
        if (getItem(position).name.equals("Friends") || getItem(position).name.equals("Face"))return TYPE_PIC_MORE;
        return TYPE_ITEM;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        if (viewType == TYPE_TYPE) return new ItemTypeHolder(view);
        if (viewType == TYPE_PIC_MORE) return new ItemTypeMorePicHolder(view);
        return new ItemHolder(view);
    }

    @Override protected int getLayout(int viewType) {
        if (viewType == TYPE_TYPE)return R.layout.item_cloud_group_type;
        if (viewType == TYPE_PIC_MORE)return R.layout.item_cloud_group_pic;
        return R.layout.item_cloud_group;
    }

    /**
     * Header row that shows only the entry's name.
     */
    public class ItemTypeHolder extends ListItemViewHolder<PhotoIndexResponse.Index>{

        @BindView(R.id.item_name) TextView item_name;

        int pos;

        public ItemTypeHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(PhotoIndexResponse.Index index, int pos) {
            this.pos = pos;
            item_name.setText(index.name);
        }
    }

    /**
     * Collage row that fills up to four picture slots from the entry's photos.
     */
    public class ItemTypeMorePicHolder extends ListItemViewHolder<PhotoIndexResponse.Index>{

        @BindView(R.id.item_pic_border) RelativeLayout item_pic_border;
        @BindView(R.id.item_icon) ImageView item_icon;
        @BindView(R.id.item_bg) ImageView item_bg;
        @BindView(R.id.item_pic_1) ImageView item_pic_1;
        @BindView(R.id.item_pic_2) ImageView item_pic_2;
        @BindView(R.id.item_pic_3) ImageView item_pic_3;
        @BindView(R.id.item_pic_4) ImageView item_pic_4;
        @BindView(R.id.item_pic_group2) LinearLayout item_pic_group2;
        @BindView(R.id.item_name) TextView item_name;
        @BindView(R.id.item_num) TextView item_num;
        int pos;

        public ItemTypeMorePicHolder(View itemView) {
            super(itemView);

            // Fixes the picture area to itemHeight once per holder, so a recycled holder keeps the
            // height it was built with.
            ViewGroup.LayoutParams layoutParams = item_pic_border.getLayoutParams();
            layoutParams.height = itemHeight;
            item_pic_border.setLayoutParams(layoutParams);
            item_pic_border.requestLayout();
        }

        @Override public void bind(PhotoIndexResponse.Index index, int pos) {
            this.pos = pos;

            // Placeholder and error image for loads when there are two or more photos. The Friends
            // and Face branches below set it.
            int bgRes = 0;

            item_bg.setVisibility(View.VISIBLE);

            // A recycled holder may carry the Face background. Setting a transparent colour
            // replaces it before a Friends row sets its image.
            item_bg.setBackgroundColor(ContextCompat.getColor(item_bg.getContext(), R.color.transparent));
            if (index.name.equals("Friends")) {
                item_bg.setImageResource(R.mipmap.cloud_photos_defualt_friends);
                item_icon.setImageResource(R.mipmap.cloud_album_mini_icon_friends);
                bgRes = R.mipmap.cloud_photos_defualt_friends_mini;
            } else if (index.name.equals("Face")){
                // Face shows a shape background instead of an image, so any image from an earlier
                // Friends bind is removed.
                item_bg.setImageDrawable(null);
                item_bg.setBackgroundResource(R.drawable.shape_cloud_album_bg);
                item_icon.setImageResource(R.mipmap.cloud_album_mini_icon_face);
                bgRes = R.drawable.shape_cloud_album_bg;
            }

            item_name.setText(index.name);
            item_num.setText(String.valueOf(index.num));

            //如果只有一张图片就不用拼凑图片了
            if (index.photos.size() == 1){
                // With exactly one photo, the collage parts are hidden and slot 1 shows the photo
                // alone. It always uses the Friends mini image as placeholder and error image, and
                // the method returns before the multi-photo steps.
                item_bg.setVisibility(View.GONE);
                item_pic_2.setVisibility(View.GONE);
                item_pic_group2.setVisibility(View.GONE);
                item_pic_1.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.cloud_photos_defualt_friends_mini).error(R.mipmap.cloud_photos_defualt_friends_mini);
                // generateUrl receives the slot's height, then its width. Both read 0 until the
                // view has been laid out.
                Glide.with(item_pic_1.getContext()).load(StrUtil.generateUrl(index.photos.get(0),item_pic_1.getHeight(),item_pic_1.getWidth())).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(item_pic_1);
                return;
            } else {
                // This branch covers zero photos as well as two or more. It restores slot 2 and
                // the second group that the one-photo path hides.
                item_pic_2.setVisibility(View.VISIBLE);
                item_pic_group2.setVisibility(View.VISIBLE);
            }

            if (index.photos.size() > 0){
                // item_bg stays visible only when there are no photos.
                item_bg.setVisibility(View.GONE);
                item_pic_1.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions().centerCrop().placeholder(bgRes).error(bgRes);
                Glide.with(item_pic_1.getContext())
                        .load(StrUtil.generateUrl(index.photos.get(0),item_pic_1.getHeight(),item_pic_1.getWidth()))
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(item_pic_1);
            } else {
                // With no photos, all four slots become INVISIBLE but keep their space, so only
                // item_bg shows.
                item_pic_1.setVisibility(View.INVISIBLE);
                item_pic_2.setVisibility(View.INVISIBLE);
                item_pic_3.setVisibility(View.INVISIBLE);
                item_pic_4.setVisibility(View.INVISIBLE);
            }

            RequestOptions options = new RequestOptions().centerCrop().placeholder(bgRes).error(bgRes);

            // Each extra slot is filled only when enough photos exist. For example, 3 photos fill
            // slots 1 to 3, and slot 4 is set INVISIBLE.
            if (index.photos.size() > 1){
                    item_pic_2.setVisibility(View.VISIBLE);
                Glide.with(item_pic_2.getContext())
                        .load(StrUtil.generateUrl(index.photos.get(1),item_pic_2.getHeight(),item_pic_2.getWidth())).
                        transition(DrawableTransitionOptions.withCrossFade()).
                            apply(options).
                        into(item_pic_2);
            }

            if (index.photos.size() > 2){
                item_pic_3.setVisibility(View.VISIBLE);
                Glide.with(item_pic_3.getContext())
                        .load(StrUtil.generateUrl(index.photos.get(2),item_pic_3.getHeight(),item_pic_3.getWidth())).
                        transition(DrawableTransitionOptions.withCrossFade()).
                            apply(options).
                        into(item_pic_3);
            } else {
                item_pic_3.setVisibility(View.INVISIBLE);
            }

            if (index.photos.size() > 3){
                item_pic_4.setVisibility(View.VISIBLE);
                Glide.with(item_pic_4.getContext())
                        .load(StrUtil.generateUrl(index.photos.get(3),item_pic_4.getHeight(),item_pic_4.getWidth())).
                        transition(DrawableTransitionOptions.withCrossFade()).
                            apply(options).
                        into(item_pic_4);
            } else {
                item_pic_4.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Single-picture row: shows the entry's first photo, or a default image chosen by name when
     * the entry has none, with an icon chosen by name.
     */
    public class ItemHolder extends ListItemViewHolder<PhotoIndexResponse.Index>{

        @BindView(R.id.item_pic_border) FrameLayout item_pic_border;
        @BindView(R.id.item_pic) ImageView item_pic;
        @BindView(R.id.item_name) TextView item_name;
        @BindView(R.id.item_num) TextView item_num;

        @BindView(R.id.item_icon) ImageView item_icon;
        @BindView(R.id.item_icon_bg) ImageView item_icon_bg;

        public ItemHolder(View itemView) {
            super(itemView);

            ViewGroup.LayoutParams layoutParams = item_pic_border.getLayoutParams();
            layoutParams.height = itemHeight;
            item_pic_border.setLayoutParams(layoutParams);
            item_pic_border.requestLayout();
        }

        @Override
        public void bind(PhotoIndexResponse.Index index, int pos) {
            // Both icons are shown again first, because a recycled holder may have hidden them for
            // All Photos or Albums.
            item_icon_bg.setVisibility(View.VISIBLE);
            item_icon.setVisibility(View.VISIBLE);

            // Default image for an entry with no photos. All Photos, Albums and My Favorite each
            // have their own, and every other name uses the shared album shape.
            int bgRes = 0;
            if (index.name.equals("All Photos")) {
                bgRes = R.mipmap.cloud_photos_defualt_all;
                item_icon_bg.setVisibility(View.GONE);
                item_icon.setVisibility(View.GONE);
            } else if (index.name.equals("Albums")) {
                bgRes = R.mipmap.cloud_photos_defualt_albums;
                item_icon_bg.setVisibility(View.GONE);
                item_icon.setVisibility(View.GONE);
            } else if (index.name.equals("My Favorite")) {
                item_icon.setImageResource(R.mipmap.cloud_album_mini_icon_favorite);
                bgRes = R.mipmap.cloud_photos_defualt_favorite;
            } else {
                if (index.name.equals("Time")) {
                    item_icon.setImageResource(R.mipmap.cloud_album_mini_icon_day);
                } else if (index.name.equals("Locations")) {
                    item_icon.setImageResource(R.mipmap.cloud_album_mini_icon_locations);
                } else if (index.name.equals("Videos")) {
                    item_icon.setImageResource(R.mipmap.cloud_album_mini_icon_video);
                } else if (index.name.equals("Things")) {
                    item_icon.setImageResource(R.mipmap.cloud_album_mini_icon_things);
                } else if (index.name.equals("Emotions")) {
                    item_icon.setImageResource(R.mipmap.cloud_album_mini_icon_emotion);
                }
                bgRes = R.drawable.shape_cloud_album_bg;
            }

            if (!index.photos.isEmpty()) {
                // The photo is rotated by index.angle, loaded without animation and with the
                // memory cache skipped, and requested as an itemHeight by itemHeight square.
                RequestOptions options = new RequestOptions().transform(new RotateTransformation(index.angle)).dontAnimate().skipMemoryCache(true).placeholder(R.drawable.shape_cloud_album_bg).error(R.drawable.shape_cloud_album_bg);
                Glide.with(item_pic.getContext())
                        .load(StrUtil.generateUrl(index.photos.get(0),itemHeight,itemHeight))
                        .apply(options)
                        .into(item_pic);
            } else {
                // Clearing the request first stops a pending load from a previous entry from later
                // replacing the default image.
                Glide.with(item_pic.getContext()).clear(item_pic);
                item_pic.setImageResource(bgRes);
            }


            item_name.setText(index.name);
            item_num.setText(String.valueOf(index.num));
        }
    }
}
