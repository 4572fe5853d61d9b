/*
 * Shows one news item chosen by the NEWS_ID argument. As in the other screens, onCreateView starts
 * a worker that waits 400 ms and then posts do_layout to the main thread. After do_layout, the
 * spinner is hidden, the screen is reported and the id is sent to the listener. do_layout looks
 * the item up in RootActivityImpl.news_list and fills a white card with the date, the title, an
 * optional image, the body text and an optional link button. The image arrives later, out of order
 * with the build, through img_callback, which is answering the PalletImageData request started in
 * do_layout.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.common.method.CommonMethod;
import jp.gartador.oakhair.data.ShopNewsDataList;
import jp.gartador.oakhair.network.accessor.PalletImageData;

/**
 * お知らせ詳細を表示するクラス.
 * 引数 NEWS_ID のお知らせを表示し、開いたことを通知する(open_news)。既読の保存後に呼ばれる
 * update_unread で、未読だったものを既読にする(news_unread_update)。
 */
public class NewsDetailFragment extends AbstractCommonFragment implements Runnable, PalletImageData.OnPalletImageDataCallbackListener {

    RootActivityImpl root;
    Resources resource;
    RelativeLayout root_view;
    PalletImageData img_get;
    ImageView news_img;
    /**
     * Stays -1 when there are no arguments or no NEWS_ID; that value is still sent in open_news.
     */
    int news_id = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "NewsDetailFragment";

        root = (RootActivityImpl)getActivity();
        resource = getActivity().getResources();
        if (getArguments() != null) {
            news_id = getArguments().getInt("NEWS_ID", -1);
        }

        root.show_spinner(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // img_get and its callback are set up before the worker starts, because do_layout issues
        // the image request through them.
        if (savedInstanceState == null) {
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_news_detail, null);
            root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

            img_get = new PalletImageData(getActivity());
            img_get.setOnPalletImageDataCallbackListener(this);

            Thread thread = new Thread(this);
            thread.start();
        }
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        if (root != null) {
            root.move_end();
            if (root.fragment_navigation != null) {
                // Left type 1 is a back button with action 1, and right type 2 is the home button
                // with action 2.
                root.fragment_navigation.set_left(1);
                root.fragment_navigation.set_left_action(1);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }
        }
    }

    public void run() {
        try {
            Log.d(TAG, "run");
            // If the sleep is interrupted, nothing is posted: the view stays empty, the spinner
            // stays and open_news is not sent.
            Thread.sleep(400);

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    do_layout();
                    root.show_spinner(false);
                    root.send_ga_screen(root.getString(R.string.ga_news_detail));

                    // お知らせを開いたことを通知(既読の保存)
                    Bundle bundle = new Bundle();
                    bundle.putInt("NEWS_ID", news_id);
                    // Sent even when do_layout returned early because the item was not found.
                    listener.send_event(TAG, "open_news", bundle);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void do_layout() {

        // An id that is not in the loaded list adds nothing, yet the caller still hides the
        // spinner, leaving an empty frame.
        ShopNewsDataList.NewsData news = RootActivityImpl.news_list.getNews_Data(news_id);
        if (news == null) {
            return;
        }
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        int pad = (int)(30 * pos_scale);

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout frame = (FrameLayout) scroll.findViewById(R.id.news_detail_frame);

        LinearLayout layout = new LinearLayout(root);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // For example, a pos_scale of 1.0 gives 30 px card padding, 15 px side and top margins and
        // a 130 px bottom margin.
        fl.setMargins(pad / 2, pad / 2, pad / 2, (int)(130 * pos_scale));
        frame.addView(layout, fl);

        TextView date = new TextView(root);
        date.setTextSize(12 * root.getIMAGE_SCALE());
        date.setTextColor(Color.parseColor("#767573"));
        // A null date shows as empty text; the pattern is applied in the device's default locale
        // and time zone.
        date.setText(news.getNews_Date() != null ? new SimpleDateFormat("yyyy/MM/dd").format(news.getNews_Date()) : "");
        layout.addView(date);

        TextView title = new TextView(root);
        title.setTextSize(16 * root.getIMAGE_SCALE());
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor("#5b5b5a"));
        title.setText(news.getNews_Title());
        layout.addView(title);

        // 画像(サーバーから取得)
        if (news.getNews_Image_ID() > 0) {
            news_img = new ImageView(root);
            news_img.setAdjustViewBounds(true);
            LinearLayout.LayoutParams ll_img = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_img.topMargin = pad / 2;
            layout.addView(news_img, ll_img);
            String idx = String.valueOf(news.getNews_Image_ID());
            // The empty ImageView is placed first, so the image later appears between the title
            // and the body; the id is sent as the id= query and is also passed as the request's
            // third argument.
            img_get.request_data(getActivity(), "id=" + idx, idx);
        }

        TextView content = new TextView(root);
        content.setTextSize(14 * root.getIMAGE_SCALE());
        content.setTextColor(Color.parseColor("#5b5b5a"));
        // setLineSpacing takes an extra amount and then a multiplier, so each line is 1.2 times
        // its height plus 1.2 px.
        content.setLineSpacing(1.2f, 1.2f);
        content.setPadding(0, pad / 2, 0, 0);
        content.setText(news.getNews_Content());
        layout.addView(content);

        // リンク先はWeb画面で開く
        final String url = news.getNews_Link_Url();
        // Only URLs beginning with "http", which covers http and https, get a button; an empty
        // string gets none.
        if (url.startsWith("http")) {
            Button link = new Button(root);
            link.setText(R.string.news_link);
            link.setTextColor(RootActivityImpl.thema.BUTTON_TEXT_COLOR);
            link.setBackgroundColor(RootActivityImpl.thema.BUTTON_COLOR);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("MOVE_URL", url);
                    // The URL travels to the web screen under MOVE_URL through move_web.
                    listener.move_page(TAG, "move_web", bundle);
                }
            });
            LinearLayout.LayoutParams ll_link = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_link.topMargin = pad;
            layout.addView(link, ll_link);
        }
    }

    // 既読の保存後に呼ばれる。未読だった場合は未読情報の更新を通知する
    public void update_unread() {
        // An id that is not in the unread list, such as an item that has already been read, sends
        // nothing.
        if (RootActivityImpl.user_data.getUnread_News_List().contains(news_id)) {
            Bundle bundle = new Bundle();
            bundle.putInt("NEWS_ID", news_id);
            listener.send_event(TAG, "news_unread_update", bundle);
        }
    }

    @Override
    public void img_callback(Bitmap bmp, String info) {
        // "maintenance" is forwarded regardless of the bitmap. Otherwise a bitmap is scaled by
        // IMAGE_SCALE in both directions before display; for example, 400 x 300 at 1.5 becomes 600
        // x 450.
        if (info.equals("maintenance")) {
            listener.send_event(TAG, "maintenance", null);
        } else if (bmp != null && news_img != null) {
            news_img.setImageBitmap(CommonMethod.img_resize(bmp,
                    bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE()));
        }
    }
}
