/*
 * Drives the "me" screen: the user's name, portrait, gold balance, VIP icon, friend, praise and
 * visitor counters, unread badges and a row of entries that open other activities. onCreateView
 * registers two broadcast receivers and fills the view from cached data. Each onResume reloads the
 * portrait and sends two requests: MyStateNetWork fills the counters and the shared Common unread
 * fields, and GetuserGold computes profile completeness and the gold balance. A portrait change
 * runs through onActivityResult codes 101 or 102, then the crop result 103, then UpdateHeadPic's
 * upload. State is shared through Common's static counters and the user cached in GagaApplication.
 */
package com.dalvotor.gagamatch.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.chat.ContactsActivity;
import com.dalvotor.gagamatch.upgrade.UpgradeActivity;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.push.SystemMessageActivity;
import com.dalvotor.sys.view.BaseFragment;
import com.dalvotor.sys.view.RoundImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves every clickable view; onClick tells them apart by view id.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MyFragment";

    /**
     * Broadcasting this action to the host activity makes GoldUpdateReceiver fetch the member
     * record again and refresh the gold shown. It only works while that receiver is registered.
     */
    public static final String ACTION_GOLDUPDATE = "com.dalvotor.gagamatch.me.MyFragment.ACTION_GOLDUPDATE";
    // 好友数
    private int contactsCount = 0;
    // 被赞数
    private int clickZanCount = 0;
    // 访问数
    private int visitorCount = 0;
    // 已填写的资料项数
    private int completeCount = 0;
    private LinearLayout zan_layout, friend_layout;
    private RelativeLayout visitor_layout, update_info, message, gift,
            activity, account_prepaid, translate, setting,
            update_privileges;
    private TextView visitor_count, zan_count, new_visitor, mygold_tv,
            friend_count, update_info_tv, message_notice_tv, gift_notice_tv,
            activity_notice_tv;
    private TextView myname_tv;
    private ImageView my_vip , iv_my_gold;
    private RoundImageView myportrait_iv;
    /**
     * Created in onCreateView and handed to every NetWork built here, so requests can only start
     * after the view has been created.
     */
    private Handler mHandler;
    /**
     * Null until the first onCreateView; after that it stays registered with the host activity
     * until onDestroy or the next onCreateView.
     */
    private NoticeMessageReceiver noticeMessageReceiver;
    private RelativeLayout my_head_layout;
    private GoldUpdateReceiver goldUpdateReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the root of the inflated XML are not
        // applied against the container.
        View me_view = inflater.inflate(R.layout.fragment_my, null);
        // A non-null receiver means onCreateView already ran for this fragment instance. Both
        // receivers are unregistered before new ones are made, so each is registered only once.
        // Checking only one field depends on both always being assigned together below.
        if (noticeMessageReceiver != null) {
            getActivity().unregisterReceiver(noticeMessageReceiver);
            getActivity().unregisterReceiver(goldUpdateReceiver);
        }
        noticeMessageReceiver = new NoticeMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Any broadcast with this push action only redraws the counts from Common's current
        // values.
        filter.addAction("android.intent.action.PayloadMessage");
        // Both receivers are registered here and unregistered when the view is recreated or in
        // onDestroy, so each registration must keep its matching unregister.
        getActivity().registerReceiver(noticeMessageReceiver, filter);
        // 金币更新接收广播
        goldUpdateReceiver = new GoldUpdateReceiver();
        getActivity().registerReceiver(
                goldUpdateReceiver,
                new IntentFilter(
                        MyFragment.ACTION_GOLDUPDATE));
        // onCreateView runs on the main thread, so this handler is bound to the main looper.
        mHandler = new Handler();
        // initView must run first, because setListeners and initData use the views it looks up.
        initView(me_view);
        setListeners();
        initData();
        return me_view;
    }

    /**
     * 初始化控件
     * 
     * @param view
     */
    private void initView(View view) {
        my_head_layout = (RelativeLayout) view
                .findViewById(R.id.my_head_layout);
        zan_layout = (LinearLayout) view.findViewById(R.id.zan_layout);
        friend_layout = (LinearLayout) view.findViewById(R.id.friend_layout);
        visitor_layout = (RelativeLayout) view
                .findViewById(R.id.visitor_layout);
        update_info = (RelativeLayout) view.findViewById(R.id.update_info);
        message = (RelativeLayout) view.findViewById(R.id.message);
        gift = (RelativeLayout) view.findViewById(R.id.gift);
        translate = (RelativeLayout) view.findViewById(R.id.translate);
        update_privileges = (RelativeLayout) view
                .findViewById(R.id.update_privileges);
        account_prepaid = (RelativeLayout) view
                .findViewById(R.id.account_prepaid);
        activity = (RelativeLayout) view.findViewById(R.id.activity);
        setting = (RelativeLayout) view.findViewById(R.id.setting);

        myname_tv = (TextView) view.findViewById(R.id.my_name);
        myportrait_iv = (RoundImageView) view.findViewById(R.id.my_portrait);
        mygold_tv = (TextView) view.findViewById(R.id.my_gold);
        my_vip = (ImageView) view.findViewById(R.id.my_vip_iv);
        iv_my_gold = (ImageView) view.findViewById(R.id.iv_me_gold);
        
        // These two views get their listener here and not in setListeners; both still go through
        // onClick.
        my_vip.setOnClickListener(this);
        iv_my_gold.setOnClickListener(this);

        visitor_count = (TextView) view.findViewById(R.id.visitor_count);
        zan_count = (TextView) view.findViewById(R.id.zan_count);
        friend_count = (TextView) view.findViewById(R.id.friend_count);
        new_visitor = (TextView) view.findViewById(R.id.new_visitor);
        update_info_tv = (TextView) view.findViewById(R.id.update_info_tv);

        message_notice_tv = (TextView) view
                .findViewById(R.id.message_notice_tv);

        gift_notice_tv = (TextView) view.findViewById(R.id.gift_notice_tv);
        activity_notice_tv = (TextView) view
                .findViewById(R.id.activity_notice_tv);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        // Each view registered here needs a matching case in onClick. An id with no case falls to
        // default and does nothing.
        my_head_layout.setOnClickListener(this);
        visitor_layout.setOnClickListener(this);
        zan_layout.setOnClickListener(this);
        friend_layout.setOnClickListener(this);
        update_info.setOnClickListener(this);
        message.setOnClickListener(this);
        gift.setOnClickListener(this);
        translate.setOnClickListener(this);
        update_privileges.setOnClickListener(this);
        account_prepaid.setOnClickListener(this);
        activity.setOnClickListener(this);
        setting.setOnClickListener(this);
        mygold_tv.setOnClickListener(this);
        myportrait_iv.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // showUserMessage replaces this at once with the truncated form of the name.
        myname_tv.setText(GagaApplication.getUserName());
        // On the first call the three local counters are still 0, and they stay 0 until a
        // MyStateNetWork result arrives.
        showMsgCount();
        showUserMessage();
    }

    /**
     * 显示未读消息数
     */
    private void showMsgCount() {
        // These three counters show the raw numbers with no 99 cap.
        zan_count.setText(clickZanCount + "");
        friend_count.setText(contactsCount + "");
        visitor_count.setText(visitorCount + "");
        // 显示新来访者
        if (Common.Vistor_Unread > 0) {
            new_visitor.setVisibility(View.VISIBLE);
            // Counts over 99 show as "+99" here. The message, gift and activity badges use "99+".
            if (Common.Vistor_Unread > 99) {
                new_visitor.setText("+99");
            } else {
                new_visitor.setText("+" + Common.Vistor_Unread);
            }
        } else {
            new_visitor.setVisibility(View.INVISIBLE);
        }
        // 未读消息
        Common.Message_List_Unread = Common.getMsgListSum();
        // The message count is recomputed from Common.getMsgListSum on each call and is not taken
        // from the server response. For example, 150 shows as "99+", 7 shows as "7" and 0 hides
        // the badge; INVISIBLE keeps the badge's space in the layout.
        if (Common.Message_List_Unread > 0) {
            message_notice_tv.setVisibility(View.VISIBLE);
            if (Common.Message_List_Unread > 99) {
                message_notice_tv.setText("99+");
            } else {
                message_notice_tv.setText(Common.Message_List_Unread + "");
            }
        } else {
            message_notice_tv.setVisibility(View.INVISIBLE);
        }
        // 未读礼物
        if (Common.Gift_Unread > 0) {
            gift_notice_tv.setVisibility(View.VISIBLE);
            if (Common.Gift_Unread > 99) {
                gift_notice_tv.setText("99+");
            } else {
                gift_notice_tv.setText(Common.Gift_Unread + "");
            }
        } else {
            gift_notice_tv.setVisibility(View.INVISIBLE);
        }
        // 未读活动
        if (Common.Activity_Unread > 0) {
            activity_notice_tv.setVisibility(View.VISIBLE);
            if (Common.Activity_Unread > 99) {
                activity_notice_tv.setText("99+");
            } else {
                activity_notice_tv.setText(Common.Activity_Unread + "");
            }
        } else {
            activity_notice_tv.setVisibility(View.INVISIBLE);
        }
        // This badge is looked up in the host activity's layout, not in this fragment's view, so
        // showMsgCount needs the activity to hold a view with this id.
        TextView tv_me_new_msg = (TextView) getActivity().findViewById(R.id.tv_me_new_msg);
        // Common.getMeSum combines the unread totals into the single count shown on the activity's
        // "me" button, with the same 99+ cap.
        Common.Me_Btn_Unread = Common.getMeSum();
        if (Common.Me_Btn_Unread > 0) {
            tv_me_new_msg.setVisibility(View.VISIBLE);
            if (Common.Me_Btn_Unread > 99) {
                tv_me_new_msg.setText("99+");
            } else {
                tv_me_new_msg.setText(Common.Me_Btn_Unread+"");
            }
        }else {
            tv_me_new_msg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View view) {
        // The id selects which activity to start; most entries only start the activity and do not
        // wait for a result.
        switch (view.getId()) {
        // 我的朋友
        case R.id.friend_layout:
            Intent friendIntent = new Intent(getActivity(),
                    ContactsActivity.class);
            startActivity(friendIntent);
            break;
        // 我的来访者
        case R.id.visitor_layout:
            Intent visitorIntent = new Intent(getActivity(),
                    MyVistorsActivity.class);
            startActivity(visitorIntent);
            // Only the badge is hidden; Common.Vistor_Unread is not reset. The next showMsgCount,
            // for example from a push broadcast, shows it again until the server reports a new
            // count.
            new_visitor.setVisibility(View.INVISIBLE);
            break;
        // 我的资料
        case R.id.update_info:
            Intent myinfointent = new Intent(getActivity(),
                    UserinfoActivity.class);
            myinfointent.putExtra("peoplename", GagaApplication.getUserName());
            // onActivityResult has no branch for 104, so when this screen returns only the
            // language refresh and the super call run.
            startActivityForResult(myinfointent, 104);
            break;
        // 消息
        case R.id.message:
            Intent about_gaga = new Intent(getActivity(),
                    SystemMessageActivity.class);
            startActivity(about_gaga);
            break;
        // 礼物
        case R.id.gift:
            Intent giftIntent = new Intent(getActivity(), GiftActivity.class);
            startActivity(giftIntent);
            break;
        // 我的翻译稿
        case R.id.translate:
            Intent translationIntent = new Intent(getActivity(),
                    MyTranslatationActivity.class);
            startActivity(translationIntent);
            break;
        // 升级特权
        case R.id.update_privileges:
            Intent upIntent = new Intent(getActivity(), UpgradeActivity.class);
            startActivity(upIntent);
            break;
        // 账户冲值
        case R.id.account_prepaid:
            Intent rechargeIntent = new Intent(getActivity(),
                    RechargeActivity.class);
            // REORDER_TO_FRONT brings an existing RechargeActivity in the task to the front
            // instead of stacking a new one. account_prepaid, my_gold and iv_me_gold all open it
            // in this way.
            rechargeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(rechargeIntent);
            break;
        // 活动
        case R.id.activity:
            Intent activitiesIntent = new Intent(getActivity(),
                    ActivitiesActivity.class);
            startActivity(activitiesIntent);
            break;
        // 设置
        case R.id.setting:
            Intent setIntent = new Intent(getActivity(), SettingActivity.class);
            startActivity(setIntent);
            break;
        // 冲值
        case R.id.my_gold:
            Intent gold = new Intent(getActivity(), RechargeActivity.class);
            gold.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(gold);
            break;
        case R.id.iv_me_gold:            
            Intent chargeIntent = new Intent(getActivity(), RechargeActivity.class);
            chargeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(chargeIntent);
            break;
        case R.id.zan_layout:
            Intent zan_intent = new Intent(getActivity(), PraiseActivity.class);
            zan_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(zan_intent);
            break;
        // 头像
        case R.id.my_portrait:
            // The portrait change continues in onActivityResult, whose 101 and 102 branches take a
            // photo file or a picked image.
            PhotoAlterDialog alterDialog = new PhotoAlterDialog(getActivity(),
                    R.style.dialogstyle, true, this);
            alterDialog.show();
            break;
        case R.id.my_head_layout:
            Intent myNews = new Intent(getActivity(), MyNewsActivity.class);
            startActivity(myNews);
            break;
        // The VIP icon opens the same upgrade screen as the update_privileges row.
        case R.id.my_vip_iv:
            Intent upgradeIntent = new Intent(getActivity(),
                    UpgradeActivity.class);
            startActivity(upgradeIntent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isAdded guards against running while detached. Each resume sends both requests again and
        // re-checks the VIP state, so a membership change made on another screen shows on return.
        if (isAdded()) {
            showPortrit();
            MyStateNetWork network = new MyStateNetWork();
            network.submitServer();
            //获取用户金币
            GetuserGold getuserGold=new GetuserGold();
            getuserGold.submitServer();
            if (GagaApplication.getUser_2() != null&&GagaApplication.getUser_2().getVip_Member()) {
                my_vip.setImageResource(R.drawable.isplatinum);
            } else {
                my_vip.setImageResource(R.drawable.platinum);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the registrations in onCreateView. Each receiver is unregistered once here,
        // so no second unregister call must be added.
        getActivity().unregisterReceiver(noticeMessageReceiver);
        getActivity().unregisterReceiver(goldUpdateReceiver);
        super.onDestroy();
    }

    /**
     * Names longer than 12 characters are cut. A 15-character name shows its first 12 characters
     * plus "...", and a 12-character name shows in full. The gold shown comes from the cached user
     * until GetuserGold replaces it.
     */
    private void showUserMessage() {
        String userName = GagaApplication.getUserName();
        // 最多12个字符
        String name = (userName.length() > 12) ? userName.substring(0, 12) + "..."
                : userName;

        myname_tv.setText(name);
        if (GagaApplication.getUser_2() != null&&GagaApplication.getUser_2().getVip_Member()) {
            my_vip.setImageResource(R.drawable.isplatinum);
        } else {
            my_vip.setImageResource(R.drawable.platinum);
        }
        // 显示金币
        mygold_tv.setText(GagaApplication.getUser_2().getGold() + "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The app language is applied again before any request code is checked, whatever the
        // result.
        Util.ChangeLanguage(getActivity(), Util.getLanguage(getActivity()));
        // 101 is the camera file tmp.png. It is decoded at a quarter of each side (4000x3000
        // becomes 1000x750), rotated by the degree Util.readPictureDegree reports, written back
        // over the same path, then handed to Util.cropPhoto with the same arguments the gallery
        // branch uses.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            String tmpPath = getActivity().getExternalCacheDir().getPath()
                    + "/tmp.png";
            Options opts = new Options();
            opts.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(tmpPath, opts);
            int degree = Util.readPictureDegree(tmpPath);
            bitmap = Util.rotaingImageView(degree, bitmap);
            Util.bitmapSaveSdcard(tmpPath, bitmap);
            Util.cropPhoto(MyFragment.this, null, Uri.fromFile(new File(tmpPath)), 1, 1, 200, 200);
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK
                && null != data) {
            Uri selectedImage = data.getData();
            Util.cropPhoto(MyFragment.this, null, selectedImage, 1, 1, 200, 200);
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // 103 is the crop result crop.png. With no network, nothing happens and the old
            // portrait stays. Otherwise it is decoded at half size (inSampleSize 2), shown at once
            // as a preview and uploaded.
            String tmpPath = getActivity().getExternalCacheDir().getPath()
                    + "/crop.png";
            if (Util.isNetworkAvailable(getActivity())) {
                Options opts = new Options();
                opts.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(tmpPath, opts);
                myportrait_iv.setImageBitmap(bitmap);
                UpdateHeadPic updateHeadPic = new UpdateHeadPic();
                updateHeadPic.submit(tmpPath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the header URL of the cached user. After a successful upload that URL has been
     * replaced, so the new image loads.
     */
    private void showPortrit() {
        ImageLoader.getImageLoader(getActivity()).DisplayImage(
                myportrait_iv, GagaApplication.getUser_2().getHeaderUrl());
    }

    /**
     * Uploads the cropped image by PUT to /member/<ZK>/1 as JSON {"content": base64}.
     * Base64.DEFAULT wraps its output with line breaks.
     */
    private class UpdateHeadPic implements INetWork {
        public void submit(String picturePath) {
            String url = Common.GAGAURL + "/member/" + GagaApplication.getZK()
                    + "/" + "1";
            JSONObject obj = new JSONObject();
            byte[] content = Util.CompressBitmapNew(picturePath, 1, 90);
            String result = Base64.encodeToString(content, Base64.DEFAULT);
            try {
                obj.put("content", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetWork net = new NetWork(getActivity(), mHandler, this);
            net.startConnection(obj, url, "PUT");
        }

        /**
         * code 1 counts as success. The cached user is updated only when the raw text contains
         * "HeadUrl". A JSONException is logged, and the success alert is still shown after it. In
         * every case showPortrit reloads from the cached URL, so after a failure the preview is
         * replaced by the old portrait.
         */
        @Override
        public void getResult(int code, String result) {
            if (isAdded()) {
                if (code == 1) {
                    try {
                        // 更新本地保存的个人信息
                        JSONObject jsonObject = new JSONObject(result);
                        if (result.contains("HeadUrl")) {
                            User user = GagaApplication.getUser_2();
                            user.setHeaderUrl(jsonObject.getString("HeadUrl"));
                            GagaApplication.setUser(user );
                        }
                    } catch (JSONException e) {
                        L.e("头像地址异常", e);
                    }
                    Util.ShowAlert(getActivity(), getString(R.string.update_success));
                } else {
                    Util.ShowAlert(getActivity(), getString(R.string.update_fail));
                }
                showPortrit();
            }
        }
    }

    /**
     * Sends a PUT with an empty JSON body to /appnotice/<ZK>. The response fills both the local
     * counters and the shared Common unread fields.
     */
    private class MyStateNetWork implements INetWork {

        public void submitServer() {
            String url = Common.GAGAURL + "/appnotice/"
                    + GagaApplication.getZK();

            NetWork net = new NetWork(getActivity(), mHandler, this);
            JSONObject myjson = new JSONObject();
            net.startConnection(myjson, url, "PUT");
        }

        @Override
        public void getResult(int code, String result) {
            // Each getInt throws if its key is missing. The fields assigned before that key keep
            // their new values, and the later ones, showMsgCount and showBadges are skipped.
            // showBadges casts the host, so the fragment must be hosted in a MenuActivity.
            if (isAdded() && 1 == code) {
                try {
                    JSONObject object = new JSONObject(result);
                    contactsCount = object.getInt("FriendCount");
                    visitorCount = object.getInt("VisitorCount");
                    clickZanCount = object.getInt("PraisedCount");
                    Common.Friend_Unread = object.getInt("ApplyFriendCount");
                    Common.Zan_News_Unread = object.getInt("NewPraiseMood");
                    Common.Reply_Unread = object.getInt("NewCommentType");
                    Common.Vistor_Unread = object.getInt("NewVisitorCount");
                    Common.Gift_Unread = object.getInt("GiftCount");
                    Common.Activity_Unread = object.getInt("ActivityCount");

                    showMsgCount();
                    ((MenuActivity) getActivity()).showBadges();
                } catch (JSONException e) {
                    L.e(getClass().getName(), e);
                }
            }
        }
    }

    /**
     * Sends no request; it only redraws the badges from whatever Common already holds.
     */
    class NoticeMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtil.equals(intent.getAction(),
                    "android.intent.action.PayloadMessage")) {
                showMsgCount();
            }

        }
    }

    /**
     * Each matching broadcast sends one more member-record GET through a new GetuserGold.
     */
    private class GoldUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtil.equals(intent.getAction(),
                    ACTION_GOLDUPDATE)) {
                GetuserGold getuserGold=new GetuserGold();
                getuserGold.submitServer();
            }
        }
    }

    /**
     * GETs /member/<ZK>/<user name> with no body. The one response drives both the completeness
     * hint and the gold balance.
     */
    private class GetuserGold implements INetWork {
        public void submitServer() {
            NetWork userinfonetWork = new NetWork(
                    getActivity(), mHandler, this);
            String url = Common.GAGAURL + "/member/"
                    + GagaApplication.getZK() + "/"
                    + GagaApplication.getUserName();
            userinfonetWork.startConnection(null, url, "GET");
        }

        @Override
        public void getResult(int code, String result) {
            // isAdded is read once, when the callback starts. If the fragment is detached or code
            // is not 1, nothing changes.
            boolean added = isAdded();
            try {
                if (added && code == 1) {
                    // Reset first, because the same field is reused on every response. Ten items
                    // are checked, so it ends between 0 and 10.
                    completeCount = 0;
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("ModifyHeader") == 1) {
                        completeCount++;
                    }
                    if (!StringUtil.isBlank(object.getString("UserName"))) {
                        completeCount++;
                    }
                    if (!StringUtil.isBlank(object.getString("Country"))) {
                        completeCount++;
                    }
                    if (!StringUtil.isBlank(object.getString("Birthday"))) {
                        completeCount++;
                    }
                    if (!StringUtil.isBlank(object.getString("Language"))) {
                        completeCount++;
                    }
                    if (!StringUtil.isBlank(object.getString("Email"))) {
                        completeCount++;
                    }
                    if (object.getInt("Stature") > 0) {
                        completeCount++;
                    }
                    if (object.getInt("Weight") > 0) {
                        completeCount++;
                    }
                    // Gender counts only when it is 0 or 1, and SexualOrientation only when it is
                    // 0, 1 or 2; any other value counts as unfilled.
                    if (object.getInt("Gender") == 0
                            || object.getInt("Gender") == 1) {
                        completeCount++;
                    }
                    if (object.getInt("SexualOrientation") == 0
                            || object.getInt("SexualOrientation") == 1
                            || object.getInt("SexualOrientation") == 2) {
                        completeCount++;
                    }
                    // Each missing item adds 10%. With 7 of 10 filled, (10 - 7) * 10 gives "30%"
                    // followed by the not-complete string; with all 10 filled, the hint is hidden.
                    if (completeCount < 10) {
                        update_info_tv.setVisibility(View.VISIBLE);
                        update_info_tv.setText((10 - completeCount) * 10 + "%"
                                + getActivity().getResources().getString(R.string.update_info_not_Complete));
                    } else {
                        update_info_tv.setVisibility(View.INVISIBLE);
                    }
                    // Gold is read after the completeness hint. If this key is missing, the hint
                    // is already updated but the gold is not, because the JSONException is
                    // swallowed below.
                    String gold = object.getString("Gold");
                    double dgold = Double.parseDouble(gold);
                    // The cast truncates toward zero, so "12.9" is cached as 12, while the
                    // TextView below shows the raw string "12.9".
                    int gold1 = (int) dgold;
                    
                    User user=GagaApplication.getUser_2();
                    user.setGold(gold1);
                    GagaApplication.setUser(user);
                    
                    mygold_tv.setText(gold + "");
                    mygold_tv.invalidate();
                }
            } catch (JSONException e) {
            }

        }
        
    }
}
