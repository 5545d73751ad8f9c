/*
 * Full-screen intro pager of four inflated pages, shown through GuideAdapter. Only the last page
 * has buttons: one goes on to the main or login screen depending on the stored user id, and the
 * other opens InviteCodeDirectActivity with "init" set to true. The back key is routed through the
 * same staticMain call, so leaving the guide always opens a next screen instead of just closing.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.adpater.GuideAdapter;
import com.fenvivia.android.app.AppCore;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {
    private ViewPager vpGuide;

    private List<View> views;
    private GuideAdapter ad_adapter;
    private TextView tvExperience;
    private TextView tvInvite;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole guide.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        vpGuide=(ViewPager)findViewById(R.id.vp_guide);
        initVPViews();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and leads to staticMain instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            staticMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void initVPViews() {
        views = new ArrayList<View>();
        View view1 = getLayoutInflater().inflate(R.layout.adapter_guidea_viewpager_view1, null);
        View view2 = getLayoutInflater().inflate(R.layout.adapter_guidea_viewpager_view2, null);
        View view3 = getLayoutInflater().inflate(R.layout.adapter_guidea_viewpager_view3, null);
        View view4 = getLayoutInflater().inflate(R.layout.adapter_guidea_viewpager_view4, null);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        ad_adapter= new GuideAdapter(views);
        vpGuide.setAdapter(ad_adapter);
        // The two buttons are looked up inside the fourth page's view, since only that page holds
        // them.
        tvExperience=(TextView)view4.findViewById(R.id.tv_experience);
        tvInvite=(TextView)view4.findViewById(R.id.tv_invite);
        tvExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                staticMain();
            }
        });
        tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getBaseContext(),InviteCodeDirectActivity.class);
                // The invite screen is told with "init" true that it was opened from the guide.
                intent.putExtra("init",true);
                startActivity(intent);
                GuideActivity.this.finish();
            }
        });
    }
    private void staticMain(){
        Long uid = AppCore.getInstance(GuideActivity.this).getUserPrefs().getUserId();
        // A null or 0 user id counts as signed out, e.g. uid 0 opens LoginMainActivity, and any
        // other id opens MainActivity.
        if (uid != null && uid != 0) {
            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
            startActivity(intent);
            // The guide finishes in both branches, so back from the next screen does not return to
            // it.
            GuideActivity.this.finish();
        } else {
            Intent intent = new Intent(GuideActivity.this, LoginMainActivity.class);
            startActivity(intent);
            GuideActivity.this.finish();
        }
    }
}
