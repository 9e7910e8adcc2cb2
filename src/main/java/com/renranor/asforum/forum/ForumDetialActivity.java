/*
 * Shows one forum post with its banner strip, pictures, video, voice clip and a paged comment
 * list, and lets a logged-in user like it, comment by text, pictures or voice, add its author as a
 * friend or open a chat with them. initViews starts two requests, the banner pictures and the post
 * detail. Each ServerDao reply reaches serverDaoRequestListener, which turns the request name and
 * ErrorCode into a message code and posts it to the handler, where the UI is updated. The detail
 * reply fills forumBean and then requests page one of comments, and each pull at the bottom of the
 * scroll view asks for the next page, which is appended to commentList. Sending a comment depends
 * on shared fields: replyToId, voiceData and a_2.f are set by the input popup and the picker and
 * read later by sendComment.
 */
package com.renranor.asforum.forum;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.CommentAdapter2;
import com.renranor.asforum.application.App;
import com.renranor.asforum.base.BaseAppCompatActivity;
import com.renranor.asforum.bean.BannerBean;
import com.renranor.asforum.bean.CommentBean;
import com.renranor.asforum.bean.ForumBean;
import com.renranor.asforum.callback.StringCallback;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.emoji.GlideScrollListener;
import com.renranor.asforum.emoji.SounderFileUtil;
import com.renranor.asforum.emoji.WatermarkUtil;
import com.renranor.asforum.enlargepicture.ImagePagerActivity_;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.forum.video.VideoFragment2_;
import com.renranor.asforum.forum.voice.VoicePlayer;
import com.renranor.asforum.popup.CommentPopupWindow;
import com.renranor.asforum.popup.ListPopup;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.share.ShareHelper;
import com.renranor.asforum.share.ShareModel;
import com.renranor.asforum.view.LoginActivity_;
import com.renranor.asforum.widget.BannerView;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.DisplayUtil;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.c.a_2;

import org.androidannotations.api.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the pull listener, the comment adapter's callback, the voice player's listener, the
 * ServerDao reply listener and the banner click listener, so all of these events arrive at this
 * one object.
 */
