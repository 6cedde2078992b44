package com.taldario.androidegret;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.tamquoc.loanchien.tqlc.R;

public class LaunchView extends FrameLayout
{
    private ImageView logoView;                 //游戏logo
    private TextView launchText;
    private ProgressBar progressBar;
    private RelativeLayout container;
    private View progressTrack;
    private View progressFill;
    /**
     * Track width in pixels, 65% of the screen width; the fill starts at width 0 from the same
     * left margin.
     */
    private int progressWidth;
    private TouchListener touchListener;        //触摸事件监听

    public LaunchView(Context context)
    {
        super(context);
        // Must run before any dip2px call below, or the dp sizes would use the default density of
        // 1.0.
        DensityUtils.setContext(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // The display's pixel size is read once here; every margin below is a fixed pixel value
        // derived from it.
        wm.getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        container = new RelativeLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
        addView(container);

        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imgParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoView.setImageResource(R.drawable.launcher);
        logoView.setLayoutParams(imgParam);
        container.addView(logoView);

        launchText = new TextView(getContext());
        launchText.setTextColor(0xffffffff);
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The label sits 20% of the screen height above the bottom, e.g. 384 px on a 1920 px tall
        // screen. Both bar margins below build on this value.
        textParam.bottomMargin = (int)(height * 0.2);
        launchText.setLayoutParams(textParam);
        launchText.setText(getResources().getString(R.string.launching));
        container.addView(launchText);
        //设置字大小
        launchText.setTextSize(14);
        launchText.setShadowLayer(3.0f, 0f, 0f, Color.BLACK);

        TextView cpTxt = new TextView(getContext());
        cpTxt.setTextColor(0xffffffff);
        cpTxt.setTextSize(12);
        RelativeLayout.LayoutParams cpParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cpParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        cpParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        cpParam.bottomMargin = DensityUtils.dip2px(20.0f);
        cpTxt.setLayoutParams(cpParam);
        cpTxt.setText(getResources().getString(R.string.launchCopyRight));
        cpTxt.setShadowLayer(3.0f, 0f, 0f, Color.BLACK);
        container.addView(cpTxt);

        //加载进度条
        progressTrack = new View(context);
        progressTrack.setBackgroundColor(0xff444444);
        // progressTrack is added before progressFill, so the fill is drawn on top of it.
        container.addView(progressTrack);
        RelativeLayout.LayoutParams progTrackPram = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressWidth = (int)(width * 0.65);
        progTrackPram.width = progressWidth;
        progTrackPram.height = DensityUtils.dip2px(5.0f);
        // Centers the track horizontally: with width 1080, progressWidth is 702 and leftMargin is
        // (1080 - 702) / 2 = 189.
        progTrackPram.leftMargin = (int)((width - progTrackPram.width) / 2);
        progTrackPram.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        progTrackPram.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Places the track 30 dp above the label's bottom margin, e.g. 384 + 90 = 474 px at
        // density 3.
        progTrackPram.bottomMargin = textParam.bottomMargin + DensityUtils.dip2px(30.0f);
        progressTrack.setLayoutParams(progTrackPram);

        progressFill = new View(context);
        progressFill.setBackgroundColor(0xff00ff00);
        container.addView(progressFill);
        RelativeLayout.LayoutParams progFillPram = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progFillPram.width = 0;
        progFillPram.height = DensityUtils.dip2px(3.0f);
        progFillPram.leftMargin = (int)((width - progTrackPram.width) / 2);
        progFillPram.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        progFillPram.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The fill is 1 dp higher and 2 dp thinner than the track, so it sits centered with 1 dp
        // of track showing above and below. At density 3 the track spans 474 to 489 px from the
        // bottom, and the fill spans 477 to 486 px.
        progFillPram.bottomMargin = textParam.bottomMargin + DensityUtils.dip2px(31.0f);
        progressFill.setLayoutParams(progFillPram);

        //程序启动阶段，不需要进度条
        hideLoading();
    }

    public void flashText()
    {
        // At 500 ms per fade, the label blinks once a second.
        AnimationUtils.flashAnimation(launchText, 500);
    }

    public void hideLoading()
    {
        launchText.setVisibility(GONE);
        progressFill.setVisibility(GONE);
        progressTrack.setVisibility(GONE);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When a listener is set, its return value alone decides whether the touch is consumed,
        // and the FrameLayout's own handling is skipped.
        if (touchListener != null)
        {
            return touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
    }

    void setImage(int resId)
    {
        logoView.setImageResource(resId);
    }

    /**
     * Creates the spinner only on the first call; later calls return early because progressBar is
     * then non-null. The spinner uses the same centering rules as the logo, so it sits over it.
     */
    public void showSimulateLoading()
    {
        if (progressBar != null)
        {
            return;
        }

        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);

        progressBar.getIndeterminateDrawable().setColorFilter(
                new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        container.addView(progressBar, params);
    }

    /**
     * Resets the label to the launching string and shows it; the progress bar views are left as
     * they are.
     */
    public void showText()
    {
        launchText.setVisibility(View.VISIBLE);
        launchText.setText(getResources().getString(R.string.launching));
    }

}
