/*
 * Shows one forum dossier document, with its body, attached files, pictures and a paged comment
 * list, and lets a logged-in user post text, picture or voice comments and reply to them. Every
 * server call goes through ServerDao with this activity as listener. serverDaoRequestListener
 * turns the method name and ErrorCode into a message code, and handleMessage applies that code to
 * the views. pageNum is shared by pull-up loading, the result callback and bindComments, and the
 * last two roll it back when a page fails or comes back empty. The comment flow reads and resets
 * static fields of a_2 that are also handed to the image picker. initViews needs document, the
 * views, serverDao and loadingDialog already set.
 */
package com.renranor.asforum.forum;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.CommentAdapter2;
import com.renranor.asforum.adapter.FileListAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.CommentBean;
import com.renranor.asforum.bean.DocumentBean;
import com.renranor.asforum.bean.FileBean;
import com.renranor.asforum.callback.StringCallback;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.emoji.FileDownloader;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.emoji.SounderFileUtil;
import com.renranor.asforum.emoji.WatermarkUtil;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.forum.file.FileFragment2;
import com.renranor.asforum.popup.CommentPopupWindow;
import com.renranor.asforum.popup.ListPopup;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.view.LoginActivity_;
import com.zhl.library.handler.KeyboardHelper;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.HtmlImageGetter;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollListView;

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
 * Also acts as the pull-to-refresh listener, the StringCallback that CommentAdapter2 uses to start
 * a reply, and the ServerDao result listener.
 */
public class FolderDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView>, StringCallback, IServerDaoRequestListener {

    DocumentBean document;
    String extraText;

    FrameLayout popupAnchor;
    TextView titleView, contentView, richContentView, timeView,nameView;
    ImageView headImage;
    LinearLayout richLayout, plainLayout, fileLayout, picLayout;
    NoScrollListView fileList;
    PullToRefreshScrollView refreshView;
    EditText commentEdit;
    TextView hintView;
    LinearLayout bottomLayout;
    NoScrollListView commentList;

    ServerDao serverDao;
    UserInfoEntity userInfo;

    LoadingDialog loadingDialog;
    private FileListAdapter fileAdapter;
    private CommentAdapter2 commentAdapter;
    private ArrayList<CommentBean> comments;
    /**
     * One-based page of comments last requested. It is raised before a load and lowered again when
     * that load fails or returns no rows.
     */
    private int pageNum = 1;

    /**
     * Set by recordFileView and read by the view/download popup shown after the DossierRecord
     * request succeeds.
     */
    private FileBean selectedFile;
    private CommentPopupWindow commentPopup;
    /**
     * replyId is "" for a top-level comment, or the id passed to onText for a reply. voiceData
     * holds the Base64 voice file; while it is empty, submitComment sends pictures instead.
     */
    private String replyId = "", voiceData = "";
    /**
     * Parallel lists rebuilt on each submitComment, one entry per picture that encoded without
     * error.
     */
    private ArrayList<String> picBase64List;
    private ArrayList<String> picFormats;
    /**
     * Re-read in onResume, so it reflects a login done in LoginActivity_ once the user comes back.
     */
    private boolean loggedIn;

    private String voicePath;


