/*
 * Loads the logged-in parent's children and their classes from the server and shows them as a list
 * of children, each holding a nested list of classes. A successful reply replaces students, is
 * written to the local database by saveChildren, and then refreshes the adapter. A failed or
 * unreadable reply only changes the tip. saveChildren updates known students, replaces guardians
 * when the server sends a list, and only adds classes and teachers that are missing. Tapping a
 * class first checks the stored relation state and sends an unverified parent to RelationActivity
 * instead of ClassActivity.
 */
package com.jalvitro.parent.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.ClassActivity;
import com.jalvitro.parent.activity.RelationActivity;
import com.jalvitro.parent.activity.SysManagerActivity;
import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.ChildInfoApi;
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
import com.jalvitro.parent.util.PushIdHelper;
import com.jalvitro.parent.util.ResponseErrorUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 首页：登录家长的孩子和孩子所在的班级（child/getChildInfoUser），同时存入本地库；点班级进入班级，点班级助手团队进入其消息
 */
@SuppressLint("InflateParams")
public class HomeFragment extends BaseFragment {
	private View rootView;
	private View tipLayout;
	private TextView tipView;
	/**
	 * Replaced as a whole by each successful reply; both adapters read from it.
	 */
	private ArrayList<Student> students = new ArrayList<Student>();
	private StudentAdapter adapter;

