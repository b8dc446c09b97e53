/*
 * Shows a topic's content inside the SquareFragment list, with its own TopicPresenter keyed by the
 * "POST___ID" argument. createTopicPresenter reads the id and builds the presenter,
 * getPresenterView then binds a TopicActivityView to it, and initData marks the page shown and
 * loads the topic detail.
 */
package com.zalretor.square.ui;

import android.os.Bundle;

import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.square.presenter.impl.SquareListPresenter;
import com.zalretor.square.presenter.impl.TopicPresenter;
import com.zalretor.square.topic.view.TopicActivityView;

/**
 * 话题
 */
public class TopicFragment extends SquareFragment {

	private TopicPresenter topicPresenter;

	/**
	 * Stays 0 when there are no arguments or the key is missing.
	 */
	private long topicId;

	@Override
	public BasePresenter createPresenter() {
		// Both presenter hooks call createTopicPresenter, and each call replaces topicPresenter with a fresh
		// one.
		return createTopicPresenter();
	}

	@Override
	public SquareListPresenter buildPresenter() {
		return createTopicPresenter();
	}

	@Override
	protected Object getPresenterView() {
		// Binds the view to topicPresenter, so createTopicPresenter must already have run.
		return createTopicView();
	}

	public TopicPresenter createTopicPresenter() {

		if (getArguments()!=null){
			topicId=getArguments().getLong("POST___ID",0);
		}

		topicPresenter = new TopicPresenter();
		topicPresenter.setTopicId(topicId);
		return topicPresenter;

	}

	/**
	 * The bundle should carry "POST___ID", which createTopicPresenter reads.
	 */
	public static TopicFragment newInstance(Bundle bundle) {
		TopicFragment fragment=new TopicFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	protected TopicActivityView createTopicView() {
		TopicActivityView view = new TopicActivityView(this);
		topicPresenter.setView(view);
		return view;
	}

	@Override
	public void initData() {
		lifecycleShow("");
		// Needs topicPresenter, which the presenter hooks create.
		topicPresenter.loadTopicDetail();
	}

	@Override
	public boolean shouldTrack() {
		return false;
	}

	@Override
	public String getPageName() {
		return "topic_page";
	}
}
