/*
 * Shows a prefilled class-join screen. initView finds the views, converts 70dp to pixels, then
 * calls bindArguments. bindArguments reads the "args" string array extra, fills in the class name,
 * the teacher name and a rounded header image, and wires the back and join buttons. Tapping join
 * with a non-blank child name starts RelationActivity with request code 14, and onActivityResult
 * reacts to that same code by showing a toast or closing. bindArguments must run after the views
 * and cornerRadius are set, and initView's order of steps guarantees that.
 */
package com.jalvitro.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ImageCompressor;
import com.jalvitro.parent.util.ResourceDownloader;
import com.jalvitro.parent.util.ToastManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class JoinClassAutomaticallyActivity extends BaseActivity {

    private LinearLayout backLayout;

    private ImageView headerImage;

    private TextView nameEnglishView;
    private TextView teacherNameView;
    private TextView nameChineseView;

    private TextView classNameEnglishView;
    private TextView classNameView;
    private TextView classNameChineseView;

    private EditText childNameInput;

    private Button joinButton;

    /**
     * Parsed in bindArguments from args[0] (number), args[1] (header URL), args[2] (teacher) and
     * args[3] (class name). Each stays null when its entry is missing or lacks the "~##~"
     * separator.
     */
    private String classNumber, className, headerUrl, teacherName;

    private AndroidUtil viewUtil = new AndroidUtil();
    private ImageCompressor bitmapUtil = new ImageCompressor();

    /**
     * Pixel size of 70dp, set in initView and 0 until then. It is passed as both size arguments to
     * scaleBitmap and also used as the corner radius.
     */
    private int cornerRadius = 0;

    /**
     * Fetches the image through ResourceDownloader. In the callback it decodes the file at the
     * returned path, then scales and rounds it the same way as the cached branch of bindArguments.
     * If no file exists at that path, the header keeps its current image.
     */
    private void loadHeaderImage(String url) {
        new ResourceDownloader().download(url, (path, exists) -> {
            File imageFile = new File(path);
            if (imageFile.exists()) {
                Bitmap headerBitmap = BitmapFactory.decodeFile(path);
                headerBitmap = bitmapUtil.scaleBitmap(headerBitmap, cornerRadius, cornerRadius);
                headerBitmap = viewUtil.roundCorners(headerBitmap, cornerRadius);
                headerImage.setImageBitmap(headerBitmap);
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_join_class_automatically);

        backLayout = (LinearLayout) findViewById(R.id.ll_back);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.join_class));

        headerImage = (ImageView) findViewById(R.id.iv_header);

        nameEnglishView = (TextView) findViewById(R.id.tv_name_english);
        teacherNameView = (TextView) findViewById(R.id.tv_teacher_name);
        nameChineseView = (TextView) findViewById(R.id.tv_name_chinese);
        classNameEnglishView = (TextView) findViewById(R.id.tv_class_name_english);
        classNameView = (TextView) findViewById(R.id.tv_class_name);
        classNameChineseView = (TextView) findViewById(R.id.tv_class_name_chinese);
        childNameInput = (EditText) findViewById(R.id.et_child_name);
        joinButton = (Button) findViewById(R.id.bt_join);

        // Must be computed before bindArguments, whose cached-image branch reads cornerRadius
        // straight away.
        cornerRadius = viewUtil.dpToPx(this, 70);

        bindArguments();
    }

    @Override
    public void onPausePage() {
        super.onPausePage();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void trackPageView(Context context) {
        new StatisticsReporter().reportPage(context, "Join class page");
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 14 is the one the join button passes to startActivityForResult. Result 1131 or -5
        // closes this screen; any other result leaves it open for another try.
        if (requestCode == 14) {
            if (resultCode == 1045) { // Invalid class number
                ToastManager.getInstance().showShortToast(context, getResources().getString(R.string.class_number_error));
            } else if (resultCode == 1131) {
                finish();
            } else if (resultCode == -5) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void bindArguments() {
        String[] args = getIntent().getStringArrayExtra("args");

        try {
            // Takes the text after the first separator, so "no~##~A12" gives "A12". A null args
            // array, a short array or a value with no separator throws, the exception is
            // swallowed, and the field stays null.
            classNumber = args[0].split("~##~")[1];
        } catch (Exception e) {
        }

        try {
            className = args[3].split("~##~")[1];
        } catch (Exception e) {
        }

        try {
            teacherName = args[2].split("~##~")[1];
        } catch (Exception e) {
        }

        try {
            headerUrl = args[1].split("~##~")[1];
        } catch (Exception e) {
        }

        // Only one of the two class-name labels stays visible: Chinese locales hide the English
        // one, and every other locale hides the Chinese one. With no class name, both labels stay
        // and the text is left unset.
        if (className != null && !className.equals("")) {
            if (AndroidUtil.getLanguage(JoinClassAutomaticallyActivity.this).startsWith("zh")) {
                classNameEnglishView.setVisibility(View.GONE);
            } else {
                classNameChineseView.setVisibility(View.GONE);
            }
            classNameView.setText(className);
        }

        if (headerUrl != null && !headerUrl.equals("")) {
            String fileName = headerUrl;

            if (URLUtil.isNetworkUrl(headerUrl)) {
                // For a network URL, only the last path segment is used as the local file name: a
                // URL ending "/img/t1.png" gives "t1.png". Any other value is used whole.
                fileName = headerUrl.substring(headerUrl.lastIndexOf("/") + 1, headerUrl.length());
            }

            // A copy already in the app's image directory is decoded and shown at once; otherwise
            // the image is downloaded.
            if (new File(StoragePaths.getImageDir(this) + fileName).exists()) {
                Bitmap bitmap = viewUtil.roundCorners(bitmapUtil.scaleBitmap(BitmapFactory.decodeFile(StoragePaths.getImageDir(this) + fileName), cornerRadius, cornerRadius), cornerRadius);
                headerImage.setImageBitmap(bitmap);
            } else {
                loadHeaderImage(headerUrl);
            }
        }

        if (teacherName != null && !teacherName.equals("")) {
            // Non-Chinese locales get a possessive, so "Lee" shows as "Lee's"; Chinese locales
            // show the bare name.
            if (AndroidUtil.getLanguage(this).startsWith("zh")) {
                nameEnglishView.setVisibility(View.GONE);
                teacherNameView.setText(teacherName);
            } else {
                teacherNameView.setText(teacherName + "'s");
                nameChineseView.setVisibility(View.GONE);
            }
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name made only of spaces trims to empty and is rejected with a toast.
                if (TextUtils.isEmpty(childNameInput.getText().toString().trim())) {
                    ToastManager.getInstance().showShortToast(context, getResources().getString(R.string.child_name_can_not_empty));
                } else {
                    Student student = new Student();
                    student.studentName = childNameInput.getText().toString().trim();

                    Intent intent = new Intent(context, RelationActivity.class);
                    intent.putExtra("type", "create");
                    intent.putExtra("student", student);
                    // classNumber is sent as "number" even when parsing left it null.
                    intent.putExtra("number", classNumber);
                    startActivityForResult(intent, 14);
                }
            }
        });
    }
}
