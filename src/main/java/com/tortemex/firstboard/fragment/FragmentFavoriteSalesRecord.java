/*
 * Shows the user's favorited sales records in a pull-to-refresh list that pages by timestamp. Each
 * request goes out through ActionFavorite, and its reply arrives as a local broadcast that
 * SalesRecordListRece sends to the refresh or load-more handler according to its pageType extra.
 * Both handlers take the batch from newData and let SetData turn it into rows, which keeps allData
 * (records) and listdata (display maps) the same length and order. The isrefresh and isloadmore
 * flags are set when a request is sent and are cleared by its reply, whether it succeeds or fails.
 */
package com.tortemex.firstboard.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionFavorite;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantFavorite;
import com.tortemex.firstboard.model.SalesRecord;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentFavoriteSalesRecord extends Fragment {
    private MU_XListView lvList;
    private SalesRecordListAdapter adapter;
    /**
     * Display rows, one map per record. The adapter holds this same list object, so clearing or
     * filling it here changes what the list shows after the next notify.
     */
    private List<HashMap<String, Object>> listdata;
    private Toast toast;
    private boolean isrefresh;
    private boolean isloadmore;
    private SalesRecordListRece salesRecordListRece;
    /**
     * The batch from the latest broadcast. It is replaced on every reply, including failed ones.
     */
    ArrayList<SalesRecord> newData;
    /**
     * Records in the same order as listdata. The cancel button and both timestamp cursors read it
     * by index.
     */
    ArrayList<SalesRecord> allData;
    private MU_TipView tip;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorite_salerecord,
                container, false);
        // 初始化适配器
        lvList = (MU_XListView) v.findViewById(R.id.lv_list);
        tip = (MU_TipView) v.findViewById(R.id.tip);
        allData = new ArrayList<SalesRecord>();
        listdata = new ArrayList<HashMap<String, Object>>();
        adapter = new SalesRecordListAdapter(getActivity(), listdata);
        lvList.setAdapter(adapter);
        lvList.setPullLoadEnable(true);
        // When the adapter has no rows, the list shows tip instead, and tapping tip starts a
        // refresh.
        lvList.setEmptyView(tip);
        lvList.setXListViewListener(new MU_XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        tip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MULog.d("FavoriteSales", "FavoriteSales");
                tip.setOnRefresh(true);
                lvList.startRefresh();
                refresh();
            }
        });
        toast = MU_Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);

        salesRecordListRece = new SalesRecordListRece();
        // tip's refresh state is set here and cleared by the receiver on any reply. This first
        // request uses a null cursor and "pre", so a successful reply goes through
        // getRefreshReply.
        tip.setOnRefresh(true);
        // 获取收藏的销售记录列表
        new ActionFavorite(getActivity()).getFavoriteSalesRecordList("pre", null);
        return v;
    }

    /**
     * Appends each record of newData to both lists at the same index, so row n is allData.get(n).
     * Neither list is cleared here, so a caller replacing the content must clear both first.
     */
    private void SetData() {
        for (SalesRecord info : newData) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("projectId", info.getProjectId());
            map.put("focusId", info.getFocusId());
            map.put("proName", info.getProName());
            map.put("product", info.getProduct());
            map.put("houseType", info.getHouseType());
            map.put("time", info.getTime());
            map.put("price", info.getPrice());
            map.put("timeStamp", info.getTimeStamp());
            listdata.add(map);
            allData.add(info);
        }
        adapter.notifyDataSetInvalidated();
    }

    private void refresh() {
        // The flag blocks a second request until its reply clears it, so repeated pulls or
        // tip taps send only one request at a time.
        if (!isrefresh) {
            // The first row's timestamp is the cursor for a "pre" page. With no rows the cursor is
            // null, as in the first request.
            new ActionFavorite(getActivity()).getFavoriteSalesRecordList("pre",
                    allData != null && !allData.isEmpty() ? String.valueOf(allData.get(0).getTimeStamp()) : null);
            isrefresh = true;
        }
    }

    /**
     * Handles a successful "pre" reply. An empty batch keeps the current rows. A batch of at least
     * PAGESIZE records replaces all rows. A shorter batch goes in front of the rows already shown:
     * for example, 3 records with 20 shown give 23 rows, the 3 new ones first.
     */
    private void getRefreshReply() {
        isrefresh = false;
        tip.setOnRefresh(false);
        if (newData == null || newData.isEmpty()) {
            new MU_Toast(getActivity()).showBottomShortToast("没有更多刷新~");
        } else {
            new MU_Toast(getActivity()).showBottomShortToast("成功刷新" + newData.size() + "条");
            if(newData.size() < ConstantCommon.PAGESIZE){
                // newData is extended before the clears, so SetData rebuilds from the new records
                // followed by the old ones.
                newData.addAll(allData);
            }
            allData.clear();
            listdata.clear();
            SetData();
        }
        lvList.stopRefresh();
    }

    /**
     * Asks for the "more" page after the last row's timestamp; with no rows the cursor is null.
     */
    private void loadMore() {
        if (!isloadmore) {
            new ActionFavorite(getActivity()).getFavoriteSalesRecordList("more",
                    allData == null || allData.isEmpty() ? null : String.valueOf(allData.get(allData.size() - 1).getTimeStamp()));
            isloadmore = true;
        }
    }

    /**
     * Handles a successful "more" reply by appending the batch after the existing rows. The toast
     * appears only when records arrived.
     */
    private void loadMoreReply() {
        isloadmore = false;
        if (newData != null && !newData.isEmpty()) {
            new MU_Toast(getActivity()).showBottomShortToast("更新了" + newData.size() + "条信息~");
        }
        this.SetData();
        lvList.stopLoadMore();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver stays active until onDestroyView, so a reply broadcast while the fragment
        // is stopped still clears its pending flag.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                salesRecordListRece, new IntentFilter(ConstantFavorite.GET_FAVORITE_SALERECORDLIST_RESULT));
    }

    /**
     * Pairs with the registration in onActivityCreated; after this no reply reaches the list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                salesRecordListRece);
    }

    /**
     * 获取收藏的销售记录列表结果
     */
    public class SalesRecordListRece extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing pageType is treated as "pre" in both branches below.
            String pageType = intent.getStringExtra("pageType");
            String state = intent.getStringExtra("state");
            String msg = intent.getStringExtra("msg");
            newData = intent.getParcelableArrayListExtra("data");
            // 设置加载状态
            tip.setOnRefresh(false);

            // The state "0" means failure. Only the flag and list indicator for that page type are
            // reset, and the rows shown stay unchanged.
            if (state.equals("0")) {
                // 请求失败时显示返回的提示信息
                toast.setText(msg);
                toast.show();
                if (pageType == null || pageType.equals("pre")) {
                    // 刷新停止
                    isrefresh = false;
                    lvList.stopRefresh();
                } else {
                    isloadmore = false;
                    lvList.stopLoadMore();
                }
            } else if (pageType == null || pageType.equals("pre")) {
                getRefreshReply();
            } else
                loadMoreReply();
        }

    }

    /**
     * 销售记录列表适配器
     */
    public class SalesRecordListAdapter extends BaseAdapter {
        private Context c;
        private List<HashMap<String, Object>> data;

        /**
         * data is the fragment's listdata itself, so changes made on either side show in the list
         * after a notify.
         */
        public SalesRecordListAdapter(Context c,
                                          List<HashMap<String, Object>> data) {
            this.c = c;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? 0 : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(c).inflate(R.layout.item_favorite_salerecordlist, null);
                vh.tvName = (TextView) convertView
                        .findViewById(R.id.tv_title);
                vh.tvProduct = (TextView) convertView.findViewById(R.id.tv_source);
                vh.tvHouseType = (TextView) convertView.findViewById(R.id.tv_date);
                vh.btnCancelFavorite = (Button) convertView.findViewById(R.id.btn_cancelfavorite);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tvName.setText(data.get(position).get("proName")
                    .toString());
            vh.tvProduct.setText(data.get(position).get("product").toString());
            vh.tvHouseType.setText(data.get(position).get("houseType").toString());
            // The listener is set again on every bind, so the captured position is the row now
            // shown. A tap sends the cancel request for that row's projectId and removes the same
            // index from both lists. This relies on SetData keeping the lists aligned. The row is
            // removed right away, not in response to a broadcast.
            vh.btnCancelFavorite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new ActionFavorite(getActivity()).cancelFavoriteById(
                            allData.get(position).getProjectId());
                    allData.remove(position);
                    data.remove(position);
                    adapter.notifyDataSetInvalidated();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView tvName;
            public TextView tvProduct;
            public TextView tvHouseType;
            public Button btnCancelFavorite;
        }

    }
}
