package com.lorvidor.lazymelon.chatgroup.view.groupbtoomview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.lorvidor.lazymelon.chatgroup.IChatGroupBusiness;
import com.lorvidor.lazymelon.chatgroup.OnBottomPopListener;
import com.lorvidor.lazymelon.chatgroup.adapter.EditUserInfoTagListAdapter;
import com.lorvidor.lazymelon.chatgroup.model.EditUserInfoTag;
import com.lorvidor.lazymelon.chatgroup.model.UserOptionData;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The edit-info pop of a dating group: the user picks tags for each question, then records a
 * voice greeting with the chat input (enabled once every question has a tag). The recording's
 * upload closes the pop through OnBottomPopListener.onEditUserInfoPopDismiss.
 */
public class EditUserInfoView implements IBottomPopView {

    private final View view;
    private final EditUserInfoTagListAdapter adapter;
    private final OnBottomPopListener popListener;

    public EditUserInfoView(Activity activity, OnBottomPopListener popListener,
            List<EditUserInfoTag> options, IChatGroupBusiness chatGroupBusiness) {
        this.popListener = popListener;
        view = LayoutInflater.from(activity).inflate(R.layout.view_group_edit_user_info, null);
        view.setVisibility(View.GONE);
        adapter = new EditUserInfoTagListAdapter(chatGroupBusiness,
                options == null ? new ArrayList<EditUserInfoTag>() : options);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_tags);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });
    }

    /**
     * The chosen tags, or null when none was chosen.
     */
    public UserOptionData getUserSelectedTags() {
        List<String> tags = new ArrayList<>();
        for (EditUserInfoTag option : adapter.getData()) {
            if (option.getSelectTags() != null) {
                tags.addAll(option.getSelectTags());
            }
        }
        if (tags.isEmpty()) {
            return null;
        }
        UserOptionData data = new UserOptionData();
        data.setTags(tags);
        return data;
    }

    @Override
    public GroupBottomViewManager.ViewType getType() {
        return GroupBottomViewManager.ViewType.EDIT_USER_INFO;
    }

    @Override
    public Map<String, Object> getExtra() {
        return null;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        view.setVisibility(View.VISIBLE);
        adapter.iterateOptionTags();
    }

    @Override
    public void onDismiss() {
        popListener.onBottomViewDismiss(getType());
    }
}
