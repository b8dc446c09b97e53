package com.lorvidor.lazymelon.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidor.lazymelon.UGCActivity;
import com.lorvidor.lazymelon.UGCHostActivity;
import com.zalretor.android.jarvis.R;

/**
 * The foot bar of the UGC screens: the album and the camera tab. The tab named by the "from"
 * argument is the current one; the other opens its screen with the same category and closes this one.
 */
public class UGCFootFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ugc_foot, container, false);
        boolean album = "album".equals(getArguments() == null ? null : getArguments().getString("from"));
        TextView albumTab = view.findViewById(R.id.ugc_foot_album);
        TextView recordTab = view.findViewById(R.id.ugc_foot_record);
        (album ? albumTab : recordTab).setTextColor(Color.WHITE);
        (album ? recordTab : albumTab).setOnClickListener(v -> open(album ? UGCActivity.class : UGCHostActivity.class));
        return view;
    }

    private void open(Class<?> screen) {
        Intent intent = new Intent(getActivity(), screen);
        if (getArguments() != null) {
            intent.putExtra("category_id", getArguments().getInt("category_id"));
            intent.putExtra("category", getArguments().getString("category"));
        }
        startActivity(intent);
        getActivity().finish();
    }
}
