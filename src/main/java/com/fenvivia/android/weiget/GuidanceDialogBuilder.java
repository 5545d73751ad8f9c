/*
 * A full-screen guidance dialog shared through a static instance kept per Context. getInstance
 * returns the cached dialog while the same Context is passed and builds a new one when the Context
 * differs. For an Activity it also registers lifecycle callbacks that clear the static fields when
 * that Activity is destroyed. The "go" button opens HelpActivity with title and url extras, and
 * the close icon dismisses the dialog. Each time the dialog is shown, the panel is revealed and a
 * SideFall animation plays on the content. The chained setters return this so they can be used
 * before show.
 */
package com.fenvivia.android.weiget;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.ui.fragment.me.HelpActivity;

public class GuidanceDialogBuilder extends Dialog implements DialogInterface {

    /**
     * -1 keeps the animation's default duration; any other value is applied as its absolute value.
     */
    private int mDuration = -1;
    /**
     * Written by both cancel setters, so it holds whichever was called last.
     */
    private boolean isCancelable = true;

    private View mDialogView;
    private RelativeLayout mLinearLayoutView;
    private RelativeLayout mRelativeLayoutView;
    /**
     * Static reference keeps the last dialog and its Context alive until a different Context
     * replaces it or that Activity is destroyed.
     */
    private static GuidanceDialogBuilder instance;
    private static Context tmpContext;
    private boolean isFrist;
    private ImageView mIvCancal;
    private TextView mTvGo;

    private GuidanceDialogBuilder(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Set after super.onCreate so the window exists; matching the parent on both axes makes
        // the overlay cover the screen.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    public static GuidanceDialogBuilder getInstance(Context context) {
        // instance is checked first, so tmpContext, which is null before the first call and after
        // a clear, is not dereferenced then; the repeat check inside the lock stops two threads
        // from both building a dialog.
        if (instance == null || !tmpContext.equals(context)) {
            synchronized (GuidanceDialogBuilder.class) {
                if (instance == null || !tmpContext.equals(context)) {
                    instance = new GuidanceDialogBuilder(context, R.style.dialog_untran);
                    clearOnDestroy(context);
                }
            }
        }
        // This is assigned on every call, outside the lock.
        tmpContext = context;
        return instance;
    }

    private static void clearOnDestroy(final Context context) {
        // Non-Activity contexts get no cleanup, so their instance stays until a different Context
        // is passed.
        if (!(context instanceof Activity)) {
            return;
        }
        final Application app = ((Activity) context).getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The callbacks are application-wide, so each registration ignores other
                // activities and unregisters itself when its own Activity ends.
                if (activity != context) {
                    return;
                }
                app.unregisterActivityLifecycleCallbacks(this);
                synchronized (GuidanceDialogBuilder.class) {
                    // The static fields are cleared only if they still point at this Activity; an
                    // instance built for a newer Context is kept.
                    if (tmpContext == context) {
                        instance = null;
                        tmpContext = null;
                    }
                }
            }
        });
    }

    public boolean isFrist() {
        return isFrist;
    }

    public void setFrist(boolean frist) {
        isFrist = frist;
    }

    private void init(final Context context) {
        mDialogView = View.inflate(context, R.layout.dialog_guidance_layout, null);
        mLinearLayoutView = (RelativeLayout) mDialogView.findViewById(R.id.parentPanel);
        mRelativeLayoutView = (RelativeLayout) mDialogView.findViewById(R.id.main);
        mIvCancal = (ImageView) mDialogView.findViewById(R.id.iv_dgui_cancal);
        mTvGo = (TextView) mDialogView.findViewById(R.id.tv_dgui_go);
        mTvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Context captured at construction starts HelpActivity, passing a title and a
                // url as extras.
                Intent intent = new Intent(context, HelpActivity.class);
                intent.putExtra("title", "教你玩转视频简历");
                intent.putExtra("url", "http://www.help-site.example/help/videorm.html");
                context.startActivity(intent);
                dismiss();
            }
        });
        mIvCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(mDialogView);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The panel is made visible before the animation starts, and this happens on every
                // show.
                mLinearLayoutView.setVisibility(View.VISIBLE);
                start();
            }
        });

        // 拦截内容区域的点击
        mRelativeLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * @param duration 显示动画的时长，-1 表示使用动画默认时长
     */
    public GuidanceDialogBuilder withDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    /**
     * @param isCancelableOnTouchOutside 点击外部时是否消失
     */
    public GuidanceDialogBuilder isCancelableOnTouchOutside(boolean isCancelableOnTouchOutside) {
        // Shares its field with isCancelable, so the last setter called decides the stored value.
        this.isCancelable = isCancelableOnTouchOutside;
        this.setCanceledOnTouchOutside(isCancelableOnTouchOutside);
        return this;
    }

    /**
     * @param isCancelable 是否能被点击物理键消失
     */
    public GuidanceDialogBuilder isCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
        this.setCancelable(isCancelable);
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

    private void start() {
        // A new SideFall is made for each show; the -1 check runs before Math.abs, so -500 gives
        // 500 while -1 keeps the default.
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
