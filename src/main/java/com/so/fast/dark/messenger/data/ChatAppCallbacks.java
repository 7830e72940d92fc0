/*
 * Declares the callback through which a loaded list of chat apps is delivered.
 */
package com.so.fast.dark.messenger.data;

import com.so.fast.dark.messenger.util.ChatAppBean;

import java.util.LinkedList;

public interface ChatAppCallbacks {

    interface OnAppsLoadedListener {
        void onAppsLoaded(LinkedList<ChatAppBean> apps);
    }
}
