/*
 * Drives the settings screen. refresh() loads the "applockFree" preferences, collects the
 * RelativeLayout rows under setting_father in order, attaches one shared click listener and paints
 * each switch from its stored value. Clicks are told apart by comparing the view with rows[index].
 * Each switch flips its preference, redraws its toggle image and, for most switches, reports the
 * new value to SettingsManager, while other rows open dialogs or screens. refresh() must run
 * before updateSwitches(), updateLockTypeText() or any click, because prefs and rows are only set
 * there.
 */
package com.calrevel.applock;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevel.applock.config.AppConfig;
import com.calrevel.applock.config.SettingsManager;
import com.calrevel.applock.util.NotificationHelper;
import com.calrevel.applock.adapter.QuestionListAdapter;
import com.brirovia.adlibs.admob.AdLoader;

public class SettingsPanel {
    /**
     * Loaded in refresh(); null until then.
     */
    SharedPreferences prefs;
    Context context;
    private View rootView;// 根view


    /**
     * Dialog width in pixels, 300 scaled by density; for example 300 × 2.0 = 600 on a density-2
     * screen.
     */
    private int dialogWidth = 0;
    /**
     * Rows in on-screen order, counting only RelativeLayout children of setting_father; index 11
     * exists only on Lollipop and later.
     */
    private RelativeLayout rows[];
    /**
     * Application object holding the ad helper that row 9 uses.
     */
    AppLockApplication app;

