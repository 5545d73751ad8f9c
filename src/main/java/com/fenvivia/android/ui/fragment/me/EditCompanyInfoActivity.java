/*
 * Edits a company profile whose draft is kept in a shared preferences singleton: onCreate fills
 * the form from it, and every later edit, picker choice, sub-screen result or cropped image is
 * written straight back to it. Typed fields are saved by text watchers, dropdown-like fields by
 * option pickers fed from lists held by AppCore, and long texts by EditContentActivity or
 * WelfareLableActivity results. Picking a logo or cover image crops it, shows it, stores its local
 * path, then asks the server for an upload file name. The Next button validates the form locally,
 * checks the short name on the server, and only then opens VoucherActivity. The screen closes
 * itself when an EventBus event reports that flow finished.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.utils.Logger;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction2;
import com.fenvivia.android.comm.UFileType;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.CascadeData;
import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.event.CompanyVouchertFinishEvent;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.UiUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every click through one onClick switch. It stays registered on EventBus from onCreate
 * until onDestroy.
 */
public class EditCompanyInfoActivity extends BaseAction2 implements View.OnClickListener {

    private ImageView mIvBack;
    private ImageView mIvImage;
    private ImageView mIvLogo;
    private ImageView mIvEditImage;
    private ImageView mIvEditLogo;
    private EditText mEdtName;
    private EditText mEdtShortName;
    private EditText mEdtNetAddress;
    private TextView mTvAddress;
    private TextView mTvSurvey;
    private TextView mTvCity;
    private TextView mTvIndustry;
    private TextView mTvProperty;
    private TextView mTvCompanySize;
    private TextView mTvLable;
    private TextView mTvNext;
    private RelativeLayout mRootView;
    /**
     * Numeric id of the chosen second-level industry, parsed from the picker item's string id and
     * mirrored into preferences.
     */
    private long mIndustryId;
    private long mCityId;
    /**
     * Id strings of the chosen company property and size range, taken as-is from the picker data.
     */
    private String mPropertyId;
    private String mRangesId;
    /**
     * Local file paths of the cropped logo and cover image, also saved to preferences as the logo
     * and image URLs.
     */
    private String mLogoPath;
    private String mImagePath;
    /**
     * Server-issued upload file names for the two images. They are filled asynchronously by
     * getImageNameFromNet after each crop.
     */
    private String mLogoName;
    private String mImageName;

