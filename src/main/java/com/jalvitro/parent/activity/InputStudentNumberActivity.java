/*
 * Collects a student number for a child and submits it in one of two modes, chosen by the "type"
 * intent extra. With "create" it joins a class by classNumber through AddChildRequest. Any other
 * value binds the guardian to an existing student and to the ClassInfo passed as "cla", through
 * PrefectingInfoRequest. Both requests report to callback classes bound to this activity. Those
 * can use showLoadingState to toggle the overlay and saveStudentInfo to write the returned
 * student, classes and teachers into the local tables under the stored user id.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.AddChildRequest;
import com.jalvitro.parent.api.PrefectingInfoRequest;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.bean.Teacher;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.db.TeacherDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ToastManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 输入学号页面
 * 
 */
public class InputStudentNumberActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView rightButtonText;
	private TextView stuNameText;
	private EditText stuNumberInput;
	String guardian;
	int userId;
	AndroidUtil deviceHelper = new AndroidUtil();
	/**
	 * Static, so every instance of this activity shares this one Handler.
	 */
	static Handler handler = new Handler();
	private String stuName, type;
	private ClassInfo classInfo;
	private RelativeLayout loadingLayer;
	private String className, classNumber;
	int stuId;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_input_student_number);
		// Read from preferences with 0 as the default. Every local database write in
		// saveStudentInfo is keyed by this id.
		userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
		findViewById(R.id.ll_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("");
		rightButtonText = (TextView) findViewById(R.id.tv_title_right);
		rightButtonText.setVisibility(View.VISIBLE);
		rightButtonText.setText("保存");
		rightButtonText.setOnClickListener(this);
		stuNameText = (TextView) findViewById(R.id.tv_stu_name);
		stuNumberInput = (EditText) findViewById(R.id.et_stu_number);
		loadingLayer = (RelativeLayout) findViewById(R.id.rl_layer);
		// The overlay has its own touch listener. showLoadingState shows and hides it around
		// requests.
		loadingLayer.setOnTouchListener(new InputStudentNumberTouchListener(this));
		loadIntentData();
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra("type");
			stuId = intent.getIntExtra("stuId", 0);
			stuName = intent.getStringExtra("stuName");
			guardian = intent.getStringExtra("guardian");
			// Only the exact string "create" picks the join-class path, which reads classNumber
			// and className. Every other value expects a ClassInfo under "cla".
			if (type.equals("create")) {
				LogUtil.log(getClass(), "加入班级.........");
				classNumber = intent.getStringExtra("classNumber");
				className = intent.getStringExtra("className");
				if (className != null) {
					TextView title = (TextView) findViewById(R.id.tv_title);
					title.setText(className);
				}
			} else {
				LogUtil.log(getClass(), "绑定关系.........");
				classInfo = (ClassInfo) intent.getSerializableExtra("cla");
				if (classInfo != null && classInfo.className != null) {
					TextView title = (TextView) findViewById(R.id.tv_title);
					title.setText(classInfo.className);
				}
			}
			if (stuName != null) {
				stuNameText.setText(stuName);
			}
		}
	}

	void showLoadingState(int status, String message) {
		// Status 1 shows the overlay and every other status hides it. The same status and message
		// also go to ToastManager.
		if (status == 1) {
			loadingLayer.setVisibility(View.VISIBLE);
		} else {
			loadingLayer.setVisibility(View.GONE);
		}
		ToastManager.getInstance().showLoading(this, status, message);
	}

	private void joinClass(int isOverwrite, String failUserCount,
			String stuNumber) {
		new AddChildRequest(context).requestAddChild(classNumber, stuName,
				isOverwrite, failUserCount,
				deviceHelper.getVersionName(getApplicationContext()),
				(int) (System.currentTimeMillis() / 1000), guardian, stuNumber,
				new CheckSameCallback(this));
	}

	private void bindGuardian(int isOverwrite, String failUserCount,
			String stuNumber) {
		new PrefectingInfoRequest(getApplicationContext())
				.submitPrefectingInfo(
						stuId,
						stuName,
						stuNumber,
						classInfo.classId,
						guardian,
						isOverwrite,
						deviceHelper
								.getVersionName(getApplicationContext()),
						(int) (System.currentTimeMillis() / 1000),
						failUserCount, new SimilarNameCallback(this));
	}

	/**
	 * 保存学生信息
	 */
	void saveStudentInfo(Student student) {
		if (student != null) {
			boolean flag;
			StudentDao dao = new StudentDao(context);
			ClassDao classDao = new ClassDao(context);
			TeacherDao teacherDao = new TeacherDao(context);
			// Works as an upsert. A new student is added. An existing one has its name, image,
			// relationship and verification fields updated, and that counts as success.
			if (!dao.hasStudent(userId, student.studentId)) {
				flag = dao.addStudent(userId, student);
			} else {
				ContentValues values = new ContentValues();
				values.put("student_name", student.studentName);
				values.put("student_img", student.studentImg);
				values.put("relationship", student.guardianStatu);
				values.put("relation_verify", student.userCheckType);
				dao.updateStudent(userId, student.studentId, values);
				flag = true;
			}
			if (flag) {
				ArrayList<ClassInfo> classes = student.studentClass;
				if (classes != null) {
					for (int i = 0; i < classes.size(); i++) {
						boolean isClass = false;
						ClassInfo classInfo = classes.get(i);
						// A class is inserted only if this student is not yet linked to it. Its
						// teachers are processed only when the class is present afterwards.
						if (!classDao.isStudentInClass(userId,
								student.studentId, classInfo.classId)) {
							isClass = classDao.insertClass(userId,
									student.studentId, classInfo);
						} else {
							isClass = true;
						}
						ArrayList<Teacher> teachers = classInfo.classTeacher;
						if (isClass && teachers != null) {
							for (int j = 0; j < teachers.size(); j++) {
								// A teacher with teacherType 0 has their name written to the
								// class's class_master column. This runs before the duplicate
								// check, so it also runs for teachers already stored.
								if (teachers.get(j).teacherType == 0) {
									ContentValues value = new ContentValues();
									value.put("class_master",
											teachers.get(j).teacherName);
									classDao.updateClass(userId,
											student.studentId,
											classInfo.classId, value);
								}
								boolean has = teacherDao.hasTeacher(userId,
										student.studentId, classInfo.classId,
										teachers.get(j).teacherId);
								// Teachers already stored are removed from the list, and j steps
								// back so the element shifted into slot j is not skipped. For [A,
								// B, C] with B stored, B is removed at j = 1 and C is checked
								// next, also at j = 1. This changes the student's own teacher
								// list, and only the remaining teachers are inserted.
								if (has) {
									teachers.remove(j);
									j--;
								}
							}
							teacherDao.insertTeachers(userId, student.studentId,
									classInfo.classId, teachers);
						}
					}
				}
			}
		}
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		MobclickAgent.onPageStart("InputStudentNumberActivity");
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("InputStudentNumberActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_title_right:
			String number = stuNumberInput.getText().toString().trim();
			if (TextUtils.isEmpty(number)) {
				ToastManager.getInstance().showShortToast(this, "请输入学号");
				return;
			}
			if (type.equals("create")) {
				LogUtil.log(getClass(), "开始加入班级.........");
				// This click always sends isOverwrite 0 and failUserCount "2". Both joinClass and
				// bindGuardian take these as parameters.
				joinClass(0, "2", number);
			} else {
				LogUtil.log(getClass(), "开始绑定关系.........");
				bindGuardian(0, "2", number);
			}
			break;
		}
	}
}
