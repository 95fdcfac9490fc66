/*
 * Hosts two tabs, messages and me, in a ViewPager kept in step with a bottom navigation bar. Other
 * code reaches the screen through two local broadcasts that it listens for while it exists. One
 * carries an intent to start for re-login; the other carries the unread count for the message
 * tab's badge. If no MainActivity is registered, neither static sender has any visible effect.
 */
package com.talrovan.robot.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.BroadcastEnum;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.fragment.MeFragment;
import com.talrovan.robot.view.fragment.MsgFragment;

/**
 * 主页：消息和我的两个标签
 */
public class MainActivity extends BaseActivity {
	private static final String EXTRA_INTENT = "intent";
	private static final String EXTRA_COUNT = "count";

	public static void start(Context context) {
		context.startActivity(new Intent(context, MainActivity.class));
	}

	/**
	 * 登录失效：由主页打开重新登录页
	 */
	public static void notifyNeedRelogin(Context context, Intent intent) {
		// The relogin intent travels inside the broadcast as a parcelable extra and is started by
		// the receiver below.
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent(BroadcastEnum.SHOW_NEEDLOGIN_DIALOG.name).putExtra(EXTRA_INTENT, intent));
	}

	/**
	 * 在消息标签上显示企业未读消息的条数
	 */
	public static void showCloudMsgUnreadCount(Context context, int count) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent(BroadcastEnum.NO_UNREAD_CLOUD_MSG_COUNT.name).putExtra(EXTRA_COUNT, count));
	}

	/**
	 * The fragment instances are created with the activity. Index 0 is messages and 1 is me,
	 * matching the navigation order used below.
	 */
	private final Fragment[] tabs = {new MsgFragment(), new MeFragment()};
	private ViewPager viewPager;
	private BottomNavigationView navigator;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BroadcastEnum.SHOW_NEEDLOGIN_DIALOG.name.equals(intent.getAction())) {
				startActivity((Intent) intent.getParcelableExtra(EXTRA_INTENT));
			} else {
				// A count of 0 or less hides the badge; for example, 3 shows the number 3.
				int count = intent.getIntExtra(EXTRA_COUNT, 0);
				BadgeDrawable badge = navigator.getOrCreateBadge(R.id.tab_msg);
				badge.setNumber(count);
				badge.setVisible(count > 0);
			}
		}
	};

	@Override
	protected void init() {
		setContentView(R.layout.activity_main);
		super.init();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		navigator = (BottomNavigationView) findViewById(R.id.navigator);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@NonNull
			@Override
			public Fragment getItem(int position) {
				return tabs[position];
			}

			@Override
			public int getCount() {
				return tabs.length;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The page index selects the menu item with the same index, so menu order must
				// match tabs.
				navigator.getMenu().getItem(position).setChecked(true);
			}
		});
		navigator.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				// Any item other than tab_me maps to page 0.
				viewPager.setCurrentItem(item.getItemId() == R.id.tab_me ? 1 : 0);
				return true;
			}
		});
		IntentFilter filter = new IntentFilter(BroadcastEnum.SHOW_NEEDLOGIN_DIALOG.name);
		filter.addAction(BroadcastEnum.NO_UNREAD_CLOUD_MSG_COUNT.name);
		// Registered in init and removed in onDestroy, so broadcasts sent after the screen is gone
		// are not delivered here.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
}
