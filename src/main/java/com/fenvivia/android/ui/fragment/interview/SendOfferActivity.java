/*
 * Shows a form for sending a job offer to an interviewed candidate and posts it to the server.
 * onCreate binds the views and then initData, which loads the IDs, grade and comment from the
 * "bundle" extra and builds the date picker. Clicks open the picker, the welfare and entry-note
 * editors, or sendOffer. The two editors return through onActivityResult with result code 10, and
 * their text fills the matching field. sendOffer checks the fields in a fixed order, builds one
 * JSON object from the fields and the IDs, and handles the reply on the main thread through posts
 * to views.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.InterviewInfo;
import com.fenvivia.android.helper.DateUtils;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.ui.fragment.me.EditContentActivity;
import com.fenvivia.android.ui.fragment.me.WelfareLableActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOfferActivity extends BaseAction implements OnClickListener{

	
	/**
	 * Ids and evaluation taken from the launching intent by initData; they are copied unchanged
	 * into the request body in sendOffer.
	 */
	private Long rencaiId;
	private Long recordId;
	private Long processId;
	private Long companyId;
	private Long positionId;
	private String comment;
	private int grade;
	
	/**
	 * A single picker serves both date fields; which field receives the result is decided by the
	 * view passed to show().
	 */
	private TimePickerView pvTime;
	
	private ImageButton ibReturn;//退出按钮
	private TextView tvSend;//发送
	
	private TextView tvUserName;//面试者
	private TextView etJobName;//职位名
	private TextView etEnteryTime;//入职时间
	private TextView etInvalidateTime;//失效时间
	private EditText etSalary;//薪资
	private TextView tvWelfare;//福利
	private TextView tvAddress;//地址
	private TextView tvEnteryNote;//入职须知
	

	/**
	 * 输入法管理类
	 */
	private InputMethodManager mIMM;
	
	/**
	 * Does nothing for a null view; otherwise gets the input method service lazily and hides the
	 * keyboard attached to the view's window.
	 */
	public void hideSoftInput(View v) {
        if (v != null) {
            initImm();
            mIMM.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void initImm() {
        if (mIMM == null) {
            mIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_send_offer, null, false);
        setContentView(view);
		 ibReturn =(ImageButton)findViewById(R.id.ib_return);
		 tvSend= (TextView)findViewById(R.id.tv_send);
		 
		 tvUserName= (TextView)findViewById(R.id.tv_user_name);
		 etJobName= (TextView)findViewById(R.id.et_job_name);
		 etEnteryTime= (TextView)findViewById(R.id.et_entery_time);
		 etInvalidateTime= (TextView)findViewById(R.id.et_invalidate_time);
		 etSalary= (EditText)findViewById(R.id.et_salary);
		 tvWelfare= (TextView)findViewById(R.id.tv_welfare);
		 tvAddress= (TextView)findViewById(R.id.tv_address);
		 tvEnteryNote= (TextView)findViewById(R.id.tv_entery_note);
		 
		 // Listeners are attached before initData, but pvTime is only created inside initData, so
		 // the date fields rely on onCreate finishing before any click.
		 etEnteryTime.setOnClickListener(this);
		 etInvalidateTime.setOnClickListener(this);
		 tvWelfare.setOnClickListener(this);
		 tvEnteryNote.setOnClickListener(this);
		 
		 tvSend.setOnClickListener(this);
		 ibReturn.setOnClickListener(this);
		initData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_welfare://福利
			Intent intent=new Intent(this,WelfareLableActivity.class);
			// Request code 10 is the one onActivityResult checks for the welfare text.
			startActivityForResult(intent, 10); 
			break;
			
		case R.id.ib_return : //return
			finish();
			break;
			
		case R.id.tv_send ://发送offer
			sendOffer();
			break;
			
		case R.id.et_entery_time://入职时间
			// The field itself is passed to the picker, and the selection callback casts this view
			// back to TextView to write the formatted date into it.
			pvTime.show(etEnteryTime);
			break;
			
		case R.id.et_invalidate_time://失效时间
			pvTime.show(etInvalidateTime);
			break;

		case R.id.tv_entery_note://入职说明
			Intent intent2= new Intent(this, EditContentActivity.class);
			// The editor is prefilled with the current note, so reopening it edits the existing
			// text; its result comes back under request code 2.
			intent2.putExtra("title", getResources().getString(R.string.entry_note));
			intent2.putExtra("hint", getResources().getString(R.string.hint_entery_notes));
			intent2.putExtra("content", tvEnteryNote.getText().toString().trim());
			intent2.putExtra("maxCount", 1600);
			intent2.putExtra("minCount", 10);
			startActivityForResult(intent2, 2);
			break;
		}

	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both editors must answer with result code 10; a null "content" extra leaves the field
        // unchanged.
        if(requestCode == 10 && resultCode == 10) {
            if(data.getStringExtra("content") !=null){
            	tvWelfare.setText(data.getStringExtra("content"));
            }
        }
        if(requestCode == 2 && resultCode == 10){
            if(data.getStringExtra("content") !=null){
            	tvEnteryNote.setText(data.getStringExtra("content"));
            }
        }
    }
	
	/**
	 * 初始化外部数据
	 */
	private void initData() {
		// Bundle.getLong and getInt return 0 for keys the caller did not put, so a missing id is
		// sent to the server as 0.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		grade=bundle.getInt("grade");
		comment=bundle.getString("comment");
		 rencaiId=bundle.getLong("rencaiId");
		 recordId=bundle.getLong("recordId");
		 processId=bundle.getLong("processId");
		 companyId=bundle.getLong("companyId");
		 positionId=bundle.getLong("positionId");
		 
		 String userName=bundle.getString("userName");
		 String jobName=bundle.getString("jobName");
		 System.out.println(bundle);
		 
		 tvUserName.setText(userName);
		 etJobName.setText(jobName);
		Date add = DateUtils.add(Calendar.DAY_OF_MONTH, new Date(), 1);
		 DateUtils.formatDate(add);
		 tvAddress.setText(bundle.getString("address"));
		 initTimePicker();
	}
	
	
	 //时间选择器
		private void initTimePicker() {	   
			// selectedDate starts at the current moment, so the picker opens on today.
			Calendar selectedDate = Calendar.getInstance();
	        Calendar startDate = Calendar.getInstance();
	        Date date=new Date();
	        startDate.setTime(date);
	        int year =startDate.get(Calendar.YEAR);
	        // The allowed range runs from today's year, month and day to the same month and day
	        // one year later.
	        startDate.set(year,date.getMonth(),date.getDate());
	        Calendar endDate = Calendar.getInstance();
	        endDate.set(year+1, date.getMonth(), date.getDate());
			//时间选择器
	        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
	            @Override
				public void onTimeSelect(Date date, View v) {//选中事件回调
	                ((TextView)v).setText(DateUtils.formatDate(date));
	            }
	        })
	        .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
	        .setLabel("年", "月", "日", "点", "分", "")
	        .isCenterLabel(false)
	        .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
	        .setSubmitColor(Color.WHITE)
	        .setCancelColor(Color.WHITE)
	        .setTitleColor(Color.WHITE)
	        .setDividerColor(getResources().getColor(R.color.hint))
	        .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
	        .setContentSize(20)
	        .setDate(selectedDate)// 如果不设置的话，默认是系统时间
	        .setRangDate(startDate,endDate)//起始终止年月日设定
	        .setBackgroundId(0xFFFFFF)// 设置外部遮罩颜色
	        .setDecorView(null)
	        .build();

		}
	/**
	 * 发送Offer
	 */
	private void sendOffer() {
		// Fields are checked in this order and only the first empty one is reported, so an empty
		// entry time hides every later error.
		if(etEnteryTime.getText().toString().trim().length()==0){
			TSnackbar.make(getWindow().getDecorView(), "请选择入职时间", TSnackbar.LENGTH_SHORT,0).setPromptThemBackground(Prompt.ERROR).show();
		}else if(etInvalidateTime.getText().toString().trim().length()==0){
			TSnackbar.make(getWindow().getDecorView(), "请选择失效时间", TSnackbar.LENGTH_SHORT,0).setPromptThemBackground(Prompt.ERROR).show();
		}else if(etSalary.getText().toString().trim().length()==0){
			TSnackbar.make(getWindow().getDecorView(), "请填写薪酬", TSnackbar.LENGTH_SHORT,0).setPromptThemBackground(Prompt.ERROR).show();
		}else if(tvWelfare.getText().toString().trim().length()==0){
			TSnackbar.make(getWindow().getDecorView(), "请填写福利", TSnackbar.LENGTH_SHORT,0).setPromptThemBackground(Prompt.ERROR).show();
		}else if(tvEnteryNote.getText().toString().trim().length()==0){
			TSnackbar.make(getWindow().getDecorView(), "请填写入职说明", TSnackbar.LENGTH_SHORT,0).setPromptThemBackground(Prompt.ERROR).show();
		}else if(etEnteryTime.getText().toString().trim().compareTo(etInvalidateTime.getText().toString().trim())<=0){
			TSnackbar.make(getWindow().getDecorView(), "入职时间不能早于失效时间", TSnackbar.LENGTH_SHORT,0).setPromptThemBackground(Prompt.ERROR).show();
		}else{
			try {
				
				// The logged-in user's id goes in as hrUserId, while rencaiId from the intent is
				// sent as userId.
				Long curUserId = AppCore.getInstance(this).getUserPrefs().getUserId();
				JSONObject object = new JSONObject();
				object.put("userId", rencaiId);
				object.put("hrUserId", curUserId );
				object.put("positionId",positionId);
				object.put("recordId",recordId);
				object.put("processId",processId); 
				object.put("companyId",companyId);
				object.put("entryTime",etEnteryTime.getText().toString());// 入职时间
				object.put("invalidTime",etInvalidateTime.getText().toString());//失效时间
				object.put("positionName",etJobName.getText().toString());//职位名称
				// The salary is sent as the raw text typed into the field, under the key
				// "salaryId".
				object.put("salaryId",etSalary.getText().toString());//薪资
				object.put("welfare",tvWelfare.getText().toString());//福利
				// Only the entry note is trimmed here; the other texts are sent exactly as
				// displayed.
				object.put("entryDesc",tvEnteryNote.getText().toString().trim());// 入职须知
				object.put("grade",grade);
				object.put("comment",comment);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.postJsonData("/v3/interview/sendOffer", object, new HttpUtils.HttpResultCallback() {
						@Override
						public void onCallbackDo(JSONObject response) {
							try {
								 Gson gson=new Gson();
		                         // The whole response is parsed into CodeData<InterviewInfo>; if
		                         // parsing throws, the catch below only prints the stack trace and
		                         // the user sees no message.
		                         CodeData<InterviewInfo> readValue = gson.fromJson(response.toString(), new TypeToken<CodeData<InterviewInfo>>(){}.getType());
								// The result is handled inside a Runnable posted to a view, so the
								// snackbars and finish run on the main thread.
								ibReturn.post(new Runnable() {
									@Override
									public void run() {
										// "200000" is the only code treated as success; any other
										// code shows the server's message instead.
										if ("200000".equals(readValue.getCode())) {
											SeekingApp.getInstance().finAll();
											TSnackbar.make(getWindow().getDecorView(), "发送Offer成功", TSnackbar.LENGTH_SHORT,0).setPromptThemBackground(Prompt.ERROR).show();
											// The 2000 ms delay keeps the activity open long
											// enough for the success snackbar to show before
											// finish.
											ibReturn.postDelayed(new Runnable() {
												@Override
												public void run() {
													finish();
												}
											}, 2000);
										} else {
											tvEnteryNote.post(new Runnable() {
												@Override
												public void run() {
													TSnackbar.make(getWindow().getDecorView(), readValue.getMessage(), TSnackbar.LENGTH_SHORT,0).setPromptThemBackground(Prompt.ERROR).show();

												}
											});
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onTimeout() {
							// A timeout shows the network-timeout string and leaves the form
							// filled in, so the user can send again.
							ibReturn.post(new Runnable() {
								@Override
								public void run() {
									TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT,0).setPromptThemBackground(Prompt.ERROR).show();
								}
							});
						}
					});
			} catch (JSONException e) {
				// A JSONException while building the body is only printed; no request is sent and
				// nothing is shown.
				e.printStackTrace();
			}
		}
		
	}
	
}