    /**
     * Created while the activity is constructed, so handleMessage runs on the main thread and view
     * changes happen there whichever thread delivered the server result.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> data = (Map<String, Object>) msg.obj;
            // Every result stops the pull-up spinner, including codes that match no case below. A
            // message whose what was never set keeps 0 and only does this.
            refreshView.onRefreshComplete();
            switch (msg.what) {

                case 1001:
                    loadingDialog.cancelDialog();
                    List<Map<String, Object>> fileList = (List<Map<String, Object>>) data.get("Dossierfilelist");
                    break;

                // Successful NoteComment page: the rows under NoteCo are appended by bindComments.
                case 1002:
                    loadingDialog.cancelDialog();
                    if (data != null) {
                        List<Map<String, Object>> commentList = (List<Map<String, Object>>) data.get("NoteCo");
                        bindComments(commentList);
                    }
                    break;

                // DossierRecord succeeded, so the file is offered for viewing or downloading
                // through selectedFile.
                case 1003:
                    loadingDialog.cancelDialog();

                    final ListPopup popup = new ListPopup(FolderDetailActivity.this, popupAnchor, "选择");
                    ArrayList<String> items = new ArrayList<>();
                    items.add("查看");
                    items.add("下载");
                    popup.setItems(items);
                    popup.setListener(new ListPopup.ListSelectListener() {

                        @Override
                        public void onCancel(View v) {
                        }

                        @Override
                        public void onItemSelected(int position) {
                            switch (position) {
                                case 0:
                                    //使用系统浏览器
                                    String documentURL = selectedFile.fileUrl;
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(documentURL));
                                    // The stock browser is targeted first. If it is missing, the
                                    // component is cleared so the system resolves any app that
                                    // handles the URL, and if none exists the error is only
                                    // logged.
                                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        intent.setComponent(null);
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    break;
                                case 1:
                                    FileDownloader.getInstance(FolderDetailActivity.this).startDownload(selectedFile.fileUrl);//下載文檔
                                    break;
                            }
                        }
                    });
                    break;

                // DossierComment succeeded: the picker state in a_2 and the popup's images are
                // emptied, the list is reset to page 1 and reloaded so the new comment appears.
                case 1005:
                    if (data != null) {
                        me.nereo.multi_image_selector.c.a_2.c.clear();
                        me.nereo.multi_image_selector.c.a_2.f.clear();
                        me.nereo.multi_image_selector.c.a_2.a=0;
                        comments.clear();
                        commentPopup.setImages(me.nereo.multi_image_selector.c.a_2.f);
                        comments.clear();
                        pageNum = 1;
                        loadingDialog.cancelDialog();
                        requestComments();

                    }

                    break;

                // Codes 1 and 2 both read ErrorMessage. Code 1 comes from a failed request status
                // and uses showError, while code 2 comes from a non-"0000" ErrorCode and is only a
                // toast.
                case 1:
                    if (data != null) {
                        String errorMsg = String.valueOf(data.get("ErrorMessage"));
                        showError(errorMsg);
                    }
                    break;

                case 2:
                    if (data != null) {
                        String errorMsg = String.valueOf(data.get("ErrorMessage"));
                        StringUtils.showToast(errorMsg);
                    }
                    break;
            }
        }
    };


    /**
     * Reads the whole file into a buffer sized from its length and returns standard Base64, which
     * inserts line breaks. I/O errors propagate to the caller.
     */
    public static String encodeFileToBase64(File file)
            throws Exception {
        FileInputStream fis = new FileInputStream(file);
        byte[] data = new byte[(int) file.length()];
        fis.read(data);
        fis.close();
        return Base64.encodeToString(data, Base64.DEFAULT);
    }









    /**
     * Shows the rationale dialog first when the system says the user already refused once;
     * otherwise it asks directly. The result arrives with the given requestCode.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(FolderDetailActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }




    /**
     * Turns one page of server rows into CommentBeans appended to comments, which the adapter
     * shares. An empty or null page undoes the pageNum increment, so after a pull from page 1 to 2
     * that returns nothing, pageNum goes back to 1 and the next pull asks for page 2 again.
     */
    private void bindComments(List<Map<String, Object>> commentList) {
        if (commentList != null && commentList.size() > 0) {

            for (Map<String, Object> map : commentList) {
                CommentBean comment = new CommentBean();
                comment.content = String.valueOf(map.get("Content"));
                comment.imgUrl = String.valueOf(map.get("Headpicture"));
                comment.level = String.valueOf(map.get("Level"));
                // String.valueOf turns a missing name into the text "null", so only a blank name
                // falls back to the unknown label.
                comment.name = (StringUtils.isEmpty(String.valueOf(map.get("Nick_name")))) ? "未知" : String.valueOf(map.get("Nick_name"));
                comment.time = String.valueOf(map.get("Judgetime"));
                comment.noteId = String.valueOf(map.get("Noteid"));
                comment.commentFlag =String.valueOf(map.get("Commentflag"));
                comment.useriPid = String.valueOf(map.get("Useri_pid"));
                comment.id=String.valueOf(map.get("Commentid"));
                comment.location = String.valueOf(map.get("Location"));
                comment.soundUrl = String.valueOf(map.get("Voice"));
                comment.enabled = false;

                comment.picList=new ArrayList<>();
                // Each Pic entry's own Pic value is collected into picList.
                List<Map<String, Object>> picMap = (List<Map<String, Object>>) map.get("Pic");
                for (Map<String, Object> map2 : picMap) {
                    comment.picList.add(String.valueOf(map2.get("Pic")));
                }

                // Every reply writes the same three fields, so the comment keeps the last reply's
                // nickname, time and content, and isSecond marks that one exists.
                List<Map<String, Object>> replies = (List<Map<String, Object>>) map.get("Commentuser");
                if (replies != null&&!replies.isEmpty()) {
                    comment.isSecond=true;
                    for (int i = 0; i < replies.size(); i++) {
                        comment.nickname=String.valueOf(replies.get(i).get("Nick_name"));
                        comment.secondTime=String.valueOf(replies.get(i).get("Judgetime"));
                        comment.secondContent=String.valueOf(replies.get(i).get("Content"));
                    }
                }
                else
                    comment.isSecond=false;

                comments.add(comment);
            }

            commentAdapter.items = comments;
            commentAdapter.notifyDataSetChanged();

        } else {
            pageNum--;
        }
    }






