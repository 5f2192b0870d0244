package app.device.menu;

import app.menu.CameraMenu;

/** The menu of the app modes createForMode gives it: CameraMenu's own, nothing changed. */
public class CoralMenu extends CameraMenu {
}
