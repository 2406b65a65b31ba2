package com.cydavo.home.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.cydavo.home.R;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.activities.DeviceTouchActivity;
import com.cydavo.home.activities.HomeActivity;
import com.cydavo.home.api.DeviceApi;
import com.cydavo.home.controller.binding.DeviceListener;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.controller.help.AwsIotClient;
import com.cydavo.home.controller.help.AwsIotManager;
import com.cydavo.home.usercenter.adapter.ApplianceGridAdapter;
import com.cydavo.home.usercenter.adapter.GridEdgeDecoration;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceEntityForNew;
import com.cydavo.home.entities.DeviceLogoEntity;
import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.home.entities.responses.DeviceResponseEntity;
import com.cydavo.home.entities.responses.ListBaseJson;
import com.cydavo.home.entities.responses.NameListEntity;
import com.cydavo.home.network.HttpPostTask;
import com.cydavo.home.util.ViewBounce;
import com.cydavo.home.widget.ContentDialog;
import com.cydavo.home.widget.refreshholder.BGARefreshLayout;
import com.cydavo.home.widget.refreshholder.RefreshHelper;
import com.cydavo.http.RequestManager;
import com.cydavo.http.callback.ResponseCallback;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttcom.view.fragment.BaseFragment;
import com.cydavo.ttutil.DensityUtils;
import com.cydavo.ttutil.ListUtils;
import com.cydavo.ttutil.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home grid that merges two device sources: the device list API, watched through iotManager,
 * and the HttpPostTask query, watched through iotClient. Both answers are awaited before
 * the grid is refreshed.
 */
public class HomeFragment extends BaseFragment implements DeviceListener {
    private static final String TAG = "HomeFragment";

    /**
     * Set by casting the activity in onAttach, so this fragment works only inside a HomeActivity.
     */
    private HomeActivity homeActivity;
    private Context context;

    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ApplianceGridAdapter applianceAdapter;

    // MQTT client
    private AwsIotManager iotManager;
    // MQTT client
    private AwsIotClient iotClient;
    /**
     * Both status callbacks are created in initData and are registered only between onResume and
     * onPause. A Connected status that arrives while paused is not seen, so a pending flag stays
     * set.
     */
    private AWSIotMqttClientStatusCallback managerStatusCallback;
    private AWSIotMqttClientStatusCallback clientStatusCallback;

    /**
     * Set true only by the pull-to-refresh handler and cleared only by finishRefresh. While it is
     * true, further pulls and startRefreshing do nothing.
     */
    private boolean isLoading;

    // 保存直连设备列表
    private List<DeviceEntityForNew> deviceList = new ArrayList<>();

    // 查询接口返回的设备
    private List<DeviceEntityForNew> applianceList = new ArrayList<>();
    // 新的列表
    private List<DeviceEntityForNew> mergedList = new ArrayList<>();

    /**
     * Both flags are reset at the start of each load. The merge runs only once both are true. A
     * failed request also sets its flag, so the other source's success then merges against
     * whatever that source's list last held.
     */
    private boolean hasDeviceResponse = false;
    private boolean hasQueryResponse = false;

    /**
     * The MQTT client for a source is rebuilt only on that source's first non-empty response.
     * Later loads reuse the existing connection.
     */
    private boolean firstManagerLoad = true;
    private boolean firstClientLoad = true;

    /**
     * Set when a merge finds the client not yet connected. Cleared by that client's status
     * callback once it reports Connected and has subscribed.
     */
    private boolean pendingManagerConnect = false;
    private boolean pendingClientConnect = false;

    /**
     * Each load replaces this task, and onDestroy releases the most recent one.
     */
    private HttpPostTask queryTask;

    /**
     * A non-200 code ends the spinner and notifies DeviceManager without merging, even though
     * hasQueryResponse is now true.
     */
    private HttpPostTask.ResponseCallback queryCallback = new HttpPostTask.ResponseCallback() {
        @Override
        public void onResult(int code, String response) {
            hasQueryResponse = true;

            if (code == 200) {
                parseQueryResponse(response);
                // 设备列表不为空，而且是第一次加载的时候
                if (!ListUtils.isEmpty(applianceList) && firstClientLoad) {
                    // The old client is disconnected before a new one is created and connected.
                    iotClient.disconnect();
                    iotClient.createClient();
                    iotClient.connect();
                    firstClientLoad = false;
                }

                refreshAppliancesIfReady();
            } else {
                finishRefresh();
                DeviceManager.getInstance().notifyQueryFailed();
            }
        }
    };

