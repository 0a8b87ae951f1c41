package com.dalvotor.gagamatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ChatFragmet;
import com.dalvotor.gagamatch.chat.ContactsActivity;
import com.dalvotor.gagamatch.find.FindFragment;
import com.dalvotor.gagamatch.find.SearchFriendsActivity;
import com.dalvotor.gagamatch.me.MyFragment;
import com.dalvotor.gagamatch.news.NewsFragment;
import com.dalvotor.gagamatch.writemood.WriteModeActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;

/**
 * The main screen: a title bar and four tabs (find, chat, news, me) hosting their fragments. The
 * tab badges tv_chat_new_msg / tv_me_new_msg and the title's friends button and badge live here;
 * the fragments update them.
 */
public class MenuActivity extends FragmentActivity implements View.OnClickListener {

	public static final int TAB_FIND = 0;
	public static final int TAB_CHAT = 1;
	public static final int TAB_NEWS = 2;
	public static final int TAB_ME = 3;

	private Fragment[] fragments = new Fragment[4];
	private View[] tabLayouts = new View[4];
	private TextView[] tabTexts = new TextView[4];
	private static final int[] TAB_NORMAL = { R.drawable.find_normal, R.drawable.chat_normal,
			R.drawable.news_normal, R.drawable.me_normal };
	private static final int[] TAB_PRESSED = { R.drawable.find_pressed, R.drawable.chat_pressed,
			R.drawable.news_pressed, R.drawable.me_pressed };
	private static final int[] TAB_TITLE = { R.string.find, R.string.chat, R.string.news_fresh, R.string.me };

	private TextView title;
	private ImageView search_btn;
	private ImageView friends_btn;
	private TextView title_friends_notice;
	private ImageView news_add;
	private TextView tv_chat_new_msg;
	private TextView tv_me_new_msg;

	private int currentTab = -1;
	private long lastBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.menu_activity);
		initView();
		// All tabs are made at once, so each one's start-up calls run now: the me tab fetches the
		// unread counts, and people pages hand praise back to the find tab (FindFragment.back).
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = createFragment(i);
			transaction.add(R.id.frame_content, fragments[i]).hide(fragments[i]);
		}
		transaction.commit();
		selectTab(tabFromIntent(getIntent(), TAB_CHAT));
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		search_btn = (ImageView) findViewById(R.id.search_btn);
		friends_btn = (ImageView) findViewById(R.id.friends_btn);
		title_friends_notice = (TextView) findViewById(R.id.title_friends_notice);
		news_add = (ImageView) findViewById(R.id.news_add);
		tv_chat_new_msg = (TextView) findViewById(R.id.tv_chat_new_msg);
		tv_me_new_msg = (TextView) findViewById(R.id.tv_me_new_msg);
		search_btn.setOnClickListener(this);
		friends_btn.setOnClickListener(this);
		news_add.setOnClickListener(this);

		tabLayouts[TAB_FIND] = findViewById(R.id.layout_find);
		tabLayouts[TAB_CHAT] = findViewById(R.id.layout_chat);
		tabLayouts[TAB_NEWS] = findViewById(R.id.layout_news);
		tabLayouts[TAB_ME] = findViewById(R.id.layout_me);
		tabTexts[TAB_FIND] = (TextView) findViewById(R.id.menu_item_tv_find);
		tabTexts[TAB_CHAT] = (TextView) findViewById(R.id.menu_item_tv_chat);
		tabTexts[TAB_NEWS] = (TextView) findViewById(R.id.menu_item_tv_news);
		tabTexts[TAB_ME] = (TextView) findViewById(R.id.menu_item_tv_me);
		for (View layout : tabLayouts) {
			layout.setOnClickListener(this);
		}
	}

	/** "chat" = "1" asks for the chat tab. */
	private int tabFromIntent(Intent intent, int defaultTab) {
		if (intent != null && "1".equals(intent.getStringExtra("chat")))
			return TAB_CHAT;
		return defaultTab;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (currentTab >= 0)
			selectTab(tabFromIntent(intent, currentTab));
	}

	@Override
	protected void onResume() {
		super.onResume();
		showBadges();
	}

	private Fragment createFragment(int tab) {
		switch (tab) {
		case TAB_FIND:
			return new FindFragment();
		case TAB_CHAT:
			return new ChatFragmet();
		case TAB_NEWS:
			return new NewsFragment();
		default:
			return new MyFragment();
		}
	}

	/** Shows the tab's fragment and its title buttons. */
	public void selectTab(int tab) {
		if (tab == currentTab)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i != tab)
				transaction.hide(fragments[i]);
		}
		transaction.show(fragments[tab]);
		transaction.commit();
		currentTab = tab;

		for (int i = 0; i < tabTexts.length; i++) {
			boolean selected = i == tab;
			tabLayouts[i].setSelected(selected);
			tabTexts[i].setSelected(selected);
			tabTexts[i].setCompoundDrawablesWithIntrinsicBounds(0, selected ? TAB_PRESSED[i] : TAB_NORMAL[i], 0, 0);
			tabTexts[i].setTextColor(getResources().getColor(selected ? R.color.blue : R.color.gray));
		}
		title.setText(TAB_TITLE[tab]);
		search_btn.setVisibility(tab == TAB_FIND ? View.VISIBLE : View.GONE);
		friends_btn.setVisibility(tab == TAB_CHAT ? View.VISIBLE : View.GONE);
		news_add.setVisibility(tab == TAB_NEWS ? View.VISIBLE : View.GONE);
		showBadges();
	}

	/** The unread badges of the chat and me tabs and of the friends button; the me tab calls it when its counts come. */
	public void showBadges() {
		Common.Chat_Btn_Unread = Common.getChatSum();
		Common.Me_Btn_Unread = Common.getMeSum();
		showCount(tv_chat_new_msg, Common.Chat_Btn_Unread, View.INVISIBLE);
		showCount(tv_me_new_msg, Common.Me_Btn_Unread, View.INVISIBLE);
		if (currentTab == TAB_CHAT)
			showCount(title_friends_notice, Common.Friend_Unread, View.GONE);
		else
			title_friends_notice.setVisibility(View.GONE);
	}

	private void showCount(TextView tv, int count, int hidden) {
		if (count > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(count > 99 ? "99+" : count + "");
		} else {
			tv.setVisibility(hidden);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_find:
			selectTab(TAB_FIND);
			break;
		case R.id.layout_chat:
			selectTab(TAB_CHAT);
			break;
		case R.id.layout_news:
			selectTab(TAB_NEWS);
			break;
		case R.id.layout_me:
			selectTab(TAB_ME);
			break;
		case R.id.search_btn:
			startActivity(new Intent(this, SearchFriendsActivity.class));
			break;
		case R.id.friends_btn:
			startActivity(new Intent(this, ContactsActivity.class));
			break;
		case R.id.news_add:
			startActivity(new Intent(this, WriteModeActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back twice within two seconds leaves the app.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			long now = System.currentTimeMillis();
			if (now - lastBackTime > 2000) {
				lastBackTime = now;
				Util.ShowAlert(this, getString(R.string.againpress));
				return true;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
