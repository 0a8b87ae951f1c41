/*
 * Binds a list of chat message maps to row views for a ListView, choosing a right- or left-aligned
 * layout by comparing each message's sender with the logged-in user name. getView reads string
 * fields from the row map, then shows one of four kinds of content: system text, voice, image, or
 * text that may be an animated face. Voice playback goes through the static currentAudioPlayer, so
 * starting a clip in any row stops the one tracked there. Translation runs through one shared
 * language dialog whose DialogClick callback sends a TranslateConnection request and writes the
 * result into the row map and the visible TextView.
 */
package com.dalvotor.gagamatch.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.voice.util.AudioPlayer;
import com.dalvotor.gagamatch.news.LoadPicActivity;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.face.GaGaFace;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.view.CopyPopWindowUtil;
import com.dalvotor.sys.view.LanguageChooseDialog_Talk;
import com.dalvotor.sys.view.RoundImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class TalkAdapter extends BaseAdapter implements
        OnClickListener, INetWork {
    /**
     * Backing rows, owned by the caller; the adapter reads them and also writes isSee and
     * transcontent back into them, so those changes hold on the next bind.
     */
    private List<Map<String, String>> mList;
    private Context mContext;
    /**
     * Passed to each TranslateConnection as the handler for its network call.
     */
    private Handler handler;
    ListView parent;
    /**
     * Display width in pixels, read once at construction from application resources; only
     * setDimention uses it.
     */
    private int screenwidth;
    private String TAG = "TalkAdapter";
    /**
     * contentLayout and translate_layout are reassigned on every getView call, so outside getView
     * they refer to the most recently built row.
     */
    private View contentLayout;
    /**
     * Logged-in user's name, read once here; a row whose sender equals it is drawn as sent by this
     * user.
     */
    private String unmae;
    private RelativeLayout translate_layout;
    /**
     * Created on the first translate tap and then reused; each tap replaces its click callback.
     */
    private LanguageChooseDialog_Talk dialog;

    /**
     * Position of the row whose translate button was tapped last.
     */
    private int index = 0;
    /**
     * Needs a logged-in user from GagaApplication.getUser_2(), since its name is read in the
     * constructor.
     */
    public TalkAdapter(Context contexxt, Handler handler, ListView listview,
                       List<Map<String, String>> list) {
        mContext = contexxt;
        this.handler = handler;
        this.parent = listview;
        this.mList = list;
        DisplayMetrics dm = new DisplayMetrics();
        screenwidth = mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        unmae = GagaApplication.getUser_2().getUserName();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row of the last tapped voice bubble; together with currentAudioPlayer it decides whether a
     * tap stops the playing clip or starts another.
     */
    int currentPosition;

    /**
     * Inflates a new row on every call instead of reusing convertView. sender, state and
     * createtime are used without null checks, so every row map must carry them.
     */
    @SuppressWarnings("unchecked")
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String, String> item = mList.get(position);
        final String id = item.get("recordid");
        final String name = item.get("sender");
        String time = item.get("createtime");
        final String content = item.get("content");
        final String headurl = item.get("senderheadurl");
        final String contenttype = item.get("contenttype");
        final String image_content = item.get("image");
        final String state = item.get("state");
        final String transcontent = item.get("transcontent");
        final String hastranslate = item.get("hastranslate");
        final String gagatype = item.get("gagatype");
        final String isSee =  item.get("isSee");
        final String voiceurl = item.get("voiceurl");
        final String voicetime = item.get("voicetime");
        final String voicelanguage = item.get("voicelanguage");
        String voiceResult = item.get("voiceresult");
        //是否是自己发送的消息
        final boolean isMe = name.equals(unmae);
        View view;
        if (isMe) {
            view = LayoutInflater.from(mContext).inflate(R.layout.soap_right,null);
        } else {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.soap_left, null);
        }
        RoundImageView head_imageview = (RoundImageView) view.findViewById(R.id.head_icon);
        ImageView sendfial_iv = (ImageView) view.findViewById(R.id.send_fail);
        ProgressBar sending_bar = (ProgressBar) view.findViewById(R.id.send_progressbar);
        TextView syscontent = (TextView) view.findViewById(R.id.syscontent);
        TextView content_textview = (TextView) view.findViewById(R.id.content);
        ImageView send_image_content = (ImageView) view.findViewById(R.id.send_image_content);
        LinearLayout time_layout = (LinearLayout) view.findViewById(R.id.time_linearlayout);
        TextView time_textview = (TextView) view.findViewById(R.id.data_time);
        translate_layout = (RelativeLayout) view.findViewById(R.id.translate_layout);
        ImageView translate_tv = (ImageView) view.findViewById(R.id.tv_translate_item_talk);
        final TextView transcontent_tv = (TextView) view.findViewById(R.id.tv_transcontent_item_talk);
        final ImageView iv_see = (ImageView) view.findViewById(R.id.iv_see);
        contentLayout = view.findViewById(R.id.text_content_layout);
        // The user's own rows show the current profile image rather than the header URL stored
        // with the message.
        if(isMe){
            ImageLoader.getImageLoader(mContext).DisplayImage(head_imageview,GagaApplication.getUser_2().getHeaderUrl());
        }else {
            ImageLoader.getImageLoader(mContext).DisplayImage(head_imageview, headurl);
        }
        // Tapping the avatar opens the sender's profile page, but only for other users' messages.
        head_imageview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!isMe){
                    Intent people = new Intent(mContext,PeoplePageActivity.class);
                    people.putExtra("name", name);
                    mContext.startActivity(people);
                }
            }
        });
        // The unseen marker appears only on incoming messages whose isSee is 0.
        if("0".equals(isSee)&& !isMe){
            iv_see.setVisibility(View.VISIBLE);
        }else {
            iv_see.setVisibility(View.GONE);
        }
        // Hidden by default; only the voice branch below makes it visible.
        view.findViewById(R.id.voice_layout).setVisibility(View.GONE);
        if (StringUtil.equals("2", contenttype)) {//系统消息
            content_textview.setVisibility(View.GONE);
            send_image_content.setVisibility(View.GONE);
            translate_tv.setVisibility(View.GONE);
            syscontent.setVisibility(View.VISIBLE);
            syscontent.setText(content);
        } else if(StringUtil.equals("5", contenttype)){//语音消息
            contentLayout.setVisibility(View.GONE);
            final View voice_layout = view.findViewById(R.id.voice_layout);
            if (isMe) {
                // For own voice messages the translate area is anchored to the left of the voice
                // bubble.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) translate_layout.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, R.id.voice_layout);
                translate_layout.setLayoutParams(params);
            }
            voice_layout.setVisibility(View.VISIBLE);
            TextView Voicetext = (TextView) view.findViewById(R.id.tv_length);
            translate_tv.setTag(position);
            //是中文或英文时才显示翻译按钮
            if (!"zh".equals(voicelanguage) && !"en".equals(voicelanguage)) {
                translate_tv.setVisibility(View.GONE);
            } else {
                if (hastranslate.equals("1")) {
                    translate_tv.setVisibility(View.VISIBLE);
                } else {
                    translate_tv.setVisibility(View.VISIBLE);
                }
            }
            Voicetext.setText(voicetime + "\"");
            // Padding grows by 3 pixels per second of length plus 8, capped at 100: a 10-second
            // clip gives 38, 30 seconds gives 98, and 31 seconds or more gives 100. voicetime must
            // parse as an integer.
            int voicepadding = (Integer.parseInt(voicetime) * 3) + 8;
            if (voicepadding > 100) {
                voicepadding = 100;
            }
            // The growing padding goes on the inner side: left for own messages, right for
            // others'.
            if (isMe) {
                voice_layout.setPadding(voicepadding, 10, 30, 10);
            } else {
                voice_layout.setPadding(30, 10, voicepadding, 10);
            }
            final ImageView iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
            final ProgressBar translate_voice_progressbar = (ProgressBar) view.findViewById(R.id.translate_voice_progressbar);
            // The listener keeps its own animation and url and, on each tap, either stops
            // playback, plays a local file or starts a remote fetch.
            voice_layout.setOnClickListener(new OnClickListener() {
                AnimationDrawable voiceAnimation;
                String url = voiceurl;
                @Override
                public void onClick(View v) {
                    // Own messages: a url containing http is fetched through DownloadTokenNetWork,
                    // and any other value is played at once as a local file path.
                    if (isMe) {
                        iv_voice.setImageResource(R.animator.voice_to_icon);
                        voiceAnimation = (AnimationDrawable) iv_voice.getDrawable();
                        voiceAnimation.selectDrawable(2);
                        // A second tap on the same row while it is still playing stops it; any
                        // other tap stops the current player first, so only one clip plays at a
                        // time.
                        if (currentPosition == position && currentAudioPlayer != null && currentAudioPlayer.isRunning) {
                            currentAudioPlayer.stop();
                        } else {
                            if (currentAudioPlayer != null) {
                                currentAudioPlayer.stop();
                            }
                            if(url.indexOf("http")>=0){//加载网络语音
                                DownloadTokenNetWork net = new DownloadTokenNetWork(mContext, url, id, voiceAnimation, null,null);
                                net.getToken();
                            }else {
                                AudioPlayer audioPlayer = new AudioPlayer(url, mContext, voiceAnimation);
                                currentAudioPlayer = audioPlayer;
                                audioPlayer.play();
                            }
                        }
                    } else {
                        // Incoming clips are cached as voicePath/<last URL segment>.amr; for
                        // example, a url ending in /abc123 maps to voicePath/abc123.amr.
                        File file = new File(GagaApplication.voicePath + "/" + url.substring(url.lastIndexOf("/") + 1) + ".amr");
                        iv_voice.setImageResource(R.animator.voice_from_icon);
                        voiceAnimation = (AnimationDrawable) iv_voice.getDrawable();
                        voiceAnimation.selectDrawable(2);
                        if (file.exists()) {
                            if (currentPosition == position && currentAudioPlayer != null && currentAudioPlayer.isRunning) {
                                currentAudioPlayer.stop();
                            } else {
                                if (currentAudioPlayer != null) {
                                    currentAudioPlayer.stop();
                                }
                                AudioPlayer audioPlayer = new AudioPlayer(file.getPath(), mContext, voiceAnimation);
                                currentAudioPlayer = audioPlayer;
                                currentAudioPlayer.play();
                                // Playing a cached incoming clip updates the stored message state
                                // by record id; the in-memory isSee flag and the marker change
                                // only through the download handler below.
                                GagaDBHelper.getInstance().updateMessageStateById(id);
                            }
                        } else {
                            if (currentAudioPlayer != null) {
                                currentAudioPlayer.stop();
                            }
                            // Bound to the calling thread's looper; a message with what 0 hides
                            // the unseen marker and sets isSee to 1 in mList, so rebinding keeps
                            // the marker hidden.
                            class MyHandler extends Handler {

                                public MyHandler(Looper myLooper) {
                                    super(myLooper);
                                }

                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg != null) {
                                        switch (msg.what) {
                                            case 0: //看完了
                                                iv_see.setVisibility(View.GONE);
                                                mList.get(position).put("isSee", "1");
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }

                            }
                            // Only incoming downloads get the progress bar and the handler;
                            // outgoing remote fetches pass null for both.
                            DownloadTokenNetWork net = new DownloadTokenNetWork(mContext, url, id, voiceAnimation, translate_voice_progressbar,new MyHandler(Looper.myLooper()));
                            net.getToken();
                        }
                    }
                    // Recorded after every tap, including taps that only stop playback, so the
                    // next tap is compared against this row.
                    currentPosition = position;
                }
            });
        } else {
            if (StringUtil.equals("1", contenttype)) {//圖片消息
                // With a null or empty image value the row keeps its inflated defaults, and the
                // state block below still hides the translate button because the content type is
                // 1.
                if (image_content != null && !image_content.equals("")) {
                    contentLayout.setVisibility(View.GONE);
                    send_image_content.setVisibility(View.VISIBLE);
                    translate_tv.setVisibility(View.GONE);
                    if (isMe) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) translate_layout.getLayoutParams();
                        params.addRule(RelativeLayout.LEFT_OF, R.id.send_image_content);
                        translate_layout.setLayoutParams(params);
                    }
                    // http and file: values go through ImageLoader, with a URL containing middle
                    // rewritten to its big variant; any other value is decoded inline as Base64
                    // image data.
                    if (image_content.startsWith("http") || image_content.startsWith("file:")) {
                        if (image_content.contains("middle")) {
                            String path = image_content.replace("middle", "big");
                            L.d("image", path);
                            ImageLoader.getImageLoader(mContext).DisplayImage(send_image_content, path);
                        } else {
                            ImageLoader.getImageLoader(mContext).DisplayImage(send_image_content, image_content);
                        }
                    } else {
                        byte[] temp = Base64.decode(image_content, 0);
                        send_image_content.setImageBitmap(BitmapFactory.decodeByteArray(temp, 0, temp.length));
                    }
                    send_image_content.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(mContext,LoadPicActivity.class);
                            // The viewer receives the stored value, not the rewritten big URL.
                            intent.putExtra("imgurl", image_content);
                            mContext.startActivity(intent);
                        }
                    });
                }

            } else {
                // The text view is tagged with the record id.
                content_textview.setTag(id);
                contentLayout.setVisibility(View.VISIBLE);
                translate_tv.setVisibility(View.VISIBLE);
                // A gagatype that is neither null nor 0 marks the content as a face code; the
                // content must then have at least two characters, because its first and last
                // characters are stripped.
                if (gagatype != null && !gagatype.equals("0")) {
                    // For example, content "[ab-1]" gives temp "ab-1", package "ab-face" and the
                    // file gagaface/ab-face/[ab-1].gif under Common.ROOT.
                    String temp = content.substring(1, content.length() - 1);
                    String papername = temp.split("-")[0];
                    final String facepackage = papername + "-face";
                    final String facepath = Common.ROOT + "/gagaface/" + facepackage + "/" + content + ".gif";
                    String faceroot = Common.ROOT + "/gagaface";
                    // The gif is shown only when the package folder resolves inside gagaface and
                    // the file resolves inside the package folder; otherwise the content is shown
                    // as ordinary text.
                    if (isInsideFolder(faceroot, faceroot + "/" + facepackage)
                            && isInsideFolder(faceroot + "/" + facepackage, facepath)) {
                        GifImageView gifiv=(GifImageView)view.findViewById(R.id.wv);
                        //先读取本地，本地没有则再从服务器下载
                        gifiv.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        File file = new File(facepath);
                        // A cached gif is shown directly; otherwise loadGifImage fetches it in the
                        // background and fills the same view later.
                        if (file.exists()) {
                            gifiv.setImageURI(Uri.parse("file://" + facepath));
                        } else {
                            loadGifImage(gifiv, facepackage, content, facepath);
                        }
                    } else {
                        content_textview.setText ( Util.getMessage ( mContext, content ) );
                    }
                } else {
                    content_textview.setText ( Util.getMessage ( mContext, content ) );
                }
            }
        }
        // The time header shows on the first row and whenever a message comes at least 600000 ms
        // after the previous one: 10:00:00 followed by 10:09:59 is a 599000 ms gap and hides it,
        // while 10:10:00 shows it. On a parse failure the header keeps its inflated visibility.
        try {
            if(position>0){
                String lasttime = mList.get(position-1).get("createtime");
                SimpleDateFormat dataformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                long lastseconds = dataformat.parse(lasttime).getTime();
                long nowtime = dataformat.parse(time).getTime();
                long span = nowtime - lastseconds;
                //十分钟显示一次时间
                if (span >= 600000) {
                    time_layout.setVisibility(View.VISIBLE);
                    time_layout.setPadding(0, 4, 0, 4);
                } else {
                    time_layout.setVisibility(View.GONE);
                }
            }else{
                time_layout.setVisibility(View.VISIBLE);
            }

        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // The header text is set on every row, even when the header is hidden.
        time_textview.setText(Util.getRuleDate(Util.getLocalDataTime(time)));

        // Send state is drawn only for own messages; sending and failed rows hide the translate
        // button whatever the content type.
        if (state.equals("1") && isMe) {// 发送中
            sending_bar.setVisibility(View.VISIBLE);
            sendfial_iv.setVisibility(View.GONE);
            translate_tv.setVisibility(View.GONE);
        } else if (state.equals("2") && isMe) {//发送失败
            sendfial_iv.setVisibility(View.VISIBLE);
            sending_bar.setVisibility(View.GONE);
            translate_tv.setVisibility(View.GONE);
        } else {
            sendfial_iv.setVisibility(View.GONE);
            sending_bar.setVisibility(View.GONE);
            // The button stays hidden for rows hidden above and for image, system and face rows;
            // otherwise it is shown, along with any stored translation.
            if (translate_tv.getVisibility() == View.GONE || StringUtil.equals("1", contenttype) || StringUtil.equals("2", contenttype) || (gagatype != null && !gagatype.equals("0"))) { // hidden above: voice other than zh/en
                translate_tv.setVisibility(View.GONE);
                transcontent_tv.setVisibility(View.GONE);
            }
            else if (StringUtil.isEmpty(transcontent)) { // pictures, gifts and big faces keep the button hidden
                translate_tv.setVisibility(View.VISIBLE);
                transcontent_tv.setVisibility(View.GONE);
            } else {
                translate_tv.setVisibility(View.VISIBLE);
                transcontent_tv.setVisibility(View.VISIBLE);
                transcontent_tv.setText(transcontent);
            }
        }
        // The click handler reads the row position back from this tag.
        translate_tv.setTag(position);

        // Empty content shows an alert instead of the dialog; voice rows (type 5) get a
        // DialogClick with flag 5, and all others get flag 0.
        translate_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!content.equals("")) {
                    int position = (Integer) arg0.getTag();
                    index = position;
                    if(dialog==null)
                        dialog = new LanguageChooseDialog_Talk(mContext,R.style.myDialog);
                    if (StringUtil.equals("5", contenttype)){
                        dialog.setClickListener(new DialogClick(position, translate_tv, transcontent_tv,5,mList.get(position)));
                    }else {
                        //显示对话框
                        dialog.setClickListener(new DialogClick(position, translate_tv, transcontent_tv,0,mList.get(position)));
                    }
                    dialog.show();
                } else {
                    Util.ShowAlert(mContext, mContext.getResources().getString(R.string.transcontent_notnull), -1);
                }

            }
        });
        // The copy popup receives the text view's text as it stands at bind time, attached to this
        // row's content layout.
        CopyPopWindowUtil.newInstance(mContext,contentLayout,content_textview.getText().toString());
        return view;
    }

    @Override
    public void onClick(View arg0) {

    }

    /**
     * 对话框选择回调接口
     */
    private class DialogClick implements  LanguageChooseDialog_Talk.DialogClickCallBack{
        /**
         * Flag 5 translates the recognised voice text; any other value translates the message
         * content.
         */
        int flag;
        int position;
        ImageView translate_tv;
        TextView transcontent_tv;
        /**
         * Row map captured at tap time; its recordid, voicelanguage, voiceresult and content feed
         * the request.
         */
        Map<String,String> currentItem;
        public DialogClick(int position,ImageView translate_tv,TextView transcontent_tv,int flag,Map<String, String> item){
            this.position = position;
            this.translate_tv = translate_tv;
            this.flag = flag;
            this.transcontent_tv = transcontent_tv;
            this.currentItem = item;
        }

        @Override
        public void callback() {
            if(currentItem!=null){
                MessageObject item = new MessageObject();
                item.setRecordid(currentItem.get("recordid"));
                if (flag == 5){//翻译语音
                    item.setTranstype(Util.getDefaultTransLanguage(currentItem.get("voicelanguage"))+dialog.getTransType());
                    item.setContent(currentItem.get("voiceresult"));
                    // LetterType is sent as 1 for voice and 0 for text, a coding separate from the
                    // row's contenttype.
                    item.setContenttype("1");
                }else{
                    item.setTranstype(Util.getTransLanguage(mContext)+dialog.getTransType());
                    item.setContent(currentItem.get("content"));
                    item.setContenttype("0");
                }
                TranslateConnection conn = new TranslateConnection(mContext, handler, item, new INetWork() {
                    @Override
                    public void getResult(int retcode, String retinfo) {
                        // Only retcode 1 is handled; any other code leaves the row unchanged and
                        // shows no alert.
                        if (retcode == 1) {
                            try {
                                JSONObject obj = new JSONObject(retinfo);
                                String transResult = obj.getString("TranslationList");
                                if (!StringUtil.isEmpty(transResult)) {
                                    // A non-empty TranslationList goes to ChatService as a
                                    // TRANSLATE request with the record id, is stored in the row
                                    // map and is shown at once.
                                    Intent intent = new Intent(mContext, ChatService.class);
                                    intent.putExtra("Type", "TRANSLATE");
                                    intent.putExtra("Id", currentItem.get("recordid"));
                                    intent.putExtra("TransContent", transResult);
                                    mContext.startService(intent);
                                    mList.get(position).put("transcontent", transResult);
                                    transcontent_tv.setVisibility(View.VISIBLE);
                                    transcontent_tv.setText(transResult);
                                } else {
                                    Util.ShowAlert(mContext, mContext.getResources().getString(R.string.translate_noresult));
                                }
                            } catch (Exception e) {
                                Util.ShowAlert(mContext, mContext.getResources().getString(R.string.operation_faile));
                            }
                        }
                    }
                });
                conn.StartTranslate();
            }

        }
    };

    /**
     * Adapter-level network callback; it only shows a success alert on retcode 1.
     */
    @Override
    public void getResult(int retcode, String retinfo) {
        if(1==retcode){
            Util.ShowAlert(mContext,mContext.getResources().getString(R.string.submit_trans_success));
        }
    }

    /**
     * Sizes an image view to half the screen width by a third of it: on a 1080-pixel-wide screen,
     * 540 by 360.
     */
    private void setDimention(ImageView iv) {
        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        layoutParams.width = screenwidth / 2;
        layoutParams.height = screenwidth / 3;
        iv.setLayoutParams(layoutParams);
    }

    /**
     * Static, so it is shared by every adapter instance and outlives any single list.
     */
    public static AudioPlayer currentAudioPlayer;

    /**
     * Resolves both paths canonically, which removes .. segments and follows symbolic links, then
     * checks the prefix with a trailing separator so that a sibling such as gagaface2 does not
     * count as inside gagaface. Any IOException gives false.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Runs on a new thread: it parses the package's XML index, finds the entry whose key equals
     * content, downloads that gif into the package folder and, on success, sets the view on the UI
     * thread. mContext must be an Activity for that last step.
     */
    private void loadGifImage(GifImageView gifiv,final String facepackage, final String content, final String facepath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String xmlpath = Common.ROOT + "/gagaface/" + facepackage + "/" + facepackage + ".xml";
                List<GaGaFace> facelsit = null;
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(new File(xmlpath));
                    facelsit = Util.getface(inputStream);
                } catch (FileNotFoundException e) {
                    L.e(TAG, e.toString());
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            L.e(TAG, e.toString());
                        }
                    }
                }
                // A missing or unparsable index ends the load without changing the view.
                if (facelsit == null) {
                    return;
                }
                String faceurl = "";
                String key = "";
                GaGaFace gagaface;
                for (int i = 0; i < facelsit.size(); i++) {
                    gagaface = facelsit.get(i);
                    if (gagaface.getKey().equals(content)) {
                        faceurl = gagaface.getUrl();
                        key = gagaface.getKey();
                        break;
                    }
                }
                // If no key matches, faceurl and key keep their initial values and the download is
                // still attempted.
                boolean downok = ImageLoader.getImageLoader(mContext).DownlaodGifFile(faceurl, "gagaface/" + facepackage, key, false);
                if (downok) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gifiv.setImageURI(Uri.parse("file://" + facepath));
                        }
                    });
                }
            }
        }).start();
    }
}
