/*
 * Drives the account and settings screen hosted by HomeActivity. onResume fills the name row from
 * the stored account, hides rows that do not fit the login type, and asks the feedback service for
 * an unread count; the reply comes back through a weakly held callback. Row clicks in onClick open
 * web pages, the app market, the feedback screen, the language dialog, or an update check whose
 * answer arrives in onResult. Picking a language stores it, finishes every activity and starts
 * HomeActivity again. Five quick taps on the test row flip the global debug flag, and logout signs
 * out the device manager, profile and session before the host finishes.
 */
package com.cydavo.home.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IWxCallback;
import com.cydavo.feedbacklib.FeedbackHelper;
import com.cydavo.home.R;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.activities.BrowserActivity;
import com.cydavo.home.activities.GuideActivity;
import com.cydavo.home.activities.HomeActivity;
import com.cydavo.home.activities.LoginOrRegisterActivity;
import com.cydavo.home.activities.ResetPasswordActivity;
import com.cydavo.home.activities.choice.LanguageAdapter;
import com.cydavo.home.app.HomeApplication;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.base.adapter.BaseRecyclerAdapter;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.entities.LanguageEntity;
import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.home.util.AppUtils;
import com.cydavo.home.util.NetworkUtils;
import com.cydavo.home.util.SessionUtils;
import com.cydavo.online.UpdateAgent;
import com.cydavo.online.UpdateResultListener;
import com.cydavo.online.entity.UpdateVersionEntityRes;
import com.cydavo.ttcom.view.activity.ActivityStack;
import com.cydavo.ttcom.view.fragment.BaseFragment;
import com.cydavo.ttutil.ToastUtils;
import com.cydavo.ttutil.log.Logger;
import com.cydavo.umeng.Analytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener, UpdateResultListener {
    /**
     * Host cast in onAttach and used for analytics, the loading indicator, navigation and the
     * update check, so the fragment works only inside HomeActivity.
     */
    private HomeActivity homeActivity;

    private ImageView avatarView;
    private TextView usernameView;
    private TextView appVersionView;
    private RelativeLayout changePwdLayout;
    private TextView logoutView;
    private TextView feedbackTipView;

    /**
     * Taps left before the environment toggles; set back to 5 whenever a tap opens a new window
     * and after each toggle.
     */
    private int otaClickCount = 5;
    /**
     * Time of the tap that opened the current two-second window; it starts at 0, so the first tap
     * ever always opens a window.
     */
    private long lastOtaClickTime;

    /**
     * Saved in onAttach and used for intents, the version text and the feedback calls.
     */
    private Context context;

    public static UserCenterFragment newInstance() {
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host is any other activity.
        homeActivity = (HomeActivity) getActivity();
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_usercenter, container, false);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        // When the pager marks this page hidden, the root view is set to GONE as well; before the
        // view exists, only the menu flag changes.
        super.setMenuVisibility(visible);
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void initData() {
        // Relies on initViews having already assigned appVersionView. This shows the plain version
        // name; the test toggle in onClick later adds a "Test " prefix.
        appVersionView.setText(NetworkUtils.getVersionName(context));
    }

    @Override
    public void initViews() {
        avatarView = (ImageView) findView(R.id.iv_user);
        usernameView = (TextView) findView(R.id.tv_username);
        appVersionView = (TextView) findView(R.id.tv_app_version);
        changePwdLayout = (RelativeLayout) findView(R.id.rl_change_pwd);
        logoutView = (TextView) findView(R.id.tv_loginout);
        feedbackTipView = (TextView) findView(R.id.tv_feedback_tip);

        // Every row listed here goes to onClick, which tells the rows apart by view id.
        avatarView.setOnClickListener(this);
        findView(R.id.rl_language).setOnClickListener(this);
        findView(R.id.rl_whats_new).setOnClickListener(this);
        findView(R.id.rl_store_koogeek).setOnClickListener(this);
        findView(R.id.rl_rate_koogeek).setOnClickListener(this);
        findView(R.id.rl_change_pwd).setOnClickListener(this);
        findView(R.id.rl_app_version).setOnClickListener(this);
        findView(R.id.rl_alexa_help).setOnClickListener(this);
        findView(R.id.tv_google_help).setOnClickListener(this);
        findView(R.id.rl_feedback).setOnClickListener(this);
        findView(R.id.rl_device_help).setOnClickListener(this);
        findView(R.id.rl_privacy_policy).setOnClickListener(this);
        findView(R.id.tv_ota_test).setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Only login type 1 keeps the change-password row; for other types this hides it, and
        // nothing here makes it visible again.
        if (AccountManager.getInstance().getLoginType() != 1) {
            changePwdLayout.setVisibility(View.GONE);
        }
        // Type 0 is handled as signed out: a placeholder name is shown and the logout button is
        // hidden. Other types pick the name in this order: nickname, a valid email, the account
        // name, and finally a single space, so the text is never empty.
        if (AccountManager.getInstance().getLoginType() != 0) {
            AccountEntity accountEntity = AccountManager.getInstance().getAccount();
            // With no stored account, the name view keeps whatever text it had before.
            if (accountEntity != null) {
                if (!TextUtils.isEmpty(accountEntity.getNickname())) {
                    usernameView.setText(accountEntity.getNickname());
                } else {
                    if (accountEntity.getEmail() != null && NetworkUtils.isValidEmail(accountEntity.getEmail())) {
                        usernameView.setText(accountEntity.getEmail());
                    } else {
                        usernameView.setText(TextUtils.isEmpty(accountEntity.getAccount()) ? " " : accountEntity.getAccount());
                    }
                }
            }

        } else {
            usernameView.setText(getResources().getString(R.string.tip_koogeek_user));
            logoutView.setVisibility(View.GONE);
        }

        // The count is asked again on every resume, so the unread marker follows new replies. The
        // callback holds the fragment weakly and may answer after this screen is gone.
        FeedbackAPI.getFeedbackUnreadCount(context, null, new FeedbackCountCallback(this));
    }

    @Override
    public void onClick(View v) {
        // Ids come from the rows wired in initViews; any other id falls to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_user://去登录界面
                // Only the signed-out type 0 opens login; a tap on the avatar by a signed-in user
                // is ignored.
                if (AccountManager.getInstance().getLoginType() == 0) {
                    startActivity(new Intent(context, LoginOrRegisterActivity.class));
                }
                break;
            case R.id.rl_language:
                //语言
                showLanguageDialog();
                break;
            case R.id.rl_whats_new:
                //新功能介绍
                GuideActivity.start(context, false);
                break;
            case R.id.rl_store_koogeek:
                // Each analytics event is logged before the action it names.
                Analytics.onEvent(homeActivity, "click_store_koogeek");
                //商店
                BrowserActivity.start(context, getString(R.string.tip_store_koogeek),
                        "http://www.smarthome.example/smart-home-2418/?from=app");
                break;
            case R.id.rl_rate_koogeek:
                Analytics.onEvent(homeActivity, "click_rate_koogeek");
                //评论
                openMarket(homeActivity);
                break;
            case R.id.rl_change_pwd:
                //改变密码
                homeActivity.openActivity(ResetPasswordActivity.class, null);
                break;
            case R.id.rl_app_version:
                Analytics.onEvent(homeActivity, "click_app_version");
                //软件更新
                homeActivity.showLoading();
                UpdateAgent.checkUpdate(homeActivity, AppUtils
                        .getLanguage(homeActivity, AccountManager.getInstance().getLanguageIndex()), this);
                break;
            case R.id.rl_alexa_help:
                //alexa help
                BrowserActivity.start(context, getString(R.string.alexa_help),
                        "https://www.smarthome.example/alexahelp-p1.html?from=app");
                break;
            case R.id.tv_google_help:
                BrowserActivity.start(context, getString(R.string.google_help),
                        "https://www.smarthome.example/p1-google-assistant-help.html?from=app");
                break;
            case R.id.rl_feedback:
                Analytics.onEvent(homeActivity, "click_feedback");
                // The unread marker is hidden as soon as feedback opens; the next onResume asks
                // for the count again.
                feedbackTipView.setVisibility(View.GONE);
                FeedbackHelper.setExtraInfo("0");
                // A signed-in user's email is passed as the contact; with no account, both contact
                // fields are empty.
                if (AccountManager.getInstance().getAccount() != null) {
                    FeedbackHelper.setContact(AccountManager.getInstance().getAccount().getEmail(), "");
                } else {
                    FeedbackHelper.setContact("", "");
                }
                // A non-empty return is treated as a message and shown in a toast; an empty or
                // null return shows nothing.
                String openResult = FeedbackHelper.openFeedback(context);
                if (!TextUtils.isEmpty(openResult))
                    Toast.makeText(context, openResult, Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_device_help:
                //device help
                BrowserActivity.start(context, getString(R.string.tip_device_setup_help),
                        "http://www.smarthome.example/support.html?from=app");
                break;
            case R.id.rl_privacy_policy:
                BrowserActivity.start(context, getString(R.string.tip_privacy_policy),
                        "http://www.smarthome.example/privacy-policy.html?from=app");
                break;
            case R.id.tv_ota_test:
                // 快速连续点击切换正式/测试环境
                if (System.currentTimeMillis() - lastOtaClickTime > 2000) {
                    lastOtaClickTime = System.currentTimeMillis();
                    otaClickCount = 5;
                    break;
                } else {
                    otaClickCount--;
                    if (otaClickCount <= 1) {
                        otaClickCount = 5;
                        // HomeApplication.debugEnabled is a static flag. While it is true, the
                        // version label carries a "Test " prefix, so the active mode stays
                        // visible.
                        if (HomeApplication.debugEnabled) {
                            HomeApplication.debugEnabled = false;
                            ToastUtils.show("已切换为正式环境");
                            appVersionView.setText(NetworkUtils.getVersionName(context));
                        } else {
                            HomeApplication.debugEnabled = true;
                            ToastUtils.show("已切换为测试环境");
                            appVersionView.setText("Test " + NetworkUtils.getVersionName(context));
                        }
                    }
                }
                break;
            case R.id.tv_loginout:
                // Devices, profile and session are each signed out before the host activity
                // finishes.
                DeviceManager.getInstance().logout(context);
                BaseActivity.profileSignOff();
                SessionUtils.logout(HomeActivity.class);
                homeActivity.finish();
                break;
            default:
                break;
        }

    }

    /**
     * 语言选择 dialog
     */
    private void showLanguageDialog() {
        // The adapter lists the three entries from buildLanguageList and highlights the stored
        // language index. The item listener set below is attached after show, which only schedules
        // the dialog transaction.
        final DeviceListDialogFragment dialog = new DeviceListDialogFragment();
        dialog.setTitleGravity(Gravity.CENTER);
        dialog.setTitle(getString(R.string.language));
        dialog.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        final ArrayList<LanguageEntity> languages = buildLanguageList();
        LanguageAdapter displayAdapter = new LanguageAdapter(homeActivity, languages);
        dialog.setAdapter(displayAdapter);
        displayAdapter.setSelectedId(AccountManager.getInstance().getLanguageIndex());
        dialog.show(homeActivity.getFragmentManager(), "Language");

        displayAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                String languageCode = languages.get(position).getShortName();

                int languageIndex = 0;
                // Position 0 is the automatic entry, stored as index 0 with the system language as
                // its code. Other rows look up their index from their short code, for example
                // "zh".
                if (position == 0) {
                    languageIndex = position;
                } else {
                    languageIndex = AppUtils.getLanguageIndex(languageCode);
                }

                // The code is saved on the activity and in the account settings before any
                // activity is restarted.
                AppUtils.setLanguageCode(homeActivity, languageCode);
                AccountManager.getInstance().setLanguage(languageIndex, languageCode);

                dialog.dismiss();

                // Every activity is finished and HomeActivity is started fresh, so its screens are
                // rebuilt; the fade animation replaces the default transition.
                ActivityStack.getInstance().finishAllActivities();
                openActivity(HomeActivity.class, null);
                homeActivity.overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
            }
        });
    }

    /**
     * Each entry's id equals its position: 0 is automatic, 1 is English and 2 is Simplified
     * Chinese. The automatic entry's short name is the system language, read again each time the
     * list is built.
     */
    public ArrayList<LanguageEntity> buildLanguageList() {
        ArrayList<LanguageEntity> list = new ArrayList<>();

        LanguageEntity automatic = new LanguageEntity();
        automatic.setId(0);
        automatic.setShortName(AppUtils.getSystemLanguage(homeActivity));
        automatic.setName(getString(R.string.automatic));
        list.add(automatic);

        LanguageEntity english = new LanguageEntity();
        english.setId(1);
        english.setName("English");
        english.setShortName("en");
        list.add(english);

        LanguageEntity chinese = new LanguageEntity();
        chinese.setId(2);
        chinese.setName("简体中文");
        chinese.setShortName("zh");
        list.add(chinese);

        return list;
    }


    @Override
    public void onResult(int resultCode, final UpdateVersionEntityRes updateVersionEntityRes) {
        // Hides the loader shown by the version-row click, whatever the result code is.
        homeActivity.hideLoading();
        switch (resultCode) {
            // Code 1000 shows a toast saying there is no update; the other codes show nothing
            // here.
            case 1000:
                ToastUtils.show(R.string.no_update);
                break;

            case 1001:
            case 1003:
                if (updateVersionEntityRes == null) return;
                break;
            default:
                break;
        }

    }

    private void openMarket(Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // The market URI names this app's own package. If no app can handle it, startActivity
        // throws ActivityNotFoundException and a toast is shown instead.
        marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.no_application_market);
        }
    }


    // 查询反馈回复数
    private static class FeedbackCountCallback implements IWxCallback {
        /**
         * Held weakly so a late reply from the feedback service does not keep a destroyed fragment
         * in memory; once the reference is cleared, the reply is dropped.
         */
        private WeakReference<UserCenterFragment> fragmentRef;

        public FeedbackCountCallback(UserCenterFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(final Object... args) {
            // Only a reply with exactly one Integer argument is used; anything else is ignored,
            // and the marker keeps its current state.
            if (args != null && args.length == 1 && args[0] instanceof Integer) {
                final UserCenterFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }
                if (fragment.homeActivity != null) {
                    // View changes are posted to the UI thread, because this callback is not
                    // assumed to run on it.
                    fragment.homeActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            int count = (int) args[0];
                            Logger.info("count", count + "----------------------");
                            // Any count above 0, for example 2 unread replies, shows the marker; 0
                            // hides it.
                            if (count > 0) {
                                fragment.feedbackTipView.setVisibility(View.VISIBLE);
                            } else {
                                fragment.feedbackTipView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Errors and progress are ignored, so the marker stays as it was.
         */
        @Override
        public void onError(int code, String msg) {

        }

        @Override
        public void onProgress(int progress) {

        }
    }
}
