package jp.gartador.oakhair.fragment;

import android.support.v4.app.DialogFragment;

// SKELETON: filled by its issue
public class BeaconAdDialogFragment extends DialogFragment {

    private OnBeaconAdDialogCallbackListener listener;

    public interface OnBeaconAdDialogCallbackListener {
        void close_ad();
    }

    public void setBeaconAdDialogCallbackListener(OnBeaconAdDialogCallbackListener listener) {
        this.listener = listener;
    }
}
