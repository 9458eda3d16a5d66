/*
 * Builds the ad question as an alert dialog and reports the answer through a Callback that the
 * host sets. newInstance stores the reward amount and type in the arguments, and onCreateDialog
 * formats them into the message. Watch calls onAdStart, while Skip or a cancel calls onAdSkipped.
 * The callback has to be set before the user answers.
 */
package fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evrorex.gardenphotoframes.R;

/**
 * Asks whether to watch a rewarded ad before the picture is saved. Cancelling counts as a skip.
 */
public class AdDialogFragment extends DialogFragment
{
    public interface Callback
    {
        void onAdStart();

        void onAdSkipped();
    }

    private Callback callback;

    /**
     * Arguments are used rather than fields because a Bundle given to setArguments is restored
     * with the fragment when the system recreates it.
     */
    public static AdDialogFragment newInstance(int rewardAmount, String rewardType)
    {
        AdDialogFragment fragment = new AdDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("rewardAmount", rewardAmount);
        arguments.putString("rewardType", rewardType);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.ad_dialog_title)
                .setMessage(getString(R.string.ad_dialog_message,
                        requireArguments().getInt("rewardAmount"), requireArguments().getString("rewardType")))
                .setPositiveButton(R.string.watch, (dialog, which) -> callback.onAdStart())
                .setNegativeButton(R.string.skip, (dialog, which) -> callback.onAdSkipped())
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog)
    {
        super.onCancel(dialog);
        callback.onAdSkipped();
    }
}
