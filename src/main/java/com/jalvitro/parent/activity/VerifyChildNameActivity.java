/*
 * Lets the user edit a child's name and save it. The Student and a type string arrive through the
 * launching Intent. Saving trims the text and rejects an empty name. It then submits the name for
 * the first class in the student's class list or, when that list is empty, submits the guardian
 * relation instead; both requests are handed this activity through their callbacks. A result for
 * request code 13 removes the head class and continues through verifyNextClass, which finishes
 * with result 13 once no classes remain.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.PrefectingInfoRequest;
import com.jalvitro.parent.api.UpdateGuardianStatuRequest;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ToastManager;
import com.umeng.analytics.MobclickAgent;

public class VerifyChildNameActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so every instance shares one Handler, bound to the looper of the thread that first
	 * initialises this class.
	 */
	static Handler uiHandler = new Handler();

    private TextView titleRightView;
    private EditText nameEdit;
    private RelativeLayout layer;

    Student student;
    String type;

    AndroidUtil deviceHelper = new AndroidUtil();

    int studentIndex;

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.activity_verify_child_name);

        studentIndex = ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID, 0);

        findViewById(R.id.ll_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText("名字");
        titleRightView = (TextView) findViewById(R.id.tv_title_right);
        titleRightView.setVisibility(View.VISIBLE);
        titleRightView.setText("保存");
        titleRightView.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_student_name);
        findViewById(R.id.rl_clear).setOnClickListener(this);

        layer = (RelativeLayout) findViewById(R.id.rl_layer);
        layer.setOnTouchListener(new ConsumeTouchListener(this));

        // Must run after nameEdit is found, because it fills that field from the incoming student.
        readIntent();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            student = (Student) intent.getSerializableExtra("student");

            // Without a student extra the name field stays empty.
            if (student != null) {
                nameEdit.setText(student.studentName);
            }
        }
    }

    /**
     * a == 1 shows the overlay layer and any other value hides it; the same value and text are
     * passed on to showLoading.
     */
    void setLoading(int a, String s) {

        if (a == 1) {
            layer.setVisibility(View.VISIBLE);
        } else {
            layer.setVisibility(View.GONE);
        }
        ToastManager.getInstance().showLoading(this, a, s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_title_right:
                deviceHelper.hideSoftInput(this);
                // Trimming makes a name of only spaces count as empty.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastManager.getInstance().showShortToast(this, "名字不能是空的呦");
                } else {
                    // Only the head class is submitted here; later classes are handled one at a
                    // time through onActivityResult and verifyNextClass.
                    if (student.studentClass != null && student.studentClass.size() > 0) {
                        submitName(student.studentClass.get(0),name);
                    } else {
                        submitGuardianName();
                    }
                }
                break;
            case R.id.rl_clear:
                nameEdit.setText("");
                break;
            default:
                break;
        }

    }

    final void finishWithResult() {
        setResult(13);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 13:
                // A result for request 13 drops the head class and moves on; any other request
                // code goes straight to the superclass.
                student.studentClass.remove(0);
                verifyNextClass();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Walks the class list from its head. A class of type "1" is submitted with the current
     * trimmed name, and the walk stops there until another request-13 result arrives. Any other
     * type is removed and skipped by recursion. For example, types ["2", "1"] drop the first and
     * submit the second, and an empty list finishes with result 13.
     */
    final void verifyNextClass(){
        if (student.studentClass.size() > 0) {
            ClassInfo info = student.studentClass.get(0);
            if (info.classType.equals("1")) {
            	submitName(info, nameEdit.getText().toString().trim());
            }else{
                student.studentClass.remove(0);
                verifyNextClass();
            }
        } else {
            finishWithResult();
        }
    }
    
    private void submitName(ClassInfo info, String name){
        PrefectingInfoRequest request = new PrefectingInfoRequest(getApplicationContext());
        // The timestamp is whole seconds since the epoch, cast to int.
        request.submitPrefectingInfo(student.studentId, name, "0", info.classId,
                student.guardianStatu, 0, deviceHelper.getVersionName(getApplicationContext()),
                (int) (System.currentTimeMillis() / 1000), "0",
                new VerifyChildSimilarNameCallback(this,info,name));	
    }

    private void submitGuardianName() {

        int nowTime = (int) (System.currentTimeMillis() / 1000);
        // 修改用户与这个孩子的关系
        UpdateGuardianStatuRequest request = new UpdateGuardianStatuRequest(
                getApplicationContext());
        request.submitGuardianStatus(student.studentId, student.guardianStatu, deviceHelper.getVersionName(getApplicationContext()),
                nowTime, new UpdateRelationCallback(this));
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // The page name must match the one in onPageEnd so MobclickAgent can pair the start and
        // end of each visit.
        MobclickAgent.onPageStart("VerifyChildNameActivity");
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        MobclickAgent.onPageEnd("VerifyChildNameActivity");
    }

}
