/*
 * Shows one project's 实景图 pictures in a grid and opens a tapped picture in a dialog. onCreateView
 * builds the grid over the shared data list, reads projectId from the activity's intent and asks
 * ActionNewHouse for the list, and the results come back as local broadcasts. SceneryRece replaces
 * picdata and rebuilds data through SetData. SceneryPicRece later points one row's bigimg1 at the
 * path its broadcast carries. The receivers are created in onCreateView, registered in
 * onActivityCreated and unregistered in onDestroyView, and both handlers rely on data rows staying
 * in picdata order.
 */
package com.tortemex.firstboard.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.model.SceneryPic;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 实景图
 * 
 */
public class FragmentNewHouseScenerySitePhoto extends Fragment{

    /**
     * Grid rows, one map per picture, built by SetData in picdata order. SceneryPicRece relies on
     * row i matching picdata entry i.
     */
    private List<HashMap<String, Object>> data;
    private GridView gvList;//用来裝载gridview
    /**
     * Last list delivered to SceneryRece. It is overwritten on every result, including one whose
     * state is "0".
     */
    private List<SceneryPic> picdata;
    private SceneryAdapter adapter;
    private LinearLayout tip;//没有数据提示布局
    private TextView txt;//没有数据提示文本
    private Toast toast;
    private String projectId;
    /**
     * Both receivers are created in onCreateView, which runs before onActivityCreated registers
     * them, so registration never gets a null receiver.
     */
    private SceneryRece sceneryRece;
    private SceneryPicRece sceneryPicRece;
    /**
     * The request parameter and the empty text both use this value, so changing it changes both
     * what is asked for and what the empty grid says.
     */
    private String picType = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	MULog.v("Fragment","实景图");
        View v = inflater.inflate(R.layout.fragment_newhouse_scenery3, container, false);
        // Created once with empty text. SceneryRece sets the message and reuses this toast.
        toast = MU_Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        gvList = (GridView)v.findViewById(R.id.g_list3);
        tip = (LinearLayout)v.findViewById(R.id.g_tip3);
        txt = (TextView)v.findViewById(R.id.g_txt3);
        
