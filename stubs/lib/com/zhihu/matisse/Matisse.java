// Stand-in for Matisse (com.zhihu.matisse image picker, not served here): reads the picked images
// from a picker's result: the selection list extra, or the single Uri a system picker returns.
package com.zhihu.matisse;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Matisse {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    public static List<Uri> obtainResult(Intent data) {
        if (data == null) {
            return Collections.emptyList();
        }
        ArrayList<Uri> selection = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        if (selection != null) {
            return selection;
        }
        return data.getData() != null ? Collections.singletonList(data.getData()) : Collections.<Uri>emptyList();
    }
}
