/*
 * Shows call-history records in a RecyclerView through BaseListAdapter, one item_facetime_record
 * row per Record. Each row shows the other party: the callee when set, otherwise the caller. The
 * row has that party's avatar loaded with Glide, the name, the call time, the duration, and an
 * icon chosen by whether the call connected and whether caller is null. bind stores the row
 * position as a tag on the voice and video buttons. The click handlers read that tag back, fetch
 * the record with getItem, and pass the same party to the OnClickCall listener. Clicks do nothing
 * until setOnClickCall supplies a listener.
 */
package com.solritor.phone.facetime;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.util.StrUtil;
import com.solritor.module.Contactor;
import com.solritor.module.Record;
import com.solritor.phone.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class RecordAdapter extends BaseListAdapter<Record> {
    /**
     * Receives the party picked by the callee-else-caller rule, along with the button view that
     * was clicked.
     */
    public interface OnClickCall{
        void onClickVoiceCall(Contactor contactor, View view);
        void onClickVideoCall(Contactor contactor, View view);
    }
    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    public RecordAdapter(){

    }


    /**
     * Null until setOnClickCall runs, and both click handlers skip their work while it is null.
     */
    private OnClickCall onClickCall;

    public void setOnClickCall(OnClickCall onClickCall) {
        this.onClickCall = onClickCall;
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.item_facetime_record;
    }

    public class ViewHolder extends ListItemViewHolder<Record> {

        @BindView(R.id.contacter_header)
        CircleImageView contacter_header;
        @BindView(R.id.contacter_name)
        TextView contacter_name;
        @BindView(R.id.contacter_call)
        ImageView contacter_call;
        @BindView(R.id.contacter_video)
        ImageView contacter_video;
        @BindView(R.id.record_type_icon)
        ImageView record_type_icon;
        @BindView(R.id.call_duration)
        TextView call_duration;
        @BindView(R.id.call_time)
        TextView call_time;
        @BindView(R.id.phone_icon)
        ImageView phone_icon;
        public ViewHolder(View view) {
            super(view);
        }

        @OnClick(R.id.contacter_call)
        public void voiceCall(View view){
            if(onClickCall != null){
                // Depends on bind having stored the position as an Integer tag, and the cast
                // unboxes it.
                int position = (int) view.getTag();
                Record record = getItem(position);
                // Uses the same rule as bind, so the callback gets the party the row shows.
                Contactor contacter = record.callee == null ? record.caller : record.callee;
                onClickCall.onClickVoiceCall(contacter, view);
            }
        }

        @OnClick(R.id.contacter_video)
        public void videoCall(View view){
            if(onClickCall != null){
                int position = (int) view.getTag();
                Record record = getItem(position);
                Contactor contacter = record.callee == null ? record.caller : record.callee;
                onClickCall.onClickVideoCall(contacter, view);
            }
        }

        @Override
        public void bind(Record model, int position) {
            // When both callee and caller are null, bind returns before touching any view or
            // setting the button tags.
            Contactor contacter = model.callee == null ? model.caller : model.callee;
            if(contacter == null){
                return;
            }
            // The default image covers both the wait and a failed load, and dontAnimate skips the
            // fade-in.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .error(R.mipmap.history_pics_defualt)
                    .dontAnimate()
                    .placeholder(R.mipmap.history_pics_defualt);
            // Passes the avatar and the icon's width and height in pixels to StrUtil.generateUrl.
            // thumbnail(0.5f) first shows a half-size version of the image.
            Glide.with(contacter_header.getContext())
                    .load(StrUtil.generateUrl(contacter.avatar, contacter_header.getResources().getDimensionPixelSize(R.dimen.facetime_contacts_icon_width), contacter_header.getResources().getDimensionPixelSize(R.dimen.facetime_contacts_icon_height)))
                    .apply(options)
                    .thumbnail(0.5f)
                    .into(contacter_header);

            contacter_name.setText(contacter.name);
            // These tags are how voiceCall and videoCall find the record for this row.
            contacter_call.setTag(position);
            contacter_video.setTag(position);
            // The phone badge appears only for Android or Ios contacts and is hidden for every
            // other type.
            if(contacter.type == Contactor.ContactorType.Android || contacter.type == Contactor.ContactorType.Ios){
                phone_icon.setVisibility(View.VISIBLE);
            }else {
                phone_icon.setVisibility(View.GONE);
            }
            // time_call is read as epoch milliseconds and is formatted in the device time zone,
            // for example "03/07 14:05".
            call_time.setText(formatTime(model.time_call, "MM/dd HH:mm"));
            long duration = model.time_end - model.time_start;
            // A call counts as connected only when time_start is positive and time_end is later.
            // For example, a start of 1000 and an end of 66000 give 65000 ms, shown as "1m 5s". In
            // both branches, a null caller selects the first of the two icons.
            if(model.time_start > 0 && duration > 0){
                call_duration.setText(formatTimeByCallDuration(duration));
                call_duration.setVisibility(View.VISIBLE);
                if (model.caller == null){
                    record_type_icon.setImageResource(R.mipmap.video_icon_called);
                }else {
                    record_type_icon.setImageResource(R.mipmap.video_icon_answered);
                }
            }else {
                call_duration.setVisibility(View.GONE);
                if (model.caller == null){
                    record_type_icon.setImageResource(R.mipmap.video_icon_unanswer);
                }else {
                    record_type_icon.setImageResource(R.mipmap.video_icon_missed);
                }
            }
        }
        private String formatTime(long milliseconds,String timeForm){//毫秒转换
            SimpleDateFormat formatter = new SimpleDateFormat(timeForm, Locale.US);
            return formatter.format(new Date(milliseconds));
        }

        /**
         * Drops milliseconds and never rolls minutes up into hours. For example, 65900 ms gives 65
         * s and "1m 5s", 999 ms gives "0s", and 3725000 ms gives "62m 5s".
         */
        private String formatTimeByCallDuration(long milliseconds){//毫秒转换
            if(milliseconds <= 0){
                return "";
            }
            long seconds = milliseconds / 1000;
            long second = seconds % 60;//秒
            long minute = seconds / 60;//分
            StringBuilder sb = new StringBuilder();
            // format returns the Formatter itself, and its toString gives the text written into
            // sb.
            Formatter formatter = new Formatter(sb, Locale.getDefault());
            String displayTime = "";
            if(minute > 0){
                displayTime = formatter.format("%dm %ds", minute, second).toString();
            }
            else {
                displayTime = formatter.format("%ds", second).toString();
            }
            return displayTime;
        }
    }

}
