/*
 * Holds one received beacon's UUID, its major and minor as hex text, and a reference RSSI. The
 * fields are set only by the constructor.
 */
package jp.gartador.oakhair.beacon.data;

/**
 * iBeaconDataクラス
 * 受信したiBeaconのUUID・major・minor(16進4桁)と基準rssi値(1mでの受信強度)
 */
public class iBeaconData {

	private String uuid;
	private String major;
	private String minor;
	private int rssi;

	public iBeaconData(String uuid, String major, String minor, int rssi) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		// iBeacon stores the reference value here, not the measured signal.
		this.rssi = rssi;
	}

	public String getUuid() {
		return uuid;
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	/**
	 * 基準rssi値(RssiAtOneMeter)
	 */
	public int getRssi() {
		return rssi;
	}
}
