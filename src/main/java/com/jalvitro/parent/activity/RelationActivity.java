/*
 * Lets a parent state their relationship to a child (father, mother or other guardian) and carries
 * that choice forward according to the intent's type. For "create" it sends an add-child request
 * with the class number from the intent; for any other type it opens VerifyChildNameActivity with
 * the student and waits for result 13. The chosen relation is written into the shared student
 * field before either path, and the child's name heading is built from that same field.
 * saveStudent writes a student with its classes and teachers into the local tables, updating rows
 * that already exist instead of duplicating them.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.bean.Teacher;
import com.jalvitro.parent.bean.Text;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.db.TeacherDao;
import com.jalvitro.parent.api.AddChildRequest;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.TextStyler;
import com.jalvitro.parent.util.ToastManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 确认与孩子的关系
 */
public class RelationActivity extends BaseActivity implements OnClickListener {

	Student student;

	private TextView childNameView;

	private RelativeLayout fatherLayer, motherLayer, othersLayer, optionsLayer;

	private ImageView fatherCheck, motherCheck, othersCheck;

	private String type;

	private int userId;

	String number;

	static Handler handler = new Handler();
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_relation);

		userId = ConfigPrefs.getInt(context,
				PrefKeys.USER_ID, 0);
		
		findViewById(R.id.ll_back).setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("确认孩子关系");

		childNameView = (TextView) findViewById(R.id.tv_child_name);

		fatherLayer = (RelativeLayout) findViewById(R.id.rl_father);
		fatherLayer.setOnClickListener(this);
		fatherCheck = (ImageView) findViewById(R.id.iv_cb_father);
		motherLayer = (RelativeLayout) findViewById(R.id.rl_mather);
		motherLayer.setOnClickListener(this);
		motherCheck = (ImageView) findViewById(R.id.iv_cb_mather);
		othersLayer = (RelativeLayout) findViewById(R.id.rl_others);
		othersLayer.setOnClickListener(this);
		othersCheck = (ImageView) findViewById(R.id.iv_cb_others);

		optionsLayer = (RelativeLayout) findViewById(R.id.rl_layer);
		// Consuming every touch lets the overlay, when visible, block taps on the relation rows
		// beneath it while a request runs.
		optionsLayer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		loadIntent();
	}

	/**
	 * 加载上层Intent传过来的参数
	 */
	private void loadIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// equals is called on type right away, so the intent has to carry it; "create" also
			// needs a "number" extra, read below.
			type = intent.getStringExtra("type");
			student = (Student) intent.getSerializableExtra("student");

			// Needs the student extra, since the heading uses its name.
			showIdentityText();

			if (type.equals("create")) {
				number = intent.getStringExtra("number");
				LogUtil.log(getClass(), "加入班级.........");
			} else if (type.equals("bind")) {
				LogUtil.log(getClass(), "绑定关系.........");
            } else {
				LogUtil.log(getClass(), "家长去重.........");
			}
		}
	}

	/**
	 * Looks up the children stored for this user and keeps the first one whose relation is
	 * verified (userCheckType 0) and that belongs to at least one stored class, loading its
	 * classes onto it.
	 */
	private void findBoundStudent() {
        ArrayList<Student> students = new StudentDao(RelationActivity.this).getStudents(userId);
		if (students != null && students.size() > 0) {
            for (int i = 0; i < students.size(); i++) {
				if (students.get(i).userCheckType == 0) {
					ClassDao clazzDao = new ClassDao(RelationActivity.this);
					students.get(i).studentClass = clazzDao.getClassesByStudent(userId, students.get(i).studentId);
					if (students.get(i).studentClass != null && students.get(i).studentClass.size() > 0) {
						student = students.get(i);
						showIdentityText();
						return;
					}
				}
			}
		}
		// Reached when no stored child qualifies, including a null or empty list, so the screen
		// closes instead of showing the old name.
		finish();
	}

	/**
	 * 显示身份
	 */
	private void showIdentityText() {
		// Builds the heading from three styled runs: grey size-18 text around the child's name in
		// blue at size 25.
		Text text1 = new Text();
		text1.content = "您是孩子 ";
		text1.color = "#5b5b5b";
		text1.size = 18;
		Text text2 = new Text();
		text2.content = student.studentName;
		text2.color = "#45a1f3";
		text2.size = 25;
		Text text3 = new Text();
		text3.content = " 的";
		text3.color = "#5b5b5b";
		text3.size = 18;
		new TextStyler().appendStyledTexts(childNameView, true, text1, text2, text3);
	}

	void setProgressState(int state, String msg) {
		// State 1 shows the touch-absorbing overlay along with the loading indicator; any other
		// value hides it.
		if (state == 1) {
			optionsLayer.setVisibility(View.VISIBLE);
		} else {
			optionsLayer.setVisibility(View.GONE);
		}

		ToastManager toastManager = ToastManager.getInstance();
		toastManager.showLoading(this, state, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 13:
			// Result 13 clears the checkmarks and replaces the student with a verified bound
			// child, or closes the screen if none exists.
			if (resultCode == 13) {
				fatherCheck.setVisibility(View.GONE);
				motherCheck.setVisibility(View.GONE);
				othersCheck.setVisibility(View.GONE);
				findBoundStudent();
			}
			break;
		case 14:
			// Hands the returned sId up to the caller with result code -5 and closes this screen.
			if (resultCode == 14 && data != null) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("sId", data.getIntExtra("sId", 0));
				setResult(-5, resultIntent);
				finish();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPageStart() {
		super.onPageStart();
		MobclickAgent.onPageStart("RelationActivity");
	}

	@Override
	public void onPageEnd() {
		super.onPageEnd();
		MobclickAgent.onPageEnd("RelationActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.rl_father:// 父亲
			// The relation is stored on the student before selectRelation, so it travels in the
			// intent to VerifyChildNameActivity or in the add-child request.
			student.guardianStatu = "爸爸";
			selectRelation(fatherCheck);
			break;
		case R.id.rl_mather:// 母亲
			student.guardianStatu = "妈妈";
			selectRelation(motherCheck);
			break;
		case R.id.rl_others:// 其他
			student.guardianStatu = "其他监护人";
			selectRelation(othersCheck);
			break;
		}
	}

	private void selectRelation(final ImageView check) {
		// Only one checkmark is visible at a time: all are hidden, then the tapped row's is shown.
		fatherCheck.setVisibility(View.GONE);
		motherCheck.setVisibility(View.GONE);
		othersCheck.setVisibility(View.GONE);
		check.setVisibility(View.VISIBLE);

		// In "create" mode the request is sent at once with type 0, verified "0" and relation
		// class "0"; every other type goes through name verification first.
		if (type.equals("create")) {
			LogUtil.log(getClass(), "开始加入班级.........");
			// 调用加入班级接口
			submitCreate(0, "0", "0");
		} else {
			Intent intent = new Intent(this, VerifyChildNameActivity.class);
			intent.putExtra("student", student);
			intent.putExtra("type", type);
			startActivityForResult(intent, 13);
		}
	}

	/**
	 * The int parameter type shadows the String field of the same name; it is passed as the
	 * request's type argument.
	 */
	private void submitCreate(int type, String verified, String relationClassId) {
        AddChildRequest request = new AddChildRequest(context);
        // The timestamp is epoch seconds cast to int, and the reply is passed to a
        // JoinClassListener built with this activity.
        request.requestAddChild(number, student.studentName, type, verified,
                new AndroidUtil().getVersionName(getApplicationContext()),
                (int) (System.currentTimeMillis() / 1000), student.guardianStatu, relationClassId,
                new JoinClassListener(this));
	}

	/**
	 * Package-visible so code given this activity can store a returned student; null is ignored.
	 */
	void saveStudent(Student student) {
		if (student == null) {
			return;
		}
		StudentDao studentDao = new StudentDao(context);
		ClassDao clazzDao = new ClassDao(context);
		TeacherDao teacherDao = new TeacherDao(context);

		boolean insert = false;
		// An existing row is updated with name, image, relationship and verification flag and
		// counts as saved, so its classes and teachers are still merged.
		if (!studentDao.hasStudent(userId, student.studentId)) {
			insert = studentDao.addStudent(userId, student);
		} else {
			ContentValues values = new ContentValues();
			values.put("student_name", student.studentName);
			values.put("student_img", student.studentImg);
			values.put("relationship",
					student.guardianStatu);
			values.put("relation_verify", student.userCheckType);
			studentDao.updateStudent(userId, student.studentId, values);
			insert = true;
		}
        // A failed insert stops here, leaving classes and teachers unsaved.
        if (!insert) {
            return;
        }
        ArrayList<ClassInfo> classes = student.studentClass;
        if (classes == null) {
            return;
        }
        for (int i = 0; i < classes.size(); i++) {
            ClassInfo classInfo = classes.get(i);
            boolean classSaved = true;
            // Classes already linked to the student are left as they are; teachers are merged only
            // when the class row exists or was just inserted.
            if (!clazzDao.isStudentInClass(userId, student.studentId, classInfo.classId)) {
                classSaved = clazzDao.insertClass(userId, student.studentId, classInfo);
            }
            ArrayList<Teacher> teachers = classInfo.classTeacher;
            if (!classSaved || teachers == null) {
                continue;
            }
            for (int k = 0; k < teachers.size(); k++) {
                // A teacher of type 0 has its name written as the class's class_master.
                if (teachers.get(k).teacherType == 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("class_master", teachers.get(k).teacherName);
                    clazzDao.updateClass(userId, student.studentId, classInfo.classId, cv);
                }
                if (teacherDao.hasTeacher(userId, student.studentId, classInfo.classId,
                        teachers.get(k).teacherId)) {
                    // Teachers already stored are removed from the list and k steps back so the
                    // element shifted into slot k is not skipped. For [A stored, B new]: A is
                    // removed at k=0, k becomes -1 then 0, B is checked and kept, so only B is
                    // inserted. The removal changes the student's own teacher list.
                    teachers.remove(k);
                    k--;
                }
            }
            teacherDao.insertTeachers(userId, student.studentId, classInfo.classId, teachers);
        }
    }
}
