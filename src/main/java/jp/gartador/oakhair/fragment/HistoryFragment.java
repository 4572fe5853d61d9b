package jp.gartador.oakhair.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;

// SKELETON: frame only, filled by its issue
public class HistoryFragment extends AbstractCommonFragment {

    RootActivityImpl root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "HistoryFragment";
        root = (RootActivityImpl) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (root != null) {
            root.move_end();
        }
    }

    public void call_timeline_edit() {}
}
