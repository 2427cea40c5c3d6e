/*
 * Builds speech event managers by name and supplies a base class that runs all incoming commands
 * and outgoing events on one handler thread. A caller gets a manager from create, registers
 * listeners, then calls send; send posts the command to the handler, which calls the subclass's
 * sendOnUiThread, and results come back through publishEvent, which also posts to that handler
 * before calling listeners. The slot manager handles "slot.start" by building a form-encoded
 * upload of a slot name and its words on a worker thread, then publishing "slot.finish" with an
 * error code and description.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.voicerecognition.android.Device;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventManagerFactory {

    public static final String TAG = "EventManagerFactory";

    public final static Logger logger = Logger.getLogger(TAG);

    /**
     * Same as the three-argument form with no statistic code.
     */
    public final static EventManager create(Context context, final String name) {
        return create(context, name, null);
    }

    /**
     * Maps "asr", "wp" and "slot" to their managers; "tts" and any other name, including null,
     * give null, so callers must check the result.
     */
    public final static EventManager create(Context context, final String name,
                                            String enableStatisticCode) {
        EventManager eventManager = null;
        if ("asr".equals(name)) {
            eventManager = new EventManagerAsrWrapper(context);
        } else if ("tts".equals(name)) {
            // no manager is created for tts
        } else if ("wp".equals(name)) {
            eventManager = new EventManagerWp(context);
        } else if ("slot".equals(name)){
            eventManager = new SlotsEventManager(context);
        }
        return eventManager;
    }

    abstract static class AbsStreamManager implements EventManager {

        /**
         * The handler uses the looper of the thread that constructs the manager, so construction
         * must happen on a thread that has a looper (Looper.myLooper() is null otherwise); every
         * send and publish later runs on that thread.
         */
        final Handler handler = new Handler(Looper.myLooper());

        final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

        AbsStreamManager(Context context) {
        }

        /**
         * Returns at once; the same array reference is handed to sendOnUiThread when the posted
         * runnable runs, so its contents are read then, not at call time.
         */
        @Override
        public final void send(final String event, final String params, final byte[] data, final int offset,
                               final int length) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendOnUiThread(event, params, data, offset, length);
                }
            });
        }

        @Override
        public final void registerListener(EventListener listener) {
            // Locks the list that publishEvent iterates under the same lock, so threads other than
            // the handler thread can register while events are delivered.
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        @Override
        public final void unregisterListener(EventListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

        /**
         * Delivery is posted rather than direct, so listeners always run on the handler thread, in
         * registration order, with identical arguments.
         */
        protected final void publishEvent(final String event, final String params, final byte[] data,
                                          final int offset, final int length) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The list is iterated while held, so a listener must not register or
                    // unregister from inside onEvent, or the ArrayList iterator fails.
                    synchronized (listeners) {
                        for (EventListener listener : listeners) {
                            listener.onEvent(event, params, data, offset, length);
                        }
                    }
                }
            });
        }

        /**
         * Called on the handler thread once per send, with the arguments exactly as passed to
         * send.
         */
        abstract void sendOnUiThread(String event, String params, byte[] data, int offset, int length);
    }

    static class TtsEventManager extends AbsStreamManager {

        TtsEventManager(Context context) {
            super(context);
        }

        @Override
        void sendOnUiThread(String event, String params, byte[] data, int offset, int length) {
            if ("start".equals(event)) {
            }
        }
    }

    /**
     * Uploads a named slot and its word list; the result arrives as a "slot.finish" event whose
     * params are JSON with "error" and "desc".
     */
    static class SlotsEventManager extends AbsStreamManager {
        Context mContext;

        static final String SERVER_URL = "http://upl.baidu.com/words/add";

        SlotsEventManager(Context context) {
            super(context);
            this.mContext = context;
        }

        @Override
        void sendOnUiThread(String event, final String params, byte[] data, int offset,
                            int length) {
            // Any other event is ignored without a reply.
            if ("slot.start".equals(event)) {
                logger.log(Level.FINE, event);
                // The network call runs on a new thread so the handler thread is not blocked;
                // publishEvent then posts the result back to the handler thread.
                new Thread() {
                    @Override
                    public void run() {

                        // Collects the reply; both the success path and the catch fill "error" and
                        // "desc" before it is published.
                        HashMap<String, Object> ret = new HashMap<String, Object>();
                        try {
                            JSONObject json = new JSONObject(params);
                            final String name = json.getString("name");
                            // Words are comma separated, e.g. "home,office" gives two entries; an
                            // empty string splits into one empty word.
                            final String[] arr = json.getString("words").split(",");

                            JSONObject content = new JSONObject();
                            content.put("slot_name", name);
                            JSONArray slots = new JSONArray();

                            if (arr != null) {
                                for (String w : arr) {
                                    JSONObject slot = new JSONObject();
                                    slot.put("name", w);
                                    // Every word gets the same frequency of 100.
                                    slot.put("frequency", 100);
                                    slots.put(slot);
                                }
                            }

                            content.put("slot_value", slots);

                            String uid = Device.getDeviceID(mContext);
                            // glb is a fresh random UUID per upload, while uid comes from the
                            // device.
                            String glb = UUID.randomUUID().toString();
                            String contentStr = content.toString();

                            // Each value is URL-encoded in UTF-8 and joined with "&", giving a
                            // body like uid=...&glb=...&content=%7B%22slot_name%22...
                            List<String> list = new ArrayList<String>();
                            list.add("uid=" + URLEncoder.encode(uid, "utf-8"));
                            list.add("glb=" + URLEncoder.encode(glb, "utf-8"));
                            list.add("content=" + URLEncoder.encode(contentStr, "utf-8"));
                            String body = new EventContext(mContext).join(list, "&");

                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/x-www-form-urlencoded");
                            // Sent with the form content type and a version=1 query parameter; the
                            // body bytes are UTF-8.
                            String res = new EventContext(mContext).httpRequest(SERVER_URL + "?version=1", headers,
                                    body.getBytes("utf-8"), true);

                            JSONObject jo = new JSONObject(res);
                            // The reply must contain result.err_no; a missing field or non-JSON
                            // reply throws and lands in the catch.
                            int err = jo.getJSONObject("result").getInt("err_no");

                            ret.put("error", err);
                            // err_no 0 maps to "success"; any other value maps to "fail" with the
                            // server code kept in "error".
                            ret.put("desc", err == 0 ? "success" : "fail");

                            logger.info("slot uplad, server response : " + jo);

                        } catch (Exception e) {
                            // Any failure (bad params JSON, encoding, network, parsing) reports
                            // error -1 and the exception text as desc.
                            ret.put("error", -1);
                            ret.put("desc", "" + e);
                            e.printStackTrace();

                            logger.log(Level.WARNING, "slot upload, error", e);
                        }
                        // Runs after both paths, so exactly one "slot.finish" follows each
                        // "slot.start".
                        publishEvent("slot.finish", new JSONObject(ret).toString(), null, 0, 0);
                    }

                }.start();


            }
        }

    }
}
