/*
 * Collects a name and logo for each service of a device over a chain of instances of this
 * activity, one page per service, then submits them. The static starters pass device id, version,
 * type, action type, page index and either a form-encoded string or a NameListEntity list;
 * initData reads these and fills a per-type default name and logo, so initViews must run first.
 * validateName sends P2 into a two-page form posted by HttpPostTask, outlet types into a
 * page-per-entry walk ending in DeviceApi.bindDevice, and light types into an immediate submit.
 * Each page listens to DeviceManager for the registration report that finishes it.
 */
package com.cydavo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.activity.adapter.DeviceLogoAdapter;
import com.cydavo.home.usercenter.adapter.GridSpacingDecoration;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.api.DeviceApi;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.controller.binding.DeviceListener;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceLogoEntity;
import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.home.entities.responses.DeviceRequestEntity;
import com.cydavo.http.entity.InfoBaseJson;
import com.cydavo.home.entities.responses.NameListEntity;
import com.cydavo.home.network.HttpPostTask;
import com.cydavo.http.callback.ResponseCallback;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttutil.DensityUtils;
import com.cydavo.ttutil.ToastUtils;
import com.cydavo.ttutil.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import com.cydavo.home.entities.DeviceEntity;

/**
 * 设置设备名称
 */

public class SetDeviceNameActivity extends BaseActivity implements View.OnClickListener, DeviceListener {
    private final static String LOG_TAG = "SetDeviceNameActivity";
    /**
     * 进入下一页索引
     */
    private int pagePosition = 0;
    /**
     * 设备操作类型
     */
    private int actionType = 0;

    private EditText nameEdit;
    private ImageView logoImage;
    /**
     * Non-null only while the logo chooser is showing; its dismiss listener clears it.
     */
    private PopupWindow logoPopup;
    private LinearLayout rootLayout;

    private String deviceId;
    private String deviceVersion;
    /**
     * Form-encoded body built up across the two P2 pages; an empty string when the extra is
     * absent.
     */
    private String postJson;
    /**
     * Index into the DeviceLogoEntity logo arrays; set per type in initData and replaced by the
     * position tapped in the logo popup.
     */
    private int logoIndex;
    private TextView descText;

    /**
     * 设备类型
     */
    private int deviceType;
    /**
     * One entry per device service, found by its service type string plus the page index; never
     * null once initData has read the extras.
     */
    private ArrayList<NameListEntity> nameList;

    /**
     * Used by the type 1 form flow; pagePosition is the new page's index.
     */
    public static void startWithJson(Context context, int deviceType, String deviceId, String deviceVersion, String json, int actionType, int pagePosition) {
        Intent intent = new Intent(context, SetDeviceNameActivity.class);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("device_version", deviceVersion);
        intent.putExtra("extra_post_json", json);
        intent.putExtra("extra_action_type", actionType);
        intent.putExtra("extra_page_position", pagePosition);
        context.startActivity(intent);
    }

