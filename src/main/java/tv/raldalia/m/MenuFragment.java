/*
 * Sliding-menu fragment whose rows drive the app's navigation. Once the host activity exists,
 * onActivityCreated makes a HomeFragment the activity's content, then binds the menu rows and the
 * login button. Each click toggles the sliding menu and passes the view id to switchFragment. That
 * method loads a numbered page through HomeFragment.initUrl, opens the scanner or settings screen
 * for a result, exits via the activity, or logs in or out. Login state comes from the "login"
 * preferences, where a Code of "00" means logged in.
 */
package tv.raldalia.m;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renlevo.qr_codescan.MipcaActivityCapture;
import com.renlevo.sanjia.config.Config;

public class MenuFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout rl_zhuye;
	private RelativeLayout rl_miaosha;
	private RelativeLayout rl_tuijian;
	private RelativeLayout rl_cuxiao;
	private RelativeLayout rl_paihang;
	private RelativeLayout rl_sao;
	private RelativeLayout rl_yao;
	private RelativeLayout rl_shezhi;
	private RelativeLayout rl_exit;
	private Button btnLogin;
	private HomeFragment homeFragment = null;
	private MainFragmentActivity mainFra = null;
	private SharedPreferences spLoginPreferences;
	private SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// homeFragment is created only when the host is a MainFragmentActivity; otherwise it stays
		// null and switchFragment does nothing.
		if (getActivity() != null) {
			if (getActivity() instanceof MainFragmentActivity) {
				mainFra = (MainFragmentActivity) getActivity();
				homeFragment = new HomeFragment();
				mainFra.switchContent(homeFragment);
			}
		}
		init();
	}

	private void init() {
		rl_zhuye = (RelativeLayout) getView().findViewById(R.id.rl_zhuye);
		rl_miaosha = (RelativeLayout) getView().findViewById(R.id.rl_miaosha);
		rl_tuijian = (RelativeLayout) getView().findViewById(R.id.rl_tuijian);
		rl_cuxiao = (RelativeLayout) getView().findViewById(R.id.rl_cuxiao);
		rl_paihang = (RelativeLayout) getView().findViewById(R.id.rl_paihang);
		rl_sao = (RelativeLayout) getView().findViewById(R.id.rl_sao);
		rl_yao = (RelativeLayout) getView().findViewById(R.id.rl_yao);
		rl_shezhi = (RelativeLayout) getView().findViewById(R.id.rl_shezhi);
		rl_exit = (RelativeLayout) getView().findViewById(R.id.rl_exit);
		btnLogin = (Button) getView().findViewById(R.id.btnLogin);
		// Published globally so other code can change the login label.
		AppContext.btnLogin = btnLogin;
		rl_zhuye.setOnClickListener(this);
		rl_miaosha.setOnClickListener(this);
		rl_tuijian.setOnClickListener(this);
		rl_cuxiao.setOnClickListener(this);
		rl_paihang.setOnClickListener(this);
		rl_sao.setOnClickListener(this);
		rl_yao.setOnClickListener(this);
		rl_shezhi.setOnClickListener(this);
		rl_exit.setOnClickListener(this);
		btnLogin.setOnClickListener(this);

		// 查看登录Tag的值，若为00登录成功。 设为非00时，登陆失败
		spLoginPreferences = getActivity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		editor = spLoginPreferences.edit();

		// Code "00" shows 注销, anything else shows 登录; switchFragment later decides what a click
		// does from this label.
		String back = spLoginPreferences.getString("Code", "");
		if ("00".equals(back)) {
			AppContext.btnLogin.setText("注销");
		} else {
			AppContext.btnLogin.setText("登录");
		}
	}

	public void switchFragment(int viewId) {
		// Defaults isSMRecordView to false, which is only passed on to the settings screen.
		switchFragment(viewId, false);
	}

	public void switchFragment(int viewId, boolean isSMRecordView) {
		if (homeFragment != null) {
			switch (viewId) {
			case R.id.rl_zhuye:
				// Page numbers: zhuye 0, miaosha 1, tuijian 2, cuxiao 3, paihang 4 and yao 5.
				homeFragment.initUrl(0);
				break;
			case R.id.rl_miaosha:
				homeFragment.initUrl(1);
				break;
			case R.id.rl_tuijian:
				homeFragment.initUrl(2);
				break;
			case R.id.rl_cuxiao:
				homeFragment.initUrl(3);
				break;
			case R.id.rl_paihang:// 排行榜
				homeFragment.initUrl(4);
				break;
			case R.id.rl_sao:// 扫描
				Intent scanIntent = new Intent();
				scanIntent.setClass(getActivity(), MipcaActivityCapture.class);
				// CLEAR_TOP removes activities above an existing scanner instead of stacking a
				// second one.
				scanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The scanner and settings results are both forwarded to homeFragment.onResult.
				startActivityForResult(scanIntent, Config.CODE.SCANNING_REQUEST_CODE);
				break;
			case R.id.rl_yao:// 摇摇
				homeFragment.initUrl(5);
				break;
			case R.id.rl_shezhi:// 设置
				Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
				settingIntent.putExtra("isSMRecordView", isSMRecordView);
				startActivityForResult(settingIntent, Config.CODE.SETTING_CODE);
				break;
			case R.id.rl_exit: // 退出
				((MainFragmentActivity) getActivity()).ExitApp();
				break;
			// 注销登录.改变登录状态
			case R.id.btnLogin:
				// The action follows the button label, so the label must stay in step with the
				// stored Code.
				String loginback = btnLogin.getText().toString();
				if ("登录".equals(loginback)) {
					if (homeFragment != null) {
						homeFragment.toMySanjia("login");
					}
				} else if ("注销".equals(loginback)) {
					// 注销 清楚登陆状态
					AppContext.btnLogin.setText("登录");
					// Clears every key in the "login" preferences; commit writes them
					// synchronously before homeFragment is told "zhuxiao".
					editor.clear().commit();
					if (homeFragment != null) {
						homeFragment.toMySanjia("zhuxiao");
					}
				}
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from both the scanner and settings are passed to homeFragment.
		if (homeFragment != null)
			homeFragment.onResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The menu is toggled before switching, so every row click, including logout, also toggles
		// the menu.
		mainFra.getSlidingMenu().toggle();
		switchFragment(v.getId());
	}

}
