package com.drateza.comic;

import com.drateza.comic.util.AppSettings;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

/**
 * The application as Robolectric runs it: Fresco's SoLoader finds no native libraries on the host
 * JVM, so it is put in its test mode before the app starts. Each test's application stands for a
 * new process, so the settings that the app keeps for its process start anew.
 */
public class TestComicApplication extends ComicApplication {
    @Override
    public void onCreate() {
        try {
            // AppSettings' static singleton and patternPassed flag outlive one application object,
            // so they are cleared before super.onCreate. A primitive boolean field takes a boxed
            // false, since setting null on it throws.
            for (String name : new String[]{"instance", "patternPassed"}) {
                Field field = AppSettings.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Set before super.onCreate so that native loading is in test mode before the app starts.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
