/*
 * Keeps one in-memory map from category id to CategoryData, shared through an eagerly created
 * instance, and applies follow changes to the cached objects in place. Updates for an id that was
 * never put are ignored, so put must come first for setFollowerCount or setFollowed to have any
 * effect.
 */
package com.lorvidor.lazymelon.util;

import com.lorvidor.lazymelon.param.CategoryData;

import java.util.HashMap;
import java.util.Map;

public class CategoryCache {

    private static CategoryCache instance = new CategoryCache();

    Map<Integer, CategoryData> categories = new HashMap<>();

    private CategoryCache() {

    }

    public void clear() {
        categories.clear();
    }

    public static CategoryCache getInstance() {
        return instance;
    }

    public CategoryData get(Integer id) {
        return categories.get(id);
    }

    public void put(CategoryData data) {
        // A later put with the same category id replaces the earlier object.
        categories.put(data.getCategoryId(), data);
    }

    public void setFollowerCount(int cid, int count) {
        CategoryData data = categories.get(cid);
        if (data != null) {
            data.setFollower(count);
        }
    }

    public void setFollowed(int cid, boolean followed) {
        CategoryData data = categories.get(cid);
        if (data != null) {
            data.setIsFollowed(followed);
            // The follow flag and the count change together: a count of 4 becomes 5 on follow and
            // 3 on unfollow. The current flag is not checked, so calling setFollowed(true) twice
            // counts twice.
            int count = data.getFollower();
            if (followed) {
                count += 1;
                data.setFollower(count);
            } else {
                count -= 1;
                // The count is clamped, so an unfollow at count 0 stays 0 instead of going to -1.
                data.setFollower(count < 0 ? 0 : count);
            }
        }
    }
}
