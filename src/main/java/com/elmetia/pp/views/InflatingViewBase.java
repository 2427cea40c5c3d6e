/*
 * Base for view helpers that keep a Context and a LayoutInflater built from it; subclasses inflate
 * layouts through inflateView and may override onMessage, whose default does nothing.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

public abstract class InflatingViewBase {
    LayoutInflater inflater;
    public Context context;

    public InflatingViewBase(Context c) {
            Handler messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    onMessage(msg);
                } catch (Exception e) {
                    onMessage(msg);
                }
            }
        };
        this.context = c;
        inflater = LayoutInflater.from(c);

    }

    protected void onMessage(Message msg) {
    }

    public View inflateView(int layout) {
        // A null parent means the inflated view is returned unattached, and the root element's XML
        // layout params are not applied.
        return inflater.inflate(layout, null);
    }
}
