/*
 * Shows the invite screen: the member number as a seven-digit invite code, an explanation, and a
 * button that starts Twitter authorisation through the fragment's listener. onCreate shows the
 * activity spinner. The first onCreateView inflates the layout and starts run on a new thread.
 * That thread sleeps 400 ms and then posts do_layout, the spinner hide and the analytics screen
 * name to the main thread. isTap is shared between the button and get_tw_token: a tap sets it, and
 * the arriving token clears it. get_tw_token parses the returned query-style string and stores
 * both token parts encrypted in the app's preferences.
 */
package jp.gartador.oakhair.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.common.method.CommonCrypt;

/**
 * お友達に紹介する画面を表示するクラス.
 * 会員番号(7桁)を招待コードとして表示し、Twitterで紹介するためのトークンを取得・保存する。
 */
public class IntroduceFragment extends AbstractCommonFragment implements Runnable {

    /**
     * Host activity, cast in onCreate; the fragment relies on its scale values, navigation, footer
     * and spinner, so it must be hosted by RootActivityImpl.
     */
    RootActivityImpl root;
    /**
     * Kept across onCreateView calls so the screen is built only once; only onDestroy clears it.
     */
    RelativeLayout root_view;

    // Twitterボタンを押してトークン待ちの間はtrue(戻るキーでWebViewを閉じるとRootActivityImplが戻す)
    public boolean isTap = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "IntroduceFragment";
        root = (RootActivityImpl) getActivity();

        // Stays visible until the task posted from run builds the layout and hides it.
        root.show_spinner(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 作成済みのビューは元の親から外して使い回す
        if (root_view != null) {
            // A view can have only one parent, so the kept view is detached from its old container
            // before it is returned for re-attachment.
            ViewGroup p = (ViewGroup) root_view.getParent();
            if (p != null) {
                p.removeView(root_view);
            }
        } else if (savedInstanceState == null) {
            // The layout is built only on this inflating path, so the delayed layout thread runs
            // once for each new root_view.
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_introduce, null);
            root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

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

            root.pre_fragment = 6;

            if (root.fragment_navigation != null) {
                // These are the same header codes MemberFragment sets for its member-card screen
                // (member_id 1), where the footer is also reset and shown.
                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }

            if (root.fragment_footer != null) {
                root.fragment_footer.reset_state();
                root.show_footer(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (root_view != null) {
            // Emptying and nulling the view makes the next onCreateView inflate and lay out a
            // fresh screen.
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {

        try {
            // The background thread only waits; all view work is posted to the main looper because
            // Android views may be touched only on the main thread.
            Thread.sleep(400);

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    do_layout();
                    root.show_spinner(false);

                    root.send_ga_screen(getActivity().getString(R.string.ga_introduce));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void do_layout() {

        // Positions are written in design units and multiplied by this factor; for example, with
        // pos_scale 1.5 the 25-unit padding becomes 37 px (37.5 truncated).
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.introduce_frame);

        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (25 * pos_scale);
        box.setPadding(pad, (int) (40 * pos_scale), pad, (int) (150 * pos_scale));

        //タイトル
        TextView title = new TextView(getActivity());
        // Text sizes scale by IMAGE_SCALE only, in sp, and the cast truncates them; for example,
        // 15 × 1.3 = 19.5 becomes 19.
        title.setTextSize((int) (15 * root.getIMAGE_SCALE()));
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor("#767573"));
        title.setText(R.string.introduce_code_label);
        box.addView(title);

        //招待コード(会員番号を7桁で表示)
        TextView code = new TextView(getActivity());
        code.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf"));
        // Unlike the other texts, this size is not truncated to an int.
        code.setTextSize(36 * root.getIMAGE_SCALE());
        code.setTextColor(Color.BLACK);
        code.setGravity(Gravity.CENTER);
        code.setBackgroundColor(Color.WHITE);
        // The ID string is parsed as a number and left-padded with zeros; for example, "123" shows
        // as "0000123". A longer ID prints in full, because 7 is a minimum width. A non-numeric ID
        // throws NumberFormatException.
        code.setText(String.format("%1$07d", Long.parseLong(RootActivityImpl.user_data.getUser_ID())));
        LinearLayout.LayoutParams ll_code = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_code.topMargin = pad;
        ll_code.bottomMargin = pad;
        box.addView(code, ll_code);

        //使い方
        TextView explain = new TextView(getActivity());
        explain.setTextSize((int) (13 * root.getIMAGE_SCALE()));
        // The extra spacing is 1.2 px added to a 1.2 line-height multiplier.
        explain.setLineSpacing(1.2f, 1.2f);
        explain.setTextColor(Color.parseColor("#5b5b5a"));
        explain.setText(R.string.introduce_explain);
        box.addView(explain);

        //Twitterで紹介
        Button twitter = new Button(getActivity());
        twitter.setText(R.string.introduce_twitter);
        twitter.setTextSize((int) (15 * root.getIMAGE_SCALE()));
        twitter.setBackgroundColor(RootActivityImpl.thema.BUTTON_COLOR);
        twitter.setTextColor(RootActivityImpl.thema.BUTTON_TEXT_COLOR);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 認証ページ表示中の連打は無視する
                if (!isTap) {
                    isTap = true;
                    // The listener receives the auth page URL; the resulting token string comes
                    // back through get_tw_token.
                    listener.get_tw_token(getString(R.string.twitter_auth_url));
                }
            }
        });
        LinearLayout.LayoutParams ll_tw = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (90 * pos_scale));
        ll_tw.topMargin = (int) (40 * pos_scale);
        box.addView(twitter, ll_tw);

        // The whole vertical box is added once to the scroll view's frame, so the scroll length
        // follows the box height plus its 150-unit bottom padding.
        layout.addView(box, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 認証ページが返す"oauth_token=..&oauth_token_secret=.."からトークンを取り出し、
     * re_generateが読む形(CRYPT_TYPEの方式で暗号化したBase64)で保存する.
     */
    public void get_tw_token(String oauth) {

        // Clearing the flag first lets the button start a new authorisation even if parsing stores
        // nothing.
        isTap = false;

        // The preferences file name joins two string resources with an underscore; the reader must
        // build the same name to find the tokens.
        String key = getString(R.string.pref_key) + "_" + getString(R.string.pallet_app_id);
        SharedPreferences prefer = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        // When no type has been stored, 0 is used. The same type goes to every encrypt call in
        // this pass, so both values are stored with one method.
        int type = prefer.getInt("CRYPT_TYPE", 0);
        CommonCrypt crypt = new CommonCrypt(getActivity().getApplicationContext());

        SharedPreferences.Editor editor = prefer.edit();
        // Each pair is split only at its first "=", so "oauth_token=ab=c" stores "ab=c". Pairs
        // without "=" and other keys are skipped. A key that is missing leaves its old stored
        // value in place, and a repeated key keeps the last value.
        for (String pair : oauth.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("oauth_token")) {
                // Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so
                // the reader must decode with default flags too.
                editor.putString("OAUTH_TOKEN", Base64.encodeToString(crypt.encrypt(kv[1], type), Base64.DEFAULT));
            } else if (kv.length == 2 && kv[0].equals("oauth_token_secret")) {
                editor.putString("OAUTH_TOKEN_SECRET", Base64.encodeToString(crypt.encrypt(kv[1], type), Base64.DEFAULT));
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
