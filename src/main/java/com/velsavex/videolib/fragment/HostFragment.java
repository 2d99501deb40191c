/*
 * Gives this fragment the frag_home layout as its view; the layout is inflated without attaching,
 * and the fragment attaches it to the container.
 */
package com.velsavex.videolib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velsavex.squarevideo.R;

/**
 * The home screen's buttons. Each calls the host activity's onBtnClick (android:onClick).
 */
public class HostFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_home, container, false);
    }
}
