/*
 * Shows the identity choice after registration: the user row opens Register2Activity and the boss
 * row opens Register5Activity. It is registered with EventBus from onCreate to onDestroy. While
 * registered, it closes itself when a RegisterFinishEvent reports finish as true.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvivia.android.R;
import com.fenvivia.android.event.RegisterFinishEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Function:选择身份页面
 */
public class SelIdentityActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout mRlPerson;
    private RelativeLayout mRlBoss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_identity);
        // Registration must happen before onMoonEvent can receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initActivity();


    }

    private void initActivity() {
        mRlBoss = (RelativeLayout) findViewById(R.id.rl_selectidentity_boss);
        mRlPerson = (RelativeLayout) findViewById(R.id.rl_selectidentity_user);

        mRlPerson.setOnClickListener(this);
        mRlBoss.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_selectidentity_user://选择了求职者
                // Neither choice finishes this page, so it stays on the back stack.
                Intent intentUser = new Intent(this, Register2Activity.class);
                startActivity(intentUser);
                break;
            case R.id.rl_selectidentity_boss://选择了老板
                Intent intentBoss = new Intent(this, Register5Activity.class);
                startActivity(intentBoss);
                break;
        }
    }

    /**
     * Delivered on the main thread, so finish() can be called directly. Events whose isFinish is
     * false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(RegisterFinishEvent event) {
        if (event.isFinish()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
