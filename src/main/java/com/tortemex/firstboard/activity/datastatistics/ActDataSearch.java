/*
 * Builds a data-statistics search screen with seven condition rows, a grouping spinner and two
 * buttons that open ActDataDetail. pageType, read from the launching intent, chooses the title,
 * the spinner list, the last row and the numeric type code sent onward. Rows are edited through a
 * single-choice dialog, two date pickers or ActDataSearchOption launched for a result. Each editor
 * writes "itemOption" into the shared data list and then notifies the adapter. OClick flattens the
 * rows into a condition array in row order, and that order is what ActDataDetail receives.
 */
package com.tortemex.firstboard.activity.datastatistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.constant.ConstantDataStatistics;
import com.tortemex.mu.widget.MU_Title_Style1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ActDataSearch extends Activity{
	private MU_Title_Style1 title;
	private ListView listView;
	private Spinner spn;
	/**
	 * Each map is one row with "itemTitle", "itemOption" and, except the project-data name row,
	 * "itemPic"; list index equals row position, which ItemCL, onDateSet, onActivityResult and
	 * OClick all rely on.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private ListAdapter adapter;
	/**
	 * Created lazily on first tap and then reused; both share one listener, which tells them apart
	 * by comparing DatePicker instances.
	 */
	private DatePickerDialog dlgStartDate, dlgEndDate;
	private MyDatePickerDialog dateSetListener = new MyDatePickerDialog();
	/**
	 * Read once when the activity is constructed, so the pickers open on that date rather than the
	 * date at tap time.
	 */
	private Calendar c = Calendar.getInstance();	//调用此方法获得当前日期
	private AlertDialog dlgRadioOption;
	private int pageType;	//0表示区县市场，2表示项目排序，3表示项目数据
	/**
	 * Updated on every keystroke in the row 6 editor; OClick puts it into condition[6] on the
	 * project-data page, so it is null if nothing was typed.
	 */
	private String proName;
	/**
	 * Null until the spinner reports a selection; sent as searchType by the type button.
	 */
	private String selecterType;
	private String selected;
	
	/**
	 * Indices 6 and 7 are alternatives for the last row, so only seven of these titles are shown
	 * at once.
	 */
	private String[] type = new String[] { 
			"统计分类", "计划种类", "起始时间", "截止时间", "住宅用途", "非住宅用途", "区域", "项目名称" };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_data_search);
		// pageType must be set before init, which switches on it; init creates data and adapter,
		// which setData and the dialog listener use.
		pageFrom();
		init();
		initDialog();
		setData();
	}
	
	/** 初始化统计分类选项的dialog */
	private void initDialog() {
		Builder builder = new AlertDialog.Builder(this);
		// Holds the same array that is passed to the dialog, so which indexes it directly; 0 is
		// the initially checked choice.
		final String[] options = getResources().getStringArray(R.array.data_search_fltj);
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.data_search_fltj), 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dlgRadioOption.dismiss();
						HashMap<String, Object> item = data.get(0);
						item.put("itemOption", options[which]);
						adapter.notifyDataSetChanged();
						// The rank page keeps its data_search_by2 list; the other pages swap the
						// spinner list depending on whether "成交" was chosen.
						if (pageType != ConstantDataStatistics.PROJECT_RANK_SEARCH) {
							/** 根据统计分类设置spn的list */
							if (options[which].equals("成交")) {
								adapterSpn = ArrayAdapter.createFromResource(ActDataSearch.this, R.array.data_search_by3, android.R.layout.simple_spinner_item);
							} else {
								adapterSpn = ArrayAdapter.createFromResource(ActDataSearch.this, R.array.data_search_by1, android.R.layout.simple_spinner_item);
							}
							adapterSpn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spn.setAdapter(adapterSpn);
						}
					}
				}
			);
		dlgRadioOption = builder.create();
	}

	private void pageFrom() {
		// -1 when the extra is absent, which matches none of the ConstantDataStatistics cases
		// below.
		pageType = getIntent().getIntExtra("pageType", -1);
	}

	private void init() {
		title = (MU_Title_Style1) findViewById(R.id.act_data_search_title);
		listView = (ListView) findViewById(R.id.act_data_search_listview);
		spn = (Spinner) findViewById(R.id.act_data_search_spinner);

		/** 根据进入此页面途径设置不同标题 */
		switch (pageType) {
		case ConstantDataStatistics.AREA_MARKET_SEARCH:
			title.init("区县市场查询", R.drawable.style_btn_title_back, -1, true, false,true);
			break;
		case ConstantDataStatistics.PROJECT_RANK_SEARCH:
			title.init("项目排序查询", R.drawable.style_btn_title_back, -1,true, false, true);
			break;
		case ConstantDataStatistics.PROJECT_DATA_SEARCH:
			title.init("项目数据查询", R.drawable.style_btn_title_back, -1,true, false, true);
			break;

		default:
			break;
		}
		title.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter keeps this same list, so edits to its maps show up after
		// notifyDataSetChanged.
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new ListAdapter(data, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemCL());
		
		/** 根据进入此页面途径设置查询条件 */
		switch (pageType) {
		case ConstantDataStatistics.AREA_MARKET_SEARCH:
		case ConstantDataStatistics.PROJECT_DATA_SEARCH:
			// Area-market and project-data pages share the data_search_by1 grouping list.
			adapterSpn = ArrayAdapter.createFromResource(this, R.array.data_search_by1, android.R.layout.simple_spinner_item);
			break;
		case ConstantDataStatistics.PROJECT_RANK_SEARCH:
			adapterSpn = ArrayAdapter.createFromResource(this, R.array.data_search_by2, android.R.layout.simple_spinner_item);
			break;

		default:
			break;
		}
		adapterSpn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(adapterSpn);
		spn.setOnItemSelectedListener(new SpinnerOnItemSelectListener());
	}

	/** 根据进入此页面途径设置listview条目 */
	private void setData() {

		// Row 0 defaults to "新增供应" and rows 1–5 start empty; only row 6 differs by page.
		for (int i = 0; i < 7; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			if (i < 6) {
				if (i == 0) {
					item.put("itemTitle", type[i]);
					item.put("itemOption", "新增供应");
					item.put("itemPic", R.drawable.btn_back);
				} else {
					item.put("itemTitle", type[i]);
					item.put("itemOption", "");
					item.put("itemPic", R.drawable.btn_back);
				}
			} else {
				// On page 3, row 6 gets a title and an empty itemOption here, and OClick replaces
				// condition[6] with proName.
				if (pageType == ConstantDataStatistics.PROJECT_DATA_SEARCH) {
					item.put("itemTitle", type[7]);
					item.put("itemOption", "");
				} else {
					item.put("itemTitle", type[6]);
					item.put("itemOption", "");
					item.put("itemPic", R.drawable.btn_back);
				}
			}
			data.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	public void OClick(View v) {
		// With no rows there is nothing to send, so no activity is started.
		if (data == null ||data.size() == 0)
			return;
		String[] condition = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			// Multi-choice values arrive joined by ", "; commas become "%7C" and spaces are
			// dropped, e.g. "A, B" becomes "A%7C B" and then "A%7CB".
			String temp = data.get(i).get("itemOption")
					.toString().replaceAll(",", "%7C");
			temp = temp.replaceAll(" ", "");
			if(i ==1){
				// Row 1 plan kinds are mapped to numeric codes, e.g. "商品房, 限价房" becomes "1%7C2".
				temp = temp.replaceAll("商品房", "1").replaceAll("限价房","2").replace("经济适用房", "3");
			}
			condition[i] = temp;
		}
		if (pageType == ConstantDataStatistics.PROJECT_DATA_SEARCH) {
			condition[6] = proName;
		}
		// The common button always sends "all" and the type button sends the spinner key; codes
		// are 11 for area market, 12 for project data (both buttons), and 13 or 14 for project
		// rank.
		switch (v.getId()) {
		case R.id.act_data_search_btn_common:
			switch (pageType) {
			case ConstantDataStatistics.AREA_MARKET_SEARCH:
				jumpToActDataDetail("all", condition, 11);
				break;
			case ConstantDataStatistics.PROJECT_RANK_SEARCH:
				jumpToActDataDetail("all", condition, 13);
				break;
			case ConstantDataStatistics.PROJECT_DATA_SEARCH:
				jumpToActDataDetail("all", condition, 12);
				break;

			default:
				break;
			}
			break;
		case R.id.act_data_search_btn_type:
			switch (pageType) {
			case ConstantDataStatistics.AREA_MARKET_SEARCH:
				jumpToActDataDetail(selecterType, condition, 11);
				break;
			case ConstantDataStatistics.PROJECT_RANK_SEARCH:
				jumpToActDataDetail(selecterType, condition, 14);
				break;
			case ConstantDataStatistics.PROJECT_DATA_SEARCH:
				jumpToActDataDetail(selecterType, condition, 12);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The int parameter type hides the field type, so this method cannot reach the title array.
	 */
	private void jumpToActDataDetail(String btnType, String[] condition,
			int type) {
		Intent intent = new Intent(this, ActDataDetail.class);
		intent.putExtra("searchType", btnType);
		intent.putExtra("condition", condition);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	/** 区域、户型、用途等选项跳转 */
	private void jumpToActDataSearchOption(int searchType) {
		Intent intent = new Intent(this, ActDataSearchOption.class);
		intent.putExtra("multipleType", searchType);
		// Request code 0; the returned intent's "option" extra tells onActivityResult which row to
		// fill.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked; the parameter data hides the field, hence this.data for the
		// row list.
		switch (resultCode) {
		case RESULT_OK:
			ArrayList<String> selected = data.getStringArrayListExtra("data");
			HashMap<String, Object> item = this.data.get(data.getIntExtra(
					"option", -1));
			// ArrayList.toString yields "[a, b]"; dropping the brackets leaves "a, b", and an
			// empty list gives "".
			String str = selected.toString().substring(1,selected.toString().length() - 1);
			item.put("itemOption", str);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	class ItemCL implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 1, 4, 5 and 6 pass their own row index as multipleType.
			switch (position) {
			case 0:
				dlgRadioOption.show();
				break;
			case 1:
				jumpToActDataSearchOption(1);
				break;
			case 2:
				// A reused dialog opens on the date last picked in it, not on c.
				if (dlgStartDate == null) {
					dlgStartDate = new DatePickerDialog(ActDataSearch.this,
							dateSetListener, c.get(Calendar.YEAR),
							c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				}
				dlgStartDate.show();
				break;
			case 3:
				if (dlgEndDate == null) {
					dlgEndDate = new DatePickerDialog(ActDataSearch.this,
							dateSetListener, c.get(Calendar.YEAR),
							c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				}
				dlgEndDate.show();
				break;
			case 4:
				jumpToActDataSearchOption(4);
				break;
			case 5:
				jumpToActDataSearchOption(5);
				break;
			case 6:
				jumpToActDataSearchOption(6);
				break;
			}
		}

	}

	public class ListAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> data;
		private Context c;

		public ListAdapter(List<HashMap<String, Object>> data, Context c) {
			this.data = data;
			this.c = c;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads the list directly, so getItem and getItemId are not used by this code.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled rows with the name editor separate from option rows;
			// type 1 is only row 6 on the project-data page.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 6&&pageType == ConstantDataStatistics.PROJECT_DATA_SEARCH) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// Both layouts sit in item_data_search; the holder fills only the fields of its
				// type and makes that layout visible.
				convertView = LayoutInflater.from(c).inflate(R.layout.item_data_search, null);
				holder.itemTitle = (TextView) convertView.findViewById(R.id.item_data_search_title);
				switch (type) {
				case 0:
					holder.itemLayout1 = (RelativeLayout) convertView.findViewById(R.id.item_data_search_layout1);
					holder.itemLayout1.setVisibility(View.VISIBLE);
					holder.itemOption = (TextView) convertView.findViewById(R.id.item_data_search_option);
					holder.itemPic = (ImageView) convertView.findViewById(R.id.item_data_search_pic);
					holder.itemOption.setText(data.get(position).get("itemOption").toString());
					break;
				case 1:
					holder.itemLayout2 = (RelativeLayout) convertView.findViewById(R.id.item_data_search_layout2);
					holder.itemLayout2.setVisibility(View.VISIBLE);
					holder.itemName = (EditText) convertView.findViewById(R.id.item_data_search_et);
					break;

				default:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemTitle.setText(data.get(position).get("itemTitle").toString());
			switch (type) {
			case 0:
				holder.itemLayout1.setVisibility(View.VISIBLE);
				holder.itemOption.setText(data.get(position).get("itemOption").toString());
				break;
			case 1:
				holder.itemLayout2.setVisibility(View.VISIBLE);
				// The name row clears its itemOption on every bind; OClick then takes proName for
				// that slot instead.
				data.get(position).put("itemOption", "");
				
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
				// A new watcher is added on each bind of this row, and each one writes proName.
				holder.itemName.addTextChangedListener(new TextWatcher(){

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						proName = s.toString();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						
					}
				
				});
				break;

			default:
				break;
			}

			return convertView;
		}

		/**
		 * Fields of the other view type stay null for a given holder.
		 */
		public class ViewHolder {
			public TextView itemTitle;
			public RelativeLayout itemLayout1;
			public TextView itemOption;
			public ImageView itemPic;
			public RelativeLayout itemLayout2;
			public EditText itemName;
		}
	}

	class MyDatePickerDialog implements OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, final int year,
				final int month, final int day) {
			try {
				boolean isStart = false;
				// If the start dialog was never created, or another picker fired, the date goes to
				// row 3 (end date).
				if (null != dlgStartDate && view == dlgStartDate.getDatePicker()) {
					isStart = true;
				}
				HashMap<String, Object> item;
				if (isStart) {
					item = data.get(2);
				} else {
					item = data.get(3);
				}
				// month is zero-based, so year Y, month index 2, day 5 is stored as "Y-3-5" with
				// no zero padding.
				item.put("itemOption", new StringBuilder(String.valueOf(year)).append("-").append(month + 1).append("-").append(day).toString());
				adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	}
	/** 根据选择条件设置按钮类型 */
	class SpinnerOnItemSelectListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner text is mapped to the key sent as searchType; text not listed here
				// leaves selecterType at its previous value.
				selected = parent.getItemAtPosition(position).toString();
				if (selected.equals("年")) {
					selecterType = "year";
				} else if (selected.equals("月")) {
					selecterType = "month";
				} else if (selected.equals("周")) {
					selecterType = "week";
				} else if (selected.equals("面积段")) {
					selecterType = "area";
				} else if (selected.equals("户型")) {
					selecterType = "houseType";
				} else if (selected.equals("总价段")) {
					selecterType = "totalPrice";
				} else if (selected.equals("均价段")) {
					selecterType = "avgPrice";
				}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	/**
	 * Assigned in init and replaced by the category dialog; the spinner gets each new instance
	 * through setAdapter.
	 */
	ArrayAdapter<CharSequence> adapterSpn = null;
	boolean isFirst = true;

}
