/*
 * Checks, under Robolectric, that the image loader helpers build full URLs from short names, pick
 * placeholder and error images, and attach circle or rounded transformations to Glide requests.
 * Each load's pending request is read by reflection from the ImageView's tag, since a view that is
 * never laid out keeps it waiting for a size. Glide is torn down after each test so one test's
 * state does not carry into the next. The last test runs the transformations on a real bitmap in
 * native graphics mode and checks pixel colours.
 */
package com.sina.licaishi.commonuilib.imageloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.*;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Base64;

import sina.com.cn.courseplugin.R;

@RunWith(RobolectricTestRunner.class)
public class LcsImageLoaderTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh view. Within a test, every
     * load replaces the request held in the view's tag.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ImageView view = new ImageView(app);

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The view is never laid out, so Glide holds the request on it waiting for a size. */
    private RequestOptions requested(String url) throws Exception {
        // model is what Glide was asked to load, so this equality checks the URL the loader built.
        assertEquals(url, field(view.getTag(), "model"));
        return (RequestOptions) field(view.getTag(), "requestOptions");
    }

    @Test
    public void loadsReachGlideWithBuiltUrlsAndDefaultImages() throws Exception {
        LcsImageLoader.loadImage(view, "a.jpg", LcsImageLoader.DefaultImageType.LCS_DEFAULT_IMAGE_TYPE);
        // A short name becomes host, size segment and name; the default type uses the 200 segment.
        RequestOptions options = requested("http://img.portal.example/200/a.jpg");
        assertEquals(R.drawable.pic_loading_icon, options.getPlaceholderId());
        assertEquals(R.drawable.pic_loading_icon, options.getErrorId());
        assertEquals(DiskCacheStrategy.RESOURCE, options.getDiskCacheStrategy());
        // The placeholder is already on the view even though no load has finished.
        assertEquals(R.drawable.pic_loading_icon, shadowOf(view.getDrawable()).getCreatedFromResId());

        LcsImageLoader.loadImage(view, "b.jpg", LcsImageLoader.ImageSizeType.SIZE_TYPE_720, 1);
        assertEquals(R.drawable.lcs_user_deauft, requested("http://img.portal.example/720/b.jpg").getPlaceholderId());
        LcsImageLoader.loadImage(view, "https://cdn.example/c.png", true);
        // Passing true turns memory caching off for this request.
        assertFalse(requested("https://cdn.example/c.png").isMemoryCacheable());
        LcsImageLoader.loadImage(view, null);
        assertEquals(0, requested("").getPlaceholderId());

        LcsImageLoader.loadUserCircleImage(view, "u.png");
        options = requested("http://img.portal.example/140/u.png");
        assertEquals(R.drawable.lcs_user_deauft, options.getErrorId());
        // Transformations are keyed by resource class, and the Bitmap entry holds the shape
        // transform.
        assertTrue(options.getTransformations().get(Bitmap.class) instanceof CircleTransformation);
        LcsImageLoader.loadRoundImage(view, "r.png", 4, 8f);
        assertTrue(requested("http://img.portal.example/200/r.png").getTransformations().get(Bitmap.class) instanceof RoundTransformation);
    }

    @Test
    public void loadsGivenOnlyAPlaceholderKeepIt() throws Exception {
        // Manager-level calls that get only a placeholder id must still put it on the request.
        ImageLoaderManager.getInstance().loadImage(view, "https://cdn.example/p.png", R.drawable.pic_loading_icon);
        assertEquals(R.drawable.pic_loading_icon, requested("https://cdn.example/p.png").getPlaceholderId());
        ImageLoaderManager.getInstance().loadRoundImage(view, "https://cdn.example/r.png", R.drawable.pic_loading_icon, 8f);
        assertEquals(R.drawable.pic_loading_icon, requested("https://cdn.example/r.png").getPlaceholderId());
        ImageLoaderManager.getInstance().loadCircleImage(view, "https://cdn.example/c.png", R.drawable.lcs_user_deauft, 2f, Color.WHITE);
        assertEquals(R.drawable.lcs_user_deauft, requested("https://cdn.example/c.png").getPlaceholderId());
        assertEquals(R.drawable.lcs_user_deauft, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private String diskKey(String url) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // Feeds the Bitmap transformation's disk-cache key into the digest, so equal strings mean
        // the same disk cache entry.
        requested(url).getTransformations().get(Bitmap.class).updateDiskCacheKey(digest);
        return Base64.getEncoder().encodeToString(digest.digest());
    }

    @Test
    public void differentCirclesAndCornersOfOneUrlGetDifferentDiskKeys() throws Exception {
        LcsImageLoader.loadUserCircleImage(view, "u.png", 4f, Color.GREEN);
        String green = diskKey("http://img.portal.example/140/u.png");
        LcsImageLoader.loadUserCircleImage(view, "u.png", 4f, Color.RED);
        assertNotEquals(green, diskKey("http://img.portal.example/140/u.png"));
        LcsImageLoader.loadUserCircleImage(view, "u.png", 2f, Color.GREEN);
        assertNotEquals(green, diskKey("http://img.portal.example/140/u.png"));
        // Repeating the first options must give the first key again, so the key depends on the
        // ring width and colour only.
        LcsImageLoader.loadUserCircleImage(view, "u.png", 4f, Color.GREEN);
        assertEquals(green, diskKey("http://img.portal.example/140/u.png"));

        LcsImageLoader.loadRoundImage(view, "r.png", 4f);
        String small = diskKey("http://img.portal.example/200/r.png");
        LcsImageLoader.loadRoundImage(view, "r.png", 16f);
        assertNotEquals(small, diskKey("http://img.portal.example/200/r.png"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void originalLoadSizesViewToImageRatio() throws Exception {
        // Width matches the parent and height wraps, so the loader must compute a height from the
        // image.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LcsImageLoader.loadImageOriginal(view, "o.png", 4);
        // The target Glide holds for the view; calling onResourceReady on it delivers an image as
        // a finished load would.
        Target<Drawable> target = (Target<Drawable>) field(view.getTag(), "target");
        requested("http://img.portal.example/200/o.png");
        Drawable image = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        target.onResourceReady(image, null);
        assertSame(image, view.getDrawable());
        // 600x400 image: height = screen width * 400 / 600, so a 1080 px wide screen gives 720.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels * 400 / 600, view.getLayoutParams().height);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transformationsDrawCentredCircleInnerRingAndRoundCorners() {
        // This pool keeps nothing, so every transform works on newly made bitmaps.
        BitmapPoolAdapter pool = new BitmapPoolAdapter();
        Bitmap source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // The source is 30x20 red with 5-pixel blue bands at the left and right.
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 5; x++) {
                source.setPixel(x, y, Color.BLUE);
                source.setPixel(29 - x, y, Color.BLUE);
            }
        }
        // A centred 20x20 crop of the 30-wide source drops 5 columns on each side, exactly the
        // blue bands. Both ends of the middle row are therefore red, and the corner outside the
        // circle is transparent.
        Bitmap circle = new CircleTransformation(app).transform(pool, source, 20, 20);
        assertEquals(20, circle.getWidth());
        assertEquals(20, circle.getHeight());
        assertEquals(Color.RED, circle.getPixel(1, 10));
        assertEquals(Color.RED, circle.getPixel(18, 10));
        assertEquals(0, circle.getPixel(0, 0));

        // With a 4-pixel green ring, the top-centre pixel lies in the ring while the centre stays
        // red.
        Bitmap ringed = new CircleTransformation(app, 4, Color.GREEN).transform(pool, source, 20, 20);
        assertEquals(Color.GREEN, ringed.getPixel(10, 1));
        assertEquals(Color.RED, ringed.getPixel(10, 10));
        assertEquals(0, ringed.getPixel(0, 0));

        // Keeps the full 30x20 size. The 8-pixel corner radius clears the corner pixel, while x=2
        // on the middle row and x=15 on the top edge lie outside the rounding.
        Bitmap round = new RoundTransformation(app, 8).transform(pool, source, 30, 20);
        assertEquals(30, round.getWidth());
        assertEquals(0, round.getPixel(0, 0));
        assertEquals(Color.BLUE, round.getPixel(2, 10));
        assertEquals(Color.RED, round.getPixel(15, 0));
    }
}