    /**
     * Used by the outlet and lightbulb page walks; the list is passed along so each later page
     * fills its own entry and the last page can submit them all.
     */
    public static void startWithList(Context context, int deviceType, String deviceId, String deviceVersion, ArrayList<NameListEntity> list, int actionType, int pagePosition) {
        Intent intent = new Intent(context, SetDeviceNameActivity.class);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("device_version", deviceVersion);
        intent.putParcelableArrayListExtra("extra_post_list", list);
        intent.putExtra("extra_action_type", actionType);
        intent.putExtra("extra_page_position", pagePosition);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // When any extras exist, device_id must be among them because its value is used
            // without a null check; colons are removed, so "AA:BB:CC" becomes "AABBCC".
            deviceId = intent.getStringExtra("device_id").replaceAll(":", "");
            deviceVersion = intent.getStringExtra("device_version");
            deviceType = intent.getIntExtra("device_type", 0);
            postJson = intent.getStringExtra("extra_post_json");
            // Defaults to page 0, the first service.
            pagePosition = intent.getIntExtra("extra_page_position", 0);
            actionType = intent.getIntExtra("extra_action_type", 0);
            // Null when the page was started with startWithJson; replaced with an empty list below
            // so the update methods can loop over it.
            nameList = intent.getParcelableArrayListExtra("extra_post_list");

            if (nameList == null) {
                nameList = new ArrayList<>();
            }

            // Set to empty so submitNameForm can append with += without producing a leading
            // "null".
            if (postJson == null) {
                postJson = "";
            }

            // default name and logo by device type
            switch (deviceType) {
                // Each case sets logoIndex to the same entry as the image it shows, so index and
                // picture agree until the user chooses another logo.
                case DeviceEntity.TYPE_DEVICE_P1EU:
                    logoIndex = 10;
                    nameEdit.setText(getResString(R.string.outlet));
                    descText.setText(String.format(getResString(R.string.set_device_name_tip), getResString(R.string.outlet)));
                    logoImage.setImageResource(R.mipmap.ic_logo_p1eu1_10);
                    break;
                case DeviceEntity.TYPE_DEVICE_P2:
                    // P2 tells its two pages apart by action type: the second page (actionType 1)
                    // defaults to a light bulb, the first to an outlet.
                    if (this.actionType == 1) {
                        logoIndex = 13;
                        nameEdit.setText(R.string.light_bulb);
                        descText.setText(String.format(getResString(R.string.set_device_name_tip), getResString(R.string.light_bulb)));
                        logoImage.setImageResource(R.mipmap.ic_p2_light1_13);
                    } else {
                        logoIndex = 12;
                        nameEdit.setText(getResString(R.string.outlet));
                        descText.setText(String.format(getResString(R.string.set_device_name_tip), getResString(R.string.outlet)));
                        logoImage.setImageResource(R.mipmap.ic_logo_p21_12);
                    }
                    break;
                case DeviceEntity.TYPE_DEVICE_LB1:
                    logoIndex = 1;
                    nameEdit.setText(R.string.light_bulb);
                    descText.setText(String.format(getResString(R.string.set_device_name_tip), getResString(R.string.light_bulb)));
                    logoImage.setImageResource(R.mipmap.ic_lightbulb1_1);
                    break;
                case DeviceEntity.TYPE_DEVICE_LB2:
                    logoIndex = 1;
                    nameEdit.setText(R.string.light_bulb);
                    descText.setText(String.format(getResString(R.string.set_device_name_tip), getResString(R.string.light_bulb)));
                    logoImage.setImageResource(R.mipmap.ic_lightbulb1_1);
                    break;
                case DeviceEntity.TYPE_DEVICE_DM02CN:
                    logoIndex = 1;
                    // Page numbers shown to the user start at 1 because the addition runs before
                    // the string concatenation: pagePosition 0 gives "1" and pagePosition 2 gives
                    // "3".
                    String dimmerNo = pagePosition + 1 + "";
                    nameEdit.setText(String.format("%s%s", getResString(R.string.dimmer), dimmerNo));
                    descText.setText(String.format(getResString(R.string.set_device_name_tip), getResString(R.string.dimmer) + dimmerNo));
                    logoImage.setImageResource(R.mipmap.ic_lightbulb1_1);
                    break;
                case DeviceEntity.TYPE_DEVICE_O1US:
                    logoIndex = 9;
                    String usOutletNo = pagePosition + 1 + "";
                    nameEdit.setText(getResString(R.string.outlet) + usOutletNo);
                    descText.setText(String.format(getResString(R.string.set_device_name_tip), getResString(R.string.outlet) + usOutletNo));
                    logoImage.setImageResource(R.mipmap.ic_logo_o1us1_9);
                    break;
                case DeviceEntity.TYPE_DEVICE_O1EU:
                    logoIndex = 9;
                    String euOutletNo = pagePosition + 1 + "";
                    nameEdit.setText(getResString(R.string.outlet) + euOutletNo);
                    descText.setText(String.format(getResString(R.string.set_device_name_tip), getResString(R.string.outlet) + euOutletNo));
                    logoImage.setImageResource(R.mipmap.ic_logo_o1us1_9);
                    break;
                case DeviceEntity.TYPE_DEVICE_LS1:
                    logoIndex = 11;
                    nameEdit.setText(R.string.light_strip);
                    descText.setText(String.format(getResString(R.string.set_device_name_tip), getResString(R.string.light_strip)));
                    logoImage.setImageResource(R.mipmap.ic_logo_ls11_11);
                    break;
                case DeviceEntity.TYPE_DEVICE_LB3:
                    logoIndex = 1;
                    nameEdit.setText(R.string.light_bulb);
                    descText.setText(String.format(getResString(R.string.set_device_name_tip), getResString(R.string.light_bulb)));
                    logoImage.setImageResource(R.mipmap.ic_lightbulb1_1);
                    break;
                default:
                    logoIndex = 0;
                    nameEdit.setText(getResString(R.string.outlet));
                    descText.setText(String.format(getResString(R.string.set_device_name_tip), getResString(R.string.outlet)));
                    logoImage.setImageResource(R.mipmap.ic_switch1_0);
                    break;
            }
            // Puts the cursor after the default name so typing appends to it.
            nameEdit.setSelection(nameEdit.getText().length());
        }
        // Registered even without extras so that a registration report still finishes this page;
        // removed in onDestroy.
        DeviceManager.getInstance().addListener(this);
    }


    @Override
    public void initContentView() {
        setContentView(R.layout.activity_set_device_name);
    }


    @Override
    protected void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_device_name);
        logoImage = (ImageView) findViewById(R.id.iv_device_logo);
        rootLayout = (LinearLayout) findViewById(R.id.ll_set_name);
        descText = (TextView) findViewById(R.id.tv_desc);
        // initToolbar comes first because setupToolbar uses toolbar and toolbarLayout.
        initToolbar();
        setupToolbar();

    }

    private void setupToolbar() {
        toolbarLayout.setBackgroundResource(R.color.white);
        toolbar.setNavigationIcon(R.mipmap.ic_return);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initListeners() {
        logoImage.setOnClickListener(this);
        findViewById(R.id.bt_next).setOnClickListener(this);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's Go action submits; any other action returns false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                    nameEdit.setSelection(nameEdit.getText().toString().length());
                    // The trimmed text is validated and submitted, so leading and trailing spaces
                    // never reach the request.
                    validateName(nameEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    private void validateName(String name) {
        // A name that is empty after trimming counts as missing.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.text_is_null);
            return;
        }

        // Length is checked before inner spaces are removed, so spaces count toward the limit of
        // 100 characters.
        if (name.length() > 100) {
            ToastUtils.show(R.string.name_digit_tip);
            return;
        }

        // Inner spaces are allowed because they are stripped before the check: "Living Room 2"
        // becomes "LivingRoom2" and passes, while "Lamp-1" or any non-ASCII letter fails.
        String formatName = name.replaceAll(" ", "");
        String pattern = "^[a-zA-Z0-9]*[a-zA-Z0-9]$";
        if (!formatName.matches(pattern)) {
            ToastUtils.show(R.string.name_not_allow);
            return;
        }

        if (deviceType == DeviceEntity.TYPE_DEVICE_P2) {
            submitNameForm(name);
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_P1 || deviceType == DeviceEntity.TYPE_DEVICE_P1EU ||
                deviceType == DeviceEntity.TYPE_DEVICE_O1US || deviceType == DeviceEntity.TYPE_DEVICE_O1EU) {
            updateOutletName(name);
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_LS1) {
            updateLightStripName(name);
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_LB1) {
            updateLightStripName(name);
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_LB3) {
            updateLightStripName(name);
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_LB2) {
            updateLightStripName(name);
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_DM02CN) {
            updateLightbulbName(name);
        }
    }

    private void updateLightbulbName(String name) {
        for (NameListEntity entity : nameList) {
            // Each page fills the entry whose service type ends in its own page index, for example
            // page 1 fills "TTDeviceServiceTypeLightbulb1"; only the first such entry is changed.
            if (entity.getServiceType().equals("TTDeviceServiceTypeLightbulb" + pagePosition)) {
                entity.setDeviceName(name);
                entity.setDeviceIcon(String.valueOf(logoIndex));
                break;
            }
        }

        //Lightbulb设备循环
        if (pagePosition != nameList.size() - 1) {
            // Not the last entry: a new page opens with the next index and the updated list, while
            // this page stays open until the registration report finishes it. With three entries,
            // pages 0 and 1 chain forward and page 2 submits.
            startWithList(this, deviceType, deviceId, deviceVersion, nameList, 1, pagePosition + 1);
        } else {
            //发送请求
            DeviceRequestEntity dataEntity = new DeviceRequestEntity();
            // The last page sends every name at once, with the current account's uuid as the user
            // id.
            dataEntity.setDeviceId(deviceId);
            dataEntity.setUserId(AccountManager.getInstance().getAccount().getUuid());
            dataEntity.setNamelist(nameList);
            submitDevice(dataEntity, name);
        }
    }

    private void updateOutletName(String name) {
        for (NameListEntity entity : nameList) {
            if (entity.getServiceType().equals("TTDeviceServiceTypeOutlet" + pagePosition)) {
                entity.setDeviceName(name);
                entity.setDeviceIcon(String.valueOf(logoIndex));
                break;
            }
        }

        //Outlet设备循环
        if (pagePosition != nameList.size() - 1) {
            // Same walk as the lightbulb pages, but with action type 0 and outlet service types;
            // with a single-entry list, page 0 is already the last and submits directly.
            startWithList(this, deviceType, deviceId, deviceVersion, nameList, 0, pagePosition + 1);
        } else {
            //发送请求
            DeviceRequestEntity dataEntity = new DeviceRequestEntity();
            dataEntity.setDeviceId(deviceId);
            dataEntity.setUserId(AccountManager.getInstance().getAccount().getUuid());
            dataEntity.setNamelist(nameList);
            submitDevice(dataEntity, name);
        }
    }

    private void updateLightStripName(String name) {
        for (NameListEntity entity : nameList) {
            // Light strip and single-bulb types fill only the lightbulb entry for the current page
            // and submit right away, with no further pages.
            if (entity.getServiceType().equals("TTDeviceServiceTypeLightbulb" + pagePosition)) {
                entity.setDeviceName(name);
                entity.setDeviceIcon(String.valueOf(logoIndex));
                break;
            }
        }

        //发送请求
        DeviceRequestEntity dataEntity = new DeviceRequestEntity();
        dataEntity.setDeviceId(deviceId);
        dataEntity.setUserId(AccountManager.getInstance().getAccount().getUuid());
        dataEntity.setNamelist(nameList);
        submitDevice(dataEntity, name);
    }

    private void submitNameForm(String name) {
        StringBuilder sb = new StringBuilder("");
        // First P2 page: postJson is reset, the device fields and this page's name and logo start
        // the body, and the body is handed to a second page (action type 1, position 1) instead of
        // being sent.
        if (actionType == 0) {
            try {
                postJson = "";
                // Each value is URL-encoded, so a name like "A B" is sent as "A+B".
                sb.append("deviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&");
                sb.append("softwareVersion=" + URLEncoder.encode(deviceVersion, "UTF-8") + "&");
                sb.append("friendlyName[]=" + URLEncoder.encode(name, "UTF-8") + "&");
                // The logo index is sent both as the description and as the icon.
                sb.append("friendlyDescription[]=" + URLEncoder.encode(String.valueOf(logoIndex), "UTF-8") + "&");
                sb.append("deviceIcon[]=" + URLEncoder.encode(String.valueOf(logoIndex), "UTF-8") + "&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            postJson += sb.toString();

            startWithJson(this, deviceType, deviceId, deviceVersion, postJson, 1, 1);
        } else {
            // Second P2 page: its name and logo are appended to the body carried over from the
            // first page, then the account email when one exists, and the whole body is posted.
            try {
                sb.append("friendlyName[]=" + URLEncoder.encode(name, "UTF-8") + "&");
                sb.append("friendlyDescription[]=" + URLEncoder.encode(String.valueOf(logoIndex), "UTF-8") + "&");
                sb.append("deviceIcon[]=" + URLEncoder.encode(String.valueOf(logoIndex), "UTF-8") + "&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AccountEntity entity = AccountManager.getInstance().getAccount();
            try {
                if (entity != null && !TextUtils.isEmpty(entity.getEmail())) {
                    // Without an email, the body ends with the trailing '&' of the last icon
                    // field.
                    sb.append("userEmail=" + URLEncoder.encode(entity.getEmail(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            postJson += sb.toString();
            Logger.debug(LOG_TAG, "HTTP post=" + postJson);
            sendPostRequest(postJson);
        }
    }

    private void submitDevice(DeviceRequestEntity entity, final String name) {
        // The loading indicator stays up after success; onDeviceRegisterReport is what hides it.
        showLoading();
        DeviceApi.bindDevice(entity, new ResponseCallback<InfoBaseJson>() {
            @Override
            public void onSuccess(InfoBaseJson result) {
                // Listeners are notified three seconds (3 * 1000 ms) after a successful bind, with
                // the chosen logo index and name.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceManager.getInstance().notifyListeners(logoIndex, name);
                    }
                }, 3 * 1000);
            }

            @Override
            public void onFailure(int code, String errorMsg, InfoBaseJson errorResult) {
                // On failure the page stays open with the entered name, so the user can try again.
                hideLoading();
                ToastUtils.show(R.string.msg_setup_fail);
            }
        }, LOG_TAG);
    }

    /**
     * Handles the HttpPostTask result for the P2 form: status 200 notifies listeners with logo 12,
     * the index the first P2 page defaults to, and the outlet name; any other status hides the
     * loading and shows a failure message.
     */
    private HttpPostTask.ResponseCallback callback = new HttpPostTask.ResponseCallback() {
        @Override
        public void onResult(int state, String msg) {
            if (state == 200) {
                DeviceManager.getInstance().notifyListeners(12, getResString(R.string.outlet));
            } else {
                hideLoading();
                ToastUtils.show(R.string.msg_setup_fail);
            }
        }
    };

    public void sendPostRequest(String param) {
        // A null body starts no task and shows no loading.
        if (param != null) {
            HttpPostTask task = new HttpPostTask(this, 7);
            task.setCallback(callback);
            task.execute(param);
            // Loading is shown once the task has started; the callback hides it on failure.
            showLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_device_logo:
                showLogoPopup();
                break;
            case R.id.bt_next:
                validateName(nameEdit.getText().toString().trim());
                break;
        }
    }

    private void showLogoPopup() {
        //设置背景半透明
        setWindowAlpha(0.5f);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the PopupWindow supplies its own size.
        View view = inflater.inflate(R.layout.popup_logo_choose, null, false);

        setupLogoList(view);

        logoPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key and touch focus; together with the background drawable
        // and the outside-touchable flag, this lets a tap outside close it.
        logoPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        logoPopup.setBackgroundDrawable(dw);

        logoPopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        logoPopup.setOutsideTouchable(true);
        logoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
                // Cleared so the chooser's tap handler does not dismiss a popup that is already
                // gone.
                logoPopup = null;
            }
        });
    }

    /**
     * 设置窗口透明度
     *
     * @param alpha 1.0不透明
     *              0.0透明
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    private void setupLogoList(View view) {
        final List<DeviceLogoEntity> logoList = buildLogoList();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_logo_choose);
        // The current logoIndex is passed so the adapter can mark the present choice.
        final DeviceLogoAdapter logoAdapter = new DeviceLogoAdapter(this, logoList, logoIndex);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(logoAdapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(this, 32.0f)));
        logoAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped grid position becomes the logo index, because buildLogoList puts logo
                // i at position i; tapping the fifth cell sets logoIndex 4 and shows
                // SELECT_DEVICE_LOGO[4].
                logoIndex = position;
                logoImage.setImageResource(logoList.get(position).getSelectLogoResource());

                if (logoPopup != null) {
                    logoPopup.dismiss();
                }
            }
        });
    }

    private List<DeviceLogoEntity> buildLogoList() {
        List<DeviceLogoEntity> list = new ArrayList<>();
        // Both arrays are indexed up to the selected array's length, so UN_SELECT_DEVICE_LOGO must
        // be at least as long.
        int size = DeviceLogoEntity.SELECT_DEVICE_LOGO.length;
        for (int i = 0; i < size; i++) {
            DeviceLogoEntity entity = new DeviceLogoEntity();
            entity.setImageId(i);
            entity.setUnSelectLogoResource(DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[i]);
            entity.setSelectLogoResource(DeviceLogoEntity.SELECT_DEVICE_LOGO[i]);
            list.add(entity);
        }
        return list;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside the focused text field hides the keyboard and moves the cursor to the
        // end; the touch is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isOutsideEditText(view, ev)) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    nameEdit.setSelection(nameEdit.getText().toString().length());
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent when nothing in the
        // window consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isOutsideEditText(View view, MotionEvent ev) {
        // Returns false when nothing or a non-text view has focus, so the keyboard is left alone.
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1],
                    bottom = top + view.getHeight(),
                    right = left + view.getWidth();

            // Bounds are exclusive: with the field at left 40 and width 200, x 100 is inside,
            // while x 40 or x 240 counts as outside.
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addListener call in initData.
        DeviceManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * A registered device ends this page and hides any loading shown by a submit.
     */
    @Override
    public void onDeviceRegisterReport(int logoIndex, String deviceName) {
        hideLoading();
        finish();
    }

    @Override
    public void onDeviceDataChange(List<AwsAppliance> appliances) {

    }

    @Override
    public void onDeviceAmazonConnectedFail(String message) {

    }
}
