/*
 * Lets the user pick a search radius around one project, then opens the around-contrast list for
 * it. The spinner is filled from a string-array resource, and each selection stores the chosen
 * item's text in distance. The project id and coordinates come from this screen's launch intent
 * and are forwarded unchanged, together with the distance, when the check button is pressed.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

/**
 * 选择半径
 */
public class ActNewHouseAroundCheck extends Activity{
    private MU_Title_Style1 title;  // 标题
    private Spinner spDistance;
    private ArrayAdapter<CharSequence> adapterDistance;
    /**
     * Text of the selected spinner item, sent as the "distance" extra; preset to "1" in onCreate.
     */
    private String distance;
    private String projectId;
    private TextView tvName;
    /**
     * One reusable toast whose text is replaced before each show.
     */
    private Toast toast;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_aroundcheck);
		
		title=(MU_Title_Style1) findViewById(R.id.title);
        title.init("周边项目查询",R.drawable.style_btn_title_back,-1,true,false,true);
        title.setLeftBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}});
        
		spDistance = (Spinner)findViewById(R.id.sp_distance);
		tvName = (TextView)findViewById(R.id.tv_name);
		Intent intent = getIntent();
		tvName.setText(intent.getStringExtra("proName"));
		projectId = intent.getStringExtra("projectId");
		
        toast=MU_Toast.makeText(this, "", Toast.LENGTH_SHORT);
		adapterDistance = ArrayAdapter.createFromResource(this, R.array.newhouse_same_range,
									android.R.layout.simple_spinner_item);
		adapterDistance.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDistance.setAdapter(adapterDistance);
		spDistance.setOnItemSelectedListener(new SpinnerOnItemSelectListener());
		// Default radius until a selection callback runs; any later selection overwrites it with
		// the item's text.
		distance="1";
	}
    
    
    /**
     * 点击查询周边项目
     * @param v
     */
    public void CheckClick(View v){
    	// Only btn_check is handled; any other view id falls through and does nothing.
    	switch(v.getId()){
    	case R.id.btn_check:
    		// distance starts as "1" and is then set from item text, so this branch is reached
    		// only if a spinner entry's text is empty.
    		if (distance==null||distance.equals("")) {
				toast.setText("请先选择距离~");
				toast.show();
			}else {
				Intent intent = new Intent(ActNewHouseAroundCheck.this,ActNewHouseAroundContrast.class);
				intent.putExtra("projectId", projectId);
				intent.putExtra("distance", distance);
				// Coordinates are copied from this screen's own launch intent, not derived from
				// the spinner.
				intent.putExtra("lng", getIntent().getStringExtra("lng"));
				intent.putExtra("lat", getIntent().getStringExtra("lat"));
				
				startActivity(intent);
			}
    		break;
    	}
    }
    
	class SpinnerOnItemSelectListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Stores the displayed text of the item, not its position or id.
			distance = parent.getItemAtPosition(position).toString();
		}

		/**
		 * Left empty so the last chosen distance stays in effect.
		 */
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}

@Override
protected void onStart() {
	super.onStart();
}

@Override
protected void onStop() {
	super.onStop();
}
	

}