    /**
     * Resolves the recorded audio path through SounderFileUtil, keeps it in voicePath and
     * Base64-encodes the file into voiceData. Any failure leaves voiceData empty, which callers
     * treat as a read error.
     */
    private void loadVoiceFile(String url) {

        voicePath=SounderFileUtil.getSounderFilePath(url);
        File file =new File(voicePath);
        try {
            voiceData=encodeFileToBase64(file);
        } catch (Exception e) {
            voiceData="";
            e.printStackTrace();
        }
    }



    /**
     * Each file name becomes a FileBean whose URL is document.url followed by the name, so "base/"
     * and "a.pdf" give "base/a.pdf". The section is hidden when there are no files.
     */
    private void bindFiles() {
        if (document.files != null && document.files.size() > 0) {
            fileLayout.setVisibility(View.VISIBLE);
            ArrayList<FileBean> fileList = new ArrayList<FileBean>();
            for (int i = 0; i < document.files.size(); i++) {
                FileBean file = new FileBean();
                file.fileUrl = document.url + document.files.get(i);
                file.name = document.files.get(i);
                fileList.add(file);
            }

            fileAdapter = new FileListAdapter(this, fileList, R.layout.item_file);
            this.fileList.setAdapter(fileAdapter);

        } else {
            fileLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Appends one image row per picture URL, loaded to fit the width with a placeholder. Rows are
     * added without clearing picLayout, so it runs once per screen.
     */
    private void bindPictures() {
        for (int i = 0; i < document.picfiles.size(); i++) {
            View view = inflater.inflate(R.layout.item_imageview, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_img);
            ImageLoader.getInstance(this).loadFitWidth(document.picfiles.get(i), R.drawable.empty_photo, imageView);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            picLayout.addView(view);
        }
    }


    /**
     * READ_EXTERNAL_STORAGE only exists as a runtime permission from Jelly Bean on, so older
     * devices go straight to the picker.
     */
    private void pickImage() {
        TagLogger.getInstance("INFO").info("pickImage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(FolderDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), 101);
        } else {
            TagLogger.getInstance("INFO").info("pickImage--1--");
            me.nereo.multi_image_selector.MultiImageSelector selector = me.nereo.multi_image_selector.MultiImageSelector.create(this);
            selector.showCamera(true);
            // Up to five images in multi mode with a camera entry, preselecting the current a_2.f
            // list. The result comes back under request code 2.
            selector.count(5);
            selector.multi();
            selector.origin(me.nereo.multi_image_selector.c.a_2.f);
            selector.start(this, 2);
        }
    }





    /**
     * On success the three a_2 fields are reset and f is replaced by the picker's select_result
     * list, which the popup then shows. Cancelling keeps the previous choice.
     */
    void onPickResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            me.nereo.multi_image_selector.c.a_2.c.clear();
            me.nereo.multi_image_selector.c.a_2.f.clear();
            me.nereo.multi_image_selector.c.a_2.a=0;
            me.nereo.multi_image_selector.c.a_2.f = data.getStringArrayListExtra("select_result");
            TagLogger.getInstance("").info(me.nereo.multi_image_selector.c.a_2.f.toString());

            commentPopup.setImages(me.nereo.multi_image_selector.c.a_2.f);
        }
    }


