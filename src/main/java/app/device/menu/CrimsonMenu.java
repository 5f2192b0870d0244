package app.device.menu;

import app.menu.CameraMenu;

/** The menu of sp "HALO" (createForDevice): CameraMenu's own, nothing changed. */
public class CrimsonMenu extends CameraMenu {
}
