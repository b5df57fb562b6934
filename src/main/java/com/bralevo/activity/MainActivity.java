/*
 * Hosts the app's five-page bottom tab bar and answers incoming calls automatically. onCreate
 * hands lifecycle events to the dial module, starts a call-state listener and builds the tab host.
 * The first page shown, and which buttons are visible, depend on whether the current time is past
 * a configured end time. Button clicks go through selectTab, which first un-highlights the
 * previous button (kept in index) and then highlights the new one; the call button instead toggles
 * a keypad state shared with the call record fragment. onResume downloads a tone file if it is
 * missing and may switch on mobile data, which onStop and onDestroy switch off again.
 */
package com.bralevo.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.bralevo.DownloadFileAsync;
import com.bralevo.ModuleManager;
import com.bralevo.R;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.fragment.CallRecordFragment;
import com.bralevo.lib.util.NetworkInfoUtil;
import com.bralevo.lib.util.TimeUtil;

import java.io.File;
import java.lang.reflect.Method;

public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Set in onCreate to the most recently created instance and returned by getActivity, so it is
	 * null until the first onCreate runs.
	 */
	private static MainActivity context;

	private TabHost tabs = null;

	public static MainActivity mainActivity;

	private RelativeLayout id_tab_bottom_nts;

	private View tabCallLayout;
	private View tabRecordLayout;
	private View tabContactLayout;
	private View tabMessageLayout;
	private View tabMainLayout;

	private TextView bottom_call;
	private TextView bottom_recent_call;
	private TextView bottom_shop;
	private TextView bottom_personal_center;
	private TextView bottom_communication;

	private ImageView tabCallImg;
	private ImageView tabRecordImg;
	private ImageView tabContactImg;
	private ImageView tabShoppingImg;
	private ImageView tabMainImg;

	AudioManager audioManager;

	TelephonyManager telManager;
	String deviceImei = "";
	boolean checknetwork = false;
	private static final String TAB_MENU1 = "电话";
	private static final String TAB_MENU2 = "淘商城";
	private static final String TAB_MENU3 = "品牌精选";
	private static final String TAB_MENU4 = "发现";
	private static final String TAB_MENU5 = "个人中心";

	private TelListener iTelListener = null;
	// 自动接听的次数
	private int iAutoCnt = 0;
	// 通话状态位
	private int iCalling = 0;
	private View tabBar;
	private boolean isupkeyboard=false;
	private boolean ischeck=false;
	/**
	 * True only when the last selectTab call was for index 0 with enable 1. Any other call resets
	 * the call button to its plain label and icon.
	 */
	private boolean isMySelf=false;

	public static MainActivity getActivity() {
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity=this;
		context = this;
		// The dial module receives this activity's onCreate, onNewIntent and onResume, each with
		// this activity or its class.
		ModuleManager.getInstance().getDialCall().onCreate(savedInstanceState, this);
		setContentView(R.layout.activity_main);
		
		bottom_call=findViewById(R.id.bottom_call);
		bottom_recent_call=findViewById(R.id.bottom_recent_call);
		bottom_shop=findViewById(R.id.bottom_shop1);
		bottom_personal_center=findViewById(R.id.bottom_personal_center);
		bottom_communication=findViewById(R.id.bottom_communication);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// 读取deviceImei
		deviceImei = readDeviceImei();
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		iTelListener = new TelListener();
		// The listener stays registered until onDestroy, so every call-state change reaches
		// TelListener while the activity exists.
		telManager.listen(iTelListener, PhoneStateListener.LISTEN_CALL_STATE);

		// 初始化底部菜单栏
		initTabWidget();
		// 自动接听初始化
		iAutoCnt = 0;
		iCalling = 1;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ModuleManager.getInstance().getDialCall().onNewIntent(intent, MainActivity.class);
	}

	private String readDeviceImei() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	private void initTabWidget() {
		tabs = getTabHost();

		TabHost.TabSpec spec;

		// The tabs are added in the order whose positions 0 to 4 match the selectTab indexes, and
		// onClick switches pages by these tag strings, so each tag must stay distinct.
		spec = tabs.newTabSpec(TAB_MENU1).setIndicator(TAB_MENU1);
		spec.setContent(new Intent(this, DialActivity.class));
		tabs.addTab(spec);
		spec = tabs.newTabSpec(TAB_MENU2).setIndicator(TAB_MENU2);
		spec.setContent(new Intent(this, TaoShopActivity.class));
		tabs.addTab(spec);

		spec = tabs.newTabSpec(TAB_MENU3).setIndicator(TAB_MENU3);
		// The brand and discovery pages use the same SelectedActivity and differ only in the "tag"
		// and "title" extras.
		Intent thirdIntent = new Intent(this, SelectedActivity.class);
		thirdIntent.putExtra("tag", "brand");
		thirdIntent.putExtra("title", getString(R.string.tab_three_name));
		spec.setContent(thirdIntent);
		tabs.addTab(spec);
		spec = tabs.newTabSpec(TAB_MENU4).setIndicator(TAB_MENU4);//发现页面
		Intent fourthIntent = new Intent(this, SelectedActivity.class);
		fourthIntent.putExtra("tag", "9k9");
		fourthIntent.putExtra("title", getString(R.string.tab_four_name));
		
		spec.setContent(fourthIntent);
		tabs.addTab(spec);
		spec = tabs.newTabSpec(TAB_MENU5).setIndicator(TAB_MENU5);
		spec.setContent(new Intent(this, PersonalCenterActivity.class));
		tabs.addTab(spec);
		// 菜单切换栏
		tabBar = findViewById(R.id.popup_bttom);
		// The record layout drives tab 1 (淘商城), the contact layout tab 2 and the message layout
		// tab 3.
		tabCallLayout = findViewById(R.id.id_tab_bottom_call);
		tabRecordLayout = findViewById(R.id.id_tab_bottom_record);
		tabContactLayout = findViewById(R.id.id_tab_bottom_contact);
		tabMessageLayout = findViewById(R.id.id_tab_bottom_message);
		tabMainLayout = findViewById(R.id.id_tab_bottom_main);
		id_tab_bottom_nts = findViewById(R.id.id_tab_bottom_nts);

		tabCallLayout.setOnClickListener(this);
		tabRecordLayout.setOnClickListener(this);
		tabContactLayout.setOnClickListener(this);
		tabMessageLayout.setOnClickListener(this);
		tabMainLayout.setOnClickListener(this);
		id_tab_bottom_nts.setOnClickListener(this);

		tabCallImg = tabCallLayout.findViewById(R.id.btn_tab_bottom_call);
		tabCallImg.setImageResource(R.drawable.call);
		tabRecordImg = tabRecordLayout.findViewById(R.id.btn_tab_bottom_contact);
		tabRecordImg.setImageResource(R.drawable.record);
		tabContactImg = tabContactLayout.findViewById(R.id.btn_tab_bottom_main);
		tabContactImg.setImageResource(R.drawable.contact);
		tabShoppingImg = tabMessageLayout.findViewById(R.id.btn_tab_bottom_message);
		tabShoppingImg.setImageResource(R.drawable.shopping);
		tabMainImg = tabMainLayout.findViewById(R.id.btn_tab_bottom_friends);
		tabMainImg.setImageResource(R.drawable.menu);
		
		// The end_time string resource is turned into milliseconds and compared with now. If now
		// is later, the three middle buttons are shown and the shop page opens with button 1
		// highlighted. Otherwise they are hidden and the personal center opens with button 4
		// highlighted. In both cases selectTab stores the start index that the first click will
		// un-highlight.
		long endTime = TimeUtil.stringToLong(getString(R.string.end_time));
		long currentTime = System.currentTimeMillis();
		
		Log.e("时间逻辑 endTime ", endTime+"  currentTime "+currentTime);
		if (currentTime>endTime) {
			tabRecordLayout.setVisibility(View.VISIBLE);
			tabContactLayout.setVisibility(View.VISIBLE);
			tabMessageLayout.setVisibility(View.VISIBLE);
			selectTab(1, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU2);
		}else {
			tabRecordLayout.setVisibility(View.GONE);
			tabContactLayout.setVisibility(View.GONE);
			tabMessageLayout.setVisibility(View.GONE);
			selectTab(4, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU5);
		}

	}

	
	/**
	 * Looks the bar up again when initTabWidget has not stored it yet.
	 */
	public void setVisibility(int visibility) {
		if (tabBar == null) {
			tabBar = findViewById(R.id.popup_bttom);
		}
		tabBar.setVisibility(visibility);
	}

	/**
	 * The index last passed to selectTab. onClick reads it to un-highlight the previous button
	 * before highlighting the new one.
	 */
	private int index = 0;

	@Override
	public void onClick(View v) {

		// Example: with the shop button selected, two clicks on the call button run
		// selectTab(1,0,0) then selectTab(0,1,1), giving "收起". The second click runs
		// selectTab(0,0,0), which changes nothing, then selectTab(0,1,1) again, which flips the
		// label to "展开".
		selectTab(index, 0, 0);
		switch (v.getId()) {
		case R.id.id_tab_bottom_call:
			// 底部拨号图标
			selectTab(0, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU1);
			UserDataCache.getSingle().refreshData(this);
			// The dial page instance is reached through its static field. Any exception is
			// printed, so the click still finishes.
			try {
				if (DialActivity.dialActivity!=null) {
					DialActivity.dialActivity.refreshData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.id_tab_bottom_record:
			// 底部淘商城图标
			selectTab(1, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU2);
			try {
				if (TaoShopActivity.taoShopActivity!=null) {
					TaoShopActivity.taoShopActivity.refreshData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			UserDataCache.getSingle().refreshData(this);
			break;
			
		case R.id.id_tab_bottom_contact:
			// 底部品牌精选页面
			selectTab(2, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU3);
			UserDataCache.getSingle().refreshData(this);
			break;
		case R.id.id_tab_bottom_message:
			// 底部发现页面
			selectTab(3, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU4);
			UserDataCache.getSingle().refreshData(this);
			break;
		case R.id.id_tab_bottom_main:
			// 底部个人中心页面
			selectTab(4, 1, 1);
			tabs.setCurrentTabByTag(TAB_MENU5);
			UserDataCache.getSingle().refreshData(this);
			break;

		default:
			break;
		}

	}

	/**
	 * A flag of 0 gives the gray colour and the plain icon; any other value gives the main colour
	 * and the pressed icon. enable matters only for index 0, where a value of 1 toggles the keypad
	 * state. Indexes outside 0 to 4 change no button, but they still reset the call button and are
	 * stored in index.
	 */
	private void selectTab(int index, int flag, int enable) {
		int color;
		//记录当前底部菜单选择页数键盘状态
		if (flag == 0) {
			color = getResources().getColor(R.color.gray_A6);
		} else {
			color = getResources().getColor(R.color.main_color);
		}
		switch (index) {
		case 0:
			if (enable == 1) {
				isMySelf = true;
				// Flipped on every call-button click, and never reset when another tab is chosen,
				// so the next call-button click continues from the previous state.
				isupkeyboard = !isupkeyboard;
				Log.i("data===", "===isupkeyboard1==="+isupkeyboard);
				if(isupkeyboard){
					bottom_call.setText("收起");
					tabCallImg.setImageResource(R.drawable.call_press);
					// The fragment gets "1" when the keypad state turns true and "2" when it turns
					// false. Nothing is sent if the fragment's static instance is null.
					if (CallRecordFragment.callRecordFragment != null) {
						// 底部拨号图标
						CallRecordFragment.callRecordFragment.setKeyBoard("1");
					}
				}else{
					bottom_call.setText("展开");
					tabCallImg.setImageResource(R.drawable.call_press_up);
					if (CallRecordFragment.callRecordFragment != null) {
						// 底部拨号图标
						CallRecordFragment.callRecordFragment.setKeyBoard("2");
					}
				}
				bottom_call.setTextColor(color);
			}
			break;
			
		case 1:
			isMySelf = false;
			int iconRecordId = R.drawable.record;
			if (flag == 0) {
				iconRecordId = R.drawable.record;
			} else {
				iconRecordId = R.drawable.record_press;
			}
			tabRecordImg.setImageResource(iconRecordId);
			
			bottom_recent_call.setTextColor(color);
			break;
		case 2:
			isMySelf = false;
			int iconContactId = R.drawable.contact;

			if (flag == 0) {
				iconContactId = R.drawable.contact;
			} else {
				iconContactId = R.drawable.contact_press;
			}
			tabContactImg.setImageResource(iconContactId);
			
			bottom_communication.setTextColor(color);
			break;
		case 3:
			isMySelf = false;
			int iconShoppingId = R.drawable.shopping;

			if (flag == 0) {
				iconShoppingId = R.drawable.shopping;
			} else {
				iconShoppingId = R.drawable.shopping_press;
			}
			tabShoppingImg.setImageResource(iconShoppingId);
			
			bottom_shop.setTextColor(color);
			break;
		case 4:
			isMySelf = false;
			int iconFriendsId = R.drawable.menu;

			if (flag == 0) {
				iconFriendsId = R.drawable.menu;
			} else {
				iconFriendsId = R.drawable.menu_press;
			}
			tabMainImg.setImageResource(iconFriendsId);
			
			bottom_personal_center.setTextColor(color);
			break;
		default:
			break;
		}
		//切换tab页时候键盘是收起状态
		Log.i("data===", "===isMySelf==="+isMySelf);
		// When the dial tab is left, its button goes back to "电话" with the plain icon and gray
		// colour, whatever isupkeyboard holds.
		if(!isMySelf){
			bottom_call.setText("电话");
			tabCallImg.setImageResource(R.drawable.call);
			bottom_call.setTextColor(getResources().getColor(R.color.gray_A6));
		}
		
		this.index = index;

	}

	/**
	 * An inner class, so it reads and updates the activity's telManager and its counters directly.
	 */
	private class TelListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);
			Log.v("Phone State", "state:" + state);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.v("Phone State", "incoming number:" + incomingNumber + " ended");
				// The calling flag is cleared on idle only after at least one ringing has been
				// counted.
				if (iCalling == 1 && iAutoCnt > 0) {
					iCalling = 0;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Log.v("Phone State", "incoming number:" + incomingNumber + " received");
				// 在此处添加接听函数
				try {
					// Only the first ring after onCreate is answered, because the counter grows on
					// every ring and is reset only in onCreate. Example: first ring, count 0, the
					// call is answered and the count becomes 1. Second ring, count 1, no answer
					// and the count becomes 2.
					if (iAutoCnt == 0) {
						answerPhoneAidl();

					}
					iAutoCnt++;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.v("Phone State", "incoming number:" + incomingNumber + "picked up");
				break;
			}
		}

		/**
		 * Tries the hidden ITelephony interface first. Any exception there, such as a denied call,
		 * or a missing answerRingingCall (NoSuchMethodError, from Android 10 on) falls back to the
		 * simulated headset keys.
		 */
		private void answerPhoneAidl() {
			try {
				// getITelephony looks up a non-public method by reflection on the runtime class. A
				// missing method or a failed invoke throws, which leads to the headset fallback.
				ITelephony iTel = getITelephony(telManager);
				iTel.answerRingingCall();
			} catch (Exception | NoSuchMethodError e) {
				e.printStackTrace();
				System.out.println("反射不行，改别的方法");
				answerRingingCall(MainActivity.this);
			}
		}

		/* 反射方式 */
		public ITelephony getITelephony(TelephonyManager telMgr) throws Exception {
			Method getITelephonyMethod = telMgr.getClass().getDeclaredMethod("getITelephony");
			// Needed because the method is not public. Without it, invoke would throw
			// IllegalAccessException.
			getITelephonyMethod.setAccessible(true);// 私有化函数也能使用
			return (ITelephony) getITelephonyMethod.invoke(telMgr);
		}

		/* 模拟耳机按键方式 */
		private void answerRingingCall(Context context) {
			try {
				// Sends four ordered broadcasts: a headset plug event with state 1, a headset-hook
				// key down, a key up, then a plug event with state 0. Each is limited to receivers
				// holding CALL_PRIVILEGED, and the plug events reach only dynamically registered
				// receivers.
				Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
				headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headSetUnPluggedintent.putExtra("state", 1);
				headSetUnPluggedintent.putExtra("microphone", 1);
				headSetUnPluggedintent.putExtra("name", "Headset");
				sendOrderedBroadcast(headSetUnPluggedintent, "android.permission.CALL_PRIVILEGED");
				Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent buttonDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
				buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, buttonDownEvent);
				sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
				Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent buttonUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
				buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, buttonUpEvent);
				sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
				Intent headSetUnPluggedintent2 = new Intent(Intent.ACTION_HEADSET_PLUG);
				headSetUnPluggedintent2.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headSetUnPluggedintent2.putExtra("state", 0);
				headSetUnPluggedintent2.putExtra("microphone", 1);
				headSetUnPluggedintent2.putExtra("name", "Headset");
				sendOrderedBroadcast(headSetUnPluggedintent2, "android.permission.CALL_PRIVILEGED");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mobile data is turned off only when onResume turned it on. The flag is then cleared so
		// the switch happens once.
		if (checknetwork) {
			NetworkInfoUtil.toggleMobileData(false);
			checknetwork = false;
		}

		// Stops the listening so no call-state callbacks arrive after destruction. Setting the
		// field to null keeps this from running twice.
		if (iTelListener != null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(iTelListener, PhoneStateListener.LISTEN_NONE);
			iTelListener = null;
		}
		

	}
	
	/**
	 * Stores the flag and sets the call button. When the flag is true, it shows the plain label
	 * and icon. When it is false, the label follows isupkeyboard: "收起" with the plain icon, or
	 * "展开" with the pressed icon.
	 */
	public void checkState(boolean isMessageCenter){
		this.ischeck = isMessageCenter;
		if (isMessageCenter) {
			bottom_call.setText("电话");
			tabCallImg.setImageResource(R.drawable.call);
		}else {
			if (isupkeyboard) {
				bottom_call.setText("收起");
				//当消息界面点击打开的时候
				tabCallImg.setImageResource(R.drawable.call);
			}else {
				bottom_call.setText("展开");
				//当消息界面点击打开的时候
				tabCallImg.setImageResource(R.drawable.call_press);
			}
			
			
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unlike onDestroy, this leaves checknetwork set, so onDestroy switches data off again and
		// onResume may switch it on again.
		if (checknetwork) {
			NetworkInfoUtil.toggleMobileData(false);
		}
	}

	@Override
	protected void onResume() {
		// The dial module is told before super.onResume runs.
		ModuleManager.getInstance().getDialCall().onResume(MainActivity.class);
		super.onResume();
		
		// The file name is the text after the last "/": "x/y/tone.mp3" gives "tone.mp3", and a
		// value with no "/" is used whole, since -1 + 1 is 0. The download runs only when that
		// file is not already in the cache directory.
		String callEnd = UserDataCache.getSingle().getUserInfo().app.callback_tones;
		
		if (!TextUtils.isEmpty(callEnd)) {
			File f = new File(getCacheDir(), callEnd.substring(callEnd.lastIndexOf("/") + 1));
			if (!f.exists()) {
				new DownloadFileAsync(this, callEnd).execute(callEnd);
			}
		}

		// 检测网络状态点
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Mobile data is turned on only when no network is available and the "cb_network"
		// preference is true. The preference defaults to false.
		if (!NetworkInfoUtil.isAvailable()) {
			if (preferences.getBoolean("cb_network", false)) {
				// 自动开启数据TO
				NetworkInfoUtil.toggleMobileData(true);
				checknetwork = true;
			}
		}
	}



}