    /**
     * Pull-up asks for the next page. The increment is undone in serverDaoRequestListener or
     * bindComments if that page fails or is empty.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        pageNum++;
        requestComments();
    }


    /**
     * The file must be stored before the request, because the success handler builds its popup
     * from selectedFile.
     */
    void recordFileView(FileBean fileBean) {
        this.selectedFile = fileBean;
        loadingDialog.showWithMessage("加载中...");
        requestFileRecord();
    }







    /**
     * Called from the comment adapter with the id of the comment being replied to. Guests are sent
     * to login instead.
     */
    @Override
    public void onText(String text) {
        if (!loggedIn) {
            LoginActivity_.intent(this).start();
        } else {
            // The popup listener reads the replyId field at send time, so updating it here
            // redirects the existing popup's next comment.
            replyId=text;

            // The popup is built once, and its listener stays the one created here or in
            // openNewComment, whichever ran first; both behave the same.
            if (commentPopup == null) {
                commentPopup = new CommentPopupWindow(this, popupAnchor);
                commentPopup.setListener(new CommentPopupWindow.CommentListener() {

                    @Override
                    public void onPictureRequested() {
                        // Clearing voiceData makes the next submitComment encode the picked
                        // pictures.
                        voiceData="";
                        pickImage();
                    }
                    @Override
                    public void onCommentSent(String content, String location) {
                        if (StringUtils.isEmpty(content)) {
                            StringUtils.showToast("请输入评论内容");
                        } else {
                            loadingDialog.showWithMessage("数据提交中...");
                            voiceData="";
                            submitComment(content,replyId,location);
                        }
                    }

                    @Override
                    public void onVoiceRecorded(String audioPath) {
                        loadingDialog.showWithMessage("数据提交中...");
                        loadVoiceFile(audioPath);
                        // An unreadable recording stops here, so no empty voice comment is sent.
                        if (StringUtils.isEmpty(voiceData)) {
                            loadingDialog.cancelDialog();
                            StringUtils.showToast("语音文件读取失败");
                            return;
                        }
                        submitComment("",replyId,"");
                    }
                });

                commentPopup.show();
            } else
                commentPopup.show();
        }
    }






    /**
     * Sends either a voice comment or a text comment with pictures, never both, because pictures
     * are encoded only while voiceData is empty. The ServerDao result comes back as
     * DossierComment.
     */
    void submitComment(String content,String replyId,String location) {

        picBase64List=new ArrayList<>();
        picFormats=new ArrayList<>();
        if(StringUtils.isEmpty(voiceData)){
            for (int i = 0; i < me.nereo.multi_image_selector.c.a_2.f.size(); i++) {

                ArrayList<String> formatList=new ArrayList<>();

                Bitmap bitmap1 = null;
                try {

                    // Each picture gets the watermark at offset 10,10 and is compressed as JPEG at
                    // quality 60 before Base64 encoding.
                    bitmap1 = me.nereo.multi_image_selector.c.a_2.a(me.nereo.multi_image_selector.c.a_2.f.get(i));
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int quailty = 60;//0-100
                    bitmap1 = WatermarkUtil.addWatermark(this,bitmap1, BitmapFactory.decodeResource(getResources(), R.drawable.shuiyin), 10, 10);
                    bitmap1.compress(Bitmap.CompressFormat.JPEG, quailty, baos);
                    byte[] bytes = baos.toByteArray();
                    String encodeImage = Base64.encodeToString(bytes, Base64.DEFAULT);
                    picBase64List.add(encodeImage);
                    picFormats.add("png");

                } catch (IOException e) {
                    // A picture that fails is skipped; both lists are only appended after encoding
                    // succeeds, so they stay the same length.
                    e.printStackTrace();
                }

            }



        }






        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("JUDGEMETHOD", "DossierComment");
        paramMap.put("Noteid", document.id);
        paramMap.put("Userid", userInfo.userId);
        paramMap.put("Session", userInfo.session);
        paramMap.put("Pic", picBase64List);
        paramMap.put("Pic_format", picFormats);
        paramMap.put("Voice", voiceData);
        paramMap.put("Location", location);
        paramMap.put("Content", content);
        paramMap.put("Authorid", document.nameid);
        paramMap.put("Commentid", replyId);
        paramMap.put("Flag", "2");
        // the session token is left out of the log
        Map<String, Object> logMap = new HashMap<String, Object>(paramMap);
        logMap.remove("Session");
        Log.i("INFO", "發佈paramMap: " + logMap.toString());
        // The reply is handled in serverDaoRequestListener under DossierComment.
        serverDao.ServerRequestCallback(paramMap, this);

    }