        data = new ArrayList<HashMap<String, Object>>();
        adapter = new SceneryAdapter(this.getActivity(), data);
        gvList.setAdapter(adapter);
        // The tip layout shows while the adapter reports zero rows, including before any result
        // arrives.
        gvList.setEmptyView(tip);
        gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                        // position indexes data, the same list the adapter draws, so the dialog
                        // opens the bigimg1 file of the cell that was tapped.
                        View imgEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_big_photo, null); // 加载自定义的布局文件
                        ImageView img = (ImageView)imgEntryView.findViewById(R.id.large_image);
                        
                        // Decodes the file sampled down to about the screen's size, so a large photo
                        // cannot exhaust the heap; the grid cells go through img().
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(data.get(position).get("bigimg1").toString(), options);
                        // Integer division picks the larger ratio. A 4000x3000 file on a 1080x1920
                        // screen gives 4000/1080 = 3 and 3000/1920 = 1, so the factor is 3. A file
                        // smaller than the screen gives 0, which is raised to 1.
                        options.inSampleSize = Math.max(1, Math.max(options.outWidth / getResources().getDisplayMetrics().widthPixels,
                                options.outHeight / getResources().getDisplayMetrics().heightPixels));
                        // The second pass is the one that returns pixels, so the bounds-only flag
                        // must be cleared first or no bitmap comes back.
                        options.inJustDecodeBounds = false;
                        Bitmap imageBitmap = BitmapFactory.decodeFile(data.get(position).get("bigimg1").toString(), options);
                        img.setImageBitmap(imageBitmap);
                        
                        // A new dialog and view are built on every tap, so nothing from an earlier
                        // picture carries over.
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        dialog.setView(imgEntryView); // 自定义dialog
                        dialog.show();
                         // 点击大图后关闭dialog
                        imgEntryView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramView) {
                                dialog.cancel();
                            }
                        });
            }
        });
        
        sceneryRece = new SceneryRece();
        sceneryPicRece = new SceneryPicRece();
        // Read from the hosting activity each time the view is created. A missing extra gives
        // null, which is passed to getSceneryList as it is.
        projectId = this.getActivity().getIntent().getStringExtra("projectId");
        picType = "实景图";
        // The empty text names the picture type, e.g. 暂时没有实景图数据.
        txt.setText("暂时没有" + picType +"数据");
        // Results are received while the receivers are registered, from onActivityCreated to
        // onDestroyView, so one that comes while the screen is stopped is still shown.
        new ActionNewHouse(getActivity()).getSceneryList(projectId, picType);
        
    	return v;
    }
    
    /**
     * Appends one row per picdata entry, so callers clear data first. title1 holds the name, img1
     * the thumbnail URL, and bigimg1 the picture URL that the grid and dialog decode. picdata must
     * be non-null.
     */
    private void SetData(){
        // Reads picdata as the receiver last set it, so this must run only after picdata is
        // assigned.
        for(int i = 0; i < picdata.size(); i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title1", picdata.get(i).getPicName());
            map.put("img1", picdata.get(i).getThumUrl());
            map.put("bigimg1",picdata.get(i).getPicUrl());
            data.add(map);
        }
        // Notifies once after every row is added. An empty picdata leaves data empty, so the grid
        // shows tip.
        adapter.notifyDataSetInvalidated();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // These action names end in 3 so this fragment does not pick up results meant for the
        // fragments listening on the unsuffixed names and on names ending in 2.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sceneryRece, new IntentFilter("getsceneryresult3"));
        // Each receiver has its own action, so list results and single-picture results never reach
        // the other handler.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sceneryPicRece, new IntentFilter("getscenerypicresult3"));
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
        // Mirrors onActivityCreated, so neither receiver stays registered once the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sceneryRece);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sceneryPicRece);
        super.onDestroyView();
    }
    
    /**
     * Shares the fragment's list instance, so whatever SetData and the receivers do to data is
     * what the grid shows.
     */
    public class SceneryAdapter extends BaseAdapter{

        Context c;
        List<HashMap<String, Object>> data;
        
        public SceneryAdapter(Context c, List<HashMap<String, Object>> data) { 
            this.c = c; 
            this.data = data;
        } 

        @Override 
        public int getCount() { 
            return data == null ? 0 : data.size();
        } 

        @Override 
        public Object getItem(int position) { 
            return data == null ? null : data.get(position);
        }

        @Override 
        public long getItemId(int position) { 
            // Ids are just positions, so after SetData rebuilds the list an id names whatever row
            // now sits at that position.
            return position; 
        } 

        @Override 
        public View getView(int position, View convertView, ViewGroup parent) { 
            
            ViewHolder vh;
            // convertView is null only for a new cell. Later calls reuse the holder stored in its
            // tag and skip the findViewById lookups.
            if(convertView == null){
                vh = new ViewHolder();
                convertView = LayoutInflater.from(c).inflate(R.layout.item_newhouse_images2, null);
                vh.ivImg = (ImageView)convertView.findViewById(R.id.iv_img);
                vh.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder)convertView.getTag();
            }
            // Each bind decodes bigimg1 from disk again. A recycled cell gets its bitmap replaced
            // here.
            vh.ivImg.setImageBitmap(img(data.get(position).get("bigimg1").toString()));
            vh.tvTitle.setText(data.get(position).get("title1").toString());
            return convertView; 
        } 
        
        /**
         * Decodes a file scaled down by height toward 200 pixels. The first pass reads only the
         * size. The factor is height divided by 200, truncated: 1000 px gives 5 and 450 px gives
         * 2. Heights under 200, or a pass that reads no size, give 0, which becomes 1, meaning
         * full size.
         */
        public Bitmap img(String value){
            BitmapFactory.Options options = new BitmapFactory.Options(); 
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(value, options);
            options.inJustDecodeBounds = false;
            int sampleSize = (int)(options.outHeight / (float)200);
            if (sampleSize <= 0) sampleSize = 1;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(value, options);
        }
        
        public class ViewHolder{
            ImageView ivImg;
            TextView tvTitle;
        }
    }
    
    
    /**
     * Handles the list result. State "0" shows msg; any other state clears and rebuilds every row.
     * The intent must carry a state extra.
     */
    public class SceneryRece extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            
            String state = intent.getStringExtra("state");
            String msg = intent.getStringExtra("msg");
            picdata = intent.getParcelableArrayListExtra("data");

            if(state.equals("0")){
                toast.setText(msg);
                toast.show();
            }else{
                data.clear();
                SetData();
            }
        }
    }
    
    /**
     * Handles one picture result. It finds the first entry whose picture URL equals id and stores
     * path as its thumbnail and as that row's bigimg1, so later decodes read that file. An
     * unmatched id changes nothing.
     */
    public class SceneryPicRece extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            
            String id = intent.getStringExtra("id");
            String path = intent.getStringExtra("path");
            
            // Nothing to update before the first list result.
            if(data == null || picdata == null)
                return;
            
            for(int i = 0; i < picdata.size(); i++){
                if(picdata.get(i).getPicUrl().equals(id)){
                    // The entry keeps path as its thumbnail. A later SetData over this same
                    // picdata takes bigimg1 from getPicUrl again, so that row would hold the
                    // picture URL, not path.
                    picdata.get(i).setThumUrl(path);
                    // Reuses index i from picdata, which holds only while data is built from
                    // picdata in the same order.
                    data.get(i).put("bigimg1", path);
                    // notifyDataSetChanged makes the grid bind its cells again, so getView decodes
                    // the new bigimg1.
                    adapter.notifyDataSetChanged();
                    // The loop stops at the first match, so when two entries share one picture URL
                    // only the earlier row changes.
                    return;
                }
            }
        }
    }
}