public class ForumDetialActivity extends BaseAppCompatActivity implements PullToRefreshBase.OnRefreshListener, StringCallback,
        VoicePlayer.PlayListener, IServerDaoRequestListener, BannerView.OnBannerClickListener {

    FrameLayout rootLayout;
    View loadingView;
    RelativeLayout headerLayout;
    PullToRefreshScrollView refreshScrollView;
    TextView headerTitle;

    /**
     * Sent as Flag with the comment-list and publish requests; initViews sets it to "0" when it is
     * empty.
     */
    String flag;
    /**
     * initViews creates it empty, so requestNoteDetail sends whatever Authorid a new ForumBean
     * holds; showNoteDetail fills it from the reply.
     */
    ForumBean forumBean; // 主贴
    String noteId;
    String sectionId; // 专区id
    /**
     * Sent as Adid in the banner request, and only when viewMode is 1.
     */
    String adId = ""; // 广告id

    // header部分（帖子内容）
    LinearLayout bannerContainer;
    TextView topReadCount; // 阅读量
    ImageView authorAvatar;
    TextView authorNameView;
    TextView authorLevelView;
    LinearLayout picContainer;
    TextView readCountView;
    TextView publishTimeView;
    TextView zanCountView;
    TextView noteTitle;
    TextView contentView;
    ImageView voiceIcon;
    ImageView zanIcon;
    ProgressBar voiceProgress;
    FrameLayout videoContainer;

    NoScrollListView commentListView;

    // 评论相关
    private ArrayList<CommentBean> commentList; // 评论列表
    private ArrayList<String> picFormatList; // 发表评论获取用户提交的图片类型列表
    private ArrayList<String> picBase64List; // 发表评论获取用户提交的图片列表
    private String voiceFilePath; // 用户提交的语音文件路径
    private CommentAdapter2 commentAdapter;
    /**
     * 1-based page of comments, ten per request. onRefresh raises it before each load-more, and a
     * failed or empty page lowers it again, e.g. 2 → 3 → back to 2, so the next pull asks for the
     * same page.
     */
    private int pageNum = 1;
    /**
     * Empty when commenting on the post itself. The popup listeners read this field when sending,
     * so setting it before show() redirects the next comment.
     */
    private String replyToId = ""; // 回复的评论id

    /**
     * 0 enables banner clicks; 1 adds Adid to the banner request and makes initBanner pass false
     * to setShowOrClose.
     */
    int viewMode = 0;
    /**
     * "Y" means liked. It is read from the detail reply and flipped locally after each successful
     * DidOrCancelZan.
     */
    private String zanState; // 帖子赞的状态

    // 轮播图
    private BannerView bannerView;
    private ArrayList<BannerBean> bannerList;

    // 网络请求类和对话框
    ServerDao serverDao;
    LoadingDialog loadingHelper;
    UserInfoEntity userInfo;

    // 语音相关
    private AnimationDrawable voiceAnimation;
    private VoicePlayer voicePlayer;
    /**
     * Non-empty means the next comment is a voice comment, and sendComment then skips the
     * pictures. It is cleared whenever the user asks for pictures or sends text.
     */
    private String voiceData = ""; // 用户提交的语音文件数据

    /**
     * Reread from preferences in onResume, so coming back from the login screen updates it.
     */
    private boolean loggedIn; // 是否已登录
    /**
     * Created on first use and reused afterwards; its listener is set only when it is created.
     */
    private CommentPopupWindow commentInputDialog; // 评论输入框

    /**
     * Configures the bound views, so it must run after they exist. It ends by firing the banner
     * and detail requests, whose replies drive the rest of the screen.
     */
    void initViews() {
        inflater = getLayoutInflater();
        setMainView(rootLayout);
        loadingView.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(flag)) flag = "0";

        forumBean = new ForumBean();

        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END); // FROM_END:ScrollView滑动到底部时加载，FROM_START:滑动到顶部时刷新
        refreshScrollView.setOnRefreshListener(this);
        // Labels are set only on the end proxy (false, true) because pulling from the end is the
        // only enabled mode.
        refreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        refreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        refreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth(); // 宽
        // Example: a 1080-pixel-wide screen gives a 1080×360 parameter object.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth * 1.0 / 3.0));
        TagLogger.getInstance("INFO").info("screenWidth:--" + screenWidth);

        // Starts with no items; showComments later hands commentList to the adapter's items.
        commentAdapter = new CommentAdapter2(this, null, R.layout.item_forum_comment, this);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnScrollListener(new GlideScrollListener(this));

        // Must exist before the detail reply arrives, since showNoteDetail clears it and
        // showComments appends to it.
        commentList = new ArrayList<>();

        // Neither request waits for the other. Replies are told apart by request name in
        // serverDaoRequestListener, in whatever order they come.
        requestScrollPics(); // 轮播图请求
        requestNoteDetail(); // 帖子详情
    }

    /**
     * 设置view大小
     *
     * @param v
     * @param width  宽
     * @param height 高
     */
    private void setViewSize(View v, int width, int height) {
        // Changes the view's existing LayoutParams in place, so the parent must use
        // LinearLayout.LayoutParams or the cast throws. The new size applies on the next layout
        // pass.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();
        param.height = height;
        param.width = width;
    }

    void showContactMenu() { // 弹出添加好友，与Ta聊天菜单
        // Does nothing when the user is not logged in, unlike the other actions, which open the
        // login screen.
        if (loggedIn) {
            final ListPopup popup = new ListPopup(this, rootLayout, "选择");
            ArrayList<String> items = new ArrayList<>();
            items.add("添加好友");
            items.add("与TA聊天");
            popup.setItems(items);
            popup.setListener(new ListPopup.ListSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    switch (position) {
                        case 0: { // 添加好友
                            // Compares the author with the current user so the user cannot
                            // befriend themselves.
                            if (!forumBean.Authorid.equals(userInfo.userId)) {
                                loadingHelper.showWithMessage("添加好友中...");
                                addFriend(forumBean.Authorid);
                            } else {
                                StringUtils.showToast("不能添加自己！");
                            }
                            break;
                        }
                        case 1: { // 与TA聊天
                            // Needs a non-empty author id that differs from the current user's.
                            if (!StringUtils.isEmpty(forumBean.Authorid) && !forumBean.Authorid.equals(userInfo.userId)) {
                                // While the IM connection is down, the tap only starts a reconnect
                                // and leaves; the user must choose the item again once connected.
                                if (RongIM.getInstance().getCurrentConnectionStatus().
                                        equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                                    ensureImConnected(userInfo.token);
                                    break;
                                }
                                // Opens a private conversation keyed by the author id and titled
                                // with the author's name.
                                RongIM.getInstance().startConversation(ForumDetialActivity.this, Conversation.ConversationType.PRIVATE, forumBean.Authorid, forumBean.authorName);
                            } else {
                                StringUtils.showToast("无法联系！");
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }

                @Override
                public void onCancel(View v) {
                }
            });
        }
    }

    // 即时通讯断开时重新连接，未取得token则去登录
    private void ensureImConnected(String token) {
        // Without a token no IM session can be made, so the user is sent to log in instead.
        if (StringUtils.isEmpty(token)) {
            LoginActivity_.intent(this).start();
        } else {
            // Shows the dialog only if it is not already visible; connectIm's callbacks cancel it.
            if (loadingHelper != null && !loadingHelper.isShowing()) {
                loadingHelper.showWithMessage("服务器断开，重新连接中~");
            }
            connectIm(token);
        }
    }

    // 只在主进程中连接融云
    private void connectIm(String token) {
        // Connects only when the current process name equals the package name; in any other
        // process the call is skipped.
        if (getApplicationInfo().packageName.equals(App.getProcessName(getApplicationContext()))) {
            // Success, error and a bad token all close the dialog, and none of them starts a
            // conversation.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {
                    loadingHelper.cancelDialog();
                    TagLogger.getInstance("connect").debug("--onSuccess" + userId);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    loadingHelper.cancelDialog();
                    TagLogger.getInstance("connect").debug("--onError" + errorCode);
                }

                @Override
                public void onTokenIncorrect() {
                    TagLogger.getInstance("connect").debug("--onTokenIncorrect");
                    loadingHelper.cancelDialog();
                }
            });
        }
    }

    // 评论列表item点击事件
    @Override
    public void onText(String replyToId) { // 弹出评论框
        if (!loggedIn) { // 如果未登录
            LoginActivity_.intent(this).start();
        } else {
            this.replyToId = replyToId; // 刷新回复的评论id
            if (commentInputDialog == null) {
                commentInputDialog = new CommentPopupWindow(this, rootLayout);
                commentInputDialog.setListener(new CommentPopupWindow.CommentListener() {
                    @Override
                    public void onPictureRequested() {
                        // Asking for pictures discards any recorded voice, because sendComment
                        // adds pictures only while voiceData is empty.
                        voiceData = "";
                        pickImage();
                    }

                    @Override
                    public void onVoiceRecorded(String voiceFilePath) {
                        loadingHelper.showWithMessage("数据提交中...");
                        // prepareVoice fills voiceData before returning; if it is still empty, the
                        // file could not be read and nothing is sent.
                        prepareVoice(voiceFilePath);
                        if (StringUtils.isEmpty(voiceData)) { // 语音读取失败
                            loadingHelper.cancelDialog();
                            StringUtils.showToast("语音读取失败");
                            return;
                        }
                        sendComment("", ForumDetialActivity.this.replyToId, ""); // 上传时清空内容和地址
                    }

                    @Override
                    public void onCommentSent(String comment, String address) {
                        // The text path needs text; empty input only shows a toast and sends
                        // nothing.
                        if (StringUtils.isEmpty(comment)) {
                            StringUtils.showToast("请输入评论内容");
                        } else {
                            loadingHelper.showWithMessage("数据提交中...");
                            voiceData = ""; // 上传时清空语音数据
                            sendComment(comment, ForumDetialActivity.this.replyToId, address);
                        }
                    }
                });
                commentInputDialog.show();
            } else {
                // On reuse the a_2 fields are reset and the popup gets the emptied a_2.f, so
                // pictures from an earlier comment are not shown again.
                a_2.c.clear();
                a_2.f.clear();
                a_2.a = 0;
                commentInputDialog.setImages(a_2.f);
                commentInputDialog.show();
            }
        }
    }

    // 点赞
    void clickZan() {
        // The request toggles the like; the handler changes the icon only after the server
        // confirms.
        if (loggedIn) {
            loadingHelper.showWithMessage("数据提交中...");
            requestZan();
        } else {
            LoginActivity_.intent(this).start();
        }
    }

    // 弹出评论框，评论主贴
    void showCommentInput() {
        if (!loggedIn) { // 如果未登录
            LoginActivity_.intent(this).start();
        } else {
            // An empty reply id makes the comment target the post rather than another comment.
            this.replyToId = "";
            if (commentInputDialog == null) {
                commentInputDialog = new CommentPopupWindow(this, rootLayout);
                commentInputDialog.setListener(new CommentPopupWindow.CommentListener() {
                    @Override
                    public void onPictureRequested() {
                        voiceData = "";
                        pickImage();
                    }

                    @Override
                    public void onVoiceRecorded(String voiceFilePath) {
                        loadingHelper.showWithMessage("数据提交中...");
                        prepareVoice(voiceFilePath);
                        if (StringUtils.isEmpty(voiceData)) { // 语音读取失败
                            loadingHelper.cancelDialog();
                            StringUtils.showToast("语音读取失败");
                            return;
                        }
                        sendComment("", ForumDetialActivity.this.replyToId, ""); // 上传时清空内容和地址
                    }

                    @Override
                    public void onCommentSent(String comment, String address) {
                        if (StringUtils.isEmpty(comment)) {
                            StringUtils.showToast("请输入评论内容");
                        } else {
                            loadingHelper.showWithMessage("数据提交中...");
                            voiceData = ""; // 上传时清空语音数据
                            sendComment(comment, ForumDetialActivity.this.replyToId, address);
                        }
                    }
                });
                commentInputDialog.show();
            } else {
                a_2.c.clear();
                a_2.f.clear();
                a_2.a = 0;
                commentInputDialog.setImages(a_2.f);
                commentInputDialog.show();
            }
        }
    }

    // ---------------- 发送评论 ---------------- //

    /**
     * @param comment   评论内容
     * @param commentId 回复评论id
     * @param address   位置
     */
    void sendComment(String comment, String commentId, String address) {
        // Both lists are rebuilt for each send. A picture adds one entry to each list only after
        // it encodes fully, so index i in one list matches index i in the other.
        picBase64List = new ArrayList<>();
        picFormatList = new ArrayList<>();

        if (StringUtils.isEmpty(voiceData)) { // 没有语音时才上传图片
            // Each path in a_2.f goes through a_2.a, gets the shuiyin drawable added by
            // WatermarkUtil at offsets 10, 10, is compressed as JPEG at quality 60 and is
            // Base64-encoded.
            for (int i = 0; i < a_2.f.size(); i++) {
                ArrayList<String> temp = new ArrayList<>();
                try {
                    Bitmap bitmap = a_2.a(a_2.f.get(i));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shuiyin);
                    bitmap = WatermarkUtil.addWatermark(this, bitmap, watermarkBitmap, 10, 10);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out); // 数值越大越清晰
                    // Base64.DEFAULT wraps lines every 76 characters; readFileBase64 uses the same
                    // flag for voice data.
                    String toServer = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                    picBase64List.add(toServer);
                    picFormatList.add("png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every kind of comment uses this one request. A voice comment has empty Content, Location
        // and picture lists; a text comment has an empty Voice.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("JUDGEMETHOD", "PublishComment");
        paramMap.put("Noteid", noteId); // 帖子id
        paramMap.put("Userid", userInfo.userId); // 用户id
        paramMap.put("Session", userInfo.session); // 会话id
        paramMap.put("Pic", picBase64List);
        paramMap.put("Pic_format", picFormatList);
        paramMap.put("Voice", voiceData);
        paramMap.put("Location", address);
        paramMap.put("Content", comment);
        paramMap.put("Authorid", forumBean.Authorid); // 主贴作者id
        paramMap.put("Commentid", commentId); // 回复评论id
        paramMap.put("Flag", flag);
        Map<String, Object> logMap = new HashMap<>(paramMap);
        logMap.remove("Session"); // 日志中不输出会话id
        Log.i("INFO", "發佈paramMap: " + logMap.toString());
        // The reply comes back to serverDaoRequestListener under the name PublishComment.
        serverDao.ServerRequestCallback(paramMap, this);
    }

    // ---------------- 轮播图 ---------------- //

    // 初始化轮播图
    private void initBanner() {
        // Example: a width of 1080 gives a 1080×432 banner, two fifths of the width high.
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth * 2.0 / 5.0));

        TagLogger.getInstance("INFO").info("screenWidth:--" + screenWidth);
        bannerContainer.setLayoutParams(param);

        // Starts empty; showBanners supplies the real list right after.
        bannerList = new ArrayList<>();
        bannerView = new BannerView(this, bannerList, this);
        bannerView.setShowOrClose(1 != viewMode);
        bannerContainer.addView(bannerView);

        bannerContainer.setFocusable(true);
        bannerContainer.setFocusableInTouchMode(true);
        bannerContainer.requestFocus();
    }

    // 打开网页
    private void openInBrowser(String UrlSt, String title) {
        // Tries the stock browser activity first. If it is not installed, the component is cleared
        // so any app that handles ACTION_VIEW for the URL can open it.
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse(UrlSt));
        it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            it.setComponent(null);
            startActivity(it);
        }
    }

    /**
     * When the system says an explanation is due, a dialog is shown first and the permission is
     * requested only if the user confirms; cancel does nothing. Otherwise the request goes out at
     * once.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // 需要先向用户解释
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() { // 确认
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ForumDetialActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    // 选择图片，没有读取存储权限时先申请
    private void pickImage() {
        TagLogger.getInstance("INFO").info("pickImage");
        // 0 is PackageManager.PERMISSION_GRANTED, so any other value requests the permission with
        // code 101, and the picker is not opened in that call.
        if (Build.VERSION.SDK_INT >= 16
                && ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            requestPermission("android.permission.READ_EXTERNAL_STORAGE",
                    getString(R.string.mis_permission_rationale), 101);
        } else {
            TagLogger.getInstance("INFO").info("pickImage--1--");
            // Allows up to five pictures plus a camera option, preselects a_2.f, and returns its
            // result under request code 2.
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(true);
            selector.count(5);
            selector.multi();
            selector.origin(a_2.f);
            selector.start(this, 2);
        }
    }

    // 展示图像
    private void showBanners(List<Map<String, Object>> picList) {
        // Replaces the list on each call rather than appending to it.
        bannerList = new ArrayList<>();
        for (Map<String, Object> object : picList) {
            BannerBean temp = new BannerBean();
            // Each entry's image URL is the "Pic" value of the first map in that entry's own "Pic"
            // list; an empty list there throws.
            temp.imageUrl = String.valueOf(((Map<String, Object>) ((ArrayList<Map<String, Object>>) object.get("Pic")).get(0)).get("Pic"));
            temp.skipUrl = String.valueOf(object.get("Scrollurl"));
            temp.type = String.valueOf(object.get("Scrolltypeflag"));
            temp.num = String.valueOf(object.get("Scrollclicknum"));
            temp.title = String.valueOf(object.get("Scrollfroms"));
            temp.lunbo_id = String.valueOf(object.get("lunbo_id"));
            temp.time = String.valueOf(object.get("Scrolltime"));
            bannerList.add(temp);
        }

        bannerView.setbeanList(bannerList);
        // The first banner's Scrolltime is passed to setFixedRate for the whole strip;
        // Integer.valueOf throws NumberFormatException if the value is not numeric.
        if (bannerList.size() > 0 && !StringUtils.isEmpty(bannerList.get(0).time))
            bannerView.setFixedRate(Integer.valueOf(bannerList.get(0).time));
        // initView runs after the list and the rate are set, so it builds with both.
        bannerView.initView();
    }

    // 展示批复详情
    private void showNoteDetail(Map<String, Object> noteMap) {
        // The level is fixed at "1"; every other field comes from the reply, and String.valueOf
        // turns a missing key into the text "null".
        forumBean.authorLevel = "1";
        forumBean.authorName = String.valueOf(noteMap.get("Author"));
        forumBean.authorPic = String.valueOf(noteMap.get("Authorpic"));
        forumBean.Authorid = String.valueOf(noteMap.get("Authorid"));
        forumBean.publishTime = String.valueOf(noteMap.get("Buildtime"));
        forumBean.readingQuantity = String.valueOf(noteMap.get("Browse_num"));
        forumBean.title = String.valueOf(noteMap.get("Title"));
        forumBean.content = String.valueOf(noteMap.get("Content"));
        forumBean.zanNum = String.valueOf(noteMap.get("Zan_num"));
        forumBean.commentNum = String.valueOf(noteMap.get("Judge_num"));
        forumBean.shareNum = String.valueOf(noteMap.get("Share_num"));
        forumBean.voice = String.valueOf(noteMap.get("Voice"));
        headerTitle.setText(forumBean.title);
        topReadCount.setText(forumBean.readingQuantity + "阅读");

        ArrayList<Map<String, Object>> pictureMap = (ArrayList<Map<String, Object>>) noteMap.get("Pic");
        // The picture list is cleared before it is refilled, so a repeated detail reply does not
        // add URLs twice.
        forumBean.pictures.clear();
        for (Map<String, Object> object : pictureMap) {
            forumBean.pictures.add(String.valueOf(object.get("Pic")));
        }

        ArrayList<String> videoUrl = (ArrayList<String>) noteMap.get("Video");
        // Only the first video URL is used. A missing or empty list gives "", which setupVideo
        // treats as no video.
        forumBean.video = videoUrl != null && videoUrl.size() > 0 ? videoUrl.get(0) : ""; // 获取视频地址

        forumBean.id = String.valueOf(noteMap.get("Noteid"));
        zanState = String.valueOf(noteMap.get("Zan_state"));
        // Only the liked state changes the icon here; otherwise the layout's default stays.
        if ("Y".equals(zanState)) { // 已赞
            zanIcon.setImageResource(R.drawable.zan023x);
            zanCountView.setTextColor(getResources().getColor(R.color.purple));
        }

        ImageLoader.getInstance(this).load(forumBean.authorPic, authorAvatar);
        authorNameView.setText(StringUtils.isEmpty(forumBean.authorName) ? "未知" : forumBean.authorName);
        authorLevelView.setText(forumBean.authorLevel);
        readCountView.setText(forumBean.readingQuantity + "阅读");
        publishTimeView.setText(forumBean.publishTime);
        noteTitle.setText(forumBean.title);
        contentView.setText(forumBean.content);

        // Pictures, video and voice are set up from forumBean, so these calls must come after it
        // is filled.
        showPictures();
        setupVideo();
        setupVoice();

        // Comments load only after the detail, starting from the current pageNum (1 on first
        // load).
        commentList.clear();
        requestComments(); // 评论请求

        bannerContainer.setFocusable(true);
        bannerContainer.setFocusableInTouchMode(true);
        bannerContainer.requestFocus();
    }

    /**
     * Appends one page of comments. A non-empty page is turned into CommentBeans, and commentList
     * goes to the adapter. A null or empty page undoes onRefresh's increment, e.g. 3 back to 2.
     */
    private void showComments(List<Map<String, Object>> commentDetail) {
        if (commentDetail != null && commentDetail.size() > 0) {
            for (Map<String, Object> object : commentDetail) {
                CommentBean temp = new CommentBean();
                temp.content = String.valueOf(object.get("Content"));
                temp.imgUrl = String.valueOf(object.get("Headpicture"));
                temp.level = String.valueOf(object.get("Level"));
                // Blank nicknames are shown as "未知".
                temp.name = StringUtils.isEmpty(String.valueOf(object.get("Nick_name"))) ? "未知" : String.valueOf(object.get("Nick_name"));
                temp.time = String.valueOf(object.get("Judgetime"));
                temp.noteId = String.valueOf(object.get("Noteid"));
                temp.commentFlag = String.valueOf(object.get("Commentflag"));
                temp.useriPid = String.valueOf(object.get("Useri_pid"));
                temp.id = String.valueOf(object.get("Commentid"));
                temp.location = String.valueOf(object.get("Location"));
                temp.soundUrl = String.valueOf(object.get("Voice"));
                temp.picList = new ArrayList<>();
                List<Map<String, Object>> picList = (List<Map<String, Object>>) object.get("Pic");
                for (Map<String, Object> object1 : picList) temp.picList.add(String.valueOf(object1.get("Pic")));

                List<Map<String, Object>> commentu = (List<Map<String, Object>>) object.get("Commentuser");
                // A non-empty Commentuser list marks the comment as having a reply. The loop
                // writes the same three fields on every pass, so they end up holding the last
                // entry.
                if (commentu != null && !commentu.isEmpty()) {
                    temp.isSecond = true;
                    for (int i = 0; i < commentu.size(); i++) {
                        temp.nickname = String.valueOf(commentu.get(i).get("Nick_name")); // 回复人昵称
                        temp.secondTime = String.valueOf(commentu.get(i).get("Judgetime"));
                        temp.secondContent = String.valueOf(commentu.get(i).get("Content"));
                    }
                } else {
                    temp.isSecond = false;
                }
                commentList.add(temp);
            }

            // The adapter gets the same list object, so later clear() and add() calls become
            // visible after notifyDataSetChanged.
            commentAdapter.items = commentList;
            commentAdapter.notifyDataSetChanged();
        } else {
            pageNum--; // 没有更多评论
        }
    }

    /**
     * 展示文章图片
     */
    private void showPictures() {
        // Each picture view gets its index as its id, and the click handler reads it back as the
        // pager's start position; e.g. tapping the third picture opens the pager at 2.
        for (int i = 0; i < forumBean.pictures.size(); i++) {
            View v = inflater.inflate(R.layout.item_imageview, null);

            ImageView imageView = (ImageView) v.findViewById(R.id.item_img);
            imageView.setId(i);
            ImageLoader.getInstance(this).loadFitWidth(forumBean.pictures.get(i), R.drawable.empty_photo, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePagerActivity_.createIntentBuilder(ForumDetialActivity.this)
                            .setPagerPosition(v.getId())
                            .setImageType(100).setResIds(forumBean.pictures).start();
                }
            });

            picContainer.addView(v);
        }
    }

    /**
     * Sizes the video box to the screen width minus 24 dp, at 16:9. Example: a width of 1080 px at
     * density 3 gives 1080−72 = 1008 wide and 9×1008/16 = 567 high.
     */
    private void setupVideo() {
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        setViewSize(videoContainer, (int) (1 * (screenWidth - DisplayUtil.dp2px(this, 24)) * 1.0f),
                (int) (9 * (screenWidth - DisplayUtil.dp2px(this, 24)) * 1.0f / 16));
        if (!StringUtils.isEmpty(forumBean.video)) { // 有视频
            videoContainer.setVisibility(View.VISIBLE);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // replace puts a fresh VideoFragment2_ into R.id.video_layout and drops any earlier
            // fragment there.
            ft.replace(R.id.video_layout, VideoFragment2_.builder().setPathUrl(forumBean.video).build());
            ft.commit();
        } else { // 无视频
            videoContainer.setVisibility(View.GONE);
        }
        showContent();
    }

    private void setupVoice() {
        // Only the icon's visibility depends on the voice URL; playback starts from
        // togglePlayVoice.
        if (StringUtils.isEmpty(forumBean.voice))
            voiceIcon.setVisibility(View.GONE);
        else
            voiceIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the recorded file through SounderFileUtil and stores its Base64 text in voiceData.
     * Any exception, a missing file included, leaves voiceData empty, which the popup callbacks
     * report as a read failure.
     */
    private void prepareVoice(final String voicePath) {
        voiceFilePath = SounderFileUtil.getSounderFilePath(voicePath);

        File file = new File(voiceFilePath);
        try {
            voiceData = readFileBase64(file);
        } catch (Exception e) {
            voiceData = "";
            e.printStackTrace();
        }
    }

    // 读取文件并转为Base64字符串
    public String readFileBase64(File file) throws Exception {
        // The whole file is held in memory twice, as bytes and as Base64 text, so memory use grows
        // with the length of the recording.
        int length = (int) file.length();
        FileInputStream inputStream = new FileInputStream(file);
        byte[] buffer = new byte[length];
        inputStream.read(buffer);
        inputStream.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Handles the picker result. On RESULT_OK the a_2 fields are reset and a_2.f is replaced by
     * the "select_result" path list, which the popup then shows; any other result keeps the
     * earlier selection.
     */
    void onPicturesPicked(int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            a_2.c.clear();
            a_2.f.clear();
            a_2.a = 0;
            a_2.f = intent.getStringArrayListExtra("select_result"); // 获取上传的图片路径列表
            TagLogger.getInstance("").info(a_2.f.toString());
            commentInputDialog.setImages(a_2.f);
        }
    }

    // 语音准备完成，开始播放动画
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs when the player is ready: it hides the spinner that togglePlayVoice showed and
        // starts the frame animation on the voice icon.
        TagLogger.getInstance("INFO").info("onPrepared");
        voiceProgress.setVisibility(View.GONE);
        voiceIcon.setImageResource(R.anim.playanimation);
        voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
        voiceAnimation.start();
    }

