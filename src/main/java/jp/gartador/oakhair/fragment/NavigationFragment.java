package jp.gartador.oakhair.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;

// SKELETON: frame only, filled by its issue
public class NavigationFragment extends AbstractCommonFragment {

    RootActivityImpl root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "NavigationFragment";
        root = (RootActivityImpl) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (root != null) {
            root.move_end();
        }
    }

    public void set_left(int type) {}
    public void set_left_action(int action) {}
    public void set_right(int type) {}
    public void set_right_action(int action) {}
    public void update_badge() {}
}
