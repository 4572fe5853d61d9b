/*
 * Shows the url chosen in onCreate in the layout's WebView. The first onCreateView inflates the
 * layout and starts a thread that waits 400 ms and posts do_layout to the main thread, where the
 * page is loaded; later calls reuse the kept view. onResume sets this screen's navigation and
 * footer, and onDestroy stops and destroys the WebView.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;

/**
 * A web page inside the app: the arguments' MOVE_URL (payment, reservation, a top image's or a
 * flag's page), or the shop's page when started without arguments.
 */
public class WebFragment extends AbstractCommonFragment implements Runnable
{
	Resources resource;
	RootActivityImpl root;
	RelativeLayout root_view;
	/**
	 * Fixed in onCreate and loaded once by do_layout; arguments lacking MOVE_URL leave it null.
	 */
	String url;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TAG = "WebFragment";

		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();

		// 引数なし(ホームページ)は店舗のページ
		if(getArguments() != null)
		{
			url = getArguments().getString("MOVE_URL");
		}
		else
		{
			url = RootActivityImpl.info_list.getShop_Image_Target();
		}

		root.show_spinner(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(root_view != null)
		{
			ViewGroup p = (ViewGroup)root_view.getParent();
			if(p != null)
			{
				p.removeView(root_view);
			}
		}
		else if(savedInstanceState == null)
		{
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_web, null);

			Thread thread = new Thread(this);
			thread.start();
		}
		return root_view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Log.d(TAG, "onResume");

		if(root != null)
		{
			root.move_end();
			// Records this screen as 8 in pre_fragment; the top screen uses 0.
			root.pre_fragment = 8;
			if(root.fragment_navigation != null)
			{
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);
				// Unlike the top screen, the right side of the navigation is set to 2.
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if(root.fragment_footer != null)
			{
				root.fragment_footer.reset_state();
				root.show_footer(true);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		if(root_view != null)
		{
			WebView web = (WebView)root_view.findViewById(R.id.web_view);
			// Loading is stopped, then the WebView is detached from the layout before destroy, so
			// a destroyed WebView is never left in the hierarchy.
			web.stopLoading();
			root_view.removeAllViews();
			web.destroy();
			root_view = null;
		}
		super.onDestroy();
	}

	@Override
	public void run()
	{
		try
		{
			// The same 400 ms delay as the top screen, after which the spinner is hidden once the
			// page load has been started.
			Thread.sleep(400);

			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					do_layout();
					root.show_spinner(false);
					root.send_ga_screen(getActivity().getString(R.string.ga_web));
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void do_layout()
	{
		WebView web = (WebView)root_view.findViewById(R.id.web_view);
		// リンク先もアプリ内で表示
		web.setWebViewClient(new WebViewClient());
		// Pages loaded here may need JavaScript, so it is turned on before loadUrl.
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(url);
	}
}
