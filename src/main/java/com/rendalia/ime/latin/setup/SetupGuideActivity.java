/*
 * Walks the user through two setup steps for this input method: turning it on in the system
 * input-method settings, then choosing it as the current keyboard. Each button tap starts a step
 * (guideToEnable or guideToActivate), and refreshUi, run whenever the window regains focus,
 * rereads both states from ImeUtils, restyles the two step rows, reports false-to-true transitions
 * to Analytics and moves to the splash screen once both are true. While the settings screen is
 * open, enableCheckTask polls every 200 ms and brings this activity back as soon as the keyboard
 * is enabled. Preferences carry a launch counter, a one-time config report flag and the
 * first-enter flag across launches.
 */
package com.rendalia.ime.latin.setup;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.PrivacyActivity;
import com.rendalia.ime.latin.activity.SplashScreenActivity;
import com.rendalia.ui.activity.BaseActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ImeUtils;
import unnamed.FirstEnterHandler;
import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.AnimUtils;
import unnamed.BroadcastUtils;
import unnamed.HintText;
import unnamed.StringUtils;
import unnamed.PrefsHelper;
import unnamed.ConfigUtil;
import unnamed.AppComponents;
import unnamed.SetupReminder;
import unnamed.ImeSetup;

public final class SetupGuideActivity extends BaseActivity {
    static final Logger logger = LoggerFactory.getLogger("SetupGuideActivity");
    private InputMethodManager inputMethodManager;
    private Button enableButton;
    private CheckBox fastChargerCheckBox;
    private CheckBox memoryBoostCheckBox;
    private TextView agreementText;
    private Button activateButton;
    private TextView enableTitle;
    private TextView activateTitle;
    private ImageView enableIndicator;
    private ImageView activateIndicator;
    /**
     * Last observed enabled and activated states; refreshUi compares fresh readings against these
     * to fire each analytics event only on a false-to-true change, then overwrites them.
     */
    private boolean imeEnabled = false;
    private boolean activated = false;
    private boolean shownFlag = false;
    private boolean memoryBoostEnabled = false;
    private boolean startedFlag = false;
    private boolean stoppedFlag = false;
    /**
     * Number of further needsSetup passes still allowed; set to 1 by guideToEnable and spent by
     * scheduleRetry.
     */
    private int retryCount = 0;
    private Handler mainHandler = new Handler();
    /**
     * 0 until a button is tapped, then 1 for the enable step or 2 for the activate step; sent with
     * the setup config report.
     */
    private int setupStep = 0;
    /**
     * This launch's ordinal, read from and written back to the use_in_times preference in
     * onCreate.
     */
    private int useCount = 0;
    private Animator enableAnimator = null;
    private Animator activateAnimator = null;
    private static final String FIRST_ENTER_APP = "first_enter_app";

