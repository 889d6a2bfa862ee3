package com.pelralia.peanutbaby;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelralia.peanutbaby.UI.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start (README): the launcher fetches the startup data from the stand-in server and opens the
 * first screen after it; its visible texts are printed and a screenshot is written under target/.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        // a returning user: the due date was set on an earlier run
        MainActivity main = startApp().get();
        Thread.sleep(500);
        waitFor(() -> true);
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        for (String text : visibleTexts(root)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        assertTrue(out.length() > 0);
    }
}
