/*
 * Shows the account's call history as a list and fetches it a page at a time. The first load and
 * each pull-down start from the top (max_id 0), and scrolling to the last row asks for the page
 * after the last record shown. Only the request in currentRequest is tracked: a reload replaces
 * it, so its reply wins and older replies are dropped. onResponse either starts the list over or
 * appends to it, and sets noMore when a page comes back short. Each row's voice and video buttons
 * open CallActivity to call that party.
 */
package com.solritor.phone.facetime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solritor.base.Cache;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Network;
import com.solritor.base.util.JsonUtil;
import com.solritor.facetime.signal.CallHistoryRequest;
import com.solritor.facetime.signal.CallHistoryResponse;
import com.solritor.facetime.signal.ISignalNet;
import com.solritor.module.Contactor;
import com.solritor.module.Record;
import com.solritor.phone.R;
import com.solritor.phone.custom.VerticalItemdecoration;
import com.solritor.phone.custom.view.ActionBarActivity;
import com.solritor.phone.custom.view.OnRefreshListener;
import com.solritor.phone.custom.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The call history from call/records, newest first, a page of LIMIT records at a time (max_id is
 * the id of the last record shown); a row's buttons call its party back.
 */
public class CallRecordsActivity extends ActionBarActivity implements RecordAdapter.OnClickCall {

    /**
     * Page size, and also the end test: a reply with fewer records than this means no later page
     * exists.
     */
    private static final int LIMIT = 20;

    private PullToRefreshLayout records_refresh;
    private View records_empty;
    private RecordAdapter mAdapter;
    /**
     * The page request in flight; replies to an older one (before a reload) are dropped.
     */
    private CallHistoryRequest currentRequest;
    /**
     * Recomputed from every accepted reply; while true, scroll-triggered loads return early, but a
     * pull-down reload still goes out.
     */
    private boolean noMore;

    @Override
    protected int getContent() {
        return R.layout.activity_call_records;
    }

    @Override
    protected String getAcivityTitle() {
        return getString(R.string.home_call_records);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        records_refresh = (PullToRefreshLayout) findViewById(R.id.records_refresh);
        records_empty = findViewById(R.id.records_empty);
        RecyclerView records_list = (RecyclerView) findViewById(R.id.records_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        records_list.setLayoutManager(layoutManager);
        records_list.addItemDecoration(new VerticalItemdecoration(1, ContextCompat.getColor(this, R.color.ff979797)));
        mAdapter = new RecordAdapter();
        mAdapter.setOnClickCall(this);
        records_list.setAdapter(mAdapter);
        records_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll that has the last row on screen asks for more; with 20
                // rows, a last visible position of 19 meets 19. This fires on many scroll events,
                // and the guard in load keeps it to one request.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    load(false);
                }
            }
        });
        records_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshLayout refreshView) {
                load(true);
            }
        });
        showLoading();
        // The first page, with max_id 0.
        load(true);
    }

    /**
     * A reload (first true) always sends, even while a page is pending, and takes over
     * currentRequest; a scroll load is skipped while a request is pending or after the end was
     * reached.
     */
    private void load(boolean first) {
        if (!first && (currentRequest != null || noMore)) {
            return;
        }
        CallHistoryRequest request = new CallHistoryRequest(transactions.createTransaction());
        List<Record> items = mAdapter.getItems();
        // If the last record shown has id 512, the next page is asked for after 512; a reload or
        // an empty list sends 0, which onResponse reads as starting over.
        request.max_id = first || items.isEmpty() ? 0 : items.get(items.size() - 1).id;
        request.limit = LIMIT;
        // Set before the send, so the identity check in onResponse matches this request.
        currentRequest = request;
        Cache.get(ISignalNet.class).loadHistory(request).enqueue(new Network.IHCallBack<CallHistoryResponse>(request));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(CallHistoryResponse response) {
        // Compared by identity: the reply to a request that a later reload replaced fails here and
        // is ignored.
        if (!transactions.isMyTransaction(response) || response.request != currentRequest) {
            return;
        }
        currentRequest = null;
        hideLoading();
        records_refresh.setPullDownRefreshComplete(PullToRefreshLayout.RESULT_SUCCESS);
        List<Record> page = response.items == null ? new ArrayList<Record>() : response.items;
        // A full page of 20 leaves loading on; a page of 7 sets noMore.
        noMore = page.size() < LIMIT;
        // A page asked for with max_id 0 becomes the whole list; any other page is appended to the
        // rows already shown.
        List<Record> items = ((CallHistoryRequest) response.request).max_id == 0 ? new ArrayList<Record>() : mAdapter.getItems();
        items.addAll(page);
        mAdapter.setItems(items);
        records_empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickVoiceCall(Contactor contactor, View view) {
        call(contactor, Record.CallType.voice);
    }

    @Override
    public void onClickVideoCall(Contactor contactor, View view) {
        call(contactor, Record.CallType.video);
    }

    /**
     * Opens CallActivity as the caller, with the extras the home screen's call buttons give it.
     */
    private void call(Contactor contactor, Record.CallType type) {
        Bundle bundle = new Bundle();
        bundle.putString(Contactor.class.getName(), JsonUtil.toJson(contactor));
        // The type travels as its enum ordinal, so its value depends on the declaration order of
        // Record.CallType.
        bundle.putInt("call_type", type.ordinal());
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void baseError(ErrorResponse errorResponse) {
        hideLoading();
        // Only the tracked request is cleared, so an error for a dropped request does not let a
        // second scroll load start while the current one is pending.
        if (errorResponse.request == currentRequest) {
            currentRequest = null;
        }
        // The pull-down indicator reports a lost connection apart from other failures.
        records_refresh.setPullDownRefreshComplete(errorResponse.isNetworkBroken()
                ? PullToRefreshLayout.RESULT_NO_NETWORK : PullToRefreshLayout.RESULT_FAILURE);
        super.baseError(errorResponse);
    }
}