//    ================= 回调监听 =================

    // 录音播放完后调用
    @Override
    public void onCompletion(MediaPlayer mp) {
        TagLogger.getInstance("INFO").info("onCompletion");
        // Fetches the drawable again because the icon holds the animation set in onPrepared; after
        // stopping it, the icon goes back to yuyin_icon_30.
        voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
        voiceAnimation.stop();
        voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.yuyin_icon_30));
    }

    // 缓冲进度
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        TagLogger.getInstance("INFO").info("onBufferingUpdate--1");
    }

    // 轮播图点击
    @Override
    public void onBannerClick(int position, BannerBean banner) {
        // Banner taps are ignored unless viewMode is 0.
        if (viewMode == 0) { // 如果是正常情况下
            // Type "1" opens another post detail, using the banner's skipUrl as the post id and
            // started with type 1, unless that id is this post.
            if ("1".equals(banner.type) && !StringUtils.isEmpty(banner.skipUrl) && !banner.skipUrl.equalsIgnoreCase(forumBean.id))
                ForumDetialActivity_.builder(this).withForumId(banner.skipUrl).withAdId(banner.lunbo_id).withType(1).start();
            else if ("0".equals(banner.type)) {
                TagLogger.getInstance("").info(banner.skipUrl);
                if ((banner.skipUrl != null) && (banner.skipUrl.contains("http://") || banner.skipUrl.contains("https://")))
                    openInBrowser(banner.skipUrl, banner.title); // 以网页形式打开
                else {
                    openInBrowser("http://" + banner.skipUrl, banner.title);
                    StringUtils.showToast("地址错误！");
                }
            }
            // Each tap in viewMode 0 is reported with the banner's lunbo_id, whatever its type.
            requestBanner(banner.lunbo_id); // 轮播图访问
        }
    }

    /**
     * 上拉加载
     *
     * @param refreshView
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull at the bottom asks for the next page; the failure paths lower pageNum again.
        pageNum++;
        requestComments();
    }

    @Override
    protected void onRefresh() {
    }

    // ---------------- 数据请求 ---------------- //

    void addFriend(String friendId) {
        // Uses lower-case keys, unlike the comment requests. Both reply outcomes close the dialog
        // and show ErrorMessage through code 2.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("JUDGEMETHOD", "AddFriend");
        paramMap.put("userid", userInfo.userId);
        paramMap.put("session", userInfo.session);
        paramMap.put("friend_userid", friendId);
        Map<String, Object> logMap = new HashMap<>(paramMap);
        logMap.remove("session"); // 日志中不输出会话id
        TagLogger.getInstance("INFO").info(logMap.toString());
        serverDao.ServerRequestCallback(paramMap, this);
    }

    /**
     * Reports a banner tap with no session attached.
     */
    void requestBanner(String lunboId) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("JUDGEMETHOD", "LunBo");
        paramMap.put("lunbo_id", lunboId);
        paramMap.put("userid", userInfo.userId);
        serverDao.ServerRequestCallback(paramMap, this);
    }

    void requestScrollPics() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("JUDGEMETHOD", "ScrollPicAndGoods");
        // Flag "3" and the section id select the banner set; Adid is added only in viewMode 1.
        paramMap.put("Flag", "3");
        paramMap.put("Section_id", sectionId);
        if (viewMode == 1)
            paramMap.put("Adid", adId);
        serverDao.ServerRequestCallback(paramMap, this);
    }

    void requestComments() { // 获取批复评论
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("JUDGEMETHOD", "NoteComment");
        paramMap.put("Noteid", noteId);
        paramMap.put("Pagenum", "" + pageNum); // 第几页，从一开始
        // Page size is fixed at 10.
        paramMap.put("Commentnum", "10");
        paramMap.put("Flag", flag);
        TagLogger.getInstance("INFO").info("" + paramMap.toString());
        serverDao.ServerRequestCallback(paramMap, this);
    }

    // 获取批复详细内容
    void requestNoteDetail() {
        // Runs from initViews right after forumBean is created, so Authorid carries the new bean's
        // default.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("JUDGEMETHOD", "NoteDetailInfomation");
        paramMap.put("Noteid", noteId); // 帖子id
        paramMap.put("Authorid", forumBean.Authorid); // 作者id
        paramMap.put("Userid", userInfo.userId);
        TagLogger.getInstance("INFO").info("" + paramMap.toString());
        serverDao.ServerRequestCallback(paramMap, this);
    }

    void requestZan() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("JUDGEMETHOD", "DidOrCancelZan");
        paramMap.put("Noteid", noteId);
        paramMap.put("Userid", userInfo.userId);
        paramMap.put("Session", userInfo.session);
        Map<String, Object> logMap = new HashMap<>(paramMap);
        logMap.remove("Session"); // 日志中不输出会话id
        TagLogger.getInstance("INFO").info("" + logMap.toString());
        serverDao.ServerRequestCallback(paramMap, this);
    }

    @Override
    public void onBackPressed() {
        if (!JCVideoPlayer.backPress())
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The a_2 fields are static, so clearing them here keeps this screen's picture selection
        // from carrying over to the next screen that uses them.
        a_2.c.clear();
        a_2.f.clear();
        a_2.a = 0;

        // Stops voice playback only if it is playing, then cancels the BackgroundExecutor tasks
        // registered under five request names.
        if (voicePlayer != null && voicePlayer.mediaPlayer != null && voicePlayer.mediaPlayer.isPlaying()) {
            voicePlayer.stop();
        }

        BackgroundExecutor.cancelAll("NoteDetailInfomation", true);
        BackgroundExecutor.cancelAll("NoteComment", true);
        BackgroundExecutor.cancelAll("DidOrCancelZan", true);
        BackgroundExecutor.cancelAll("PublishComment", true);
        BackgroundExecutor.cancelAll("AddFriend", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every JCVideoPlayer whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loggedIn = (Boolean) PrefsHelper.get("other", "login_flag", 2);
    }

    // 关闭本页面
    void closePage() {
        this.finish();
    }

    // 点击语音播放按钮
    void togglePlayVoice() {
        // A playing clip is stopped and the icon is set to R.drawable.voice; onCompletion uses
        // yuyin_icon_30 instead.
        if (voicePlayer != null && voicePlayer.mediaPlayer != null && voicePlayer.mediaPlayer.isPlaying()) {
            voicePlayer.stop();
            voiceProgress.setVisibility(View.GONE);
            voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
            voiceAnimation.stop();
            voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.voice));
        } else {
            // Each new playback releases the earlier player, even one still preparing, and creates
            // a new VoicePlayer, with this activity receiving its callbacks.
            if (voicePlayer != null && voicePlayer.mediaPlayer != null) {
                voicePlayer.mediaPlayer.release();
            }
            voicePlayer = new VoicePlayer(this);
            voicePlayer.play(forumBean.voice);
            // The spinner stays until onPrepared hides it.
            voiceProgress.setVisibility(View.VISIBLE);
        }
    }

    void share() {
        // Shares the first picture if there is one, together with the post's title and content.
        ShareModel shareModel = new ShareModel();
        if (forumBean.pictures != null && forumBean.pictures.size() > 0)
            shareModel.setImageUrl(forumBean.pictures.get(0));
        shareModel.setTitle(forumBean.title);
        shareModel.setText(forumBean.content);
        ShareHelper.showShareDialog(this, null, false, shareModel);
    }

    @Override
    public void serverDaoRequestListener(Map<String, Object> result, String requestName, int strI) {
        TagLogger.getInstance("serverDaoRequestListener：--" + requestName).info(result.toString());
        Message msg = handler.obtainMessage();
        if (strI == 1 || strI == 2) { // 连接错误或者异常
            // Undoes the load-more increment so the same page is requested next time.
            if ("NoteComment".equals(requestName)) pageNum--;
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        } else {
            if ("NoteDetailInfomation".equals(requestName)) {
                if ("0000".equals(result.get("ErrorCode"))) {
                    msg.what = 1001;
                } else {
                    msg.what = 1;
                }
            } else if ("NoteComment".equals(requestName)) {
                if ("0000".equals(result.get("ErrorCode"))) {
                    msg.what = 1002;
                } else {
                    pageNum--; // 不存在
                    // 1003 has no handler case, so it only ends the pull and dismisses the dialog.
                    msg.what = 1003;
                }
            } else if ("DidOrCancelZan".equals(requestName)) { // 点赞请求
                if ("0000".equals(result.get("ErrorCode"))) {
                    msg.what = 1004;
                } else {
                    loadingHelper.cancelDialog();
                    msg.what = 2;
                }
            } else if ("PublishComment".equals(requestName)) { // 发表评论请求
                if ("0000".equals(result.get("ErrorCode"))) {
                    msg.what = 1005;
                } else {
                    loadingHelper.cancelDialog();
                    msg.what = 2;
                }
            } else if ("ScrollPicAndGoods".equals(requestName)) { // 轮播图
                if ("0000".equals(result.get("ErrorCode"))) {
                    msg.what = 1006;
                } else {
                    loadingHelper.cancelDialog();
                    msg.what = 2;
                }
            } else if ("AddFriend".equals(requestName)) { // 添加好友
                if ("0000".equals(result.get("ErrorCode"))) {
                    loadingHelper.cancelDialog();
                    msg.what = 2;
                } else {
                    loadingHelper.cancelDialog();
                    msg.what = 2;
                }
            } else if ("LunBo".equals(requestName)) {
                // No case handles 1111; the handler still ends the pull and dismisses the dialog.
                msg.what = 1111;
            }
            // Unknown request names leave msg.what at 0, which also falls into the default case.
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's Looper and its
     * messages run there.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            // Every message ends a pending pull and dismisses the loading dialog, so failures also
            // release the UI.
            refreshScrollView.onRefreshComplete();
            loadingHelper.dismissDialog();

            switch (msg.what) {
                case 1: { // 错误信息
                    if (map != null) {
                        String error = String.valueOf(map.get("ErrorMessage"));
                        showError(error);
                    }
                    break;
                }
                case 2: { // 错误信息
                    if (map != null) StringUtils.showToast(String.valueOf(map.get("ErrorMessage")));
                    break;
                }
                case 1001: { // 获取批复详情
                    if (map != null) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("Notedetail");
                        // Only the first Notedetail entry is shown.
                        showNoteDetail(list.get(0));
                    }
                    break;
                }
                case 1002: { // 获取批复评论
                    if (map != null) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("NoteCo");
                        Log.i("INFO", "getplate: " + list);
                        showComments(list);
                    }
                    break;
                }
                case 1004: { // 点赞状态切换
                    if (map != null) {
                        // The reply only confirms the toggle; the new state comes from the
                        // previous zanState, e.g. "Y" → "N" with the plain icon and the content
                        // colour.
                        if ("Y".equals(zanState)) {
                            zanIcon.setImageResource(R.drawable.zan013x);
                            zanCountView.setTextColor(getResources().getColor(R.color.content));
                            zanState = "N";
                        } else {
                            zanIcon.setImageResource(R.drawable.zan023x);
                            zanCountView.setTextColor(getResources().getColor(R.color.purple));
                            zanState = "Y";
                        }
                        StringUtils.showToast(String.valueOf(map.get("ErrorMessage")));
                    }
                    break;
                }
                case 1005: { // 发表评论
                    if (map != null) {
                        a_2.c.clear();
                        a_2.f.clear();
                        a_2.a = 0;

                        // Reloads comments from page 1, so the new comment appears in the server's
                        // order instead of being appended locally.
                        commentList.clear();
                        commentInputDialog.setImages(a_2.f);
                        loadingHelper.cancelDialog();

                        commentList.clear();
                        pageNum = 1;
                        requestComments(); // 刷新评论
                    }
                    break;
                }
                case 1006: { // 轮播图
                    if (map != null) {
                        List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("Scrollpiclist");
                        // A BannerView is built only when the list has pictures; an empty list
                        // leaves bannerContainer without one.
                        if (data != null && !data.isEmpty()) {
                            initBanner();
                            showBanners(data);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
