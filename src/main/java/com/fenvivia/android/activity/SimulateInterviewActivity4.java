/*
 * Final screen of the simulated interview, with two controls that both just finish it.
 * SimulateInterviewActivity3 posted the finish event and finished itself before opening this
 * screen. The earlier interview screens shown here have therefore already closed when this one
 * finishes.
 */
package com.fenvivia.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.base.BaseAction;

public class SimulateInterviewActivity4 extends BaseAction {
    private TextView mTvClose;
    private TextView mTvOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulate_interview4);
        mTvClose = (TextView) findViewById(R.id.tv_mn4_close);
        mTvOut = (TextView) findViewById(R.id.tv_mn4_out);
        mTvOut.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  finish();
                              }
                          }
        );
        mTvClose.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         finish();
                                     }
                                 }
        );
    }
}
