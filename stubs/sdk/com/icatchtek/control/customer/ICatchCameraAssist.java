// Stand-in for the iCatch camera SDK (not served by any registry): the assist of a transport. The
// app only hands it to its control helper and calls nothing on it.
package com.icatchtek.control.customer;

public class ICatchCameraAssist {
}
