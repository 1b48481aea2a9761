/*
 * An empty support-library Fragment with no layout or behaviour.
 */
package com.mellabex.youme.fragments;

import android.support.v4.app.Fragment;

public class SetUserIsTabFragment extends Fragment {
}
