/*
 * Shows six preset photos in a two-column grid and uses them as colour sources for one appliance.
 * Tapping a photo takes an HSV colour from it through AppUtils, marks that item as selected with
 * the colour, and publishes hue and saturation through AwsIotManager. A long press opens
 * PhotoColorPickerActivity for that photo instead. newInstance stores the appliance and picker
 * type as arguments, and initData reads them back. initData then builds the entity list and
 * attaches it to the RecyclerView, so the RecyclerView must already have been found by initViews.
 */
package com.cydavo.home.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydavo.home.R;
import com.cydavo.home.activities.PhotoColorPickerActivity;
import com.cydavo.home.activity.adapter.ColorPhotoAdapter;
import com.cydavo.home.controller.help.AwsIotManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.ColorPhotoEntity;
import com.cydavo.home.util.AppUtils;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttcom.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ColorPhotoFragment extends BaseFragment {
    private static final String TAG = "ColorPhotoFragment";
    /**
     * Every tap publishes to this appliance, and every long press passes it on. It stays null when
     * the fragment has no arguments.
     */
    private AwsAppliance appliance;

    private int pickerType;

    private RecyclerView recyclerView;

    private List<ColorPhotoEntity> photoEntities = new ArrayList<>();

    /**
     * The order of this array sets the grid order. loadColorPhotos creates exactly one entity for
     * each resource.
     */
    private int[] photoResources = {
            R.mipmap.xiyan,
            R.mipmap.xinkong,
            R.mipmap.yunhai,
            R.mipmap.meihua,
            R.mipmap.dahai,
            R.mipmap.shengd,
    };

    public ColorPhotoFragment() {

    }

    /**
     * The bundle keys written here must match the keys initData reads, or the appliance and type
     * come back as null and 0.
     */
    public static ColorPhotoFragment newInstance(AwsAppliance appliance, int pickerType) {
        ColorPhotoFragment fragment = new ColorPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("appliance_entity", appliance);
        bundle.putInt("color_picker_type", pickerType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frgment_color_photo, container, false);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // Without arguments, appliance stays null and pickerType stays 0, but the grid is still
        // built.
        if (bundle != null) {
            appliance = bundle.getParcelable("appliance_entity");
            pickerType = bundle.getInt("color_picker_type");
        }
        loadColorPhotos();
        setupRecyclerView();
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
    }

    /**
     * The list is rebuilt on each call, since initData runs again whenever the view is recreated.
     */
    private void loadColorPhotos() {
        this.photoEntities.clear();
        for (int photoRes : photoResources) {
            ColorPhotoEntity entity = new ColorPhotoEntity();
            entity.setPhotoRes(photoRes);
            // Each entry starts unselected. Selection is later shown through adapter.setSelection,
            // not by updating this flag here.
            entity.setCheck(false);

            this.photoEntities.add(entity);
        }
    }

    private void setupRecyclerView() {
        // The adapter receives this same list instance, so the list must be filled before this
        // call.
        final ColorPhotoAdapter adapter = new ColorPhotoAdapter(this.getContext(), photoEntities);

        // Two columns arrange the six photos as three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                ColorPhotoEntity entity = adapter.getItem(position);
                // A null result leaves both the current selection and the appliance unchanged.
                float[] hsv = AppUtils.getPaletteHsv(getContext(), entity.getPhotoRes());
                if (null == hsv) {
                    return;
                }

                // The selection is updated before publishing. The HSV triple is converted to a
                // packed colour int only for the adapter.
                adapter.setSelection(position, Color.HSVToColor(hsv));

                // The whole HSV array is sent unchanged, so the device receives the same colour
                // the grid highlights.
                AwsIotManager.getInstance().publishHueSaturation(appliance, hsv);
            }
        });

        adapter.setOnItemLongClickListener(new ItemAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                ColorPhotoEntity entity = adapter.getItem(position);
                // Only the photo resource id is passed, not a colour, so the activity works from
                // the same image.
                PhotoColorPickerActivity.start(getContext(), appliance, entity.getPhotoRes());
            }
        });
    }
}
