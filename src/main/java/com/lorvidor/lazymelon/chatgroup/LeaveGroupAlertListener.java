/*
 * Handles the buttons of the confirm dialog for leaving a group chat. Cancel only clears the
 * fragment's dialogFragment reference. Confirm logs a LeftGroup event and closes the activity.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.view.View;

import com.lorvidor.lazymelon.chatgroup.log.LeftGroup;
import com.lorvidor.lazymelon.uikit.dialog.ConfirmDialog;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;

class LeaveGroupAlertListener implements ConfirmDialog.OnButtonClickListener {

    final ChatGroupFragment chatGroupFragment;

    LeaveGroupAlertListener(ChatGroupFragment chatGroupFragment) {
        this.chatGroupFragment = chatGroupFragment;
    }

    @Override
    public void onCancelClick(View v, DialogFragment dialog) {
        chatGroupFragment.dialogFragment = null;
    }

    @Override
    public void onConfirmClick(View v, DialogFragment dialog) {
        // The time spent is in whole seconds, cut down by integer division: 10,999 ms since
        // enterTime gives 10. The source is always hardware_button.
        EventLogger.getInstance().logEvent(new LeftGroup(EMConstant.LeftGroupSource.hardware_button, chatGroupFragment.mGroupId,
                (System.currentTimeMillis() - chatGroupFragment.enterTime) / 1000L, ChatManager.get().sessionID(), ChatManager.get().imprId()));
        // Finishing the host activity is what actually leaves the screen. This listener does not
        // dismiss the dialog or clear dialogFragment itself.
        chatGroupFragment.getActivity().finish();
    }
}
