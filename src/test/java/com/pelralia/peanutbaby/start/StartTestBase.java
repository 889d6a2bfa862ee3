package com.pelralia.peanutbaby.start;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.AppTest;

import java.util.Map;

import org.junit.After;

/** What the start tests share: the server's startup data, which they change and is restored after each. */
abstract class StartTestBase extends AppTest {
    final JsonObject startup = server.data("shell").getAsJsonObject("startup");
    private final JsonObject saved = startup.deepCopy();

    @After
    public void restoreStartupData() {
        for (String key : startup.deepCopy().keySet()) {
            startup.remove(key);
        }
        for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
            startup.add(e.getKey(), e.getValue());
        }
    }
}
