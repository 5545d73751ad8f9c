/*
 * Second registration step: the user picks and crops a portrait, which is shown as a circle and
 * enables the continue button. Continue passes the cropped file path and the isInterview flag to
 * Register3Activity in a "bundle" extra. A RegisterFinishEvent with isFinish true closes this
 * screen. When isInterview is set, leaving by the return button or by back posts a
 * ForceToExitEvent(10).
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.utils.Logger;

import com.fenvivia.android.R;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.event.ForceToExitEvent;
import com.fenvivia.android.event.RegisterFinishEvent;
import com.fenvivia.android.helper.ImageLoader;
import com.fenvivia.android.helper.ImageLoaderUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Register2Activity extends BaseAction implements View.OnClickListener {
	private ImageView ivPortrait;
	private ImageButton ibReturn;
	private TextView btnRegisterContinue2;
	/**
	 * Path of the cropped image file; it stays null until a crop finishes and is passed on as it
	 * is.
	 */
	private String portraitPath;

	private boolean isInterview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		EventBus.getDefault().register(this);
		ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
		ibReturn = (ImageButton) findViewById(R.id.ib_return);
		btnRegisterContinue2 = (TextView) findViewById(R.id.btn_register_continue2);
		
		// False when the starting intent does not set it.
		isInterview = getIntent().getBooleanExtra("isInterview",
				false);
		
		ivPortrait.setOnClickListener(this);
		ibReturn.setOnClickListener(this);
		btnRegisterContinue2.setOnClickListener(this);
	}

	private void setIvPortrait(String portraitPath) {
		ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
		ImageLoader imageLoader = new ImageLoader.Builder().imgView(ivPortrait)
				.url(portraitPath).build();
		imageLoaderUtil.loadCircleImage(this, imageLoader);
		// The continue button is enabled here, once a cropped portrait exists.
		btnRegisterContinue2.setEnabled(true);
		btnRegisterContinue2.setBackgroundResource(R.drawable.btn_yellow_bg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_return:
			if(isInterview){
				EventBus.getDefault().post(
						new ForceToExitEvent(10));
			}
			finish();
			break;
		case R.id.iv_portrait:
			onClickSelImgListener();
			break;
		case R.id.btn_register_continue2:
			register2();
			break;
		}
	}

	private void onClickSelImgListener() {
		RxGalleryFinalApi.getInstance(this);
		// Opens a single-image gallery with cropping; the pick result itself is ignored and only
		// the cropped file is used.
		RxGalleryFinalApi
				.onCrop(true)
				.openGalleryRadioImgDefault(
						new RxBusResultDisposable<ImageRadioResultEvent>() {
							@Override
							protected void onEvent(
									ImageRadioResultEvent imageRadioResultEvent)
									throws Exception {
							}
						})
				.onCropImageResult(new IRadioImageCheckedListener() {

					@Override
					public void cropAfter(Object t) {
						Logger.i("裁剪完成");
						System.out.println(t);
						System.out.println("==========cropAfter====");
						// The crop result is cast to a File; its path feeds both the preview and
						// the next step.
						portraitPath=String.valueOf(((File)t).getPath());
						setIvPortrait(portraitPath);
					}

					@Override
					public boolean isActivityFinish() {
						Logger.i("返回false不关闭，返回true则为关闭");
						System.out.println("==========isActivityFinish=====");
						// Returning true closes the gallery screen after cropping.
						return true;// 返回true Activity才会关闭
					}
				});
	}

	private void register2() {
		Intent intent = new Intent(this, Register3Activity.class);
		Bundle bundle = new Bundle();
		bundle.putString("portraitPath", portraitPath);
		bundle.putBoolean("isInterview",isInterview);
		intent.putExtra("bundle", bundle);
		// This screen stays open; it closes when a RegisterFinishEvent arrives.
		startActivity(intent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMoonEvent(RegisterFinishEvent event) {
		if (event.isFinish()) {
			finish();
		}
	}

	@Override
	public void onBackPressedSupport() {
		// In interview mode, back also posts the forced-exit event, just like the return button.
		super.onBackPressedSupport();
		if(isInterview){
			EventBus.getDefault().post(
				new ForceToExitEvent(10));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
