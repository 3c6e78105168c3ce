/*
 * Shows a paging banner of advert images with one indicator dot per page, and can advance pages on
 * a timer. updateView fills parallel lists (adverts, image views and dots), installs a fresh
 * adapter and calls onStart. onStart cancels any running timer, then, only when there are at least
 * two pages, schedules ScrollTask on a background thread. ScrollTask moves currentItem forward and
 * signals the Handler, which changes the page on the Handler's thread. MyPageChangeListener keeps
 * currentItem, the focused dot and the page's click handler in step with the shown page, and
 * clicks go to the AdviewCallback given in setCallback.
 */
package com.sl.sellmachine.ui.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lf.fbqb.R;
import com.sl.sellmachine.ui.imageloader.ImageLoaderFactory;
import com.sl.sellmachine.ui.imageloader.ImageLoaderWrapper;
import com.sl.sellmachine.util.LogUtil;
import com.sl.sellmachine.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeAdView100 extends LinearLayout {

    private ViewPager viewPager;
    private FrameLayout frameView;
    /**
     * 滚动图片集合
     **/
    private List<View> views = new ArrayList<View>();
    /**
     * One dot per view, in the same order, so a page position indexes both lists.
     */
    private List<View> dots = new ArrayList<View>();
    /**
     * 点集合
     **/
    private LinearLayout dotLayout;
    /**
     * 点
     **/
    private View dot;
    /**
     * 当前显示图片的位置
     **/
    private int currentItem;
    private Context context;
    /**
     * The adapter's page count comes from this list, so views must hold the same number of items.
     */
    private List<AdvertInfo> list = new ArrayList<AdvertInfo>();
    private AdviewCallback callback;
    /**
     * Replaced on each onStart. It is shut down, not reused, by onStop.
     */
    private ScheduledExecutorService scheduledExecutorService;


    /**
     * Inflates the layout and installs an adapter while list is still empty, so the pager starts
     * with zero pages.
     */
    public HomeAdView100(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.advert_layout_100, this);
        dotLayout = this.findViewById(R.id.dotLayout);
        viewPager = this.findViewById(R.id.vp);
        try {
            viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
        } catch (Exception e) {
            LogUtil.i(e.getLocalizedMessage());
        }
        // 设置一个监听器，当ViewPager中的页面改变时调用
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }


    /**
     * The Handler is bound to the thread that builds the view, so page changes requested by
     * ScrollTask run there and not on the executor thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }


    };
    /**
     * isShopDetail picks filePath instead of pic1 as the image source. An empty list keeps the
     * old data, views, dots and timer.
     */
    public void updateView(List<AdvertInfo> list,boolean isShopDetail){
        LogUtil.i("====updateView===="+list.size());
        if(list.size()!=0){
            this.list.clear();
            this.list.addAll(list);
            views.clear();
            int size = this.list.size();
            for (int i = 0; i < size; i++) {
                AdvertInfo advertInfo = this.list.get(i);
                ImageView imageView = new ImageView(context);
                ImageLoaderFactory.getLoader().displayImage(imageView,isShopDetail?advertInfo.getFilePath():advertInfo.getPic1(),null);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                views.add(imageView);
                // Only the first page gets a listener here, and it fires only when that advert's
                // pic1 is non-empty. Other pages get theirs in onPageSelected.
                if(views.size()==1){//第一个
                    views.get(0).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.i("=pos11=");
                            if(!StringUtil.isStringEmpty(HomeAdView100.this.list.get(0).getPic1())){
                                callback.gotoAdDetail(0);
                            }
                        }
                    });
                }
            }
            // Removes all old dots from the list and the layout before rebuilding them.
            dots.removeAll(dots);
            dotLayout.removeAllViews();
            // 添加小圆点的图片
            for (int i = 0; i < size; i++) {
                dot = new View(getContext());
                // Each dot is 20x20 pixels with 5-pixel side margins. LayoutParams takes raw
                // pixels, not dp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                layoutParams.setMargins(5, 0, 5, 0);
                dot.setLayoutParams(layoutParams);
                dot.setBackgroundResource(R.drawable.dot_normal);
                dotLayout.addView(dot);
                dots.add(dot);
            }
            // The size check above guarantees a first dot exists.
            dots.get(0).setBackgroundResource(R.drawable.dot_focused);
            // A new adapter makes the pager read the page count and views again.
            viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
            currentItem = 0;
            // Restarts auto-scroll for the new data. With a single page no timer is started.
            this.onStart();
        }
    }
    /**
     * The home variant prefers pic1 and falls back to filePath when pic1 is empty. It uses the
     * banner image while loading and on error, and crops to fill instead of stretching.
     */
    public void updateView(List<AdvertInfo> list){
        LogUtil.i("====updateView===="+list.size());
        if(list.size()!=0){
            this.list.clear();
            this.list.addAll(list);
            views.clear();
            int size = this.list.size();
            for (int i = 0; i < size; i++) {
                AdvertInfo advertInfo = this.list.get(i);
                ImageView imageView = new ImageView(context);
                ImageLoaderWrapper.DisplayOption displayOption = new ImageLoaderWrapper.DisplayOption();
                displayOption.loadErrorResId = R.mipmap.banner;
                displayOption.loadingResId = R.mipmap.banner;
                ImageLoaderFactory.getLoader().displayImage(imageView,StringUtil.isStringEmpty(advertInfo.getPic1())?advertInfo.getFilePath():advertInfo.getPic1(),displayOption);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                views.add(imageView);
                if(views.size()==1){//第一个
                    views.get(0).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.i("=pos11=");
                            if(!StringUtil.isStringEmpty(HomeAdView100.this.list.get(0).getPic1())){
                                callback.gotoAdDetail(0);
                            }
                        }
                    });
                }
            }
            dots.removeAll(dots);
            dotLayout.removeAllViews();
            // 添加小圆点的图片
            for (int i = 0; i < size; i++) {
                dot = new View(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                layoutParams.setMargins(5, 0, 5, 0);
                dot.setLayoutParams(layoutParams);
                dot.setBackgroundResource(R.drawable.dot_normal);
                dotLayout.addView(dot);
                dots.add(dot);
            }
            dots.get(0).setBackgroundResource(R.drawable.dot_focused);
            viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
            currentItem = 0;
            this.onStart();
        }
    }
    public void setCallback(AdviewCallback callback) {
        this.callback = callback;
    }


    public void onStart(){
        LogUtil.i("=onStart="+views.size());
        // Stopping first means repeated onStart calls never leave two timers running.
        this.onStop();
        if (views.size() > 1) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first advance comes after 1 second, then one every 3 seconds.
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
        }

    }
    public void onStop(){
        // shutdown stops future runs but leaves a task that is already running to finish. The
        // field keeps the old executor.
        if(scheduledExecutorService!=null)scheduledExecutorService.shutdown();
    }
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // Locks on viewPager while advancing. onPageSelected writes currentItem on the UI
            // thread without this lock.
            synchronized (viewPager) {
                // Wraps to the first page. With 3 views, currentItem goes 0, 1, 2, 0. The task is
                // scheduled only when views.size() is greater than 1, so this never divides by
                // zero.
                currentItem = (currentItem + 1) % views.size();
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Follows manual swipes, so the next timer tick continues from the page the user left.
            currentItem = position;
            if (list.get(position) != null && !StringUtil.isStringEmpty(list.get(position).getTitle())) {
            }

            if (list != null || list.size() > 0) {

                // Clears every dot, then focuses the selected one.
                for (int i = 0; i < dots.size(); i++) {
                    dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
                dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            }

            // Installs a fresh listener on each selection. It passes the position to the callback
            // without the pic1 check used for the first page.
            views.get(position).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i("=pos=" + position);
                    callback.gotoAdDetail(position);
                }
            });

        }
    }

    /**
     * 填充ViewPager页面的适配器
     *
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // The page count follows list, not views.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // When there are no views, the method returns null instead of adding a page.
            if (views.size() == 0) {
                return null;
            }

            ((ViewPager) container).addView(views.get(position));

            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so after recreation the pager rebuilds from updateView.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    public interface AdviewCallback {
        void gotoAdDetail(int index);
    }

}
