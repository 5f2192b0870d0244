package device;

import app.camera.profile.OuliProfile;

/** The OULI menu of one brand (OuliProfile.bind): OuliProfile's own, nothing changed. */
public class RetailBrandMenu extends OuliProfile {
}
