package app.camera.router;

/** The feature code of an OULI camera: its digits choose menu options (OuliProfile, SocUtils). */
public class OuliConfig {
    public static String ouliCode;
}
