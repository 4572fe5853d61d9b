package jp.gartador.oakhair.common.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of every screen fragment. It holds the fragment's TAG and the listener (the root
 * activity) through which the fragment asks for page moves and sends its events.
 */
public abstract class AbstractCommonFragment extends Fragment
{
	// 画面名(クラス名)
	protected String TAG = "AbstractCommonFragment";

	// 画面遷移・イベント通知先
	protected OnCommonFragmentCallbackListener listener;

	/**
	 * Callbacks the root activity answers for its fragments.
	 */
	public interface OnCommonFragmentCallbackListener
	{
		// 画面遷移
		void move_page(String TAG, String child_tag, Object obj);

		// イベント通知
		void send_event(String TAG, String event, Object obj);

		// 画面起動通知
		void active_page(String TAG);

		// twitterトークン取得
		void get_tw_token(String url);
	}

	public void setOnCommonFragmentCallbackListener(OnCommonFragmentCallbackListener listener)
	{
		this.listener = listener;
	}

	// 引数なしのイベント通知
	protected void send_event(String TAG, String event)
	{
		if( listener != null )
		{
			listener.send_event(TAG, event, null);
		}
	}
}
