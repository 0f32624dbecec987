/*
 * Lets the user pick a price band and, optionally, a district for a project passed in by the
 * caller, then opens ActNewHouseSamePriceContrast with projectId, price and zone as extras.
 * onCreate fills the price spinner from a string array and asks ActionNewHouse for the district
 * list. That answer comes back as a local broadcast, which GetZoneBR (registered between onStart
 * and onStop) turns into zone spinner rows. The spinner listener and the receiver write the fields
 * price and zone, and CheckClick reads them.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.model.DataStatistics;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

import java.util.ArrayList;

public class ActNewHouseSamePriceCheck extends Activity{
	private MU_Title_Style1 title;
	private TextView tvName, tvAvgPrice;
	private Spinner spPrice, spZone;
	private ArrayAdapter<CharSequence> adapterAvgPrice;
	/**
	 * price holds the text of the chosen price-spinner row and zone holds the chosen district
	 * name, where "" means no district filter; both are sent on as extras unchanged.
	 */
	private String projectId, price, zone;
	private ArrayList<String> arrayZone;
	private ArrayAdapter<String> adapterZone;
	private GetZoneBR getZoneBR = new GetZoneBR();
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_newhouse_samepricecheck);	
		
		title = (MU_Title_Style1)findViewById(R.id.title);
		title.init("同价位查询", R.drawable.style_btn_title_back, -1, true, false, true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvName = (TextView)findViewById(R.id.tv_name);
		tvAvgPrice = (TextView)findViewById(R.id.tv_price);
		
		spZone = (Spinner)findViewById(R.id.sp_zone);
		spPrice = (Spinner)findViewById(R.id.sp_price);
		
		Intent intent = getIntent();
		tvName.setText(intent.getStringExtra("proName"));
		// The incoming "price" extra is only displayed; the price passed to the next screen is the
		// one chosen in the spinner.
		tvAvgPrice.setText(intent.getStringExtra("price"));
		projectId = intent.getStringExtra("projectId");
		
		adapterAvgPrice = ArrayAdapter.createFromResource(this, R.array.newhouse_same_price, android.R.layout.simple_spinner_item);
		adapterAvgPrice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spPrice.setAdapter(adapterAvgPrice);
		spPrice.setOnItemSelectedListener(new SpinnerOnItemSelectListener());
		// Starting value that stays until the spinner listener reports a selection and replaces it
		// with that row's text.
		price = "1000";
		
		arrayZone = new ArrayList<String>();
		// Placeholder row so the spinner is not empty before the district list arrives; it sits at
		// position 0, which the listener maps to zone "".
		arrayZone.add("请选择区域");
		adapterZone = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arrayZone);
		adapterZone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spZone.setAdapter(adapterZone);
		spZone.setOnItemSelectedListener(new SpinnerOnItemSelectListener());
		zone = "";
		// The district list is not returned here; it is delivered through the
		// "getdistrictlistbyzoneresult" broadcast that GetZoneBR handles.
		new ActionNewHouse(ActNewHouseSamePriceCheck.this).getDistrictListByZone("");
		
		// One toast is created and reused with only its text changed, so repeated taps update a
		// single toast.
		toast = MU_Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}
	
	/**
	 * Takes a single View so it can serve as a click handler; only btn_check is handled, and other
	 * ids pass through the switch with no effect.
	 */
	public void CheckClick(View v){
		switch(v.getId()){
		case R.id.btn_check:
			// Zone is not checked, because an empty zone is a valid request that means every
			// district.
			if(price != null && !price.equals("")){
				Intent i = new Intent(this, ActNewHouseSamePriceContrast.class);
				i.putExtra("projectId", projectId);
				i.putExtra("price", price);
				i.putExtra("zone", zone);
				startActivity(i);
			}else{
				toast.setText("请先选择差价~");
				toast.show();
			}
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and removed in onStop, so district replies that arrive while the
		// activity is stopped are not received.
		LocalBroadcastManager.getInstance(this).registerReceiver(getZoneBR, new IntentFilter("getdistrictlistbyzoneresult"));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getZoneBR);
	}
	
	/**
	 * State "1" means success: the rows are rebuilt in place inside arrayZone, the same list the
	 * adapter was built on, so notifyDataSetChanged is enough to show them. Any other state shows
	 * the broadcast message followed by a failure note.
	 */
	class GetZoneBR extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			ArrayList<DataStatistics> list = intent.getParcelableArrayListExtra("data");
			if(state.equals("1")){
				arrayZone.clear();
				// "不限" replaces the placeholder as row 0, which the listener still maps to zone
				// "".
				arrayZone.add("不限");
				if(list != null && list.size() != 0){
					for(DataStatistics data:list){
						arrayZone.add(data.getDistrictName());
					}
					// The rows behind the spinner changed, so zone is reset to no filter; when the
					// list is empty, zone is left as it was.
					zone = "";
				}
				adapterZone.notifyDataSetChanged();
			}else{
				new MU_Toast(ActNewHouseSamePriceCheck.this).showBottomShortToast(msg+"\n获取行政区域失败~");
			}
		}
	}
	
	/**
	 * Shared by both spinners and told apart by identity: spPrice sets price, any other spinner
	 * sets zone, with the first row ("不限", or the placeholder) mapped to "".
	 */
	class SpinnerOnItemSelectListener implements AdapterView.OnItemSelectedListener {   	
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  {
    		if(parent == spPrice)
				price = parent.getItemAtPosition(position).toString();
			else{
				zone = parent.getItemAtPosition(position).toString();
				if(position == 0)
					zone = "";
			}
			MULog.d("sp", price+"\t"+zone);
    		}  		
    	}					  

    	@Override
    	public void onNothingSelected(AdapterView<?> arg0) {
    		
    	}
    }
}
