package jp.gartador.oakhair.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;

// SKELETON: frame only, filled by its issue
public class FooterFragment extends AbstractCommonFragment {

    RootActivityImpl root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "FooterFragment";
        root = (RootActivityImpl) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (root != null) {
            root.move_end();
        }
    }

    public void show_self(boolean isShow) {}
    public void update_badge() {}
    public void reset_state() {}
    public void set_selected(int index) {}
}
