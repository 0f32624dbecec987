/*
 * Shows one project's pictures of a single kind, two per list row, with the kind chosen by the
 * pageFrom argument. onCreateView maps pageFrom to a picture-type label, shows it in a toast and
 * asks ActionNewHouse for that project's pictures, taking projectId from the host activity's
 * intent. The reply arrives as a "getsceneryresult" broadcast; its records go into picdata and
 * SetData pairs them into rows. Later "getscenerypicresult" broadcasts carry a file path for a
 * single picture, which is written into both picdata and that picture's row. Rows are drawn by
 * decoding local image files downscaled by img.
 */
package com.tortemex.firstboard.fragment;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.constant.ConstantNewHouse;
import com.tortemex.firstboard.model.SceneryPic;
import com.tortemex.mu.widget.MU_Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 楼盘信息页面中“效果图指定页”对应的Fragment
 */
public class FragmentNewHouseScenery extends Fragment {

    private ListView lvList;
    private SceneryAdapter adapter;
    /**
     * One map per row holding up to two pictures, under keys ending in 1 and 2. The adapter holds
     * this same list.
     */
    private List<HashMap<String, Object>> data;
    /**
     * Flat picture list in broadcast order. Picture i sits in row i / 2, in the first slot when i
     * is even and the second when odd.
     */
    private List<SceneryPic> picdata;
    private SceneryRece sceneryRece;
    private SceneryPicRece sceneryPicRece;
    private String projectId;
    private Toast toast;

    /**
     * 返回一个有效的View，作为Fragment的UI，如果这个Fragment无UI则返回null
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_newhouse_scenery, container, false);

        toast = MU_Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
        lvList = (ListView) v.findViewById(R.id.lv_list);

        data = new ArrayList<HashMap<String, Object>>();
        adapter = new SceneryAdapter(getActivity(), data);

        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

        });
        sceneryRece = new SceneryRece();
        sceneryPicRece = new SceneryPicRece();
        projectId = getActivity().getIntent().getStringExtra("projectId");
        // If pageFrom matches none of the three cases, picType stays null, no toast is shown, and
        // the request still goes out with a null type.
        String picType = null;
        int pageFrom = this.getArguments().getInt("pageFrom");
        switch (pageFrom) {
            case ConstantNewHouse.FROM_SCENERY_EFFECT:
                picType = "效果图";
                this.toast.setText(picType);
                this.toast.show();
                break;
            case ConstantNewHouse.FROM_SCENERY_TYPE:
                picType = "户型图";
                this.toast.setText(picType);
                this.toast.show();
                break;
            case ConstantNewHouse.FROM_SCENERY_SCENERY:
                picType = "实景图";
                this.toast.setText(picType);
                this.toast.show();
                break;

            default:
                break;
        }

        new ActionNewHouse(getActivity()).getSceneryList(projectId, picType);
        return v;
    }

    /**
     * Walks picdata two at a time and appends one row per pair. With 5 pictures it builds rows for
     * (0,1), (2,3) and (4), and the last row has no second-slot keys. Rows are added after
     * whatever data already holds.
     */
    private void SetData() {
        for (int i = 0; i < picdata.size(); i = i + 2) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title1", picdata.get(i).getPicName());
            map.put("img1", picdata.get(i).getThumUrl());
            map.put("bigimg1", picdata.get(i).getPicUrl());
            if(i + 1 < picdata.size()) {
                map.put("title2", picdata.get(i + 1).getPicName());
                map.put("img2", picdata.get(i + 1).getThumUrl());
                map.put("bigimg2", picdata.get(i + 1).getPicUrl());
            }

            data.add(map);
        }
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Both receivers listen only between onStart and onStop. A reply broadcast while the fragment
     * is stopped is not delivered here, and the list stays as it was.
     */
    @Override
    public void onStart() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                sceneryRece, new IntentFilter("getsceneryresult"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                sceneryPicRece, new IntentFilter("getscenerypicresult"));
        super.onStart();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                sceneryRece);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                sceneryPicRece);
        super.onStop();
    }

    /*****************************************************************
     * 效果图列表适配器
     ****************************************************************/
    public class SceneryAdapter extends BaseAdapter {

        List<HashMap<String, Object>> data;
        Context c;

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            SceneryAdapter.ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(c).inflate(
                        R.layout.item_newhouse_images, null);
                vh.ivImg1 = (ImageView) convertView.findViewById(R.id.iv_img1);
                vh.ivImg2 = (ImageView) convertView.findViewById(R.id.iv_img2);
                vh.tvTitle1 = (TextView) convertView.findViewById(R.id.tv_title1);
                vh.tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title2);
                convertView.setTag(vh);
            } else {
                vh = (SceneryAdapter.ViewHolder) convertView.getTag();
            }
            // The picture is decoded from its bigimg path on the UI thread every time the row is
            // bound.
            vh.ivImg1.setImageBitmap(img(data.get(position).get("bigimg1")
                    .toString()));
            vh.tvTitle1.setText(data.get(position).get("title1").toString());
            // 图片数为奇数时最后一行没有第二张图
            Object bigImg2 = data.get(position).get("bigimg2");
            vh.ivImg2.setImageBitmap(bigImg2 == null ? null : img(bigImg2.toString()));
            Object title2 = data.get(position).get("title2");
            vh.tvTitle2.setText(title2 == null ? "" : title2.toString());


            return convertView;
        }

        /**
         * Reads the file twice: first only its bounds, to learn the height, then the pixels with a
         * sample size of height / 200 truncated to an integer, and at least 1. A 1000-pixel-high
         * image gives 5, which the decoder rounds down to the power of two 4, so it loads about
         * 250 pixels high. An image under 200 pixels gives 0, which is raised to 1 for full size.
         * A file that cannot be decoded returns null, which clears the ImageView.
         */
        public Bitmap img(String value) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
            options.inJustDecodeBounds = true;
            // 得到宽高
            BitmapFactory.decodeFile(value, options);
            // 压缩比例值为原图的高除以200
            options.inSampleSize = (int) (options.outHeight / (float) 200);
            if (options.inSampleSize <= 0) {
                options.inSampleSize = 1;
            }
            // 告诉系统要真的解析图片了
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(value, options);
        }

        public class ViewHolder {
            ImageView ivImg1;
            ImageView ivImg2;
            TextView tvTitle1;
            TextView tvTitle2;
        }

    }

    /**
     * picdata is replaced by the broadcast's data even when state is "0"; only a non-failure state
     * turns it into rows.
     */
    public class SceneryRece extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String state = intent.getStringExtra("state");
            String msg = intent.getStringExtra("msg");
            picdata = intent.getParcelableArrayListExtra("data");
            if (state.equals("0")) {
                toast.setText(msg);
                toast.show();
            } else {
                SetData();
            }
        }

    }

    /**
     * Finds the first picture whose name equals the id extra and stores the new path both on it
     * and in its row slot. For example, picture 3 updates row 1 under bigimg2. Later matches are
     * left alone.
     */
    public class SceneryPicRece extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            String path = intent.getStringExtra("path");
            if (null != data) {
                for (int i = 0; i < picdata.size(); i++) {
                    if (picdata.get(i).getPicName().equals(id)) {
                        picdata.get(i).setPicUrl(path);
                        // 每行放两张图片
                        data.get(i / 2).put(i % 2 == 0 ? "bigimg1" : "bigimg2", path);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }
}