    /**
     * Order matters here: fields are filled from preferences before the text watchers are
     * attached, so loading the saved draft does not write the same values straight back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_company_info);
        EventBus.getDefault().register(this);
        mIvBack = (ImageView) findViewById(R.id.iv_editcompany_back);
        mIvImage = (ImageView) findViewById(R.id.iv_editcompany_imag);
        mIvLogo = (ImageView) findViewById(R.id.iv_editcompany_logo);
        mIvEditImage = (ImageView) findViewById(R.id.iv_editcompany_editimg);
        mIvEditLogo = (ImageView) findViewById(R.id.iv_editcompany_logoedit);
        mEdtName = (EditText) findViewById(R.id.edt_editcompany_name);
        mEdtShortName = (EditText) findViewById(R.id.edt_editcompany_shortname);
        mEdtNetAddress = (EditText) findViewById(R.id.edt_editcompany_netaddress);
        mTvAddress = (TextView) findViewById(R.id.tv_editcompany_address);
        mTvSurvey = (TextView) findViewById(R.id.tv_editcompany_survey);
        mTvCity = (TextView) findViewById(R.id.tv_editcompany_city);
        mTvIndustry = (TextView) findViewById(R.id.tv_editcompany_industry);
        mTvProperty = (TextView) findViewById(R.id.tv_editcompany_property);
        mTvCompanySize = (TextView) findViewById(R.id.tv_editcompany_companysize);
        mTvLable = (TextView) findViewById(R.id.tv_editcompany_welfare);
        mTvNext = (TextView) findViewById(R.id.tv_editcompany_next);
        mRootView = (RelativeLayout) findViewById(R.id.rl_editcompany_rootview);

        // Every text field is seeded from the preference draft, so reopening the screen shows the
        // last unsaved edits as well as stored data.
        mEdtShortName.setText(PreferenceUtils.getInstance().getShortname());
        // The home URL and introduction are only set when present. The other setText calls pass
        // whatever the getters return.
        if (PreferenceUtils.getInstance().getHomeurl() != null) {
            mEdtNetAddress.setText(PreferenceUtils.getInstance().getHomeurl());
        } else {
            mEdtNetAddress.setText(null);
        }
        mEdtName.setText(PreferenceUtils.getInstance().getCname());
        mTvIndustry.setText(PreferenceUtils.getInstance().getJobindustryname());
        mTvLable.setText(PreferenceUtils.getInstance().getWelfarename());
        mTvAddress.setText(PreferenceUtils.getInstance().getAddresss());
        mTvProperty.setText(PreferenceUtils.getInstance().getPropertyname());
        mTvCompanySize.setText(PreferenceUtils.getInstance().getRangesname());
        mTvCity.setText(PreferenceUtils.getInstance().getCityname());
        if (PreferenceUtils.getInstance().getIntroduce() != null) {
            mTvSurvey.setText(PreferenceUtils.getInstance().getIntroduce());
        }
        // Images load through the application context, so Glide ties these requests to the app
        // rather than to this activity's lifecycle. The logo is center-cropped and then rounded
        // with radius 10.
        if (PreferenceUtils.getInstance().getLogourl() != null) {
            Glide.with(SeekingApp.getApplication()).load(PreferenceUtils.getInstance().getLogourl())
                    .bitmapTransform(new CenterCrop(SeekingApp.getApplication()), new GlideRoundTransform(SeekingApp.getApplication(), 10))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(mIvLogo);
        }
        // The cover image shows the same drawable while loading and on error, so a bad URL leaves
        // the default picture in place.
        if (PreferenceUtils.getInstance().getImageurl() != null) {
            Glide.with(SeekingApp.getApplication()).load(PreferenceUtils.getInstance().getImageurl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade()
                    .error(R.drawable.company_info_noraml).placeholder(R.drawable.company_info_noraml).into(mIvImage);
        }
        // All listeners point to this activity's onClick, which dispatches by view id.
        mIvBack.setOnClickListener(this);
        mIvEditImage.setOnClickListener(this);
        mIvEditLogo.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvSurvey.setOnClickListener(this);
        mTvAddress.setOnClickListener(this);
        mTvCity.setOnClickListener(this);
        mTvCompanySize.setOnClickListener(this);
        mTvProperty.setOnClickListener(this);
        mTvIndustry.setOnClickListener(this);
        mTvLable.setOnClickListener(this);

        // Each afterTextChanged stores the trimmed text, so preferences always hold the current
        // contents of these three fields.
        mEdtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                PreferenceUtils.getInstance().setCname(editable.toString().trim());
            }
        });

        mEdtShortName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                PreferenceUtils.getInstance().setShortname(editable.toString().trim());
            }
        });
        mEdtNetAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                PreferenceUtils.getInstance().setHomeurl(editable.toString().trim());
            }
        });
        // Runs on every layout pass. A large gap between the screen height and the visible frame's
        // bottom is taken to mean the soft keyboard is open, and the Next button is hidden then.
        mRootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //获取当前界面可视部分
                        mRootView.getWindowVisibleDisplayFrame(r);
                        //获取屏幕的高度
                        int screenHeight = UiUtils.getScreenHeight(EditCompanyInfoActivity.this);
                        //此处就是用来获取键盘高度的， 一般设定一个范围
                        int heightDifference = screenHeight - r.bottom;
                        // Example: screen height 1920 and visible bottom 1100 give 820, which is
                        // over 150, so Next is hidden. With the keyboard closed the bottom is near
                        // 1920, the difference falls to 150 or less, and Next shows again.
                        if (heightDifference > 150) {
                            mTvNext.setVisibility(View.GONE);
                        } else {
                            mTvNext.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Called last, once every field holds its loaded value and all listeners are in place.
        setOldContent();
    }

    /**
     * Adds the trimmed text of ten fields in a fixed order: name, short name, industry, URL, city,
     * introduction, property, size, welfare, address. Reordering them changes the sequence any
     * consumer of myEditContent receives.
     */
    @Override
    public void editStringBuilder(MyEditContent myEditContent) {
        myEditContent.addEditContent(mEdtName.getText().toString().trim());
        myEditContent.addEditContent(mEdtShortName.getText().toString().trim());
        myEditContent.addEditContent(mTvIndustry.getText().toString().trim());
        myEditContent.addEditContent(mEdtNetAddress.getText().toString().trim());
        myEditContent.addEditContent(mTvCity.getText().toString().trim());
        myEditContent.addEditContent(mTvSurvey.getText().toString().trim());
        myEditContent.addEditContent(mTvProperty.getText().toString().trim());
        myEditContent.addEditContent(mTvCompanySize.getText().toString().trim());
        myEditContent.addEditContent(mTvLable.getText().toString().trim());
        myEditContent.addEditContent(mTvAddress.getText().toString().trim());
    }

