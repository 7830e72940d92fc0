package com.so.fast.dark.messenger.base;

import android.support.v4.app.Fragment;

/**
 * Common parent of the app's pages.
 */
public class BaseFragment extends Fragment {
}
