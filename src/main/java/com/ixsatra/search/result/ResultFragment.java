/*
 * Renders one question of a search result as a RecyclerView list, one instance per pager page. Its
 * position and ResultBean come from the arguments made by newInstance, and loadData reads them
 * before connecting to the activity-scoped ResultViewModel. Page 0 connects at once; later pages
 * wait until the main thread's queue goes idle. Once connected it shows any result the ViewModel
 * already holds and rebuilds its list on each partial or complete result the LiveData reports.
 * Item events from the list go back to the ViewModel or, for page 0, to the activity's callback.
 */
package com.ixsatra.search.result;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsatra.search.R;
import com.ixsatra.search.adapter.OnItemEventListener;
import com.ixsatra.search.base.BaseFragment;
import com.ixsatra.search.base.base_http.jetpack.CallResult;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.entity.ResultBean;
import com.ixsatra.search.result.logic.ResultPageState;
import com.ixsatra.search.result.logic.ResultViewModel;
import com.ixsatra.search.result.list.ResultListAdapter;
import com.ixsatra.search.result.list.ResultListBuilder;

import java.util.List;

public class ResultFragment extends BaseFragment implements OnItemEventListener {
    /**
     * Argument key for this page's index, written by newInstance and read by readArguments.
     */
    protected static String POSITION_KEY = "item_position";
    RecyclerView recyclerView;
    protected ResultListAdapter resultAdapter;

    protected ResultViewModel viewModel;
    protected int position;
    protected ResultBean resultBean;
    /**
     * Set by the activity when the pager caches this page; it can still be null when an item event
     * arrives, which handleTopEvent checks.
     */
    protected ResultCallback.ResultActionCallback protocol;

    public static ResultFragment newInstance(int position, ResultBean data) {
        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_KEY, position);
        bundle.putSerializable("INTENT_DATA", data);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Pages after the first connect only at an idle moment, so page 0 builds its list first.
     */
    private void loadWhenIdle() {
        if (position == 0) {
            initViewModel();
        } else {
            Looper.myQueue().addIdleHandler(idleHandler);
        }
    }

    /**
     * Returning false makes the queue drop this handler after one run.
     */
    private MessageQueue.IdleHandler idleHandler = () -> {
        initViewModel();
        return false;
    };

    @Override
    protected void unbindRecycler() {
        super.unbindRecycler();
        // Any H5 holder kept by the adapter is released along with the recycler.
        if (null != resultAdapter && null != recyclerView) resultAdapter.releaseH5Holder(recyclerView);
    }

    @Override
    protected void initView() {
        recyclerView = getView().findViewById(R.id.recycleView);
    }

    @Override
    protected void loadData() {
        Bundle arguments = getArguments();
        // Without arguments neither position nor data is known, so nothing is loaded.
        if (null == arguments) return;
        readArguments(arguments);
        loadWhenIdle();
    }

    protected void observeData() {
        // Shows whatever result the ViewModel already holds before observing updates.
        if (viewModel.getResult() != null) {
            showData(viewModel.getResult(), null, false);
        }

        viewModel.getResultLiveData().observe(this, new Observer<CallResult<ResultPageState>>() {
            @Override
            public void onChanged(CallResult<ResultPageState> listCallResult) {
                // 请求结果一定要判断 code 是否为0，以判断请求是否成功
                if (listCallResult.getCode() == 0) {

                    KLog.info("status...." + listCallResult.getData().getStatus());
                    // Both partial and complete results rebuild the list; other statuses and
                    // non-zero codes leave it as it is.
                    if ("step_async_data".equals(listCallResult.getData().getStatus())) {
                        showData(listCallResult.getData(), null, false);
                    } else if ("end_complete_data".equals(listCallResult.getData().getStatus())) {
                        showData(listCallResult.getData(), null, false);
                    }
                }
            }
        });

    }

    protected void initViewModel() {
        // A detached fragment has no activity to scope the ViewModel to, so it returns without
        // connecting.
        if (getActivity() == null) {
            return;
        }

        viewModel = ViewModelProviders.of(getActivity()).get(ResultViewModel.class);

        observeData();
    }

    @Override
    public void onDestroy() {
        if (null != this.resultAdapter && null != this.recyclerView) this.resultAdapter.onListDetached(recyclerView);
        // Removing the idle handler stops a page destroyed before the queue went idle from
        // connecting later.
        Looper.myQueue().removeIdleHandler(idleHandler);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (null != this.resultAdapter && null != this.recyclerView) this.resultAdapter.onListDetached(recyclerView);
        super.onDestroyView();
    }

    public void setProtocol(ResultCallback.ResultActionCallback callback) {
        this.protocol = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_result_fragment;
    }

    private void readArguments(Bundle bundle) {
        this.resultBean = (ResultBean) bundle.getSerializable("INTENT_DATA");
        this.position = bundle.getInt(POSITION_KEY);
    }

    protected List<Object> createItems(ResultPageState result) {
        // Items depend on this page's position, so each page builds its own list from the shared
        // result, with this fragment receiving item events.
        return ResultListBuilder.buildItems(resultBean, result, position, this);
    }

    @Override
    public void onItemEvent(int type, Object extra) {
        // Type 100 carries a Boolean and type 106 a String; other types are ignored.
        switch (type) {
            case 100:
                handleTopEvent((Boolean) extra);
                break;
            case 106:
                viewModel.submitFeedback((String) extra);
                break;
        }
    }

    protected void handleTopEvent(Boolean loaded) {
        // Only the first page asks the activity to hide its loading or error area, and only once
        // the callback is set.
        if (position == 0 && null != protocol) protocol.hideResultView();

    }

    public void showData(ResultPageState result, Throwable error, boolean cache) {
        // The first call creates the layout manager and adapter and registers this fragment for
        // item events; recyclerView must already be found by initView.
        if (resultAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            resultAdapter = new ResultListAdapter(getContext(), createItems(result));
            recyclerView.setAdapter(resultAdapter);
            resultAdapter.setItemListener(this);
        } else {
            // A later step or the complete result replaces what the list shows.
            resultAdapter.setItems(createItems(result));
        }

    }
}
