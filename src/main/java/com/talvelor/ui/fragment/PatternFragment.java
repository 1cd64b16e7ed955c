/*
 * Shared pattern-lock screen: it binds the pattern view and labels, styles the pattern in the
 * accent color, shows the icon of the package being locked, and offers getPatternString and
 * clearPattern to presenters. Subclasses supply the presenter and override onPatternDetected; this
 * class only registers itself as the listener once the presenter is ready. The locked package
 * arrives in the "LOCKED_APP" argument.
 */
package com.talvelor.ui.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.log.Logger;
import com.drateza.comic.ui.activity.SettingsActivity;
import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.eftimoff.patternview.PatternView;
import com.talvelor.presenter.BasePresenter;
import com.talvelor.view.LockView;

public class PatternFragment extends LockBaseFragment implements View.OnClickListener,
        PatternView.OnPatternDetectedListener, LockView {

    @BindView(R.id.patternView)
    PatternView patternView;

    @BindView(R.id.root)
    RelativeLayout root;

    @BindView(R.id.icon)
    ImageView icon;

    @BindView(R.id.tips)
    TextView tips;

    @BindView(R.id.howToUse)
    TextView howToUse;

    @BindView(R.id.settings)
    ImageView settings;

    /**
     * Set by subclasses once their flow is done, so later pattern events are dropped.
     */
    boolean finished;
    /**
     * Package named in the arguments; it stays empty when the fragment has no arguments.
     */
    protected String lockedPackage = "";

    private Drawable appIcon = null;
    private String appLabel = "";

    /**
     * No-op here; each subclass routes detections to its own presenter.
     */
    @Override
    public void onPatternDetected() {

    }

    /**
     * tips is bound only between onCreateView and onDestroyView, so this must be called while the
     * view exists.
     */
    void setTips(String string) {
        tips.setText(string);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pattern;
    }

    @Override
    protected void initViews() {

        howToUse.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        howToUse.getPaint().setAntiAlias(true);

        howToUse.setOnClickListener(this);
        patternView.setTactileFeedbackEnabled(false);

        // Dots, circles and path share the accent color, except that the path turns transparent
        // when the hidden-path setting is on, so the drawn route is not shown.
        int accent = ContextCompat.getColor(ComicApplication.instance, R.color.colorAccent);
        patternView.setDotColor(accent);
        patternView.setCircleColor(accent);

        int pathColor = accent;

        if (AppSettings.getInstance(ComicApplication.instance).isPathHidden()) {
            pathColor = ContextCompat.getColor(ComicApplication.instance, android.R.color.transparent);
        }
        patternView.setPathColor(pathColor);

        PackageManager pm = this.getActivity().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data;
            // when the package cannot be found, the label and icon fall back to this app's own.
            applicationInfo = pm.getApplicationInfo(lockedPackage, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (applicationInfo != null) {
                this.appLabel = pm.getApplicationLabel(applicationInfo).toString();
                this.appIcon = pm.getApplicationIcon(applicationInfo);
            } else {
                this.appLabel = getResources().getString(R.string.app_name);
                this.appIcon = getResources().getDrawable(R.mipmap.ic_launcher);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("PatternFragment", "exception = %s", e.toString());
            this.appLabel = getResources().getString(R.string.app_name);
            this.appIcon = getResources().getDrawable(R.mipmap.ic_launcher);
        } finally {
            // The icon is set in finally, so it is applied on both the found and the fallback
            // paths.
            icon.setImageDrawable(appIcon);
        }

        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), SettingsActivity.class);
                ComicApplication.startActivitySafely(getActivity(), i);
            }
        });


    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter by default; the subclasses create and attach their own here.
        return null;
    }

    @Override
    protected void onPresenterReady() {
        // Subclasses must call super here, or pattern detections never reach them.
        patternView.setOnPatternDetectedListener(this);
    }

    public String getPatternString() {
        return patternView.getPatternString();
    }

    public void clearPattern() {
        patternView.clearPattern();
    }

    @Override
    public void onClick(View view) {
        // The how-to-use label opens a fixed video link in the browser.
        AppUtils.openInBrowser(getActivity(), "https://youtu.be/kBSFw_s5V3E");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The argument is read before super.onViewCreated, because that runs initViews, which uses
        // lockedPackage for the icon lookup; if the key is missing, getString returns null and
        // lockedPackage becomes null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            lockedPackage = bundle.getString("LOCKED_APP");
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
