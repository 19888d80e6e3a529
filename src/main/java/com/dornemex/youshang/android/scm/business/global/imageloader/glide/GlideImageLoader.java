/*
 * Loads images into views with Glide. Each of the four ImageLoader methods calls buildRequest,
 * which rewrites http URLs to a thumbnail address, picks fit or crop scaling and a disk-cache
 * strategy, sets a default placeholder and error image, and returns the unstarted builder. The
 * calling method then finishes it with into(). The thumbnail rewrite uses fileNameWithoutExtension
 * and withoutFragmentAndQuery to find where the file name in the last path segment ends.
 */
package com.dornemex.youshang.android.scm.business.global.imageloader.glide;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoader;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageViewTarget;

import java.util.regex.Pattern;

/**
 * Glide图片加载器
 *
 */
public class GlideImageLoader implements ImageLoader {
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final DiskCacheType DEFAULT_DISK_CACHE = DiskCacheType.RESULT;

    @Override
    public void load(Context context, ImageView view, String uri, ScaleType scaleType) {
        // Passing 0 for both override sizes means no fixed size is forced, and disk caching
        // follows DEFAULT_DISK_CACHE.
        buildRequest(context, uri, 0, 0, scaleType, DEFAULT_DISK_CACHE).into(view);
    }

    @Override
    public void loadWithCachePolicy(Context context, ImageView view, String uri, ScaleType scaleType,
                                    DiskCacheType cachePolicy) {
        buildRequest(context, uri, 0, 0, scaleType, cachePolicy).into(view);
    }

    @Override
    public void loadIntoTarget(Context context, ImageViewTarget target, String uri, ScaleType scaleType,
                               DiskCacheType cachePolicy) {
        buildRequest(context, uri, 0, 0, scaleType, cachePolicy).into(target);
    }

    @Override
    public void loadWithPlaceholder(Context context, ImageView view, String uri, ScaleType scaleType, int loadingResId,
                                    int failResId) {
        // placeholder and error are set after buildRequest, so these resource ids replace the
        // default product image that buildRequest puts in both slots.
        buildRequest(context, uri, 0, 0, scaleType, DEFAULT_DISK_CACHE).placeholder(loadingResId)
                .error(failResId).into(view);
    }

    /**
     * 构建request对象
     *
     * @param context
     * @param uri
     * @param overrideWidth
     * @param overrideHeight
     * @param scaleType
     * @param diskPolicy
     * @return
     */
    private DrawableRequestBuilder buildRequest(Context context, String uri, int overrideWidth, int overrideHeight,
                                                ScaleType scaleType, DiskCacheType diskPolicy) {
        uri = appendThumbnailSuffix(uri);
        DrawableRequestBuilder request = Glide.with(context).load(uri);

        // 指定尺寸
        if (overrideWidth != 0 && overrideHeight != 0) {
            // Applied only when both sizes are non-zero; every caller in this class passes 0 and
            // 0, so no override is set.
            request.override(overrideWidth, overrideHeight);
        }

        // 拉伸和裁剪
        switch (scaleType) {
            // scaleType, and diskPolicy in the next switch, must not be null, since switching on a
            // null enum throws NullPointerException. Only CENTER gives fitCenter; every other
            // ScaleType, FIT_XY and MATRIX included, gets centerCrop.
            case CENTER:
                request.fitCenter();
                break;
            case CENTER_CROP:
                request.centerCrop();
                break;
            default:
                request.centerCrop();
                break;
        }

        // 缓存
        switch (diskPolicy) {
            case ALL:
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                break;
            case NONE:
                request.diskCacheStrategy(DiskCacheStrategy.NONE);
                break;
            case SOURCE:
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                break;
            case RESULT:
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                break;
        }

        // 默认占位符
        request.placeholder(R.drawable.product_img_list_default).error(R.drawable.product_img_list_default);

        // Nothing loads yet; the request starts only when the caller calls into() on it.
        return request;
    }

    /**
     * 获取缩略图
     *
     * @param url 原图URL
     * @return 返回对应原图的缩略图的URL
     */
    private static String appendThumbnailSuffix(String url) {

        // Empty URLs and any URL that URLUtil.isHttpUrl rejects come back unchanged.
        if (TextUtils.isEmpty(url) || !URLUtil.isHttpUrl(url)) {
            return url;
        }

        String fileName = fileNameWithoutExtension(url);
        String suffix = "_600x600";

        // An empty name means the last segment has a character outside the allowed set or no
        // usable name before a dot, so the URL is left as is.
        if (TextUtils.isEmpty(fileName)) {
            return url;
        }

        // Only the file name in the last path segment gets the suffix.
        String path = withoutFragmentAndQuery(url);
        int end = path.lastIndexOf('/') + 1 + fileName.length();
        return url.substring(0, end) + suffix + url.substring(end);
    }

    /**
     * 通过URL获取文件名<br/>
     * 例如：原文件名为abc.jpg，返回abc
     *
     * @param url
     * @return
     */
    public static String fileNameWithoutExtension(String url) {

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // 获取文件名称
        url = withoutFragmentAndQuery(url);
        // With no slash at all, the whole string is treated as the file name.
        int index = url.lastIndexOf('/');
        if (index >= 0) {
            url = url.substring(index + 1);
        }
        // 判断是否为文件
        if (!url.isEmpty() && Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%]+", url)) {
            // The last dot splits off the extension, so a.b.jpg gives a.b, a name with no dot
            // gives an empty string, and .jpg gives an empty name.
            int pos = url.lastIndexOf('.');
            if (pos >= 0) {
                return url.substring(0, pos);
            }
        }
        return "";
    }

    /**
     * The URL without its fragment and query. The fragment is cut before the query. Only an index
     * above 0 cuts, so a '#' or '?' at position 0 stays.
     */
    private static String withoutFragmentAndQuery(String url) {
        // Cutting at the last '#' first keeps a '?' inside the fragment from being taken as the
        // start of the query.
        int index = url.lastIndexOf('#');
        if (index > 0) {
            url = url.substring(0, index);
        }
        index = url.lastIndexOf('?');
        if (index > 0) {
            url = url.substring(0, index);
        }
        return url;
    }
}
