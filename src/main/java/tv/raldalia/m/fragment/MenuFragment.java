/*
 * Builds the side drawer's menu and sends each tap to one of several actions: switching a top tab,
 * opening a web page, starting the scan or shake screen, swapping to the other drawer, or asking
 * to exit. The host passes in the drawer layout and tab adapter through the constructor. The view
 * is inflated once and reused when onCreateView runs again, but the click listener and the radio
 * group lookup are redone on every call. Menu positions come from the order in initList, and the
 * switch in menuOnClick depends on that same order.
 */
package tv.raldalia.m.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import tv.raldalia.m.R;
import tv.raldalia.m.activity.CaptureActivity;
import tv.raldalia.m.activity.ShakeActivity;
import tv.raldalia.m.activity.WebActivity;
import tv.raldalia.m.adapter.FragmentTabAdapter;
import tv.raldalia.m.adapter.MenuAdapter;
import tv.raldalia.m.appContext.AppContext;
import tv.raldalia.m.bean.MenuBean;

public class MenuFragment extends Fragment {
    private MenuAdapter menuAdapter;
    private ListView mMenuList;
    private View mView;
    /**
     * Filled once by initList and handed to MenuAdapter, so an item's index here is the position
     * that the click switch receives.
     */
    private List<MenuBean> mList = new ArrayList<MenuBean>();
    private DrawerLayout mainDrawerLayout;
    private FragmentTabAdapter mainTabAdapter;
    private RadioGroup rg_top_tabs;

    public MenuFragment(DrawerLayout mainDrawerLayout, FragmentTabAdapter mainTabAdapter) {
        this.mainDrawerLayout = mainDrawerLayout;
        this.mainTabAdapter = mainTabAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the first inflated view across later onCreateView calls; without this guard
        // initList would run again and append another nine entries to mList.
        if (mView == null) {
            initView(inflater, container);
        }
        // Must run after initView, because it sets a listener on mMenuList, which initView
        // assigns.
        menuOnClick();
        // Looked up in the host activity rather than in mView, so the activity layout must contain
        // tabs_top_rg before cases 0 and 2 run.
        rg_top_tabs = (RadioGroup) getActivity().findViewById(R.id.tabs_top_rg);
        return mView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.menu, container, false);
        mMenuList = (ListView) mView.findViewById(R.id.menu);
        initList();
        menuAdapter = new MenuAdapter(getActivity(), mList);
        mMenuList.setAdapter(menuAdapter);

    }

    /**
     * 初始化左侧抽屉列表
     */
    private void initList() {
        // mText and mImg are parallel lists of nine entries each, and text i is paired with icon
        // i; the loop is bounded by mText's size, so mImg must be at least as long.
        List<String> mText = Arrays.asList("首页", "限时秒杀", "新品推荐", "心愿", "排行榜", "扫一扫", "摇一摇", "设置", "退出");
        List<Integer> mImg = Arrays.asList(R.drawable.menu_zhuye, R.drawable.menu_miaosha, R.drawable.menu_tuijian, R.drawable.menu_xinyuan, R.drawable
                .menu_paihangbang, R.drawable.menu_sao, R.drawable.menu_yao, R.drawable.menu_shezhi, R.drawable.menu_tuichu);

        for (int i = 0; i < mText.size(); i++) {
            MenuBean tmp = new MenuBean();
            // getResources needs the fragment to be attached, which holds here because this runs
            // from onCreateView.
            tmp.setImg(getResources().getDrawable(mImg.get(i)));
            tmp.setText(mText.get(i));
            mList.add(tmp);
        }
    }

    /**
     * 抽屉点击事件
     */
    private void menuOnClick() {
        final AppContext myApp = (AppContext) getActivity().getApplicationContext();
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Position follows initList order; for example, position 5 is the fifth-index
                // entry, the scan item, which starts CaptureActivity.
                switch (position) {
                    case 0:// 首页
                        mainDrawerLayout.closeDrawers();
                        // Checking the radio button and calling changeTab together keeps the top
                        // tabs and the shown content in step; position 0 maps to tab 0 and
                        // position 2 to tab 2.
                        rg_top_tabs.check(R.id.tab_rb_home);
                        mainTabAdapter.changeTab(0);
                        break;
                    case 1:// 限时秒杀
                        mainDrawerLayout.closeDrawers();
                        gotoWebviewActivity("http://m.shop.example/mall/mp/touch/disp/instantKilling.htm");
                        break;
                    case 2:// 新品推荐
                        mainDrawerLayout.closeDrawers();
                        rg_top_tabs.check(R.id.tab_rb_new_item);
                        mainTabAdapter.changeTab(2);
                        break;
                    case 3:// 心愿
                        mainDrawerLayout.closeDrawers();
                        gotoWebviewActivity("http://m.shop.example/mall/mp/touch/wish/wishHome.htm");
                        break;
                    case 4:// 排行榜
                        mainDrawerLayout.closeDrawers();
                        gotoWebviewActivity("http://m.shop.example/mall/mp/touch/disp/billboard.htm");
                        break;
                    case 5:// 扫一扫
                        mainDrawerLayout.closeDrawers();
                        intent = new Intent(getActivity(), CaptureActivity.class);
                        startActivity(intent);
                        break;
                    case 6:// 摇一摇
                        mainDrawerLayout.closeDrawers();
                        intent = new Intent(getActivity(), ShakeActivity.class);
                        startActivityForResult(intent, 0);
                        break;
                    case 7: //设置
                        // Closes the start-edge drawer and opens the end-edge drawer, so the user
                        // moves straight from one drawer to the other.
                        mainDrawerLayout.closeDrawer(Gravity.START);
                        mainDrawerLayout.openDrawer(Gravity.END);
                        break;
                    case 8:// 退出
                        // The drawer is left open here; the dialog can be dismissed with back, but
                        // not by touching outside it.
                        final MaterialDialog exitDialog = new MaterialDialog(getActivity());
                        exitDialog.setTitle("退出");
                        exitDialog.setMessage("是否真的要退出？");
                        exitDialog.setPositiveButton("退出", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Ends the host activity, not just the fragment.
                                getActivity().finish();
                            }
                        });
                        exitDialog.setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                exitDialog.dismiss();
                            }
                        });
                        exitDialog.setCancelable(true);
                        exitDialog.setCanceledOnTouchOutside(false);
                        exitDialog.show();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * 触发url至Webview
     */
    private void gotoWebviewActivity(String url) {
        // Passes the page address under the extra key "url", using request code 0 just like the
        // shake screen.
        Intent i = new Intent(getActivity(), WebActivity.class);
        i.putExtra("url", url);
        startActivityForResult(i, 0);
    }
}