    /**
     * Fires the one-time setup config report when a config-update broadcast arrives, so the report
     * can go out even if it was skipped at launch.
     */
    final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = "";
            if (intent != null) {
                action = intent.getAction();
            }
            logger.debug("ConfigBroadcastReceiver:" + action);
            reportSetupConfig();
        }
    };


    /**
     * Starts whichever step is still pending, enable first, and returns true if one was started or
     * false when both are already done; checkRunnable discards the result.
     */
    private boolean needsSetup() {
        boolean res = true;
        if (!ImeUtils.isImeEnabled(this, inputMethodManager)) {
            // 开启SKEY
            guideToEnable();
        } else if (!ImeUtils.isImeActivated(this, inputMethodManager)) {
            // 使用SKEY
            guideToActivate();
        } else {
            res = false;
        }

        return res;
    }

    /**
     * Each call with retryCount above zero uses up one retry and runs needsSetup 400 ms later;
     * removing the pending callback first keeps at most one check queued.
     */
    private void scheduleRetry() {
        if (retryCount > 0) {
            --retryCount;
            this.checkHandler.removeCallbacks(this.checkRunnable);
            this.checkHandler.postDelayed(this.checkRunnable, 400);
        }
    }

    /**
     * Posted 500 ms later on checkHandler, after openInputMethodSettings has already started the
     * settings screen; NEW_TASK is set on the intent.
     */
    private void showPrivacyDialog(){
        checkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent =new Intent(SetupGuideActivity.this, PrivacyDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SetupGuideActivity.this.startActivity(intent);
            }
        }, 500);//隐私政策弹出时间
    }

    final Handler checkHandler = new Handler();
    final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            needsSetup();
        }
    };

    final Handler enableCheckHandler = new Handler();
    /**
     * Polls every 200 ms until ImeUtils reports the keyboard enabled, then stops reposting and
     * calls restartSelf; onResume cancels it, so it runs only while another screen is in front.
     */
    final Runnable enableCheckTask = new Runnable() {
        @Override
        public void run() {
            if (ImeUtils.isImeEnabled(SetupGuideActivity.this, inputMethodManager)) {
                restartSelf();
            } else {
                logger.debug("EnableCheckTask posted");
                enableCheckHandler.postDelayed(enableCheckTask, 200);
            }
        }
    };

    /**
     * Removing before posting keeps a single polling chain even if the enable step is started
     * several times.
     */
    private void scheduleEnableCheck() {
        this.enableCheckHandler.removeCallbacks(this.enableCheckTask);
        this.enableCheckHandler.postDelayed(this.enableCheckTask, 0);
    }

    private void cancelEnableCheck() {
        this.enableCheckHandler.removeCallbacks(this.enableCheckTask);
    }

    private void guideToEnable() {
        this.setupStep = 1;
        // One retry: once the keyboard is enabled, refreshUi goes on to step two by itself.
        this.retryCount = 1;
        // Overwrites the stored date with today's date in yyyyMMdd form on every tap; show_setting
        // set here stops onStop from showing the setup reminder.
        PrefsHelper.putString("common.first_install_time",new SimpleDateFormat("yyyyMMdd").format(new Date()));
        PrefsHelper.putBoolean("show_setting",true);
        if (!ImeUtils.isImeEnabled(this, inputMethodManager)) {
            openInputMethodSettings();

            Analytics.events.onEnableClick(AppComponents.getInstance().getSource(), this.useCount, AppComponents.getInstance().getExtras());
            if (AppComponents.getInstance().getGuideConfig().isPrivacyDialogEnabled()) {
                showPrivacyDialog();
            }
        }
    }

    /**
     * A missing settings activity is ignored, but polling, the hint and the analytics event still
     * go ahead.
     */
    private void openInputMethodSettings() {
        if (!ImeUtils.isImeEnabled(this, inputMethodManager)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }

            this.scheduleEnableCheck();
            if (AppComponents.getInstance().getGuideConfig().isEnableHintShown()) {
                // The configured hint text is used when not empty; otherwise the bundled enable
                // hint string is shown for the same configured duration.
                String text = HintText.resolve(AppComponents.getInstance().getEnableHint());

                if (!StringUtils.isEmpty(text)) {
                    BroadcastUtils.showHint(this, text, AppComponents.getInstance().getGuideConfig().getEnableHintDuration());
                } else {
                    BroadcastUtils.showHintRes(this, R.string.lbl_guide_hint_enable, AppComponents.getInstance().getGuideConfig().getEnableHintDuration());
                }
            }

            Analytics.events.onSettingsOpened(AppComponents.getInstance().getExtras());
        }
    }

    /**
     * Acts only when the keyboard is enabled but not current; the system picker is shown and the
     * choice is picked up by refreshUi when focus returns.
     */
    private void guideToActivate() {
        this.setupStep = 2;
        if (ImeUtils.isImeEnabled(this, inputMethodManager)
                && !ImeUtils.isImeActivated(this, inputMethodManager)) {
            this.inputMethodManager.showInputMethodPicker();

            Analytics.events.onActivateClick(AppComponents.getInstance().getSource(), this.useCount, AppComponents.getInstance().getExtras());
            if (AppComponents.getInstance().getGuideConfig().isSelectHintShown()) {
                String text = HintText.resolve(AppComponents.getInstance().getSelectHint());

                if (!StringUtils.isEmpty(text)) {
                    BroadcastUtils.showHint(this, text, AppComponents.getInstance().getGuideConfig().getSelectHintDuration());
                } else {
                    BroadcastUtils.showHintRes(this, R.string.lbl_guide_hint_select, AppComponents.getInstance().getGuideConfig().getSelectHintDuration());
                }
            }
        }
    }

    /**
     * URLs starting with "file" open inside PrivacyActivity with the URL passed as the "url"
     * extra; any other URL goes to whatever handles ACTION_VIEW. Any exception is only printed,
     * and the click event is reported either way.
     */
    private void openUserAgreement() {
        String url = getString(R.string.user_agreement_url);
        try {
            if (url.startsWith("file")) {
                Intent intent = new Intent(SetupGuideActivity.this, PrivacyActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.events.onAgreementClick(AppComponents.getInstance().getExtras());
    }

    private void goToSplash() {
        startActivity(new Intent(SetupGuideActivity.this, SplashScreenActivity.class));
        finish();
    }

    /**
     * Reads both states once, styles step one, greys out step two until step one is done, fires
     * transition events, then finishes to the splash screen when both steps are complete.
     */
    private void refreshUi() {
        boolean enabled = ImeUtils.isImeEnabled(this, inputMethodManager);
        this.enableButton.setBackgroundResource(enabled ? R.drawable.btn_setup_disable : R.drawable.btn_setup_bg);
        this.enableButton.setText(enabled ? R.string.enable_clicked : R.string.click_enable);
        this.enableTitle.setTextColor(MainApp.getInstance().getResources().getColor(enabled ?
                R.color.setup_title_disable : R.color.setup_title_enable));
        this.enableIndicator.setVisibility(enabled ? View.GONE : View.VISIBLE);

        boolean activated = ImeUtils.isImeActivated(this, inputMethodManager);
        long now = System.currentTimeMillis();
        long lastNoteTime = PrefsHelper.getLong("note_time");
        long delta = now - lastNoteTime;
        String action = PrefsHelper.getString("action");
        // A start-failed recovery counts only if the keyboard is now active and the stored
        // note_time lies within 120000 ms (two minutes) of now with the stored action being the
        // start-failed one.
        if (activated && delta <= 120000 && action != null) {
            switch (action) {
                case "com.mob.skeyboard.FLASH_KEYBOARD_START_FAILED":
                    Analytics.events.onStartFailedRecovered(AppComponents.getInstance().getExtras());
                    break;
            }
        }
        if (!enabled) {
            this.activateButton.setBackgroundResource(R.drawable.btn_setup_disable);
            this.activateButton.setText(R.string.first_step_need);
            this.activateTitle.setTextColor(MainApp.getInstance().getResources().getColor(R.color.setup_title_disable));
            this.activateIndicator.setVisibility(View.GONE);
        } else {
            this.activateButton.setBackgroundResource(R.drawable.btn_setup_bg);
            this.activateButton.setText(R.string.change_to_use);
            this.activateTitle.setTextColor(MainApp.getInstance().getResources().getColor(R.color.setup_title_enable));
            this.activateIndicator.setVisibility(View.VISIBLE);
        }

        logger.debug("mImeEnabled : " + !imeEnabled + ", enabled : " + enabled);
        // Uses the previous enabled state, so a change to enabled spends the retry set by
        // guideToEnable.
        if (!imeEnabled && enabled) {
            Analytics.events.onImeEnabled(AppComponents.getInstance().getSource(), this.useCount, AppComponents.getInstance().getExtras());
            scheduleRetry();
        }

        if (!this.activated && activated) {
            Analytics.events.onImeActivated(AppComponents.getInstance().getSource(), this.useCount, AppComponents.getInstance().getExtras());
        }
        this.imeEnabled = enabled;
        this.activated = activated;

        if (this.imeEnabled && this.activated) {
            goToSplash();
        }

        // A pending step gets a pulsing indicator, created only when none exists so repeated focus
        // gains don't stack animators; a finished step's animator is cancelled and replaced by a
        // 400-long scale back to 1.0.
        if (!enabled) {
            if (this.enableAnimator == null) {
                this.enableAnimator = createPulseAnimator(this.enableIndicator);
            }
        } else {
            AnimUtils.cancel(this.enableAnimator);
            this.enableAnimator = null;
            this.enableAnimator = AnimUtils.scaleTo(400, 1.0f, this.enableIndicator);
            this.enableAnimator.start();
        }

        // Step two pulses only while step one is done and step two is not.
        if (!enabled || activated) {
            AnimUtils.cancel(this.activateAnimator);
            this.activateAnimator = null;
            this.activateAnimator = AnimUtils.scaleTo(400, 1.0f, this.activateIndicator);
            this.activateAnimator.start();
        } else {
            if (this.activateAnimator == null) {
                this.activateAnimator = createPulseAnimator(this.activateIndicator);
            }
        }
    }

    private void reportLaunch() {
        Analytics.reportGuideShown(AppComponents.getInstance().getSource(), this.useCount, AppComponents.getInstance().getExtras());

        if (AppComponents.getInstance().shouldReportConfig()) {
            reportSetupConfig();
        }
    }

    /**
     * Sends the setup config at most once per installation, guarded by the setup_cfg_reported
     * preference; synchronized because both reportLaunch and configReceiver call it.
     */
    synchronized private void reportSetupConfig() {
        if (!PrefsHelper.getBoolean("setup_cfg_reported")) {
            long launchDelay = AppComponents.getInstance().getLaunchTime();
            // A positive launch time is divided by 1000 with integer division, so 4500 becomes 4;
            // zero or negative values are sent as read.
            if (launchDelay > 0) {
                launchDelay /= 1000L;
            } else {
                launchDelay = AppComponents.getInstance().getLaunchTime();
            }
            Analytics.reportSetupConfig(this.setupStep, this.useCount, launchDelay, AppComponents.getInstance().getExtras());
            PrefsHelper.putBoolean("setup_cfg_reported", true);
        }
    }

    /**
     * Listeners are removed as well as cancelling, and fields are nulled so refreshUi builds fresh
     * animators on the next focus gain.
     */
    private void stopAnimations() {
        if (this.enableAnimator != null) {
            AnimUtils.cancel(this.enableAnimator);
            this.enableAnimator.removeAllListeners();
            this.enableAnimator = null;
        }

        if (this.activateAnimator != null) {
            AnimUtils.cancel(this.activateAnimator);
            this.activateAnimator.removeAllListeners();
            this.activateAnimator = null;
        }
    }

    /**
     * Scales the view through 1.0, 1.5 and back to 1.0 over 1800, repeated 1000 times, and starts
     * it before returning.
     */
    Animator createPulseAnimator(View view) {
        ValueAnimator animator = AnimUtils.scale(1800, new float[]{1.0f, 1.5f, 1.0f}, view);
        animator.setRepeatCount(1000);
        animator.start();
        return animator;
    }

    /**
     * The first-enter flag is read now, not when the tasks run. After 10 seconds, if it was true
     * and the feature is enabled, a second task waits getFirstEnterDelay seconds (delay 5 gives
     * 5000 ms, 15 s after this call), clears the flag so later launches skip it and hands the
     * package name to FirstEnterHandler.
     */
    public void scheduleFirstEnterCheck() {
        final Boolean firstEnter = PrefsHelper.getBoolean(FIRST_ENTER_APP, true);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logger.debug("ConfigUtil: " + ConfigUtil.getFirstEnterDelay());
                if (firstEnter && ConfigUtil.isFirstEnterEnabled()) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PrefsHelper.putBoolean(FIRST_ENTER_APP, false);
                            String packageName = AppUtils.getPackageName(SetupGuideActivity.this);
                            FirstEnterHandler.getInstance().handle(packageName);
                        }
                    }, 1000L * ConfigUtil.getFirstEnterDelay());
                }
            }
        }, 10 * 1000);
    }

    void registerConfigReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mob.skeyboard.CONFIG_UPDATE");
        AppUtils.safeRegisterLocalReceiver(this, configReceiver, filter);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings the existing instance to the front instead of stacking a
     * new one, so refreshUi runs when it regains focus.
     */
    void restartSelf() {
        logger.info("restartSelf");
        Intent intent = new Intent(this, SetupGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setFullScreen(false);
        setContentView(R.layout.activity_setup_guide);

        this.setupStep = 0;
        // Counter is incremented before anything reports it: a stored 3 makes this launch 4.
        this.useCount = PrefsHelper.getInt("use_in_times", 0) + 1;
        PrefsHelper.putInt("use_in_times", this.useCount);

        // reportLaunch and the receiver use no views, so they can run before the views are looked
        // up.
        reportLaunch();
        registerConfigReceiver();

        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.enableButton = (Button) findViewById(R.id.btn_enable_click);
        this.activateButton = (Button) findViewById(R.id.btn_activate_click);
        this.enableIndicator = (ImageView) findViewById(R.id.indi_enable);
        this.activateIndicator = (ImageView) findViewById(R.id.indi_active);
        this.enableTitle = (TextView) findViewById(R.id.tv_enable);
        this.activateTitle = (TextView) findViewById(R.id.tv_activate);
        this.fastChargerCheckBox = (CheckBox) findViewById(R.id.cb_open_fast_charger);
        this.memoryBoostCheckBox = (CheckBox) findViewById(R.id.cb_memory_boost);
        this.agreementText = (TextView) findViewById(R.id.txt_user_agreement);

        this.enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                guideToEnable();
            }
        });

        this.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                guideToActivate();
            }
        });

        ImeSetup.init();
        this.findViewById(R.id.layout_open_fast_charger).setVisibility(View.GONE);
        this.findViewById(R.id.layout_open_memory_boost).setVisibility(View.VISIBLE);
        this.memoryBoostCheckBox.setText("  " + getString(R.string.enable) + " " + getString(R.string.auto_clean));
        this.memoryBoostCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                memoryBoostEnabled = isChecked;
                BroadcastUtils.sendBroadcast(SetupGuideActivity.this, new Handler(), null, "com.mob.skeyboard.ACTION_AD_CONFIG_CHANGED");
                Analytics.events.onMemoryBoostChanged(memoryBoostEnabled, AppComponents.getInstance().getExtras());
            }
        });

        final String pattern = getString(R.string.lbl_guide_txt_user_agreement);
        String beforeLink = StringUtils.valueOf(StringUtils.substringBefore(pattern, "<a"));
        String linkLabel = StringUtils.valueOf(StringUtils.substringBetween(pattern, ">", "</"));
        // The span covers exactly the characters contributed by linkLabel: a 9-character
        // beforeLink and a 5-character linkLabel give the range 9 to 14, which is underlined and
        // bolded.
        final SpannableStringBuilder style = new SpannableStringBuilder(beforeLink + linkLabel);

        int startIndex = beforeLink.length();
        int endIndex = beforeLink.length() + linkLabel.length();
        style.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.agreementText.setText(style);
        this.agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openUserAgreement();
            }
        });

        Analytics.events.onGuideCreated(AppComponents.getInstance().getExtras());
        // Seeding the stored states from the current readings keeps the first refreshUi from
        // reporting a state that was already true as a new transition.
        this.imeEnabled = ImeUtils.isImeEnabled(this, inputMethodManager);
        this.activated = ImeUtils.isImeActivated(this, inputMethodManager);
        refreshUi();
        // retryCount is still 0 here unless set earlier, so this queues no check by itself.
        scheduleRetry();
        scheduleFirstEnterCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimations();
        cancelEnableCheck();
        // Unregisters the config receiver registered in onCreate.
        Analytics.reportGuideClosed(AppComponents.getInstance().getSource(), useCount, AppComponents.getInstance().getExtras());
        AppUtils.unregisterLocalReceiver(this, configReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cancelEnableCheck();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The push manager is triggered on every stop; the setup reminder is shown only when the
        // keyboard is not current, push is enabled and the enable button was never tapped.
        boolean enabled = ImeUtils.isImeEnabled(this, inputMethodManager);
        boolean activated = ImeUtils.isImeActivated(this, inputMethodManager);
        boolean show = ConfigUtil.isPushEnabled();
        logger.debug("PushMgr: "+show);
        logger.debug("PushMgr :影藏或退出应用enabled :"+enabled+" activated :"+activated);
        logger.debug("PushMgr :"+((enabled && !activated)&&show));
        logger.debug("PushMgr :"+!PrefsHelper.getBoolean("show_setting"));
        ConfigUtil.pushMgr.trigger("fkstart");
        if (!activated && show){
            if (!PrefsHelper.getBoolean("show_setting")){
                SetupReminder.getInstance().show(AppComponents.getInstance().getExtras());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus covers returning from settings or dismissing the input method picker;
        // losing it stops the pulse animators.
        if (hasFocus) {
            refreshUi();
        } else {
            stopAnimations();
        }
    }
}
