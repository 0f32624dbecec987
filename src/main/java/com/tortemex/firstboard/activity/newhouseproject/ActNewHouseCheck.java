/*
 * Builds a search form for new-house projects from three inputs: a zone spinner filled from a
 * string-array resource, a district spinner filled later, and a project-name field. Each zone
 * selection calls ActionNewHouse.getDistrictListByZone. Its reply comes back as the local
 * broadcast "getdistrictlistbyzoneresult", and GetZoneBR uses it to rebuild the district list.
 * That receiver is registered only between onStart and onStop. Pressing the check button does not
 * start a screen; it hands zone, childZone and proName back to the caller as a RESULT_OK intent
 * and finishes.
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
import android.widget.EditText;
import android.widget.Spinner;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.model.DataStatistics;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

import java.util.ArrayList;

public class ActNewHouseCheck extends Activity
{
	private MU_Title_Style1 title;
	private Spinner spZone,spChildZone;
	private EditText etProName;
	private ArrayAdapter<String> adapterChildZone;
	private ArrayList<String> arrayChildZone;
	/**
	 * Created with the activity so that onStop unregisters exactly the instance that onStart
	 * registered.
	 */
	private GetZoneBR getZoneBR = new GetZoneBR();
	/**
	 * Current filters; null stands for the '不限' entry or for no selection, and null is what
	 * CheckNewHouse puts into the result.
	 */
	private String zone,childZone;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_check);
		
		title = (MU_Title_Style1) findViewById(R.id.title);
		title.init("新房项目查询", 
				R.drawable.style_btn_title_back, -1, 
				true, false, true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		zone = null;
		childZone = null;
		spZone = (Spinner) findViewById(R.id.sp_zone);
		spChildZone = (Spinner) findViewById(R.id.sp_childzone);
		etProName = (EditText) findViewById(R.id.et_proName);
		
		ArrayAdapter<CharSequence> adapter = 
				ArrayAdapter.createFromResource(this, R.array.newhouse_check_zone, android.R.layout.simple_spinner_dropdown_item);
		spZone.setAdapter(adapter);
		spZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				zone = spZone.getSelectedItem().toString();
				// The '不限' entry becomes null, and that null is still sent to
				// getDistrictListByZone, so every zone change, including back to '不限', re-requests
				// districts.
				if(zone.equals("不限"))
				{
					zone = null;
				}
				// reload the districts of the selected zone
				new ActionNewHouse(ActNewHouseCheck.this).getDistrictListByZone(zone);
			}
			public void onNothingSelected(AdapterView<?> parent) 
			{
				zone = null;
			}
		});
		
		// GetZoneBR clears and refills this list in place and then calls notifyDataSetChanged, so
		// the adapter must keep this same list object.
		arrayChildZone = new ArrayList<String>();
		adapterChildZone = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,arrayChildZone);
		adapterChildZone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spChildZone.setAdapter(adapterChildZone);
		
		spChildZone.setSelection(0);
		
		spChildZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				childZone = spChildZone.getSelectedItem().toString();
				// Same mapping as the zone spinner: '不限' becomes null. GetZoneBR also resets
				// childZone to null whenever it rebuilds the list.
				if(childZone.equals("不限"))
				{
					childZone = null;
				}
			}
			public void onNothingSelected(AdapterView<?> parent) 
			{
				childZone = null;
			}
		});
		
	}
	
	/**
	 * Acts only for the newhouse_btn_check id; any other view id falls through and does nothing.
	 */
	public void CheckNewHouse(View view)
	{
		switch (view.getId()) 
		{
		case R.id.newhouse_btn_check:
			Intent intent = new Intent(this,ActNewHouseList.class);
			intent.putExtra("zone", zone);
			intent.putExtra("childZone", childZone);
			intent.putExtra("proName", etProName.getText().toString());
			intent.putExtra("pageFrom", "ActNewHouseCheck");
			// The intent is returned to whichever activity started this one for a result, not
			// launched; proName is the raw field text, so it can be an empty string.
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	protected void onStart()
	{
		super.onStart();

		// The receiver is active only while the activity is started, so district results are
		// applied to the spinner only in that window.
		LocalBroadcastManager.getInstance(this).registerReceiver(getZoneBR,
	            new IntentFilter("getdistrictlistbyzoneresult"));
	}

	protected void onStop()
	{
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getZoneBR);
	}
	class GetZoneBR extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			// On state "1" the list becomes '不限' followed by each district name from the "data"
			// extra, and childZone is reset to null to match the first entry. Any other state only
			// shows a toast with the server msg and keeps the old list.
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			ArrayList<DataStatistics> list = intent.getParcelableArrayListExtra("data");
			if(state.equals("1"))
			{
				arrayChildZone.clear();
				arrayChildZone.add("不限");
				childZone = null;
				for (DataStatistics dataStatistics : list) 
				{
					arrayChildZone.add(dataStatistics.getDistrictName());
					spChildZone.setSelection(0);
				}
		    	
		    	adapterChildZone.notifyDataSetChanged();
			}
			else
			{
				new MU_Toast(ActNewHouseCheck.this).showBottomShortToast(msg+"\n获取行政区域失败~");
			}
		}
	}
}
