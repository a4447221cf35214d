/*
 * Displays one attached file passed in the Intent and lets the user email it to themselves or
 * ignore it. showFileByType picks the display by the file's type. JPG, JPEG and PNG go to a
 * zoomable image view, MP4 to the video player, and MP3 to a play button backed by AudioHelper.
 * Other documents are downloaded through DownloadManager and then rendered by TbsReaderView. A
 * DownloadObserver watching the downloads provider drives updateDownloadProgress, which resizes
 * the progress bar and opens the file once the download succeeds. Email sending first needs an
 * address, taken from preferences, the user-info API, or a dialog that binds it before sending.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.bean.NormalFile;
import com.jalvitro.parent.request.BindEmailApi;
import com.jalvitro.parent.request.IgnoreMessageApi;
import com.jalvitro.parent.request.SendEmailApi;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.request.UserInfoApi;
import com.jalvitro.parent.custom.ZoomImageView;
import com.jalvitro.parent.db.NotificationDao;
import com.jalvitro.parent.util.AudioHelper;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.LoadingPopup;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.videoplayer.MyVideoPlayer;
import com.jalvitro.parent.videoplayer.PlayerController;
import com.jalvitro.parent.videoplayer.PlayerManager;
import com.jalvitro.parent.videoplayer.ScreenModel;
import com.jalvitro.parent.videoplayer.listener.FrameCallback;
import com.jalvitro.parent.api.ApiClient;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 文件信息页
 */
public class FileDetailActivity extends BaseActivity implements TbsReaderView.ReaderCallback, View.OnClickListener {
    // 返回
    private LinearLayout backLayout;

    // 发送至邮箱
    private TextView sendEmailButton;

    // 忽略
    private TextView ignoreButton;

    /**
     * Download panel with type icon, name, progress bar and byte counter; hidden for image, video
     * and audio, and hidden again once the document opens.
     */
    private LinearLayout downloadLayout;
    private ImageView fileIcon;
    private TextView fileNameView;
    private TextView downloadProgressView;
    private TextView downloadBytesView;


    // 文件
    private NormalFile file;
    /**
     * Read from preferences, defaulting to 0; together with noteId and studentId it selects the
     * notification row updated after sending or ignoring.
     */
    private int accountId;
    private int studentId;
    /**
     * noteId, commentId, messageType and studentId come from the Intent and are passed unchanged
     * to the email and ignore requests; noteId is parsed to an int only when messageType is 1.
     */
    private String noteId;
    private String commentId;
    private int messageType;
    // 用户邮箱
    private String email;

    /**
     * Containers for the three inline viewers; showFileByType makes at most one of them visible.
     */
    private RelativeLayout imageLayout;
    private RelativeLayout imageHolder;
    private ProgressBar loadingBar;
    private RelativeLayout videoLayout;
    private MyVideoPlayer videoPlayer;
    private LinearLayout audioLayout;
    private TextView audioFileName;
    private TextView playButton;

    private AndroidUtil displayUtil;
    private ImageLoaderHelper imageLoader;
    /**
     * Created in onCreate and added over the whole root layout; it shows nothing until
     * openDownloadedFile hands it a path.
     */
    private TbsReaderView readerView;
    /**
     * Null until startDownload runs, which is how onPageStop and onPageResume tell whether a
     * download was ever started.
     */
    private DownloadObserver downloadObserver;
    /**
     * Id returned by enqueue; updateDownloadProgress filters the downloads query by it.
     */
    private long downloadId;  // 下载的id
    private DownloadManager downloadManager;

