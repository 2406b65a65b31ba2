/*
 * Keeps fixed tables of image resource ids and, per instance, a selected logo id, an unselected
 * logo id and an image id. UN_SELECT_DEVICE_LOGO and SELECT_DEVICE_LOGO run in parallel with 19
 * entries each, so one index gives the unselected and selected form of the same logo. An entry
 * added to one must go at the same position in the other. The per-model DEVICE_LOGO_ and
 * DEVICE_TUTORIAL_ arrays each hold exactly two ids.
 */
package com.cydavo.home.entities;

import com.cydavo.home.R;

public class DeviceLogoEntity {

    /**
     * Indexed from 0. The resource names in SELECT_DEVICE_LOGO end in their own index, from _0 to
     * _18, which makes it easy to check that the two tables still line up.
     */
    public static final int[] UN_SELECT_DEVICE_LOGO = new int[]{
            R.mipmap.ic_switch2,
            R.mipmap.ic_lightbulb2,
            R.mipmap.ic_window2,
            R.mipmap.ic_fan12,
            R.mipmap.ic_switch12,
            R.mipmap.ic_temperature32,
            R.mipmap.ic_camera2,
            R.mipmap.ic_air2,
            R.mipmap.ic_doorbell2,
            R.mipmap.ic_logo_o1us2,
            R.mipmap.ic_logo_p1eu2,
            R.mipmap.ic_logo_ls12,
            R.mipmap.ic_logo_p22,
            R.mipmap.ic_p2_light2,
            R.mipmap.ic_sp12,
            R.mipmap.ic_sp112,
            R.mipmap.ic_wp12,
            R.mipmap.ic_wp22,
            R.mipmap.ic_wp52
    };
    public static final int[] SELECT_DEVICE_LOGO = new int[]{
            R.mipmap.ic_switch1_0,
            R.mipmap.ic_lightbulb1_1,
            R.mipmap.ic_window1_2,
            R.mipmap.ic_fan11_3,
            R.mipmap.ic_switch11_4,
            R.mipmap.ic_temperature31_5,
            R.mipmap.ic_camera1_6,
            R.mipmap.ic_air1_7,
            R.mipmap.ic_doorbell1_8,
            R.mipmap.ic_logo_o1us1_9,
            R.mipmap.ic_logo_p1eu1_10,
            R.mipmap.ic_logo_ls11_11,
            R.mipmap.ic_logo_p21_12,
            R.mipmap.ic_p2_light1_13,
            R.mipmap.ic_logo_sp11_14,
            R.mipmap.ic_logo_sp111_15,
            R.mipmap.ic_logo_wp11_16,
            R.mipmap.ic_logo_wp21_17,
            R.mipmap.ic_logo_wp51_18
    };

    /**
     * For LS1, LB1 and LB2, both entries of the logo array are the same id, so either index shows
     * the same image.
     */
    public static final int[] DEVICE_LOGO_P2 = new int[]{
            R.mipmap.ic_prompt1,
            R.mipmap.ic_prompt2
    };
    public static final int[] DEVICE_LOGO_P1 = new int[]{
            R.mipmap.ic_prompt_p1,
            R.mipmap.ic_prompt_p12
    };
    public static final int[] DEVICE_LOGO_P1EU = new int[]{
            R.mipmap.ic_prompt_p1ue,
            R.mipmap.ic_prompt_p1ue2
    };
    public static final int[] DEVICE_LOGO_O1US = new int[]{
            R.mipmap.ic_o1us1,
            R.mipmap.ic_o1us1_2
    };
    public static final int[] DEVICE_LOGO_LS1 = new int[]{
            R.mipmap.ic_ls1_2,
            R.mipmap.ic_ls1_2
    };
    public static final int[] DEVICE_LOGO_LB1 = new int[]{
            R.mipmap.ic_dengpao,
            R.mipmap.ic_dengpao
    };
    public static final int[] DEVICE_LOGO_O1EU = new int[]{
            R.mipmap.ic_o1eu1_1,
            R.mipmap.ic_o1eu1_2
    };
    public static final int[] DEVICE_LOGO_LB2 = new int[]{
            R.mipmap.ic_prompt_lb2eu,
            R.mipmap.ic_prompt_lb2eu
    };
    public static final int[] DEVICE_LOGO_DM02CN = new int[]{
            R.mipmap.ic_prompt_dmo2cn1,
            R.mipmap.ic_prompt_dmo2cn2
    };
    /**
     * Tutorial arrays use the same two-entry shape. For LB1, LB2 and DM02CN they hold the same ids
     * as the matching DEVICE_LOGO_ array.
     */
    public static final int[] DEVICE_TUTORIAL_P2 = new int[]{
            R.mipmap.ic_tutorial1,
            R.mipmap.ic_tutorial2
    };
    public static final int[] DEVICE_TUTORIAL_P1 = new int[]{
            R.mipmap.ic_tutorial_p1,
            R.mipmap.ic_tutorial_p12
    };
    public static final int[] DEVICE_TUTORIAL_P1EU = new int[]{
            R.mipmap.ic_tutorial_p1ue,
            R.mipmap.ic_tutorial_p1ue2
    };
    public static final int[] DEVICE_TUTORIAL_O1US = new int[]{
            R.mipmap.ic_o1us2,
            R.mipmap.ic_o1us2_2
    };
    public static final int[] DEVICE_TUTORIAL_LS1 = new int[]{
            R.mipmap.ic_ls12_2,
            R.mipmap.ic_ls12_2
    };
    public static final int[] DEVICE_TUTORIAL_LB1 = new int[]{
            R.mipmap.ic_dengpao,
            R.mipmap.ic_dengpao
    };
    public static final int[] DEVICE_TUTORIAL_O1EU = new int[]{
            R.mipmap.ic_o1eu_1,
            R.mipmap.ic_o1eu_2
    };
    public static final int[] DEVICE_TUTORIAL_LB2 = new int[]{
            R.mipmap.ic_prompt_lb2eu,
            R.mipmap.ic_prompt_lb2eu
    };
    public static final int[] DEVICE_TUTORIAL_DM02CN = new int[]{
            R.mipmap.ic_prompt_dmo2cn1,
            R.mipmap.ic_prompt_dmo2cn2
    };


    /**
     * Plain stored ids. Nothing here ties selectLogoResource and unSelectLogoResource to the same
     * table index, so whoever sets them has to keep them paired.
     */
    private int selectLogoResource;
    private int unSelectLogoResource;
    private int imageId;

    public int getSelectLogoResource() {
        return selectLogoResource;
    }

    public void setSelectLogoResource(int selectLogoResource) {
        this.selectLogoResource = selectLogoResource;
    }

    public int getUnSelectLogoResource() {
        return unSelectLogoResource;
    }

    public void setUnSelectLogoResource(int unSelectLogoResource) {
        this.unSelectLogoResource = unSelectLogoResource;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
