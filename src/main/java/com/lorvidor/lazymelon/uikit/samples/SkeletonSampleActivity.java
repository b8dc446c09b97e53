/*
 * Demo screen for skeleton placeholders. Tapping the list button swaps in a fragment whose
 * background is a SkeletonDrawable drawn from a layout resource.
 */
package com.lorvidor.lazymelon.uikit.samples;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.skeleton.SkeletonDrawable;
import com.zalretor.android.jarvis.R;

public class SkeletonSampleActivity extends BaseActivity implements View.OnClickListener {

  public static void start(Context context) {
    context.startActivity(new Intent(context, SkeletonSampleActivity.class));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_skeleton_sample);
    findViewById(R.id.list).setOnClickListener(this);
    findViewById(R.id.list_header).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.list) {
      // Replaces whatever sits in the container, and the back-stack entry lets Back restore the
      // previous content. commitAllowingStateLoss still commits if the activity state was already
      // saved, at the cost of the transaction not surviving a restore.
      getSupportFragmentManager()
          .beginTransaction()
          .replace(
              android.support.design.R.id.container,
              new ListSkeletonFragment()
          )
          .addToBackStack("list")
          .commitAllowingStateLoss();
    }
  }

  public static class ListSkeletonFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_list_skeleton, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The drawable is given the same layout the fragment inflates, then set as the root view's
      // background so the placeholder sits behind the inflated views.
      SkeletonDrawable drawable = new SkeletonDrawable(getActivity());
      drawable.setLayoutRes(R.layout.fragment_list_skeleton);

      view.setBackground(drawable);
    }
  }
}
