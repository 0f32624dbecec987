/*
 * Shows the supply statistics rows for one supply entry in a pull-to-refresh list; the entry's id,
 * intro and time arrive as intent extras. onCreate sends the first request through ActionNewHouse.
 * Replies come back as local broadcasts to SupplyDetailRece, which routes them by pageType to
 * getRefreshReply or loadMoreReply. Those handlers read the shared newData field and pass it
 * through SetData into two parallel lists: allData, whose first and last timestamps become the
 * cursors for the next requests, and data, the maps that SupplyDetailAdapter renders. The
 * isrefresh and isloadmore flags keep at most one request of each kind pending.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantNewHouse;
import com.tortemex.firstboard.model.DataStatistics;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 供应详情
 */

public class ActNewHouseSupplyDetail extends Activity {

    private MU_Title_Style1 title;
    private TextView tv_name, tv_date;
    private MU_TipView tip;
    private Toast toast;
    private MU_XListView lvList;
    private String idMsg;
    private String intro;
    private String time;
    private SupplyDetailAdapter adapter;
    /**
     * Row maps drawn by the adapter; the same list object is handed to SupplyDetailAdapter, so
     * changes made here appear after notifyDataSetChanged.
     */
    private List<HashMap<String,Object>> data;
    /**
     * Model objects kept index-for-index with data; its first and last entries supply the
     * timestamps sent as paging cursors.
     */
    private List<DataStatistics> allData;
    /**
     * Latest batch received, set by SupplyDetailRece before a reply handler runs; it is null when
     * the broadcast carries no data extra.
     */
    private List<DataStatistics> newData;
    /**
     * Set while a load-more request is pending, so repeated pull gestures send only one request.
     * Cleared when the reply arrives, failed or not.
     */
    private boolean isloadmore;
    /**
     * Set while a refresh request is pending; cleared by getRefreshReply or by the failure branch
     * of SupplyDetailRece.
     */
    private boolean isrefresh;
    private SupplyDetailRece supplyDetailRece;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_newhouse_supplydetail);
        title = (MU_Title_Style1) findViewById(R.id.title);
        title.init("供应详情", R.drawable.style_btn_title_back, -1, true, false, true);
        title.setLeftBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActNewHouseSupplyDetail.this.finish();
            }
        });
        // ActNewHouseSupplyInfo puts these three extras when an entry is tapped; idMsg is the key
        // sent with every request from this screen.
        idMsg = getIntent().getStringExtra("idMsg");
        intro = getIntent().getStringExtra("intro");
        time = getIntent().getStringExtra("time");
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_date = (TextView)findViewById(R.id.tv_date);
        tv_name.setText(intro);
        tv_date.setText(time);
        toast = MU_Toast.makeText(this, "", Toast.LENGTH_LONG);
        lvList = (MU_XListView) findViewById(R.id.lv_list);
        tip = (MU_TipView) findViewById(R.id.tip);
        data = new ArrayList<HashMap<String, Object>>();
        allData = new ArrayList<DataStatistics>();
        adapter = new SupplyDetailAdapter(ActNewHouseSupplyDetail.this,data);
        lvList.setAdapter(adapter);
        lvList.setPullLoadEnable(true);
        // tip serves as the empty view, so while the list has no rows it is what the user sees and
        // can tap.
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
                // Showing the list's refresh header and then calling refresh makes a tap on the
                // empty view act like a pull-down.
                lvList.startRefresh();
                refresh ();
            }
        });

        supplyDetailRece = new SupplyDetailRece();
        // Replies from ActionNewHouse arrive as local broadcasts with this action. The receiver
        // stays registered until onDestroy, so replies sent while another screen is in front
        // still reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(supplyDetailRece, new IntentFilter("getsupplydetailresult"));

        // For the initial load the cursor is null because nothing is loaded yet; tip's spinner is
        // turned off by whichever reply comes back.
        tip.setOnRefresh(true);
        new ActionNewHouse(ActNewHouseSupplyDetail.this).getSupplyDetailList(idMsg, ConstantNewHouse.REFRESH, null);
    }

    /**
     * Appends each item of newData to both allData and data in the same order, which keeps the two
     * lists parallel, then redraws. Callers check newData for null or empty first. The timestamp
     * is stored in the map but the adapter does not show it.
     */
    private void SetData(){
        for(DataStatistics nh:newData){
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("usage", nh.getUsage());
            map.put("houseType", nh.getHouseType());
            map.put("count", nh.getCount());
            map.put("area", nh.getArea());
            map.put("avgArea", nh.getAvgArea());
            map.put("timestamp", nh.getTimeStamp());
            data.add(map);
            allData.add(nh);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新
     */
    private void refresh (){
        if (!isrefresh) {
            // The cursor is the first row's timestamp, or null when nothing is loaded yet.
            new ActionNewHouse(ActNewHouseSupplyDetail.this).getSupplyDetailList(idMsg, ConstantNewHouse.REFRESH, allData == null || allData.isEmpty() ? null : allData.get(0).getTimeStamp());
            isrefresh = true;
        }
    }

    /**
     * 刷新回调
     */
    private void getRefreshReply(){
        isrefresh = false;
        tip.setOnRefresh(false);
        if(newData == null || newData.isEmpty()){
            toast.setText("没有更多刷新~");
            toast.show();
        }else {
            toast.setText("成功刷新" + newData.size() + "条");
            toast.show();
            // A short batch is placed ahead of the current rows. With 20 rows shown and 3
            // received, and 3 below PAGESIZE, the list becomes those 3 followed by the old 20, 23
            // in all. A full page replaces the old rows outright.
            if(newData.size() < ConstantCommon.PAGESIZE){
                newData.addAll(allData);
            }
            // Both lists are cleared before SetData so they are rebuilt together from newData and
            // stay parallel.
            allData.clear();
            data.clear();
            SetData();
        }
        lvList.stopRefresh();
    }

    /**
     * 加载更多
     */
    private void loadMore(){
        if(!isloadmore) {
            // The cursor is the last row's timestamp, so the request continues after the bottom
            // row; it is null when the list is empty.
            new ActionNewHouse(ActNewHouseSupplyDetail.this).getSupplyDetailList(idMsg, ConstantNewHouse.LOADMORE, allData == null || allData.isEmpty() ? null : allData.get(allData.size() - 1).getTimeStamp());
            isloadmore = true;
        }
    }

    /**
     * 加载更多回调
     */
    private void loadMoreReply(){
        isloadmore = false;
        if(newData == null || newData.isEmpty()){
            toast.setText("没有更多加载~");
        }else{
            // Appends without clearing, so each loaded page accumulates below the existing rows.
            SetData();
            toast.setText("成功加载" + newData.size() + "条~");
        }
        toast.show();
        lvList.stopLoadMore();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps later replies from reaching the views of a
        // finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(supplyDetailRece);
        super.onDestroy();
    }

    public class SupplyDetailAdapter extends BaseAdapter {
        List<HashMap<String,Object>> data ;

        Context c;
        public SupplyDetailAdapter(Context c,List<HashMap<String,Object>> data){
            this.c = c;
            this.data = data;
        }

        @Override
        public int getCount() {

            return data==null?0:data.size();
        }

        @Override
        public Object getItem(int position) {

            return data==null?null:data.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Inflates the row and looks up its five TextViews only when there is no view to
            // recycle; a recycled view reuses the holder stored in its tag.
            if(convertView == null){
                vh = new ViewHolder();
                convertView = LayoutInflater.from(c).inflate(R.layout.item_newhouse_supplydetail, null);
                vh.tvUsage = (TextView)convertView.findViewById(R.id.item_data_detail_usage);
                vh.tvHouseType = (TextView)convertView.findViewById(R.id.item_data_detail_houseType);
                vh.tvCount = (TextView)convertView.findViewById(R.id.item_data_detail_count);
                vh.tvArea = (TextView)convertView.findViewById(R.id.item_data_detail_area);
                vh.tvAvgArea = (TextView)convertView.findViewById(R.id.item_data_detail_avgarea);
                convertView.setTag(vh);
            }else{
                vh =(ViewHolder) convertView.getTag();
            }
            // Each key read here is one that SetData puts into every map.
            vh.tvUsage.setText("用途:"+data.get(position).get("usage").toString());
            vh.tvHouseType.setText("房型:"+data.get(position).get("houseType").toString());
            vh.tvCount.setText("套数:"+data.get(position).get("count").toString());
            vh.tvArea.setText("面积:"+data.get(position).get("area").toString());
            vh.tvAvgArea.setText("平均面积:"+data.get(position).get("avgArea").toString());
            return  convertView;
        }
        public class ViewHolder{
            TextView tvUsage ;
            TextView tvHouseType;
            TextView tvCount;
            TextView tvArea;
            TextView tvAvgArea;
        }
    }

    public class SupplyDetailRece extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A pageType that is null or "pre" marks a refresh reply; any other value marks a
            // load-more reply.
            String pageType = intent.getStringExtra("pageType");
            String state = intent.getStringExtra("state");
            String msg = intent.getStringExtra("msg");
            // Stored in the field before branching, because the reply handlers read newData rather
            // than take a parameter.
            newData = intent.getParcelableArrayListExtra("data");
            tip.setOnRefresh(false);
            // State "0" is the failure path: it shows only the message and resets the matching
            // pending flag and list header, and the rows stay as they were.
            if(state.equals("0")){
                toast.setText(msg);
                toast.show();
                if(pageType == null || pageType.equals("pre")){
                    isrefresh = false;
                    lvList.stopRefresh();
                }else{
                    isloadmore = false;
                    lvList.stopLoadMore();
                }
            }else{
                if(pageType == null || pageType.equals("pre")){
                    getRefreshReply();
                }else{
                    loadMoreReply();
                }
            }

        }

    }
}
