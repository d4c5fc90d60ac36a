/*
 * Inflates the run summary layout and returns it. The fragment holds no state and binds no data,
 * so all content comes from the layout itself.
 */
package com.dorbetec.ende.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbetec.ende.R;

public class FragmentRunSummary extends Fragment {

    public FragmentRunSummary() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run_summary, container,
                false);

        return view;
    }

}
