/*
 * A full-screen no-network notice kept as one shared instance per Context: getInstance builds a
 * new dialog when none exists or when the caller's Context differs from the last one. The
 * constructors inflate and wire the layout. Showing the dialog reveals the panel, plays a SideFall
 * entrance on the main view and schedules an automatic dismiss. The builder-style setters return
 * this so they can be chained before show().
 */
package com.fenvivia.android.weiget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvivia.android.R;

public class NotNetDialogBuilder extends Dialog implements DialogInterface {


    /**
     * The last Context passed to getInstance; the next call compares against it to decide whether
     * the cached dialog is reused.
     */
    private static Context tmpContext;


    private LinearLayout mLinearLayoutView;
    private RelativeLayout mRelativeLayoutView;

    /**
     * -1 means no duration was set, so the animation keeps its own default.
     */
    private int mDuration = -1;
    private boolean isCancelable = true;


    private static NotNetDialogBuilder instance;
    private View mDialogView;
    /**
     * Picks the auto-dismiss delay in show(): 4000 ms when true, 2000 ms otherwise.
     */
    private boolean isFrist;

    public NotNetDialogBuilder(Context context) {
        super(context);
        init(context);
    }

    public NotNetDialogBuilder(Context context, int theme) {
        super(context, theme);
        init(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matching the screen both ways, once the window is set up in onCreate, makes the dialog
        // cover the whole screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    public static NotNetDialogBuilder getInstance(final Context context) {
        //Double CheckLock(DCL)实现单例
        if (instance == null || !tmpContext.equals(context)) {
            synchronized (NotNetDialogBuilder.class) {
                if (instance == null || !tmpContext.equals(context)) {
                    instance = new NotNetDialogBuilder(context,R.style.dialog_untran);
                }
            }
        }
        // Updated on every call, so the next call compares against this Context.
        tmpContext = context;
        return instance;
    }

    public boolean isFrist() {
        return isFrist;
    }

    public void setFrist(boolean frist) {
        isFrist = frist;
    }

    private void init(final Context context) {
        mDialogView = View.inflate(context, R.layout.dialog_nonet_layout, null);

        mLinearLayoutView = (LinearLayout) mDialogView.findViewById(R.id.parentPanel);
        mRelativeLayoutView = (RelativeLayout) mDialogView.findViewById(R.id.main);

        setContentView(mDialogView);
        // The panel is made visible and the animation started only once the window is actually on
        // screen.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                mLinearLayoutView.setVisibility(View.VISIBLE);
                start();
            }
        });
        // Taps on the main view close the dialog only while isCancelable is true.
        mRelativeLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCancelable) {
                    dismiss();
                }
            }
        });
    }

    public NotNetDialogBuilder withDuration(int duration) {
        this.mDuration = duration;
        return this;
    }


    /**
     * This method and isCancelable(boolean) write the same flag that the tap-to-close handler
     * reads, so whichever is called last decides it.
     */
    public NotNetDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        this.isCancelable = cancelable;
        this.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public NotNetDialogBuilder isCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
        this.setCancelable(cancelable);
        return this;
    }

    @Override
    public void show() {
        super.show();
        if (isFrist) {
            // Each show() posts a new delayed dismiss. The delay depends on isFrist at the moment
            // of showing.
            mDialogView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 4000);
        } else {
            mDialogView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 2000);
        }

    }

    /**
     * Negative durations other than -1 are used as their absolute value, so -500 becomes 500 ms.
     */
    private void start() {
        BaseEffects animator = new SideFall();
        if (mDuration != -1) {
            animator.setDuration(Math.abs(mDuration));
        }
        animator.start(mRelativeLayoutView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
