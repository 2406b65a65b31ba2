/*
 * Pages through three guide pictures with captions. The button moves to the next page; on the last
 * page it closes the screen, first opening the login choice when firstLaunch is set.
 */
package com.cydavo.home.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;

/**
 * The what's-new pages. After a first launch the last page leads on to the login choice; opened
 * from the user centre it just closes.
 */
public class GuideActivity extends BaseActivity {

    /**
     * IMAGES and TEXTS are parallel by index and must stay the same length, because the adapter
     * counts IMAGES but indexes TEXTS with the same position.
     */
    private static final int[] IMAGES = {R.mipmap.ic_connection, R.mipmap.ic_tutorial1, R.mipmap.ic_tutorial2};
    private static final int[] TEXTS = {R.string.guide_devices, R.string.guide_control, R.string.guide_widget};

    private ViewPager pager;
    private Button nextButton;
    private boolean firstLaunch;

    public static void start(Context context, boolean firstLaunch) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra("first_launch", firstLaunch);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void initViews() {
        pager = (ViewPager) findViewById(R.id.vp_guide);
        nextButton = (Button) findViewById(R.id.btn_guide_next);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return IMAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the right match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_guide_page, container, false);
                ((ImageView) page.findViewById(R.id.iv_guide)).setImageResource(IMAGES[position]);
                ((TextView) page.findViewById(R.id.tv_guide)).setText(TEXTS[position]);
                // PagerAdapter leaves adding the view to instantiateItem, so without this the page
                // would stay empty.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added once the pager drops the page.
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void initData() {
        // SplashActivity opens this screen without extras on the first launch.
        firstLaunch = getIntent().getBooleanExtra("first_launch", true);
    }

    @Override
    protected void initListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page, index 2, next is 3, which is not below IMAGES.length, so the
                // screen closes.
                int next = pager.getCurrentItem() + 1;
                if (next < IMAGES.length) {
                    pager.setCurrentItem(next);
                    return;
                }
                if (firstLaunch) {
                    // When firstLaunch is false only finish() runs, returning to whatever opened
                    // the guide.
                    openActivity(LoginOrRegisterActivity.class, null);
                }
                finish();
            }
        });
    }
}
