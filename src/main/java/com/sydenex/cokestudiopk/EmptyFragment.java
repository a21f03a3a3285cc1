/*
 * Fragment with no logic of its own that inflates the activity_bm layout and keeps the inflated
 * view in rootView.
 */
package com.sydenex.cokestudiopk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {
    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_bm, container, false);
        return rootView;
    }



}
