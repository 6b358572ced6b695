/*
 * Feeds a ViewPager with one zoomable PhotoView page for each map in the list, loading each page's
 * image from that map's "url" entry. instantiateItem inflates a page, adds it to the container and
 * returns the page layout itself as the key. isViewFromObject then matches that key by identity,
 * and destroyItem removes the same view from the container.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.braviria.smartcity.R;

import com.bm.library.PhotoView;

import java.util.List;
import java.util.Map;

import library.image.ImageUtils;

public class ImagesShowViewPagerAdapter extends PagerAdapter {
    List<Map<String, Object>> viewLists;
    Context context;
    public ImagesShowViewPagerAdapter(List<Map<String, Object>> viewLists, Context context){
        this.viewLists = viewLists;
        this.context = context;
    }
    @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null){
            container.removeView((View)object);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.activity_imagesshow_viewpage_item, null);
        PhotoView imageView = (PhotoView) ll.findViewById(R.id.photoview);
        // Turns on PhotoView's zoom gestures for this page.
        imageView.enable();
        // Concatenating with "" means Uri.parse always gets a non-null string: a missing or null
        // "url" value becomes the text "null" instead of throwing here.
        Uri uri = Uri.parse(""+viewLists.get(position).get("url"));
        ImageUtils.obtain(container.getContext()).uri(uri).display(imageView);
        container.addView(ll, 0);//添加页卡
        return ll;
    }

}
