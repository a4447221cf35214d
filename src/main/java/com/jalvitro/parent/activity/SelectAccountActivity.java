/*
 * Lets the user pick among students passed in by the launching screen, then either joins a class
 * or binds a parent relationship, depending on the "type" extra. initView reads preferences and
 * intent extras and then attaches StudentAdapter, which renders one row per student with a masked
 * parent phone number. Tapping the first-parent row sends a join or bind request whose callback
 * objects receive this activity. saveStudentData replaces the local student, class, teacher and
 * guardian rows for stuId under the logged-in userId. onActivityResult closes this screen for
 * request 13 or relays a student id back for request 14.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.AddChildRequest;
import com.jalvitro.parent.api.PrefectingInfoRequest;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.Guardian;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.bean.Teacher;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.GuardianDao;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.db.TeacherDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.ToastManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SelectAccountActivity extends BaseActivity implements
		 View.OnClickListener {
	
	private ListView listView;
	private RelativeLayout firstParentLayout;
	private RelativeLayout overlayLayer;
	private StudentAdapter adapter;
	/**
	 * Serialized list from the "stus" extra; it may be null, which the adapter treats as an empty
	 * list.
	 */
	ArrayList<Student> students;
	/**
	 * The value "create" selects the join-class path; any other value selects the
	 * bind-relationship path.
	 */
	String type;
	String stuName;
	ClassInfo classInfo;
	int stuId;
	String guardian;
	String classNumber;
	String className;
	/**
	 * Logged-in user id from preferences (0 when unset); every DAO call below scopes its rows by
	 * it.
	 */
	int userId;
	AndroidUtil deviceIdHelper = new AndroidUtil();
	static Handler handler=new Handler();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_select_account);
		userId = ConfigPrefs.getInt(context,
				PrefKeys.USER_ID, 0);
		

		findViewById(R.id.ll_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("");
		listView = (ListView) findViewById(R.id.lv_parents);
		firstParentLayout = (RelativeLayout) findViewById(R.id.rl_first_parent);
		firstParentLayout.setOnClickListener(this);
		overlayLayer = (RelativeLayout) findViewById(R.id.rl_layer);
		overlayLayer.setOnTouchListener(new SelectAccountTouchListener(this));
		// Extras are read before the adapter is attached, so the first getCount already sees the
		// intent's list.
		this.readIntentExtras();
		adapter = new StudentAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SelectAccountItemClickListener(this));
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		type = intent.getStringExtra("type");
		students = (ArrayList<Student>) intent.getSerializableExtra("stus");
		stuId = intent.getIntExtra("stuId", 0);
		stuName = intent.getStringExtra("stuName");
		guardian = intent.getStringExtra("guardian");
		if (type.equals("create")) {//加入班级
			LogUtil.log(this.getClass(), "加入班级.........");
			classNumber = intent.getStringExtra("classNumber");
			className = intent.getStringExtra("className");
			if (className != null) {
				((TextView) findViewById(R.id.tv_title)).setText(className);
			}
			
		}else{//绑定关系
			LogUtil.log(this.getClass(), "绑定关系.........");
			// Only this branch sets classInfo, and requestBindParent reads classInfo.classId, so
			// the bind path depends on the "cla" extra.
			classInfo = (ClassInfo) intent.getSerializableExtra("cla");
			if (classInfo!=null&&classInfo.className!=null) {
				((TextView) findViewById(R.id.tv_title)).setText(classInfo.className);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 13 closes this screen only when the result code is also 13. Request 14 with
		// result 14 and data forwards "sId" (0 if absent) to the caller under result 14 and then
		// closes.
		switch (requestCode) {
		case 13:
			if (resultCode == 13) {
				finish();
			}
			break;
		case 14:
			if (resultCode == 14) {
				if (data!=null) {
					Intent intent = new Intent();
					intent.putExtra("sId", data.getIntExtra("sId", 0));
					setResult(14, intent);
					finish();
				}
			}
			break;
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.rl_first_parent:
			if (type.equals("create")) {
				LogUtil.log(this.getClass(), "开始加入班级.........");
				// The first-parent choice sends relationship 0 and verify value "2", with student
				// id "0" on the join path.
				requestJoinClass(0, "2", "0");
			}else{
				LogUtil.log(this.getClass(), "开始绑定关系.........");
				requestBindParent(0, "2");
			}
			break;
		}
	}
	
	/**
	 * 请求加入班级
	 * @param relationship
	 * @param relationVerify
	 * @param studentId
	 */
	void requestJoinClass(int relationship, String relationVerify, String studentId) {
		// The timestamp is in whole seconds and is narrowed to int for the request.
		long currentTime = System.currentTimeMillis() / 1000;
		AddChildRequest request = new AddChildRequest(context);
		request.requestAddChild(
				classNumber, stuName, relationship, relationVerify,
				deviceIdHelper.getVersionName(getApplicationContext()), (int) currentTime,
				guardian, studentId, new JoinClassCallback(this, relationship));
	}

	/**
	 * 决定显示哪个加载中...
	 * @param loadingflag 1 时显示遮罩层
	 * @param loadingTip
	 */
	void toggleLoading(int loadingflag, String loadingTip){
		// Flag 1 shows the overlay and any other value hides it; the same flag is passed on to
		// ToastManager so both stay in step.
		if(loadingflag == 1){
			overlayLayer.setVisibility(View.VISIBLE);
		}else{
			overlayLayer.setVisibility(View.GONE);
		}
		
		ToastManager.getInstance().showLoading(this, loadingflag, loadingTip);

	}
	/**
	 * 绑定关系请求
	 * @param relationship
	 * @param relationVerify
	 */
	final void requestBindParent(int relationship, String relationVerify) {
		long time = System.currentTimeMillis() / 1000;
		PrefectingInfoRequest request = new PrefectingInfoRequest(getApplicationContext());
		request.submitPrefectingInfo(
				stuId, stuName, "0", classInfo.classId, guardian, 
				relationship, deviceIdHelper.getVersionName(getApplicationContext()), 
				(int) time, relationVerify,
				new BindRelationCallback(this, relationship));
	}
	
	/**
	 * 存储学生数据
	 */
	void saveStudentData(Student student) {
		if (student != null) {
			boolean flag = false;
			StudentDao stuDao = new StudentDao(context);
			ClassDao dao = new ClassDao(context);
			TeacherDao teaDao = new TeacherDao(context);
			GuardianDao guard = new GuardianDao(context);
			// 先清除当前学生(stuId)的本地数据
			guard.deleteByStudent(userId, stuId);
			teaDao.deleteByStudent(userId, stuId);
			dao.deleteByStudent(userId, stuId);
			stuDao.deleteStudent(userId, stuId);
			if (!stuDao.hasStudent(userId,
					student.studentId)) {
				flag = stuDao.addStudent(userId, student);
			} else {
				// The update path rewrites only name, image, relationship and verify type, and it
				// counts as stored without checking the update's result.
				ContentValues values = new ContentValues();
				values.put("student_name", student.studentName);
				values.put("student_img", student.studentImg);
				values.put("relationship", student.guardianStatu);
				values.put("relation_verify",
						student.userCheckType);
				stuDao.updateStudent(userId,
						student.studentId, values);
				flag = true;
			}
			ArrayList<ClassInfo> list = null;
			// Classes are written only if the student row was stored and the student carries a
			// class list.
			if (flag && (list = student.studentClass) != null) {
				for (int j = 0; j < list.size(); j++) {
					ClassInfo claInfo = list.get(j);
					boolean isSuccess;

					// A class row that already exists counts as success, so its teachers are still
					// processed.
					if (!dao.isStudentInClass(userId,
							student.studentId, claInfo.classId)) {
						isSuccess = dao.insertClass(userId,
								student.studentId, claInfo);
					} else {
						isSuccess = true;
					}

					ArrayList<Teacher> teaList = null;
					if (isSuccess && (teaList = claInfo.classTeacher) != null) {
						for (int k = 0; k < teaList.size(); k++) {
							// 类型 0 为班主任
							if (teaList.get(k).teacherType == 0) {
								ContentValues cValues = new ContentValues();
								cValues.put("class_master",
										teaList.get(k).teacherName);
								dao.updateClass(userId,
										student.studentId, claInfo.classId,
										cValues);
							}

							// Teachers already stored are removed from claInfo.classTeacher
							// itself, and k is stepped back so the element shifted into slot k is
							// checked. Example: with [A, B] and A stored, A is removed, k goes to
							// -1 then 0, and B is checked; insertTeachers then receives only [B].
							if (teaDao.hasTeacher(userId,
									student.studentId, claInfo.classId, teaList
											.get(k).teacherId)) {
								teaList.remove(k);
								--k;
							}
						}
						teaDao.insertTeachers(userId,
								student.studentId, claInfo.classId, teaList);
					}
				}
			}
			// Guardians are inserted with no existence check, so an entry that is already stored
			// is inserted again.
			if (flag && student.otherParent!=null) {
				for (int k = 0; k < student.otherParent.size(); k++) {
					Guardian gua = student.otherParent.get(k);
					guard.insertGuardian(userId,
							student.studentId, gua);
				}
			}
			
		}
	}

	class StudentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list yields zero rows, so getView is not called for it.
			return students != null ? students.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return students != null ? students.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is recycled; the holder cached in the tag
			// avoids repeated findViewById calls.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_similar_student, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_stu_name);
				holder.phoneView = (TextView)convertView.findViewById(R.id.tv_stu_phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (students.get(position) != null && students.get(position).studentName != null) {
				holder.nameView.setText(students.get(position).studentName);
			}
			// A row stays visible only when the first parentInfo entry has a number, which is
			// shown masked. Otherwise the whole row is hidden, although its name was already set.
			if(students.get(position) != null && students.get(position).parentInfo != null&&students.get(position).parentInfo.size()>0 && students.get(position).parentInfo.get(0).parentNumber != null){
				holder.phoneView.setText(PhoneTextUtil.maskPhone(context, students.get(position).parentInfo.get(0).parentNumber));
				convertView.setVisibility(View.VISIBLE);
			}else{
				convertView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView nameView;
			TextView phoneView;
		}
	}
	

	@Override
	public void trackPageStart() {
		super.trackPageStart();
		// Reports this screen to the analytics page-tracking calls under a fixed page name.
		MobclickAgent.onPageStart("SelectAccountActivity");
	}

	@Override
	public void trackPageEnd() {
		super.trackPageEnd();
		MobclickAgent.onPageEnd("SelectAccountActivity");
	}

}