    /**
     * The bundle is empty, so this factory exists only so the fragment can be recreated with
     * arguments.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        this.homeActivity = ((HomeActivity) getActivity());
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frgment_home, container, false);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null)
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViews() {
        refreshLayout = (BGARefreshLayout) findView(R.id.refresh_home);
        recyclerView = (RecyclerView) findView(R.id.rv_home);

        RefreshHelper.init(refreshLayout, homeActivity, true);

        // Three columns by default, or four when the screen size class is large or bigger.
        int spanCount = 3;
        if (isLargeScreen(context)) {
            spanCount = 4;
        }

        // There are spanCount+1 gutters of 12 dp each. For example, with 3 columns that is 48 dp;
        // if 48 dp is 144 px on a 1080 px wide screen, each item is (1080 - 144) / 3 = 312 px
        // wide.
        int itemWidth = (AccountManager.getInstance().getScreenWidth() - DensityUtils.dp2px(context, 12 * (spanCount + 1))) / spanCount;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(homeActivity, spanCount);

        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The decoration spacing uses the same 12 dp as the width calculation, so items and
        // gutters fill the row.
        recyclerView.addItemDecoration(new GridEdgeDecoration(DensityUtils.dp2px(context, 12.0F)));
        // The adapter starts empty, and initData fills it with the appliances DeviceManager
        // already holds.
        applianceAdapter = new ApplianceGridAdapter(context, new ArrayList<AwsAppliance>(), itemWidth);
        recyclerView.setAdapter(applianceAdapter);
    }

    @Override
    public void initData() {
        // Cached appliances are shown immediately, while the two network requests are still
        // running.
        List<AwsAppliance> appliances = DeviceManager.getInstance().getAppliances();
        applianceAdapter.setAppliances(appliances);
        loadDevices();
        // Registers for DeviceListener callbacks. onDestroy removes the registration.
        DeviceManager.getInstance().addListener(this);

        iotManager = AwsIotManager.getInstance();
        iotManager.setFullShadowParse(false);

        iotClient = AwsIotClient.getInstance();
        iotClient.setParseFlag(false);

        managerStatusCallback = new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(final AWSIotMqttClientStatus newStatus, final Throwable throwable) {
                // The status may arrive on any thread, so the pending flag and the client calls
                // are handled on the UI thread.
                homeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Status", "P1 Status = " + String.valueOf(newStatus));
                        // Resubscribing happens only if a merge found the client disconnected.
                        // Other reconnects are only logged.
                        if (newStatus == AWSIotMqttClientStatus.Connected && pendingManagerConnect) {
                            // Unsubscribing first resets the subscriptions before they are made
                            // again. The shadow request is then delayed by 1000.
                            iotManager.unsubscribeDeviceTopics();
                            iotManager.subscribeDeviceTopics();
                            iotManager.requestShadowsDelayed(1000);
                            pendingManagerConnect = false;
                        }
                    }
                });
            }
        };

        clientStatusCallback = new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(final AWSIotMqttClientStatus newStatus, final Throwable throwable) {
                homeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Status", "P2 Status = " + String.valueOf(newStatus));
                        if (newStatus == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected && pendingClientConnect) {
                            iotClient.unsubscribeTopics();
                            iotClient.subscribeTopics();
                            iotClient.scheduleShadowGet(1000);
                            pendingClientConnect = false;
                        }
                    }
                });
            }
        };

        setupRefreshListener();
    }

    private void setupRefreshListener() {
        RefreshHelper.setRefreshListener(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
                // A pull while a load is still running is ignored.
                if (isLoading) return;
                isLoading = true;
                loadDevices();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
                // Returning false means there is no load-more.
                return false;
            }
        }, refreshLayout);

        applianceAdapter.setOnItemLongClickListener(new ItemAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                ViewBounce.bounce(view);
                AwsAppliance appliance = applianceAdapter.getItem(position);
                // A position with no item does nothing beyond the bounce.
                if (null == appliance)
                    return;

                DeviceTouchActivity.start(homeActivity, appliance.getApplianceId(), appliance.getServiceId());
                homeActivity.overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Status callbacks are added before super.onResume, and onPause removes them again.
        iotManager.addStatusCallback(managerStatusCallback);
        iotClient.addStatusCallback(clientStatusCallback);
        super.onResume();
    }

    @Override
    public void onPause() {
        iotManager.removeStatusCallback(managerStatusCallback);
        iotClient.removeStatusCallback(clientStatusCallback);
        super.onPause();
    }

    public void loadDevices() {
        AccountEntity account = AccountManager.getInstance().getAccount();
        // Without an account nothing is requested, neither response flag is reset and the spinner ends.
        if (null == account) {
            finishRefresh();
            return;
        }

        final String uuid = account.getUuid();
        String email = account.getEmail();

        // Both requests run in parallel. The flags make the merge independent of which answer
        // arrives first.
        hasDeviceResponse = false;
        hasQueryResponse = false;

        fetchDeviceList(uuid);

        queryTask = new HttpPostTask(context, 5);
        queryTask.setCallback(queryCallback);
        // The query is keyed by the account email, while the device list is keyed by uuid.
        queryTask.execute(email);
    }

    private void fetchDeviceList(String uuid) {
        // TAG is the request tag, which lets finishRefresh cancel outstanding requests with
        // cancelAll(TAG).
        DeviceApi.listDevices(uuid, new ResponseCallback<ListBaseJson<DeviceResponseEntity>>() {
            @Override
            public void onSuccess(ListBaseJson<DeviceResponseEntity> pager) {
                hasDeviceResponse = true;

                List<DeviceResponseEntity> lists = pager.getList();
                // An empty or null list leaves deviceList empty, which skips the reconnect below.
                parseDeviceResponse(lists);
                // 设备列表不为空，而且是第一次加载的时候
                if (!ListUtils.isEmpty(deviceList) && firstManagerLoad) {
                    iotManager.disconnect();
                    iotManager.createMqttManager();
                    iotManager.connect();
                    firstManagerLoad = false;
                }

                refreshAppliancesIfReady();
            }

            @Override
            public void onFailure(int code, String errorMsg, ListBaseJson<DeviceResponseEntity> mJson) {
                hasDeviceResponse = true;
                finishRefresh();
                DeviceManager.getInstance().notifyDeviceListFailed();
            }
        }, TAG);
    }

    private void parseDeviceResponse(List<DeviceResponseEntity> lists) {
        // Cleared first, so an empty response really empties the list instead of keeping old
        // devices.
        deviceList.clear();

        if (ListUtils.isEmpty(lists)) return;

        for (DeviceResponseEntity entity : lists) {
            String thingName = entity.getThingName();
            String deviceId = entity.getDeviceId();
            boolean isReachable = entity.isReachable();

            DeviceEntityForNew device = new DeviceEntityForNew();
            device.setIid(entity.getIid());
            device.setApplianceId(thingName);
            device.setDeviceId(deviceId);
            device.setSerial(entity.getSn());
            device.setManufacturer(entity.getManufacturer());
            device.setModelName(entity.getModel());
            device.setVersion(entity.getVersion());
            device.setReachable(entity.isReachable());

            // Each name-list entry becomes its own AwsAppliance. All of them share the thing name
            // as appliance id and hang off one device.
            List<NameListEntity> nameLists = entity.getNamelist();
            if (!ListUtils.isEmpty(nameLists)) {
                for (NameListEntity name : nameLists) {
                    AwsAppliance userDevice = new AwsAppliance();
                    userDevice.setApplianceId(thingName);
                    userDevice.setAppId(name.getAppId());
                    userDevice.setDeviceId(deviceId);
                    userDevice.setModelName(entity.getModel());

                    String serviceType = name.getServiceType();
                    String deviceIcon = name.getDeviceIcon();

                    userDevice.setDeviceIcon(deviceIcon, serviceType, entity.getModel());
                    // The service id is the last character of the service type, so
                    // "TTDeviceServiceTypeLightbulb0" gives "0". An empty service type throws
                    // here.
                    userDevice.setServiceId(serviceType.substring(serviceType.length() - 1));
                    userDevice.setServiceType(serviceType);

                    userDevice.setDeviceName(name.getDeviceName());
                    userDevice.setFriendlyDesc(name.getFriendlyDescription());
                    // Reachable devices start in the loading state until their shadow arrives.
                    // Unreachable ones show as not responding.
                    userDevice.setState(isReachable ? AwsAppliance.STATE_LOADING : AwsAppliance.STATE_NO_RESPONSE);

                    device.addAppliance(userDevice);
                }
            }

            deviceList.add(device);
        }
    }


    private void parseQueryResponse(String result) {
        try {
            // Cleared before parsing. A JSONException part-way through leaves the entries parsed
            // before it in the list.
            applianceList.clear();
            JSONArray arrays = new JSONArray(result);

            for (int i = 0; i < arrays.length(); i++) {
                JSONObject jsonObject = arrays.getJSONObject(i);
                // Each getString and getBoolean throws when its key is missing. Only serial is
                // optional.
                String applianceId = jsonObject.getString("applianceId");

                String manufacturerName = jsonObject.getString("manufacturerName");
                String modelName = jsonObject.getString("modelName");
                String version = jsonObject.getString("version");
                String friendlyName = jsonObject.getString("friendlyName");
                String deviceId = jsonObject.getString("deviceId");
                String serial = jsonObject.optString("serial");
                boolean isReachable = jsonObject.getBoolean("isReachable");
                String friendlyDescription = jsonObject.getString("friendlyDescription");
                String deviceIcon = jsonObject.getString("deviceIcon");

                // The brand id drops the last two characters and the service id keeps the last
                // one. For example, "lamp-2" gives "lamp" and "2". An id shorter than two
                // characters throws.
                String brandId = applianceId.substring(0, applianceId.length() - 2);
                String serviceId = applianceId.substring(applianceId.length() - 1, applianceId.length());

                DeviceEntityForNew device = new DeviceEntityForNew();
                device.setApplianceId(brandId);
                device.setDeviceId(deviceId);
                device.setSerial(serial);
                device.setManufacturer(manufacturerName);
                device.setModelName(modelName);
                device.setVersion(version);
                device.setReachable(isReachable);

                // Entries that share a brand id are grouped under the first device built for it.
                // The device built above is then discarded.
                for (DeviceEntityForNew d : applianceList) {
                    if (d.getApplianceId().equals(brandId)) {
                        device = d;
                        break;
                    }
                }

                AwsAppliance appliance = new AwsAppliance();

                JSONArray actions = jsonObject.getJSONArray("actions");
                String actionData = actions.toString();
                Logger.info(TAG, "action=" + actions);
                // The type is chosen by searching the raw actions JSON. Because "Percentage" is
                // checked second, it wins when both words appear. If neither appears, the service
                // type is left unset.
                if (actionData.contains("turn")) {
                    // 插座
                    appliance.setServiceType("TTDeviceServiceTypeOutlet0");
                }
                // 灯类设备
                if (actionData.contains("Percentage")) {
                    appliance.setServiceType("TTDeviceServiceTypeLightbulb0");
                }

                appliance.setApplianceId(brandId);
                appliance.setServiceId(serviceId);
                appliance.setModelName(modelName);
                appliance.setDeviceName(friendlyName);
                appliance.setDeviceIcon(deviceIcon, appliance.getServiceType(), modelName);
                appliance.setFriendlyDesc(friendlyDescription);
                appliance.setState(isReachable ? AwsAppliance.STATE_LOADING : AwsAppliance.STATE_NO_RESPONSE);

                device.addAppliance(appliance);
                // Removing and re-adding moves the group to the end of the list. For a new group,
                // the remove finds nothing.
                applianceList.remove(device);
                applianceList.add(device);
            }

        } catch (JSONException e) {
            Logger.error(TAG, "Not match! Check the response from https://api.example/iot/registry/register_device.php");
            e.printStackTrace();
        }
    }

    public void refreshAppliancesIfReady() {
        if (hasQueryResponse && hasDeviceResponse) {

            // The spinner ends as soon as both answers are in, even if the lists are empty.
            finishRefresh();
            mergedList.clear();
            // Directly connected devices come first in the merged order, followed by the query
            // results.
            mergedList.addAll(deviceList);
            mergedList.addAll(applianceList);

            // DeviceManager receives the merged list even when it is empty, before the early
            // return.
            DeviceManager.getInstance().refreshDevices(context, mergedList);

            if (ListUtils.isEmpty(mergedList))
                return;

            if (!ListUtils.isEmpty(deviceList)) {
                // If the client is connected, it resubscribes now. Otherwise the pending flag
                // defers that work to the status callback.
                if (iotManager.getClientStatus() == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                    homeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iotManager.unsubscribeDeviceTopics();
                            iotManager.subscribeDeviceTopics();
                            iotManager.requestShadowsDelayed(1000);
                        }
                    });
                } else {
                    pendingManagerConnect = true;
                }
            }

            // The query side follows the same rule with iotClient and pendingClientConnect.
            if (!ListUtils.isEmpty(applianceList)) {
                if (iotClient.getClientStatus() == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                    homeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iotClient.unsubscribeTopics();
                            iotClient.subscribeTopics();
                            iotClient.scheduleShadowGet(1000);
                        }
                    });
                } else {
                    pendingClientConnect = true;
                }
            }
        }

    }

    @Override
    public void onDeviceDataChange(final List<AwsAppliance> appliances) {
        // Ignores updates that arrive before initViews has created the adapter or before onAttach
        // has set the activity.
        if (appliances != null && applianceAdapter != null && homeActivity != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.error(TAG, "刷新设备，，");
                    applianceAdapter.setAppliances(appliances);
                }
            });
        }
    }

    @Override
    public void onDeviceRegisterReport(int logoIndex, String deviceName) {
        // A refresh is started first so the new device appears. The confirmation dialog is shown
        // alongside it.
        startRefreshing();

        View dialogView = LayoutInflater.from(homeActivity).inflate(R.layout.dialog_bind_success_home, null);
        final ContentDialog dialog = new ContentDialog(homeActivity, dialogView);

        ImageView iv_product = (ImageView) dialogView.findViewById(R.id.iv_product);
        TextView tv_product = (TextView) dialogView.findViewById(R.id.tv_product_name);

        // logoIndex indexes SELECT_DEVICE_LOGO directly and must be within its bounds.
        iv_product.setImageResource(DeviceLogoEntity.SELECT_DEVICE_LOGO[logoIndex]);
        tv_product.setText(deviceName);

        dialogView.findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dialog stays open until tv_done is tapped.
        dialog.show();
    }

    @Override
    public void onDeviceAmazonConnectedFail(String type) {
        // "P2" rebuilds iotClient; any other type rebuilds iotManager. The type
        // must not be null.
        if (type.equals("P2")) {
            iotClient.disconnect();
            iotClient.createClient();
            iotClient.connect();
            DeviceManager.getInstance().notifyQueryFailed();
        } else {
            iotManager.disconnect();
            iotManager.createMqttManager();
            iotManager.connect();
            DeviceManager.getInstance().notifyDeviceListFailed();
        }
        // After the rebuild, a fresh load runs, which also resubscribes through the pending flags
        // if the client is not yet connected.
        startRefreshing();
    }

    public void startRefreshing() {
        // Nothing happens if the spinner is already showing or a pull-started load is running.
        if (!RefreshHelper.isRefreshing(refreshLayout) && !isLoading) {
            Logger.debug(TAG, "isLoading:" + isLoading);
            RefreshHelper.beginRefreshing(refreshLayout);
        }
    }

    private void finishRefresh() {
        // The flag is cleared every time. Outstanding tagged requests are cancelled only when the
        // spinner is actually active.
        isLoading = false;
        if (RefreshHelper.isRefreshing(refreshLayout)) {
            RequestManager.getInstance().cancelAll(TAG);
            RefreshHelper.endRefreshing(refreshLayout);
        }
    }

    /**
     * 判断是否大屏幕
     */
    private static boolean isLargeScreen(Context context) {
        int layout = context.getResources().getConfiguration().screenLayout;
        // The size bits are compared against LARGE, so both large and xlarge screens count.
        return ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    @Override
    public void onDestroy() {
        DeviceManager.getInstance().removeListener(HomeFragment.this);
        // Both connections are dropped when this fragment is destroyed.
        iotManager.disconnect();
        iotClient.disconnect();

        if (null != queryTask) {
            // Releases the most recent query task, which loadDevices created.
            queryTask.release();
        }
        super.onDestroy();
    }
}
