/*
 * Builds one pager page per item in the shared list: an ImageView that shows the item's photo
 * scaled to fit, loaded from its path through Glide. The view itself is the page key.
 * instantiateItem adds the view and returns it, destroyItem removes that same object, and
 * isViewFromObject matches a view to a key by identity.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.elbelio.smartremote.rokuremote.R;

import model.MediaItem;

import java.util.List;

/**
 * The image player's pages: one photo of the list per page, shown whole.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    Context context;
    List<MediaItem> items;

    public PhotoPagerAdapter(Context context, List<MediaItem> mediaItemList) {
        this.context = context;
        this.items = mediaItemList;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide loads the image asynchronously, so the placeholder drawable shows until the image
        // arrives; the pager asks only for positions below getCount, which keeps items.get in
        // range.
        Glide.with(context).load(items.get(position).getPath()).placeholder(R.drawable.ic_image_placeholder).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Reads the list size on each call, so the page count follows whatever list was passed in.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
