/*
 * Shows one exam-result notification received through the intent: title, sender, time, teacher
 * comment, score table, a signature area, and extra notice lines read from a local database.
 * initViews finds the views and then calls loadIntentData, which fills them from the
 * ClassMessageMix object. Signing goes through SignMessageApi with the note id and student id.
 * Leaving by the back view or the back key sets the note id as the result code before finishing.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.SignMessageApi;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.bean.StudentSubject;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.custom.MyListView;
import com.jalvitro.parent.db.NotificationAuxiliaryDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.DateUtils;
import com.jalvitro.parent.util.TableBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ExamResultActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Student id from the sId extra, or 0 if absent; used for the auxiliary query and for signing.
	 */
	int studentId;
	ClassMessageMix notifyMessage;	
	private TableBuilder tableHelper;	// 表格帮助类
	private int colWidth;			// 表格中的一格宽度
	private int rowHeight;			// 表格中的一格高度
	private String[] headers;		
	private DateUtils timeFormatter;
	private ArrayList<String> auxList;
	int classId;
	
	AndroidUtil dimensionUtil;

	//控件
	private TextView titleText;		// 标题
	private TextView fromText;		// 发起人
	private TextView timeText;  
	private TextView contentText;	// 内容
	
	private TableLayout scoreTable;	// 成绩表
	
	private RelativeLayout signLayout;	// 签字
	Button signButton;
	
	private MyListView auxListView;	// 其他消息
	
	private LinearLayout backLayout;	// 返回按钮
	
	public ExamResultActivity(){
		this.dimensionUtil = new AndroidUtil();
		this.timeFormatter=new DateUtils();
		// Five headers: the subject name column plus the four score values that fillScoreTable
		// fills per row.
		this.headers = new String[] { "科目", "成绩", "平均分", "最高分", "最低分" };
	}

	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_exam_result);
		classId = ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID,0);	// 本地记录按登录用户存取
		
		backLayout=(LinearLayout)findViewById(R.id.ll_back);
		backLayout.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		fromText = (TextView) findViewById(R.id.tv_from);
		timeText = (TextView) findViewById(R.id.tv_time);
		
		contentText=(TextView)findViewById(R.id.tv_contentText);
		
		scoreTable = (TableLayout) findViewById(R.id.tl_exam_results_form);
		
		signLayout=(RelativeLayout)findViewById(R.id.rl_sign);
		signButton=(Button)findViewById(R.id.bt_sign);
		signButton.setOnClickListener(this);
		auxListView=(MyListView)findViewById(R.id.lv_other_message);
		
		// Every table cell is 64 dp wide and 25 dp high.
		this.colWidth = dimensionUtil.dpToPx(getApplicationContext(), 64);
		this.rowHeight = dimensionUtil.dpToPx(getApplicationContext(), 25);
		tableHelper=new TableBuilder(getApplicationContext());
		
		// Runs last because it writes into the views looked up above.
		loadIntentData();
	}
	
	/**
	 * Does nothing when there is no intent or no notify extra, leaving the layout's defaults in
	 * place.
	 */
	private void loadIntentData(){
		Intent intent=getIntent();
		if(intent!=null){
			studentId=intent.getIntExtra("sId", 0);
			notifyMessage=(ClassMessageMix)intent.getSerializableExtra("notify");
			if(notifyMessage!=null){
				if(notifyMessage.examinationName!=null)
					titleText.setText(notifyMessage.examinationName);
				
				// The sender always ends with 老师: a sender X becomes 来自：X老师, while X老师 is shown as
				// is.
				if(notifyMessage.fromTeacher.endsWith("老师"))
					fromText.setText("来自："+notifyMessage.fromTeacher);
				else
					fromText.setText("来自："+notifyMessage.fromTeacher+"老师");
				
				// noteAddTime is in seconds and is multiplied by 1000 into milliseconds before
				// formatting. The long literal keeps the product in long range.
				timeText.setText(timeFormatter.formatTime(notifyMessage.noteAddTime*1000L, "yyyy.MM.dd HH:mm:ss"));
				// The comment view is shown only for non-null, non-empty text.
				if(notifyMessage.toComment!=null&&!notifyMessage.toComment.equals("")){
					contentText.setVisibility(View.VISIBLE);
					contentText.setText(notifyMessage.toComment);
				}
				else
					contentText.setVisibility(View.GONE);
				
				if(notifyMessage.studentFraction!=null)
					fillScoreTable();
				
				// isSignature 1 asks for a signature. If signatureType is also 1, the message is
				// already signed, so the button is disabled and shows the signed label.
				if(notifyMessage.isSignature==1)
				{
					signLayout.setVisibility(View.VISIBLE);
					
					if(notifyMessage.signatureType==1)
					{
						signButton.setEnabled(false);
						signButton.setText("家长已签字");
					}else
					{
						signButton.setEnabled(true);
						signButton.setText("点击签字");
					}
				}
				else
					signLayout.setVisibility(View.GONE);
				
				// 处理其他消息
				NotificationAuxiliaryDao s = new NotificationAuxiliaryDao(getApplicationContext());
				// Extra lines are keyed by the stored user id, the student and the note. For an
				// unread message, a line saying the teacher has been notified of the read is
				// appended.
				auxList = s.queryAuxiliary(classId, studentId,notifyMessage.noteId);
				if (notifyMessage.isRead == 0) {
					auxList.add("已通知老师您已阅读此消息");
				}
				// The list is attached and shown only when there is at least one line.
				if(auxList!=null&&auxList.size()>0)
				{
					auxListView.setVisibility(View.VISIBLE);
					ResultAuxAdapter resultAuxAdapter=new ResultAuxAdapter();
					auxListView.setAdapter(resultAuxAdapter);
				}
			}
		}
	}
	
	/**
	 * Shows each auxiliary string in a single text row, reusing recycled rows through the holder.
	 */
	private class ResultAuxAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int count = 0;
			if (auxList != null) {
				count = auxList.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			if (auxList != null) {
				return auxList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),R.layout.item_auxiliary, null);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (auxList.get(position) != null)
				holder.textView.setText(auxList.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}

	}
	
	/**
	 * 确认已阅读对话框
	 */
	private void showConfirmDialog() {
		// The custom view is set on the window after show(), so it replaces the dialog's own
		// content; touching outside closes the dialog.
		AlertDialog confirmDialog = new AlertDialog.Builder(this).create();
		View dialogView=View.inflate(this, R.layout.dialog_confirm_back, null);
		((TextView)dialogView.findViewById(R.id.tv_dialog_content)).setText("已通知老师，您已阅读此消息");
		dialogView.findViewById(R.id.tv_cancle).setOnClickListener(new ExamDialogDismissClickListener(this, confirmDialog));
		dialogView.findViewById(R.id.tv_ok).setOnClickListener(new ExamDialogOkClickListener(this, confirmDialog));
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.show();
		confirmDialog.getWindow().setContentView(dialogView);
	}
	
	/**
	 * 填充成绩
	 */
	private void fillScoreTable() {
		// The header row comes first, then one row per non-null subject: the subject name, then
		// score, average, highest and lowest in header order.
		tableHelper.addHeaderRow(scoreTable, headers, colWidth, rowHeight);
		StudentSubject item = null;
		int len=notifyMessage.studentFraction.size();
		for (int i = 0;i<len; i++) {
			item = notifyMessage.studentFraction.get(i);
			if (item != null) {
				String[] texts = { item.fraction, item.average,item.highestscore, item.lowestmark };
				tableHelper.addDataRow(scoreTable, item.subjectName, texts,
						colWidth, rowHeight);
			}
		}
	}
	
	@Override
	public void onPageResume() {
		super.onPageResume();
		MobclickAgent.onPageStart("ExamResultActivity");
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("ExamResultActivity");
	}
	
	@Override
	public void onBackPressed() {
		// The caller receives the note id as the result code, set before finishing.
		setResult(notifyMessage.noteId);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
			
		switch (v.getId()) {
			case R.id.ll_back:
				setResult(notifyMessage.noteId);
				finish();
				break;
				
			case R.id.bt_sign:
				SignMessageApi signMessageApi=new SignMessageApi(context);
				// Sends the signature for this note and student; ExamSignCallback handles the
				// reply.
				signMessageApi.signMessage(notifyMessage.noteId, studentId, new ExamSignCallback(this));

				break;
		}
		
	}

}
