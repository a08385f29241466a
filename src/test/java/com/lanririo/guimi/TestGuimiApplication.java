package com.lanririo.guimi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.FileProvider;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.soloader.SoLoader;
import com.hyphenate.chat.EMServerStandIn;
import com.lanririo.guimi.util.net.NetUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.lanririo.guimi.vo.NicknameRemarkManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of the start-up, which a device does and Robolectric does not: SoLoader finds
 * no native library folder, ARouter finds the route tables by reading the app's dex files, and
 * Fresco needs native memory. Each test is a new process: static state of earlier runs is reset.
 */
public class TestGuimiApplication extends GuimiApplication {

    /**
     * Static, so it outlives one application and tells a later start that an earlier one already
     * set ARouter up.
     */
    private static boolean routerStarted;

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        // One JVM runs many app starts, and ARouter would keep the first application.
        if (routerStarted) {
            ARouter.getInstance().destroy();
        }
        routerStarted = true;
        // Maps group names to route-group classes, filled from the library's root table and then
        // the app's. A name present in both keeps the app's class, which is loaded last.
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$arouterapi().loadInto(groups);
        new ARouter$$Root$$app().loadInto(groups);
        try {
            for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                // Each group class is instantiated through its no-argument constructor and
                // registered. Any failure here, as with the reflection below, ends start-up with
                // IllegalStateException.
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
            }
            // FileProvider keeps the roots it read in a static cache: an earlier test's folders.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // The shared HTTP client may still run an earlier test's request, whose answer would reach
            // a screen of that test; and it pauses between retries with SystemClock.sleep, which here
            // moves the test's clock. Cancelled from another thread, the library cancels at once (from
            // the main thread it would start a thread of its own, aborting while this test runs).
            Field client = NetUtils.class.getDeclaredField("client");
            client.setAccessible(true);
            AsyncHttpClient http = (AsyncHttpClient) client.get(null);
            Thread cancel = new Thread(() -> http.cancelAllRequests(true));
            cancel.start();
            // Joining waits until every earlier request is cancelled before this start-up goes on.
            cancel.join();
            // Five retries with no pause between them, so a retry never sleeps and moves the
            // test's clock.
            http.setMaxRetriesAndTimeout(5, 0);
            // The remark names, likewise: an earlier test's login user's.
            Field remarks = NicknameRemarkManager.class.getDeclaredField("remarks");
            remarks.setAccessible(true);
            ((Map<?, ?>) remarks.get(NicknameRemarkManager.getInstance())).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // A new process: the chat server stand-in starts empty.
        EMServerStandIn.reset();
        // Runs after all the resets, so the app's own start-up sees none of an earlier run's
        // state.
        super.onCreate();
        // Fresco's native memory can't be loaded here, so its pipeline keeps images in Java buffers;
        // and the host's BitmapFactory does not decode into a given bitmap, as Fresco's decoder demands.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), Bitmap::recycle, quality, 0))
                .build());
        // A new process: nobody is logged in.
        AccountHandler.getInstance().login(null, null);
    }
}
