/*
 * Builds an AlertDialog for one ad taken from the shared RootActivityImpl.dialog_list. When
 * NEWS_ID is "-1", the ad ID is looked up through the beacon whose UUID equals NEWS_UUID. Views
 * are built with the builder's themed context. The image is requested asynchronously through
 * PalletImageData and set in img_callback, so the dialog can first appear without it. With no
 * matching ad, the dialog holds only an empty scroll view and the close button, which notifies the
 * registered listener through close_ad.
 */
package jp.gartador.oakhair.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.data.AppBeaconAd;
import jp.gartador.oakhair.data.iBeaconDataList;
import jp.gartador.oakhair.network.accessor.PalletImageData;

/**
 * 広告ダイアログ
 *
 * NEWS_IDの広告(起動時広告)、またはNEWS_UUIDのiBeaconに設定された広告を表示する。
 * タイトル・画像・内容・リンクボタンを表示し、閉じるとclose_ad()を通知する。
 */
public class BeaconAdDialogFragment extends DialogFragment implements PalletImageData.OnPalletImageDataCallbackListener {

    private static final String TAG = "BeaconAdDialogFragment";

    private OnBeaconAdDialogCallbackListener listener;
    /**
     * Created only when the ad has an image; img_callback checks for null, so a callback without
     * an image view changes nothing.
     */
    private ImageView image_view;

    public interface OnBeaconAdDialogCallbackListener {
        void close_ad();
    }

    public void setBeaconAdDialogCallbackListener(OnBeaconAdDialogCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RootActivityImpl root = (RootActivityImpl) getActivity();
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        // 表示する広告
        final AppBeaconAd ad = find_ad(getArguments().getString("NEWS_UUID"), getArguments().getString("NEWS_ID"));

        // ダイアログのテーマで部品を作る
        AlertDialog.Builder builder = new AlertDialog.Builder(root);
        // Views made with the builder's context use the dialog theme rather than the activity's.
        Context context = builder.getContext();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * pos_scale);
        layout.setPadding(pad, pad, pad, pad);

        if (ad != null) {
            builder.setTitle(ad.getAd_Title());

            // 画像(取得後にセット)
            if (ad.getAd_Image_ID() > 0) {
                image_view = new ImageView(context);
                image_view.setAdjustViewBounds(true);
                image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                layout.addView(image_view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                PalletImageData img_get = new PalletImageData(root);
                img_get.setOnPalletImageDataCallbackListener(this);
                // The ad ID is passed as the request's info string; img_callback receives it but
                // does not use it.
                img_get.request_data(root, "id=" + ad.getAd_Image_ID(), String.valueOf(ad.getAd_ID()));
            }

            // 内容
            TextView content = new TextView(context);
            content.setText(ad.getAd_Content());
            content.setPadding(0, pad, 0, pad);
            layout.addView(content);

            // リンク
            if (!ad.getAd_Link_Title().isEmpty()) {
                Button link = new Button(context);
                link.setText(ad.getAd_Link_Title());
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getAd_Link_Url())));
                    }
                });
                layout.addView(link);
            }
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        builder.setView(scroll);

        // 閉じる(次の広告は beacon_ad_interval 経過後)
        builder.setPositiveButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.close_ad();
                }
            }
        });
        return builder.create();
    }

    /**
     * 広告IDの広告、"-1"ならUUIDのiBeaconに設定された広告
     */
    private AppBeaconAd find_ad(String uuid, String ad_id) {
        // NEWS_ID must be a numeric string; anything else makes Integer.valueOf throw
        // NumberFormatException.
        int id = Integer.valueOf(ad_id);
        if (id == -1) {
            for (iBeaconDataList.AppBeaconData beacon : RootActivityImpl.beacon_list.getApp_Beacon_Datas()) {
                // The first beacon with an exactly equal UUID wins; parsed UUIDs are upper case,
                // so a lower-case argument never matches.
                if (beacon.getiBeacon_Uuid().equals(uuid)) {
                    // With no matching beacon, id stays -1, and the loop below finds only an ad
                    // whose ID is -1.
                    id = beacon.getiBeacon_Setting().getSetting_Ads_ID();
                    break;
                }
            }
        }
        for (AppBeaconAd ad : RootActivityImpl.dialog_list.getApp_Dialog_Datas()) {
            if (ad.getAd_ID() == id) {
                return ad;
            }
        }
        Log.d(TAG, "no ad " + uuid + " " + ad_id);
        return null;
    }

    @Override
    public void img_callback(Bitmap bmp, String info) {
        // メンテナンス・取得失敗時は画像なし
        if (bmp != null && image_view != null) {
            image_view.setImageBitmap(bmp);
        }
    }
}
