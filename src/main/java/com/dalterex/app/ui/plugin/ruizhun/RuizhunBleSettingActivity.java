/*
 * Shows the settings of the shared Bluetooth machine as a list, lets the user pick a new value for
 * one row from a bottom dialog, and sends the change to the device. onCreate takes the machine
 * from MainTabMachine and registers itself as its status listener, and the adapter draws each row
 * from the machine's item type and value. A row click builds the option labels and, for range
 * items, an index-to-value array, then the chosen index flows through applySelection into
 * setItemValue and connect. The machine's callbacks arrive in onResult, which sends the config
 * once connected and closes the waiting dialog on success or failure.
 */
package com.dalterex.app.ui.plugin.ruizhun;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import b7.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.custom.ble.ruizhun.WmMachineBt;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;

import app.dialog.WaitingDialog;

import z5.LabelTranslator;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;

public class RuizhunBleSettingActivity extends AbsActionbarActivity implements WmMachineBt.StatusListener {
	public WmMachineBt machine;
	public ListView settingList;
	public SettingListAdapter settingAdapter;
	/**
	 * When this is 4, a successful connect triggers sendConfig and a final OK shows the save
	 * toast; it starts at 4 and nothing here changes it.
	 */
	public int pageMode = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ruizhun_ble_setting);
		setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
		// 使用中央连接机器
		machine = MainTabMachine.mMachineBt;
		// Taking the listener field routes this machine's onProgress and onResult calls here; the
		// field holds one listener, so this replaces whichever screen set it before.
		machine.listener = this;
		settingList = (ListView) this.findViewById(R.id.ListViewSetting);
		// The machine must be assigned before this line, because the adapter constructor reads its
		// item count to inflate one row view per item.
		settingAdapter = new SettingListAdapter(this);
		settingList.setAdapter(settingAdapter);
		settingList.setOnItemClickListener((parent, view, position, id)->{
			settingAdapter.handleItemClick(position);
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clear the listener only while it is still this activity, so a screen that registered
		// itself later keeps getting its callbacks.
		if (machine != null && machine.listener == this) {
			machine.listener = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Runs when the bottom dialog reports a choice; which is the chosen row index and a negative
	 * value means nothing was picked, so the dialog just closes. With a values array the index is
	 * mapped through it, otherwise the index itself is stored, so on/off rows write 0 for the
	 * first entry and 1 for the second.
	 */
	private void applySelection(int position, int[] values, BottomSelectDialog dialog,
			List items, int which) {
		dialog.dismiss();
		if( which < 0 ){
			return;
		}
		// The waiting dialog stays up until onResult sees OK or a failure; onResult reads and
		// clears this same field.
		loadingDialog = WaitingDialog.show(
				this, getString(R.string.comm_wait_simple),  true);
		loadingDialog.setTimeout(this, 10);
		// Example: with a speed alarm range of 30 to 120, values is [0,30,40,...,120], so picking
		// row 2 stores 40.
		machine.setItemValue(position,  values != null? values[which] : which);
		// 提交给机器
		machine.connect();
		// Redraw at once so the row shows the new value before the device replies, since getView
		// reads every value back from the machine.
		settingAdapter.notifyDataSetChanged();
	}
	/**
	 * Position and values are captured by the callback, so the dialog's answer is written back to
	 * the same machine item that was clicked.
	 */
	public final void showOptionDialog(int title, String[] items,
			int position, int[] values) {
		BottomSelectDialog settingDialog = new BottomSelectDialog(
				this, (dialog, selects, which) -> {
					applySelection(position, values, dialog, selects, which);
				}, title, items);
		settingDialog.show(this);
	}
	/**
	 * Resolves each string resource id to its text in the same order, so dialog row i matches
	 * valueBase[i] and, when given, values[i].
	 */
	public final void showOptionsById(int title, int[] valueBase, 
			int position, int[] values) {
		String[] names = new String[valueBase.length];
		for( int i = 0; i < valueBase.length; ++i ){
			names[i] = getString(valueBase[i]);
		}
		showOptionDialog(title,  names, position, values);
	}
	/**
	 * Keeps one pre-inflated row view per machine item, made once in the constructor, and ignores
	 * convertView, so each position always redraws its own view; getCount must not exceed the
	 * number of views built here or views.get goes out of range.
	 */
	public class SettingListAdapter extends BaseAdapter {
		public List<View> views;

		public SettingListAdapter(Context context) {
			views = new ArrayList<View>();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < machine.getItemCount(); i++) {
				// Inflated with no parent; the list attaches each view when getView returns it.
				View view = (View) inflater.inflate(R.layout.ruizhun_listview_item, null);
				views.add(view);
			}
		}
		
		/**
		 * Picks the option set by item type: two-way items show two labels with the current value
		 * folded to index 0 or 1, range items first build their value arrays, and types not listed
		 * here do nothing on click.
		 */
		public void handleItemClick(int position){
			// Index 0 is off and 1 is on; no values array is passed, so the index is what gets
			// stored.
			int[] enumValue = {R.string.item_off, R.string.item_on};
			switch (machine.getItemType(position)) {
			case WmMachineBt.AODI_INTERFERE: //奥迪干扰
			case WmMachineBt.AUTO_CITY_STRENGTH: //AI干扰
			case WmMachineBt.GPS_LIFE_PORT: //打开电子眼声音播报
			case WmMachineBt.GPS_TRAFFIC_LIGHTS: //打开区间测速声音播报
			case WmMachineBt.GPS_REDLIGHT_PORT: //打开闯红灯声音播报
			case WmMachineBt.UPSPEED_CONTINUOUS: //上升沿连续测速声号
			case WmMachineBt.K://开启K波段识别
			case WmMachineBt.K1:
			case WmMachineBt.K2:
			case WmMachineBt.K3:
			case WmMachineBt.K4:
			case WmMachineBt.K5:
			case WmMachineBt.KA://开启ka波段识别
			case WmMachineBt.KA1:
			case WmMachineBt.KA2:
			case WmMachineBt.KA3:
			case WmMachineBt.KA4:
			case WmMachineBt.KA5:
			case WmMachineBt.LASER://开启laser波段识别
			case WmMachineBt.ST:// ST波段识别
			case WmMachineBt.MTR:// MTR波段识别
			case WmMachineBt.X://开启X波段识别
			case WmMachineBt.KU://开启KU波段识别
			case WmMachineBt.SIGNAL://开启信号波识别
			{
				// Any non-zero value counts as on, so a stored 2 still preselects the on row.
				int selectedIndex = machine.getItemValue(position) == 0 ? 0 : 1;
				showOptionsFor(RuizhunBleSettingActivity.this, selectedIndex, enumValue, position, null);
				break;
			}
			case WmMachineBt.CAR_MOD: { //车模式
				// Same two-way mapping: 0 selects the first label and anything else the second,
				// matching the text getView shows for 0 and non-zero.
				int selectedIndex = machine.getItemValue(position) == 0 ? 0 : 1;
				int[] items = {R.string.machine_setting_car_mod_small, R.string.machine_setting_car_mod_big};
				showOptionsFor(RuizhunBleSettingActivity.this, selectedIndex, items, position, null);
				break;
			}
			case WmMachineBt.RADAR_TYPE: { //雷达类型
				int selectedIndex = machine.getItemValue(position) == 0 ? 0 : 1;
				int[] items = {R.string.machine_setting_radar_type_narrow, R.string.machine_setting_radar_type_wide};
				showOptionsFor(RuizhunBleSettingActivity.this, selectedIndex, items, position, null);
				break;
			}
			case WmMachineBt.RADAR_GANDU: { //雷达灵敏度
				int selectedIndex = machine.getItemValue(position) == 0 ? 0 : 1;
				int[] items = { R.string.machine_setting_radar_gandu_middle, R.string.machine_setting_radar_gandu_hight};
				showOptionsFor(RuizhunBleSettingActivity.this, selectedIndex, items, position, null);
				break;
			}
			case WmMachineBt.SPEED_ALARM: { //超速报警
				// Counts one optional off slot plus the tens from param1 to param2. Example:
				// param1 30, param2 120 gives 1 + 12 - 3 + 1 = 11 entries. When param2 is 0 there
				// is no off slot and the count is 1 - param1 / 10.
				int count = 
						(machine.getItemParam2(position) > 0 ? 1 : 0) + 
						machine.getItemParam2(position) / 10 - machine.getItemParam1(position) / 10  + 1;
				// Writes the activity field that the static getter below reads back, so the array
				// is rebuilt on every click and the dialog maps through the newest one.
				speedAlarmValues = new int[count];
				int begin = 0;
				if(machine.getItemParam2(position) > 0 ){
					speedAlarmValues[0] = 0 ; //0是 关闭的值
					begin = 1;
				}
				// Fills upward from param1 in steps of 10; with the example above this gives
				// [0,30,40,...,120]. The range lands exactly on param2 only when both bounds are
				// multiples of 10 and param2 is at least param1.
				for (int k = begin, v = machine.getItemParam1(position); k < count; ++k, v+=10 ) {
					speedAlarmValues[k] = v;
				}
				String[] speedAlarmItems = new String[getSpeedAlarmValues(RuizhunBleSettingActivity.this).length];
				// Defaults to the first row; the loop moves it to the last entry equal to the
				// current value.
				int n = 0;
				for (int j = getSpeedAlarmValues(RuizhunBleSettingActivity.this).length,  k = 0; k < j; ++k ) {
					if(getSpeedAlarmValues(RuizhunBleSettingActivity.this)[k] == machine.getItemValue(position)){
						n = k;
					}
					// The 0 entry is the off slot added above, so it is labelled off rather than
					// shown as a number.
					if( getSpeedAlarmValues(RuizhunBleSettingActivity.this)[k] == 0) {
						speedAlarmItems[k] = getString(R.string.item_off);
					}else {
						speedAlarmItems[k] = String.valueOf(getSpeedAlarmValues(RuizhunBleSettingActivity.this)[k]);
					}
				}
				showStringOptions(RuizhunBleSettingActivity.this,
						n, speedAlarmItems, position, getSpeedAlarmValues(RuizhunBleSettingActivity.this));
				break;
			}
			case WmMachineBt.RADAR_SPEED_LIMIT: { //雷达限速
				// Counts an auto slot, present unless the extra value is 255, plus the tens from
				// param1 to param2. Example: extra 80, param1 40, param2 120 gives 1 + 12 - 4 + 1
				// = 10 entries.
				int count =
						(machine.getItemExtra(position) != 255 ? 1: 0) + 
						machine.getItemParam2(position) / 10 - machine.getItemParam1(position) / 10  + 1;
						
				radarSpeedLimitValues = new int[count];
				int begin = 0;
				// 0x0000ff equals 255, so this is the same test as in the count and the auto slot
				// exists exactly when the count made room for it.
				if(machine.getItemExtra(position) != 0x0000ff ){
					// 255 is stored as the auto value, the same value getView checks to show the
					// auto label.
					radarSpeedLimitValues[0] = 255 ;
					begin = 1;
				}
				// With the example above the array becomes [255,40,50,...,120].
				for (int k = begin, v = machine.getItemParam1(position); k < count; ++k, v+=10 ) {
					radarSpeedLimitValues[k] = v;
				}
				String[] radarSpeedLimitStrItems = new String[radarSpeedLimitValues.length];
				// Defaults to the second row when the current value matches no entry.
				int n = 1;
				for (int j = radarSpeedLimitValues.length,  k = 0; k < j; ++k ) {
					if(radarSpeedLimitValues[k] == machine.getItemValue(position)){
						n = k;
					}
					// 255 is tested first, so an auto entry is never labelled off; 0 appears only
					// when param1 itself is 0.
					if( radarSpeedLimitValues[k] == 255) {
						radarSpeedLimitStrItems[k] = LabelTranslator.translate("auto");
					} else 	if( radarSpeedLimitValues[k] == 0) {
						radarSpeedLimitStrItems[k] = getString(R.string.item_off);
					}else {
						radarSpeedLimitStrItems[k] = String.valueOf(radarSpeedLimitValues[k]);
					}
				}
				showStringOptions(RuizhunBleSettingActivity.this,
						 n, radarSpeedLimitStrItems, position, radarSpeedLimitValues);
				break;
			}
			case WmMachineBt.SPEED_MOD: { //速度模式
				String[] items = new String[getSpeedModValues(RuizhunBleSettingActivity.this).length];
				// 10 is the index of 0 in speedModValues, which runs from -10 to 10, so an
				// unmatched value preselects 0.
				int n = 10;
				for( int j = items.length, k = 0; k < j; ++k){
					if( machine.getItemValue(position) == getSpeedModValues(RuizhunBleSettingActivity.this)[k]){
						n = k;
					}
					// Labels are the plain numbers, and the same array is passed as values, so
					// picking "-3" stores -3.
					items[k] = String.valueOf(getSpeedModValues(RuizhunBleSettingActivity.this)[k]);
				}
				showStringOptions(RuizhunBleSettingActivity.this,  n, items, position, getSpeedModValues(RuizhunBleSettingActivity.this));
				break;
			}
			case WmMachineBt.TIME_ZONE: { //时区
				String[] items = new String[getTimeZoomValues(RuizhunBleSettingActivity.this).length];
				// 12 is the index of 0 in timeZoomValues, which runs from -12 to 12, so an
				// unmatched value preselects 0.
				int n = 12;
				for( int j = items.length, k = 0; k < j; ++k){
					if( getTimeZoomValues(RuizhunBleSettingActivity.this)[k] == machine.getItemValue(position)){
						n = k;
					}
					items[k] = String.valueOf(getTimeZoomValues(RuizhunBleSettingActivity.this)[k]);
				}
				showStringOptions(RuizhunBleSettingActivity.this,  n, items, position, getTimeZoomValues(RuizhunBleSettingActivity.this));
				break;
			}
			case WmMachineBt.LIGHT_COLOR: { //灯光颜色
				// The stored value is used as the index directly: 0 off, 1 red, 2 green, 3 blue,
				// the same order getView uses.
				int selectedIndex = machine.getItemValue(position) ;
				int[] items = {R.string.item_off,  R.string.machine_setting_light_color_red,
					R.string.machine_setting_light_color_green, R.string.machine_setting_light_color_blue};
				showOptionsFor(RuizhunBleSettingActivity.this, selectedIndex, items, position, null);
				break;
			}
			default:
				break;
			}
		}
		@Override
		public int getCount() {
			if (machine == null) {
				return 0;
			}
			return machine.getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
 		public View getView(int position, View convertView, ViewGroup parent) {
			// Each position has its own view from the constructor, so text set here stays on that
			// row.
			View view = views.get(position);
			TextView title = (TextView) view
					.findViewById(R.id.TextViewListViewNormalTitle);
			TextView context = (TextView) view
					.findViewById(R.id.TextViewListViewNormalContext);
			// 类型 0 为分类行
			if (machine.getItemType(position) == 0) {
				// Grey background and blank texts mark a section row; the type switch below still
				// runs after this.
				view.setBackgroundColor(Color.rgb(150, 150, 150));
				title.setText("");
				context.setText("");
			} 
			// Each case sets the title from a string resource and the text from the current value,
			// using the same 0 or non-zero rule as handleItemClick for two-way items.
			switch (machine.getItemType(position)) {
			case WmMachineBt.AODI_INTERFERE:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_aodi_interfere));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this
								.getString(R.string.item_off));
				break;
			case WmMachineBt.AUTO_CITY_STRENGTH:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_ai_interfere));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this
								.getString(R.string.item_off));
				break;
			case WmMachineBt.CAR_MOD:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_car_mod));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.machine_setting_car_mod_big)
						: RuizhunBleSettingActivity.this
								.getString(R.string.machine_setting_car_mod_small));
				break;
			case WmMachineBt.RADAR_TYPE:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_radar_type));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.machine_setting_radar_type_wide)
						: RuizhunBleSettingActivity.this
								.getString(R.string.machine_setting_radar_type_narrow));
				break;
			case WmMachineBt.RADAR_GANDU:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_radar_gandu));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.machine_setting_radar_gandu_hight)
						: RuizhunBleSettingActivity.this
								.getString(R.string.machine_setting_radar_gandu_middle));
				break;
			case WmMachineBt.SPEED_ALARM:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_speed_alarm));
				// 0 is the off slot from the click handler's array; any other value is shown as
				// its number.
				if( machine.getItemValue(position) == 0 ){
					context.setText(RuizhunBleSettingActivity.this
							.getString(R.string.item_off) );
				}else {
					context.setText("" + (machine.getItemValue(position)) );
				}
				break;
			case WmMachineBt.RADAR_SPEED_LIMIT:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_radar_speed_limit));
				if( machine.getItemValue(position) == 0 ){
					context.setText(RuizhunBleSettingActivity.this
							.getString(R.string.item_off) );
				}else if( machine.getItemValue(position) == 255  ){
					// Shows the auto label followed by the extra value, so an extra of 80 shows
					// the translated auto text then 80.
					context.setText(LabelTranslator.translate("auto")+ machine.getItemExtra(position));
				}else {
					context.setText("" + (machine.getItemValue(position)) );
				}
				break;
			case WmMachineBt.LIGHT_COLOR:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_light_color));
				// Values 1 to 3 name a colour; 0 and anything else show off.
				if( machine.getItemValue(position) == 1 ){
					context.setText(RuizhunBleSettingActivity.this
							.getString(R.string.machine_setting_light_color_red) );
				}else if( machine.getItemValue(position) == 2 ){
					context.setText(RuizhunBleSettingActivity.this
							.getString(R.string.machine_setting_light_color_green) );
				}else if( machine.getItemValue(position) == 3 ){
					context.setText(RuizhunBleSettingActivity.this
							.getString(R.string.machine_setting_light_color_blue) );
				}else {
					context.setText(RuizhunBleSettingActivity.this.getString(R.string.item_off) );
				}
				break;
			case WmMachineBt.GPS_LIFE_PORT:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_gps_life_port));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.GPS_REDLIGHT_PORT:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_gps_redlight_port));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.GPS_TRAFFIC_LIGHTS:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_gps_traffic_port));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.SPEED_MOD:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_speed_mod));
				// The byte cast shows the value as a signed byte, so a value of 246 appears as
				// -10; values from -10 to 10 print unchanged.
				context.setText(String.valueOf((byte)machine.getItemValue(position)));
				break;
			case WmMachineBt.UPSPEED_CONTINUOUS:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_up_speed_cotinuous));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.TIME_ZONE:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_time_zoom));
				context.setText(String.valueOf ( machine.getItemValue(position) ) );
				break;
			case WmMachineBt.K:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_k));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.K1:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_k1));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.K2:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_k2));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.K3:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_k3));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.K4:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_k4));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.K5:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_k5));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.KA:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_ka));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.KA1:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_ka1));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.KA2:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_ka2));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.KA3:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_ka3));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.KA4:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_ka4));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.KA5:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_ka5));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.LASER:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_laser));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.ST:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_st));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.MTR:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_mtr));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.X:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_x));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.KU:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_ku));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			case WmMachineBt.SIGNAL:
				title.setText(RuizhunBleSettingActivity.this.getString(R.string.machine_setting_singure));
				context.setText(machine.getItemValue(position) != 0 ? RuizhunBleSettingActivity.this
						.getString(R.string.item_on)
						: RuizhunBleSettingActivity.this.getString(R.string.item_off));
				break;
			// Unlisted types keep whatever text the row view already has, blank for section rows.
			default:
				break;
			};
			return view;
		}

	}

	@Override
	public void onProgress(String progress) {
		// Progress is only logged; the waiting dialog is not updated from here.
		Logger.w(TAG, "setting send progress:" + progress);
	}


	/**
	 * Shared between applySelection, which opens it, and onResult, which closes it and clears the
	 * field.
	 */
	public WaitingDialog loadingDialog = null;
	@Override
	public void onResult(WmMachineBt.Result result) {
		Logger.log(TAG, "bt result:"+ result);
		// Reached after connect in applySelection; the config holding the new value goes out only
		// now, and the waiting dialog stays up for the later results.
		if (result == WmMachineBt.Result.CONNECT_OK) {//连接成功
			if( pageMode == 4 ){
				machine.sendConfig();
			}
			return;
		}else 	if (result == WmMachineBt.Result.SEND_OK) {
			// Only the dialog text changes here; the dialog stays open until OK or a failure
			// arrives.
			loadingDialog.setMessage(getString(R.string.comm_btn_send));
		}else if( result == WmMachineBt.Result.OK)   {			
			if( pageMode == 4 ){
				Logger.w(TAG, "setting ok, update ui.");
				showToast(R.string.comm_msg_save_success);
			}
			// Clearing the field after dismissing keeps later results from acting on a closed
			// dialog.
			if( loadingDialog != null  && loadingDialog.isShowing() ) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			return;
		}else {
			// Any result other than the three above counts as a failure: the link is dropped, a
			// failure toast is shown and the waiting dialog closes.
			machine.disconnect();
			showToast(R.string.comm_msg_save_failed);
			if( loadingDialog != null  && loadingDialog.isShowing() ) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			return;
		}		
	}
	
	/**
	 * Static bridge used by the adapter; passes its four arguments, in the same order, on to
	 * showOptionsById.
	 */
	public static void showOptionsFor(
			RuizhunBleSettingActivity activity, int selectedIndex, int[] items,
			int position, int[] values) {
		activity.showOptionsById( selectedIndex, items, position, values );
		
	}
	/**
	 * Returns the array built by the most recent speed alarm click, or null before any such click.
	 */
	public static int[] getSpeedAlarmValues(RuizhunBleSettingActivity activity) {
		return activity.speedAlarmValues;
	}	
	public int[] speedAlarmValues = null;
	/**
	 * Stores the array on the activity and returns it, so a caller can assign and use it in one
	 * expression.
	 */
	public static int[] setSpeedAlarmValues(RuizhunBleSettingActivity activity, int[] values) {
		activity.speedAlarmValues = values;
		return values;
	}
	/**
	 * Returns the array built by the most recent radar limit click, or null before any such click.
	 */
	public static  int[] getRadarSpeedLimitValues(RuizhunBleSettingActivity activity) {
		return activity.radarSpeedLimitValues;
	}	
	public int[] radarSpeedLimitValues = null;
	public static int[] setRadarSpeedLimitValues(RuizhunBleSettingActivity activity, int[] values) {
		activity.radarSpeedLimitValues = values;
		return values;
	}	
	/**
	 * Passes its arguments in order to showOptionDialog; values maps each dialog row to the number
	 * stored on the machine.
	 */
	public static void showStringOptions(
			RuizhunBleSettingActivity activity, int selectedIndex, String[] items,
			int itemPosition, int[] values) {
		activity.showOptionDialog(selectedIndex, 
				items,itemPosition, values);		
	}

	public static int[] getSpeedModValues(
			RuizhunBleSettingActivity ruizhunBleSettingActivity) {
		return ruizhunBleSettingActivity.speedModValues;
	}
	public static int[] getTimeZoomValues(
			RuizhunBleSettingActivity ruizhunBleSettingActivity) {
		return ruizhunBleSettingActivity.timeZoomValues;
	}
	/**
	 * 21 entries from -10 to 10; index 10 holds 0, which the click handler preselects by default.
	 */
	public int[] speedModValues = {
		-10,-9,-8,-7,-6,-5,-4,-3,-2,-1,
		0,1,2,3,4,5,6,7 ,8,9,10	
	};
	/**
	 * 25 entries from -12 to 12; index 12 holds 0, which the click handler preselects by default.
	 */
	public int[] timeZoomValues = {
		-12,-11,-10,-9,-8,-7,-6,-5,-4,-3,-2,-1,
		0,1,2,3,4,5,6,7 ,8,9,10, 11,  12
	};
}