    /**
     * File name with the type appended when it lacks it, e.g. "report" with type "pdf" becomes
     * "report.pdf", while "report.pdf" stays as it is; used both as the download target name and
     * for the existence check.
     */
    private String localFileName;  // 本地文件名，用来判断文件是否存在
    /**
     * Screen width minus 100dp; the progress bar's width is this value scaled by the downloaded
     * fraction.
     */
    private int maxProgressWidth;  // 进度条的最大宽度


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_detail);

        // Account id is needed later for notification updates, so it is read before any request
        // can run.
        accountId = ConfigPrefs.getInt(context, PrefKeys.ACCOUNT_ID, 0);

        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backLayout.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.button_detail));

        sendEmailButton = (TextView) findViewById(R.id.tv_file_detail_send_to_email);
        sendEmailButton.setOnClickListener(this);
        ignoreButton = (TextView) findViewById(R.id.tv_file_detail_send_to_email_ignore);
        ignoreButton.setOnClickListener(this);

        downloadLayout = (LinearLayout) findViewById(R.id.ll_file_detail_download);
        fileIcon = (ImageView) findViewById(R.id.iv_file_detail_icon);
        fileNameView = (TextView) findViewById(R.id.tv_file_detail_filename);
        downloadProgressView = (TextView) findViewById(R.id.tv_file_detail_download_progress);
        downloadBytesView = (TextView) findViewById(R.id.tv_file_detail_download_bytes);

        // The activity itself is the reader callback; the view fills the root layout so a rendered
        // document covers the page.
        readerView = new TbsReaderView(this, this);
        RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.rl_root);
        bodyLayout.addView(readerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        displayUtil = new AndroidUtil();
        // Available width for the progress bar, leaving 100dp for the surrounding layout.
        maxProgressWidth = displayUtil.getScreenWidth(this) - displayUtil.dp2px(getApplicationContext(), 100);

        imageLayout = (RelativeLayout) findViewById(R.id.fl_webview);
        imageHolder = (RelativeLayout) findViewById(R.id.rl_webview);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);

        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        videoPlayer = (MyVideoPlayer) findViewById(R.id.videoplayer);

        audioLayout = (LinearLayout) findViewById(R.id.ll_audio);
        audioFileName = (TextView) findViewById(R.id.tv_audio_filename);
        playButton = (TextView) findViewById(R.id.tv_play);

        imageLoader = new ImageLoaderHelper(this);
        // The loader must be initialised before showFileByType asks it to display an image.
        imageLoader.initImageLoader();

        // Runs last because it uses every view looked up above.
        showFileByType();
    }


    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        // Stops any audio started by the play button and releases the shared video player, since
        // both are singletons that outlive this page.
        AudioHelper.getInstance(getApplicationContext()).stopPlayback();
        PlayerController.getInstance().release();
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        // The reader is stopped and the observer unregistered so no progress callbacks touch the
        // views while the page is stopped; onPageResume registers it again.
        readerView.onStop();
        if (downloadObserver != null) {
            this.getContentResolver().unregisterContentObserver(downloadObserver);
        }

    }


    /**
     * 根据文件类型设置样式，使用现有的文件解析库
     */
    private void showFileByType() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "file" extra leaves file null and the page only logs; the int extras
            // default to 0.
            file = (NormalFile) intent.getSerializableExtra("file");
            noteId = intent.getStringExtra("noteId");
            commentId = intent.getStringExtra("commentId");
            messageType = intent.getIntExtra("messageType", 0);
            studentId = intent.getIntExtra("studentId", 0);

            if (file != null) {
                if (file.fileType != null) {
                    // Media types are matched ignoring case, while the document types further down
                    // are matched with exact lowercase equals, so "PDF" falls through to the
                    // unknown-type branch.
                    if (file.fileType.equalsIgnoreCase("jpg") || file.fileType.equalsIgnoreCase("jpeg") || file.fileType.equalsIgnoreCase("png")) {
                        downloadLayout.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        // The zoom view is created in code and added to the holder; the loading
                        // spinner stays until the loader reports the bitmap.
                        ZoomImageView loadingImage = new ZoomImageView(this);
                        loadingImage.setLayoutParams(layoutParams);
                        loadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageHolder.addView(loadingImage);
                        imageLoader.display(file.url, loadingImage, new ImageLoaderHelper.ImageLoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap, boolean fromMemory) {
                                loadingBar.setVisibility(View.GONE);
                            }
                        });
                        // Returning here skips the download path entirely, so localFileName stays
                        // null for images.
                        return;
                    } else if (file.fileType.equalsIgnoreCase("mp4")) {
                        downloadLayout.setVisibility(View.GONE);
                        videoLayout.setVisibility(View.VISIBLE);

                        if (file.url != null) {
                            String filename;
                            // For URLs on this storage host the name is cut between the last '/'
                            // and the first '?', dropping the query string; e.g. ".../a
                            // b.mp4?sig=x" gives "a b.mp4". Other URLs take everything after the
                            // last '/'.
                            if (file.url.contains("storage.parentapp.example")) {
                                filename = file.url.substring(file.url.lastIndexOf('/') + 1, file.url.indexOf("?"));
                            } else {
                                filename = file.url.substring(file.url.lastIndexOf('/') + 1);
                            }
                            // URLEncoder encodes spaces as '+', so they are turned into %20 for a
                            // path; "a b.mp4" becomes "a%20b.mp4" and is swapped into the URL in
                            // place of the raw name.
                            String urlencode = URLEncoder.encode(filename).replaceAll("\\+", "%20");
                            String url = file.url.replace(filename, urlencode);

                            // The frame callback is left empty; the URL, the false flag and the
                            // file id are handed to the player as they stand.
                            videoPlayer.setVideoWithThumbnail(this, url, new FrameCallback() {
                                @Override
                                public void onFrame(Bitmap bitmap, int duration, int progress) {
                                }
                            }, false, file.fileId);
                        }
                        return;
                    } else if (file.fileType.equalsIgnoreCase("mp3")) {
                        downloadLayout.setVisibility(View.GONE);
                        audioLayout.setVisibility(View.VISIBLE);

                        if (file.fileName != null) {
                            audioFileName.setText(file.fileName);
                        }

                        if (file.url != null) {
                            String filename;
                            // Same name extraction and encoding as the video branch, applied to
                            // the audio URL.
                            if (file.url.contains("storage.parentapp.example")) {
                                filename = file.url.substring(file.url.lastIndexOf('/') + 1, file.url.indexOf("?"));
                            } else {
                                filename = file.url.substring(file.url.lastIndexOf('/') + 1);
                            }
                            String urlencode = URLEncoder.encode(filename).replaceAll("\\+", "%20");
                            final String url = file.url.replace(filename, urlencode);

                            // Each tap calls playAudio. Preparation switches the label to pause,
                            // while error, completion and the helper's stop callback all switch it
                            // back to play.
                            playButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AudioHelper.getInstance(getApplicationContext()).playAudio(getApplicationContext(), url, new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            playButton.setText(getResources().getString(R.string.click_pause));
                                            playButton.setTextColor(Color.parseColor("#ff5555"));
                                        }
                                    }, new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            playButton.setText(getResources().getString(R.string.click_play));
                                            playButton.setTextColor(Color.parseColor("#26C972"));
                                            // Returning true marks the error as handled, so
                                            // MediaPlayer does not also fire the completion
                                            // listener.
                                            return true;
                                        }
                                    }, new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            playButton.setText(getResources().getString(R.string.click_play));
                                            playButton.setTextColor(Color.parseColor("#26C972"));
                                        }
                                    }, new AudioHelper.PlaybackListener() {
                                        @Override
                                        public void onPlayStop() {
                                            playButton.setText(getResources().getString(R.string.click_play));
                                            playButton.setTextColor(Color.parseColor("#26C972"));
                                        }
                                    });
                                }
                            });
                        }
                        return;
                    } else {
                        // Only these document types get an icon and continue to the download path.
                        if ("xlsx".equals(file.fileType) || "xls".equals(file.fileType)) {
                            fileIcon.setImageResource(R.drawable.icon_excel);
                        } else if ("docx".equals(file.fileType) || "doc".equals(file.fileType)) {
                            fileIcon.setImageResource(R.drawable.icon_word);
                        } else if ("pptx".equals(file.fileType) || "ppt".equals(file.fileType)) {
                            fileIcon.setImageResource(R.drawable.icon_ppt);
                        } else if ("pdf".equals(file.fileType)) {
                            fileIcon.setImageResource(R.drawable.icon_pdf);
                        } else if ("txt".equals(file.fileType)) {
                            fileIcon.setImageResource(R.drawable.icon_txt);
                        } else {
                            // Unknown types show the name and a cannot-open toast, then return
                            // without downloading.
                            fileIcon.setImageResource(R.drawable.icon_unknow);
                            if (file.fileName != null) {
                                fileNameView.setText(file.fileName);
                            }
                            ToastManager.getInstance().showShortToast(this, getResources().getString(R.string.can_not_open));
                            return;
                        }
                    }
                }

                // Reached for the listed document types and also when fileType is null, in which
                // case no icon is set.
                if (file.fileName != null) {
                    fileNameView.setText(file.fileName);

                    // With a null type the name is used as is; otherwise the type is appended only
                    // if the name does not already end with it.
                    if (file.fileType == null || file.fileName.endsWith(file.fileType)) {
                        localFileName = file.fileName;
                    } else {
                        localFileName = file.fileName + "." + file.fileType;
                    }

                    if (file.url != null) {
                        LogUtil.log(getClass(), "文件路径为:" + file.url);

                        // A file already in the download directory is opened straight away, so
                        // each file is downloaded at most once per install unless deleted.
                        if (isFileDownloaded()) {
                            openDownloadedFile();
                        } else {
                            startDownload();
                        }
                    } else {
                        LogUtil.log(getClass(), "文件路径为空");
                    }
                } else {
                    LogUtil.log(getClass(), "文件名为空");
                }
            } else {
                LogUtil.log(getClass(), "文件为空");
            }
        }
    }

    /**
     * 打开下载的文件
     */
    private void openDownloadedFile() {
        // Hides the download panel first, so later progress callbacks no longer try to open the
        // file again.
        downloadLayout.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        // The reader gets the downloaded file's path and a temp directory for its own working
        // files.
        bundle.putString("filePath", StoragePaths.getFileDir(this) + localFileName);
        bundle.putString("tempPath", StoragePaths.getTempDir(this));
        // preOpen reports whether the reader can handle this type; without it openFile would be
        // called on a reader that failed to load.
        boolean result = readerView.preOpen(file.fileType, false);
        if (result) {
            readerView.openFile(bundle);
        } else {
            ToastManager.getInstance().showShortToast(this, "解析器加载失败, 请稍后重试");
        }
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // The email is reloaded on every resume so an address stored while away is picked up.
        loadUserEmail(this);
        if (downloadObserver != null && downloadManager != null) {
            // Unregistering before registering keeps the observer from being registered twice when
            // resume follows a resume without a stop.
            getContentResolver().unregisterContentObserver(downloadObserver);
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
            // One immediate query catches progress or completion that happened while the observer
            // was unregistered.
            updateDownloadProgress();
        }
    }

    @Override
    public void reportPageView(Context context) {
        new StatisticsReporter().report(context, "File details page");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                FileDetailActivity.this.finish();
                break;

            case R.id.tv_file_detail_send_to_email:
                // With a known address the file is sent directly; otherwise the dialog collects
                // one, binds it, and then sends.
                if (email != null && !email.equals("")) {
                    // 发送
                    sendFileToEmail(getApplicationContext(), email);
                } else {
                    // 显示填写邮件地址对话框
                    showEmailDialog();
                }
                break;

            case R.id.tv_file_detail_send_to_email_ignore:
                // The ignore request is posted 60ms later on the shared handler instead of running
                // inside the click.
                BaseActivity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ignoreFile();
                    }
                }, 60);

                break;

            default:
                break;
        }
    }


    // 加载用户邮箱
    private void loadUserEmail(Context context) {
        // Preferences are checked first; only an empty stored value triggers a network lookup.
        String localEmail = ConfigPrefs.getString(context, PrefKeys.USER_EMAIL, "");

        if (localEmail.equals("")) {
            UserInfoApi api = new UserInfoApi(context);
            // The token and the current time in seconds accompany the request.
            api.getUserInfo(displayUtil.getToken(context), (int) (System.currentTimeMillis() / 1000), new UserInfoApi.UserInfoCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int responseStatus = json.optInt("responseStatus");

                        if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
                            JSONObject responseData = json.optJSONObject("responseData");
                            // A non-empty userMail is kept only in the field, not written to
                            // preferences; until the response arrives email keeps its previous
                            // value, so a tap in between opens the dialog.
                            String userMail = responseData.optString("userMail");

                            if (userMail != null && !userMail.equals("")) {
                                email = userMail;
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onNoNetwork() {

                }
            });
        } else {
            email = localEmail;
        }
    }

    // 请求发送邮件
    private void requestSendEmail(final Context context, final String email) {
        // Binds the typed address to the account before sending; the empty first argument is
        // passed as it stands.
        BindEmailApi api = new BindEmailApi(context);
        api.bindEmail("", (int) (System.currentTimeMillis() / 1000), displayUtil.getToken(context), email, new BindEmailApi.BindEmailCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int responseStatus = json.optInt("responseStatus");

                    if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
                        // Only a successful bind stores the address, so the next resume finds it
                        // in preferences and skips the dialog.
                        ConfigPrefs.putString(context, PrefKeys.USER_EMAIL, email);
                        sendFileToEmail(getApplicationContext(), email);
                    } else {
                        ToastManager.getInstance().showLongToast(context, ResponseErrorUtil.getErrorMessage(json));
                    }
                } catch (Exception e) {
                    // Any parse failure of the response is reported with the email-format-failed
                    // message.
                    ToastManager.getInstance().showShortToast(FileDetailActivity.this, context.getResources().getString(R.string.email_format_failed));
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onNoNetwork() {
                // No network shows a toast and neither binds nor sends.
                ToastManager.getInstance().showLongToast(context, context.getResources().getString(R.string.no_network));
            }
        });
    }


    @Override
    public void onCallBackAction(Integer integer, Object o, Object o2) {

    }


    /**
     * 显示发送结果（正在发送、发送成功、发送失败)
     * <p>
     * type = 0 正在发送； type = 1 发送成功； type = 2 发送失败
     */
    LoadingPopup sendPopup;

    /**
     * type 0 only attaches a dismiss listener that restores the window alpha to 1.0 and does not
     * call show; types 1 and 2 call show with the type and tip, for success and failure.
     */
    private void showSendResult(int type, String tip, final LoadingPopup sendPopup) {
        if (type == 0) {
            sendPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sendPopup.setWindowAlpha(FileDetailActivity.this, 1.0f);
                }
            });
        } else {
            sendPopup.show(type, tip);
        }
    }


    /**
     * 发送文件到邮箱
     */
    private void sendFileToEmail(final Context context, final String email) {
        final SendEmailApi api = new SendEmailApi(context);
        // Sends the student, note, comment, file id, message type, token, time in seconds and the
        // literal "2" to the email API.
        api.sendEmail(studentId, noteId, commentId, file.fileId, messageType, displayUtil.getToken(context), (int) (System.currentTimeMillis() / 1000), "2", new SendEmailApi.SendEmailCallback() {
            @Override
            public void onStart() {
                // 显示正在发送
                sendPopup = new LoadingPopup(FileDetailActivity.this, context.getResources().getString(R.string.send_to_email_) + email);
                showSendResult(0, null, sendPopup);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int responseStatus = json.optInt("responseStatus");

                    if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {
                        showSendResult(1, context.getResources().getString(R.string.send_success), sendPopup);

                        // For messageType 1 the local notification row gets has_download = 1, and
                        // a broadcast carrying the int noteId lets other screens refresh.
                        if (messageType == 1) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("has_download", 1);
                            new NotificationDao(context).updateNotification(accountId, Integer.parseInt(noteId),
                                    studentId, contentValues);

                            //发送广播
                            Intent intent = new Intent("com.jalvitro.action.download_file");
                            intent.putExtra("noteId", Integer.parseInt(noteId));
                            sendBroadcast(intent);
                        }
                    } else {
                        showSendResult(2, ResponseErrorUtil.getErrorMessage(json), sendPopup);
                    }
                } catch (Exception e) {
                    // Unparseable responses, and exceptions thrown after the success branch began,
                    // both end in the failed state.
                    showSendResult(2, context.getResources().getString(R.string.send_failed), sendPopup);
                }
            }

            @Override
            public void onNoNetwork() {
                ToastManager.getInstance().showLongToast(context, context.getResources().getString(R.string.no_network));
            }
        });
    }


    /**
     * 编写邮件地址
     */
    private void showEmailDialog() {
        // The dialog is built empty, and the inflated layout is installed as the window content
        // after show().
        final AlertDialog emailDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_edit_email, null);
        final EditText emailInput = (EditText) view.findViewById(R.id.et_email);
        View cancelText = view.findViewById(R.id.tv_cancle);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailDialog != null) {
                    emailDialog.dismiss();
                }
            }
        });

        View okText = view.findViewById(R.id.tv_ok);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String input = emailInput.getText().toString();
                // A valid address dismisses the dialog and starts the bind 200ms later; an invalid
                // one shows a toast and keeps the dialog open.
                if (PhoneTextUtil.isEmail(input)) {
                    if (emailDialog != null) {
                        emailDialog.dismiss();
                    }

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestSendEmail(getApplicationContext(), input);
                        }
                    }, 200);
                } else {
                    ToastManager.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.email_format_error));
                }
            }
        });


        emailDialog.setCanceledOnTouchOutside(false);
        // The placeholder EditText is set before show() and then replaced by the custom layout
        // below.
        emailDialog.setView(new EditText(FileDetailActivity.this));
        emailDialog.show();
        // The window exists only after show(), so its content can be swapped only at this point.
        emailDialog.getWindow().setContentView(view);
    }


    /**
     * 判断文件是否已经下载
     */
    private boolean isFileDownloaded() {
        // Checks only that a file with localFileName exists in the file directory, not its size or
        // completeness.
        File file = getLocalFile();
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 获取本地文件
     */
    private File getLocalFile() {
        // Must match where startDownload writes, the "file" folder under the app's external files
        // directory, for the existence check to find finished downloads.
        return new File(StoragePaths.getFileDir(this), localFileName);
    }


    /**
     * 开始下载文件
     */
    private void startDownload() {
        try {
            PackageManager p = getPackageManager();
            // The system downloads provider must be enabled, in its default or explicit state; a
            // missing package throws and lands in the catch below as a cannot-open toast.
            int i = p.getApplicationEnabledSetting("com.android.providers.downloads");
            if (i == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || i == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                String filename;
                if (file.url.contains("storage.parentapp.example")) {
                    // The URL name is extracted and space-encoded the same way as for video and
                    // audio.
                    filename = file.url.substring(file.url.lastIndexOf('/') + 1, file.url.indexOf("?"));
                } else {
                    filename = file.url.substring(file.url.lastIndexOf('/') + 1);
                }
                String urlencode = URLEncoder.encode(filename).replaceAll("\\+", "%20");
                String url = file.url.replace(filename, urlencode);

                // The observer is registered before enqueue so the first change notification is
                // not missed; the Handler is created here, so onChange runs on this thread.
                downloadObserver = new DownloadObserver(new Handler());
                getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);

                // 使用下载管理器下载文件
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // The target name is localFileName, the same name isFileDownloaded checks.
                request.setDestinationInExternalFilesDir(this, "file", localFileName);
                request.allowScanningByMediaScanner();
                // The system notification is hidden; progress is shown only in this page's own
                // bar.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                downloadId = downloadManager.enqueue(request);
            } else {
                // 下载管理器被禁用
                ToastManager.getInstance().showShortToast(getApplicationContext(), "下载管理器被禁用, 无法打开文件");
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "下载文件异常: " + e.getMessage());
            ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.can_not_open));
        }
    }


    /**
     * 更新下载进度
     */
    private void updateDownloadProgress() {
        // Queries only the row for downloadId; with no row the views are left unchanged.
        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                final int downloadedBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                final int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                Log.i("downloadUpdate: ", downloadedBytes + " " + totalBytes + " " + status);
                // 总大小未知时宽度为0；用long计算避免大文件时溢出
                int width = totalBytes > 0 ? (int) ((long) maxProgressWidth * downloadedBytes / totalBytes) : 0;
                // The bar height is fixed at 5dp; only its width tracks progress.
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(width, new AndroidUtil().dp2px(getApplicationContext(), 5));
                downloadProgressView.setLayoutParams(progressParams);

                downloadBytesView.setText("正在下载：" + downloadedBytes + "/" + totalBytes);

                // The visibility check lets only the first successful notification open the file,
                // since openDownloadedFile hides the panel.
                if (DownloadManager.STATUS_SUCCESSFUL == status && downloadLayout.getVisibility() == View.VISIBLE) {
                    if (isFileDownloaded()) {
                        openDownloadedFile();
                    }
                }

            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 忽略消息中的这个文件
     */
    private void ignoreFile() {
        // Sends the token, time in seconds, message type, note, comment and student id, with the
        // numbers as strings.
        new IgnoreMessageApi(context).ignoreMessage(displayUtil.getToken(context), (int) (System.currentTimeMillis() / 1000),
                messageType + "", noteId, commentId, studentId + "", new IgnoreMessageApi.IgnoreCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                                ToastManager.getInstance().showShortToast(context, "...已忽略...");

                                // For messageType 1 the notification row gets ignore_download = 1,
                                // and a broadcast with the int noteId tells other screens.
                                if (messageType == 1) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("ignore_download", 1);
                                    new NotificationDao(context).updateNotification(accountId, Integer.parseInt(noteId),
                                            studentId, contentValues);

                                    //发送广播
                                    Intent intent = new Intent("com.jalvitro.action.ignore_download_file");
                                    intent.putExtra("noteId", Integer.parseInt(noteId));
                                    sendBroadcast(intent);
                                }
                            } else {
                                ToastManager.getInstance().showShortToast(context, "...请稍后重试...");
                            }
                        } catch (Exception e) {
                            // Parse or update failures are only logged; the user sees no message.
                            LogUtil.log(getClass(), e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNoNetwork() {
                        ToastManager.getInstance().showLongToast(context, context.getResources().getString(R.string.no_network));
                    }
                });
    }


    /**
     * 下载进度监听
     */
    private class DownloadObserver extends ContentObserver {
        /**
         * The Handler given here decides the thread onChange runs on; startDownload passes one
         * created on the calling thread.
         */
        private DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Any change under the downloads URI, including other apps' downloads, triggers a
            // query filtered by this page's downloadId.
            updateDownloadProgress();
        }
    }


    @Override
    public void onBackPressed() {
        // In full-screen video, back first returns the player to normal size instead of leaving
        // the page.
        if (PlayerManager.getInstance().getScreenModel() == ScreenModel.MODEL_FULL) {
            PlayerManager.getInstance().getCurrentPlayer().toggleFullScreen(this);
        } else {
            super.onBackPressed();
        }
    }
}
