/* Replacement of android.support.multidex.MultiDexApplication: a plain Application. The real one cannot start under
 * Robolectric (MultiDex.install fails to parse java.vm.version), and a JVM host needs no extra dex files. */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
