/*
 * Builds a white panel with a title row and one checkbox row per shop in
 * RootActivityImpl.info_list. Each box is checked when RootActivityImpl.favorite_list marks that
 * shop as a favorite. Rows are stacked in the FrameLayout by top margin, and the total height is
 * left in frame_height for the caller to size the frame. Toggling a box sends a Bundle with
 * FAVORITE_ID and FAVORITE_REGIST to the listener. Both static lists must be loaded before
 * init_layout, and each call adds the rows again.
 */
package jp.gartador.oakhair.common.custom_layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.data.ShopInfoData;

/**
 * お気に入り店舗の変更枠
 * 店舗ごとにチェックボックスを並べ、お気に入りの店舗にチェックを付ける。切り替えると通知する。
 */
public class FavoriteChangeFrame extends FrameLayout {

    // 枠の高さ(init_layoutで決まる)
    public int frame_height = 0;

    /**
     * Read when a box is toggled, so it may be set before or after init_layout. With no listener
     * set, toggles are not reported.
     */
    private OnFavoriteChangeFrameCallbackListener listener;

    public interface OnFavoriteChangeFrameCallbackListener {
        void change_favorite(Bundle bundle);
    }

    public FavoriteChangeFrame(Context context) {
        super(context);
    }

    public void setOnFavoriteChangeFrameCallbackListener(OnFavoriteChangeFrameCallbackListener listener) {
        this.listener = listener;
    }

    public void init_layout(RootActivityImpl root) {

        // Positions scale by window scale times image scale, while text scales only by image
        // scale. With pos_scale 1.0 a row is 90 px.
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        int row_height = (int) (90 * pos_scale);
        int text_size = (int) (15 * root.getIMAGE_SCALE());

        setBackgroundColor(Color.WHITE);

        // タイトル
        TextView title = new TextView(getContext());
        title.setText(R.string.favorite_title);
        title.setTextSize(text_size);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor("#767573"));
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding((int) (25 * pos_scale), 0, 0, 0);
        addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, row_height));

        // 店舗ごとのチェックボックス
        int top = row_height;
        for (ShopInfoData.ShopData shop : RootActivityImpl.info_list.getShop_Data_List()) {
            final int shop_id = shop.getShop_ID();
            CheckBox check = new CheckBox(getContext());
            check.setText(shop.getShop_Name());
            check.setTextSize(text_size);
            check.setTextColor(Color.BLACK);
            // Set before the change listener is attached, so the initial state does not fire
            // change_favorite.
            check.setChecked(RootActivityImpl.favorite_list.isFavorite(shop_id));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("FAVORITE_ID", shop_id);
                        bundle.putBoolean("FAVORITE_REGIST", isChecked);
                        listener.change_favorite(bundle);
                    }
                }
            });
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, row_height);
            // Rows stack at multiples of row_height below the title row.
            fl.topMargin = top;
            fl.leftMargin = (int) (25 * pos_scale);
            addView(check, fl);
            top += row_height;
        }

        // Equals row_height times (shop count plus one): with 90 px rows and 3 shops it is 360.
        frame_height = top;
    }
}
