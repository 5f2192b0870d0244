/*
 * Carries what detection learns about one camera: devType starts at -1 and most strings start
 * empty, while mac, brand and supplier start null. toString prints every field except mac, with
 * firmwareVersion shown as fwver and supplier as sp.
 */
package app.detect;

public class SocDetectInfo {

    public int devType = -1;
    public String ipaddr = "";
    public String ssid = "";
    public String bssid = "";
    public String password = "";
    public String firmwareVersion = "";
    public String uuid = "";
    public String model = "";

    public String mac;
    public String brand;

    public String supplier;

    @Override
    public String toString() {
        return "SocDetectInfo{" + "devType=" + devType + ", ipaddr='" + ipaddr + '\'' + ", ssid='" + ssid + '\'' + ", bssid='" + bssid + '\'' + ", password='" + password + '\'' + ", fwver='" + firmwareVersion + '\'' + ", uuid='" + uuid + '\'' + ", model='" + model + '\'' + ", brand='" + brand + '\'' + ", sp='" + supplier + '\'' + '}';
    }
}
