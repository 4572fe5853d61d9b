package jp.gartador.oakhair.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;

// SKELETON: frame only, filled by its issue
public class TimelineEditFragment extends AbstractCommonFragment {

    RootActivityImpl root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "TimelineEditFragment";
        root = (RootActivityImpl) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (root != null) {
            root.move_end();
        }
    }

    public void setImage(Bitmap bmp, Uri uri) {}
    public String getUpdateParam() { return ""; }
    public boolean check_regist() { return false; }
    public Uri update_uri() { return null; }
    public void set_regist(int id) {}
    public boolean getUpdate() { return false; }
    public String getRemoveParam() { return ""; }
}
