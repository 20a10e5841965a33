/*
 * An empty fragment with no view or behaviour of its own.
 */
package com.dalrira.mcblite.fragments;

import android.app.Fragment;

public class SuccessfulResponseFragment extends Fragment {
}
