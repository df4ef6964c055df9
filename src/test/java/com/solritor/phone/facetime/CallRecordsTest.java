/*
 * Checks the call records screen: calls made in a test, one answered and the rest missed, show as
 * rows newest first, and the home toolbar's record badge shows after new calls and turns invisible
 * once the records have been opened. Tests build on Calls' sign-in, dial and peer helpers.
 * missedCall has the tablet ring and hang up before any answer, and backHome pauses and resumes
 * the home screen so it reads the badge state again. Paging is checked with 21 missed calls, one
 * more than the first page.
 */
package com.solritor.phone.facetime;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.module.Device;
import com.solritor.module.Record;
import com.solritor.phone.App;
import com.solritor.phone.R;
import com.solritor.phone.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call records screen, opened from the home toolbar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Calls.CallProcess.class)
public class CallRecordsTest extends Calls {
    /** Opens the records from the home toolbar's record item. */
    CallRecordsActivity records() {
        // The toolbar item only exists once the home screen has built it; the click goes to the
        // icon's parent view.
        Wait.until(() -> main.findViewById(R.id.record_tag_icon) != null);
        ((View) main.findViewById(R.id.record_tag_icon).getParent()).performClick();
        return App.await(main, CallRecordsActivity.class);
    }

    /** The user comes back to the home screen. */
    void backHome() {
        // Running onPause then onResume through the instrumentation stands for a return to home
        // without starting a new activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /** The tablet calls and hangs up before the app answers (the app hears of it by pushes). */
    void missedCall() {
        // peer.call returns the call's sequence and owner, which action uses to send hangup
        // straight away, before the app can answer.
        peer.action(peer.call("voice"), "hangup");
        StringBuilder pushed = new StringBuilder();
        // Each check appends the batch that takePushes returns, so a call push taken in an earlier
        // batch is still found; the wait ends once any pushed text holds a call type entry.
        Wait.until(() -> pushed.append(App.backend.takePushes(TOKEN)).indexOf("\"type\":\"call\"") >= 0);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int icon(View row) {
        // Compares the resource id the row's drawable was created from, so the assertions name
        // icon resources.
        return shadowOf(((ImageView) row.findViewById(R.id.record_type_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recordsListCallsAndCallBack() throws Exception {
        CallActivity call = dial(R.id.contact_videocall, true);
        peer.accept(peer.next("Sdp"));
        // The call runs until its timer shows 2 s, so the answered record has a duration of one
        // digit from 1 to 9 seconds.
        Wait.until(() -> timing(call).equals("00:00:02"));
        tap(call, R.id.button_hangup);
        // The app's socket must close after hangup, so the tablet's next call reaches the app by
        // push, which missedCall waits for.
        Wait.until(() -> !App.backend.online(Device.read().uuid));
        missedCall();
        backHome();
        View badge = main.findViewById(R.id.record_tag_icon);
        Wait.until(() -> badge.getVisibility() == View.VISIBLE);

        CallRecordsActivity records = records();
        RecyclerView list = records.findViewById(R.id.records_list);
        // The missed call, made last, sits at position 0 and the answered one at 1; the second
        // holder exists only once that row is laid out.
        Wait.until(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        View missed = list.findViewHolderForAdapterPosition(0).itemView;
        View answered = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Tablet", text(missed, R.id.contacter_name));
        assertEquals(R.mipmap.video_icon_missed, icon(missed));
        assertEquals(View.GONE, missed.findViewById(R.id.call_duration).getVisibility());
        assertEquals("Tablet", text(answered, R.id.contacter_name));
        assertEquals(R.mipmap.video_icon_called, icon(answered));
        assertTrue(text(answered, R.id.call_duration).matches("[1-9]s"));
        assertTrue(text(answered, R.id.call_time).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));

        // a row's button calls its party back
        missed.findViewById(R.id.contacter_video).performClick();
        CallActivity back = App.await(records, CallActivity.class);
        JsonObject offer = peer.next("Sdp");
        assertEquals("video", offer.get("call_type").getAsString());
        assertEquals("Tablet", ((TextView) back.findViewById(R.id.contactor_top_name)).getText().toString());
        tap(back, R.id.button_hangup);
        records.finish();
        backHome();
        // The badge turns invisible once the records screen has been opened, closed and home
        // resumed.
        Wait.until(() -> badge.getVisibility() == View.INVISIBLE);
    }

    /** Records come 20 to a page; scrolling to the end loads the older ones after the last shown (max_id). */
    @Test
    @SuppressWarnings("unchecked")
    public void recordsComeInPages() {
        // 21 missed calls: one more than the 20 of the first page.
        for (int i = 0; i < 21; i++) {
            missedCall();
        }
        RecyclerView list = records().findViewById(R.id.records_list);
        Wait.until(() -> list.getAdapter().getItemCount() == 20);
        // Scrolling far past the end asks for the next page, starting after the last shown
        // record's id; the one older record is appended.
        list.scrollBy(0, 100000);
        Wait.until(() -> list.getAdapter().getItemCount() == 21);
        List<Record> items = ((BaseListAdapter<Record>) list.getAdapter()).getItems();
        // Ids fall strictly from each row to the next, so the second page neither repeats nor
        // reorders rows.
        for (int i = 1; i < items.size(); i++) {
            assertTrue(items.get(i).id < items.get(i - 1).id);
        }
    }
}
