/*
 * Asks the parent to pick a different relationship after being told the child already has a
 * guardian with the one they chose. initView reads the child, relation and target id from the
 * intent, then shows a dialog naming the taken relation that only its OK button closes. Picking a
 * row overwrites guardian and sends either an add-child request (type "create", using classNumber)
 * or a prefecting-info request (every other type, using the ClassInfo from the "cla" extra), each
 * passing selectedId and a seconds timestamp. saveStudent replaces everything stored under the old
 * stuId with the student it is given, including its other guardians.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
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
import com.jalvitro.parent.bean.Guardian;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.bean.Teacher;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.GuardianDao;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.db.TeacherDao;
import com.jalvitro.parent.api.AddChildRequest;
import com.jalvitro.parent.api.PrefectingInfoRequest;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ToastManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 孩子确认关系
 * 
 */
public class RelationActivity1 extends BaseActivity implements OnClickListener {


    private RelativeLayout fatherLayer, motherLayer, othersLayer, optionsLayer;

	private ImageView fatherCheck, motherCheck, othersCheck;

	private String type;

	private String guardian, classNumber;

	private int userId, selectedId, stuId;

	private String stuName;

	private ClassInfo classInfo;

	static Handler handler = new Handler();

	AndroidUtil deviceInfo = new AndroidUtil();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_relation1);

		userId = ConfigPrefs.getInt(context,
				PrefKeys.USER_ID, 0);
		
		findViewById(R.id.ll_back).setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("您是孩子的");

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
		// Swallowing every touch lets the overlay block the relation rows while a request is
		// running.
		optionsLayer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		// Must run before showDuplicateDialog, whose message uses the stuName and guardian read
		// here.
		loadIntent();
		
		showDuplicateDialog();
	}

	/**
	 * 加载上层Intent传过来的参数
	 */
	private void loadIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra("type");
			stuId = intent.getIntExtra("stuId", 0);
			stuName = intent.getStringExtra("stuName");
			guardian = intent.getStringExtra("guardian");
			// selectedId defaults to 0 and is passed as the type or class id argument of whichever
			// request is sent.
			selectedId = intent.getIntExtra("selectedId", 0);
			// equals is called on type, so the intent has to carry it; "create" needs classNumber,
			// and any other type needs a ClassInfo under "cla", which submitBind dereferences.
			if (type.equals("create")) {
				classNumber = intent.getStringExtra("classNumber");
				LogUtil.log(getClass(), "加入班级.........");
			} else {
				classInfo = (ClassInfo) intent.getSerializableExtra("cla");
				LogUtil.log(getClass(), "绑定关系.........");
			}
		}
	}

	void setProgressState(int state, String msg) {
		// State 1 shows the overlay with the loading indicator; other values hide it.
		if (state == 1) {
			optionsLayer.setVisibility(View.VISIBLE);
		} else {
			optionsLayer.setVisibility(View.GONE);
		}

		ToastManager toastManager = ToastManager.getInstance();
		toastManager.showLoading(this, state, msg);
	}

	final void showDuplicateDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_goto_complete, null);

		TextView contentView = (TextView) view
				.findViewById(R.id.tv_dialog_content);
		contentView.setText("已有" + stuName + "的" + guardian
				+ "加入班级，请您重新选择孩子的关系。");

		TextView okView = (TextView) view.findViewById(R.id.tv_ok);
		okView.setText("确定");
		okView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		// Neither back nor an outside tap closes the dialog, so the user has to acknowledge the
		// message with OK.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Set after show() so the window exists; it swaps in the inflated layout.
		dialog.getWindow().setContentView(view);
	}

	@Override
	public void onPageStart() {
		super.onPageStart();
		MobclickAgent.onPageStart("RelationActivity1");
	}

	@Override
	public void onPageEnd() {
		super.onPageEnd();
		MobclickAgent.onPageEnd("RelationActivity1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.rl_father:// 父亲
			// The new relation replaces the one from the intent and is what both requests send.
			guardian = "爸爸";
			selectRelation(fatherCheck);
			break;
		case R.id.rl_mather:// 母亲
			guardian = "妈妈";
			selectRelation(motherCheck);
			break;
		case R.id.rl_others:// 其他
			guardian = "其他监护人";
			selectRelation(othersCheck);
			break;
		}
	}

	private void selectRelation(final ImageView check) {
		fatherCheck.setVisibility(View.GONE);
		motherCheck.setVisibility(View.GONE);
		othersCheck.setVisibility(View.GONE);
		check.setVisibility(View.VISIBLE);

		// Types other than "create" and "bind" send the same bind request; only the log text
		// differs.
		if (type.equals("create")) {
			LogUtil.log(getClass(), "开始加入班级.........");
			// 调用加入班级接口
			submitCreate(selectedId, "1", "0");
		} else if (type.equals("bind")) {
			LogUtil.log(getClass(), "开始绑定关系.........");
			submitBind(selectedId);
		} else {
			LogUtil.log(getClass(), "开始家长去重.........");
			submitBind(selectedId);
		}
	}

	/**
	 * Here verified is "1" and relationClassId "0"; the int argument, named like the type field,
	 * carries selectedId.
	 */
	private void submitCreate(int type, String verified, String relationClassId) {
		AddChildRequest request = new AddChildRequest(context);
		request.requestAddChild(classNumber, stuName, type, verified,
				deviceInfo.getVersionName(getApplicationContext()),
				(int) (System.currentTimeMillis() / 1000), guardian,
				relationClassId, new ReselectJoinClassListener(this));
	}

	private void submitBind(int classId) {
		PrefectingInfoRequest request = new PrefectingInfoRequest(
				getApplicationContext());
		// Sends stuId, stuName, a literal "0", the class id from the intent's ClassInfo, the new
		// relation, selectedId, the app version, epoch seconds and "1"; the reply is passed to a
		// BindRelationListener.
		request.submitPrefectingInfo(stuId, stuName, "0",
				classInfo.classId, guardian, classId,
				deviceInfo.getVersionName(getApplicationContext()),
				(int) (System.currentTimeMillis() / 1000), "1",
				new BindRelationListener(this));
	}

	void saveStudent(Student student) {
		if (student == null) {
			return;
		}
		StudentDao studentDao = new StudentDao(context);
		ClassDao clazzDao = new ClassDao(context);
		TeacherDao teacherDao = new TeacherDao(context);
		GuardianDao guardianDao = new GuardianDao(context);
		// 删除原来老的数据
		guardianDao.deleteByStudent(userId, stuId);
		// The old child's guardians, teachers and classes are cleared before its student row, so a
		// student returned with the same id is inserted afresh rather than updated.
		teacherDao.deleteByStudent(userId, stuId);
		clazzDao.deleteByStudent(userId, stuId);
		studentDao.deleteStudent(userId, stuId);

		boolean insert = false;
		// The update branch is reached when the returned student has a different id that is
		// already stored.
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
		if (insert) {
			ArrayList<ClassInfo> classes = student.studentClass;
			if (classes != null) {
				for (int i = 0; i < classes.size(); i++) {
					ClassInfo classInfo = classes.get(i);
					boolean classSaved = true;
					if (!clazzDao.isStudentInClass(userId, student.studentId,
							classInfo.classId)) {
						classSaved = clazzDao.insertClass(userId, student.studentId,
								classInfo);
					}
					ArrayList<Teacher> teachers = classInfo.classTeacher;
					if (classSaved && teachers != null) {
						for (int k = 0; k < teachers.size(); k++) {
							// A type-0 teacher's name becomes the class's class_master.
							if (teachers.get(k).teacherType == 0) {
								ContentValues cv = new ContentValues();
								cv.put("class_master",
										teachers.get(k).teacherName);
								clazzDao.updateClass(userId, student.studentId,
										classInfo.classId, cv);
							}
							if (teacherDao
									.hasTeacher(userId, student.studentId,
											classInfo.classId,
											teachers.get(k).teacherId)) {
								// Stored teachers are dropped from the list and k steps back so
								// the one shifted into slot k is still checked; only the remaining
								// teachers are inserted.
								teachers.remove(k);
								k--;
							}
						}

						teacherDao.insertTeachers(userId, student.studentId,
								classInfo.classId, teachers);
					}

				}

			}
			// The child's other guardians are inserted one by one, only after the student was
			// saved, refilling the guardian rows deleted above.
			if (student.otherParent != null) {
				ArrayList<Guardian> parents = student.otherParent;
				for (int i = 0; i < parents.size(); i++) {
					guardianDao.insertGuardian(userId, student.studentId,
							parents.get(i));
				}
			}

		}
	}

}
