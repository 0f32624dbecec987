/*
 * Lists the supply entries of one project, identified by the projectId extra, in a pull-to-refresh
 * list, and opens ActNewHouseSupplyDetail for a tapped entry. onCreate sends the first request
 * through ActionNewHouse. Replies arrive as local broadcasts to SupplyInfoRece, which routes them
 * by pageType to getRefreshReply or loadMoreReply. Those handlers read the shared newData field
 * and pass it through SetData into two parallel lists: allData, whose timestamps become the paging
 * cursors and whose items feed the click handler, and data, the maps that SupplyInfoAdapter
 * renders. The isrefresh and isloadmore flags keep at most one request of each kind pending.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantNewHouse;
import com.tortemex.firstboard.model.SupplyInfo;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActNewHouseSupplyInfo extends Activity {

    private MU_Title_Style1 title;
    private MU_TipView tip;
    private Toast toast;
    private MU_XListView lvList;
    private String projectId;
    private SupplyInfoAdapter adapter;
    /**
     * Row maps drawn by the adapter; SupplyInfoAdapter holds this same list object, so rows added
     * here show after notifyDataSetChanged.
     */
    private List<HashMap<String,Object>> data;
    /**
     * Model objects kept at the same indexes as data; the click handler reads them, and their
     * first and last timestamps are the paging cursors.
     */
    private List<SupplyInfo> allData;
    /**
     * Latest batch from SupplyInfoRece, assigned before a reply handler runs; it is null when the
     * broadcast has no data extra.
     */
    private List<SupplyInfo> newData;
    /**
     * Set while a load-more request is pending, so repeated pull gestures send only one request.
     * Cleared when the reply arrives, failed or not.
     */
    private boolean isloadmore;
    /**
     * Set while a refresh request is pending; cleared by getRefreshReply or by the failure branch
     * of SupplyInfoRece.
     */
    private boolean isrefresh;
    private SupplyInfoRece supplyInfoRece;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_newhouse_supplyinfo);
        title = (MU_Title_Style1) findViewById(R.id.title);
        title.init("供应信息", R.drawable.style_btn_title_back, -1, true, false, true);
        title.setLeftBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActNewHouseSupplyInfo.this.finish();
            }
        });
        toast = MU_Toast.makeText(this, "", Toast.LENGTH_LONG);
        lvList = (MU_XListView) findViewById(R.id.lv_list);
        tip = (MU_TipView) findViewById(R.id.tip);
        data = new ArrayList<HashMap<String, Object>>();
        allData = new ArrayList<SupplyInfo>();
        adapter = new SupplyInfoAdapter(ActNewHouseSupplyInfo.this,data);
        lvList.setAdapter(adapter);
        lvList.setPullLoadEnable(true);
        // The tip view is shown in place of the list while there are no rows, and tapping it
        // triggers a refresh.
        lvList.setEmptyView(tip);

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the list header, hence the offset
                Intent i = new Intent(ActNewHouseSupplyInfo.this,ActNewHouseSupplyDetail.class);
                // Because allData and data share indexes, the model behind the tapped row supplies
                // the three extras that ActNewHouseSupplyDetail reads; the first row, at position
                // 1, maps to allData.get(0).
                i.putExtra("intro",allData.get(position-1).getIntro());
                i.putExtra("idMsg",allData.get(position-1).getIdMsg());
                i.putExtra("time",allData.get(position-1).getTime());
                startActivity(i);
            }
        });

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
                // Opening the refresh header before calling refresh makes a tap on the empty view
                // look and act like a pull-down.
                lvList.startRefresh();
                refresh ();
            }
        });

        supplyInfoRece = new SupplyInfoRece();
        // Replies from ActionNewHouse arrive as local broadcasts with this action. The receiver
        // stays registered until onDestroy, so replies sent while another screen is in front
        // still reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(supplyInfoRece, new IntentFilter("getsupplyinforesult"));

        // Read after the receiver is registered and before the first request, which sends it as
        // the project key.
        projectId = getIntent().getStringExtra("projectId");

        // The first request passes a null cursor because nothing is loaded; the reply turns tip's
        // spinner off.
        tip.setOnRefresh(true);
        new ActionNewHouse(ActNewHouseSupplyInfo.this).getSupplyInfoList(projectId, ConstantNewHouse.REFRESH, null);
    }

    /**
     * Copies each item of newData into a map for the adapter and appends the item itself to
     * allData, so both lists grow together in the same order; then redraws. Callers make sure
     * newData is non-null and non-empty. The idMsg and timestamp keys are stored but not shown by
     * the adapter.
     */
    private void SetData(){
        for(SupplyInfo nh:newData){
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("intro", nh.getIntro());
            map.put("time", nh.getTime());
            map.put("amount", nh.getAmount());
            map.put("scope", nh.getScope());
            map.put("licenseNum", nh.getLicenseNum());
            map.put("idMsg", nh.getIdMsg());
            map.put("timestamp", nh.getTimestamp());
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
            // Refresh sends the first row's timestamp as its cursor, or null when the list is
            // empty.
            new ActionNewHouse(ActNewHouseSupplyInfo.this).getSupplyInfoList(projectId, ConstantNewHouse.REFRESH, allData == null || allData.isEmpty() ? null : allData.get(0).getTimestamp());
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
            // A batch shorter than PAGESIZE is put in front of the current rows: with 15 shown and
            // 4 received, and 4 below PAGESIZE, the result is those 4 then the 15, 19 rows. A full
            // page replaces the old rows instead.
            if(newData.size() < ConstantCommon.PAGESIZE){
                newData.addAll(allData);
            }
            // Both lists are emptied before SetData rebuilds them from newData, so they stay
            // parallel.
            allData.clear();
            data.clear();
            SetData();
        }
        // Reached on both branches, so the pull header always closes.
        lvList.stopRefresh();
    }

    /**
     * 加载更多
     */
    private void loadMore(){
        if(!isloadmore) {
            // Load-more sends the last row's timestamp, asking for rows after the bottom one
            // shown, or null when the list is empty.
            new ActionNewHouse(ActNewHouseSupplyInfo.this).getSupplyInfoList(projectId, ConstantNewHouse.LOADMORE, allData == null || allData.isEmpty() ? null : allData.get(allData.size() - 1).getTimestamp());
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
            // Appends without clearing, so each page of results accumulates below the earlier
            // rows.
            SetData();
            toast.setText("成功加载" + newData.size() + "条~");
        }
        toast.show();
        lvList.stopLoadMore();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps later replies from touching this activity's
        // views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(supplyInfoRece);
        super.onDestroy();
    }

    public class SupplyInfoAdapter extends BaseAdapter {
        List<HashMap<String,Object>> data ;

        Context c;
        public SupplyInfoAdapter(Context c,List<HashMap<String,Object>> data){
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
            // Only a new row is inflated and has its five TextViews found; a recycled row gets
            // them back from the ViewHolder in its tag.
            if(convertView == null){
                vh = new ViewHolder();
                convertView = LayoutInflater.from(c).inflate(R.layout.item_newhouse_supplyinfo, null);
                vh.tvExplain = (TextView)convertView.findViewById(R.id.tv_explaintxt);
                vh.tvSupplyTime = (TextView)convertView.findViewById(R.id.tv_supplytime);
                vh.tvSupplyAmount = (TextView)convertView.findViewById(R.id.tv_supplyamount);
                vh.tvSupplyScope = (TextView)convertView.findViewById(R.id.tv_supplyscope);
                vh.tvLicenseNum = (TextView)convertView.findViewById(R.id.tv_licenseNum);
                convertView.setTag(vh);
            }else{
                vh =(ViewHolder) convertView.getTag();
            }
            // All five keys read here are ones that SetData puts into every map.
            vh.tvExplain.setText(data.get(position).get("intro").toString());
            vh.tvSupplyTime.setText(data.get(position).get("time").toString());
            vh.tvSupplyAmount.setText(data.get(position).get("amount").toString());
            vh.tvSupplyScope.setText(data.get(position).get("scope").toString());
            vh.tvLicenseNum.setText(data.get(position).get("licenseNum").toString());
            return  convertView;
        }
        public class ViewHolder{
            TextView tvExplain ;
            TextView tvSupplyTime;
            TextView tvSupplyAmount;
            TextView tvSupplyScope;
            TextView tvLicenseNum;
        }
    }

    public class SupplyInfoRece extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or "pre" pageType routes the reply to the refresh path; any other value
            // routes it to load-more.
            String pageType = intent.getStringExtra("pageType");
            String state = intent.getStringExtra("state");
            String msg = intent.getStringExtra("msg");
            // Kept in the field because getRefreshReply and loadMoreReply read newData instead of
            // taking it as an argument.
            newData = intent.getParcelableArrayListExtra("data");
            tip.setOnRefresh(false);
            // State "0" is the failure path: it shows the server's message, closes the matching
            // list header and clears its pending flag, and leaves the rows unchanged.
            if(state.equals("0")){
                toast.setText(msg);
                toast.show();
                tip.setOnRefresh(false);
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
