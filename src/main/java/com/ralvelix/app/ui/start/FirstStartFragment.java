/*
 * Runs a first-launch intro: a pager shows three pages, each pairing an image with a background,
 * with a zoom indicator and a start button passed to the pager library. onActivityCreated builds
 * the page list from two index-aligned arrays, fills each page view through a PageHelperListener,
 * and toggles the skip button as pages change. Both skip and start go through start(), which
 * stores APP_FIRST_START as false, pops the activity back to its root, and on Android 6.0 or later
 * asks for fine location when it is not yet granted. A pending runnable exits the app through
 * MainActivity.
 */
package com.ralvelix.app.ui.start;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.ui.base.MainActivity;
import app.ui.fragment.BaseFragment;
import com.zhengsr.viewpagerlib.bean.PageBean;
import com.zhengsr.viewpagerlib.callback.PageHelperListener;
import com.zhengsr.viewpagerlib.indicator.ZoomIndicator;
import com.zhengsr.viewpagerlib.view.GlideViewPager;

import java.util.ArrayList;
import java.util.List;

public class FirstStartFragment extends BaseFragment
{

    /**
     * Returns the shared array itself rather than a copy, so any caller can change its entries;
     * onPageSelected uses its length to find the last page.
     */
    public static final Integer[] getImageResIds()
    {
        return imageResIds;
    }

    /**
     * Its length sets the page count, here 3, and the page-building loop reads backgroundResIds at
     * the same indexes, so that array must be at least this long or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final Integer[] imageResIds = new Integer[]{
            R.drawable.first_start1,
            R.drawable.first_start2,
            R.drawable.first_start3
    };

    /**
     * Data for one page, built in onActivityCreated and handed back to getItemView when that
     * page's view is filled.
     */
    public static class PageItem
    {
        public Integer imageRes;
        public Integer backgroundRes;
    }

    /**
     * Backgrounds in step with imageResIds; all three entries name the same drawable, so every
     * page shares one background.
     */
    public static final Integer[] backgroundResIds = new Integer[]{
            R.drawable.first_start_bg1,
            R.drawable.first_start_bg1,
            R.drawable.first_start_bg1,
    };

    /**
     * These fields are set by FirstStartFragment_ViewBinding and are null before binding and after
     * unbind.
     */
    @BindView(R.id.viewPager)
    public GlideViewPager viewPager;
    @BindView(R.id.indicator)
    public ZoomIndicator indicator;
    @BindView(R.id.buttonSkip)
    public ImageButton buttonSkip;
    @BindView(R.id.startButton)
    public Button startButton;
    @BindView(R.id.layoutContainer)
    public FrameLayout layoutContainer;

    @Override
    public void onInvisible()
    {
        super.onInvisible();
    }

    @SuppressLint("CheckResult")
    @Override
    public void lazyLoad()
    {
        super.lazyLoad();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false for attachToRoot is required because the fragment manager adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.fragment_first_start, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The runnable casts the host to MainActivity, so hosting this fragment in any other
        // activity makes it throw ClassCastException when run.
        setPendingRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                MainActivity mainActivity = (MainActivity) getBaseActivity();
                mainActivity.exitApp();
            }
        });

        // Pairs entries by index, for example i = 0 gives first_start1 with first_start_bg1, up to
        // i = 2 for three items.
        List<PageItem> pageItems = new ArrayList<>();
        for (int i = 0; i < imageResIds.length; i++)
        {
            PageItem pageItem = new PageItem();
            pageItem.imageRes = imageResIds[i];
            pageItem.backgroundRes = backgroundResIds[i];
            pageItems.add(pageItem);
        }
        PageBean.Builder builder = new PageBean.Builder<PageItem>();

        builder.setDataObjects(pageItems);
        builder.setIndicator(indicator);
        builder.setOpenView(startButton);

        PageBean pageConfig = builder.builder();
        // Each page inflates layout_first_start_pager, and getItemView sets its imageView and
        // rootLayout from that page's item.
        viewPager.setPageListener(pageConfig, R.layout.layout_first_start_pager, new PageHelperListener<PageItem>()
        {
            @Override
            public void getItemView(View itemView, PageItem info)
            {
                ((ImageView) itemView.findViewById(R.id.imageView)).setImageResource(info.imageRes);
                ((RelativeLayout) itemView.findViewById(R.id.rootLayout)).setBackgroundResource(info.backgroundRes);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels)
            {

            }

            // With three images the last index is 2: selecting page 2 hides skip, and swiping back
            // to page 0 or 1 shows it again.
            @Override
            public void onPageSelected(int i)
            {
                // The skip button is hidden on the last page
                if (i == getImageResIds().length - 1)
                {
                    buttonSkip.setVisibility(View.GONE);
                }
                else
                {
                    buttonSkip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });
    }

    @OnClick(R.id.startButton)
    public void start()
    {
        // apply() writes the flag asynchronously, so navigation below does not wait on disk.
        ThisApp.getSp().edit().putBoolean("APP_FIRST_START", false).apply();
        getBaseActivity().popToCenterRoot();

        // Runtime permissions exist only from API 23 (M); below that the permission is granted at
        // install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // MainActivity.PERMISSION_REQUEST_CODE_ALL lets the activity's permission-result
            // handler recognise this request.
            ActivityCompat.requestPermissions(getBaseActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MainActivity.PERMISSION_REQUEST_CODE_ALL);
        }
    }

    /**
     * Skipping reuses start() so both exits store the flag and request the permission in the same
     * way.
     */
    @OnClick(R.id.buttonSkip)
    public void skip()
    {
        start();
    }

}