    /**
     * Focus and the input service are fetched up front because the four picker branches hide the
     * keyboard before showing a picker over it.
     */
    @Override
    public void onClick(View view) {
        // May be null when nothing holds focus. The hide calls check it first.
        View v = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            case R.id.iv_editcompany_back:
                myFinish();
                break;
            case R.id.tv_editcompany_next:
                doNext();
                break;
            case R.id.iv_editcompany_editimg:
                onClickSelImgListener(false);
                break;
            case R.id.iv_editcompany_logoedit:
                onClickSelImgListener(true);
                break;
            // Opens the shared text editor for the company introduction with request code 0 and
            // limits of 100 to 2000 characters. The result comes back through onActivityResult.
            case R.id.tv_editcompany_survey:
                Intent intentContent = new Intent(this, EditContentActivity.class);
                intentContent.putExtra("content", mTvSurvey.getText().toString().trim());
                intentContent.putExtra("title", "企业介绍");
                intentContent.putExtra("hint", "输入你公司的企业概况");
                intentContent.putExtra("maxCount", 2000);
                intentContent.putExtra("minCount", 100);
                startActivityForResult(intentContent, 0);
                break;
            // City and industry use two-level pickers. Property and size use single-level ones.
            case R.id.tv_editcompany_city:
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showCityView();
                break;
            case R.id.tv_editcompany_industry:
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showIndustryView();
                break;
            case R.id.tv_editcompany_property:
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showPropertyView();
                break;
            case R.id.tv_editcompany_companysize:
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showCompanySize();
                break;
            case R.id.tv_editcompany_welfare:
                // Request code 10 pairs with the welfare branch of onActivityResult, which also
                // expects result code 10.
                Intent intentLable = new Intent(this, WelfareLableActivity.class);
                startActivityForResult(intentLable, 10);
                break;
            case R.id.tv_editcompany_address:
                // Reuses the text editor for the address with request code 1 and a 10 to 100
                // character range. The minimum of 10 matches the length check in doNext.
                Intent intentAddress = new Intent(this, EditContentActivity.class);
                intentAddress.putExtra("content", mTvAddress.getText().toString().trim());
                intentAddress.putExtra("title", "详细地址");
                intentAddress.putExtra("hint", "输入公司详细地址");
                intentAddress.putExtra("maxCount", 100);
                intentAddress.putExtra("minCount", 10);
                startActivityForResult(intentAddress, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one error snackbar. Only
     * a form passing all of them reaches the server short-name check. The cover image and
     * introduction are not checked.
     */
    private void doNext() {
        // The logo check reads the stored logo URL, not the view. Any saved remote URL or freshly
        // cropped local path counts as present.
        if (PreferenceUtils.getInstance().getLogourl() == null) {
            TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), "请上传公司LOGO", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                    .setPromptThemBackground(Prompt.ERROR).show();
        } else if (mEdtName.getText().toString().trim().length() == 0) {
            TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), "请输入企业名称", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                    .setPromptThemBackground(Prompt.ERROR).show();
        } else if (mEdtShortName.getText().toString().trim().length() == 0) {
            TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), "请输入企业简称",
                    TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
        } else if (mTvCity.getText().toString().trim().length() == 0) {
            TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), "请选择所在城市",
                    TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
        } else if (mTvIndustry.getText().toString().trim().length() == 0) {
            TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), "请选择所属行业",
                    TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
        } else if (mTvLable.getText().toString().trim().length() == 0) {
            TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), "请选择公司福利",
                    TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
        } else if (mTvAddress.getText().toString().trim().length() == 0) {
            TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), "请输入详细地址",
                    TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
        } else if (mTvAddress.getText().toString().trim().length() < 10) {
            TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), "公司地址不能少于10个字",
                    TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
        } else {
            // Local validation passed. Whether to continue now depends on the server's answer.
            shortNameIsUsable();
        }
    }

    /**
     * Sends the trimmed short name to the check endpoint. Success code "200000" opens
     * VoucherActivity. Any other code shows the server's message and keeps the user here.
     */
    private void shortNameIsUsable() {
        JSONObject params = new JSONObject();
        try {
            params.put("shortName", mEdtShortName.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callbacks hand their UI work to mIvBack.post, so snackbars and startActivity run on
        // the main thread.
        new HttpUtils().postJsonData("/company/checkShortName", params, new HttpUtils.HttpResultCallback() {

            @Override
            public void onTimeout() {
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                .setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }

            @Override
            public void onCallbackDo(final JSONObject result) {
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // getString throws JSONException when "code" or "message" is missing.
                            // The catch just prints it, and nothing is shown to the user.
                            if (result.getString("code").equals("200000")) {
                                Intent intentVouch = new Intent(EditCompanyInfoActivity.this, VoucherActivity.class);
                                startActivity(intentVouch);
                            } else {
                                TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), result.getString("message"),
                                        TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Single-level picker over AppCore's size range list. Only options1 is used, and it indexes
     * that same list.
     */
    private void showCompanySize() {
        // Declared final so the selection listener can read the same list instance that was passed
        // to setPicker.
        final List<CascadeData> rangeData = AppCore.getInstance(this).rangeList;
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mTvCompanySize.setText(rangeData.get(options1).getName());
                // Choosing an item updates the label, the id field and both preference entries
                // together, keeping name and id in step.
                mRangesId = rangeData.get(options1).getId();
                PreferenceUtils.getInstance().setRangesid(mRangesId);
                PreferenceUtils.getInstance().setRangesname(rangeData.get(options1).getName());
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();

        // setPicker and show run on every click, so a new picker is built each time.
        pvOptions.setPicker(rangeData);
        pvOptions.show();
    }

    /**
     * Same single-level pattern as showCompanySize, applied to the company property list.
     */
    private void showPropertyView() {
        final List<CascadeData> propertyData = AppCore.getInstance(this).propertyList;
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mTvProperty.setText(propertyData.get(options1).getName());
                mPropertyId = propertyData.get(options1).getId();
                PreferenceUtils.getInstance().setPropertyid(mPropertyId);
                PreferenceUtils.getInstance().setPropertyname(propertyData.get(options1).getName());
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();

        pvOptions.setPicker(propertyData);
        pvOptions.show();
    }

    /**
     * Two-level picker: the first column lists top-level industries and the second column lists
     * the children of the selected one.
     */
    private void showIndustryView() {
        // Entry i holds the children of top-level item i. The picker relies on this alignment when
        // it fills the second column for the first column's selection.
        final List<List<CascadeData>> secondItem2 = new ArrayList<List<CascadeData>>();
        final List<CascadeData> industryData = AppCore.getInstance(this).industryListElementData.getElements();
        for (CascadeData rootData : industryData) {
            secondItem2.add(rootData.getChildren());
        }

        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mTvIndustry.setText(industryData.get(options1).getChildren().get(option2).getName());
                // Example: options1 = 2 and option2 = 0 select the first child of the third
                // top-level industry. Its string id must parse as a long, or parseLong throws
                // NumberFormatException.
                mIndustryId = Long.parseLong(industryData.get(options1).getChildren().get(option2).getId());
                PreferenceUtils.getInstance().setJobindustryid(mIndustryId);
                PreferenceUtils.getInstance().setJobindustryname(industryData.get(options1).getChildren().get(option2).getName());
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();

        // The first list feeds column one and the aligned child lists feed column two.
        pvOptions.setPicker(industryData, secondItem2);
        pvOptions.show();
    }

    /**
     * Same two-level construction as showIndustryView, built over AppCore's area tree. The picked
     * child is the city.
     */
    private void showCityView() {
        final List<List<CascadeData>> secondItem2 = new ArrayList<List<CascadeData>>();
        final List<CascadeData> cityData = AppCore.getInstance(this).areaListElementData.getElements();
        for (CascadeData rootData : cityData) {
            secondItem2.add(rootData.getChildren());
        }

        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mTvCity.setText(cityData.get(options1).getChildren().get(option2).getName());
                // The child id is parsed to a long and stored as the city id alongside the city
                // name.
                mCityId = Long.parseLong(cityData.get(options1).getChildren().get(option2).getId());
                PreferenceUtils.getInstance().setCityid(mCityId);
                PreferenceUtils.getInstance().setCityname(cityData.get(options1).getChildren().get(option2).getName());
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();

        pvOptions.setPicker(cityData, secondItem2);
        pvOptions.show();
    }

    /**
     * Opens a single-image gallery with cropping on. isLogo decides whether the cropped file
     * becomes the logo or the cover image.
     */
    private void onClickSelImgListener(final boolean isLogo) {
        RxGalleryFinalApi
                .getInstance(this)
                .onCrop(true)
                .openGalleryRadioImgDefault(new RxBusResultDisposable<ImageRadioResultEvent>() {
                    // Nothing happens on plain selection. The work is done in cropAfter once
                    // cropping finishes.
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                    }
                })
                .onCropImageResult(new IRadioImageCheckedListener() {

                    // Receives the cropped result, which is cast to File. Its path replaces the
                    // stored URL, so from here the draft points to a local file until an upload
                    // happens elsewhere.
                    @Override
                    public void cropAfter(Object t) {
                        // The logo branch and cover branch differ only in the fields and
                        // preference keys they write.
                        if (isLogo) {
                            mLogoPath = ((File) t).getPath();
                            PreferenceUtils.getInstance().setLogourl(mLogoPath);
                            setIvImage(mLogoPath, isLogo);
                        } else {
                            mImagePath = ((File) t).getPath();
                            PreferenceUtils.getInstance().setImageurl(mImagePath);
                            setIvImage(mImagePath, isLogo);
                        }
                    }

                    // Returning true asks the gallery to close after cropping.
                    @Override
                    public boolean isActivityFinish() {
                        Logger.i("返回false不关闭，返回true则为关闭");
                        System.out.println("==========isActivityFinish=====");
                        return true;
                    }
                });
    }

    /**
     * Shows the new local image, with rounded corners for the logo and plain for the cover, and
     * then requests the matching upload file name.
     */
    private void setIvImage(String path, boolean isLogo) {
        // Uses the application context, as onCreate does for the same views.
        RequestManager glideManager = Glide.with(SeekingApp.getApplication());
        if (isLogo) {
            glideManager
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    //圆角
                    .bitmapTransform(new CenterCrop(SeekingApp.getApplication()), new GlideRoundTransform(SeekingApp.getApplication(), 10))
                    .into(mIvLogo);
        } else {
            glideManager
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(mIvImage);
        }
        // Runs on every crop, so choosing an image twice asks for two names, and the later
        // response overwrites the earlier one.
        getImageNameFromNet(isLogo);
    }

    /**
     * 获取公司Logo或者公司形象照的上传文件名
     *
     * @param isLogo 是否为公司Logo
     */
    public void getImageNameFromNet(final boolean isLogo) {
        // Sends the PORTRAIT ordinal as the file type for both the logo and the cover image.
        JSONObject params = new JSONObject();
        try {
            params.put("type", UFileType.PORTRAIT.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike shortNameIsUsable, this callback parses the JSON on the calling thread and only
        // posts the error snackbar to the UI.
        new HttpUtils().postJsonData("/ufile/getFileName", params, new HttpUtils.HttpResultCallback() {

            @Override
            public void onTimeout() {
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                .setPromptThemBackground(Prompt.ERROR).show();

                    }
                });
            }

            @Override
            public void onCallbackDo(final JSONObject result) {
                Gson gson = new Gson();
                LogUtils.d(result.toString());
                // optString returns "" for a missing code, so a malformed reply also takes this
                // error path instead of throwing.
                if (!"200000".equals(result.optString("code"))) {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(EditCompanyInfoActivity.this.getWindow().getDecorView(), result.optString("message"),
                                    TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                    return;
                }
                // The response is parsed as CodeData whose data is a string file name. Only the
                // success code reaches getData().
                CodeData<String> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<String>>() {
                }.getType());
                // Stores the returned name in the matching field and preference key. Nothing else
                // here reads these names.
                if (isLogo) {
                    mLogoName = codeData.getData();
                    PreferenceUtils.getInstance().setLogoName(mLogoName);
                } else {
                    mImageName = codeData.getData();
                    PreferenceUtils.getInstance().setImageName(mImageName);
                }
            }
        });
    }

    /**
     * Each branch accepts only result code 10 and ignores a null "content" extra. Request 10
     * carries welfare labels, 0 the introduction, and 1 the address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check stands alone, so the if/else-if below it is still evaluated afterwards. With
        // request code 10 neither of those branches matches.
        if (requestCode == 10 && resultCode == 10) {
            if (data.getStringExtra("content") != null) {
                mTvLable.setText(data.getStringExtra("content"));
                PreferenceUtils.getInstance().setWelfarename(data.getStringExtra("content"));
            }
        }
        if (resultCode == 10 && requestCode == 0) {
            if (data.getStringExtra("content") != null) {
                // Appending "" turns the extra into a plain String before it is shown and saved.
                mTvSurvey.setText(data.getStringExtra("content") + "");
                PreferenceUtils.getInstance().setIntroduce(data.getStringExtra("content") + "");
            }
        } else if (resultCode == 10 && requestCode == 1) {
            if (data.getStringExtra("content") != null) {
                mTvAddress.setText(data.getStringExtra("content") + "");
                PreferenceUtils.getInstance().setAddresss(data.getStringExtra("content") + "");
            }
        }
    }

    /**
     * Delivered on the main thread. This screen closes only when the event's flag is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(CompanyVouchertFinishEvent event) {
        if (event.isFinish()) {
            finish();
        }
    }

    /**
     * Unregistering here matches the registration at the top of onCreate, so EventBus keeps no
     * reference to the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
