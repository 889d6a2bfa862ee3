package com.pelralia.peanutbaby.WaterfallListView.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

/**
 * Base of the waterfall list: a vertical scrolling view whose rows come from an Adapter and which
 * reports row taps to an OnItemClickListener, like android.widget.AdapterView.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ScrollView {

    /**
     * Called when a row is tapped. position counts the list's own header rows too.
     */
    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Hands a row tap to the listener; returns false when no listener is set.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener != null) {
            playSoundEffect(android.view.SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }
}
