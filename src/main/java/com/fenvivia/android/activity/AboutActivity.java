/*
 * Shows the installed app version and asks the server for the latest one, letting the user
 * download a newer build. onCreate binds the views, fills both version labels from the package
 * info, sets the dot from the stored new-version flag, then starts checkCodeFromeNet. The request
 * callback stores the reply's version code, name, download URL and content in fields. It posts the
 * UI and preference updates through mIvBack, and it enables the version row only when
 * Utils.checkUpdate accepts the server code. onClick later reads those fields to build the update
 * dialog, whose confirm button hands the URL to begainDownload.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.Utils;
import com.fenvivia.android.helper.update.UpdateService;
import com.fenvivia.android.ui.fragment.me.HelpActivity;
import com.fenvivia.android.ui.fragment.me.ProducerActivity;
import com.fenvivia.android.weiget.DotTextView;
import com.fenvivia.android.weiget.UpdateDialog;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于页面
 */
public class AboutActivity extends BaseAction implements View.OnClickListener{

    private DotTextView mDotVer;
    private TextView tvVersion;
    private ImageView mIvBack;
    private TextView tvOldVersion;
    private TextView mTvClause;
    private LinearLayout mLlVersion;
    private LinearLayout mLlProducer;

    /**
     * Filled only from the "data" object of a successful version reply, and read later by the
     * dialog in onClick; until then they hold 0 and null.
     */
    private int mVersionCode;
    private String mVersionName;
    private String mDownloadUrl;
    private String mUpdateContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mDotVer= (DotTextView) findViewById(R.id.dtv_about_version_name);
        tvVersion=(TextView) findViewById(R.id.tv_about_version);
        tvOldVersion=(TextView) findViewById(R.id.tv_about_version_old);
        mIvBack= (ImageView) findViewById(R.id.iv_about_back);
        mTvClause= (TextView) findViewById(R.id.tv_about_clause);
        mLlVersion= (LinearLayout) findViewById(R.id.ll_about_version);
        mLlProducer= (LinearLayout) findViewById(R.id.ll_about_producer);
        mIvBack.setOnClickListener(this);
        mTvClause.setOnClickListener(this);
        mLlVersion.setOnClickListener(this);
        // Kept disabled until a reply with a newer version arrives, so the dialog cannot open
        // while the fields above are still empty.
        mLlVersion.setEnabled(false);
        mLlProducer.setOnClickListener(this);
        // Both labels start with the installed name; tvVersion is overwritten with the server's
        // name once a successful reply arrives, while tvOldVersion keeps the installed one.
        tvVersion.setText(getVersion());
        tvOldVersion.setText(getVersion());
        // The dot follows the stored flag from earlier checks. The flag is set true when a newer
        // server version is found and cleared when the server answers with a non-200000 code or
        // with a version that is not newer.
        if(PreferenceUtils.getInstance().getHaveNewVersion()){
            mDotVer.setIsShow(true);
        }else{
            mDotVer.setIsShow(false);
        }
        // Started only after every view is bound, because the callback writes to tvVersion and
        // mLlVersion.
        checkCodeFromeNet();
    }

    /**
     * 获取当前版本号
     */
    public String getVersion() {
        // Looks up this app's own package; if the lookup throws NameNotFoundException, the trace
        // is printed and the empty string set here is returned.
        PackageManager manager = SeekingApp.getInstance().getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(SeekingApp.getInstance().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_about_back:
                finish();
                break;
            case R.id.ll_about_version:
                // The row is enabled only after a reply with a newer version, so the dialog shows
                // the name, content and URL of that reply.
                final UpdateDialog mDialog=new UpdateDialog(this);
                mDialog.setmTvVersion("最新版本："+mVersionName);
                mDialog.setmTvContent(mUpdateContent);
                mDialog.getTvOk().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads mDownloadUrl when the button is tapped, so it uses the URL of the
                        // latest successful reply.
                        begainDownload(mDownloadUrl);
                        mDialog.dismiss();
                    }
                });
                mDialog.getTvCancan().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
                break;
            case R.id.tv_about_clause:
                // HelpActivity receives the page title and address as the "title" and "url"
                // extras.
                Intent intent=new Intent(this,HelpActivity.class);
                intent.putExtra("title","干脆面服务条款");
                intent.putExtra("url","http://www.app-site.example/protocol.html");
                startActivity(intent);
                break;
            case R.id.ll_about_producer:
                Intent i=new Intent(this,ProducerActivity.class);
                startActivity(i);
                break;
        }
    }
    /**
     * 开始下载
     * @param link
     */
    private void begainDownload(String link){
        // Checks by the service's full class name; while that service runs, a snackbar is shown
        // instead of starting a second download.
        if(Utils.isServiceRunning(this,"com.fenvivia.android.helper.update.UpdateService")){
            TSnackbar.make(getWindow().getDecorView(), "正在下载中", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
        }else{
            Intent intent=new Intent(this,UpdateService.class);
            // The download link goes to UpdateService under the "apk_url" extra.
            intent.putExtra("apk_url",link);
            startService(intent);
        }
    }

    private void checkCodeFromeNet(){
        // The version request is posted with an empty JSON body.
        JSONObject params=new JSONObject();
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.postJsonData("/base/getAppVersion",params,new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject ret) {
                try {
                    // Only the exact code string "200000" counts as success; any other code clears
                    // the stored flag in the else branch.
                    if("200000".equals(ret.getString("code"))){
                        JSONObject object=ret.getJSONObject("data");
                        // With org.json a missing or non-object "data" field throws JSONException
                        // instead of returning null, so that case ends in the catch below with the
                        // fields and flag unchanged.
                        if(object!=null){
                            mVersionCode=object.getInt("versionCode");
                            mVersionName=object.getString("versionName");
                            mDownloadUrl=object.getString("downloadUrl");
                            mUpdateContent=object.getString("content");
                            // Posting through a view runs the preference write and label changes
                            // on the main thread, whatever thread the callback arrives on.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the flag is set and the row enabled; otherwise
                                    // the flag is cleared, the row disabled and the label shown in
                                    // grey.
                                    if (Utils.checkUpdate(mVersionCode)) {
                                        PreferenceUtils.getInstance().setHaveNewVersion(true);
                                        tvVersion.setTextColor(Color.parseColor("#FFCA00"));
                                        mLlVersion.setEnabled(true);
                                    } else {
                                        PreferenceUtils.getInstance().setHaveNewVersion(false);
                                        tvVersion.setTextColor(Color.parseColor("#999999"));
                                        mLlVersion.setEnabled(false);
                                    }
                                    // Runs in both branches, so tvVersion always shows the
                                    // server's version name after a successful reply.
                                    tvVersion.setText(mVersionName);
                                }
                            });
                        }
                    }else{
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                PreferenceUtils.getInstance().setHaveNewVersion(false);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Malformed replies are only logged; the labels, row and stored flag stay as
                    // they were.
                    e.printStackTrace();
                }
            }
            @Override
            public void onTimeout() {

            }
        });
    }
}
