/*
 * Turns a raw BLE advertisement byte array into an iBeaconData. It returns null when the bytes do
 * not carry the expected header. Parse reads fixed offsets, and IntToHex2 renders each unsigned
 * byte as two uppercase hex digits. UUID, major and minor therefore come out as strings, with the
 * UUID grouped 8-4-4-4-12.
 */
package jp.gartador.oakhair.beacon.accessor;

import jp.gartador.oakhair.beacon.data.iBeaconData;

/**
 * iBeaconParserクラス
 * 受信したscanRecord（byte型配列）をiBeaconDataに整形する
 */
public class iBeaconParser {

	private static final String TAG = "iBeaconParser";

	/**
	 * The array must be non-null. A length of at least 31 guarantees that every offset read below,
	 * up to 29, exists.
	 */
	public iBeaconData Parse(byte[] scanRecord) {

		iBeaconData r_data = null;

		// 30バイトを超え、iBeaconの識別子(Apple社ID 0x004C、種別0x02、長さ0x15)を持つ場合のみ解析する
		if (scanRecord.length > 30
				&& (scanRecord[5] & 0xff) == 0x4c && scanRecord[6] == 0x00
				&& scanRecord[7] == 0x02 && scanRecord[8] == 0x15) {

			// uuid[09-24]
			String uuidn = IntToHex2(((int) scanRecord[9] & 0xff))
					+ IntToHex2(((int) scanRecord[10] & 0xff))
					+ IntToHex2(((int) scanRecord[11] & 0xff))
					+ IntToHex2(((int) scanRecord[12] & 0xff))

					+ "-"
					+ IntToHex2(((int) scanRecord[13] & 0xff))
					+ IntToHex2(((int) scanRecord[14] & 0xff))

					+ "-"
					+ IntToHex2(((int) scanRecord[15] & 0xff))
					+ IntToHex2(((int) scanRecord[16] & 0xff))

					+ "-"
					+ IntToHex2(((int) scanRecord[17] & 0xff))
					+ IntToHex2(((int) scanRecord[18] & 0xff))

					+ "-"
					+ IntToHex2(((int) scanRecord[19] & 0xff))
					+ IntToHex2(((int) scanRecord[20] & 0xff))
					+ IntToHex2(((int) scanRecord[21] & 0xff))
					+ IntToHex2(((int) scanRecord[22] & 0xff))
					+ IntToHex2(((int) scanRecord[23] & 0xff))
					+ IntToHex2(((int) scanRecord[24] & 0xff))

			;
			// Major and minor are each two bytes, high byte first, so bytes 0x00 and 0x01 give
			// "0001".
			String majorn = IntToHex2(((int) scanRecord[25] & 0xff))
					+ IntToHex2(((int) scanRecord[26] & 0xff));
			String minorn = IntToHex2(((int) scanRecord[27] & 0xff))
					+ IntToHex2(((int) scanRecord[28] & 0xff));

			// Byte 29 is passed signed, not masked with 0xff, so 0xC5 arrives as -59.
			r_data = new iBeaconData(uuidn, majorn, minorn, scanRecord[29]);

		}

		return r_data;
	}

	/**
	 * 10進数を16進数（2桁）に変換
	 * @param  var (int)
	 * @return 整形結果(String)
	 */
	public static String IntToHex2(int var) {
		// Callers mask with 0xff first, so byte 0xC5 arrives as 197. Its nibbles 12 and 5 give
		// "c5" from forDigit, which is uppercased to "C5". Bits above the low 8 are ignored.
		String hex;
		char[] hex_2 =
				{
						Character.forDigit((var >> 4) & 0xF, 16),
						Character.forDigit((var & 0xF), 16)
				};
		hex = new String(hex_2);

		return hex.toUpperCase();
	}

}
