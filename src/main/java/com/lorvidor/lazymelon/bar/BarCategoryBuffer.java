/*
 * Builds the sectioned list shown for a combined search. Bar, user and group results are each kept
 * in their own list, headed by a marker item, and then joined into one result list. The symbol
 * field gives each item's role: the headers get 3, 1 and 5, and the entries beneath them get 4, 2
 * and 6 for bars, users and groups. Null or empty input adds nothing, not even a header, which is
 * how computeStatus finds that kind missing. clear must run between searches, since otherwise
 * every list only grows.
 */
package com.lorvidor.lazymelon.bar;

import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.param.ChatGroupData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarCategoryBuffer {
    private List<CategoryData> mBarList = new ArrayList<>();
    private List<CategoryData> mUserList = new ArrayList<>();
    private List<CategoryData> mGroupList = new ArrayList<>();
    private List<CategoryData> mResult = new ArrayList<>();

    /**
     * The passed CategoryData objects themselves are added, so setting their symbol also changes
     * the entries of the caller's array.
     */
    public void addBarCategories(CategoryData[] data) {
        if (data != null && data.length > 0) {
            CategoryData certainBar = new CategoryData();
            certainBar.setCategoryId(0);
            certainBar.setCategory("相关吧");
            certainBar.setSymbol(3);

            mBarList.add(0, certainBar);
            mBarList.addAll(Arrays.asList(data));
            //除了certainBar的所有
            for (int i = 1; i < mBarList.size(); i++) {
                // Starting at index 1 keeps the header's symbol 3; for example, two bars give
                // [header 3, bar 4, bar 4].
                mBarList.get(i).setSymbol(4);
            }
        }
    }

    public void addUserCategories(LoginRsp[] data) {
        if (data != null && data.length > 0) {
            CategoryData certainUser = new CategoryData();
            certainUser.setCategoryId(0);
            certainUser.setCategory("相关用户");
            certainUser.setSymbol(1);

            mUserList.add(0, certainUser);
            for (int i = 0; i < data.length; i++) {
                // Each user is copied into a new CategoryData, with the uid as the author id and
                // the nickname as the category text.
                CategoryData user = new CategoryData();
                LoginRsp rsp = data[i];
                user.setBarAuthorId(rsp.getUid());
                user.setCategory(rsp.getNickName());
                user.setAvatarUri(rsp.getUsericon());
                user.setFollower(rsp.getFollowerNum());
                user.setIsFollowed(rsp.getIsFollowed());
                user.setSymbol(2); //除了第一项，都是2

                mUserList.add(user);
            }
        }
    }

    public void addGroupCategories(ChatGroupData[] data) {
        if (data != null && data.length > 0) {
            CategoryData certainGroup = new CategoryData();
            certainGroup.setCategoryId(0);
            certainGroup.setCategory("相关群聊");
            certainGroup.setSymbol(5);
            mGroupList.add(0, certainGroup);

            for (int i = 0; i < data.length; i++) {
                // Group fields go into other slots: the creator id into the author id, the chat
                // name into announcement, and the chat id into official_describe.
                CategoryData group = new CategoryData();
                ChatGroupData rsp = data[i];
                group.setBarAuthorId(rsp.getCreate_user_id());
                group.setCategory(rsp.getNick_name());
                group.setAvatarUri(rsp.getUser_icon());
                group.setFollower(rsp.getFollower_num());
                group.setAnnouncement(rsp.getChat_name());
                group.setOfficial_describe(rsp.getChat_id());
                group.setSymbol(6); //除了第一项，都是6

                mGroupList.add(group);
            }
        }
    }

    /**
     * Appends onto mResult and returns that same list, so calling it twice without clear
     * duplicates every item; the order is groups, then users, then bars.
     */
    public List<CategoryData> buildMergedList() {
        appendToResult(mGroupList);
        appendToResult(mUserList);
        appendToResult(mBarList);
        return mResult;
    }

    public void appendToResult(List<CategoryData> list) {
        if (list.size() > 0) {
            mResult.addAll(list);
        }
    }

    // 按位：1 用户，2 吧，4 群聊
    public int computeStatus() {
        // Example: users and groups found but no bars gives 1 + 4 = 5.
        int status = 0;
        if (mUserList.size() > 0) {
            status += 1;
        }
        if (mBarList.size() > 0) {
            status += 2;
        }
        if (mGroupList.size() > 0) {
            status += 4;
        }

        return status;
    }

    public void clear() {
        mBarList.clear();
        mUserList.clear();
        mGroupList.clear();
        mResult.clear();
    }
}