    @Override
    protected void onRefresh() {

    }

    /**
     * Builds the document body, files and comments from document and starts loading the first
     * comment page. Pull mode is bottom-only, so refreshing means loading more.
     */
    void initViews() {
        inflater = getLayoutInflater();
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshView.setOnRefreshListener(this);
        refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

        ImageLoader.getInstance(this).load(document.imgUrl, headImage);
        nameView.setText(document.name);

        timeView.setText(document.time);
        Log.i("INFO", "flag: "+document.type );
        Log.i("INFO", "卷宗id; "+document.id );
        // Type "1" renders content as HTML with inline images through HtmlImageGetter. Any other
        // non-empty type shows plain title, text and picture rows, and an empty type leaves both
        // layouts as the XML set them.
        if (!StringUtils.isEmpty(document.type)) {
            if (document.type.equals("1")) {
                richLayout.setVisibility(View.VISIBLE);
                plainLayout.setVisibility(View.GONE);
                Drawable emptyDrawable = getResources().getDrawable(R.drawable.empty_photo);
                Spanned sp_content = Html.fromHtml(document.content, new HtmlImageGetter(richContentView, "/esun_msg", emptyDrawable), null);
                richContentView.setText(sp_content);
            } else {
                richLayout.setVisibility(View.GONE);
                plainLayout.setVisibility(View.VISIBLE);
                titleView.setText(document.title);
                contentView.setText(StringUtils.formatContent(document.content));
                bindPictures();
            }
        }
        bindFiles();

        // The adapter starts without items and is pointed at comments once the first page arrives.
        // comments must exist before requestComments, since bindComments appends to it.
        commentAdapter = new CommentAdapter2(this, null, R.layout.item_forum_comment, this);
        commentList.setAdapter(commentAdapter);
        comments = new ArrayList<>();
        requestComments();
    }





