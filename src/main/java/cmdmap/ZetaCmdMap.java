package cmdmap;

/**
 * The command map of the finalcamx and kinta app mode; its cameras take the base NVT commands.
 */
public class ZetaCmdMap extends CmdMap {
}
