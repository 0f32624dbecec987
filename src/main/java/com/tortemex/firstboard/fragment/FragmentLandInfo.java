/*
 * Displays one land parcel's details, read from the LandInfo parcelable passed in the fragment's
 * arguments under "landInfo". onCreateView inflates the layout, looks up one TextView per field
 * and copies each getter's value into it. Nothing updates these views after that.
 */
package com.tortemex.firstboard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.model.LandInfo;

public class FragmentLandInfo extends Fragment {

    private TextView tv_year;//	年度
    private TextView tv_competeUnit;//	竞得人
    private TextView tv_devCompany;//	开发公司

    private TextView tv_position;//	坐落
    private TextView tv_serialNum;//	宗地编号
    private TextView tv_area;//	所在地区
    private TextView tv_usage;//	用途
    private TextView tv_sellYearLimit;//	出让年限

    private TextView tv_capacity;//	规划容积率
    private TextView tv_realapacity;//	实际容积率

    private TextView tv_buildArea;//	规划建筑面积
    private TextView tv_realBuildArea;//	实测建筑面积

    private TextView tv_buildDensity;//	规划建筑密度
    private TextView tv_greenRate;//	规划绿地率
    private TextView tv_realreenRate;//	实测绿地率

    private TextView tv_growRate;//	地价增长率
    private TextView tv_unitPrice;//	楼面地价
    private TextView tv_totalPrice;//	总地价
    private TextView tv_note;//	备注

    /**
     * Read from the arguments each time the view is created, so the host must set a Bundle holding
     * "landInfo" before the fragment is shown. Without arguments, getArguments() returns null and
     * onCreateView throws.
     */
    private LandInfo landInfo;

    /**
     * Only calls the base class; nothing is prepared before the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_landinfo, container, false);
        // Each field is bound to the view with the same id in fragment_landinfo. An id absent from
        // that layout leaves the field null, and its setText below throws.
        tv_year = (TextView) v.findViewById(R.id.tv_year);
        tv_competeUnit = (TextView) v.findViewById(R.id.tv_competeUnit);
        tv_devCompany = (TextView) v.findViewById(R.id.tv_devCompany);
        tv_position = (TextView) v.findViewById(R.id.tv_position);
        tv_serialNum = (TextView) v.findViewById(R.id.tv_serialNum);
        tv_area = (TextView) v.findViewById(R.id.tv_area);
        tv_usage = (TextView) v.findViewById(R.id.tv_usage);
        tv_sellYearLimit = (TextView) v.findViewById(R.id.tv_sellYearLimit);
        tv_capacity = (TextView) v.findViewById(R.id.tv_capacity);
        tv_realapacity = (TextView) v.findViewById(R.id.tv_realapacity);
        tv_buildArea = (TextView) v.findViewById(R.id.tv_buildArea);
        tv_realBuildArea = (TextView) v.findViewById(R.id.tv_realBuildArea);
        tv_buildDensity = (TextView) v.findViewById(R.id.tv_buildDensity);
        tv_greenRate = (TextView) v.findViewById(R.id.tv_greenRate);
        tv_realreenRate = (TextView) v.findViewById(R.id.tv_realreenRate);
        tv_growRate = (TextView) v.findViewById(R.id.tv_growRate);
        tv_unitPrice = (TextView) v.findViewById(R.id.tv_unitPrice);
        tv_totalPrice = (TextView) v.findViewById(R.id.tv_totalPrice);
        tv_note = (TextView) v.findViewById(R.id.tv_note);

        // Filling happens only here, so a new LandInfo needs a new view or fragment to be shown.
        landInfo = getArguments().getParcelable("landInfo");
        // Values go in as returned. A null getter value shows as empty text.
        tv_year.setText(landInfo.getYear());
        tv_competeUnit.setText(landInfo.getCompeteUnit());
        tv_devCompany.setText(landInfo.getDevCompany());
        tv_position.setText(landInfo.getPosition());
        tv_serialNum.setText(landInfo.getSerialNum());
        tv_area.setText(landInfo.getArea());
        tv_usage.setText(landInfo.getUsage());
        tv_sellYearLimit.setText(landInfo.getSellYearLimit());
        tv_capacity.setText(landInfo.getCapacity());
        tv_realapacity.setText(landInfo.getRealapacity());
        tv_buildArea.setText(landInfo.getBuildArea());
        tv_realBuildArea.setText(landInfo.getRealBuildArea());
        tv_buildDensity.setText(landInfo.getBuildDensity());
        tv_greenRate.setText(landInfo.getGreenRate());
        tv_realreenRate.setText(landInfo.getRealreenRate());
        tv_growRate.setText(landInfo.getGrowRate());
        tv_unitPrice.setText(landInfo.getUnitPrice());
        tv_totalPrice.setText(landInfo.getTotalPrice());
        tv_note.setText(landInfo.getNote());

        return v;
    }
    /**
     * onStart and onStop only call the base class; this fragment has no receivers or listeners to
     * attach.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}
