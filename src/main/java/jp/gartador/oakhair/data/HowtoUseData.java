/*
 * Reads items from the howto.xml asset using FaqData's loading, parsing and lookup unchanged.
 */
package jp.gartador.oakhair.data;

//*********************************
//アプリの使い方(アプリ同梱のデータファイル assets/howto.xml)
//HowtoUseData
//*********************************
public class HowtoUseData extends FaqData
{
	public HowtoUseData()
	{
		super("howto.xml");
	}
}
