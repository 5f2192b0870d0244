// Stand-in for the GoPlus (GeneralPlus) camera library, which no registry serves: so far only the
// camera's default address (a value chosen here), which SocConfig reads as the GoPlus default IP.
package tortenia.com.GPCamLib;

public class CamWrapper {
    public static final String COMMAND_URL = "192.168.100.1";
}
