/*
 * Shadows LocalActivityManager with Robolectric activity controllers kept by tab id, in the order
 * they were started. startActivity builds or reuses a child and returns its window; getActivity
 * and getCurrentActivity read the same map. The dispatch methods pass the parent's lifecycle to
 * every child in map order. The resumed flag lets a child started while the parent is resumed be
 * resumed at once.
 */
package com.pelralia.peanutbaby.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix (named in robolectric.properties): Android embeds a tab's activity through
 * ActivityThread internals that Robolectric doesn't have. This starts the embedded activity with
 * Robolectric's own activity controller instead, keeps it in the parent's state, and hands its
 * window to the TabHost, as LocalActivityManager does on a device.
 */
@Implements(LocalActivityManager.class)
public class RealLocalActivityManager {
    /**
     * The manager being shadowed; its mParent field gives the children their parent.
     */
    @RealObject
    private LocalActivityManager real;
    /**
     * LinkedHashMap, so lifecycle calls reach the children in the order they were started.
     */
    private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
    private String currentId;
    private boolean resumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> child = children.get(id);
        // A stored child is reused only when the intent names the same component; otherwise a new
        // one is built and put under that id.
        if (child == null || !child.get().getComponentName().equals(intent.getComponent())) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                child = Robolectric.buildActivity(type, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // The child gets the manager's parent activity as its mParent, so it sees the hosting
            // activity as its parent.
            Activity parent = ReflectionHelpers.getField(real, "mParent");
            if (parent != null) {
                ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
            }
            // Created with no saved state, then started; resume waits on the parent's state.
            child.create().start().postCreate(null);
            if (resumed) {
                child.resume();
            }
            children.put(id, child);
        }
        // Set even when a child is reused, so getCurrentActivity follows the last tab shown.
        currentId = id;
        return child.get().getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        return child == null ? null : child.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        // Null until some tab has been started.
        return currentId == null ? null : getActivity(currentId);
    }

    @Implementation
    protected void dispatchResume() {
        // The flag is set first, so children started later while resumed are resumed too.
        resumed = true;
        for (ActivityController<? extends Activity> child : children.values()) {
            child.resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        // Cleared so children started while the parent is paused stay paused.
        resumed = false;
        for (ActivityController<? extends Activity> child : children.values()) {
            child.pause();
        }
    }

    @Implementation
    protected void dispatchStop() {
        for (ActivityController<? extends Activity> child : children.values()) {
            child.stop();
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> child : children.values()) {
            child.destroy();
        }
        // Cleared after every child is destroyed, so getActivity then returns null for any id and
        // a later start builds anew.
        children.clear();
    }
}
