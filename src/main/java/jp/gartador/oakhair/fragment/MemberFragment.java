/*
 * Builds one of the member screens chosen by the MEMBER_ID argument and sends the user's input to
 * the fragment's listener as a "member_regist" event. onCreateView reads member_id and rebuilds
 * root_view when it was built for a different id, then starts run. run sleeps 400 ms and posts
 * do_layout to the main thread. do_layout sends id 1 to layout_card, id 3 to layout_attr and every
 * other id to layout_regist. On the attribute screen, row taps, hidden spinners and the
 * FavoriteChangeFrame callback update attr_value and check_shop. Submitting turns these into the
 * user_data attributes and into regist_shop and delete_shop. The public getters then let the
 * event's receiver read the attribute query string and take out the shops one at a time.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.custom_layout.CustomSpinner;
import jp.gartador.oakhair.common.custom_layout.FavoriteChangeFrame;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.common.method.CommonMethod;
import jp.gartador.oakhair.data.ShopInfoData;

/**
 * 会員登録・会員証・お客様情報(属性)の入力を表示するクラス.
 * MEMBER_ID 0: 会員登録, 2: 会員登録(属性入力あり), 1: 会員証, 3: 属性とお気に入り店舗の入力
 */
public class MemberFragment extends AbstractCommonFragment implements Runnable, FavoriteChangeFrame.OnFavoriteChangeFrameCallbackListener {

    /**
     * Host activity, cast in onCreate; it supplies scales, navigation, footer, spinner and
     * analytics.
     */
    RootActivityImpl root;
    Resources resource;
    RelativeLayout root_view;
    // 表示する画面と、root_viewを作った画面(同じインスタンスが別の引数で再利用される)
    int member_id = 0;
    /**
     * -1 matches no MEMBER_ID, so a first-built view is never mistaken for another screen's.
     */
    int layout_id = -1;
    /**
     * Set at the start of do_layout; add_text, add_edit and add_button read it, so they may only
     * run after that.
     */
    float pos_scale;

    /**
     * Both fields are created only by layout_regist and stay null on the card and attribute
     * screens.
     */
    EditText transfer_edit;
    EditText invite_edit;

    // 性別・年齢・属性1・属性2
    String[] attr_value = {"", "", "", ""};
    TextView[] attr_text = new TextView[4];
    /**
     * Index of the row whose tap opened its spinner, or -1 when no selection should be accepted.
     */
    int attr_click = -1;

    // お気に入り店舗(チェック中、登録する店舗、削除する店舗)
    ArrayList<Integer> check_shop = new ArrayList<Integer>();
    /**
     * Both lists are rebuilt on each attribute submit and then emptied one shop at a time by the
     * getters.
     */
    ArrayList<Integer> regist_shop = new ArrayList<Integer>();
    ArrayList<Integer> delete_shop = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "MemberFragment";
        root = (RootActivityImpl) getActivity();
        resource = getActivity().getResources();