	@Override
	public View createContentView() {
		// Inflated with a null parent, which the SuppressLint on the class allows.
		rootView = View.inflate(getActivity(), R.layout.fragment_home, null);
		tipLayout = rootView.findViewById(R.id.rl_tip);
		tipView = (TextView) rootView.findViewById(R.id.tv_tip);
		adapter = new StudentAdapter();
		((ListView) rootView.findViewById(R.id.lv_student)).setAdapter(adapter);
		rootView.findViewById(R.id.rl_sys_manager).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SysManagerActivity.class));
			}
		});
		return rootView;
	}

	@Override
	public void lazyLoad() {
		super.lazyLoad();
		// Runs on every lazyLoad call, so each one requests the list again.
		loadChildren();
	}

	/**
	 * 获取孩子和班级
	 */
	private void loadChildren() {
		Context context = getActivity();
		// The first argument is the current time in whole seconds: 12345678 ms gives 12345.
		new ChildInfoApi(context).fetchChildInfo((int) (System.currentTimeMillis() / 1000),
				PushIdHelper.getPushId(context), new AndroidUtil().getOsVersion(),
				PushIdHelper.getPushChannel(), PushIdHelper.getXiaomiId(context), 3,
				new ChildInfoApi.ChildInfoCallback() {
					@Override
					public void onStart() {
						showTip(getString(R.string.home_loading));
					}

					@Override
					public void onSuccess(String result) {
						showChildren(result);
					}

					@Override
					public void onFinish() {
						showTip(getString(R.string.home_no_network));
					}
				});
	}

	/**
	 * A failed or unreadable reply keeps the list shown and puts the reason in the tip.
	 */
	void showChildren(String result) {
		try {
			JSONObject response = new JSONObject(result);
			// On any non-success status the previous list stays, and only the tip shows the
			// server's message.
			if (response.optInt("responseStatus") != ApiClient.ERRORCODE_SUCCESS) {
				showTip(ResponseErrorUtil.getErrorMessage(response));
				return;
			}
			JSONArray array = response.optJSONArray("responseData");
			// A missing responseData array is parsed as "[]", so students becomes empty and the
			// no-child tip shows.
			students = new Gson().fromJson(array == null ? "[]" : array.toString(),
					new TypeToken<ArrayList<Student>>() {}.getType());
			// The user id defaults to 0 when nothing is stored under PrefKeys.USER_ID.
			saveChildren(ConfigPrefs.getInt(getActivity(), PrefKeys.USER_ID, 0));
		} catch (Exception e) {
			LogUtil.log(getClass(), "获取孩子信息-异常：" + e.getMessage());
			// Parse errors and errors thrown while saving both land here; the raw reply becomes
			// the tip text, and the adapter is not refreshed.
			showTip(result);
			return;
		}
		adapter.notifyDataSetChanged();
		if (students.isEmpty()) {
			showTip(getString(R.string.home_no_child));
		} else {
			// The tip is hidden only here, when at least one child came back.
			tipLayout.setVisibility(View.GONE);
		}
	}

	private void showTip(String text) {
		tipView.setText(text);
		tipLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 孩子、班级、老师和其他监护人存入本地库（我的、班级界面从本地库读取）：已有的孩子更新，缺少的班级和老师补上
	 */
	private void saveChildren(int userId) {
		StudentDao studentDao = new StudentDao(getActivity());
		ClassDao classDao = new ClassDao(getActivity());
		TeacherDao teacherDao = new TeacherDao(getActivity());
		GuardianDao guardianDao = new GuardianDao(getActivity());
		for (Student student : students) {
			// For a known student only name, image, relationship and verification state are
			// updated; other stored columns stay as they were.
			if (!studentDao.hasStudent(userId, student.studentId)) {
				studentDao.addStudent(userId, student);
			} else {
				ContentValues values = new ContentValues();
				values.put("student_name", student.studentName);
				values.put("student_img", student.studentImg);
				values.put("relationship", student.guardianStatu);
				values.put("relation_verify", student.userCheckType);
				studentDao.updateStudent(userId, student.studentId, values);
			}
			if (student.otherParent != null) {
				// A null list leaves stored guardians alone, while an empty list clears them.
				guardianDao.deleteByStudent(userId, student.studentId);
				for (Guardian guardian : student.otherParent) {
					guardianDao.insertGuardian(userId, student.studentId, guardian);
				}
			}
			if (student.studentClass == null) {
				continue;
			}
			for (ClassInfo classInfo : student.studentClass) {
				// Only missing classes are added; class rows already stored are not updated.
				if (!classDao.isStudentInClass(userId, student.studentId, classInfo.classId)) {
					classDao.insertClass(userId, student.studentId, classInfo);
				}
				// Only teachers not yet stored are inserted. For example, 3 sent with 2 already
				// stored inserts 1, and stored teachers the server no longer sends stay.
				ArrayList<Teacher> newTeachers = new ArrayList<Teacher>();
				if (classInfo.classTeacher != null) {
					for (Teacher teacher : classInfo.classTeacher) {
						if (!teacherDao.hasTeacher(userId, student.studentId, classInfo.classId, teacher.teacherId)) {
							newTeachers.add(teacher);
						}
					}
				}
				// Called with an empty list too, which inserts nothing and returns 0.
				teacherDao.insertTeachers(userId, student.studentId, classInfo.classId, newTeachers);
			}
		}
	}

	/**
	 * 孩子列表：每个孩子下面是他的班级
	 */
	private class StudentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return students.size();
		}

		@Override
		public Object getItem(int position) {
			return students.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, but each call still builds a new ClassAdapter for the nested list.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_student, null);
			}
			Student student = students.get(position);
			((TextView) convertView.findViewById(R.id.tv_student_name)).setText(student.studentName);
			((ListView) convertView.findViewById(R.id.lv_students)).setAdapter(new ClassAdapter(student));
			return convertView;
		}
	}

	/**
	 * 一个孩子的班级：班级名称、编号和任课老师
	 */
	private class ClassAdapter extends BaseAdapter {
		private final Student student;
		private final ArrayList<ClassInfo> classes;

		ClassAdapter(Student student) {
			this.student = student;
			// A null class list shows as no rows.
			this.classes = student.studentClass != null ? student.studentClass : new ArrayList<ClassInfo>();
		}

		@Override
		public int getCount() {
			return classes.size();
		}

		@Override
		public Object getItem(int position) {
			return classes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_class, null);
			}
			final ClassInfo classInfo = classes.get(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 与孩子的关系未确认：先确认关系和孩子姓名
					Student stored = new StudentDao(getActivity()).getStudent(
							ConfigPrefs.getInt(getActivity(), PrefKeys.USER_ID, 0), student.studentId);
					// Only a stored student with userCheckType 0 goes to relation confirmation; a
					// student not found locally goes straight to the class.
					if (stored != null && stored.userCheckType == 0) {
						Intent bind = new Intent(getActivity(), RelationActivity.class);
						bind.putExtra("type", "bind");
						// The server copy of the student is passed, not the stored one.
						bind.putExtra("student", student);
						startActivity(bind);
						return;
					}
					Intent intent = new Intent(getActivity(), ClassActivity.class);
					intent.putExtra("sId", student.studentId);
					intent.putExtra("sName", student.studentName);
					intent.putExtra("cla", classInfo);
					startActivity(intent);
				}
			});
			((TextView) convertView.findViewById(R.id.tv_class_name)).setText(classInfo.className);
			((TextView) convertView.findViewById(R.id.tv_class_number)).setText(
					getString(R.string.home_class_number, classInfo.classNumber));
			StringBuilder teachers = new StringBuilder();
			if (classInfo.classTeacher != null) {
				for (Teacher teacher : classInfo.classTeacher) {
					// Names are joined with "、": teachers "张" and "李" give "张、李".
					teachers.append(teachers.length() > 0 ? "、" : "").append(teacher.teacherName);
				}
			}
			((TextView) convertView.findViewById(R.id.tv_class_info)).setText(teachers);
			return convertView;
		}
	}
}