    /**
     * Needs AppConfig.currentActivity to be set, because the application is taken from it; a new
     * ad loader is built and installed right away.
     */
    public SettingsPanel(Context context, int layoutId, View rootView){
        this.context = context;
        this.rootView = rootView;
        dialogWidth = (int) (300 * getDensity(context));
        app = (AppLockApplication) AppConfig.currentActivity.getApplication();
        app.setAdHelper(new AdLoader(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX").build());
    }

    /**
     * Reloads preferences and rebuilds rows on each call, so changes made on other screens appear
     * when it runs again.
     */
    public void refresh() {
        prefs = context.getSharedPreferences (
                "applockFree", Context.MODE_PRIVATE);

        initRows();
        updateSwitches();
    }

    private void initRows() {
        // The twelfth row, settings12, is shown and given a slot only on Lollipop and later; below
        // that it is hidden and the array holds 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rows = new RelativeLayout[12];
            rootView.findViewById(R.id.settings12).setVisibility(View.VISIBLE);
        } else {
            rows = new RelativeLayout[11];
            rootView.findViewById(R.id.settings12).setVisibility(View.GONE);
        }
        // One listener instance serves all rows and tells them apart by identity.
        SettingsClickListener listener = new SettingsClickListener();
        int childCount = ((LinearLayout) rootView.findViewById(R.id.setting_father)).getChildCount();
        int count = 0;
        for (int i = 0; i < childCount; i++) {
            try {
                // A child that is not a RelativeLayout throws ClassCastException and is skipped
                // without advancing count, so indexes follow RelativeLayout children only. A child
                // beyond the array size throws ArrayIndexOutOfBoundsException and is skipped the
                // same way, getting no listener.
                rows[count] = (RelativeLayout)
                        ((LinearLayout) rootView.findViewById(R.id.setting_father)).getChildAt(i);
                rows[count].setOnClickListener(listener);
                count++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Display density factor, used to turn layout sizes into pixels.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Shows the saved security question and answer, with an OK button that closes the dialog.
     */
    @SuppressLint("InflateParams")
    public void showAnswerDialog() {
        RelativeLayout dialogLayout =
                (RelativeLayout) LayoutInflater.from (context).inflate(R.layout.ansdialog, null);

        TextView question = (TextView) dialogLayout.findViewById(R.id.ansdialog_question);
        TextView answer = (TextView) dialogLayout.findViewById(R.id.ansdialog_ans);
        Button buttonOkay = (Button) dialogLayout.findViewById(R.id.dialog_btn);

        String[] answers = context.getResources().getStringArray(R.array.answers);
        SharedPreferences safetyPrefs =
                context.getSharedPreferences ("applockFree", Context.MODE_PRIVATE);
        // Missing values fall back to question 0 and an empty answer. The stored index must lie
        // within the answers array for the lookup below.
        int quesno = safetyPrefs.getInt ("safeques", 0);
        String ans = safetyPrefs.getString ("safeans", "");
        question.setText (answers[quesno]);
        answer.setText (ans);

        // Builder.show() creates and shows the dialog at once, so its window exists for the sizing
        // below.
        AlertDialog dialog = new AlertDialog.Builder(context).show();
        Window window = dialog.getWindow();
        int layoutHeight = context.getResources().getInteger(
                R.integer.setting_ans_dialig_height);
        // The resource value is multiplied by density; for example 200 at density 1.5 gives 300
        // pixels.
        layoutHeight = (int)(layoutHeight * getDensity(context));
        window.setLayout(dialogWidth, layoutHeight);
        // This is set after show(), since the layout the dialog installs on showing would
        // otherwise replace it.
        window.setContentView(dialogLayout);
        buttonOkay.setText(R.string.ok);
        buttonOkay.setOnClickListener(new DismissDialogListener(this, dialog));
    }

    public void openSafeQuestions() {
        Intent intent = new Intent (context, SafeQuestions.class);
        Bundle extras = new Bundle();
        extras.putBoolean("islock", false);
        intent.putExtras (extras);
        context.startActivity (intent);
    }

    /**
     * 设置每项右侧图片的on或off（只设置第一个ImageView）
     */
    public void setToggleImage(RelativeLayout rel, boolean newValue) {
        // Each child is cast to ImageView. A child of another type throws ClassCastException, is
        // logged and skipped, and the loop returns after the first ImageView. A row with no
        // ImageView keeps its image.
        int childViewCount = rel.getChildCount();
        for (int j = 0; j < childViewCount; j++) {
            try {
                ImageView toggleImage = (ImageView) rel.getChildAt(j);
                if (newValue) {
                    toggleImage.setImageResource(R.drawable.btn_on);
                } else {
                    toggleImage.setImageResource(R.drawable.btn_off);
                }
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The defaults read here match the ones the click handler reads, so a missing preference shows
     * the same state that the first toggle flips from.
     */
    public void updateSwitches() {
        // Row 0 also has an on/off text label, found by id in the root view.
        boolean newValue = prefs.getBoolean ("closelock", true);
        setToggleImage(rows[0], newValue);

        TextView textOnOff = (TextView) rootView.findViewById(R.id.textOnOff);
        if (newValue) {
            textOnOff.setText (R.string.on);
        } else {
            textOnOff.setText (R.string.off);
        }

        //锁定屏幕
        newValue = prefs.getBoolean ("screenlock", true);
        setToggleImage(rows[1], newValue);

        //显示通知
        newValue = prefs.getBoolean ("notification", true);
        setToggleImage(rows[2], newValue);

        //发生振动
        newValue = prefs.getBoolean ("vibrate", false);
        // Row indexes follow layout order, not the order of these calls: vibrate is row 6 and path
        // visibility row 5.
        setToggleImage(rows[6], newValue);

        //解锁方法
        newValue = prefs.getBoolean ("changelock", true);
        // Row 3 shows the lock type as text instead of a toggle image.
        updateLockTypeText(newValue);

        //显示解锁路线
        newValue = prefs.getBoolean ("pathvisiable", true);
        setToggleImage(rows[5], newValue);
    }

    /**
     * Sets row 3's second child, which must be a TextView, to the current label followed by ':'
     * and the lock type name.
     */
    void updateLockTypeText(boolean currentLockTypeDigital) {
        TextView currentOptionText = (TextView) rows[3].getChildAt(1);
        String newText;
        if (currentLockTypeDigital) {
            newText = context.getString(R.string.digital_lock);//数字
        } else {
            // AppConfig.defaultPicPwd is the fallback, so the digital branch below runs only if no
            // pattern is stored and that default is null.
            String graphicPwd = prefs.getString("picpwd", AppConfig.defaultPicPwd);
            if (null == graphicPwd) {
                //尚未设置图形密码
                newText = context.getString(R.string.digital_lock);//数字
                // Writes "changelock" back to true so the stored type matches the label shown.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean ("changelock", true);
                editor.commit();
            } else {
                newText = context.getString(R.string.pic_lock);//图形
            }
        }
        String currentString = context.getString(R.string.current);
        newText = currentString + ":" + newText;
        currentOptionText.setText(newText);
    }

    /**
     * Single click handler for all rows; it compares the clicked view with each rows entry in
     * turn.
     */
    class SettingsClickListener implements View.OnClickListener {
        // outer panel, reached by the listeners created here
        final SettingsPanel panel = SettingsPanel.this;

        @Override
        @SuppressLint("InflateParams")
        public void onClick(View v) {
            AlertDialog dialog;
            // Fetched on every click, though only the switch rows report to it.
            SettingsManager manager = SettingsManager.getInstance (context);

            // Row 0 turns locking on or off as a whole.
            if (v == rows[0]) {
                //锁定设置开关：开/关
                TextView textOnOff = (TextView) rows[0].getChildAt(2);
                boolean enableLock = prefs.getBoolean("closelock", true);
                if (enableLock) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("closelock", false);
                    editor.commit();
                    setToggleImage(rows[0], false);
                    textOnOff.setText(R.string.off);
                    //取消通知
                    NotificationHelper notificationHelper =
                            new NotificationHelper (context);
                    // Turning locking off also removes the notification and stops AppLockService.
                    notificationHelper.cancelNotification();
                    //停止程序
                    context.stopService(new Intent(context, AppLockService.class));
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("closelock", true);
                    editor.commit();
                    setToggleImage(rows[0], true);
                    textOnOff.setText(R.string.on);
                    boolean notificationon
                            = prefs.getBoolean ("notification", true);
                    if (notificationon) {//由显示通知来决定是否显示
                        NotificationHelper notificationHelper =
                                new NotificationHelper(context);
                        notificationHelper.showNotification();
                    }
                    // The service is started whether or not the notification was shown.
                    context.startService(new Intent(context, AppLockService.class));
                }
                // Receives the new value, as the other handlers do.
                manager.onLockSwitched(!enableLock);
            } else if (v == rows[1]) {
                //解锁屏幕开关
                boolean onValue = prefs.getBoolean("screenlock", true);

                // The screen-lock switch only stores and reports its value; no service is started
                // or stopped here.
                if (onValue) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("screenlock", false);
                    editor.commit();
                    setToggleImage(rows[1], false);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("screenlock", true);
                    editor.commit();
                    setToggleImage(rows[1], true);
                }
                manager.onScreenLockSwitched(!onValue);
            } else if (v == rows[2]) {
                //显示通知开启/关闭
                boolean notificationon
                        = prefs.getBoolean("notification", true);
                // The notification is shown or cancelled right away, separately from the lock
                // switch in row 0.
                if (notificationon) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("notification", false);
                    editor.commit();
                    setToggleImage(rows[2], false);
                    //取消通知
                    NotificationHelper notificationHelper =
                            new NotificationHelper (context);
                    notificationHelper.cancelNotification();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("notification", true);
                    editor.commit();
                    setToggleImage(rows[2], true);
                    //激活通知
                    NotificationHelper notificationHelper =
                            new NotificationHelper (context);
                    notificationHelper.showNotification();
                }
                manager.onNotificationSwitched(!notificationon);
            } else if (v == rows[3]) {
                //数字/图形选择
                final String[] options = new String[]{
                        context.getString(R.string.digital_lock),
                        context.getString(R.string.pic_lock)
                };
                boolean currentLockTypeDigital
                        = prefs.getBoolean("changelock", true);
                // Index of the option marked as selected: 0 for digital, 1 for graphic.
                int toSelected = currentLockTypeDigital ? 0 : 1;
                final QuestionListAdapter optionAdapter =
                        new QuestionListAdapter(options, toSelected, context);

                LinearLayout dialogLayout =
                        (LinearLayout) LayoutInflater.from (context).inflate(R.layout.dialogui,
                                null);
                ListView dialogListView = (ListView) dialogLayout
                        .findViewById(R.id.dialog_listView);
                dialogListView.setAdapter(optionAdapter);
                dialog = new AlertDialog.Builder(context).create();
                // As in showAnswerDialog, the content view is set only after show().
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(dialogLayout);
                int layoutHeight = context.getResources().getInteger(
                        R.integer.safeques_dialog_height);
                // Height is the safeques_dialog_height resource scaled by density; for example 250
                // at density 2.0 gives 500 pixels.
                layoutHeight = (int)(layoutHeight * getDensity(context));
                window.setLayout(dialogWidth, layoutHeight);
                // The item listener writes the choice and redraws row 3's label.
                dialogListView.setOnItemClickListener(
                        new ChangeLockItemListener(this, dialog, currentLockTypeDigital));
            } else if (v == rows[4]) {
                //数字/图形改变
                boolean currentLockDigital
                        = prefs.getBoolean("changelock", true);
                // Row 4 opens the editor for the lock type now stored: ChangePwd for digital,
                // PicPwdActivity for graphic.
                if (currentLockDigital) {
                    Bundle extras = new Bundle();
                    Intent intent = new Intent(context, ChangePwd.class);
                    intent.putExtras(extras);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent (context,
                            PicPwdActivity.class);
                    context.startActivity(intent);
                }
            } else if (v == rows[5]) {
                //显示解锁路线
                boolean unlockpath =
                        prefs.getBoolean("pathvisiable", true);
                if (unlockpath) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("pathvisiable", false);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("pathvisiable", true);
                    editor.commit();
                }
                // Path visibility is stored and redrawn but not reported to SettingsManager.
                setToggleImage(rows[5], !unlockpath);
            } else if (v == rows[6]) {
                //发生振动
                boolean vibration =
                        prefs.getBoolean("vibrate", false);
                if (vibration) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("vibrate", false);
                    editor.commit();
                    setToggleImage(rows[6], false);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("vibrate", true);
                    editor.commit();
                    setToggleImage(rows[6], true);
                }
                manager.onVibrateSwitched(!vibration);
            } else if (v == rows[7]) {
                //更改安全问题
                SharedPreferences safetyPrefs = context.getSharedPreferences(
                        "applockFree", Context.MODE_PRIVATE);
                String savedAnswer = safetyPrefs.getString("safeans", "");
                // With no saved answer the question form opens for first setup; otherwise the
                // saved question and answer are shown instead of the form.
                if (savedAnswer.equals("")) {
                    openSafeQuestions();
                } else {
                    showAnswerDialog();
                }
            } else if (v == rows[8]) {
                //使用教程
                Intent i = new Intent(context, TutorialActivity.class);
                i.putExtra("back", true);
                context.startActivity(i);
            } else if (v == rows[9]) {
                // Shows an ad through the application's helper; AdLoadCallback installs a newly
                // built helper when the ad is closed.
                app.getAdHelper().show(new AdLoadCallback(this));
            } else if (v == rows[10]) {
                // Opens a fixed web page in whatever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse("https://privacy.example/privacy_policy.html");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(it);
            } else if (v == rows[11]) {
                //锁定授权出错报告
                context.startActivity(new Intent(context, LockErrorActivity.class));
            }
        }

    }

    /**
     * The key and icon below are constants that identify this panel and do not depend on its
     * state.
     */
    public String getKey() {
        return "app_setting";
    }

    public int getIconRes() {
        return R.drawable.selector_settings;
    }
}