        root.show_spinner(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no arguments, or no MEMBER_ID key, the registration screen (0) is used.
        member_id = (getArguments() != null) ? getArguments().getInt("MEMBER_ID", 0) : 0;

        // 別の画面の引数で再利用された場合は作り直す
        if (root_view != null && layout_id != member_id) {
            root_view.removeAllViews();
            root_view = null;
        }

        if (root_view != null) {
            ViewGroup p = (ViewGroup) root_view.getParent();
            if (p != null) {
                p.removeView(root_view);
            }
        } else if (savedInstanceState == null) {
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_member, null);
            root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));
            // Records which screen this view shows, for the reuse check above.
            layout_id = member_id;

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

            // 登録中はヘッダーのボタンとフッターを出さない(トップ画面の表示を戻す)
            if (member_id != 1) {
                if (root.fragment_navigation != null) {
                    root.fragment_navigation.set_left(-1);
                    root.fragment_navigation.set_right(-1);
                }
                if (root.fragment_footer != null) {
                    root.show_footer(false);
                }
            } else {
                root.pre_fragment = 1;
                if (root.fragment_navigation != null) {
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
    }

    @Override
    public void onDestroy() {
        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {
        try {
            // The wait is on a background thread; layout and analytics are posted to the main
            // looper because views must be changed there.
            Thread.sleep(400);

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    do_layout();
                    root.show_spinner(false);

                    // Id 1 reports ga_member, id 3 reports ga_member_attr, and 0, 2 or any other
                    // id reports ga_member_regist.
                    int ga = (member_id == 1) ? R.string.ga_member
                            : (member_id == 3) ? R.string.ga_member_attr : R.string.ga_member_regist;
                    root.send_ga_screen(getActivity().getString(ga));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void do_layout() {

        pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.member_frame);

        // Ids 0 and 2 share layout_regist; id 2 differs only in the ATTR_SET flag it sends.
        if (member_id == 1) {
            layout_card(layout);
        } else if (member_id == 3) {
            layout_attr(layout);
        } else {
            layout_regist(layout);
        }
    }

    /*
     * 会員登録(引き継ぎコード・招待コードは任意)
     */
    private void layout_regist(FrameLayout layout) {

        // Arguments after the text are size, bold, top and height, with positions in design units;
        // for example, top 40 with pos_scale 2 is placed 80 px down.
        add_text(layout, resource.getString(R.string.member_regist_title), 20, true, 40, 70);
        add_text(layout, resource.getString(R.string.member_regist_explain), 13, false, 120, 110);

        add_text(layout, resource.getString(R.string.member_transfer_label), 14, true, 250, 50);
        transfer_edit = add_edit(layout, R.string.member_transfer_hint, 300);
        // The capitals flag only asks the keyboard for upper case; the typed text is not converted
        // here.
        transfer_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // 招待コードはお友達の会員番号(7桁)
        add_text(layout, resource.getString(R.string.member_invite_label), 14, true, 420, 50);
        invite_edit = add_edit(layout, R.string.member_invite_hint, 470);
        invite_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Numeric input limited to seven characters, the width of a member number.
        invite_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});

        add_button(layout, 610).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String transfer = transfer_edit.getText().toString().trim();
                String invite = invite_edit.getText().toString().trim();

                // 未入力は半角スペース
                Bundle bundle = new Bundle();
                // A blank field is sent as a single space rather than an empty string.
                bundle.putString("TRANSFER", transfer.isEmpty() ? " " : transfer);
                bundle.putString("INVITE", invite.isEmpty() ? " " : invite);
                // 属性入力ありの新規登録は属性入力画面へ(招待コードありの場合は確認後に移動)
                bundle.putBoolean("ATTR_SET", member_id == 2 && transfer.isEmpty() && invite.isEmpty());
                // Only the attribute screen's button can send true here.
                bundle.putBoolean("ATTR_REGIST", false);
                listener.send_event(TAG, "member_regist", bundle);
            }
        });
    }

    /*
     * 会員証(会員番号・引き継ぎコード)
     */
    private void layout_card(FrameLayout layout) {

        add_text(layout, resource.getString(R.string.member_card_title), 20, true, 40, 70);

        add_text(layout, resource.getString(R.string.member_number_label), 14, true, 150, 50);
        // Same seven-digit zero padding as the invite screen; for example, "45" shows as
        // "0000045".
        String number = String.format("%1$07d", Long.parseLong(RootActivityImpl.user_data.getUser_ID()));
        add_text(layout, number, 30, true, 200, 90).setGravity(Gravity.CENTER);

        add_text(layout, resource.getString(R.string.member_code_label), 14, true, 330, 50);
        // The transfer code is shown exactly as user_data returns it.
        add_text(layout, RootActivityImpl.user_data.getTransfer_Code(), 24, true, 380, 80).setGravity(Gravity.CENTER);
        add_text(layout, resource.getString(R.string.member_code_explain), 13, false, 490, 110);
    }

    /*
     * お客様情報(性別・年齢・属性1・属性2)とお気に入り店舗
     */
    private void layout_attr(FrameLayout layout) {

        add_text(layout, resource.getString(R.string.member_attr_title), 20, true, 40, 70);
        add_text(layout, resource.getString(R.string.member_attr_explain), 13, false, 120, 60);

        // 引き継ぎの場合は登録済みの値から始める
        attr_value = new String[]{RootActivityImpl.user_data.getUser_Gender(), RootActivityImpl.user_data.getUser_Age(),
                RootActivityImpl.user_data.getUser_Attr1(), RootActivityImpl.user_data.getUser_Attr2()};
        // The first two titles come from resources; the other two, and their choices, come from
        // the app data.
        String[] titles = {resource.getString(R.string.member_gender), resource.getString(R.string.member_age),
                RootActivityImpl.app_data.getApp_Property_Title1(), RootActivityImpl.app_data.getApp_Property_Title2()};
        final ArrayList<List<String>> choices = new ArrayList<List<String>>();
        choices.add(RootActivityImpl.app_data.gender_attr);
        choices.add(RootActivityImpl.app_data.age_attr);
        // A missing choice list becomes an empty list; an empty list makes that item optional in
        // the submit check.
        choices.add(RootActivityImpl.app_data.getApp_Property_Choice1() != null
                ? RootActivityImpl.app_data.getApp_Property_Choice1() : new ArrayList<String>());
        choices.add(RootActivityImpl.app_data.getApp_Property_Choice2() != null
                ? RootActivityImpl.app_data.getApp_Property_Choice2() : new ArrayList<String>());

        String dlg_title = resource.getString(R.string.dialog_attribute_title);
        // Rows sit at 200, 300, 400 and 500 design units; after the loop top is 600.
        int top = 200;
        for (int i = 0; i < 4; i++) {
            final int idx = i;
            final List<String> items = choices.get(i);

            // The spinner is invisible but keeps its place in the layout; only its selection
            // dialog is used, opened by the row's performClick.
            final CustomSpinner spinner = CommonMethod.create_spinner(getActivity(), items);
            spinner.set_title(dlg_title);
            spinner.set_cancelable(true);
            AdapterView.OnItemSelectedListener list = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // 行のタップで開いた選択だけを受け取る(初回の選択通知は無視)
                    if (attr_click == idx) {
                        attr_click = -1;
                        // position indexes the same list the spinner was created with, so the
                        // stored value is the chosen item's text.
                        attr_value[idx] = items.get(position);
                        attr_text[idx].setText(attr_value[idx]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };
            spinner.setOnItemSelectedListener(list);
            // The same listener is registered twice; the first call for a selection resets
            // attr_click to -1, so any second call for it does nothing.
            spinner.setOnItemSelectedEvenIfUnchangedListener(list);
            spinner.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams fl_sp = new FrameLayout.LayoutParams((int) (590 * pos_scale), (int) (90 * pos_scale));
            fl_sp.topMargin = (int) (top * pos_scale);
            layout.addView(spinner, fl_sp);

            // 項目名と選択値の行
            FrameLayout row = new FrameLayout(getActivity());
            row.setBackgroundColor(Color.WHITE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before performClick, or the listener ignores the selection.
                    attr_click = idx;
                    spinner.performClick();
                }
            });
            FrameLayout.LayoutParams fl_row = new FrameLayout.LayoutParams((int) (590 * pos_scale), (int) (90 * pos_scale));
            fl_row.topMargin = (int) (top * pos_scale);
            fl_row.leftMargin = (int) (25 * pos_scale);
            layout.addView(row, fl_row);

            TextView label = new TextView(getActivity());
            label.setText(titles[i]);
            label.setTextSize((int) (14 * root.getIMAGE_SCALE()));
            label.setTextColor(Color.parseColor("#767573"));
            label.setTypeface(null, Typeface.BOLD);
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            label.setPadding((int) (20 * pos_scale), 0, 0, 0);
            row.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            attr_text[i] = new TextView(getActivity());
            attr_text[i].setText(attr_value[i]);
            attr_text[i].setHint(resource.getString(R.string.attribute_not_selected));
            attr_text[i].setTextSize((int) (16 * root.getIMAGE_SCALE()));
            attr_text[i].setTextColor(Color.BLACK);
            attr_text[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            attr_text[i].setPadding(0, 0, (int) (20 * pos_scale), 0);
            row.addView(attr_text[i], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            top += 100;
        }

        // お気に入り店舗(登録済みのお気に入りにチェック)
        check_shop = new ArrayList<Integer>();
        if (RootActivityImpl.app_data.getApp_Favorite_Use()) {
            for (ShopInfoData.ShopData shop : RootActivityImpl.info_list.getShop_Data_List()) {
                if (RootActivityImpl.favorite_list.isFavorite(shop.getShop_ID())) {
                    check_shop.add(shop.getShop_ID());
                }
            }
            FavoriteChangeFrame change = new FavoriteChangeFrame(getActivity());
            change.init_layout(root);
            change.setOnFavoriteChangeFrameCallbackListener(this);
            // frame_height is used directly as pixels here, and at the end of this block it is
            // divided by pos_scale to return to design units.
            FrameLayout.LayoutParams fl_change = new FrameLayout.LayoutParams((int) (590 * pos_scale), change.frame_height);
            fl_change.topMargin = (int) ((top + 20) * pos_scale);
            fl_change.leftMargin = (int) (25 * pos_scale);
            layout.addView(change, fl_change);
            // For example, frame_height 600 px with pos_scale 2 is 300 units, so top goes from 600
            // to 920 and the button is placed at 960.
            top += 20 + (int) (change.frame_height / pos_scale);
        }

        // Without favorites the button sits at 640 design units.
        add_button(layout, top + 40).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 選択肢のある項目が未選択ならアラート
                for (int i = 0; i < 4; i++) {
                    // For example, an empty gender with a non-empty gender choice list stops the
                    // submit; nothing is saved or sent.
                    if (attr_value[i].isEmpty() && !choices.get(i).isEmpty()) {
                        send_event(TAG, "ATTR_ALERT");
                        return;
                    }
                }
                // お知らせの絞り込み用に保持
                RootActivityImpl.user_data.setUser_Gender(attr_value[0]);
                RootActivityImpl.user_data.setUser_Age(attr_value[1]);
                RootActivityImpl.user_data.setUser_Attr1(attr_value[2]);
                RootActivityImpl.user_data.setUser_Attr2(attr_value[3]);

                // チェックしたがお気に入りでない店舗は登録、チェックを外したお気に入りは削除
                regist_shop = new ArrayList<Integer>();
                delete_shop = new ArrayList<Integer>();
                if (RootActivityImpl.app_data.getApp_Favorite_Use()) {
                    for (ShopInfoData.ShopData shop : RootActivityImpl.info_list.getShop_Data_List()) {
                        boolean isFavorite = RootActivityImpl.favorite_list.isFavorite(shop.getShop_ID());
                        if (check_shop.contains(shop.getShop_ID()) && !isFavorite) {
                            regist_shop.add(shop.getShop_ID());
                        } else if (!check_shop.contains(shop.getShop_ID()) && isFavorite) {
                            delete_shop.add(shop.getShop_ID());
                        }
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString("TRANSFER", " ");
                bundle.putString("INVITE", " ");
                bundle.putBoolean("ATTR_SET", false);
                // 引き継ぎ(登録済みユーザー)は属性の更新のみ、新規はこのまま会員登録
                bundle.putBoolean("ATTR_REGIST", !RootActivityImpl.user_data.getUser_ID().isEmpty());
                listener.send_event(TAG, "member_regist", bundle);
            }
        });
    }

    // お気に入り店舗のチェック変更
    @Override
    public void change_favorite(Bundle bundle) {
        // getInt returns 0 when the key is absent. Boxing into Integer makes the remove below
        // remove that value and not the element at that index.
        Integer shop_id = bundle.getInt("FAVORITE_ID");
        // Removing before the optional add means repeated checks of one shop never leave
        // duplicates, and an uncheck removes it.
        check_shop.remove(shop_id);
        if (bundle.getBoolean("FAVORITE_REGIST")) {
            check_shop.add(shop_id);
        }
    }

    // 文字(位置・高さはデザイン単位)
    private TextView add_text(FrameLayout layout, String text, int size, boolean bold, int top, int height) {
        TextView txt = new TextView(getActivity());
        txt.setText(text);
        txt.setTextSize((int) (size * root.getIMAGE_SCALE()));
        txt.setTextColor(bold ? Color.BLACK : Color.parseColor("#767573"));
        if (bold) {
            txt.setTypeface(null, Typeface.BOLD);
        }
        txt.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int) (590 * pos_scale), (int) (height * pos_scale));
        fl.topMargin = (int) (top * pos_scale);
        fl.leftMargin = (int) (25 * pos_scale);
        layout.addView(txt, fl);
        return txt;
    }

    /**
     * hint is a string resource id; the field is 90 design units high, the same size as an
     * attribute row.
     */
    private EditText add_edit(FrameLayout layout, int hint, int top) {
        EditText edit = new EditText(getActivity());
        edit.setHint(resource.getString(hint));
        edit.setSingleLine(true);
        edit.setTextSize((int) (16 * root.getIMAGE_SCALE()));
        edit.setTextColor(Color.BLACK);
        edit.setBackgroundColor(Color.WHITE);
        edit.setPadding((int) (20 * pos_scale), 0, (int) (20 * pos_scale), 0);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int) (590 * pos_scale), (int) (90 * pos_scale));
        fl.topMargin = (int) (top * pos_scale);
        fl.leftMargin = (int) (25 * pos_scale);
        layout.addView(edit, fl);
        return edit;
    }

    /**
     * The 40-unit bottom margin leaves space below the button at the end of the scroll content.
     */
    private Button add_button(FrameLayout layout, int top) {
        Button button = new Button(getActivity());
        button.setText(resource.getString(R.string.member_regist_button));
        button.setTextSize((int) (16 * root.getIMAGE_SCALE()));
        button.setTextColor(RootActivityImpl.thema.BUTTON_TEXT_COLOR);
        button.setBackgroundColor(RootActivityImpl.thema.BUTTON_COLOR);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int) (590 * pos_scale), (int) (100 * pos_scale));
        fl.topMargin = (int) (top * pos_scale);
        fl.leftMargin = (int) (25 * pos_scale);
        fl.bottomMargin = (int) (40 * pos_scale);
        layout.addView(button, fl);
        return button;
    }

    // 招待コードの入力を消す(招待コードの失敗が続いた場合)
    public void invite_clear() {
        // The field exists only after layout_regist, so on other screens this does nothing.
        if (invite_edit != null) {
            invite_edit.setText("");
        }
    }

    // 属性の更新パラメータ(IDの後ろにそのまま付ける)
    public String getAttribute() {
        // Values are appended as they are stored; for example, {"a", "b", "c", ""} gives
        // "&gender=a&age=b&property_param1=c&property_param2=".
        return "&gender=" + attr_value[0] + "&age=" + attr_value[1]
                + "&property_param1=" + attr_value[2] + "&property_param2=" + attr_value[3];
    }

    // お気に入り登録する店舗(1店舗ずつ取り出す)
    public boolean existRegist_Shop() {
        return !regist_shop.isEmpty();
    }

    public String getRegist_Shop() {
        // Takes the first shop out of the list; calling it on an empty list throws
        // IndexOutOfBoundsException, so check existRegist_Shop first.
        return String.valueOf(regist_shop.remove(0));
    }

    // お気に入り削除する店舗(1店舗ずつ取り出す)
    public boolean existDelete_Shop() {
        return !delete_shop.isEmpty();
    }

    public String getDelete_Shop() {
        // Same rule as getRegist_Shop: call only after existDelete_Shop returns true.
        return String.valueOf(delete_shop.remove(0));
    }
}