    /**
     * A tap that starts outside the focused field hides the keyboard, and the touch is still
     * passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardHelper.isTouchOutside(v, ev))
                KeyboardHelper.hideViewKeyboard(v);
        }
        return super.dispatchTouchEvent(ev);
    }



    /**
     * Records a file view for File_id set to document.id. Success opens the view/download popup.
     */
    void requestFileRecord() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("JUDGEMETHOD", "DossierRecord");
        paramMap.put("File_id", document.id);
        paramMap.put("Userid", userInfo.userId);
        paramMap.put("Session", userInfo.session);
        serverDao.ServerRequestCallback(paramMap, this);
    }

    /**
     * Requests ten comments of page pageNum for this document.
     */
    void requestComments() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("JUDGEMETHOD", "NoteComment");
        paramMap.put("Noteid", document.id);
        paramMap.put("Pagenum", pageNum + "");
        paramMap.put("Commentnum", "10");
        paramMap.put("Flag", "2");
        Log.i("INFO", "卷宗map " + paramMap.toString());
        serverDao.ServerRequestCallback(paramMap, this);
    }

    /**
     * Same flow as onText, but replyId is cleared so the comment is top-level.
     */
    void openNewComment() {
        if (!loggedIn) {
            LoginActivity_.intent(this).start();
        } else {
            replyId="";

            if (commentPopup == null) {
                commentPopup = new CommentPopupWindow(this, popupAnchor);
                commentPopup.setListener(new CommentPopupWindow.CommentListener() {
                    @Override
                    public void onCommentSent(String content, String location) {
                        if (StringUtils.isEmpty(content)) {
                            StringUtils.showToast("请输入评论内容");
                        } else {
                            loadingDialog.showWithMessage("数据提交中...");
                            voiceData="";
                            submitComment(content,replyId,location);
                        }
                    }

                    @Override
                    public void onPictureRequested() {
                        voiceData="";
                        pickImage();
                    }

                    @Override
                    public void onVoiceRecorded(String audioPath) {
                        loadingDialog.showWithMessage("数据提交中...");
                        loadVoiceFile(audioPath);
                        if (StringUtils.isEmpty(voiceData)) {
                            loadingDialog.cancelDialog();
                            StringUtils.showToast("语音文件读取失败");
                            return;
                        }
                        submitComment("",replyId,"");
                    }
                });

                commentPopup.show();
            } else
                commentPopup.show();
        }
    }






    void closePage() {
        finish();
    }


    /**
     * Replaces the content of mainLayout with a FileFragment2 for the document's URL.
     */
    void showDocumentFragment() {
        FileFragment2 fragment = FileFragment2.newInstance(document.url, "文档");
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.mainLayout, fragment);
        ft.commit();
    }




    /**
     * Resets the a_2 fields so a later screen starts with no picture picked, and cancels
     * background tasks queued under these four ids.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        me.nereo.multi_image_selector.c.a_2.c.clear();
        me.nereo.multi_image_selector.c.a_2.f.clear();
        me.nereo.multi_image_selector.c.a_2.a=0;

        BackgroundExecutor.cancelAll("DossierRecord", true);
        BackgroundExecutor.cancelAll("getFolderDetail", true);
        BackgroundExecutor.cancelAll("NoteComment", true);
        BackgroundExecutor.cancelAll("PublishComment", true);
    }



    @Override
    protected void onResume() {
        super.onResume();
        loggedIn = (Boolean) PrefsHelper.get("other", "login_flag", 2);
    }





    /*************************************************************************************/
    // 网络请求回调函数
    /*************************************************************************************/
    @Override
    public void serverDaoRequestListener(Map<String, Object> resultMap, String strJudgeMethod, int iStatus) {
        // Runs for every ServerDao reply. Status 1 or 2 means the request itself failed; otherwise
        // the method name and ErrorCode "0000" pick the message code.
        TagLogger.getInstance("methodName").info(resultMap.toString());
        Message message = messageHandler.obtainMessage();
        if (iStatus == 1 || iStatus == 2) {
            // A failed comment page undoes the pageNum increment from onRefresh.
            if ("NoteComment".equals(strJudgeMethod)) pageNum--;
            message.what = 1;
            message.obj = resultMap;
            messageHandler.sendMessage(message);
        } else {
            // A DossierDetailList reply without "0000" leaves what at 0, which only stops the
            // spinner.
            if ("DossierDetailList".equals(strJudgeMethod)) {
                if ("0000".equals(resultMap.get("ErrorCode"))) {
                    message.what = 1001;
                }

            } else if ("NoteComment".equals(strJudgeMethod)) {
                if ("0000".equals(resultMap.get("ErrorCode"))) {
                    message.what = 1002;

                } else {
                    pageNum--;
                    message.what = 2;
                }

            } else if ("DossierComment".equals(strJudgeMethod)) {
                if ("0000".equals(resultMap.get("ErrorCode"))) {//发送评论成功
                    message.what = 1005;
                } else {// 评论-失败
                    loadingDialog.cancelDialog();
                    message.what = 2;
                }
            } else if ("DossierRecord".equals(strJudgeMethod)) {
                if ("0000".equals(resultMap.get("ErrorCode"))) {
                    message.what = 1003;
                } else {
                    loadingDialog.cancelDialog();
                    message.what = 2;
                }
            }

            // The full result map goes with every message; handleMessage reads its keys by code.
            message.obj = resultMap;
            messageHandler.sendMessage(message);
        }
    }
}
